/*
 * Shows school resources from a list of JSONullableObject entries, each holding a nested
 * "attachment" object, and acts on their downloaded copies in external storage. getView fills a
 * row, marks it complete when the local file exists and shows a "top" mark inside the pinned date
 * window. A click opens the local file in a viewer. A long press offers to delete it, drops its id
 * from the comma separated download list kept in DownLoadList and shared preferences, and
 * broadcasts "refresh". getPath is the single source for the file location, so binding, opening
 * and deleting all agree on it.
 */
package cn.com.minovio.child.module.school.source.adapter;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SchoolDownLoadedAdapter extends AbstractAdapter {
	/**
	 * Reassigned on every getView call to the row being bound; each DownloadListener keeps the
	 * holder it was built with.
	 */
	private static ViewHolder holder;
	private JSONullableObject object;
	private View view;

	/**
	 * Recomputed for each bound row from whether the local file exists.
	 */
	private boolean isDownLoad = false;

	public SchoolDownLoadedAdapter(Context context){
		super(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			view = super.getLayoutInflater().inflate(
					R.layout.item_school_res, null);
			convertView = view;
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.isComplete = (ImageView) convertView.findViewById(R.id.iv_iscomplete);
			holder.copyLink = (TextView) convertView.findViewById(R.id.copy_link);
			holder.top = (TextView) convertView.findViewById(R.id.top);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.from = (TextView) convertView.findViewById(R.id.from);
			holder.nums = (TextView) convertView.findViewById(R.id.nums);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressbar);
			holder.left = (TextView) convertView.findViewById(R.id.left);
			holder.right = (TextView) convertView.findViewById(R.id.right);
			holder.btns = (FrameLayout) convertView.findViewById(R.id.btns);
			holder.pause = (ImageView) convertView.findViewById(R.id.pause);
			holder.stop = (ImageView) convertView.findViewById(R.id.stop);
			holder.preview = (TextView) convertView.findViewById(R.id.preview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// String.valueOf turns a null entry into "null", so this string test also catches null
		// entries.
		String str = String.valueOf(getList().get(position));
		// Rows whose entry is null, or prints as "null", are hidden; a recycled row is shown again.
		if (str.equals("null")||getList().get(position)==null) {
			convertView.setVisibility(View.GONE);
		}else{
			convertView.setVisibility(View.VISIBLE);
			Log.v("str",String.valueOf(((JSONullableObject) getList()
					.get(position)).toString()));
			object = (JSONullableObject) getList().get(position);
			// Every visible entry is expected to carry an attachment object; its name, address,
			// suffix and size all come from it.
			JSONullableObject attachment = object.getObject("attachment");

			long timeNow = System.currentTimeMillis();
			final long schoolId = object.getLong("schoolId");
			final String CourseName = object.getString("courseName");
			final Long id = object.getLong("resourceId");
			final String name = attachment.getString("attachmentName");
			final String Url = attachment.getString("attachmentWebAddr");
			final String contentType = attachment.getString("attachmentSuffix");
			String type = attachment.getString("attachmentContentType");

			// The completed mark depends only on this file existing, not on any record of a
			// finished download.
			final File file = new File(getPath(schoolId, name));
			if (file.exists()) {
				isDownLoad = true;
			}else{
				isDownLoad = false;
			}
			Helper.setResImages(holder.imageView, attachment.getString("attachmentContentType"), convertView);
			holder.isComplete.setVisibility(isDownLoad?View.VISIBLE:View.GONE);

			String topStart = String.valueOf(object
					.getString("topStart"));
			String topEnd = String
					.valueOf(object.getString("topEnd"));

			// show the "top" mark only while now lies within the pinned period; a row without both
			// dates, or with a date that fails to parse, hides it
			if (!topStart.equals("null") && !topEnd.equals("null")) {
				// Dates carry no time, so each parses to midnight; the mark therefore disappears
				// once the topEnd day begins.
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date timeStart;
				Date timeEnd;
				try {
					timeStart = dateFormat.parse(topStart);
					timeEnd = dateFormat.parse(topEnd);
					// Both comparisons are strict, so the exact start and end instants count as
					// outside the window.
					boolean isTop = timeNow < timeEnd.getTime()
							&& timeStart.getTime() < timeNow;
					holder.top.setVisibility(isTop ? View.VISIBLE : View.GONE);
				} catch (ParseException e) {
					e.printStackTrace();
					holder.top.setVisibility(View.GONE);
				}
			} else
				holder.top.setVisibility(View.GONE);

			holder.name.setText(attachment.getString("attachmentName"));
			holder.from.setText(object.getString("from"));
			holder.nums.setText(object.getString("downloadCount"));

			String time = Helper.getTime(attachment
					.getLong("attachmentUploadTime"));
			holder.left.setText(time);
			String size = Helper
					.bytes2kb(attachment.getLong("attachmentSize"));
			holder.right.setText(size);
			holder.copyLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clipboard gets the server's file base address followed by the
                    // attachment's relative address.
                    cmb.setText(ChildApplication.education.getFileUrl() + Url);
                    Toast.makeText(context, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                }
            });
			// New listeners are built on every bind, so a recycled row always acts on the entry it
			// currently shows.
			DownloadListener downloadListener = new DownloadListener(holder,
					schoolId, id, name, CourseName, contentType, Url);
			convertView.setOnClickListener(downloadListener);
			// The id removed from the download list is the entry's own attachmentId, not one read
			// from the attachment object.
			DelListener del = new DelListener(id,file, object.getString("attachmentId"));
			convertView.setOnLongClickListener(del);
		}
		return convertView;
	}

	/**
	 * Builds <external storage>/child/<schoolId>/download/<name>. A name that would resolve
	 * outside that folder, such as "a/../../x.pdf", is cut down to its last component, "x.pdf". An
	 * empty name becomes "_" and ".." becomes "___", so the result is always a file inside the
	 * folder.
	 */
	private static String getPath(Long id, String name) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/child/" + (id)
				+ "/download/");
		File file = new File(dir, name);
		if (!isInside(dir, file)) {
			String base = new File(name).getName();
			if (base.length() == 0 || base.equals(".") || base.equals("..")) {
				base = base.replace('.', '_') + "_";
			}
			file = new File(dir, base);
		}
		return file.getPath();
	}

	/**
	 * The separator is appended so that a sibling folder such as "download2" fails the prefix
	 * test, and the folder itself does not count as inside. If canonical paths cannot be resolved,
	 * this returns false and getPath falls back to the bare name.
	 */
	private static boolean isInside(File dir, File file) {
		try {
			return file.getCanonicalPath().startsWith(
					dir.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	class ViewHolder {
		ImageView imageView;
		ImageView isComplete;
		TextView time;
		TextView copyLink;
		TextView from;
		TextView name;
		TextView top;
		TextView nums;
		TextView left, right;
		TextView preview;
		ImageView pause;
		ImageView stop;
		FrameLayout btns;
		ProgressBar progressBar;
		TextView size;
		LinearLayout timensize;
	}

	private class DelListener implements View.OnLongClickListener {
		private File file;
		private Long id;
		private String attachesId;

		private DelListener(Long id,File file, String attachesId) {
			super();
			this.file = file;
			this.id = id;
			this.attachesId = attachesId;
		}

		@Override
		public boolean onLongClick(final View v) {
			// An entry whose id is -1 gets no dialog, yet the long press is still consumed.
			if (file.exists()) {
				if (id != -1) {
					new AlertDialog.Builder(getContext())
							.setTitle("删除本地文件")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											file.delete();
											deleteList(attachesId, v);
											Toast.makeText(getContext(), "删除成功",
													Toast.LENGTH_SHORT).show();
											// The row is hidden at once, before the list reloads;
											// the "refresh" broadcast lets other receivers reload
											// too.
											v.setVisibility(View.GONE);
											notifyDataSetInvalidated();
											Intent i =new Intent("refresh");
											v.getContext().sendBroadcast(i);
										}

									}).setNegativeButton("取消", null).show();

				}
			} else {
				Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_LONG).show();
			}
			// Returning true consumes the long press, so lifting the finger does not also click
			// the row and open the file.
			return true;
		}

	}

	// removes the attachment id, as a whole id, from the comma separated download list
	private void deleteList(String attachesId, View v) {
		SharedPreferences.Editor spEditor = Helper.getSharedPreferences(v
				.getContext()).edit();
		// With no stored list there is nothing to remove, and preferences are left untouched.
		boolean b = DownLoadList.getInstance().getDownloadRes() != null;
		String str = "";
		if (b) {
			str = DownLoadList.getInstance().getDownloadRes();
		}
		if (b && ("," + str + ",").contains("," + attachesId + ",")) {
			// ",12,123,34," less ",12," leaves ",123,34,", whose outer commas the trim below
			// strips; a list of just this id becomes empty
			str = str.equals(attachesId) ? "" : ("," + str + ",").replace("," + attachesId + ",", ",");
			// At most one leading and one trailing comma are stripped, and only from results
			// longer than two characters.
			if (str.length() > 2) {
				if (str.substring(0, 1).equals(",")) {
					str = str.substring(1);
				}
				String laststr = str.substring(str.length() - 1, str.length());
				if (laststr.equals(",")) {
					str = str.substring(0, str.length() - 1);
				}

			}
			// Each download also has a preference entry keyed by its attachment id; commit writes
			// it synchronously before the singleton is updated.
			spEditor.remove(attachesId);
			spEditor.commit();
			DownLoadList.getInstance().setDownloadRes(str);
		}
	}

	private class DownloadListener implements View.OnClickListener {
		private ViewHolder holder;
		private Long schoolId;
		private Long id;
		private String name;
		private String Url;
		private String contentType;
		private String CourseName;

		private DownloadListener(ViewHolder holder, Long schoolId, Long id,
				String name, String CourseName, String contentType, String Url) {
			super();
			this.holder = holder;
			this.schoolId = schoolId;
			this.id = id;
			this.name = name;
			this.Url = Url;
			this.contentType = contentType;
			this.CourseName = CourseName;
		}

		@Override
		public void onClick(View v) {

			// The path is checked again at click time, so a file deleted since binding makes the
			// click do nothing.
			File file = new File(getPath(schoolId, name));
			if (file.exists()) {
				Uri uri = Uri.fromFile(new File(getPath(schoolId, name)));
				// 打开所有类型文件的
				Intent intent = new Intent();
				// The context may not be an Activity, and starting an activity from a non-Activity
				// context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				// 设置intent的data和Type属性。
				intent.setDataAndType(uri, contentType == null ? "*/*" : contentType);
				// 跳转
				try {
					getContext().startActivity(intent);

				} catch (Exception e) {
					// When no app handles the specific type, this retries with a wildcard type; if
					// that also fails, the exception propagates.
					intent.setDataAndType(uri, "*/*");
					getContext().startActivity(intent);

				}
			}  
		}

		/**
		 * URLEncoder encodes spaces as "+", so these are rewritten, turning "a b" into "a%20b".
		 */
		private String encodeUrl(String url) throws Exception {
			return URLEncoder.encode(url, "utf-8").replace("+", "%20");
		}
	}
}
