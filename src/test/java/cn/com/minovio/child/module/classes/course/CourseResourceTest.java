/*
 * Tests the course resource screen: the tag filter, downloads and the downloaded list, teacher
 * uploads, and video playback in the classroom screen. resources() signs in as the teacher and
 * opens course 440. upload() goes through the upload button's picker and waits until the new row
 * is listed. Each test drives the screen with clicks and waits for toasts or list counts, then
 * checks the stub server's store and files. noFilters runs before and after every test, so the
 * app-wide filter and download singletons always start empty.
 */
package cn.com.minovio.child.module.classes.course;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.VideoView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.course.classroom.CourseClassroomDetailActivity;
import cn.com.minovio.child.module.classes.course.resource.ClassCourseResDetailActivity;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;
import cn.com.minovio.child.util.MyContext;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J2 a course's class resources (tag filter, download, downloaded list); J14 uploads; J13 a video played. */
public class CourseResourceTest extends CourseTest {

	/** The filters and the downloads list are kept app-wide; no test starts or ends with any. */
	@Before
	@After
	public void noFilters() {
		// Both singletons live longer than any one screen, so a tag picked or a file downloaded in
		// one test would otherwise show up in the next test's lists.
		ResSearchWords.getInstance().destroy();
		DownLoadList.getInstance().destroy();
	}

	/**
	 * Every resource screen here is opened for course 440, the courseId that uploaded() and the
	 * store lookups use. The id is passed as a long extra.
	 */
	private static ClassCourseResDetailActivity resources() {
		login(TEACHER);
		return open(ClassCourseResDetailActivity.class, "courseId", 440L, "courseName", "语文");
	}

	/** Picks the file with the upload button and waits until it is linked to the course. */
	private ClassCourseResDetailActivity upload(String name, byte[] content) throws Exception {
		ClassCourseResDetailActivity activity = resources();
		// The file goes into the app's cache directory so that a file Uri to it can be handed back
		// as the picker's result.
		File file = new File(context().getCacheDir(), name);
		Files.write(file.toPath(), content);
		activity.findViewById(R.id.submit).performClick();
		// Asserting GET_CONTENT shows that the button opened a content picker and not some other
		// screen.
		Intent pick = next();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Delivering RESULT_OK with the file's Uri acts as the user's choice, and that choice
		// starts the upload.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitFor(() -> "上传成功".equals(toast()));
		// The progress label must read 100% once the success toast has appeared.
		assertEquals("100%", text(activity, R.id.upload_percent));
		// Only a row carrying the name after the refresh shows the file was linked to the course,
		// not just stored.
		activity.refresh();
		waitFor(() -> rows(activity.findViewById(R.id.list)).contains(name));
		return activity;
	}

	private JsonObject uploaded() {
		// Looks up the link record of class 11 and course 440. Its attachment object holds the
		// name and web address the upload tests compare against.
		return server.store.first("resourceAttachment", "classesId", "11", "courseId", "440").getAsJsonObject("attachment");
	}

