/*
 * Tests of the class notice screens against the test server's store. Each test logs in as a parent
 * or a teacher, opens the notice list and waits for the seeded notices. It then opens details,
 * posts, comments, signs or deletes, and checks both the screen and server.store. list builds the
 * list screen and waits, detail taps a row and builds the detail through started, and border reads
 * the drawable that marks a row. Loading is asynchronous, so every check on fetched data goes
 * through waitFor rather than asserting at once.
 */
package cn.com.minovio.child.module.classes.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.ClassesSocialTest;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Class notices: the list, posting, the detail, comments, signing and the teacher's actions. */
public class BroadcastTest extends ClassesSocialTest {

	/** The notice list as the home screen's notice button opens it. */
	private BroadcastActivity list(String who) {
		// The role decides what the list loads and whether its add button shows.
		login(who);
		final BroadcastActivity list = Robolectric.buildActivity(BroadcastActivity.class,
				new Intent(context(), BroadcastActivity.class)).setup().get();
		// Waits for a seeded notice, so later reads of the rows see loaded data.
		waitFor(() -> rows(list, R.id.broadcast_list).contains("本周五下午召开家长会"));
		return list;
	}

	private BroadcastDetailActivity detail(BroadcastActivity list, final String title) {
		// The row is found by a title substring; clicking it records the start that started then
		// builds with the click's extras.
		row(list.findViewById(R.id.broadcast_list), title).performClick();
		final BroadcastDetailActivity detail = started(list);
		// The detail fetches its notice after opening, so the shown title proves that the fetch
		// has come back.
		waitFor(() -> text(detail, R.id.broadcast_title).equals(title));
		return detail;
	}

	private static int border(BroadcastActivity list, String title) {
		View row = row(list.findViewById(R.id.broadcast_list), title);
		// The resource the row background came from tells the two marks apart: the tests expect
		// broadcast_list_border_signed on a notice the parent still has to sign and
		// broadcast_list_border once it is signed or needs no signing.
		return shadowOf(row.findViewById(R.id.rl_context).getBackground()).getCreatedFromResId();
	}

	@Test
	public void noticeListShowsTheClassNoticesAndMarksWhatAParentHasToSign() {
		BroadcastActivity list = list(PARENT);
		String rows = rows(list, R.id.broadcast_list);
		assertTrue(rows.contains("下周二数学单元测验"));
		// A notice of another class is left out.
		assertFalse(rows.contains("二班运动会报名"));
		// A parent gets no add button.
		assertFalse(list.findViewById(R.id.add).getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.broadcast_list_border_signed, border(list, "本周五下午召开家长会"));
		assertEquals(R.drawable.broadcast_list_border, border(list, "下周二数学单元测验"));
	}

	@Test
	public void teacherPostsANoticeWithAPictureAndAnEmptyTitleIsRefused() {
		final BroadcastActivity list = list(TEACHER);
		list.findViewById(R.id.add).performClick();
		final BroadcastAddActivity add = started(list);
		type(add, R.id.broadcast_add_description, "明早8点在操场集合，请穿校服。");
		// With only a description typed, submit sets an error on the title field and the screen
		// stays open.
		add.findViewById(R.id.submit).performClick();
		assertNotNull(error(add, R.id.broadcast_add_title));

		add.findViewById(R.id.broadcast_add_pic_add).performClick();
		// The picture slot starts the picker with "num" 9, read from the picker intent that pick
		// returns after it hands one file back.
		assertEquals(9, pick(add, picture("flag.jpg")).getIntExtra("num", 0));
		type(add, R.id.broadcast_add_title, "明天升旗仪式");
		add.findViewById(R.id.submit).performClick();
		// Posting ends asynchronously; the add screen finishes once the server has taken the
		// notice.
		waitFor(add::isFinishing);
		JsonObject notice = server.store.first("broadcast", "title", "明天升旗仪式");
		// One picture was sent, so the stored count is 1.
		assertEquals(1, notice.get("pic").getAsInt());
		// The upload's path is built from the notice's id in the store and index 0 for its first
		// picture.
		assertTrue(server.files.containsKey("/child_spring/file/1/broadcast/" + notice.get("id") + "/0@l.jpg"));
		// The list learns of the post only through its activity result, which is passed back by
		// hand before waiting for the new row.
		returned(list, add);
		waitFor(() -> rows(list, R.id.broadcast_list).contains("明天升旗仪式"));
	}

