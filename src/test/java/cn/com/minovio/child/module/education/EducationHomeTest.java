/*
 * Robolectric tests of the education-bureau home: choosing a bureau on the mask screen, the home
 * feed and its row labels, and the sectioned menu pages opened from the home menu. Screens are
 * reached in one of two ways. Either a tap is followed with open(started(...)), or the screen is
 * opened directly with the extras its caller passes. page() reads a pager page's fragment view.
 * askFrom() posts a question from a page and hands the result back, to check that the page reloads
 * its own list.
 */
package cn.com.minovio.child.module.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.MainActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.fragment.EducationFragment;
import cn.com.minovio.child.module.education.advice.AdviceDetailActivity;
import cn.com.minovio.child.module.education.homepage.EducationUpListAdapter;
import cn.com.minovio.child.module.education.homepage.MaskActivity;
import cn.com.minovio.child.module.education.homepage.NewEducaionListAdapter;
import cn.com.minovio.child.module.education.homepage.menu.NewHomeItemActivity;
import cn.com.minovio.child.module.education.notice.EducationNoticeDetailActivity;
import cn.com.minovio.child.module.education.question.QuestionAddActivity;
import cn.com.minovio.child.module.education.school.SchoolActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J1 choose the bureau, J2 home feed rows, J3 sectioned menu page. */
public class EducationHomeTest extends EduTest {

	@Test
	public void chooseBureau() {
		final MaskActivity mask = open(MaskActivity.class, "name", "成都教育");
		View grid = mask.findViewById(R.id.list);
		assertEquals(Arrays.asList("成都教育", "青羊教育"), rows(grid, R.id.name, 2));
		// The first row, the bureau named in the extra, is drawn in #20c2db.
		assertEquals(Color.parseColor("#20c2db"), ((TextView) row(grid, 0).findViewById(R.id.name)).getCurrentTextColor());
		// Back with nothing chosen, then a tap on the mask: the bureau stays as it was
		mask.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mask.findViewById(R.id.mask).performClick();
		waitFor(() -> mask.isFinishing());
		assertEquals("1176", ChildApplication.education.getCode());
		assertFalse(Helper.getSharedPreferences(context()).getBoolean("isChangeRegion", false));

		final MaskActivity mask2 = open(MaskActivity.class, "name", "成都教育");
		GridView grid2 = (GridView) mask2.findViewById(R.id.list);
		rows(grid2, R.id.name, 2);
		// Choosing row 1 switches ChildApplication.education at once: its home items have changed
		// before the mask has finished.
		grid2.performItemClick(row(grid2, 1), 1, 1);
		assertEquals("学校简介", ChildApplication.education.getHomePageItems().get(2).getText());
		waitFor(() -> mask2.isFinishing());
		assertEquals("200", ChildApplication.education.getCode());
		assertEquals("青羊教育", ChildApplication.education.getName());
		assertEquals("510105", ChildApplication.education.getRegionCode());
		assertEquals("青羊", ChildApplication.education.getRegionName());
		assertTrue(Helper.getSharedPreferences(context()).getBoolean("isChangeRegion", false));
	}

