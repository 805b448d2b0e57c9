/*
 * A RefreshableListActivity that adds grade and tag dropdowns, a downloaded-files view and a file
 * upload. The singletons ResSearchWords (course, grade, tags) and DownLoadList (downloaded ids)
 * carry state between this screen, its adapters and url(). onCreate fills the course before the
 * base setup, and onDestroy clears both singletons. Uploads go through NetUploadUtil and report
 * back over EventBus, which this activity joins in onCreate and leaves in onDestroy. Tags are
 * fetched once when the screen is created, and grades come from Helper.getGradeList().
 */
package cn.com.minovio.child.module.classes.course.resource;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.model.classes.classmate.upload.UploadBean;
import cn.com.minovio.child.module.classes.course.resource.adapter.ClassResTagsAdapter;
import cn.com.minovio.child.module.classes.course.resource.adapter.ClassesDownLoadedAdapter;
import cn.com.minovio.child.module.classes.course.resource.adapter.ResGradSelectAdapter;
import cn.com.minovio.child.module.classes.course.resource.upload.UploadThreadHandler;
import cn.com.minovio.child.module.classes.course.resource.utils.ResUrlUtils;
import cn.com.minovio.child.module.school.source.adapter.SchoolResDetailAdapter;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;
import cn.com.minovio.child.module.school.source.utils.ResTagModule;
import cn.com.minovio.child.net.NetUploadUtil;
import cn.com.minovio.child.util.JSONUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Resources of one course of the class (extras "courseId" and "courseName"), filtered by grade and
 * tag. "已下载" switches to the files downloaded on this screen; "上传" sends a picked file to the
 * class's resources of this course and shows its progress.
 */
public class ClassCourseResDetailActivity extends RefreshableListActivity {
	/**
	 * Request code of the file picker, matched again in onActivityResult.
	 */
	private static final int PICK_FILE = 3;
	/**
	 * Built on first use in getAdapter and kept afterwards.
	 */
	private AbstractAdapter adapter;
	private ClassesDownLoadedAdapter downloadedAdapter;
	private ResGradSelectAdapter gradeAdapter;
	private ClassResTagsAdapter tagsAdapter;
	/**
	 * The shared "add" header view, reused here as the toggle between all resources and downloaded
	 * ones.
	 */
	private TextView downloaded;
	private TextView mTv_grade, mTv_type;
	private ListView gradeList, tagsList, downloadedList;
	private LinearLayout uploadLayout;
	private ProgressBar uploadProgress;
	private TextView uploadPercent;
	/**
	 * The upload started here, whose progress events are shown.
	 */
	private String uploadUuid;

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("courseName");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_class_course_res;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The list's url and the upload's link read the course from ResSearchWords.
		ResSearchWords.getInstance().setCourseId(Long.toString(getIntent().getLongExtra("courseId", 0)));
		super.onCreate(savedInstanceState);
		// Paired with the unregister at the start of onDestroy, so onUploadPercent receives events
		// only while the screen exists.
		EventBus.getDefault().register(this);
		mTv_grade = (TextView) findViewById(R.id.tv_grade);
		mTv_type = (TextView) findViewById(R.id.tv_type);
		gradeList = (ListView) findViewById(R.id.lv_grade);
		tagsList = (ListView) findViewById(R.id.lv_tags);
		downloadedList = (ListView) findViewById(R.id.downloaded_list);
		uploadLayout = (LinearLayout) findViewById(R.id.upload_layout);
		uploadProgress = (ProgressBar) findViewById(R.id.upload_progress);
		uploadPercent = (TextView) findViewById(R.id.upload_percent);

		gradeAdapter = new ResGradSelectAdapter(this, this);
		gradeAdapter.setList(Helper.getGradeList());
		gradeList.setAdapter(gradeAdapter);
		tagsAdapter = new ClassResTagsAdapter(this, this);
		tagsList.setAdapter(tagsAdapter);
		downloadedAdapter = new ClassesDownLoadedAdapter(this);
		downloadedList.setAdapter(downloadedAdapter);
		// Needs the views found above. It shows the current names from ResSearchWords and starts
		// with both pickers closed.
		setDefaultView();

