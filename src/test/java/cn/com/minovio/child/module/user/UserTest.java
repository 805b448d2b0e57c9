/*
 * Tests of the user tab's screens and of the parent's and class teacher's own screens. Each is
 * driven from the tab or the login screen through the shared helpers. Outcomes are checked in the
 * test server's store, uploaded files, codes and sessions, and in the app's preferences and
 * session. A screen reached by a tap is built with open() from the intent the tap started. Results
 * the app would get back from pickers and sub-screens are delivered with receiveResult, using the
 * request intent and the finished screen's result code and data.
 */
package cn.com.minovio.child.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.LoginActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.SharedActivity;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.component.RegionSelectActivity;
import cn.com.minovio.child.component.SchoolSelectActivity;
import cn.com.minovio.child.fragment.NewUserFragment;
import cn.com.minovio.child.model.ShareObject;
import cn.com.minovio.child.module.school.SchoolUserTest;
import cn.com.minovio.child.module.school.notice.SchoolNoticeDetailActivity;
import cn.com.minovio.child.module.user.addchilds.StudentActivity;
import cn.com.minovio.child.module.user.classes.ClassesActivity;
import cn.com.minovio.child.module.user.classes.ClassesAuditActivity;
import cn.com.minovio.child.module.user.classes.ClassesManageActivity;
import cn.com.minovio.child.module.user.favorite.FavoriateListActivity;
import cn.com.minovio.child.module.user.favorite.FavoriteActivity;
import cn.com.minovio.child.module.user.information.AboutActivity;
import cn.com.minovio.child.module.user.information.UserInfoActivity;
import cn.com.minovio.child.module.user.mykids.MyKidsActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs J15-J28: the user tab's screens and the parent's and class teacher's own screens. */
public class UserTest extends SchoolUserTest {

	/** The user tab ("我的") after logging in. */
	private View userTab(String username) {
		// Each call logs in and shows a new tab in its own host activity, so one test can call it
		// for two users in turn.
		login(username);
		NewUserFragment tab = new NewUserFragment();
		show(tab);
		return tab.getView();
	}

	/** The view of that id on a screen (an activity) or in a view. */
	private static View find(Object screen, int id) {
		// The screen is either an Activity or a View; anything else throws ClassCastException.
		return screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
	}

	private static void type(Object screen, int id, String text) {
		((EditText) find(screen, id)).setText(text);
	}

	private static String textOf(Object screen, int id) {
		return ((TextView) find(screen, id)).getText().toString();
	}

	private JsonObject account(String id) {
		// Accounts are keyed by a numeric id, so a string such as "51" is parsed first.
		return server.store.get("account", Long.parseLong(id));
	}

	@Test
	public void j15SettingsClearCacheAndUpdate() {
		userTab(TEACHER).findViewById(R.id.set_btn).performClick();
		SetActivity set = open(SetActivity.class);
		assertEquals("当前版本 V1.0", textOf(set, R.id.tv_version));
		set.findViewById(R.id.clear_btn).performClick();
		confirm();
		// confirm() has already idled, so the toast from the clear is there to read.
		assertEquals("已清空缓存", toast());
		set.findViewById(R.id.update_btn).performClick();
		// The version check answers later, so the test waits for a dialog holding the title view.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本：2.1.0", textOf(update.getWindow().getDecorView(), R.id.tv_title));
		// The update dialog cannot be cancelled; the user can only act on it.
		assertFalse(shadowOf(update).isCancelable());
		update.findViewById(R.id.button_ok).performClick();
		// The OK button starts an intent whose data ends in the new version's apk file name.
		assertTrue(next(null).getDataString().endsWith("/child_2.1.0.apk"));
	}

	@Test
	public void j16AboutShareAndHelp() {
		userTab(PARENT).findViewById(R.id.set_btn).performClick();
		open(SetActivity.class).findViewById(R.id.about_btn).performClick();
		AboutActivity about = open(AboutActivity.class);
		assertEquals("For Android v1.0", textOf(about, R.id.version));
		about.findViewById(R.id.add).performClick();
		ShareObject share = (ShareObject) next(SharedActivity.class).getSerializableExtra("shareObject");
		assertEquals("成都教育", share.getTitle());
		// The shared image is the install QR code URL followed by a query string.
		assertTrue(share.getImageUrl().startsWith(ChildApplication.education.getInstallQrcodeUrl() + "?"));
		about.findViewById(R.id.helper).performClick();
		CopyrightActivity help = open(CopyrightActivity.class);
		assertEquals("使用帮助", textOf(help, R.id.head_title));
		assertTrue(shadowOf((WebView) help.findViewById(R.id.copyright)).getLastLoadedUrl().endsWith("/help.html"));
		about.findViewById(R.id.suggest).performClick();
		next(FeedbackActivity.class);
		// The null check comes first here because, unlike the settings test, no dialog may have
		// been shown yet in this test.
		about.findViewById(R.id.update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
		assertEquals("发现新版本：2.1.0", textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title));
	}

