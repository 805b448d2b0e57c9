/*
 * Exercises the school directory: regions, a region's school years, school lists and keyword
 * search, a school's detail screen, and the digital-school screens, all against the stub server.
 * Navigation is checked hop by hop through the extras of each started intent, from region code and
 * name, to years, to school id, with keywords percent-encoded. Some tests change shared state
 * first, namely the region code on ChildApplication.education or a record in server.store, to
 * reach the county, blank-code, missing-field and deleted-record branches.
 */
package cn.com.minovio.child.module.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.education.news.NewsSchoolActivity;
import cn.com.minovio.child.module.education.school.NewsSchoolDetailActivity;
import cn.com.minovio.child.module.education.school.NewsSummaryActivity;
import cn.com.minovio.child.module.education.school.RegionActivity;
import cn.com.minovio.child.module.education.school.SchoolActivity;
import cn.com.minovio.child.module.education.school.SchoolDetailActivity;
import cn.com.minovio.child.module.education.school.YearsActivity;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** J9 regions, J10 school years, J11 school list and search, J12 school detail, J13 digital school. */
public class EducationSchoolTest extends EduTest {

	@Test
	public void regions() {
		final RegionActivity regions = open(RegionActivity.class, "title", "学校简介");
		View grid = regions.findViewById(R.id.grid_list);
		// The regions are split between a grid and a plain list, and which region lands in which
		// is part of what is checked.
		assertEquals(Arrays.asList("锦江区", "青羊区", "金牛区"), rows(grid, R.id.name, 3));
		assertEquals(Arrays.asList("高新区", "天府新区"), rows(regions.findViewById(R.id.list), R.id.name, 2));
		// The header is expected to read 区县学校简介, not the 学校简介 title extra.
		assertEquals("区县学校简介", text(regions, R.id.head_title));
		// Grid index 1 must pass that region's code and name on to the years screen.
		tap(grid, 1);
		Intent years = started(YearsActivity.class);
		assertEquals("510105", years.getStringExtra("regionCode"));
		assertEquals("青羊区", years.getStringExtra("name"));
		// the search button does nothing before a keyword is typed; then it searches the whole city
		regions.findViewById(R.id.submitSearch).performClick();
		assertNull(next());
		((EditText) regions.findViewById(R.id.searchText)).setText("实验");
		regions.findViewById(R.id.submitSearch).performClick();
		Intent search = started(SchoolActivity.class);
		// The typed keyword reaches the school list percent-encoded as UTF-8, with global as the
		// string "true" and the city's region code 510100.
		assertEquals("%E5%AE%9E%E9%AA%8C", search.getStringExtra("keyword"));
		assertEquals("true", search.getStringExtra("global"));
		assertEquals("510100", search.getStringExtra("regionCode"));
		// a county bureau goes straight to its school years
		ChildApplication.education.setRegionCode("510105");
		final RegionActivity county = open(RegionActivity.class, "title", "学校简介");
		// The region screen finishes itself and starts the years screen, passing its own title
		// extra as the name.
		waitFor(() -> county.isFinishing());
		assertEquals("学校简介", started(YearsActivity.class).getStringExtra("name"));
		// so does a bureau whose region code is blank
		ChildApplication.education.setRegionCode("");
		final RegionActivity blank = open(RegionActivity.class, "title", "学校简介");
		waitFor(() -> blank.isFinishing());
		started(YearsActivity.class);
	}

	@Test
	public void schoolYears() {
		final YearsActivity years = open(YearsActivity.class, "regionCode", "510105", "name", "青羊区");
		View list = years.findViewById(R.id.list);
		assertEquals(Arrays.asList("小学", "中学"), rows(list, R.id.name, 2));
		// Index 1 must pass years as the string "2", not an int, and keep the region code it was
		// opened with.
		tap(list, 1);
		Intent schools = started(SchoolActivity.class);
		assertEquals("2", schools.getStringExtra("years"));
		assertEquals("510105", schools.getStringExtra("regionCode"));
		// a search in the region replaces this screen with its results
		((EditText) years.findViewById(R.id.searchText)).setText("草堂");
		years.findViewById(R.id.submitSearch).performClick();
		assertEquals("%E8%8D%89%E5%A0%82", started(SchoolActivity.class).getStringExtra("keyword"));
		// The years screen finishes right after starting the search, so going back skips it.
		assertTrue(years.isFinishing());
		// a region without schools
		open(YearsActivity.class, "regionCode", "510197", "name", "天府新区");
		// A region with no schools is expected to end in the 没有数据 toast, which comes
		// asynchronously.
		waitFor(() -> "没有数据".equals(toast()));
	}

	@Test
	public void schoolList() {
		SchoolActivity schools = open(SchoolActivity.class, "years", "1", "regionCode", "510105", "name", "小学");
		// The header takes the name extra, here a school-year label.
		assertEquals("小学", text(schools, R.id.head_title));
		View list = schools.findViewById(R.id.list);
		assertEquals(Arrays.asList("成都市实验小学", "青羊区草堂小学"), rows(list, R.id.name, 2));
		tap(list, 1);
		Intent detail = started(SchoolDetailActivity.class);
		// School ids travel as string extras, unlike the long ids of notices and news.
		assertEquals("211", detail.getStringExtra("id"));
		assertEquals("青羊区草堂小学", detail.getStringExtra("name"));
		// the city-wide search takes in the counties' schools
		SchoolActivity found = open(SchoolActivity.class, "keyword", "%E5%AE%9E%E9%AA%8C", "global", "true", "regionCode", "510100");
		// Both city and county schools that match the keyword are listed.
		assertEquals(Arrays.asList("成都市实验小学", "成都市青羊实验中学"), rows(found.findViewById(R.id.list), R.id.name, 2));
	}

