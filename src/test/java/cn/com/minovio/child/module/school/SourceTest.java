/*
 * Tests of the course resource screens against the test server. chinese() walks from the school
 * tab to one course's resource list and checks its rows. download() taps a row, then waits for the
 * server's download count, the saved file and the toast; the tests build on these to check
 * filtering, opening, the downloaded list and deletion. Both utility singletons are destroyed
 * before every test so each test gets them anew. HeldFile is a one-shot local HTTP server that
 * stalls partway through its body, so a download can be broken off or paused midway and then
 * checked to leave no file, record or count.
 */
package cn.com.minovio.child.module.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.impl.Education510100;
import cn.com.minovio.child.module.school.source.CourceResDetailActivity;
import cn.com.minovio.child.module.school.source.DownLoadedActivity;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J12-J14: a course's resources, their download and the downloaded list. */
public class SourceTest extends SchoolUserTest {
	/**
	 * Set by chinese() and used by download(), heldDownload() and the tests to reach the screen's
	 * views.
	 */
	private CourceResDetailActivity resources;
	/**
	 * Unwrapped adapter of the resource list, also set by chinese().
	 */
	private ListAdapter list;

	@Before
	public void noFilters() {
		ResSearchWords.getInstance().destroy();
		DownLoadList.getInstance().destroy();
	}

	/** The school tab's resources of the course 语文, all four of them, after those added first. */
	private void chinese(String... added) {
		school(TEACHER);
		ListAdapter courses = adapter(module(3), R.id.grid);
		// The course grid must show these three rows, so row 2, tapped next, is the last of them.
		expectRows(courses, "英语", "数学", "语文");
		row(courses, 2).performClick();
		resources = open(CourceResDetailActivity.class);
		assertEquals("语文", ((TextView) resources.findViewById(R.id.head_title)).getText().toString());
		list = adapter(resources.getWindow().getDecorView(), R.id.list);
		// Rows the test added come before the four seeded ones. chinese("识字卡片.doc") therefore
		// expects five rows with the card first, which is why the doc then sits at row 2 instead
		// of 1.
		List<String> rows = new ArrayList<String>(Arrays.asList(added));
		rows.addAll(Arrays.asList("识字儿歌.mp3", "拼音练习题.doc", "《小蝌蚪找妈妈》教案.pdf", "古诗《春晓》课件.ppt"));
		expectRows(list, rows.toArray(new String[0]));
	}

	/** Taps a resource not yet downloaded, which is then counted (from 3 to 4) and kept. */
	private File download(int position, String name, final long id) {
		// The toast record is cleared so waitToast cannot match the success toast of an earlier
		// download.
		ShadowToast.reset();
		row(list, position).performClick();
		// The count goes from 3 to 4, so each resource can go through download() only once. A
		// second download of the same id would reach 5 and never satisfy this wait.
		waitFor(() -> server.store.get("resourceAttachment", id).get("downloadCount").getAsInt() == 4);
		waitToast("下载成功");
		// The file is kept under external storage at child/1/download/ with the attachment's name.
		File file = new File(Environment.getExternalStorageDirectory(), "child/1/download/" + name);
		assertTrue(file.exists());
		return file;
	}

