/*
 * Robolectric tests of the class weibo. feed() signs in and waits for a seeded post, and in()
 * finds a view inside the row whose text contains a given fragment. As a parent, the tests like,
 * comment on and delete posts. As a teacher, they post with a picture and drive the upload-type
 * popup of the homework screen. Each change is checked in the server store as well as on screen.
 */
package cn.com.minovio.child.module.classes.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.ClassesSocialTest;
import cn.com.minovio.child.module.classes.course.exercisebook.AddExerciseBookActivity;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The class weibo: the feed with likes, comments and deletes, posting, and the upload-type chooser. */
public class WeiboTest extends ClassesSocialTest {

	private WeiboClassesActivity feed(String who) {
		login(who);
		final WeiboClassesActivity feed = openModule(R.string.classes_weibo);
		waitFor(() -> rows(feed, R.id.weibo_list).contains("今天一年级一班的孩子们参观了科技馆。"));
		return feed;
	}

	private static TextView in(WeiboClassesActivity feed, String text, int id) {
		return (TextView) row(feed.findViewById(R.id.weibo_list), text).findViewById(id);
	}

	@Test
	public void classFeedLikesCommentsAndDeletesOwnPosts() {
		final WeiboClassesActivity feed = feed(PARENT);
		assertFalse(rows(feed, R.id.weibo_list).contains("学校合唱团"));
		// The parent gets no delete button on that post.
		assertEquals(View.GONE, in(feed, "数学小测验", R.id.weibo_delete).getVisibility());

		assertEquals("已赞", in(feed, "参观了科技馆", R.id.zan).getText().toString());
		// The already liked post flips to unliked, and its like record leaves the store.
		in(feed, "参观了科技馆", R.id.zan).performClick();
		waitFor(() -> "赞".equals(in(feed, "参观了科技馆", R.id.zan).getText().toString()));
		assertTrue(server.store.find("weiboZan", "weiboId", "431").isEmpty());
		in(feed, "数学小测验", R.id.zan).performClick();
		// Liking the other post adds the parent's name to its likes and shows a success toast.
		waitFor(() -> in(feed, "数学小测验", R.id.zans).getText().toString().contains("张爸爸"));
		assertEquals("操作成功", toast());

		in(feed, "数学小测验", R.id.comment).performClick();
		popup().findViewById(R.id.comment_submit).performClick();
		// An empty comment puts an error on the popup's field instead of being sent.
		assertNotNull(((TextView) popup().findViewById(R.id.comment_text)).getError());
		((TextView) popup().findViewById(R.id.comment_text)).setText("已查收，谢谢老师。");
		popup().findViewById(R.id.comment_submit).performClick();
		waitFor(() -> rows(row(feed.findViewById(R.id.weibo_list), "数学小测验").findViewById(R.id.comments)).contains("已查收，谢谢老师。"));

		in(feed, "手工课", R.id.weibo_delete).performClick();
		confirm();
		// The post is removed from the list at once, and from the store afterwards.
		assertFalse(rows(feed, R.id.weibo_list).contains("手工课"));
		waitFor(() -> server.store.get("weibo", 432) == null);
	}

	@Test
	public void postAClassWeiboWithAPictureAndTheFeedShowsIt() {
		final WeiboClassesActivity feed = feed(TEACHER);
		feed.findViewById(R.id.add).performClick();
		final ClassesWeiboAddActivity add = started(feed);
		assertEquals("添加班级微博", text(add, R.id.head_title));
		add.findViewById(R.id.submit).performClick();
		assertNotNull(error(add, R.id.weibo_add_description));
		// new char[301] is all '\0', so the replace gives 301 copies of one character; text this
		// long is refused with a toast.
		type(add, R.id.weibo_add_description, new String(new char[301]).replace('\0', '好'));
		add.findViewById(R.id.submit).performClick();
		assertEquals("数超过限制，请精简后后重试！", toast());

		add.findViewById(R.id.weibo_add_pic_add).performClick();
		// The picker is told the module is classes_weibo.
		assertEquals("classes_weibo", pick(add, picture("sports.jpg")).getStringExtra("module"));
		type(add, R.id.weibo_add_description, "运动会上孩子们都很棒！");
		add.findViewById(R.id.submit).performClick();
		waitFor(add::isFinishing);
		JsonObject weibo = server.store.first("weibo", "description", "运动会上孩子们都很棒！");
		assertEquals(11, weibo.get("classesId").getAsInt());
		String month = new SimpleDateFormat("yyyyMM").format(new Date(weibo.get("createTime").getAsLong()));
		assertNotNull(server.files.get("/child_spring/file/1/weibo/" + month + "/" + weibo.get("id") + "/0@l.jpg"));
		waitFor(() -> rows(feed, R.id.weibo_list).contains("运动会上孩子们都很棒！"));
	}

	@Test
	public void uploadTypeChooserSendsTheHomeworkOrIsCancelled() {
		login(TEACHER);
		final AddExerciseBookActivity add = Robolectric.buildActivity(AddExerciseBookActivity.class,
				new Intent(context(), AddExerciseBookActivity.class).putExtra("courseName", "语文")).setup().get();
		type(add, R.id.et_add_exercise_content, "背诵第三课。");
		add.findViewById(R.id.broadcast_add_pic_add).performClick();
		pick(add, picture("page.jpg"));
		add.findViewById(R.id.submit).performClick();
		// Cancel closes the popup and sends nothing; the homework is stored only after the second
		// submit.
		popup().findViewById(R.id.cancel).performClick();
		assertNull(popup());
		add.findViewById(R.id.submit).performClick();
		assertEquals("请选择要上传的图片类型：", ((TextView) popup().findViewById(R.id.title)).getText().toString());
		// Choosing normal closes the popup and sends the homework; the success toast, one stored
		// record and a finishing screen follow.
		popup().findViewById(R.id.normal).performClick();
		assertNull(popup());
		waitFor(() -> "发布成功".equals(toast()));
		assertEquals(1, server.store.find("homework", "description", "背诵第三课。").size());
		assertTrue(add.isFinishing());
	}
}
