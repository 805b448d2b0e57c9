/*
 * Binds each row of a school resource list to its attachment, shows whether that attachment's file
 * is already in external storage, and lets the user copy its link, preview a video, download, open
 * or delete it. getView reads the row's JSON, checks the file at getPath, and attaches a
 * DownloadListener for taps and a DelListener for long presses. A tap opens a file that exists or
 * else starts a DownloadAsyncTask, kept in the task field so stop can cancel it. When the task's
 * bar reaches 100, setCount reports the download to the server and then calls addObj2List.
 * addObj2List and deleteList update the comma-separated id list in DownLoadList and the per-id
 * JSON copies in shared preferences together.
 */
package cn.com.minovio.child.module.school.source.adapter;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.callback.MessageCallback;
import cn.com.minovio.child.module.classes.course.classroom.CourseClassroomDetailActivity;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SchoolResDetailAdapter extends AbstractAdapter {

	/**
	 * isDownLoad is set again for each row in getView, from whether that row's file exists.
	 */
	private boolean isCancelled=false;
	private boolean isDownLoad=false;
	/**
	 * holder is static and replaced on every getView call; each listener and task keeps the holder
	 * it was given at that moment.
	 */
	private static ViewHolder holder;
	private RefreshableActivity refreshable;
	/**
	 * Holds only the download started most recently, so stop can reach that one task and no
	 * earlier one.
	 */
	DownloadAsyncTask task;

	public SchoolResDetailAdapter(Context context, RefreshableActivity refrushable) {
		super(context);
		this.refreshable = refrushable;
	}

	
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		// Only a fresh row view is inflated and wired; a recycled view brings back its holder
		// through the tag.
		if (v == null) {
			v = this.getLayoutInflater().inflate(R.layout.item_school_res, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) v.findViewById(R.id.image);
			holder.isComplete = (ImageView) v.findViewById(R.id.iv_iscomplete);
			holder.copyLink = (TextView) v.findViewById(R.id.copy_link);
			holder.top = (TextView) v.findViewById(R.id.top);
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.from = (TextView) v.findViewById(R.id.from);
			holder.nums = (TextView) v.findViewById(R.id.nums);
			holder.progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			holder.left = (TextView) v.findViewById(R.id.left);
			holder.right = (TextView) v.findViewById(R.id.right);
			holder.btns=(FrameLayout) v.findViewById(R.id.btns);
			holder.pause=(ImageView) v.findViewById(R.id.pause);
			holder.stop=(ImageView) v.findViewById(R.id.stop);
			holder.preview=(TextView) v.findViewById(R.id.preview);
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		final JSONullableObject object = (JSONullableObject) getList().get(position);
		JSONullableObject attachment=object.getObject("attachment");
		long timeNow=System.currentTimeMillis();
		final long schoolId = object.getLong("schoolId");
		final String CourseName=object.getString("courseName");
		final long id = object.getLong("resourceId");
		final String name=attachment.getString("attachmentName");
		final String Url=attachment.getString("attachmentWebAddr");
		final String contentType = attachment.getString("attachmentSuffix");
		final String ResType=attachment.getString("attachmentContentType");
		final long attachmentUploadTime=attachment.getLong("attachmentUploadTime");
		Log.v("time", attachmentUploadTime+"");
		// Existence of this file is what marks a row as downloaded, both for the tick icon and for
		// the click handlers.
		final File file = new File(getPath(schoolId, name));
		// A file already on disk re-registers the row on every bind; addObj2List ignores an id
		// already listed and keeps the JSON it stored first.
		if (file.exists()) {
			addObj2List(object.getString("attachmentId"), object);
			isDownLoad=true;
		}else
			isDownLoad=false;
		Helper.setResImages(holder.imageView,ResType, v);
		holder.isComplete.setVisibility(isDownLoad?View.VISIBLE:View.GONE);
		String start=object.getString("topStart")+"";
		String end=object.getString("topEnd")+"";
		// getString(...) + "" gives the text "null" for a missing value; a row without both dates,
		// or with a date that fails to parse, hides the top badge.
		if (!start.equals("null") && !end.equals("null")) {
			DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		
			try {
				Date startDate=dateFormat.parse(start);
				Date endDate=dateFormat.parse(end);
				// The dates parse to midnight at the start of each day in the device time zone, so
				// the badge shows only strictly after the start day begins and before the end day
				// begins, and is hidden on the end day.
				boolean istop=timeNow<endDate.getTime() && startDate.getTime()<timeNow;
				holder.top.setVisibility(istop?View.VISIBLE:View.GONE);
			} catch (ParseException e) {
				e.printStackTrace();
				holder.top.setVisibility(View.GONE);
			}
			
		} else
			holder.top.setVisibility(View.GONE);
		holder.name.setText(attachment.getString("attachmentName"));
		holder.from.setText(object.getString("from"));
		holder.nums.setText(object.getString("downloadCount"));
		String time = Helper.getTime(attachment.getLong("attachmentUploadTime"));
		holder.left.setText(time);
		String size = Helper.bytes2kb(attachment.getLong("attachmentSize"));
		holder.right.setText(size);
		holder.copyLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
				// The copied link is the file server base plus the row's relative attachment
				// address.
				cmb.setText(ChildApplication.education.getFileUrl()+Url);
				Toast.makeText(context, "已复制到粘贴板", Toast.LENGTH_SHORT).show();

			}
		});

		// Only a video that is not yet downloaded gets the preview button, which streams from the
		// server URL; a downloaded video opens from the local file through the row click.
		if (ResType.equals("video")) {
			if (!isDownLoad) {
				holder.preview.setVisibility(View.VISIBLE);
				holder.preview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i=new Intent();
						i.setClass(v.getContext(), CourseClassroomDetailActivity.class);
						i.putExtra("videoUrl", ChildApplication.education.getFileUrl()+Url);
						i.putExtra("time", attachmentUploadTime);
						v.getContext().startActivity(i);
					}
				});
				v.setOnClickListener(new DownloadListener(holder,schoolId, id, name,CourseName, contentType, Url,object));
				v.setOnLongClickListener(new DelListener(id, file,object.getString("attachmentId")));
			}else {
				holder.preview.setVisibility(View.GONE);
				v.setOnClickListener(new DownloadListener(holder,schoolId, id, name,CourseName, contentType, Url,object));
				v.setOnLongClickListener(new DelListener(id, file,object.getString("attachmentId")));
			}
		}else {
			holder.preview.setVisibility(View.GONE);
			v.setOnClickListener(new DownloadListener(holder,schoolId, id, name,CourseName, contentType, Url,object));
			v.setOnLongClickListener(new DelListener(id, file,object.getString("attachmentId")));
			// The pause button is wired only for non-video rows, and stop cancels whatever task
			// the adapter holds, which is the last download started.
			holder.pause.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					stop();
				}
			});
		}
		
		
		return v;
	}
	
	/**
	 * Cancels through pause and clears the field, so a second call does nothing.
	 */
	public void stop(){
		
		if (task != null) {
			task.pause();
			task=null;

		}
		
				
	}

	/**
	 * Captures the row's values when the row is bound, so a later tap uses that row's data.
	 */
	private class DownloadListener implements View.OnClickListener {
		private Long schoolId, id;
		private ViewHolder holder;
		private String contentType, Url, name,CourseName; 
		private JSONullableObject object;

		private DownloadListener(ViewHolder holder,Long schoolId, Long id, String name, String CourseName,
 				String contentType, String Url,
				JSONullableObject object) {
			super();
			this.holder=holder;
			this.schoolId = schoolId;
			this.id = id;
			this.name = name;
			this.Url = Url;
			this.contentType = contentType;
			this.CourseName=CourseName;
			this.object = object;

		}

		@Override
		public void onClick(View v) {
			// Existence is checked again at tap time, so a file downloaded after the row was bound
			// opens.
			File file = new File(getPath(schoolId, name));
			if (file.exists()) {
				Uri uri = Uri.fromFile(new File(getPath(schoolId, name)));

				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, contentType == null ? "*/*" : contentType);
				try {
					getContext().startActivity(intent);
				} catch (Exception e) {
					intent.setDataAndType(uri, "*/*");
					getContext().startActivity(intent);
				}
			}
			else {
				try {
					// Replacing the field leaves an earlier running task going, but stop can no
					// longer reach it.
					task = new DownloadAsyncTask(schoolId, name, id,CourseName,holder,
							object);
					task.execute(new URL[] { new URL(ChildApplication.education.getFileUrl() + Url) });
				} catch (Exception e) {
					e.printStackTrace();
				}


			}

		}


		private String encodeUrl(String url) throws Exception {
			// URLEncoder encodes a space as '+', which the replace turns into "%20": "a b.pdf"
			// becomes "a%20b.pdf".
			return URLEncoder.encode(url, "utf-8").replace("+", "%20");
		}

	}

	private class DelListener implements View.OnLongClickListener {
		private File file;
		private Long id;
		private String attachesId;

		private DelListener(Long id, File file,String attachesId) {
			super();
			this.file = file;
			this.id = id;
			this.attachesId=attachesId;
		}

		@Override
		public boolean onLongClick(final View v) {

			if (file.exists()) {
				// Deletion is offered only for a real id; once confirmed it deletes the file,
				// drops the id from the list and preferences, and broadcasts "refresh".
				if (id != -1) {
					new AlertDialog.Builder(getContext()).setTitle("删除本地文件").setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							file.delete();
							deleteList(attachesId);
							Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
							Intent i = new Intent("refresh");
							v.getContext().sendBroadcast(i);
						}
					}).setNegativeButton("取消", null).show();

				}
			} else {
				Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_LONG).show();
			}
			// The long press is consumed, so lifting the finger does not also click the row.
			return true;
		}
	}

	/**
	 * Downloads one attachment into getPath, driving the row's progress bar through the holder
	 * captured at tap time.
	 */
	private class DownloadAsyncTask extends AsyncTask<URL, Integer, Void> {
		private Long schoolId, id;
		private String name, CourseName;
		private ViewHolder holder;
		private JSONullableObject object;

		private DownloadAsyncTask(Long schoolId, String name, Long id,
				String CourseName,ViewHolder holder,JSONullableObject object) {
			this.schoolId = schoolId;
			this.name = name;
			this.CourseName=CourseName;
			this.holder = holder;
			this.id = id;
			this.object = object;
		}


		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the bar starts at zero.
			holder.btns.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(0);
		}

		@Override
		protected Void doInBackground(URL... params) {
			// This checks the adapter's own boolean field, not AsyncTask's isCancelled() used in
			// the loop below.
			if (!isCancelled) {				
			URL url = params[0];
			try {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// The server's byte count is the base for the percentage: after 512 KB of a 2048
				// KB file, ct * 100 / fileSize gives 25.
				long fileSize = conn.getContentLength();
				InputStream is = conn.getInputStream();
				if (is != null) {
					File file = new File(getPath(schoolId, name));
				// Creates the school's download folder the first time a file is saved there.
				if (!file.getParentFile().exists())
					file.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					publishProgress(0);
					byte[] buf = new byte[1024];
					int len;
					int ct = 0;
					// A pause or stop cancels the task; the loop then ends and the partial file is
					// deleted below.
					while (!isCancelled() && (len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						ct += len;
						// Multiplying by 100L makes the product a long, so a count such as
						// 30,000,000 bytes does not overflow int when scaled.
						publishProgress((int)((ct * 100L) / fileSize));
					}
					// This forces the bar to 100 once the stream ends. onPostExecute treats
					// exactly 100 as a completed download, and an exception above ends the task
					// without reaching this line. A cancelled task publishes no progress.
					publishProgress(100);
					is.close();
					fos.close();
					if (isCancelled())
						file.delete();
				} else
					cancel(true);

			} catch (Exception e) {
				// A download broken off partway leaves no file, so the row does not count it as
				// downloaded.
				new File(getPath(schoolId, name)).delete();
			} 
			}
			return null;	
		}


		/**
		 * cancel(true) also interrupts the worker thread; the read loop stops at its next check.
		 */
		public void pause() {
			cancel(true);
		}

		@Override
		protected void onCancelled(Void result) {
			setDownloadVisible(holder, true);
			refreshable.refresh();
		}

		@Override
		protected void onPostExecute(Void result) {
			setDownloadVisible(holder, true);
			if (holder.progressBar.getProgress()==100) {
				setCount(id, object);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

			// Runs on the UI thread with the percentage sent by publishProgress.
			holder.progressBar.setProgress(progress[0]);

		}
	}

	/**
	 * getName keeps only the last path segment, so "docs/a.pdf" for school 7 saves as
	 * "/child/7/download/a.pdf" under external storage; a null name ends the path in "null".
	 */
	private static String getPath(Long schoolId, String name) {
		String fileName = name == null ? null : new File(name).getName();
		return Environment.getExternalStorageDirectory() + "/child/" + schoolId + "/download/" + fileName;
	}

	/**
	 * The id is recorded locally only in more(), after the server call to the download path for
	 * this resource; the activity is then refreshed.
	 */
	private void setCount(long id, final JSONullableObject object) {
		final String attachesId = object.getString("attachmentId");
		HttpAsyncTask task = new HttpAsyncTask(refreshable.getContext());
		task.setPath("/resourceAttachment/download/" + id);
		task.put(new MessageCallback(refreshable.getContext(),"下载") {

			@Override
			protected void more() {
				super.more();
				addObj2List(attachesId, object);
				refreshable.refresh();

			}
		});
	}

	/**
	 * true hides both the buttons and the bar; false shows only the buttons and leaves the bar as
	 * it is.
	 */
	private void setDownloadVisible(ViewHolder holder, boolean isDownload) {
		if (isDownload) {
			holder.btns.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
		} else {
			holder.btns.setVisibility(View.VISIBLE);
		}
	}

	private void addObj2List(String attachesId, JSONullableObject object) {
		SharedPreferences.Editor spEditor = Helper.getSharedPreferences(refreshable.getContext()).edit();
		SharedPreferences sp = Helper.getSharedPreferences(refreshable.getContext());
		boolean dowlist = DownLoadList.getInstance().getDownloadRes()!=null;
		String str = "";
		if (dowlist) {
			str = DownLoadList.getInstance().getDownloadRes();
		}
		if (dowlist) {
			// The list is a comma-separated string of attachment ids. A null list starts with just
			// this id, while "12" plus id "34" becomes "12,34". Only a whole id counts as present,
			// so "123" does not hold "12".
			if (!("," + str + ",").contains("," + attachesId + ",")) {
				str = str + "," + attachesId;

			}
		} else
			str = attachesId;

		// Strips one stray leading and one trailing comma from lists longer than two characters,
		// so ",34" becomes "34".
		if (str.length() > 2) {
			if (str.substring(0, 1).equals(",")) {
				str = str.substring(1);
			}
			if (str.substring(str.length() - 1, str.length()).equals(",")) {
				str = str.substring(0, str.length() - 1);
			}
		}
		
		// Stores the row's JSON only when the id has no entry yet, so later binds keep the first
		// copy.
		if(sp.getString(attachesId, null)==null){
			spEditor.putString(attachesId, object.toString());
			spEditor.commit();
		}
		DownLoadList.getInstance().setDownloadRes(str);
		Log.v("listObject", DownLoadList.getInstance().getDownloadRes());
		Log.v("listObject", sp.getString(attachesId, null));

	}

	/**
	 * Does nothing when the list is null or lacks the id, which also leaves any preference entry
	 * for that id in place.
	 */
	private void deleteList(String attachesId) {
		SharedPreferences.Editor spEditor = Helper.getSharedPreferences(refreshable.getContext()).edit();
		boolean dowlist = DownLoadList.getInstance().getDownloadRes()!=null;
		String str = "";
		if (dowlist)
			str = DownLoadList.getInstance().getDownloadRes();
		if (dowlist && ("," + str + ",").contains("," + attachesId + ",")) {
			// Only the whole id is removed, with one separator: ",12,123,34," less ",12," leaves
			// ",123,34,", and the trim below strips the outer commas. A list of just this id
			// becomes empty.
			str = str.equals(attachesId) ? "" : ("," + str + ",").replace("," + attachesId + ",", ",");
			if (str.length() > 2) {
				if (str.substring(0, 1).equals(",")) {
					str = str.substring(1);
				}
				if (str.substring(str.length() - 1, str.length()).equals(",")) {
					str = str.substring(0, str.length() - 1);
				}
			}
			// The stored JSON is removed in the same step as the id, keeping the list and
			// preferences in step.
			spEditor.remove(attachesId);
			spEditor.commit();
			DownLoadList.getInstance().setDownloadRes(str);

		}
	}
	
	 /**
	  * Caches the row's subviews; it is stored as the view's tag so recycled rows skip the
	  * lookups.
	  */
	 class ViewHolder {
		TextView copyLink;
		TextView top;
		TextView name;
		TextView from;
		TextView nums;
		TextView left;
		TextView right;
		ProgressBar progressBar;
		ImageView imageView;
		ImageView isComplete;
		FrameLayout btns;
		ImageView stop;
		ImageView pause;
		TextView preview;

	}

}