	@Test
	public void j17CopyrightPageFromSettings() {
		userTab(TEACHER).findViewById(R.id.set_btn).performClick();
		open(SetActivity.class).findViewById(R.id.copyright_btn).performClick();
		CopyrightActivity page = open(CopyrightActivity.class);
		assertEquals(ChildApplication.education.getCopyrightUrl(), shadowOf((WebView) page.findViewById(R.id.copyright)).getLastLoadedUrl());
		assertEquals("版权声明", textOf(page, R.id.head_title));
	}

	@Test
	public void j18FeedbackWithAPicture() throws Exception {
		userTab(PARENT).findViewById(R.id.set_btn).performClick();
		open(SetActivity.class).findViewById(R.id.feedback_btn).performClick();
		FeedbackActivity feedback = open(FeedbackActivity.class);
		type(feedback, R.id.text, "希望增加作业提醒功能。");
		type(feedback, R.id.phone, "13900000031");
		feedback.findViewById(R.id.pic_add).performClick();
		// The feedback screen receives its picture as a one-element list under "fileList".
		pick(feedback, CaptureImageActivity.class, "fileList");
		feedback.findViewById(R.id.submit).performClick();
		waitToast("反馈成功");
		JsonObject stored = newest("feedback");
		assertEquals("希望增加作业提醒功能。", stored.get("description").getAsString());
		assertEquals("13900000031", stored.get("mobile").getAsString());
		// The picture was uploaded under the path of the stored feedback's id.
		assertNotNull(server.files.get("/child_spring/file/1/feedback/" + stored.get("id") + "/0@l.jpg"));
		// After a successful submit the screen finishes itself.
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void j19PasswordResetBySms() {
		// The login screen is started directly, with nobody logged in.
		start(LoginActivity.class).findViewById(R.id.password_reset).performClick();
		PasswordResetActivity reset = open(PasswordResetActivity.class);
		type(reset, R.id.mobile, PARENT);
		reset.findViewById(R.id.verifyButton).performClick();
		// The server keeps each sent code under its mobile number, which the test reads back and
		// types in.
		waitFor(() -> server.codes.containsKey(PARENT));
		type(reset, R.id.verify, server.codes.get(PARENT));
		type(reset, R.id.password, "654321");
		reset.findViewById(R.id.button).performClick();
		waitToast("密码修改成功");
		assertEquals("654321", account("52").get("password").getAsString());
	}

	@Test
	public void j20MyInformationAndPhoto() throws Exception {
		userTab(TEACHER).findViewById(R.id.information_btn).performClick();
		UserInfoActivity info = open(UserInfoActivity.class);
		waitText(info.findViewById(R.id.tv_name), "王老师");
		assertEquals(TEACHER, textOf(info, R.id.tv_num));
		// The session count is taken before the two round trips through the capture screen.
		int sessions = server.sessions.size();
		// backing out of the capture screen once starts no new login
		info.findViewById(R.id.img_head).performClick();
		// The first visit is cancelled with no data.
		shadowOf(info).receiveResult(next(CaptureImageActivity.class), Activity.RESULT_CANCELED, null);
		info.findViewById(R.id.img_head).performClick();
		pick(info, CaptureImageActivity.class, "file");
		// the app's own result: the answer bumps the shown avatar's updateTime
		waitFor(() -> Session.getInstance().getTeacher().getLong("updateTime") > 0);
		// The upload is stored under the teacher's id.
		assertTrue(server.files.containsKey("/child_spring/file/1/teacher/21.jpg"));
		assertTrue(server.store.get("teacher", 21).has("updateTime"));
		// Neither the cancelled nor the completed capture started another login.
		assertEquals(sessions, server.sessions.size());
	}

	@Test
	public void j21ChangeUsernameAndPassword() {
		userTab(TEACHER).findViewById(R.id.information_btn).performClick();
		UserInfoActivity info = open(UserInfoActivity.class);
		waitText(info.findViewById(R.id.tv_num), TEACHER);
		info.findViewById(R.id.num).performClick();
		UsernameActivity username = open(UsernameActivity.class);
		assertEquals(TEACHER, textOf(username, R.id.tv_username));
		type(username, R.id.username, "wangls");
		username.findViewById(R.id.button).performClick();
		waitToast("修改成功");
		assertEquals("wangls", account("51").get("username").getAsString());
		// The new username is also kept in the app's preferences.
		assertEquals("wangls", Helper.getSharedPreferences(info).getString("username", null));
		info.findViewById(R.id.password).performClick();
		PasswordActivity password = open(PasswordActivity.class);
		type(password, R.id.old_password, PASSWORD);
		type(password, R.id.password, "abc123");
		type(password, R.id.password_confirm, "abc123");
		password.findViewById(R.id.button).performClick();
		waitToast("密码修改成功");
		assertEquals("abc123", account("51").get("password").getAsString());
	}

	@Test
	public void j22InstallShare() {
		userTab(PARENT).findViewById(R.id.install_btn).performClick();
		InstallActivity install = open(InstallActivity.class);
		ImageView qrcode = (ImageView) install.findViewById(R.id.install_img);
		// Waits until the image holds a decoded bitmap 120 pixels wide, since the QR code is
		// loaded later.
		waitFor(() -> qrcode.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qrcode.getDrawable()).getBitmap().getWidth() == 120);
		install.findViewById(R.id.submit).performClick();
		ShareObject share = (ShareObject) next(SharedActivity.class).getSerializableExtra("shareObject");
		assertTrue(share.getLinkUrl().endsWith("/1176/install.html"));
		assertTrue(share.getImageUrl().startsWith(ChildApplication.education.getInstallQrcodeUrl()));
	}

