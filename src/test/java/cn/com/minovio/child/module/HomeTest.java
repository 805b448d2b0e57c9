/*
 * Tests the class home inside the classes tab, person profiles, the image viewer, the agreement
 * page and recorded voice notices against the stub server. classHome logs in, starts the launcher,
 * waits for its own login and keeps the launcher in the main field. pick uses that field to return
 * a picture pick result, so it works only after classHome. Uploads are checked by reading the
 * server's files map, and feed and parent rows through the TabsTest adapter helpers.
 */
package cn.com.minovio.child.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.MainActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.fragment.ClassesFragment;
import cn.com.minovio.child.fragment.TabsTest;
import cn.com.minovio.child.module.classes.broadcast.BroadcastActivity;
import cn.com.minovio.child.module.classes.message.MessageActivity;
import cn.com.minovio.child.module.classes.message.MessageSessionActivity;
import cn.com.minovio.child.module.classes.weibo.ClassesWeiboAddActivity;
import cn.com.minovio.child.module.school.notice.NoticeAddActivity;
import cn.com.minovio.child.module.school.notice.SchoolNoticeDetailActivity;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** The class home, a person's profile, the image viewer, the agreement page and voice clips. */
public class HomeTest extends TabsTest {
	/**
	 * Launcher from the last classHome call; pick delivers its activity result to it.
	 */
	private MainActivity main;