	@Test
	public void detailShowsTheNoticeAndItsCommentsAndTellsWhenItIsGone() {
		final BroadcastDetailActivity detail = detail(list(PARENT), "本周五下午召开家长会");
		assertEquals("王老师", text(detail, R.id.broadcast_teacher));
		assertEquals("一年级一班", text(detail, R.id.broadcast_scope));
		// A parent gets the comment entry.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.comment_add).getVisibility());
		waitFor(() -> rows(detail, R.id.broadcast_detail_comment).contains("请家长带上笔记本。"));

		// With the notice gone from the store, a detail opened straight by id takes the failure
		// path: it finishes and toasts.
		server.store.delete("broadcast", 602);
		final BroadcastDetailActivity gone = Robolectric.buildActivity(BroadcastDetailActivity.class,
				new Intent(context(), BroadcastDetailActivity.class).putExtra("id", 602L)).setup().get();
		waitFor(gone::isFinishing);
		assertEquals("内容获取失败(消息是否已被删除？)", toast());
	}

	@Test
	public void commentsAreAddedAndDeletedByTheirAuthorAndAnEmptyOneIsRefused() {
		final BroadcastDetailActivity detail = detail(list(PARENT), "本周五下午召开家长会");
		final View comments = detail.findViewById(R.id.broadcast_detail_comment);
		waitFor(() -> rows(comments).contains("收到，我们会准时参加。"));
		// A comment by another user shows no delete button to this parent.
		assertEquals(View.GONE, row(comments, "收到，我们会准时参加。").findViewById(R.id.comment_delete).getVisibility());
		detail.findViewById(R.id.broadcast_detail_comment_submit).performClick();
		// An empty comment is refused with an error on the field before anything is sent.
		assertNotNull(error(detail, R.id.broadcast_detail_comment_add));

		type(detail, R.id.broadcast_detail_comment_add, "我们一定准时到。");
		detail.findViewById(R.id.broadcast_detail_comment_submit).performClick();
		waitFor(() -> rows(comments).contains("我们一定准时到。"));
		// toast() gives the latest toast's text.
		assertEquals("保存成功！", toast());
		row(comments, "我们一定准时到。").findViewById(R.id.comment_delete).performClick();
		// Deleting asks first; after confirm the row is gone from the list at once, while the
		// server's removal is awaited on the next lines.
		confirm();
		assertFalse(rows(comments).contains("我们一定准时到。"));
		waitFor(() -> server.store.first("broadcastComment", "description", "我们一定准时到。") == null);
	}

	@Test
	public void aParentSignsANoticeOnceAndTheListDropsItsMark() {
		final BroadcastActivity list = list(PARENT);
		final BroadcastDetailActivity detail = detail(list, "本周五下午召开家长会");
		// An unsigned notice shows a sign prompt in its action text, and tapping it signs.
		assertEquals("请签收", text(detail, R.id.text));
		detail.findViewById(R.id.text).performClick();
		waitFor(() -> "已签收".equals(text(detail, R.id.text)));
		assertEquals("签收成功", toast());
		// Exactly one sign record exists for that notice and that user; the store is queried with
		// the ids as strings.
		assertEquals(1, server.store.find("broadcastSign", "broadcastId", "601", "userId", "31").size());
		// The list row's mark changes only after the list reloads, so it is waited on.
		waitFor(() -> border(list, "本周五下午召开家长会") == R.drawable.broadcast_list_border);
	}