	@Test
	public void j12FilterByTypeAndTag() {
		chinese();
		final ViewGroup tags = (ViewGroup) resources.findViewById(R.id.tags_layout);
		waitFor(() -> tags.getChildCount() == 4);
		assertEquals("全部 课件 教案 习题 ", text(tags));
		((ViewGroup) ((ViewGroup) resources.findViewById(R.id.lin_title)).getChildAt(1)).getChildAt(0).performClick();
		// Tapping the mask closes the open panel; the list is then expected to hold only the two
		// resources the chosen entry keeps.
		resources.findViewById(R.id.mask).performClick();
		expectRows(list, "拼音练习题.doc", "《小蝌蚪找妈妈》教案.pdf");
		resources.findViewById(R.id.lin_type).performClick();
		// Child 3 is the fourth tag; afterwards tv_type shows that tag's text.
		tags.getChildAt(3).performClick();
		resources.findViewById(R.id.mask).performClick();
		expectRows(list, "拼音练习题.doc");
		assertEquals("习题", ((TextView) resources.findViewById(R.id.tv_type)).getText().toString());
		// the grades come from the school's kind and the number of grades; the content type stays
		resources.findViewById(R.id.lin_type).performClick();
		tags.getChildAt(0).performClick();
		resources.findViewById(R.id.lin_grade).performClick();
		ListAdapter grades = adapter(resources.getWindow().getDecorView(), R.id.lv_search);
		// Seven rows: an all entry and then six grades, so row 2 picks the second grade.
		expectRows(grades, "全部", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级");
		row(grades, 2).performClick();
		expectRows(list, "拼音练习题.doc");
		assertEquals("二年级", ((TextView) resources.findViewById(R.id.tv_grade)).getText().toString());
	}

	@Test
	public void j13DownloadThenOpen() {
		chinese();
		File file = download(1, "拼音练习题.doc", 452);
		assertEquals(2048 + 452, file.length());
		// The row reloads to show the new count of 4 after the uploader's name.
		waitFor(() -> rows(list).get(1).contains("王老师 4 "));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_iscomplete).getVisibility());
		row(list, 1).performClick();
		// A second tap on a downloaded row opens the file instead of downloading it again. The
		// intent's component is not checked; its action and MIME type are.
		Intent view = next(null);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/msword", view.getType());
	}

	@Test
	public void j14DownloadedListAndDelete() {
		chinese();
		File doc = download(1, "拼音练习题.doc", 452);
		File pdf = download(2, "《小蝌蚪找妈妈》教案.pdf", 451);
		// This button on the resource screen opens the downloaded list.
		resources.findViewById(R.id.add).performClick();
		DownLoadedActivity downloaded = open(DownLoadedActivity.class);
		ListAdapter done = adapter(downloaded.getWindow().getDecorView(), R.id.list);
		expectRows(done, "拼音练习题.doc", "《小蝌蚪找妈妈》教案.pdf");
		// row() gave the row a parent, which the long click needs.
		row(done, 0).performLongClick();
		confirm();
		waitToast("删除成功");
		assertFalse(doc.exists());
		// Only the chosen record's file is deleted; the other download stays on disk.
		assertTrue(pdf.exists());
		expectRows(done, "《小蝌蚪找妈妈》教案.pdf");
	}

	/** The row the list on the screen shows with that text, laid out in its window. */
	private static View shownRow(Activity screen, String text) {
		// Unlike row(), this returns the child the ListView laid out, so touch events go through
		// the real row in its window.
		idle();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
		// Only rows currently laid out are searched. If no row holds the text, an AssertionError
		// is thrown.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Holds a finger on the row until its delete dialog shows, then lifts it. */
	private static void longPress(View row) {
		long down = SystemClock.uptimeMillis();
		// ACTION_DOWN at (1, 1) with no ACTION_UP lets the long-press timeout fire; the wait holds
		// the finger down until the dialog shows.
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// ACTION_UP reuses the same down time, so it ends the same gesture; it comes only after
		// the dialog has shown.
		row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	@Test
	public void longPressOnADownloadedFileOnlyAsksToDelete() {
		chinese();
		download(1, "拼音练习题.doc", 452);
		longPress(shownRow(resources, "拼音练习题.doc"));
		// Neither the long press nor the lift started a screen, so the file was not opened.
		assertEquals(null, next(null));
		resources.findViewById(R.id.add).performClick();
		DownLoadedActivity downloaded = open(DownLoadedActivity.class);
		expectRows(adapter(downloaded.getWindow().getDecorView(), R.id.list), "拼音练习题.doc");
		// The earlier dialog is dismissed. Otherwise the next longPress() would see it still
		// showing and return before the new press was handled.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		longPress(shownRow(downloaded, "拼音练习题.doc"));
		assertEquals(null, next(null));
	}

	@Test
	public void downloadListKeepsWholeIds() {
		// a resource whose attachment id 46 is part of the doc's 462
		JsonObject card = copy(452, 455, 46, "识字卡片.doc");
		card.getAsJsonObject("attachment").addProperty("attachmentWebAddr", "/1/resourceAttachment/46.doc");
		// insert returns the stored object; its new id is what download() polls for the card's
		// count.
		final long cardId = server.store.insert("resourceAttachment", card).get("id").getAsLong();
		chinese("识字卡片.doc");
		// With the card first, the doc moves to row 2.
		download(2, "拼音练习题.doc", 452);
		File cardFile = download(0, "识字卡片.doc", cardId);
		resources.findViewById(R.id.add).performClick();
		ListAdapter done = adapter(open(DownLoadedActivity.class).getWindow().getDecorView(), R.id.list);
		expectRows(done, "拼音练习题.doc", "识字卡片.doc");
		row(done, 1).performLongClick();
		confirm();
		// Only the card's record is gone; removing it left the doc's record alone.
		expectRows(done, "拼音练习题.doc");
		// downloaded again, and deleted from the resources
		ShadowToast.reset();
		// download() is not reused because the card's count would now reach 5, not 4.
		row(list, 0).performClick();
		waitToast("下载成功");
		// A long press on the resource screen's row deletes the downloaded card as well.
		row(list, 0).performLongClick();
		confirm();
		assertFalse(cardFile.exists());
		resources.findViewById(R.id.add).performClick();
		expectRows(adapter(open(DownLoadedActivity.class).getWindow().getDecorView(), R.id.list), "拼音练习题.doc");
	}

	@Test
	public void recycledDownloadedRowsShowTheirOwnState() {
		chinese();
		download(1, "拼音练习题.doc", 452);
		download(2, "《小蝌蚪找妈妈》教案.pdf", 451);
		download(3, "古诗《春晓》课件.ppt", 450);
		// the pdf's row data is gone, so its row is hidden (once the list's reloads, whose rows
		// record each downloaded file again, have ended)
		waitForRequests();
		Helper.getSharedPreferences(resources).edit().remove("461").commit();
		resources.findViewById(R.id.add).performClick();
		ListAdapter done = adapter(open(DownLoadedActivity.class).getWindow().getDecorView(), R.id.list);
		// All three records are still counted, though one of them is shown hidden.
		waitFor(() -> done.getCount() == 3);
		View row = row(done, 1);
		assertEquals(View.GONE, row.getVisibility());
		// the hidden row's view shows the pinned ppt, then the doc, which is not pinned
		assertEquals(row, done.getView(2, row, (ViewGroup) row.getParent()));
		assertEquals(View.VISIBLE, row.getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.top).getVisibility());
		// Position 0 is the doc; reusing the same view must hide the top marker again.
		done.getView(0, row, (ViewGroup) row.getParent());
		assertEquals(View.GONE, row.findViewById(R.id.top).getVisibility());
	}

	@Test
	public void recycledResourceRowOffersTheVideoPreview() {
		JsonObject video = copy(453, 456, 466, "识字动画.mp4");
		video.getAsJsonObject("attachment").addProperty("attachmentContentType", "video");
		server.store.insert("resourceAttachment", video);
		chinese("识字动画.mp4");
		View row = row(list, 2);
		// With the video first, row 2 is the doc, which offers no preview; reusing its view for
		// the video must show the preview.
		assertEquals(View.GONE, row.findViewById(R.id.preview).getVisibility());
		list.getView(0, row, (ViewGroup) row.getParent());
		assertEquals(View.VISIBLE, row.findViewById(R.id.preview).getVisibility());
	}

	/** A seeded resource attachment copied as another resource's, under another attachment id and name. */
	private JsonObject copy(long seeded, long resourceId, long attachmentId, String name) {
		// deepCopy keeps the seeded object unchanged. The id is dropped so the copy does not carry
		// the seeded one's id.
		JsonObject copy = server.store.get("resourceAttachment", seeded).deepCopy();
		copy.remove("id");
		copy.addProperty("resourceId", resourceId);
		copy.addProperty("attachmentId", attachmentId);
		copy.getAsJsonObject("attachment").addProperty("attachmentName", name);
		return copy;
	}

	/** A file server whose answer stops after its first KB of 4 until released. */
	private static class HeldFile extends Thread {
		/**
		 * Port 0 lets the system pick a free port. The backlog is 1 and the socket listens on
		 * loopback only.
		 */
		final ServerSocket socket;
		/**
		 * Counted down by the test once it has seen progress, which lets run() send the rest of
		 * the answer or reset the connection.
		 */
		final CountDownLatch release = new CountDownLatch(1);
		/**
		 * true closes the connection with a reset after the release; false sends the remaining
		 * 3072 bytes.
		 */
		final boolean reset;

		HeldFile(boolean reset) throws Exception {
			this.reset = reset;
			socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			start();
			final String url = "http://127.0.0.1:" + socket.getLocalPort();
			// The app's education is replaced by one whose file URL points at this server, so the
			// download request reaches it. docNotDownloaded() puts back a plain Education510100.
			ChildApplication.education = new Education510100() {
				@Override
				public String getFileUrl() {
					return url;
				}
			};
		}

		@Override
		public void run() {
			// try-with-resources closes both sockets after the single request, so only one
			// connection is ever served.
			try (ServerSocket server = socket; Socket client = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
				// Request header lines are read and dropped up to the blank line that ends them.
				while (!request.readLine().isEmpty()) {
				}
				OutputStream out = client.getOutputStream();
				// The header announces 4096 bytes but only the first 1024 follow, so the download
				// stalls at a quarter until released.
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\n".getBytes());
				out.write(new byte[1024]);
				out.flush();
				release.await();
				if (reset) {
					// A linger time of 0 makes the close send a reset, so the client loses the
					// connection instead of reading the remaining 3072 bytes.
					client.setSoLinger(true, 0);
				} else {
					out.write(new byte[3072]);
				}
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the doc's download (from a HeldFile); returns its row once the bar has moved. */
	private View heldDownload() {
		View row = row(list, 1);
		row.performClick();
		final ProgressBar bar = (ProgressBar) row.findViewById(R.id.progressbar);
		// A moved bar means the first KB has arrived and the server is now waiting on the release.
		waitFor(() -> bar.getProgress() > 0);
		return row;
	}

	/** The doc is not shown or kept as downloaded, nor counted. */
	private void docNotDownloaded(View row) throws Exception {
		// Waits until the row's button bar is hidden again, meaning the download has ended.
		waitFor(() -> row.findViewById(R.id.btns).getVisibility() == View.GONE);
		// The default education is restored, so the requests that follow reach the test server
		// again.
		ChildApplication.education = new Education510100();
		assertFalse(new File(Environment.getExternalStorageDirectory(), "child/1/download/拼音练习题.doc").exists());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_iscomplete).getVisibility());
		// The count stays at the seeded 3, so neither the broken nor the paused download was
		// counted.
		assertEquals(3, server.store.get("resourceAttachment", 452).get("downloadCount").getAsInt());
		resources.findViewById(R.id.add).performClick();
		// No expected texts means waiting for the downloaded list to be empty.
		expectRows(adapter(open(DownLoadedActivity.class).getWindow().getDecorView(), R.id.list));
	}

	@Test
	public void brokenOffDownloadLeavesNoFile() throws Exception {
		chinese();
		HeldFile file = new HeldFile(true);
		View row = heldDownload();
		file.release.countDown();
		// join waits until the server has reset the connection and closed its sockets.
		file.join();
		docNotDownloaded(row);
	}

	@Test
	public void pausedDownloadLeavesNoFile() throws Exception {
		chinese();
		HeldFile file = new HeldFile(false);
		View row = heldDownload();
		// The pause comes before the release, so the rest of the body is only sent after the
		// download was paused.
		row.findViewById(R.id.pause).performClick();
		file.release.countDown();
		file.join();
		docNotDownloaded(row);
	}
}
