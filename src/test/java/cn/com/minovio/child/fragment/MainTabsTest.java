/*
 * Drives the launcher MainActivity under Robolectric against the stub server held by the base
 * classes, checking each bottom tab. Each test builds the activity with main() or mainLoggedIn,
 * taps views, then checks the toast, the ViewPager page, or the Intent the tap started, read
 * through started() and next(). Loads that finish later are awaited with waitFor polling a
 * condition, not asserted at once. The tabs map to pager pages 0 to 3: education, school, classes
 * and user. Fragment views are found by type, and banner pages by title.
 */
package cn.com.minovio.child.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import cn.com.minovio.child.ActiveDetialActivity;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.LoginActivity;
import cn.com.minovio.child.MainActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.model.MarqueeObject;
import cn.com.minovio.child.module.classes.course.CourseActivity;
import cn.com.minovio.child.module.classes.homework.HomeworkActivity;
import cn.com.minovio.child.module.education.advice.AdviceDetailActivity;
import cn.com.minovio.child.module.education.homepage.MaskActivity;
import cn.com.minovio.child.module.education.homepage.menu.NewHomeItemActivity;
import cn.com.minovio.child.module.education.news.NewsDetailActivity;
import cn.com.minovio.child.module.education.notice.NoticeActivity;
import cn.com.minovio.child.module.education.notice.NoticeFragment;
import cn.com.minovio.child.module.school.notice.NoticeSchoolFragment;
import cn.com.minovio.child.module.school.notice.SchoolNoticeDetailActivity;
import cn.com.minovio.child.module.user.FeedbackActivity;
import cn.com.minovio.child.module.user.SetActivity;
import cn.com.minovio.child.module.user.classes.ClassesActivity;
import cn.com.minovio.child.util.JSONUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The launcher and its four tabs: login checks, push entry, education, school, classes and user tabs. */
public class MainTabsTest extends TabsTest {
	/**
	 * Toast text expected when the current school of a logged-in user grants no access to a tab;
	 * schoolTabSwitchesSchoolAndModule compares against it.
	 */
	private static final String NO_RIGHT = "暂无权限访问，请联系所在学校确认是否开通此功能。";

	/**
	 * The pager's current item stands for the selected tab: 0 education, 1 school, 2 classes, 3
	 * user, as the tests below assert.
	 */
	private static int page(MainActivity main) {
		return ((ViewPager) main.findViewById(R.id.content_viewpager)).getCurrentItem();
	}

	/**
	 * Scans every fragment the support manager holds and returns the root view of the first one
	 * that is an instance of the type, so a subclass also matches.
	 */
	private static View tab(MainActivity main, Class<? extends Fragment> type) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		// A missing tab fails the test here with the type's name instead of giving null to the
		// caller.
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Starts the launcher after a login and waits for its own login at start. */
	private MainActivity mainLoggedIn(String user) {
		login(user);
		// The id is taken after the test login, so the wait below can tell when the launcher's own
		// login at start has replaced that session; asserting earlier would see the old one.
		final String before = Session.getInstance().getId();
		MainActivity main = main();
		// Returns only once the session id differs from the one the test login left.
		waitFor(() -> !before.equals(Session.getInstance().getId()));
		return main;
	}