	/** Logs in, starts the launcher (whose own login opens the classes tab) and gives the class home. */
	private View classHome(String user) {
		login(user);
		final String before = Session.getInstance().getId();
		main = main();
		waitFor(() -> !before.equals(Session.getInstance().getId()));
		// The launcher's own login lands on the classes tab, page 2.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.content_viewpager)).getCurrentItem());
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ClassesFragment) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no classes tab");
	}

	/** Taps, and answers the picture pick the tap started with one picture, as the pick screen does. */
	private byte[] pick(View tapped) throws Exception {
		tapped.performClick();
		Intent pick = started(CaptureImageActivity.class);
		// The pick must ask for exactly one picture.
		assertEquals(1, pick.getIntExtra("num", 0));
		File file = new File(context().getCacheDir(), "picked.jpg");
		Files.write(file.toPath(), picture());
		// receiveResult hands the started intent back with the CAPTURED code and a file extra, as
		// the pick screen does on return.
		shadowOf(main).receiveResult(pick, CaptureImageActivity.CAPTURED, new Intent().putExtra("file", file));
		// Returns the bytes as written, to compare with what the server receives.
		return Files.readAllBytes(file.toPath());
	}

	/** What the pull-down gesture ends in: the view refreshing, its pull-down listener run. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void pullDown(View view) throws Exception {
		PullToRefreshBase pull = (PullToRefreshBase) view;
		// Puts the view into its refreshing state, then the private listener field is read by
		// reflection and its pull-down callback run directly, since no drag gesture is replayed.
		pull.setRefreshing(false);
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) listener.get(pull)).onPullDownToRefresh(pull);
	}

	private static byte[] picture() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A new 40 by 40 PNG each call, used both for picks and for files stored on the server.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	private static void messageOpens(View icon, int userType, long userId, String userName) {
		icon.performClick();
		final Intent[] intent = new Intent[1];
		// The message screen opens after a server step, so the wait keeps the first non-null
		// intent in a one-element array, since a lambda cannot assign a local.
		waitFor(() -> (intent[0] = next()) != null);
		assertEquals(MessageActivity.class.getName(), intent[0].getComponent().getClassName());
		// The defaults -1 and 0 make a missing userType or userId fail the comparison.
		assertEquals(Arrays.asList(userType, userId, userName), Arrays.<Object> asList(intent[0].getIntExtra("userType", -1),
				intent[0].getLongExtra("userId", 0), intent[0].getStringExtra("userName")));
	}

	private static void dials(View icon, String mobile) {
		icon.performClick();
		// Unlike messages, dialling starts its intent during the click, so next() is read at once.
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:" + mobile), dial.getData());
	}

	@Test
	public void parentClassHomeListsParentsAndChangesTheChildsPicture() throws Exception {
		final View home = classHome(PARENT);
		waitFor(() -> "张小明".equals(text(home, R.id.home_name)));
		// A parent sees no teacher control bar.
		assertEquals(View.GONE, home.findViewById(R.id.home_control).getVisibility());
		View parents = home.findViewById(R.id.home_parents);
		assertEquals(Arrays.asList("张妈妈", "张爸爸"), rows(parents, R.id.parents_name, 2));
		// the user's own row shows the self layout instead of call and message
		assertEquals(View.GONE, row(parents, 0).findViewById(R.id.parents_self_layout).getVisibility());
		assertEquals(View.GONE, row(parents, 1).findViewById(R.id.parents_layout).getVisibility());
		assertEquals("13900000131", text(row(parents, 0), R.id.parents_mobile));
		dials(row(parents, 0).findViewById(R.id.parents_call), "13900000131");
		messageOpens(row(parents, 0).findViewById(R.id.parents_message), 1, 131, "张妈妈");
		// the own row's notice and class weibo buttons, as the teacher bar's
		row(parents, 1).findViewById(R.id.home_broadcast).performClick();
		started(BroadcastActivity.class);
		row(parents, 1).findViewById(R.id.home_weibo).performClick();
		// The add screen opened from the own row gets flag 0.
		assertEquals(0, started(ClassesWeiboAddActivity.class).getIntExtra("flag", -1));

		byte[] picture = pick(home.findViewById(R.id.home_image));
		// The picked picture uploads as student 41's picture; the wait runs until the server has
		// that path.
		waitFor(() -> server.files.containsKey(StubServer.FILE + "/1/student/41.jpg"));
		assertArrayEquals(picture, server.files.get(StubServer.FILE + "/1/student/41.jpg"));
	}

	@Test
	public void teacherClassHomeShowsTheClassFeedAndChangesTheBackground() throws Exception {
		final View home = classHome(TEACHER);
		waitFor(() -> "王老师".equals(text(home, R.id.home_name)));
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_control).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.home_parents_layout).getVisibility());
		final View feed = home.findViewById(R.id.home_weibo_list);
		waitFor(() -> adapter(feed).getCount() > 0);
		// The first feed row must show the description of the last weibo record found for class
		// 11.
		List<JsonObject> classWeibo = server.store.find("weibo", "classesId", "11");
		assertEquals(classWeibo.get(classWeibo.size() - 1).get("description").getAsString(), text(row(feed, 0), R.id.weibo_content));
		home.findViewById(R.id.home_message).performClick();
		started(MessageSessionActivity.class);

		byte[] picture = pick(home.findViewById(R.id.home_background_change));
		String path = StubServer.FILE + "/1/teacher/21_background.jpg";
		waitFor(() -> server.files.containsKey(path));
		assertArrayEquals(picture, server.files.get(path));
		// the new background shows, and again after a reload
		final View background = home.findViewById(R.id.home_background);
		// After the upload the background becomes a BitmapDrawable; it is kept so the reload can
		// be told apart.
		waitFor(() -> background.getBackground() instanceof BitmapDrawable);
		final Drawable uploaded = background.getBackground();
		pullDown(home.findViewById(R.id.home_listview));
		// The reload must set a different drawable object, so an identity check shows the
		// background was loaded again.
		waitFor(() -> background.getBackground() != uploaded && background.getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void personProfileCallsAndMessages() {
		login(TEACHER);
		// The teacher's background is on the server before the profile opens, so it loads into
		// home_background.
		server.files.put(StubServer.FILE + "/1/teacher/22_background.jpg", picture());
		// Type 0 with id 22 opens a teacher profile; type 1 below opens a student.
		final PersonActivity teacher = open(new Intent(context(), PersonActivity.class).putExtra("type", 0).putExtra("id", 22L));
		final View content = teacher.findViewById(android.R.id.content);
		waitFor(() -> "李老师".equals(text(content, R.id.home_name)));
		waitFor(() -> content.findViewById(R.id.home_background).getBackground() instanceof BitmapDrawable);
		assertEquals("数学小测验成绩已发到家长群，请家长查收。", rows(teacher.findViewById(R.id.home_weibo_list), R.id.weibo_content, 1).get(0));
		dials(teacher.findViewById(R.id.home_call), "13800000022");
		messageOpens(teacher.findViewById(R.id.home_message), 0, 22, "李老师");

		// a student's profile lists the parents; a message goes to a parent
		final PersonActivity student = open(new Intent(context(), PersonActivity.class).putExtra("type", 1).putExtra("id", 41L));
		waitFor(() -> "张小明".equals(text(student.findViewById(android.R.id.content), R.id.home_name)));
		assertEquals(Arrays.asList("张妈妈", "张爸爸"), rows(student.findViewById(R.id.home_parents), R.id.parents_name, 2));
		messageOpens(student.findViewById(R.id.home_message), 1, 131, "张妈妈");
	}

	@Test
	public void feedPicturesOpenTheImageViewer() {
		// the teacher's second school, where his class posted pictures
		Helper.getSharedPreferences(context()).edit().putInt("ruleIndex", 1).commit();
		View feed = classHome("zhoulaoshi").findViewById(R.id.home_weibo_list);
		rows(feed, R.id.weibo_content, 1);
		GridView pictures = (GridView) row(feed, 0).findViewById(R.id.weibo_pic_grid);
		assertEquals(2, pictures.getAdapter().getCount());
		pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.image).performClick();
		Intent viewer = started(ImageActivity.class);
		// The folder holds a yyyyMM formatted in the local time zone from the same millisecond
		// value, so the expected value matches in any zone.
		String folder = ChildApplication.education.getFileUrl() + "/1210/weibo/" + new SimpleDateFormat("yyyyMM").format(new Date(1766600000000L)) + "/1230/";
		// urlList carries every picture of the post, each name ending in @l.jpg with the
		// millisecond value as query; index 1 is the tapped picture.
		assertEquals(Arrays.asList(folder + "0@l.jpg?1766600000000", folder + "1@l.jpg?1766600000000"), viewer.getSerializableExtra("urlList"));
		assertEquals(1, viewer.getIntExtra("index", 0));

		Activity image = open(viewer);
		ViewPager pager = (ViewPager) image.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		// A tap on a viewer page finishes the viewer.
		pager.getChildAt(0).performClick();
		assertEquals(true, image.isFinishing());
	}

	@Test
	public void starImageOpensItselfAfterAnotherSetter() {
		login(TEACHER);
		ImageAdapter adapter = new ImageAdapter(context(), R.layout.weibo_pic_list);
		// Two setters in turn; the image at 0 must then open the viewer with the adapter's current
		// urlList.
		adapter.setClassesImage("classes", 11, 1L);
		adapter.setSchoolStarImage("star", 5);
		adapter.getView(0, null, null).findViewById(R.id.image).performClick();
		assertEquals(adapter.getUrlList(), started(ImageActivity.class).getSerializableExtra("urlList"));
	}

	@Test
	public void agreementPageLoadsTheBureausAgreement() {
		login(PARENT);
		Activity agreement = open(new Intent(context(), AgreementActivity.class));
		// The expected URL is the root URL plus bureau 1176's agreement page with a version query.
		assertEquals(ChildApplication.education.getEducationRootUrl() + "/education/1176/agreement.html?20260301",
				shadowOf((WebView) agreement.findViewById(R.id.agreement)).getLastLoadedUrl());
	}

	private static void touch(View view, int action) {
		// The event is dispatched through the view's own touch handling, so its touch listener
		// runs as on a real press.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void recordAVoiceNoticeAndPlayItBack() throws Exception {
		login(TEACHER);
		final NoticeAddActivity add = open(new Intent(context(), NoticeAddActivity.class));
		Button voice = (Button) add.findViewById(R.id.broadcast_add_voice);
		touch(voice, MotionEvent.ACTION_DOWN);
		// Pressing changes the label; a release at once is too short, toasts, and resets the
		// label.
		assertEquals("松开 结束", voice.getText().toString());
		touch(voice, MotionEvent.ACTION_UP);
		assertEquals("时间太短", toast());
		assertEquals("按住 说话", voice.getText().toString());

		byte[] clip = "AAC voice clip".getBytes("UTF-8");
		touch(voice, MotionEvent.ACTION_DOWN);
		// what the microphone records lands in the temporary file (in the folder the launcher made)
		File temp = new File(Environment.getExternalStorageDirectory() + "/child/child_temp.amr");
		temp.getParentFile().mkdirs();
		Files.write(temp.toPath(), clip);
		// Holding over one second makes the press long enough to keep and gives a length of 1 in
		// the label.
		Thread.sleep(1100);
		touch(voice, MotionEvent.ACTION_UP);
		assertEquals("播放(1\")", text(add.findViewById(android.R.id.content), R.id.broadcast_add_voice_display));
		((EditText) add.findViewById(R.id.broadcast_add_title)).setText("家长会通知");
		add.findViewById(R.id.submit).performClick();
		waitFor(() -> add.isFinishing());
		JsonObject notice = server.store.first("notice", "title", "家长会通知");
		// The stored notice keeps the length in whole seconds, 1 here, and its clip at the
		// notice's voice.amr path.
		assertEquals(1, notice.get("voiceLength").getAsInt());
		long id = notice.get("id").getAsLong();
		assertArrayEquals(clip, server.files.get(StubServer.FILE + "/1/notice/" + id + "/voice.amr"));

		// the notice downloads its clip on the first tap, then plays it to the end
		final SchoolNoticeDetailActivity detail = open(new Intent(context(), SchoolNoticeDetailActivity.class).putExtra("id", id));
		final View content = detail.findViewById(android.R.id.content);
		File local = new File(Helper.getPath("notice", id + ".amr"));
		// Registers a 1000 ms duration for the local file source so the shadow player can prepare
		// and play the downloaded clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), Uri.fromFile(local)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		waitFor(() -> detail.findViewById(R.id.notice_voice).getVisibility() == View.VISIBLE);
		assertEquals("播放(1\")", text(content, R.id.notice_voice_text));
		detail.findViewById(R.id.notice_voice).performClick();
		// During playback the label shows the stop text; the local file then matches the uploaded
		// clip, and the label returns after the 1000 ms clip ends.
		waitFor(() -> "停止(1\")".equals(text(content, R.id.notice_voice_text)));
		assertArrayEquals(clip, Files.readAllBytes(local.toPath()));
		waitFor(() -> "播放(1\")".equals(text(content, R.id.notice_voice_text)));

		// a long press offers the download again, and its release starts no playback
		View clipButton = detail.findViewById(R.id.notice_voice);
		touch(clipButton, MotionEvent.ACTION_DOWN);
		// Idling the main looper past the long-press and tap timeouts while still pressed fires
		// the long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout()));
		touch(clipButton, MotionEvent.ACTION_UP);
		// Runs pending main-thread work so the re-download dialog is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("重新下载", ((ShadowAlertDialog) shadowOf(ShadowAlertDialog.getLatestAlertDialog())).getTitle());
		// The label still shows the play text, so the release after the long press started no
		// playback.
		assertEquals("播放(1\")", text(content, R.id.notice_voice_text));
	}
}