	@Test
	public void filterByTagDownloadAndListTheDownloaded() {
		ClassCourseResDetailActivity activity = resources();
		View list = activity.findViewById(R.id.list);
		// The course lists four resources before any tag is chosen.
		waitFor(() -> adapter(list).getCount() == 4);
		assertEquals("语文", text(activity, R.id.head_title));

		activity.findViewById(R.id.lin_type).performClick();
		View tags = activity.findViewById(R.id.lv_tags);
		waitFor(() -> adapter(tags).getCount() == 4);
		// rows() ends each text with "|" and each row with a newline, so this checks all four tags
		// and their order.
		assertEquals("全部|\n课件|\n教案|\n习题|\n", rows(tags));
		// Row 2 is the third tag, after 全部 and 课件. Choosing it leaves the single resource tagged
		// 教案.
		row(tags, 2).performClick();
		waitFor(() -> adapter(list).getCount() == 1);
		assertEquals("教案", text(activity, R.id.tv_type));
		assertTrue(rows(list).contains("《小蝌蚪找妈妈》教案.pdf"));

		row(list, 0).performClick();
		waitFor(() -> "下载成功".equals(toast()));
		// The file is saved under child/1/download in external storage, named after the
		// attachment, and its length must equal the 2499 bytes served.
		assertEquals(2499, new File(Environment.getExternalStorageDirectory(), "child/1/download/《小蝌蚪找妈妈》教案.pdf").length());
		// The server's downloadCount for record 451 must read 4, which shows the tap also reported
		// the download.
		assertEquals(4, server.store.get("resourceAttachment", 451).get("downloadCount").getAsInt());

		// The same button switches to the downloaded list, and its label changes to 全部.
		activity.findViewById(R.id.add).performClick();
		assertEquals("全部", text(activity, R.id.add));
		assertTrue(rows(activity.findViewById(R.id.downloaded_list)).contains("《小蝌蚪找妈妈》教案.pdf"));
	}

	/** Taps the resource row with that name and waits for the download's answer. */
	private static void download(View list, String name) {
		// Counting the toasts first means a toast left from an earlier action cannot end the wait.
		int toasts = ShadowToast.shownToastCount();
		int i = 0;
		// The loop has no bound, so callers must only pass names that are listed.
		while (!texts(row(list, i)).contains(name)) {
			i++;
		}
		row(list, i).performClick();
		// It waits for any new toast and then asserts its text, so a failure message fails the
		// test instead of timing out.
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("下载成功", toast());
	}

