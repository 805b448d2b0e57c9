/*
 * Lets a teacher publish homework, or a student hand it in, as a text description with an optional
 * picture. onActivityResult fills file from NewCaptureImageActivity and courseId from
 * SelectSubjectActivity. The submit button checks the text first. With a picture it opens a
 * ResizeImagePopupWindow given this activity; without one it calls submit(true) directly. submit
 * resizes the picture into a JPEG on external storage, posts the form to an endpoint chosen by the
 * session role, and on success broadcasts a refresh and closes.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.component.NewCaptureImageActivity;
import cn.com.minovio.child.module.classes.weibo.ResizeImagePopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddExerciseBookActivity extends FormActivity {

	private static final int IMAGE_W = 400;
	private static final int IMAGE_H = 800;
	private static final int CAPTURE_IMAGE = 1;
	/**
	 * Module name passed to the capture screen and used as the last folder of the resized-image
	 * directory.
	 */
	protected static final String NAME = "addexercise";

	private EditText content;
	private ImageView add;
	private TextView subject;
	private String courseId;
	private String courseName;
	private File file;
	private String homeworkId;
	/**
	 * 1 by default. On a student's success, 1 broadcasts "refresh", 2 broadcasts
	 * "refreshhomeworkdetail" with completed set, and any other value broadcasts nothing.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index = getIntent().getIntExtra("index", 1);
		// A missing "homeworkId" becomes the string "0".
		homeworkId = Long.toString(getIntent().getLongExtra(
				"homeworkId", 0L));
		// Callers send the course name, and the course id as a long (list) or a string (detail).
		courseName = getIntent().getStringExtra("courseName");
		// get() accepts either type, and toString turns a long 42 into "42". With no extras or no
		// such key, courseId stays null.
		Object extraCourseId = getIntent().getExtras() == null ? null : getIntent().getExtras().get("courseId");
		courseId = extraCourseId == null ? null : extraCourseId.toString();
		initView();

		TextView submitImage = (TextView) findViewById(R.id.submit);
		submitImage.setVisibility(View.VISIBLE);
		submitImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!validate()) {
					return;
				}
				// file is non-null only after a capture result delivered at least one file.
				if (file != null) {
					ResizeImagePopupWindow popupresize = new ResizeImagePopupWindow(
							v.getContext(), AddExerciseBookActivity.this);
					popupresize.setBackgroundDrawable(new BitmapDrawable());
					popupresize.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					submit(true);
				}
			}
		});
		// Teachers see a publish label and can pick a subject; students get the exercise-book
		// submit label and the subject picker is hidden.
		if (Session.getInstance().isTeacher()) {
			submitImage.setText("发布");
		} else {
			submitImage.setText(R.string.exercisebook_submit);
			subject.setVisibility(View.GONE);
		}
		subject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddExerciseBookActivity.this,
						SelectSubjectActivity.class);
				intent.putExtra("courseId", courseId);
				startActivityForResult(intent, 110);
			}
		});
		// The literal text "null" counts as a missing name and shows the select-subject prompt.
		if (courseName == null || "null".equals(courseName)
				|| courseName.length() <= 0) {
			subject.setText(R.string.please_select_subject);
		} else {
			subject.setText(courseName);
		}
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddExerciseBookActivity.this,
						NewCaptureImageActivity.class);
				// Passes IMAGE_W and IMAGE_H with resize off and NAME as the module; the result
				// returns under request code CAPTURE_IMAGE.
				intent.putExtra("w", IMAGE_W);
				intent.putExtra("h", IMAGE_H);
				intent.putExtra("resize", false);
				intent.putExtra("module", NAME);
				startActivityForResult(intent, CAPTURE_IMAGE);
			}
		});
		file = null;
	}

	private void initView() {
		content = (EditText) findViewById(R.id.et_add_exercise_content);
		add = (ImageView) findViewById(R.id.broadcast_add_pic_add);
		subject = (TextView) findViewById(R.id.tv_add_subject);
	}

	@Override
	protected int getTitleId() {
		return R.string.exercisebook_add;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.add_exercise_book;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The capture screen reports success with result code 1 and a serialized "fileList". Only
		// its first file is kept, and it is previewed in the add button.
		if (requestCode == CAPTURE_IMAGE && resultCode == 1) {
			@SuppressWarnings("unchecked")
			List<File> fileList = (List<File>) data
					.getSerializableExtra("fileList");
			if (fileList != null && fileList.size() > 0) {
				file = fileList.get(0);
				ImageLoader.getInstance().displayImage(
						Uri.fromFile(file).toString(), add);
			}
		}
		// The subject picker uses 110 as both request and result code. courseId is replaced even
		// when the returned subject text is empty.
		if (requestCode == 110
				&& resultCode == 110) {
			if (data != null) {
				String sub = data.getStringExtra("subject");
				courseId = data.getStringExtra("courseId");
				if (sub != null && sub.length() > 0) {
					subject.setText(sub);
				}
			}
		}
	}

	@Override
	protected boolean validate() {
		// Only the description is required; the picture and subject are optional here.
		boolean cancel = false;
		String contentstr = content.getText().toString().trim();
		if (TextUtils.isEmpty(contentstr)) {
			content.setError(getString(R.string.error_field_required));
			cancel = true;
		}
		return !cancel;
	}

	/**
	 * isCrop picks the smaller decode size in resize. Both endpoints get classesId, the resized
	 * image list and the description; teachers add courseId, students add homeworkId and
	 * studentId.
	 */
	public void submit(boolean isCrop) {
		List<File> fileList = new ArrayList<File>();
		// Without a picture the list holds a single null. Resizing it fails inside resize before
		// any output is opened, so the image list sent is empty.
		fileList.add(file);
		boolean isTeacher = Session.getInstance().isTeacher();
		String contentstr = content.getText().toString();
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath(isTeacher?"/homework":"/homeworkUpload");
		task.setMessage("保存中...");
		task.addParameter("classesId", Session.getInstance().getClassesId());
		task.addParameter("image", getResizeFiles(fileList, NAME, isCrop));
		task.addParameter("description", contentstr);
		if (isTeacher) {
			task.addParameter("courseId", courseId);
		} else {
			task.addParameter("homeworkId", homeworkId);
			task.addParameter("studentId", Session.getInstance().getStudentId());
		}

		task.post(new HttpAsyncTask.Callback() {

			@Override
			public void success(int statusCode, byte[] body) {
				if (isTeacher) {
					Toast.makeText(AddExerciseBookActivity.this, "发布成功",
							Toast.LENGTH_LONG).show();
					Intent in = new Intent("refresh");
					sendBroadcast(in);
				} else {
					Toast.makeText(AddExerciseBookActivity.this, "提交作业成功",
							Toast.LENGTH_LONG).show();
					getProgressDialog().dismiss();
					if (index == 1) {
						Intent in = new Intent("refresh");
						sendBroadcast(in);
					} else if (index == 2) {
						Intent in = new Intent("refreshhomeworkdetail");
						in.putExtra("completed", true);
						sendBroadcast(in);
					}
				}
				// Runs for both roles, closing the form after the toast and broadcast.
				finish();
			}

			@Override
			public void failure(int statusCode, byte[] body) {
				// Both roles see the same failure toast, and the form stays open for another try.
				getProgressDialog().dismiss();
				if (isTeacher) {
					Toast.makeText(AddExerciseBookActivity.this, "发布失败",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(AddExerciseBookActivity.this, "发布失败",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void resize(File src, File dir, boolean crop) {
		Bitmap bitmap = null;
		try {
			// With crop the image is decoded toward 200 by 400, otherwise 400 by 800; the result
			// is written as JPEG at quality 75.
			if (crop) {
				bitmap = ImageLoader.getInstance().loadImageSync(
						Uri.fromFile(src).toString(), new ImageSize(200, 400));
			} else {
				bitmap = ImageLoader.getInstance().loadImageSync(
						Uri.fromFile(src).toString(), new ImageSize(400, 800));
			}
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(dir));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
			bos.flush();
			bos.close();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Recycled in finally because the bitmap is only needed for the write.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	private List<File> getResizeFiles(List<File> files, String module,
			boolean crop) {
		// Output goes under <external storage>/child/<education code>/<module>, created on first
		// use.
		File path = new File(Environment.getExternalStorageDirectory()
				+ "/child/"
				+ ChildApplication.education.getCode() + "/" + module);
		if (!path.exists()) {
			path.mkdirs();
		}
		List<File> fileList = new ArrayList<File>();
		for (File srcFile : files) {
			// A random UUID name keeps each resized copy from overwriting an earlier one.
			File dstFile = new File(path, UUID.randomUUID().toString());
			resize(srcFile, dstFile, crop);
			// length() is 0 for a missing or empty file, so failed resizes are left out of the
			// upload.
			if (dstFile.length() > 0) {
				fileList.add(dstFile);
			}
		}
		return fileList;
	}

	@Override
	public void submit() {

	}

}