	/** Drags the detail three times while it sits at its bottom; the toasts that follow. */
	private int dragAtTheBottom(final BroadcastDetailActivity detail, final String title) {
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) detail.findViewById(R.id.home_listview);
		// 100000 is beyond any content height, so the scroll view clamps to its bottom.
		scroll.getRefreshableView().scrollTo(0, 100000);
		// Toasts are counted from here, so the result is only what the drags and the reload
		// caused.
		int toasts = ShadowToast.shownToastCount();
		for (int i = 0; i < 3; i++) {
			long now = SystemClock.uptimeMillis();
			// Three move events, each one pixel lower than the last (y = 10, 11, 12), sent with no
			// down event.
			scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10 + i, 0));
		}
		// a reload asked after the drags ends after the requests they sent
		server.store.get("broadcast", 601).addProperty("title", title);
		// The reload sees the new title from the store, and waiting for it means the drags'
		// requests have been answered.
		detail.refresh();
		waitFor(() -> text(detail, R.id.broadcast_title).equals(title));
		// Toasts shown since the count before the drags, e.g. 1 when one sign succeeded.
		return ShadowToast.shownToastCount() - toasts;
	}

	@Test
	public void aParentSignsByScrollingToTheEndOnceAndNotAgain() {
		// new char[60] holds 60 NUL chars, each replaced by one line, so the description is 60
		// lines long and the detail scrolls.
		server.store.get("broadcast", 601).addProperty("description", new String(new char[60]).replace("\0", "请准时参加。\n"));
		final BroadcastDetailActivity detail = detail(list(PARENT), "本周五下午召开家长会");
		// Three drags at the bottom give exactly one toast: the notice is signed once.
		assertEquals(1, dragAtTheBottom(detail, "本周五下午召开家长会（一）"));
		assertEquals("签收成功", toast());
		assertEquals("已签收", text(detail, R.id.text));
		assertEquals(1, server.store.find("broadcastSign", "broadcastId", "601", "userId", "31").size());
		// Once signed, further drags at the bottom give no toast; a different title suffix lets
		// the wait tell this reload from the first one.
		assertEquals(0, dragAtTheBottom(detail, "本周五下午召开家长会（二）"));
	}

	@Test
	public void teacherSeesWhoSignedAndDeletesNotices() {
		final BroadcastActivity list = list(TEACHER);
		final BroadcastDetailActivity detail = detail(list, "本周五下午召开家长会");
		// A teacher's action text opens a menu instead of signing.
		assertEquals("更多", text(detail, R.id.text));
		detail.findViewById(R.id.text).performClick();
		// The same popup content view is used for both menu items below.
		View popup = popup();
		popup.findViewById(R.id.sign_item).performClick();
		// The dialog title carries the number of signers, which comes from the server, so it is
		// waited on.
		waitFor(() -> dialog() != null && "已签收（1）".equals(String.valueOf(shadowOf(dialog()).getTitle())));
		assertEquals("张妈妈", String.valueOf(shadowOf(dialog()).getMessage()));
		popup.findViewById(R.id.delete_item).performClick();
		confirm();
		// The detail finishes right after confirm, before the server answers; the success toast is
		// awaited next.
		assertTrue(detail.isFinishing());
		waitFor(() -> "删除成功".equals(toast()));
		assertNull(server.store.get("broadcast", 601));
		// The list no longer shows the notice without any result being passed back to it.
		assertFalse(rows(list, R.id.broadcast_list).contains("本周五下午召开家长会"));

		final BroadcastDetailActivity unsigned = detail(list, "下周二数学单元测验");
		// A notice that no one signed offers a plain delete action instead of the menu.
		assertEquals("删除", text(unsigned, R.id.text));
		unsigned.findViewById(R.id.text).performClick();
		confirm();
		waitFor(unsigned::isFinishing);
		assertNull(server.store.get("broadcast", 602));
		// Here the list is told through the detail's result, then waited on until the row drops.
		returned(list, unsigned);
		waitFor(() -> !rows(list, R.id.broadcast_list).contains("下周二数学单元测验"));
	}
}
