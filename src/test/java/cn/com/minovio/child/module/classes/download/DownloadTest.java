/*
 * Drives the class-files list as a parent from start to finish. The list loads two rows from the
 * server. A click on the second row downloads its file into external storage, and a further click
 * hands the file to a viewer app. A confirmed long press deletes the local copy, and a click on a
 * row whose server record is gone reports failure. All steps share one row view and one local
 * file, so their order matters: opening and deleting both rely on the download having completed
 * first.
 */
package cn.com.minovio.child.module.classes.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.education.impl.Education510100;
import cn.com.minovio.child.module.classes.ClassesOtherTest;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 11: the class files, from the class module 班级文件. */
public class DownloadTest extends ClassesOtherTest {

	@Test
	public void fileIsDownloadedOpenedAndDeleted() throws Exception {
		login(PARENT);
		final Activity host = openModule(new Education510100(), R.string.classes_download);
		final View list = host.findViewById(R.id.list);
		// Two lines means both seeded files are drawn; reading rows before this could see an empty
		// or partly filled list.
		waitFor(() -> rows(list).split("\n").length == 2);
		assertTrue(rows(list), rows(list).matches("春游安全须知.txt\\|李老师\\|.*\\|0.07K\\|下载\\|\n一年级作息时间表.txt\\|王老师\\|2026年02月2.日\\|0.09K\\|下载\\|\n"));

		// the row as the list shows it
		ListView shown = ((PullToRefreshListView) list).getRefreshableView();
		// The refreshable ListView counts its header views among its children, so they are skipped
		// to land on the second data row.
		View row = shown.getChildAt(shown.getHeaderViewsCount() + 1);
		row.performClick();
		File file = new File(Environment.getExternalStorageDirectory(), "child/1/download/1101/一年级作息时间表.txt");
		// The progress bar turning invisible marks the end of the download, and the file's bytes
		// are compared only after that.
		waitFor(() -> row.findViewById(R.id.download_progressbar).getVisibility() == View.INVISIBLE);
		assertEquals(server.store.get("download", 1101).get("content").getAsString(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertEquals(100, ((android.widget.ProgressBar) row.findViewById(R.id.download_progressbar)).getProgress());

		// a downloaded file opens in the app for its type
		row.performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		assertEquals(file.getPath(), open.getData().getPath());
		// no app opens it: the user is told, the app goes on
		shadowOf(host.getApplication()).checkActivities(true);
		row.performClick();
		assertEquals("没有可打开此文件的应用", toast());

		// a long press deletes the local copy, after asking (and only asks: no click follows it)
		assertTrue(row.performLongClick());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除本地文件", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !file.exists());
		// A second long press after the deletion finds no local file, so it reports that instead
		// of asking again.
		row.performLongClick();
		assertEquals("文件不存在", toast());

		// a file the server no longer has
		server.store.delete("download", 1102);
		row(list, 0).performClick();
		waitFor(() -> "文件下载失败".equals(toast()));
	}
}
