/*
 * Shows downloadable files as list rows built from JSON items, with name, teacher, date, size and
 * an icon that tells whether a local copy exists. Every local copy lives at the path from getPath,
 * and showing, opening, downloading and deleting all use that same path, so they agree on whether
 * the file is there. Tapping a row opens the local copy in a viewer picked by content type, or
 * else starts the inner DownloadAsyncTask, which streams the server file to that path and drives
 * the row's progress bar. Long-pressing a row asks before deleting the local copy, then calls the
 * Refreshable given to the constructor so the rows are bound again.
 */
package cn.com.minovio.child.module.classes.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends AbstractAdapter {
	List<File> file_list = new ArrayList<File>();

	/**
	 * Called after a local file is deleted, so the list is bound again and the row's icon goes
	 * back to the download state.
	 */
	private Refreshable refreshable;

	public DownloadAdapter(Context context, Refreshable refreshable) {
		super(context);
		this.refreshable = refreshable;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder as a tag, so its child views are looked up
		// only once, when the row is first inflated.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.list_download, null);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.download_name);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.download_date);
			viewHolder.sizeText = (TextView) convertView.findViewById(R.id.download_size);
			viewHolder.teacherNameText = (TextView) convertView.findViewById(R.id.download_teacher);
			viewHolder.downloadButton = (Button) convertView.findViewById(R.id.download_download);
			viewHolder.progressbar = (ProgressBar) convertView.findViewById(R.id.download_progressbar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONullableObject item = (JSONullableObject) super.getList().get(position);
		// The -1 and null defaults stay in place if a lookup throws, and the lookups run in order,
		// so a failure also leaves every later field at its default. An id of -1 later stops
		// DelListener from offering to delete.
		Long schoolId = -1L;
		Long id = -1L;
		String name = null;
		String contentType = null;
		String teacherName = null;
		try {
			schoolId = item.getLong("schoolId");
			id = item.getLong("id");
			name = item.getString("name");
			teacherName = item.getString("teacherName");
			contentType = item.getString("contentType");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		viewHolder.nameText.setText(name);
		viewHolder.teacherNameText.setText(teacherName);
		// createTime is read as epoch milliseconds and shown as a date in the form
		// year年month月day日.
		viewHolder.dateText.setText(new SimpleDateFormat("yyyy年MM月dd日").format(item.getLong("createTime")));
		long size = item.getLong("size");
		// The test is strictly greater than 1 MiB. For example, 1,572,864 bytes shows "1.5M",
		// 2,048 bytes shows "2K", and exactly 1,048,576 bytes shows "1024K".
		if (size > 1024 * 1024) {
			viewHolder.sizeText
					.setText(new DecimalFormat("#.##").format(size / 1048576.0) + "M");
		} else {
			viewHolder.sizeText
					.setText(new DecimalFormat("#.##").format(size / 1024.0) + "K");
		}
		File file = new File(getPath(schoolId, name, id));
		if (file.exists()) {
			viewHolder.downloadButton.setBackgroundResource(R.drawable.download_check);
		} else {
			viewHolder.downloadButton.setBackgroundResource(R.drawable.download);
		}
		// New listeners are made on every bind, so a recycled row acts on the item it now shows
		// and not on the one it showed before.
		convertView.setOnClickListener(new DownloadListener(viewHolder, schoolId, id, name, contentType));
		convertView.setOnLongClickListener(new DelListener(id, file));
		return convertView;
	}

	/**
	 * Builds <external storage>/child/<schoolId>/download/<id>/<name>, where a null name becomes
	 * "null". If the canonical result does not stay under the id folder, only the last part of the
	 * name is used. For example, "../../x.pdf" becomes "x.pdf" in that folder, while "sub/a.pdf"
	 * stays inside it and is kept as written.
	 */
	private static String getPath(Long schoolId, String name, Long id) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/child/" + schoolId + "/download/" + id);
		File file = new File(dir, String.valueOf(name));
		try {
			if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				file = new File(dir, new File(String.valueOf(name)).getName());
			}
		} catch (IOException ex) {
			// If the canonical path cannot be resolved, the name is reduced to its last part, the
			// same way as when it leaves the folder.
			file = new File(dir, new File(String.valueOf(name)).getName());
		}
		return file.getPath();
	}

	/**
	 * Passing true shows the plain download icon, and passing false shows the check icon that
	 * means a local copy exists.
	 */
	private void setDownloadVisible(ViewHolder viewHolder, boolean visible) {
		if (visible) {
			viewHolder.downloadButton.setBackgroundResource(R.drawable.download);
		} else {
			viewHolder.downloadButton.setBackgroundResource(R.drawable.download_check);
		}
	}

	class ViewHolder {
		public TextView nameText;
		public TextView dateText;
		public TextView sizeText;
		public TextView teacherNameText;
		public Button downloadButton;
		public ProgressBar progressbar;
	}

	private class DownloadListener implements View.OnClickListener {
		private ViewHolder holder;
		private Long schoolId;
		private Long id;
		private String name;
		private String contentType;

		private DownloadListener(ViewHolder holder, Long schoolId, Long id, String name, String contentType) {
			this.holder = holder;
			this.schoolId = schoolId;
			this.id = id;
			this.name = name;
			this.contentType = contentType;
		}

		@Override
		public void onClick(View view) {
			// The file is checked again on each tap, because it may have been downloaded or
			// deleted since the row was bound.
			File file = new File(getPath(schoolId, name, id));
			if (file.exists()) {
				Uri uri = Uri.fromFile(new File(getPath(schoolId, name, id)));
				Intent intent = new Intent();
				// Without FLAG_ACTIVITY_NEW_TASK, startActivity fails when the adapter's context
				// is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, contentType == null ? "*/*" : contentType);
				try {
					getContext().startActivity(intent);
				} catch (Exception ex) {
					intent.setDataAndType(uri, "*/*");
					try {
						getContext().startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(DownloadAdapter.this.getContext(), "没有可打开此文件的应用", Toast.LENGTH_LONG).show();
					}
				}
			} else {
				try {
					// The download URL is the REST base URL plus "/download/down/" plus the id. If
					// building it fails, the error is only logged and the row does not change.
					new DownloadAsyncTask(schoolId, name, id, holder).execute(new URL(ChildApplication.education.getRestUrl() + "/download/down/" + id));
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}

		/**
		 * URL-encodes the text as UTF-8, then turns each "+" into "%20", so a space comes out as
		 * "%20" and not "+".
		 */
		private String encodeUrl(String url) throws Exception {
			return URLEncoder.encode(url, "utf-8").replace("+", "%20");
		}
	}

	/**
	 * Runs on one row's ViewHolder. onPreExecute runs first, then doInBackground with progress
	 * updates, and then either onPostExecute or, once cancel has been called, onCancelled.
	 */
	private class DownloadAsyncTask extends AsyncTask<URL, Integer, Void> {
		private ViewHolder holder;
		private String name;
		private Long schoolId;
		private Long id;

		private DownloadAsyncTask(Long schoolId, String name, Long id, ViewHolder holder) {
			this.schoolId = schoolId;
			this.name = name;
			this.holder = holder;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			setDownloadVisible(holder, true);
			// The button stays disabled until onPostExecute or onCancelled turns it back on.
			holder.downloadButton.setEnabled(false);
			holder.progressbar.setVisibility(View.VISIBLE);
			holder.progressbar.setProgress(0);
		}

		@Override
		protected Void doInBackground(URL... params) {
			URL sUrl = params[0];
			try {
				HttpURLConnection connection = (HttpURLConnection) sUrl.openConnection();
				connection.connect();
				// Content-Length is the total used to turn byte counts into percentages.
				long fileSize = connection.getContentLength();
				InputStream input = connection.getInputStream();
				if (input != null) {
					File file = new File(getPath(schoolId, name, id));
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					FileOutputStream output = new FileOutputStream(file);
					this.publishProgress(0);
					byte data[] = new byte[1024];
					int count;
					int total = 0;
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
						total += count;
						// The 100L makes the product a long. At 30,000,000 bytes, total * 100 is
						// 3,000,000,000, which would overflow an int. With fileSize 2,048 and
						// total 1,024, the progress is 50.
						this.publishProgress((int) (total * 100L / fileSize));
					}
					this.publishProgress(100);
					input.close();
					output.close();
				} else {
					// A null stream is treated as a failure, so onCancelled shows the failure
					// toast.
					this.cancel(true);
				}
			} catch (Exception ex) {
				// A partial file would count as downloaded, so it is removed.
				new File(getPath(schoolId, name, id)).delete();
				// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, which
				// puts the row back into its download state.
				this.cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled(Void result) {
			// Runs on the UI thread after a cancel. It shows the failure toast, turns the button
			// back on and hides the progress bar.
			Toast.makeText(holder.progressbar.getContext(), "文件下载失败", Toast.LENGTH_SHORT).show();
			setDownloadVisible(holder, true);
			holder.downloadButton.setEnabled(true);
			holder.progressbar.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Shows the check icon, since the file now exists at the path that getPath gives for
			// this item.
			setDownloadVisible(holder, false);
			holder.downloadButton.setEnabled(true);
			holder.progressbar.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			holder.progressbar.setProgress(progress[0]);
		}
	}

	private class DelListener implements View.OnLongClickListener {
		private File file;
		private Long id;

		private DelListener(Long id, File file) {
			this.file = file;
			this.id = id;
		}

		@Override
		public boolean onLongClick(View view) {
			if (file.exists()) {
				// An id of -1 means the item's fields could not be read. Then no dialog is shown,
				// but the long press is still consumed.
				if (id != -1) {
					new AlertDialog.Builder(DownloadAdapter.this.getContext()).setTitle("删除本地文件")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									file.delete();
									// The row is refreshed so that its icon shows the file is
									// gone.
									refreshable.refresh();
								}
							}).setNegativeButton("取消", null).show();
				}
			} else {
				Toast.makeText(DownloadAdapter.this.getContext(), "文件不存在", Toast.LENGTH_LONG).show();
			}
			// true marks the long press as consumed, so no row click (open or download) follows it.
			return true;
		}
	}
}
