/*
 * Covers the school tab for teacher and parent logins against the stub server: the news, cook-menu
 * and teacher-grid modules, notice list, detail, delete, sign and favourite, posting a notice with
 * a picture, and the weibo list with like, comment and delete. school(user) and module(n) from
 * SchoolUserTest build the tab and return module views, whose adapters are checked with
 * expectRows, and a detail screen is reached through the intent the last click started. Several
 * tests set ChildApplication.education to Education511826 before building the tab. A child
 * screen's result is handed to host through receiveResult, so the list can reload.
 */
package cn.com.minovio.child.module.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.education.impl.Education511826;
import cn.com.minovio.child.module.PersonActivity;
import cn.com.minovio.child.module.classes.classmate.WeiboListActivity;
import cn.com.minovio.child.module.school.cook.CookDetailActivity;
import cn.com.minovio.child.module.school.news.NewsGridFragment;
import cn.com.minovio.child.module.school.news.NewsListLFragment;
import cn.com.minovio.child.module.school.news.NewsListSFragment;
import cn.com.minovio.child.module.school.news.NewsSummaryDetailActivity;
import cn.com.minovio.child.module.school.notice.NoticeAddActivity;
import cn.com.minovio.child.module.school.notice.SchoolNoticeDetailActivity;
import cn.com.minovio.child.module.school.weibo.WeiboDetailActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs J1-J10 of the school tab: news, menus, notices and weibo. */
public class SchoolTest extends SchoolUserTest {
	@Test
	public void j1SummaryNewsAndParentsLists() {
		ChildApplication.education = new Education511826();
		// school(TEACHER) returns the tab's first module view, whose list holds the summary news.
		expectRows(adapter(school(TEACHER), R.id.list), "办学理念", "学校简介 ");
		// Modules 2 and 4 hold the news list and the parents' list, each read from its own list
		// view.
		expectRows(adapter(module(2), R.id.list), "我校学生在市科技创新大赛中获奖", "我校举行冬季运动会");
		expectRows(adapter(module(4), R.id.list), "家长学校第三讲", "致家长的一封信");
	}

	@Test
	public void j2TeacherGrid() {
		ChildApplication.education = new Education511826();
		school(PARENT);
		// The teacher module is a grid, so its adapter comes from R.id.grid, not R.id.list.
		expectRows(adapter(module(5), R.id.grid), "名师风采：李老师", "名师风采：王老师");
	}

	@Test
	public void j3NewsDetailWithFavourite() {
		// This test keeps the default education object instead of Education511826.
		ListAdapter news = adapter(school(TEACHER), R.id.list);
		expectRows(news, "办学理念", "学校简介");
		row(news, 1).performClick();
		NewsSummaryDetailActivity detail = open(NewsSummaryDetailActivity.class);
		waitText(detail.findViewById(R.id.title), "学校简介");
		// The detail body is inlined HTML, checked only for one phrase.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data.contains("创办于1918年"));
		final ToggleButton favorite = (ToggleButton) detail.findViewById(R.id.favorite);
		waitFor(() -> favorite.getVisibility() == View.VISIBLE);
		favorite.performClick();
		// The favourite is stored under module news_child with the news id 400 as a string, and it
		// keeps the news title.
		waitFor(() -> server.store.first("favorite", "moduleName", "news_child", "moduleId", "400") != null);
		assertEquals("学校简介", newest("favorite").get("moduleTitle").getAsString());
	}