	@Test
	public void j23Favourites() {
		userTab(TEACHER).findViewById(R.id.favorite_btn).performClick();
		FavoriteActivity favorites = open(FavoriteActivity.class);
		View root = favorites.getWindow().getDecorView();
		// Each favourites section has its own list on the same screen.
		expectRows(adapter(root, R.id.notice_list), "期末考试安排", "关于清明节放假的通知");
		expectRows(adapter(root, R.id.weibo_list), "今天一年级一班的孩子们参观了科技馆。");
		favorites.findViewById(R.id.notice_more).performClick();
		FavoriateListActivity notices = open(FavoriateListActivity.class);
		ListAdapter list = adapter(notices.getWindow().getDecorView(), R.id.list);
		expectRows(list, "期末考试安排", "关于清明节放假的通知");
		row(list, 0).performClick();
		Intent detail = next(SchoolNoticeDetailActivity.class);
		// The detail intent carries the notice's id and the module it belongs to.
		assertEquals(420, detail.getLongExtra("id", 0));
		assertEquals("notice_child", detail.getStringExtra("module"));
	}

	@Test
	public void favouritesSectionTakenBackIsEmptied() {
		userTab(TEACHER).findViewById(R.id.favorite_btn).performClick();
		FavoriteActivity favorites = open(FavoriteActivity.class);
		ListAdapter weibos = adapter(favorites.getWindow().getDecorView(), R.id.weibo_list);
		expectRows(weibos, "今天一年级一班的孩子们参观了科技馆。");
		// the weibo's favourite is taken back on another screen; coming back reloads the sections
		server.store.delete("favorite", 480);
		favorites.findViewById(R.id.weibo_more).performClick();
		// A cancelled return from the list screen is enough for the favourites screen to reload
		// its sections.
		shadowOf(favorites).receiveResult(next(FavoriateListActivity.class), Activity.RESULT_CANCELED, null);
		expectRows(adapter(favorites.getWindow().getDecorView(), R.id.news_list), "我校举行春季运动会");
		// No expected texts means the weibo section must now be empty.
		expectRows(weibos);
	}

	@Test
	public void j24MyChildrenAndAPhoto() throws Exception {
		userTab(PARENT).findViewById(R.id.mykids_btn).performClick();
		MyKidsActivity kids = open(MyKidsActivity.class);
		ListAdapter list = adapter(kids.getWindow().getDecorView(), R.id.list);
		expectRows(list, "张小明 成都市实验小学 一年级一班", "张小丽（等待教师审核） 成都市实验小学 一年级二班");
		row(list, 1).findViewById(R.id.image).performClick();
		// The image of the child still awaiting approval starts no screen.
		assertNull(shadowOf(kids).getNextStartedActivity());
		row(list, 0).findViewById(R.id.image).performClick();
		pick(kids, CaptureImageActivity.class, "file");
		// The child's picture is uploaded under that student's id.
		waitFor(() -> server.files.containsKey("/child_spring/file/1/student/41.jpg"));
	}