	@Test
	public void launcherOpensOnEducationAndOtherTabsAskForLogin() {
		MainActivity main = main();
		assertEquals(R.id.fragment_education, ((android.widget.RadioGroup) main.findViewById(R.id.tab)).getCheckedRadioButtonId());
		assertEquals("成都教育", text(tab(main, EducationFragment.class), R.id.head_title));
		// Each non-education tab is refused while logged out: a toast, a LoginActivity start, and
		// the pager left on page 0.
		for (int id : new int[] { R.id.fragment_school, R.id.fragment_classes, R.id.fragment_user }) {
			main.findViewById(id).performClick();
			assertEquals("请先登录", toast());
			// started consumes one started intent, so each pass checks its own login start and not
			// one left over from an earlier tap.
			started(LoginActivity.class);
			assertEquals(0, page(main));
		}
		// Back: the first press only warns (the second one ends the process, which a test cannot run)
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", toast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void classesTabOpensAfterLogin() {
		final MainActivity main = main();
		main.findViewById(R.id.fragment_classes).performClick();
		// open builds LoginActivity from the very intent the tap started, so the login runs in the
		// screen the launcher asked for.
		final LoginActivity login = open(started(LoginActivity.class));
		((EditText) login.findViewById(R.id.login_username)).setText(TEACHER);
		((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
		login.findViewById(R.id.login).performClick();
		// Waiting for the login screen to finish orders the second tap after the session exists;
		// tapping earlier would be refused again.
		waitFor(() -> login.isFinishing());

		main.findViewById(R.id.fragment_classes).performClick();
		assertEquals(2, page(main));
		// The tab shows page 2 at once, but its header name arrives from the server later, hence
		// the wait.
		waitFor(() -> "王老师".equals(text(tab(main, ClassesFragment.class), R.id.home_name)));
	}

	@Test
	public void pushExtrasOpenTheirScreen() {
		// Each row holds a push's module and id extras, paired by index with the screen it must
		// open; the homework push carries no id.
		String[][] pushes = { { "news_education", "221" }, { "notice", "420" }, { "homework", null } };
		Class<?>[] screens = { NewsDetailActivity.class, SchoolNoticeDetailActivity.class, HomeworkActivity.class };
		for (int i = 0; i < pushes.length; i++) {
			// setup runs create, start and resume, so the launcher handles the push extras while
			// starting and starts the detail screen during that call.
			Robolectric.buildActivity(MainActivity.class,
					new Intent().putExtra("module", pushes[i][0]).putExtra("id", pushes[i][1])).setup();
			Intent screen = started(screens[i]);
			// A null id expects 0, the getLongExtra default; otherwise the string is parsed, for
			// example "221" expects 221 on the news screen.
			assertEquals(pushes[i][1] == null ? 0 : Long.parseLong(pushes[i][1]), screen.getLongExtra("id", 0));
		}
	}

	@Test
	public void educationHeaderBannerAndMenu() {
		// A 40 by 40 PNG is stored at the bureau's logo path before the launcher starts, so the
		// header has a logo to load.
		Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		logo.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.files.put(StubServer.EDU_FILE + "/1176/logo-v2.png", png.toByteArray());
		MainActivity main = main();
		final View education = tab(main, EducationFragment.class);

		// header: the bureau's logo replaces its name; a tap opens the bureau choice
		waitFor(() -> education.findViewById(R.id.iv_head).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, education.findViewById(R.id.head_title).getVisibility());
		education.findViewById(R.id.iv_head).performClick();
		assertEquals("成都教育", started(MaskActivity.class).getStringExtra("name"));

		// banner: the marquee items, then the activities, one dot each
		final ViewGroup banner = (ViewGroup) education.findViewById(R.id.adv_pager);
		waitFor(() -> banner.getChildCount() == 5);
		assertEquals(5, ((ViewGroup) education.findViewById(R.id.viewGroup)).getChildCount());
		// Pages are found by their title text, so the check does not depend on the order of
		// marquee items and activities.
		page(banner, "课后服务管理办法征求意见").performClick();
		assertEquals(251, started(AdviceDetailActivity.class).getLongExtra("id", 0));
		page(banner, "“书香成都”亲子阅读月").performClick();
		Intent activity = started(ActiveDetialActivity.class);
		assertEquals(1206, activity.getLongExtra("id", 0));
		// The activity item passes its whole MarqueeObject as a serializable extra, link included.
		assertEquals("http://read.example/chengdu", ((MarqueeObject) activity.getSerializableExtra("bean")).getLink());

		// module menu: a cell opens its screen with its title
		final ViewGroup menu = (ViewGroup) education.findViewById(R.id.lin_scroll_menu);
		waitFor(() -> menu.getChildCount() == 5);
		menu.getChildAt(0).performClick();
		assertEquals("公告", started(NoticeActivity.class).getStringExtra("title"));
	}

	@Test
	public void bureauWithoutItsOwnMenuGetsTheProfilesMenu() {
		// Removing menuList from stored bureau 1176 before the launcher starts forces the fallback
		// menu, which still has five cells.
		server.store.get("education", 1176).remove("menuList");
		final ViewGroup menu = (ViewGroup) tab(main(), EducationFragment.class).findViewById(R.id.lin_scroll_menu);
		waitFor(() -> menu.getChildCount() == 5);
		// the file menu: policy files, their readings, and the graphics that no other menu holds
		menu.getChildAt(2).performClick();
		List<String> files = new ArrayList<String>();
		// The cell passes its children as a JSON string extra named childenList; it is parsed with
		// JSONUtils.nullableList and reduced to titles in order.
		for (JSONullableObject child : JSONUtils.nullableList(started(NewHomeItemActivity.class).getStringExtra("childenList"))) {
			files.add(child.getString("title"));
		}
		assertEquals(Arrays.asList("政策文件", "政策解读", "教育图解"), files);
	}

	@Test
	public void educationTabOutlivesARotationWithTheNoticeFragment() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		// executePendingTransactions commits the added NoticeFragment at once, so it is in the
		// manager when recreate destroys and rebuilds the activity.
		main.get().getSupportFragmentManager().beginTransaction().add(new NoticeFragment(), "notice").commit();
		main.get().getSupportFragmentManager().executePendingTransactions();
		main.recreate();
		// After recreate, get() gives the new activity instance, whose education tab must still be
		// found and titled.
		assertEquals("成都教育", text(tab(main.get(), EducationFragment.class), R.id.head_title));
	}

	/**
	 * Finds the banner child whose tv_text equals the title, failing with an AssertionError when
	 * none does; it overloads the page helper that reads the pager.
	 */
	private static View page(ViewGroup banner, String title) {
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (title.equals(text(banner.getChildAt(i), R.id.tv_text))) {
				return banner.getChildAt(i);
			}
		}
		throw new AssertionError("no banner page " + title);
	}

