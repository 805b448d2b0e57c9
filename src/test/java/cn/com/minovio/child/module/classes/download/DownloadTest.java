package cn.com.minovio.child.module.classes.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.module.classes.ClassesOtherTest;
import cn.com.minovio.child.util.JSONUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/** Job 11: the class files (no screen of the tree shows DownloadAdapter, so a plain screen hosts it). */
public class DownloadTest extends ClassesOtherTest {

	@Test
	public void fileIsDownloadedOpenedAndDeleted() throws Exception {
		login(PARENT);
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] refreshed = new int[1];
		DownloadAdapter adapter = new DownloadAdapter(host, new Refreshable() {
			public void refresh() {
				refreshed[0]++;
			}

			public Context getContext() {
				return host;
			}

			public void startActivityForResult(Intent intent, int requestCode) {
				host.startActivityForResult(intent, requestCode);
			}
		});
		List<JSONullableObject> files = JSONUtils.nullableList(Store.array(server.store.all("download")).toString());
		// and one the server no longer has
		files.add(new JSONullableObject("{\"id\":1199,\"schoolId\":1,\"name\":\"旧通知.txt\",\"size\":3145728,\"createTime\":1772326800000}"));
		adapter.setList(files);
		ListView list = new ListView(host);
		list.setAdapter(adapter);
		assertTrue(rows(list), rows(list).matches("一年级作息时间表.txt\\|王老师\\|2026年02月2.日\\|0.09K\\|下载\\|\n春游安全须知.txt\\|李老师\\|.*\\|0.07K\\|下载\\|\n旧通知.txt\\|\\|.*\\|3M\\|下载\\|\n"));

		host.setContentView(list);
		waitFor(() -> list.getChildCount() == 3);
		View row = list.getChildAt(0);
		row.performClick();
		File file = new File(Environment.getExternalStorageDirectory(), "child/1/download/1101/一年级作息时间表.txt");
		waitFor(() -> row.findViewById(R.id.download_progressbar).getVisibility() == View.INVISIBLE);
		assertEquals(server.store.get("download", 1101).get("content").getAsString(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertEquals(100, ((android.widget.ProgressBar) row.findViewById(R.id.download_progressbar)).getProgress());

		// a downloaded file opens in the app for its type
		row.performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		assertEquals(file.getPath(), open.getData().getPath());

		// a long press deletes the local copy, after asking
		row.performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除本地文件", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !file.exists());
		assertEquals(1, refreshed[0]);
		row.performLongClick();
		assertEquals("文件不存在", toast());

		list.getChildAt(2).performClick();
		waitFor(() -> "文件下载失败".equals(toast()));
	}
}