	@Test
	public void downloadedFilesAreOpenedAndDeletedOneByOne() {
		// a pinned resource whose attachment id (46) begins another's (461)
		JsonObject attachment = new JsonObject();
		attachment.addProperty("attachmentName", "生字表.txt");
		attachment.addProperty("attachmentWebAddr", "/1/resourceAttachment/46.txt");
		attachment.addProperty("attachmentSuffix", "text/plain");
		attachment.addProperty("attachmentContentType", "doc");
		attachment.addProperty("attachmentUploadTime", 1765100000000L);
		attachment.addProperty("attachmentSize", 30);
		JsonObject resource = new JsonObject();
		resource.addProperty("resourceId", 455);
		resource.addProperty("attachmentId", 46);
		resource.addProperty("type", "course");
		resource.addProperty("courseId", 440);
		resource.addProperty("courseName", "语文");
		resource.addProperty("schoolId", 1);
		resource.add("tagList", new JsonArray());
		resource.addProperty("from", "王老师");
		resource.addProperty("downloadCount", 0);
		// The window from topStart to topEnd encloses the test run, which makes this resource the
		// pinned one.
		resource.addProperty("topStart", "2025-12-01");
		resource.addProperty("topEnd", "2099-12-31");
		resource.add("attachment", attachment);
		server.store.insert("resourceAttachment", resource);

		ClassCourseResDetailActivity activity = resources();
		View list = activity.findViewById(R.id.list);
		// Five rows: the four stock resources plus the one inserted above.
		waitFor(() -> adapter(list).getCount() == 5);
		download(list, "生字表.txt");
		download(list, "《小蝌蚪找妈妈》教案.pdf");
		activity.findViewById(R.id.add).performClick();
		View downloaded = activity.findViewById(R.id.downloaded_list);
		// The trailing "|" makes 生字表.txt match as a whole text. The first row must be the file
		// downloaded first.
		assertTrue(rows(downloaded).split("\n")[0].contains("生字表.txt|"));

		// no app opens the file: the user is told, the app goes on
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		row(downloaded, 0).performClick();
		assertEquals("没有可打开此文件的应用", toast());

		// the long press only asks; the other file stays listed, drawn in the deleted row's view
		View deleted = row(downloaded, 0);
		assertTrue(longPress(deleted));
		confirm();
		waitFor(() -> "删除成功".equals(toast()) && adapter(downloaded).getCount() == 1);
		assertTrue(rows(downloaded).contains("《小蝌蚪找妈妈》教案.pdf"));
		// Passing the deleted row as convertView checks recycling. The remaining file is not
		// pinned, so the view must be shown with its pin marker hidden.
		View reused = adapter(downloaded).getView(0, deleted, (ViewGroup) downloaded);
		assertEquals(View.VISIBLE, reused.getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.top).getVisibility());
	}

	@Test
	public void aVideoGoesOnWhereItWasLeftAndTheNextStartsAtItsBeginning() {
		// The video address points at the stub server. The controller is kept so the lifecycle can
		// be driven step by step.
		Intent intent = new Intent(context(), CourseClassroomDetailActivity.class).putExtra("videoUrl", server.url() + "/a.mp4");
		ActivityController<CourseClassroomDetailActivity> first = Robolectric.buildActivity(CourseClassroomDetailActivity.class, intent).setup();
		VideoView video = (VideoView) first.get().findViewById(R.id.video_view);
		// played on to 0:30, then the home button and back
		video.seekTo(30000);
		// This sequence is what pressing home and coming back does. The position reached, 30000
		// ms, must be restored afterwards.
		first.pause().stop().restart().start().resume();
		assertEquals(30000, video.getCurrentPosition());

		first.get().findViewById(R.id.submit).performClick();
		first.get().onBackPressed();
		CourseClassroomDetailActivity next = open(CourseClassroomDetailActivity.class, "videoUrl", server.url() + "/b.mp4");
		// A new screen on another address must start at 0, so a kept position never carries over
		// to a different video.
		assertEquals(0, ((VideoView) next.findViewById(R.id.video_view)).getCurrentPosition());
		next.onBackPressed();
	}

	@Test
	public void teacherUploadsAFileWithProgress() throws Exception {
		byte[] content = "一年级语文下册教学计划".getBytes(UTF_8);
		upload("教学计划.pdf", content);
		assertEquals("教学计划.pdf", uploaded().get("attachmentName").getAsString());
		// The exact bytes must be stored under StubServer.FILE followed by the attachment's web
		// address.
		assertArrayEquals(content, server.files.get(StubServer.FILE + uploaded().get("attachmentWebAddr").getAsString()));
	}

	@Test
	public void uploadedVideoPlaysInTheClassroomScreen() throws Exception {
		// The shadow MIME map starts without entries. The mp4 mapping lets the app tell the file's
		// type from its extension.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
		ClassCourseResDetailActivity activity = upload("朗读示范.mp4", new byte[2048]);
		// the new video's row drawn in the reused view of the pinned .ppt row
		View list = activity.findViewById(R.id.list);
		// Row 4 is the pinned .ppt row, per the comment above. Reusing its view, the video row
		// must clear the pin marker and show the preview button.
		View row = adapter(list).getView(0, row(list, 4), (ViewGroup) list);
		assertEquals(View.GONE, row.findViewById(R.id.top).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.preview).getVisibility());
		row.findViewById(R.id.preview).performClick();
		CourseClassroomDetailActivity video = started();
		// The player gets the file server address with "?start=0", so a video opened from the list
		// always starts at its beginning.
		assertEquals(server.url() + StubServer.FILE + uploaded().get("attachmentWebAddr").getAsString() + "?start=0",
				shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());
		// The upload time is formatted as yyyy/MM/dd HH:mm in the default time zone, the same way
		// the screen shows it.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(uploaded().get("attachmentUploadTime").getAsLong())),
				text(video, R.id.createTime));

		// Full screen sets the shared flag and asks for landscape. Back then leaves full screen
		// and clears the flag.
		video.findViewById(R.id.submit).performClick();
		assertTrue(MyContext.ISFULLSCREEN);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
		video.onBackPressed();
		assertFalse(MyContext.ISFULLSCREEN);
	}
}