	@Test
	public void homeFeed() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		View list = main.findViewById(R.id.list);
		assertEquals(Arrays.asList("关于《成都市中小学课后服务管理办法》征求意见", "关于做好2026年寒假工作的通知", "成都市召开2026年教育工作会议"),
				rows(list, R.id.title, 16).subList(0, 3));
		assertEquals(Arrays.asList("征求意见", "通知公告", "教育动态", "教育动态", "政策解读", "媒体报道", "招考动态"),
				rows(list, R.id.education, 16).subList(0, 7));
		tap(list, 0);
		// An advice row opens the advice detail with its id; a notice row opens the notice detail
		// with its id and the notice_education module.
		assertEquals(251, started(AdviceDetailActivity.class).getLongExtra("id", 0));
		tap(list, 1);
		Intent notice = started(EducationNoticeDetailActivity.class);
		assertEquals(242, notice.getLongExtra("id", 0));
		assertEquals("notice_education", notice.getStringExtra("module"));
		// all 16 items fit the first page of 20: pulling up (PTR 2.1.1 calls refreshMore from its touch handler) finds no more
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof EducationFragment) {
				((EducationFragment) f).refreshMore();
			}
		}
		waitFor(() -> "没有更多了~".equals(toast()));
	}

	@Test
	public void feedRowLabels() {
		EducationUpListAdapter adapter = new EducationUpListAdapter(context());
		adapter.setList(Arrays.asList(new JSONullableObject("{moduleName:'education_news',type:35,title:'a'}"),
				new JSONullableObject("{moduleName:'education_advice',type:0,title:'b'}"),
				new JSONullableObject("{moduleName:'education_notice',type:1,title:'c'}")));
		// a news type without a title of its own shows none; advice and notices keep their module's
		assertEquals("", text(adapter.getView(0, null, null), R.id.education));
		assertEquals("征求意见", text(adapter.getView(1, null, null), R.id.education));
		assertEquals("通知公告", text(adapter.getView(2, null, null), R.id.education));
		NewEducaionListAdapter feed = new NewEducaionListAdapter(context());
		feed.setList(Arrays.asList(new JSONullableObject("{moduleName:'education_news',type:3,title:'d'}")));
		assertEquals("", text(feed.getView(0, null, null), R.id.education));
	}

	@Test
	public void sectionedMenuPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		final ViewGroup menu = (ViewGroup) main.findViewById(R.id.lin_scroll_menu);
		// The menu counts as loaded at five entries, and the fifth opens the page titled 服务.
		waitFor(() -> menu.getChildCount() == 5);
		menu.getChildAt(4).performClick();
		// open(started(...)) checks the tap's intent and builds the page from it, so the page gets
		// exactly the caller's extras.
		final NewHomeItemActivity page = open(started(NewHomeItemActivity.class));
		assertEquals("服务", text(page, R.id.head_title));
		ViewGroup tabs = (ViewGroup) page.findViewById(R.id.ll_title);
		assertEquals(4, tabs.getChildCount());
		// page 1 征求意见 lists the bureau's advice
		assertEquals(Arrays.asList("关于《成都市中小学课后服务管理办法》征求意见", "关于学前教育收费标准调整征求意见"),
				rows(page(page, 0).findViewById(R.id.list), R.id.title, 2));
		// page 3 数字学校 lists the schools of the bureau's region
		((ViewGroup) tabs.getChildAt(2)).getChildAt(0).performClick();
		assertEquals(Arrays.asList("成都市第七中学", "成都市树德中学"), rows(page(page, 2).findViewById(R.id.list), R.id.name, 2));
		// 微师培 has no page of its own: it shows its title only
		((ViewGroup) tabs.getChildAt(3)).getChildAt(0).performClick();
		// A page's fragment has no view until it is shown, hence the wait.
		waitFor(() -> page(page, 3) != null);
		assertEquals("微师培", text(page(page, 3), R.id.tv_text));
	}

	@Test
	public void menuPageReloadsAfterAsking() {
		login(PARENT);
		// childenList is the fifth default menu item's children as JSON text.
		NewHomeItemActivity page = open(NewHomeItemActivity.class, "title", "服务",
				"childenList", ChildApplication.education.getDefaultPageItems().get(4).getChildenList().toString());
		((ViewGroup) ((ViewGroup) page.findViewById(R.id.ll_title)).getChildAt(1)).getChildAt(0).performClick();
		askFrom(page, 1);
	}

	@Test
	public void regionPageSearch() {
		final NewHomeItemActivity page = open(NewHomeItemActivity.class, "title", "公开", "childenList", "[{tag:'1',title:'学校简介'}]");
		waitFor(() -> page(page, 0) != null);
		((EditText) page(page, 0).findViewById(R.id.searchText)).setText("实验");
		page(page, 0).findViewById(R.id.submitSearch).performClick();
		Intent search = started(SchoolActivity.class);
		assertEquals("%E5%AE%9E%E9%AA%8C", search.getStringExtra("keyword"));
		// The search opens the school list with the keyword in the encoded form shown and the
		// region code 510100.
		assertEquals("510100", search.getStringExtra("regionCode"));
	}

	@Test
	public void menuPageRecreated() {
		login(PARENT);
		ActivityController<NewHomeItemActivity> shown = Robolectric.buildActivity(NewHomeItemActivity.class, intent(NewHomeItemActivity.class,
				"title", "服务", "childenList", "[{tag:'4',title:'教育咨询'},{tag:'20',title:'微师培'}]")).setup();
		// turned, the screen comes back with its pages
		shown.recreate();
		final NewHomeItemActivity page = shown.get();
		assertEquals("微师培", text(page(page, 1), R.id.tv_text));
		// asking from the first page reloads that page
		askFrom(page, 0);
		// a bureau chosen with a blank region code still opens its menu pages
		ChildApplication.education.setRegionCode("");
		assertEquals("公开", text(open(NewHomeItemActivity.class, "title", "公开", "childenList", "[{tag:'1',title:'学校简介'}]"), R.id.head_title));
	}

	/** Asks a question from the page's 提问; its result reloads the page's own list, which then holds 3. */
	private static void askFrom(NewHomeItemActivity page, int i) {
		final View mine = page(page, i).findViewById(R.id.self_list);
		// Two rows are awaited first, so the count of three afterwards can only come from a
		// reload.
		rows(mine, R.id.title, 2);
		page(page, i).findViewById(R.id.tv_add).performClick();
		Intent ask = started(QuestionAddActivity.class);
		final QuestionAddActivity add = open(ask);
		((EditText) add.findViewById(R.id.title)).setText("幼升小需要体检吗？");
		add.findViewById(R.id.submit).performClick();
		waitFor(() -> add.isFinishing());
		// The result is handed back by hand, with the add screen's result code and no data.
		shadowOf(page).receiveResult(ask, shadowOf(add).getResultCode(), null);
		waitFor(() -> adapter(mine).getCount() == 3);
	}

	private static View page(NewHomeItemActivity activity, int i) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
		// The fragment comes from the adapter's getItem(i); its view is null until that fragment
		// has created one.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
	}
}