	@Test
	public void weeklyReportsOfTheClassAndTheParentOpenInTheBrowser() throws Exception {
		View tab = userTab(TEACHER);
		// A teacher has no my-children entry.
		assertEquals(View.GONE, tab.findViewById(R.id.mykids_btn).getVisibility());
		tab.findViewById(R.id.statistics_btn).performClick();
		ShadowAlertDialog choose = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("学校|班级", String.join("|", choose.getItems()));
		// Item 1 is the class report.
		choose.clickOnItem(1);
		Intent report = next(null);
		assertEquals(Intent.ACTION_VIEW, report.getAction());
		assertTrue(openedPage(report).contains("一年级一班 周报"));
		// a parent whose reports are switched on gets his own
		server.store.get("parents", 31).addProperty("reportEducation", true);
		userTab(PARENT).findViewById(R.id.statistics_btn).performClick();
		assertTrue(openedPage(next(null)).contains("张爸爸 周报"));
	}

	@Test
	public void j25SchoolContact() {
		school(PARENT);
		View contact = module(4);
		waitText(contact, "成都市实验小学");
		assertEquals("syxx@school.example", textOf(contact, R.id.contact_email));
		assertEquals("成都市青羊区西大街1号", textOf(contact, R.id.contact_address));
		contact.findViewById(R.id.contact_phone).performClick();
		// Tapping the phone starts an intent with a tel: URI of the school's number.
		assertEquals("tel:028-86000001", next(null).getDataString());
	}

	/** The teacher's class screen, from the user tab. */
	private ClassesActivity classes() {
		userTab(TEACHER).findViewById(R.id.classes_btn).performClick();
		ClassesActivity classes = open(ClassesActivity.class);
		assertEquals("一年级一班", textOf(classes, R.id.classes_name));
		return classes;
	}

	@Test
	public void j26ClassParentsCallAndRemove() {
		// classes() has already checked the class name before returning.
		classes().findViewById(R.id.manage_btn).performClick();
		ClassesManageActivity manage = open(ClassesManageActivity.class);
		ListAdapter list = adapter(manage.getWindow().getDecorView(), R.id.list);
		expectRows(list, "张爸爸", "陈妈妈");
		row(list, 1).performClick();
		View popup = popup();
		// The popup shows the chosen parent's name and phone.
		assertEquals("陈妈妈: 13900000472", textOf(popup, R.id.phone_num));
		popup.findViewById(R.id.delete).performClick();
		confirm();
		waitToast("操作成功");
		expectRows(list, "张爸爸");
		// Removing the parent clears the student's parentsId to 0.
		assertEquals(0, server.store.get("student", 473).get("parentsId").getAsLong());
	}

	@Test
	public void j27JoinRequestsPassAndRefuse() {
		classes().findViewById(R.id.audit_btn).performClick();
		ClassesAuditActivity audit = open(ClassesAuditActivity.class);
		ListAdapter list = adapter(audit.getWindow().getDecorView(), R.id.list);
		expectRows(list, "刘小刚的家长申请加入", "赵小军的家长申请加入");
		row(list, 0).performClick();
		View popup = popup();
		// The popup text holds the request line, then the phone number on its own line.
		assertEquals("刘小刚的家长申请加入\n13900000470", textOf(popup, R.id.text));
		popup.findViewById(R.id.pass).performClick();
		expectRows(list, "赵小军的家长申请加入");
		// Passing a request sets that student's audit flag.
		assertTrue(server.store.get("student", 471).get("audit").getAsBoolean());
		row(list, 0).performClick();
		popup().findViewById(R.id.delete).performClick();
		expectRows(list);
		// Refusing the second request removes its student from the store.
		assertNull(server.store.get("student", 477));
	}