	@Test
	public void schoolTabSwitchesSchoolAndModule() throws Exception {
		// This user has two school roles; the first one in the dialog is current at start.
		final MainActivity main = mainLoggedIn("zhoulaoshi");
		// in the first school this teacher has no class
		main.findViewById(R.id.fragment_classes).performClick();
		assertEquals(NO_RIGHT, toast());
		assertEquals(0, page(main));
		// nor a class report
		main.findViewById(R.id.fragment_user).performClick();
		assertEquals(View.GONE, tab(main, NewUserFragment.class).findViewById(R.id.statictics_layout).getVisibility());

		main.findViewById(R.id.fragment_school).performClick();
		assertEquals(1, page(main));
		final View school = tab(main, SchoolFragment.class);
		assertEquals("成都市实验小学", text(school, R.id.head_title));
		// The first child of the school list is the module bar with five entries; the button of
		// entry 1 swaps the fragment shown in school_frag.
		final ViewGroup bar = (ViewGroup) ((ViewGroup) school.findViewById(R.id.list)).getChildAt(0);
		assertEquals(5, bar.getChildCount());
		bar.getChildAt(1).findViewById(R.id.button).performClick();
		waitFor(() -> content(main) instanceof NoticeSchoolFragment);

		school.findViewById(R.id.head_title).performClick();
		// Tapping the school name opens a dialog with one item per school role of the user;
		// clickOnItem(1) picks the second.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "成都市实验小学的教师　周老师", "成都市泡桐树小学的教师　周老师" }, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(1);
		waitFor(() -> "切换学校成功".equals(toast()));
		assertEquals("成都市泡桐树小学", text(school, R.id.head_title));
		// The chosen index is kept as ruleIndex in shared preferences: 1 for the second item.
		assertEquals(1, Helper.getSharedPreferences(context()).getInt("ruleIndex", 0));

		// In the second school the classes tab is allowed, so the pager moves to page 2.
		main.findViewById(R.id.fragment_classes).performClick();
		assertEquals(2, page(main));
		waitFor(() -> "周老师".equals(text(tab(main, ClassesFragment.class), R.id.home_name)));
		// the report row opens the report of his class there
		main.findViewById(R.id.fragment_user).performClick();
		tab(main, NewUserFragment.class).findViewById(R.id.statistics_btn).performClick();
		// The started intent from the report button goes to openedPage, and the page must name his
		// class report.
		assertTrue(openedPage(next()).contains("二年级三班 周报"));
	}