		findViewById(R.id.lin_grade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening one picker closes the other, so at most one dropdown shows; tapping the
				// same header again closes it.
				tagsList.setVisibility(View.GONE);
				gradeList.setVisibility(gradeList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.lin_type).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gradeList.setVisibility(View.GONE);
				tagsList.setVisibility(tagsList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		downloaded = (TextView) findViewById(R.id.add);
		downloaded.setText("已下载");
		downloaded.setVisibility(View.VISIBLE);
		downloaded.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// show is true when the downloaded list is hidden. A first tap hides the main
				// list, shows the downloaded list and sets the label to "全部"; the next tap
				// reverses all three.
				boolean show = downloadedList.getVisibility() != View.VISIBLE;
				downloadedList.setVisibility(show ? View.VISIBLE : View.GONE);
				listView.setVisibility(show ? View.GONE : View.VISIBLE);
				downloaded.setText(show ? "全部" : "已下载");
				// Runs in both directions, so the downloaded rows are re-read from the preferences
				// on every tap.
				setDownloadedList();
			}
		});
		TextView upload = (TextView) findViewById(R.id.submit);
		upload.setText("上传");
		upload.setVisibility(View.VISIBLE);
		upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any MIME type may be picked, but only openable content; the chosen uri comes
				// back to onActivityResult under PICK_FILE.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, PICK_FILE);
			}
		});
		getTagsList();
	}

	/**
	 * Loads the resource tags: entry 0 is "全部" (code -1), then the server's tags.
	 */
	private void getTagsList() {
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/value/list");
		task.addParameter("schoolId", "0");
		task.addParameter("keyword", "resource_attachment,tag");
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] result) {
				List<ResTagModule> listTags = new ArrayList<ResTagModule>();
				// The "全部" entry is added before parsing, so the picker has at least that row even
				// when the server returns no values.
				ResTagModule all = new ResTagModule();
				all.setTagCode("-1");
				all.setTagName("全部");
				listTags.add(all);
				List<JSONullableObject> values = JSONUtils.nullableList(result);
				if (values != null) {
					for (JSONullableObject object : values) {
						ResTagModule module = new ResTagModule();
						module.setTagCode(object.getString("code"));
						module.setTagName(object.getString("name"));
						listTags.add(module);
					}
				}
				tagsAdapter.setList(listTags);
				tagsAdapter.notifyDataSetChanged();
			}

			// On failure the tag adapter's list is left unchanged.
			@Override
			public void failure(int statusCode, byte[] result) {
			}
		});
	}

	/**
	 * Shows the picked grade and tag names and closes both pickers.
	 */
	public void setDefaultView() {
		mTv_grade.setText(ResSearchWords.getInstance().getGradeName());
		mTv_type.setText(ResSearchWords.getInstance().getTagsName());
		gradeList.setVisibility(View.GONE);
		tagsList.setVisibility(View.GONE);
	}

	@Override
	public void refresh() {
		super.refresh();
		// downloadedList is null until onCreate has found it, so a refresh before that only
		// reloads the main list.
		if (downloadedList != null && downloadedList.getVisibility() == View.VISIBLE) {
			setDownloadedList();
		}
	}

	/**
	 * The downloaded rows are the JSON kept in the preferences under each id of DownLoadList; an
	 * id without one gives a row the adapter hides.
	 */
	private void setDownloadedList() {
		List<JSONullableObject> rows = new ArrayList<JSONullableObject>();
		String ids = DownLoadList.getInstance().getDownloadRes();
		// A null or empty id string gives an empty list. Otherwise, for example, "12,15" gives two
		// rows built from the preference values under keys "12" and "15".
		if (ids != null && ids.length() > 0) {
			SharedPreferences sp = Helper.getSharedPreferences(this);
			for (String id : ids.split(",")) {
				rows.add(new JSONullableObject(sp.getString(id, null)));
			}
		}
		downloadedAdapter.setList(rows);
		downloadedAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a uri, does nothing.
		if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			File file = getLocalFile(data.getData());
			// A null file means the copy failed, and the upload is skipped without a message.
			if (file != null) {
				upload(file);
			}
		}
	}

	/**
	 * Queues the file in the upload store and sends it: a video through uploadVideo, anything
	 * else through uploadFile.
	 */
	private void upload(File file) {
		UploadBean uploadBean = new UploadBean();
		// Each upload gets a new uuid that replaces the previous one, so progress events of an
		// earlier upload stop moving the bar.
		uploadUuid = UUID.randomUUID().toString();
		uploadBean.setUuid(uploadUuid);
		uploadBean.setLocalUrl(file.getAbsolutePath());
		uploadBean.setState(2);
		// The bean is stored before sending, with the same uuid that the progress events carry.
		ChildApplication.DB.update(uploadBean);
		// The bar is reset and shown before the send starts, so a second upload does not begin at
		// the old percent.
		uploadProgress.setProgress(0);
		uploadPercent.setText("0%");
		uploadLayout.setVisibility(View.VISIBLE);
		// The MIME type chooses the route; for example "video/mp4" goes to uploadVideo and
		// "application/pdf" goes to uploadFile.
		if (NetUploadUtil.getMimeType(file).startsWith("video")) {
			new NetUploadUtil().uploadVideo(uploadBean, this);
		} else {
			new NetUploadUtil().uploadFile(uploadBean, this);
		}
	}

	@Subscriber(tag = "cn.com.minovio.child.module.classes.course.resource_percent")
	public void onUploadPercent(UploadThreadHandler uploadThreadHandler) {
		// Events without a uuid, or with another upload's uuid, are ignored. A matching event with
		// percent 42 sets the bar to 42 and the label to "42%".
		if (uploadThreadHandler.getUuid() != null && uploadThreadHandler.getUuid().equals(uploadUuid)) {
			uploadProgress.setProgress(uploadThreadHandler.getPercent());
			uploadPercent.setText(uploadThreadHandler.getPercent() + "%");
		}
	}

	/**
	 * A picked file as a local file: a file: uri as it is, other content copied under
	 * <ext>/child/<education code>/upload with its display name. Null if it cannot be read.
	 */
	private File getLocalFile(Uri uri) {
		// A file: uri is returned as is, with no copy.
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		String name = null;
		// The query only supplies a display name. The cursor may be null, and the index is -1 when
		// the column is absent; either case leaves name null.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			if (cursor.moveToFirst() && index != -1) {
				name = cursor.getString(index);
			}
			cursor.close();
		}
		File dir = new File(Environment.getExternalStorageDirectory() + "/child/"
				+ ChildApplication.education.getCode() + "/upload");
		dir.mkdirs();
		// getName keeps only the last path segment, so "a/b.pdf" becomes "b.pdf". A missing name
		// gets a random UUID. A file with the same name already in the folder is overwritten.
		File file = new File(dir, name == null ? UUID.randomUUID().toString() : new File(name).getName());
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			// Copies in 8192-byte chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			return null;
		}
		return file;
	}

	@Override
	protected AbstractAdapter getAdapter() {
		// One adapter is kept, so the base class always gets the same instance.
		if (adapter == null) {
			adapter = new SchoolResDetailAdapter(this, this);
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected String url() {
		return ResUrlUtils.getUrls("course");
	}

	@Override
	protected long row() {
		return 100;
	}

	@Override
	public boolean ifRefreshMore() {
		return false;
	}

	/**
	 * Drops the filters and forgets the downloads listed here, like the school resource screen.
	 */
	@Override
	protected void onDestroy() {
		// Unregistered before the base teardown, so no progress event reaches the screen while it
		// is being destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		ResSearchWords.getInstance().destroy();
		// The ids are read before DownLoadList.destroy() below, because that call would lose them.
		// For example "12,15" removes the preference keys "12" and "15", the same keys
		// setDownloadedList reads.
		String resId = DownLoadList.getInstance().getDownloadRes();
		if (resId != null) {
			SharedPreferences.Editor spEditor = Helper.getSharedPreferences(this).edit();
			for (String id : resId.split(",")) {
				spEditor.remove(id);
			}
			// commit writes the removals before the list of ids is dropped.
			spEditor.commit();
		}
		DownLoadList.getInstance().destroy();
	}
}