	@Test
	public void j4j5CookMenuAndDetail() {
		ChildApplication.education = new Education511826();
		school(PARENT);
		ListAdapter menus = adapter(module(3), R.id.menu_list);
		// Menus are listed newest week first, so row 1 is week 16.
		expectRows(menus, "第17周食谱", "第16周食谱", "第15周食谱");
		row(menus, 1).performClick();
		CookDetailActivity detail = open(CookDetailActivity.class);
		waitText(detail.findViewById(R.id.cook_title), "第16周食谱（12月15日-12月19日）");
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.cook_description)).getLastLoadDataWithBaseURL().data.contains("土豆烧牛肉"));
	}

	@Test
	public void j6j7NoticeListDetailAndDelete() {
		school(TEACHER);
		View notices = module(1);
		ListAdapter list = adapter(notices, R.id.list);
		expectRows(list, "关于开展冬季长跑活动的通知", "元旦放假通知", "期末考试安排");
		row(list, 1).performClick();
		Intent request = next(SchoolNoticeDetailActivity.class);
		// Built from the captured request so that its result code can later be handed back to the
		// host with the same intent.
		SchoolNoticeDetailActivity detail = org.robolectric.Robolectric.buildActivity(SchoolNoticeDetailActivity.class, request).setup().get();
		waitText(detail.findViewById(R.id.notice_userName), "李老师");
		assertEquals("元旦放假通知", ((TextView) detail.findViewById(R.id.notice_title)).getText().toString());
		assertEquals("元旦放假一天，1月2日正常上课。", ((TextView) detail.findViewById(R.id.notice_content)).getText().toString());
		detail.findViewById(R.id.notice_delete).performClick();
		// Deleting asks first; only after confirm() does the request go out.
		confirm();
		waitToast("删除成功");
		assertNull(server.store.get("notice", 421));
		// Handing the detail's result to the host makes the notice list reload without the deleted
		// notice.
		shadowOf(host).receiveResult(request, shadowOf(detail).getResultCode(), null);
		expectRows(list, "关于开展冬季长跑活动的通知", "期末考试安排");
	}

	/** Opens the first notice from the school tab and its "more" popup. */
	private View noticePopup(String username) {
		school(username);
		ListAdapter list = adapter(module(1), R.id.list);
		expectRows(list, "关于开展冬季长跑活动的通知", "元旦放假通知", "期末考试安排");
		// Row 2 is the third notice, 期末考试安排, which later tests know as id 420.
		row(list, 2).performClick();
		SchoolNoticeDetailActivity detail = open(SchoolNoticeDetailActivity.class);
		waitText(detail.findViewById(R.id.notice_title), "期末考试安排");
		detail.findViewById(R.id.more).performClick();
		return popup();
	}

	@Test
	public void j8ParentSignsAndKeepsANotice() {
		View popup = noticePopup(PARENT);
		final TextView sign = (TextView) popup.findViewById(R.id.sign);
		// The sign label reads 请签收 only once the parent's sign state has arrived, so the test
		// waits for it.
		waitFor(() -> "请签收".equals(sign.getText().toString()));
		sign.performClick();
		waitToast("签收成功");
		// The sign record must name the notice, the student and the parent who signed as its
		// creator.
		JsonObject signed = newest("noticeSign");
		assertEquals(420, signed.get("noticeId").getAsLong());
		assertEquals(41, signed.get("studentId").getAsLong());
		assertEquals(31, signed.get("createId").getAsLong());
		final ToggleButton save = (ToggleButton) popup.findViewById(R.id.save);
		waitFor(() -> save.getVisibility() == View.VISIBLE);
		save.performClick();
		// The kept notice is stored as a favourite under notice_child and tied to the same
		// creator.
		waitFor(() -> server.store.first("favorite", "moduleName", "notice_child", "moduleId", "420", "createId", "31") != null);
	}

	@Test
	public void j9PostNoticeWithAPicture() throws Exception {
		school(TEACHER);
		View notices = module(1);
		notices.findViewById(R.id.add).performClick();
		Intent request = next(NoticeAddActivity.class);
		NoticeAddActivity add = org.robolectric.Robolectric.buildActivity(NoticeAddActivity.class, request).setup().get();
		((EditText) add.findViewById(R.id.broadcast_add_title)).setText("寒假作业布置");
		((EditText) add.findViewById(R.id.broadcast_add_description)).setText("寒假作业已发放，请按时完成。");
		// Clicking sign_off makes the notice need signing, which is checked below as sign being
		// true.
		add.findViewById(R.id.sign_off).performClick();
		add.findViewById(R.id.broadcast_add_pic_add).performClick();
		// Stands in for the image picker by returning a result to the add screen under the
		// fileList key.
		pick(add, CaptureImageActivity.class, "fileList");
		add.findViewById(R.id.submit).performClick();
		waitToast("提交成功");
		JsonObject notice = newest("notice");
		assertEquals("寒假作业布置", notice.get("title").getAsString());
		assertTrue(notice.get("sign").getAsBoolean());
		assertEquals(1, notice.get("pic").getAsInt());
		// The uploaded picture must be stored under the new notice's id as image 0.
		assertNotNull(server.files.get("/child_spring/file/1/notice//" + notice.get("id") + "/0@l.jpg"));
		assertTrue(add.isFinishing());
		// The add screen's result makes the list reload, with the new notice first.
		shadowOf(host).receiveResult(request, shadowOf(add).getResultCode(), null);
		expectRows(adapter(notices, R.id.list), "寒假作业布置", "关于开展冬季长跑活动的通知", "元旦放假通知", "期末考试安排");
	}

	@Test
	public void j10WeiboRowsLikeCommentDelete() {
		login(TEACHER);
		WeiboListActivity weibos = start(WeiboListActivity.class, "type", 0, "id", 21L, "title", "王老师");
		ListAdapter list = adapter(weibos.getWindow().getDecorView(), R.id.weibo_list);
		expectRows(list, "今天一年级一班的孩子们参观了科技馆。", "学校合唱团在区艺术节上获得一等奖！");
		// A row's text holds its class, its time and its comments together.
		String first = rows(list).get(0);
		assertTrue(first, first.contains("一年级一班 今天") && first.contains("张爸爸：老师辛苦了！"));
		row(list, 0).findViewById(R.id.zan).performClick();
		// Liking row 0, weibo 431, stores a like by user 21 on the server; the row then shows 已赞
		// and the likers' names.
		waitFor(() -> server.store.first("weiboZan", "weiboId", "431", "userId", "21") != null);
		waitFor(() -> rows(list).get(0).contains("已赞"));
		assertTrue(rows(list).get(0), rows(list).get(0).contains("王老师，张爸爸"));
		// Commenting goes through a popup, and the new comment shows in row 1 under the
		// commenter's name.
		row(list, 1).findViewById(R.id.comment).performClick();
		View popup = popup();
		((EditText) popup.findViewById(R.id.comment_text)).setText("为孩子们骄傲！");
		popup.findViewById(R.id.comment_submit).performClick();
		waitFor(() -> rows(list).get(1).contains("王老师：为孩子们骄傲！"));
		row(list, 1).findViewById(R.id.weibo_delete).performClick();
		confirm();
		// The deleted row leaves the list before the success toast, and the server record 430 is
		// removed.
		expectRows(list, "今天一年级一班的孩子们参观了科技馆。");
		waitToast("删除成功");
		assertNull(server.store.get("weibo", 430));
		row(list, 0).performClick();
		// The remaining row opens the weibo detail with its own id, 431.
		assertEquals(431, next(WeiboDetailActivity.class).getLongExtra("id", 0));
	}

	@Test
	public void teacherAndParentRules() {
		// A parent sees no delete link on a teacher's notice or on weibo rows; an empty notice is
		// refused.
		login(PARENT);
		SchoolNoticeDetailActivity notice = start(SchoolNoticeDetailActivity.class, "id", 421L);
		waitText(notice.findViewById(R.id.notice_title), "元旦放假通知");
		assertEquals(View.GONE, notice.findViewById(R.id.notice_delete).getVisibility());
		WeiboListActivity weibos = start(WeiboListActivity.class, "type", 1, "id", 41L, "title", "张小明");
		ListAdapter list = adapter(weibos.getWindow().getDecorView(), R.id.weibo_list);
		expectRows(list, "孩子回家说今天的手工课特别有意思。");
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.weibo_delete).getVisibility());
		// Opened directly as a parent, a notice with only a title is refused with a toast, and no
		// notice is stored, so there are still 3.
		NoticeAddActivity noticeAdd = start(NoticeAddActivity.class);
		((EditText) noticeAdd.findViewById(R.id.broadcast_add_title)).setText("标题");
		noticeAdd.findViewById(R.id.submit).performClick();
		assertEquals("公告内容、语音或图片必须输入一个", toast());
		assertEquals(3, server.store.all("notice").size());
	}

	@Test
	public void adminSeesSignCounts() {
		View popup = noticePopup(TEACHER);
		TextView sign = (TextView) popup.findViewById(R.id.sign);
		// For a teacher the sign button shows sign counts instead of signing.
		assertEquals("签收情况", sign.getText().toString());
		sign.performClick();
		// Runs the pending work so that the counts dialog has been shown before it is read.
		idle();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Each line gives how many of that group signed, then signed and total in brackets.
		assertTrue(message, message.contains("教师已签收1人  (1/2)") && message.contains("家长已签收0人  (0/2)"));
	}

	@Test
	public void ownNoticeAvatarOpensTheAuthorsPage() {
		login(TEACHER);
		SchoolNoticeDetailActivity notice = start(SchoolNoticeDetailActivity.class, "id", 420L);
		waitText(notice.findViewById(R.id.notice_title), "期末考试安排");
		notice.findViewById(R.id.notice_image).performClick();
		// Tapping the author's avatar on one's own notice opens the person page with the author's
		// id, 21.
		assertEquals(21, next(PersonActivity.class).getLongExtra("id", 0));
	}

	@Test
	public void newsListsComeBackWhenTheirScreenIsRecreated() {
		login(TEACHER);
		// Each fragment gets the module, the news type and a title resource.
		recreated(new NewsListLFragment("news_child", 0, R.string.school_summary), R.id.list, "办学理念");
		recreated(new NewsListSFragment("news_child", 1, R.string.school_news), R.id.list, "我校学生在市科技创新大赛中获奖");
		recreated(new NewsGridFragment("news_child", 3, R.string.school_teacher), R.id.grid, "名师风采：李老师");
	}

	/** The fragment's screen, recreated as after a rotation, shows the same news and opens them in the same module. */
	private static void recreated(Fragment fragment, int listId, String first) {
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the commit at once so that the fragment's view exists before its adapter is read.
		screen.get().getSupportFragmentManager().executePendingTransactions();
		ListAdapter shown = adapter(fragment.getView(), listId);
		waitFor(() -> shown.getCount() > 0 && rows(shown).get(0).contains(first));
		// Recreating the screen, as after a rotation, makes the fragment manager rebuild the
		// fragment, so the list must come back from the restored instance.
		screen.recreate();
		// The restored fragment is looked up by container id, because the one passed in belongs to
		// the destroyed screen.
		Fragment restored = screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		ListAdapter list = adapter(restored.getView(), listId);
		waitFor(() -> list.getCount() > 0);
		assertTrue(rows(list).get(0), rows(list).get(0).contains(first));
		row(list, 0).performClick();
		// The module must survive recreation, since the detail is started with it.
		assertEquals("news_child", next(NewsSummaryDetailActivity.class).getStringExtra("module"));
	}
}