	/**
	 * Returns the child fragment in school_frag of the first SchoolFragment; null when there is
	 * none, which fails the instanceof check so the wait above keeps polling.
	 */
	private static Fragment content(MainActivity main) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof SchoolFragment) {
				return fragment.getChildFragmentManager().findFragmentById(R.id.school_frag);
			}
		}
		return null;
	}

	@Test
	public void classesTabModuleGridWithMoreAndBadge() {
		final MainActivity main = mainLoggedIn(TEACHER);
		// A teacher's own login at start moves the launcher to page 2 with no tap.
		assertEquals(2, page(main));
		final GridView grid = (GridView) tab(main, ClassesFragment.class).findViewById(R.id.classes_grid);
		// Collapsed, the grid shows three modules and a last "more" cell; tapping that cell's
		// image expands it to seven modules plus the last cell.
		assertEquals(Arrays.asList("班级圈", "课程", "作业", "更多"), rows(grid, R.id.name, 4));
		row(grid, 3).findViewById(R.id.image).performClick();
		assertEquals(Arrays.asList("班级圈", "课程", "作业", "班级之星", "成长档案", "班级考勤", "班级文件", "更多"), rows(grid, R.id.name, 8));
		// the growth records added since the last look give the grow cell its badge
		waitFor(() -> row(grid, 4).findViewById(R.id.toggle).getVisibility() == View.VISIBLE);
		// A cell without new records keeps its badge INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, row(grid, 0).findViewById(R.id.toggle).getVisibility());
		row(grid, 1).findViewById(R.id.image).performClick();
		started(CourseActivity.class);
	}

	@Test
	public void userTabRowsByRoleAndLogout() {
		MainActivity main = mainLoggedIn(TEACHER);
		main.findViewById(R.id.fragment_user).performClick();
		assertEquals(3, page(main));
		View user = tab(main, NewUserFragment.class);
		// Teacher rows: classes and statistics shown, health and agreement gone.
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), visibility(user));
		user.findViewById(R.id.classes_btn).performClick();
		started(ClassesActivity.class);

		// The session id is kept before logout so the server's session table can be checked for
		// its removal.
		String session = Session.getInstance().getId();
		user.findViewById(R.id.quit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出？", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "注销成功".equals(toast()));
		assertFalse(Session.getInstance().isLogined());
		// Logout clears the local session, the server session, the stored password, and returns
		// the pager to page 0.
		assertFalse(server.sessions.containsKey(session));
		assertNull(Helper.getSharedPreferences(context()).getString("password", null));
		assertEquals(0, page(main));

		// a parent has no class row and no report, but the health row
		main = mainLoggedIn(PARENT);
		main.findViewById(R.id.fragment_user).performClick();
		assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE, View.GONE), visibility(tab(main, NewUserFragment.class)));
	}

	/** Visibility of the rows: classes, statistics, health, agreement. */
	private static List<Integer> visibility(View user) {
		// Built in the fixed order classes, statistics, health, agreement, the order the expected
		// lists in the tests use.
		List<Integer> list = new ArrayList<Integer>();
		for (int id : new int[] { R.id.classes, R.id.statictics_layout, R.id.health, R.id.agreement }) {
			list.add(user.findViewById(id).getVisibility());
		}
		return list;
	}

	@Test
	public void feedbackFromTheUserTab() {
		MainActivity main = mainLoggedIn(PARENT);
		main.findViewById(R.id.fragment_user).performClick();
		tab(main, NewUserFragment.class).findViewById(R.id.set_btn).performClick();
		SetActivity set = open(started(SetActivity.class));
		set.findViewById(R.id.feedback_btn).performClick();
		final FeedbackActivity feedback = open(started(FeedbackActivity.class));
		((EditText) feedback.findViewById(R.id.text)).setText("希望增加作业提醒功能");
		feedback.findViewById(R.id.submit).performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals("反馈成功", toast());
		// The stored feedback record must carry the typed description and createId 31.
		assertTrue(server.store.first("feedback", "description", "希望增加作业提醒功能", "createId", "31") != null);
	}
}
