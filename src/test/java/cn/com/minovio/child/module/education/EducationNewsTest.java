/*
 * Drives the education bureau's notice, news and recruit-news screens against the stub server.
 * Each test opens an activity with intent extras, reads its list rows or text fields, then checks
 * the intent, toast or clipboard that a tap produces. Order matters because next(), started() and
 * toast() read the most recent intent or toast. Records that no longer exist, such as id 299, must
 * make a detail screen show the failure toast and finish without loading any page.
 */
package cn.com.minovio.child.module.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ToggleButton;

import cn.com.minovio.child.LoginActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.SharedActivity;
import cn.com.minovio.child.model.ShareObject;
import cn.com.minovio.child.module.education.news.NewsDetailActivity;
import cn.com.minovio.child.module.education.news.NewsListLActivity;
import cn.com.minovio.child.module.education.news.NewsListSActivity;
import cn.com.minovio.child.module.education.news.recruit.NewsRecruitActivity;
import cn.com.minovio.child.module.education.news.recruit.NewsRecruitTypeActivity;
import cn.com.minovio.child.module.education.notice.EducationNoticeDetailActivity;
import cn.com.minovio.child.module.education.notice.NoticeActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** J4 notice list, J5 notice detail, J6 news lists, J7 news detail, J8 recruit news. */
public class EducationNewsTest extends EduTest {

	/**
	 * The header is expected to read 通知公告 although the title extra is 公告, so the screen does not
	 * just echo the extra it was given.
	 */
	@Test
	public void noticeList() {
		NoticeActivity notices = open(NoticeActivity.class, "title", "公告");
		assertEquals("通知公告", text(notices, R.id.head_title));
		View list = notices.findViewById(R.id.edu_list);
		// the notices of the bureau's region (510100), newest first
		assertEquals(Arrays.asList("关于做好2026年寒假工作的通知", "关于开展校园食品安全专项检查的通知"), rows(list, R.id.title, 2));
		// The list is newest first, so index 1 is the second notice; its detail must be started
		// with that notice's id, 241, and the module tag.
		tap(list, 1);
		Intent detail = started(EducationNoticeDetailActivity.class);
		// getLongExtra with a default of 0 makes this fail unless the id was put as a long extra.
		assertEquals(241, detail.getLongExtra("id", 0));
		assertEquals("notice_education", detail.getStringExtra("module"));
	}

