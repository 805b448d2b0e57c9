/*
 * Shows a refreshable list of students loaded from /student/all and lets the user add a child or
 * replace a student's photo. The add button opens StudentActivity, and any result code equal to
 * RELOGIN reloads the list. A photo tap in MyKidsAdapter calls captureStudent, which stores the
 * student id and opens CaptureImageActivity. When that screen answers CAPTURED, onActivityResult
 * uploads the returned file to /student/{id}/image and refreshes the list on success.
 */
package cn.com.minovio.child.module.user.mykids;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.module.user.addchilds.StudentActivity;

import java.io.File;

public class MyKidsActivity extends RefreshableListActivity {

	private final static int CAPTURE_IMAGE = 1;
	/**
	 * Request code that marks a photo capture for a student, checked again in onActivityResult
	 * before uploading.
	 */
	private final static int CAPTURE_STUDENT = 3;
	/**
	 * Sent to the capture screen as the "w" and "h" extras, together with PERSON_IMAGE_H.
	 */
	private static final int PERSON_IMAGE_W = 800;
	private final static int PERSON_IMAGE_H = 800;
	/**
	 * Request code for the add-child screen; onActivityResult also compares result codes against
	 * this value.
	 */
	private static final int RELOGIN = 0;

	@Override
	protected String getTitleText() {
		return "我的孩子";
	}
	
	@Override
	public boolean ifRefreshMore(){
		return false;
	}
	
	private MyKidsAdapter studentAdapter;

	/**
	 * Created once and then reused, so every caller of getAdapter shares the same adapter and its
	 * row list.
	 */
	@Override
	protected AbstractAdapter getAdapter() {
		if (studentAdapter == null) {
			studentAdapter = new MyKidsAdapter(this);
		}
		return studentAdapter;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected String url() {
		return "/student/all";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_kids;
	}
	
	/**
	 * Carries the id from captureStudent across the round trip to the capture screen, because the
	 * capture result itself does not include it.
	 */
	private long studentId;
	/**
	 * Called from the adapter's photo click; the id must be stored before the activity starts,
	 * since onActivityResult builds the upload path from this field.
	 */
	public void captureStudent(Context context, Long id){
		studentId = id;
		Intent intent = new Intent(context, CaptureImageActivity.class);
		intent.putExtra("w", PERSON_IMAGE_W);
		intent.putExtra("h", PERSON_IMAGE_H);
		intent.putExtra("custom", true);
		intent.putExtra("module", "student");
		startActivityForResult(intent, CAPTURE_STUDENT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The add button is made visible here; its click starts StudentActivity for a result so
		// that returning from it can trigger a refresh.
		ImageView add_child = (ImageView) findViewById(R.id.add_image);
		add_child.setVisibility(View.VISIBLE);
		add_child.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.setClass(getContext(), StudentActivity.class);
				startActivityForResult(i, RELOGIN);

			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, not the request code, so any returning screen that answers
		// 0 (RELOGIN) reloads the list.
		switch (resultCode) {
		case RELOGIN:
			refresh();
			break;
		case CaptureImageActivity.CAPTURED:
			// The capture screen answers CAPTURED with the cropped "file": the photo of studentId.
			if (requestCode == CAPTURE_STUDENT) {
				HttpAsyncTask task = new HttpAsyncTask(this);
				task.setPath("/student/" + studentId + "/image");
				// The "file" extra is read as a Serializable and cast to File, then sent as the
				// "image" parameter.
				task.addParameter("image", (File) data.getSerializableExtra("file"));
				// The request is sent with put; success reloads /student/all so the row can show
				// the new photo, and failure only shows a toast.
				task.put(new HttpAsyncTask.Callback() {
					@Override
					public void success(int statusCode, byte[] b) {
						refresh();
					}

					@Override
					public void failure(int statusCode, byte[] b) {
						Toast.makeText(MyKidsActivity.this, "保存头像失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		default:
			break;
		}
	}
}
