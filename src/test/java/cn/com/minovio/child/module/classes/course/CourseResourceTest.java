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

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.StubServer;

/** J2 a course's class resources (tag filter, download, downloaded list); J14 uploads; J13 a video played. */
public class CourseResourceTest extends CourseTest {

	/** The filters and the downloads list are kept app-wide; no test starts or ends with any. */
	@Before
	@After
	public void noFilters() {
		ResSearchWords.getInstance().destroy();
		DownLoadList.getInstance().destroy();
	}

	private static ClassCourseResDetailActivity resources() {
		login(TEACHER);
		return open(ClassCourseResDetailActivity.class, "courseId", 440L, "courseName", "语文");
	}

	/** Picks the file with the upload button and waits until it is linked to the course. */
	private ClassCourseResDetailActivity upload(String name, byte[] content) throws Exception {
		ClassCourseResDetailActivity activity = resources();
		File file = new File(context().getCacheDir(), name);
		Files.write(file.toPath(), content);
		activity.findViewById(R.id.submit).performClick();
		Intent pick = next();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitFor(() -> "上传成功".equals(toast()));
		assertEquals("100%", text(activity, R.id.upload_percent));
		activity.refresh();
		waitFor(() -> rows(activity.findViewById(R.id.list)).contains(name));
		return activity;
	}

	private JsonObject uploaded() {
		return server.store.first("resourceAttachment", "classesId", "11", "courseId", "440").getAsJsonObject("attachment");
	}

	@Test
	public void filterByTagDownloadAndListTheDownloaded() {
		ClassCourseResDetailActivity activity = resources();
		View list = activity.findViewById(R.id.list);
		waitFor(() -> adapter(list).getCount() == 4);
		assertEquals("语文", text(activity, R.id.head_title));

		activity.findViewById(R.id.lin_type).performClick();
		View tags = activity.findViewById(R.id.lv_tags);
		waitFor(() -> adapter(tags).getCount() == 4);
		assertEquals("全部|\n课件|\n教案|\n习题|\n", rows(tags));
		row(tags, 2).performClick();
		waitFor(() -> adapter(list).getCount() == 1);
		assertEquals("教案", text(activity, R.id.tv_type));
		assertTrue(rows(list).contains("《小蝌蚪找妈妈》教案.pdf"));

		row(list, 0).performClick();
		waitFor(() -> "下载成功".equals(toast()));
		assertEquals(2499, new File(Environment.getExternalStorageDirectory(), "child/1/download/《小蝌蚪找妈妈》教案.pdf").length());
		assertEquals(4, server.store.get("resourceAttachment", 451).get("downloadCount").getAsInt());

		activity.findViewById(R.id.add).performClick();
		assertEquals("全部", text(activity, R.id.add));
		assertTrue(rows(activity.findViewById(R.id.downloaded_list)).contains("《小蝌蚪找妈妈》教案.pdf"));
	}

	@Test
	public void teacherUploadsAFileWithProgress() throws Exception {
		byte[] content = "一年级语文下册教学计划".getBytes(UTF_8);
		upload("教学计划.pdf", content);
		assertEquals("教学计划.pdf", uploaded().get("attachmentName").getAsString());
		assertArrayEquals(content, server.files.get(StubServer.FILE + uploaded().get("attachmentWebAddr").getAsString()));
	}

	@Test
	public void uploadedVideoPlaysInTheClassroomScreen() throws Exception {
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
		ClassCourseResDetailActivity activity = upload("朗读示范.mp4", new byte[2048]);
		// the new video's row drawn in the reused view of the pinned .ppt row
		View list = activity.findViewById(R.id.list);
		View row = adapter(list).getView(0, row(list, 4), (ViewGroup) list);
		assertEquals(View.GONE, row.findViewById(R.id.top).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.preview).getVisibility());
		row.findViewById(R.id.preview).performClick();
		CourseClassroomDetailActivity video = started();
		assertEquals(server.url() + StubServer.FILE + uploaded().get("attachmentWebAddr").getAsString() + "?start=0",
				shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(uploaded().get("attachmentUploadTime").getAsLong())),
				text(video, R.id.createTime));

		video.findViewById(R.id.submit).performClick();
		assertTrue(MyContext.ISFULLSCREEN);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
		video.onBackPressed();
		assertFalse(MyContext.ISFULLSCREEN);
	}
}