	@Test
	public void j28AddAChild() {
		userTab(PARENT).findViewById(R.id.mykids_btn).performClick();
		MyKidsActivity kids = open(MyKidsActivity.class);
		ListAdapter list = adapter(kids.getWindow().getDecorView(), R.id.list);
		expectRows(list, "张小明", "张小丽");
		kids.findViewById(R.id.add_image).performClick();
		// The request intent is kept so the add screen's result can be delivered to the kids
		// screen later.
		Intent request = next(StudentActivity.class);
		// Built from the kept intent instead of using open(), since that intent is needed again.
		StudentActivity add = org.robolectric.Robolectric.buildActivity(StudentActivity.class, request).setup().get();
		add.findViewById(R.id.region).performClick();
		Intent pickRegion = next(RegionSelectActivity.class);
		Activity region = org.robolectric.Robolectric.buildActivity(RegionSelectActivity.class, pickRegion).setup().get();
		expectRows(adapter(region.getWindow().getDecorView(), R.id.province), "四川省");
		expectRows(adapter(region.getWindow().getDecorView(), R.id.city), "成都市");
		expectRows(adapter(region.getWindow().getDecorView(), R.id.county), "锦江区", "青羊区", "金牛区", "高新区", "天府新区");
		shadowOf((ListView) region.findViewById(R.id.county)).performItemClick(1);
		// The region screen's own result code and intent are forwarded to the add screen, as if it
		// had finished.
		shadowOf(add).receiveResult(pickRegion, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
		assertEquals("青羊区", textOf(add, R.id.region));
		add.findViewById(R.id.school).performClick();
		Intent pickSchool = next(SchoolSelectActivity.class);
		// The school picker is asked for the chosen county's region code.
		assertEquals("510105", pickSchool.getStringExtra("regionCode"));
		Activity school = org.robolectric.Robolectric.buildActivity(SchoolSelectActivity.class, pickSchool).setup().get();
		expectRows(adapter(school.getWindow().getDecorView(), R.id.school), "成都市实验小学", "成都市青羊实验中学", "青羊区草堂小学");
		shadowOf((ListView) school.findViewById(R.id.school)).performItemClick(0);
		expectRows(adapter(school.getWindow().getDecorView(), R.id.classes), "一年级一班", "一年级二班");
		shadowOf((ListView) school.findViewById(R.id.classes)).performItemClick(1);
		shadowOf(add).receiveResult(pickSchool, shadowOf(school).getResultCode(), shadowOf(school).getResultIntent());
		type(add, R.id.name, "张小宝");
		add.findViewById(R.id.submit).performClick();
		waitToast("添加成功，请等待教师审核");
		JsonObject child = newest("student");
		assertEquals("张小宝", child.get("name").getAsString());
		assertEquals(12, child.get("classesId").getAsLong());
		// A new child starts unapproved, waiting for the teacher.
		assertFalse(child.get("audit").getAsBoolean());
		// The kids screen gets the add screen's result code for its original request and reloads,
		// showing the new child as awaiting approval.
		shadowOf(kids).receiveResult(request, shadowOf(add).getResultCode(), null);
		expectRows(list, "张小明", "张小丽", "张小宝（等待教师审核）");
	}

	@Test
	public void refusedInput() {
		// An empty feedback, a wrong old password, a login name already taken and a wrong SMS
		// code are all refused, and nothing is changed.
		login(TEACHER);
		// Started directly, with no extras.
		FeedbackActivity feedback = start(FeedbackActivity.class);
		feedback.findViewById(R.id.submit).performClick();
		// An empty text only marks the field with an error.
		assertNotNull(((EditText) feedback.findViewById(R.id.text)).getError());
		// Any work the click queued runs before the store is checked for a feedback entry.
		idle();
		assertTrue(server.store.all("feedback").isEmpty());
		PasswordActivity password = start(PasswordActivity.class);
		type(password, R.id.old_password, "000000");
		type(password, R.id.password, "abc123");
		type(password, R.id.password_confirm, "abc123");
		password.findViewById(R.id.button).performClick();
		waitToast("密码修改失败");
		// "nums" passes the current username to the screen.
		UsernameActivity username = start(UsernameActivity.class, "nums", TEACHER);
		type(username, R.id.username, PARENT);
		username.findViewById(R.id.button).performClick();
		waitToast("修改失败");
		assertEquals(TEACHER, account("51").get("username").getAsString());
		// Both failed changes left the stored account as it was.
		assertEquals(PASSWORD, account("51").get("password").getAsString());
		PasswordResetActivity reset = start(PasswordResetActivity.class);
		type(reset, R.id.mobile, PARENT);
		type(reset, R.id.verify, "000000");
		type(reset, R.id.password, "654321");
		reset.findViewById(R.id.button).performClick();
		waitToast("密码修改失败，验证码错误");
	}

	@Test
	public void classEntryOnlyForTeachersWithAClass() {
		// The class row is hidden for the parent and shown for the teacher, each in a newly
		// logged-in tab.
		assertEquals(View.GONE, userTab(PARENT).findViewById(R.id.classes).getVisibility());
		assertEquals(View.VISIBLE, userTab(TEACHER).findViewById(R.id.classes).getVisibility());
	}
}
