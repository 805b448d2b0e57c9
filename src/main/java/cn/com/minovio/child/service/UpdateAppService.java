/*
 * Each start spawns a thread that streams the URL into one fixed file in the external cache, then
 * posts the outcome to a main-looper Handler. On success the Handler opens the file with the
 * package-archive type so the installer takes it; on error it shows a toast. Either way it stops
 * the service with the start id carried in arg1.
 */
package cn.com.minovio.child.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's APK from the "url" extra into the app's external cache folder, then
 * hands it to the installer.
 */
public class UpdateAppService extends Service {

	private static final int DOWN_OVER = 1;
	private static final int DOWN_ERROR = 2;

	/**
	 * The Handler is bound to the main looper, so the installer launch and the toast run on the UI
	 * thread rather than on the download thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_OVER:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case DOWN_ERROR:
				Toast.makeText(UpdateAppService.this, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
			// stopSelf with this start's id stops the service only if no later start has arrived,
			// so a newer download keeps it running.
			stopSelf(msg.arg1);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("url");
		// Every download writes the same child.apk, so a new one overwrites the previous file.
		final File file = new File(getExternalCacheDir(), "child.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("HTTP " + conn.getResponseCode());
					}
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte buf[] = new byte[1024];
					int numread;
					// Copies in 1024-byte chunks until read reports the end of the stream.
					while ((numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
					}
					fos.close();
					is.close();
					handler.obtainMessage(DOWN_OVER, startId, 0, file).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(DOWN_ERROR, startId, 0).sendToTarget();
				}
			}
		}).start();
		// The service is not restarted if it is killed, so an interrupted download is not resumed.
		return START_NOT_STICKY;
	}
}