	@Test
	public void noticeDetail() {
		EducationNoticeDetailActivity notice = open(EducationNoticeDetailActivity.class, "id", 242L, "module", "notice_education");
		// 更多 before the notice has arrived does nothing
		notice.findViewById(R.id.submit).performClick();
		assertNull(next());
		// The notice arrives asynchronously, so the first field is read with loaded; the fields
		// checked after it are expected to be filled by then.
		assertEquals("关于做好2026年寒假工作的通知", loaded(notice, R.id.notice_title));
		assertEquals("全市中小学", text(notice, R.id.notice_classes));
		assertEquals("市教育局办公室", text(notice, R.id.notice_userName));
		WebView page = (WebView) notice.findViewById(R.id.notice_content);
		// The body is not inlined: the WebView loads the server's news page with m=notice, the
		// notice id and from=app, and userId=0 because no one logged in during this test.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/news.html?userId=0&m=notice&id=242&from=app"));
		// Link handling is checked on the page that was really loaded, so it uses that page's
		// server and path.
		keepsOwnPagesOnly(page);
		// a long press copies the notice's text (WebView under Robolectric hands no press to the listener)
		shadowOf(page).getOnLongClickListener().onLongClick(page);
		assertEquals("已复制到剪贴板", toast());
		ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip holds the notice's raw HTML content, tags included, not the rendered text.
		assertEquals("<p>各区（市）县教育局：请做好寒假期间安全教育工作。</p>", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// 更多 shares it; the favourite needs a login
		notice.findViewById(R.id.submit).performClick();
		// After the long press, 更多 opens the share screen with a serializable ShareObject under
		// the key shareObject, titled after the notice.
		ShareObject share = (ShareObject) started(SharedActivity.class).getSerializableExtra("shareObject");
		assertEquals("关于做好2026年寒假工作的通知", share.getTitle());
		notice.findViewById(R.id.favorite).performClick();
		started(LoginActivity.class);
		// a notice that has been deleted
		final EducationNoticeDetailActivity gone = open(EducationNoticeDetailActivity.class, "id", 299L, "module", "notice_education");
		// The failure path is asynchronous, so the test waits for the activity to finish before
		// reading the toast.
		waitFor(() -> gone.isFinishing());
		assertEquals("内容获取失败(消息是否已被删除？)", toast());
		// No URL was ever loaded, so the page load must depend on a successful fetch.
		assertNull(shadowOf((WebView) gone.findViewById(R.id.notice_content)).getLastLoadedUrl());
	}

	/** A link to the app's own server stays in the page; one to another site opens in the browser. */
	private static void keepsOwnPagesOnly(WebView page) {
		// Replacing from=app with from=link keeps the same server and path, so the client must
		// return false, leaving the load to the WebView, and start nothing.
		String own = shadowOf(page).getLastLoadedUrl();
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, own.replace("from=app", "from=link")));
		assertNull(next());
		// Returning true means the client handled the link itself by starting an ACTION_VIEW
		// intent with the link as its data; next() returns that intent.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.outside.example/a.html"));
		Intent browser = next();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.outside.example/a.html", browser.getDataString());
	}

	@Test
	public void newsLists() {
		// 教育动态 (menu tag 2): short rows of news type 1
		NewsListSActivity news = open(NewsListSActivity.class, "module", "news_education", "type", "1", "title", "教育动态");
		assertEquals("教育动态", text(news, R.id.head_title));
		View list = news.findViewById(R.id.list);
		assertEquals(Arrays.asList("成都市召开2026年教育工作会议", "全市中小学开展春季安全大检查"), rows(list, R.id.title, 2));
		// Index 1 is the second news row; its detail must be started with id 230 and the same
		// module tag the list was opened with.
		tap(list, 1);
		Intent detail = started(NewsDetailActivity.class);
		assertEquals(230, detail.getLongExtra("id", 0));
		assertEquals("news_education", detail.getStringExtra("module"));
		// 教育概况 (menu tag 10): long rows of type 0 with their summaries
		NewsListLActivity summary = open(NewsListLActivity.class, "module", "news_education", "type", "0", "title", "教育概况");
		View list2 = summary.findViewById(R.id.list);
		assertEquals(Arrays.asList("成都教育概况", "成都市教育事业发展统计公报"), rows(list2, R.id.title, 2));
		// The long rows also carry a summary; only the first row's summary is checked.
		assertEquals("全市现有各级各类学校四千余所，在校学生三百余万人。", rows(list2, R.id.summary, 2).get(0));
		// pulling up past the last page
		summary.refreshMore();
		// Both rows arrive on the first page, so asking for more is expected to end in the
		// last-page toast, which comes asynchronously.
		waitFor(() -> "已经是最后一条消息".equals(toast()));
		// the built-in menus pass a title resource instead
		NewsListLActivity builtIn = open(NewsListLActivity.class, "titleId", String.valueOf(R.string.education_chengdu), "type", "0");
		// The resource id is passed as a string, and the header must show the resource's text.
		assertEquals("教育概况", text(builtIn, R.id.head_title));
	}

	@Test
	public void newsDetail() {
		NewsDetailActivity news = open(NewsDetailActivity.class, "id", 232L, "module", "news_education");
		final WebView page = (WebView) news.findViewById(R.id.description);
		// The news page URL is set asynchronously, so the test waits until one has been loaded.
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/news.html?userId=0&m=news&id=232&from=app"));
		keepsOwnPagesOnly(page);
		// While logged out the favourite toggle is hidden, unlike the notice screen, where the
		// favourite leads to login.
		assertEquals(View.GONE, news.findViewById(R.id.favorite).getVisibility());
		news.findViewById(R.id.submit).performClick();
		ShareObject share = (ShareObject) started(SharedActivity.class).getSerializableExtra("shareObject");
		// The share's description is the news item's summary text.
		assertEquals("会议总结了2025年全市教育工作，部署了新一年的重点任务。", share.getDescription());
		// logged in, the toggle adds and removes the favourite
		login(TEACHER);
		NewsDetailActivity again = open(NewsDetailActivity.class, "id", 232L, "module", "news_education");
		final ToggleButton favorite = (ToggleButton) again.findViewById(R.id.favorite);
		// mOnCheckedChangeListener is a private field of the framework's CompoundButton, read by
		// reflection; clicking before it is set would flip the button with no listener to send the
		// request.
		waitFor(() -> ReflectionHelpers.getField(favorite, "mOnCheckedChangeListener") != null);
		favorite.performClick();
		waitFor(() -> "收藏成功".equals(toast()));
		// The favourite record is found by module name and by the news id stored as the string
		// "232", and it keeps the news title.
		assertEquals("成都市召开2026年教育工作会议",
				server.store.first("favorite", "moduleName", "news_education", "moduleId", "232").get("moduleTitle").getAsString());
		favorite.performClick();
		waitFor(() -> "取消收藏成功".equals(toast()));
		// Unchecking must delete the record, not just mark it.
		assertNull(server.store.first("favorite", "moduleName", "news_education", "moduleId", "232"));
		// news that has been deleted
		final NewsDetailActivity gone = open(NewsDetailActivity.class, "id", 299L, "module", "news_education");
		waitFor(() -> gone.isFinishing());
		assertEquals("内容获取失败(消息是否已被删除？)", toast());
		assertNull(shadowOf((WebView) gone.findViewById(R.id.description)).getLastLoadedUrl());
	}

	@Test
	public void recruitNews() {
		NewsRecruitActivity recruit = open(NewsRecruitActivity.class, "title", "招考动态");
		View list = recruit.findViewById(R.id.list);
		// one section per exam type, each with its newest three
		assertEquals(Arrays.asList("教师招聘", "2026年市直属学校公开招聘教师公告", "公开招聘教师资格复审名单",
				"招生考试", "2026年普通高中招生工作意见", "中考体育考试安排", "中考报名须知"), rows(list, R.id.title, 7));
		// Index 0 is the first section heading, so index 1 is its newest news item, id 226.
		tap(list, 1);
		assertEquals(226, started(NewsDetailActivity.class).getLongExtra("id", 0));
		// 更多 lists all of a type
		row(list, 3).findViewById(R.id.more).performClick();
		// The started intent is opened as a real activity so its list can be read; it holds four
		// items, one more than the three its section showed.
		NewsRecruitTypeActivity more = open(started(NewsRecruitTypeActivity.class));
		assertEquals(Arrays.asList("2026年普通高中招生工作意见", "中考体育考试安排", "中考报名须知", "中考考点安排"),
				rows(more.findViewById(R.id.recruit_type_list), R.id.title, 4));
	}
}