	@Test
	public void schoolDetail() {
		// Two image files for school 210 are stored on the stub server before the screen opens, so
		// they are there when the carousel asks for them.
		server.files.put(StubServer.FILE + "/210/image/0@l.jpg", new byte[] { 1 });
		server.files.put(StubServer.FILE + "/210/image/1@l.jpg", new byte[] { 1 });
		// Built with a controller rather than open so the test can destroy the activity later and
		// check that its timer has stopped.
		ActivityController<SchoolDetailActivity> shown = Robolectric.buildActivity(SchoolDetailActivity.class,
				intent(SchoolDetailActivity.class, "id", "210", "name", "成都市青羊实验中学")).setup();
		SchoolDetailActivity school = shown.get();
		assertEquals("成都市青羊区清江东路88号", loaded(school, R.id.tv_address));
		assertEquals("qysyzx@school.example", text(school, R.id.tv_mail));
		assertEquals("http://qysyzx.school.example", text(school, R.id.tv_website));
		assertEquals("学校创办于1956年，现有教学班36个，学生1700余人。", text(school, R.id.tv_description));
		// one dot per picture of the carousel
		assertEquals(2, ((ViewGroup) school.findViewById(R.id.viewGroup)).getChildCount());
		// the phone offers each of its numbers to dial
		school.findViewById(R.id.tv_phone).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is the second number in the dialog; choosing it must start an intent whose data
		// is that number as a tel: URI.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("tel:028-86000211", next().getData().toString());
		// leaving the screen ends its carousel timer
		shown.destroy();
		// The executor is a private field, read by reflection; destroying the activity must shut
		// it down.
		assertTrue(((ExecutorService) ReflectionHelpers.getField(school, "scheduledExecutorService")).isShutdown());
		// a school that wrote no description and no e-mail, and its website without "http://"
		server.store.get("school", 212).addProperty("url", "www.jjwgy.school.example");
		SchoolDetailActivity plain = open(SchoolDetailActivity.class, "id", "212", "name", "锦江区外国语小学");
		// An empty description is shown as the placeholder 暂无内容, and the mail row is hidden rather
		// than left blank.
		assertEquals("暂无内容", loaded(plain, R.id.tv_description));
		assertEquals(View.GONE, plain.findViewById(R.id.tv_mail).getVisibility());
		// No pictures were stored for school 212 in this test, and the carousel area is expected
		// to be hidden.
		assertEquals(View.GONE, plain.findViewById(R.id.rl_marquee).getVisibility());
		plain.findViewById(R.id.tv_website).performClick();
		assertEquals("http://www.jjwgy.school.example", next().getDataString());
		// a school that is gone
		final SchoolDetailActivity gone = open(SchoolDetailActivity.class, "id", "299", "name", "旧校");
		waitFor(() -> gone.isFinishing());
		assertEquals("内容获取失败(消息是否已被删除？)", toast());
	}

	@Test
	public void digitalSchool() {
		NewsSchoolActivity digital = open(NewsSchoolActivity.class, "title", "数字学校");
		View list = digital.findViewById(R.id.list);
		// the schools the city bureau runs itself
		assertEquals(Arrays.asList("成都市第七中学", "成都市树德中学"), rows(list, R.id.name, 2));
		// Row 0 must open a detail screen showing that school's name both as its title and in the
		// header.
		tap(list, 0);
		NewsSchoolDetailActivity school = open(started(NewsSchoolDetailActivity.class));
		assertEquals("成都市第七中学", loaded(school, R.id.title));
		assertEquals("成都市第七中学", text(school, R.id.head_title));
		// the phone's label keeps its words, its link only the number
		String page = shadowOf((WebView) school.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.startsWith("<p>市直属公办完全中学。</p>"));
		assertTrue(page, page.contains("<a href=\"tel://028-86000214\">办公室:028-86000214</a>"));
		// a school that gave no phone still shows its page
		server.store.get("school", 214).remove("phone");
		NewsSchoolDetailActivity noPhone = open(NewsSchoolDetailActivity.class, "id", "214", "name", "成都市树德中学");
		assertEquals("成都市树德中学", loaded(noPhone, R.id.title));
		assertTrue(shadowOf((WebView) noPhone.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data.startsWith("<p>市直属公办完全中学，创办于1929年。</p>"));
		// the school overview of a region lists its schools
		NewsSummaryActivity overview = open(NewsSummaryActivity.class, "id", "510105");
		assertEquals("学校概况", text(overview, R.id.head_title));
		assertEquals(Arrays.asList("成都市实验小学", "成都市青羊实验中学", "青羊区草堂小学"), rows(overview.findViewById(R.id.list), R.id.name, 3));
	}
}
