/*
 * Copies whatever a URL returns into a given file, then passes that file to a DownloadListener.
 * The constructor creates the file's missing parent folders, so they exist before execute is
 * called. The listener is called from doInBackground, so it runs on the worker thread and not the
 * UI thread. The UI-thread hooks do nothing, and any exception is only printed, in which case the
 * listener is not called.
 */
package cn.com.minovio.child.module.classes.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadAsyncTask extends AsyncTask<URL, Integer, Void> {
	private File file;
	private DownloadListener listener;

	public DownloadAsyncTask(File file, DownloadListener listener) {
		this.file = file;
		this.listener = listener;
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Void doInBackground(URL... params) {
		URL sUrl = params[0];
		try {
			URLConnection connection = sUrl.openConnection();
			connection.connect();
			InputStream input = connection.getInputStream();
			if (input != null) {
				FileOutputStream output = new FileOutputStream(file);
				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				input.close();
				// Reached only once the input stream has run out. A failure before this point
				// skips the callback.
				listener.downloaded(file);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onCancelled(Void result) {
	}

	@Override
	protected void onPostExecute(Void result) {
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	/**
	 * Callback that receives the file after its content has been written.
	 */
	public interface DownloadListener {
		void downloaded(File file);
	}
}
