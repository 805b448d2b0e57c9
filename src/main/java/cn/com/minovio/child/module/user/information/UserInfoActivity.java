/*
 * Shows and edits the signed-in teacher's or parent's profile: the name from the Session user
 * object, the account number from shared preferences, and the avatar. refresh() fills these views
 * from Session. Tapping the avatar starts CaptureImageActivity for a result, and onActivityResult
 * uploads the returned File with a PUT to a teacher, parents or student image path. After a
 * successful own-avatar upload it sets a new updateTime in the Session object and calls refresh().
 * captureStudent() takes the same path for a student and keeps the student id in a field that
 * onActivityResult reads later.
 */
package cn.com.minovio.child.module.user.information;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.IntentClickListener;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.LoginHelper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.LoginCallback;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.fragment.NewUserFragment;
import cn.com.minovio.child.module.user.PasswordActivity;
import cn.com.minovio.child.module.user.UsernameActivity;
import cn.com.minovio.child.widget.circleimage.CircleImageView;

import java.io.File;

public class UserInfoActivity extends RefreshableActivity {
	/**
	 * Request codes 0, 1 and 3 must stay distinct because onActivityResult tells the children
	 * apart by them.
	 */
	private final static int RELOGIN = 0;
	private final static int CAPTURE_IMAGE = 1;
	private final static int CAPTURE_STUDENT = 3;
	private CircleImageView img_head;
	private TextView tv_name;
	private TextView tv_num;
	/**
	 * This field is assigned only in refresh(), and the num click listener reads it, so that
	 * listener depends on refresh() having run first.
	 */
	private SharedPreferences sp;
	private RelativeLayout head;
	private RelativeLayout name;
	private RelativeLayout num;
	/**
	 * The same 800 x 800 size is sent as the w and h extras for both the own avatar and a student
	 * image.
	 */
	private static final int PERSON_IMAGE_W = 800;
	private static final int PERSON_IMAGE_H = 800;
	/**
	 * Holds the id passed to captureStudent() until the CAPTURE_STUDENT result arrives and builds
	 * the upload path.
	 */
	private long studentId;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_info;
	}

	@Override
	protected int getTitleId() {
		return R.string.information;
	}

	@Override
	public void refresh() {
		JSONullableObject object;
		if (Session.getInstance().isTeacher()) {
			object = Session.getInstance().getTeacher();
		} else {
			object = Session.getInstance().getParents();
		}
		sp = Helper.getSharedPreferences(UserInfoActivity.this);

		tv_name.setText(object.getString("name"));
		// Shows null text when no username has been saved.
		tv_num.setText(sp.getString("username", null));
		int authedId;
		if (Session.getInstance().isTeacher()) {
			authedId = Session.getInstance().getTeacher().getInt("id");
		} else {
			authedId = Session.getInstance().getParents().getInt("id");
		}
		// updateTime is passed with the module name and id, so after an upload sets a new
		// updateTime, displayImage receives a changed value for the same user.
		Helper.displayImage(
				img_head,
				Session.getInstance().isTeacher() ? "teacher" : "parents",
				authedId, object.getLong("updateTime"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		img_head = (CircleImageView) findViewById(R.id.img_head);
		head = (RelativeLayout) findViewById(R.id.head);
		name = (RelativeLayout) findViewById(R.id.name);
		num = (RelativeLayout) findViewById(R.id.num);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_num = (TextView) findViewById(R.id.tv_num);
		img_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						CaptureImageActivity.class);
				intent.putExtra("w", PERSON_IMAGE_W);
				intent.putExtra("h", PERSON_IMAGE_H);
				intent.putExtra("custom", true);
				// The module extra is the same word used as the first segment of the upload path
				// in onActivityResult.
				intent.putExtra("module", Session.getInstance().isTeacher() ? "teacher" : "parents");
				intent.putExtra("num", 1);
				startActivityForResult(intent, CAPTURE_IMAGE);
			}
		});
		num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("nums", sp.getString("username", null));
				i.setClass(getContext(), UsernameActivity.class);
				startActivity(i);
			}
		});
		Button passwordButton = (Button) findViewById(R.id.password);
		passwordButton.setOnClickListener(new IntentClickListener(PasswordActivity.class));
		Button quitButton = (Button) findViewById(R.id.quit);
		quitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				new AlertDialog.Builder(v.getContext()).setTitle("确定退出？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// This runs only after the user confirms. The activity finishes
								// once NewUserFragment.Unlogin has been called with the tapped
								// view.
								NewUserFragment.Unlogin(v);
								finish();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		ImageView backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_CANCELED to the caller before closing.
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
	}

	private void login() {
		// Both callbacks are empty, so the outcome of the login is not acted on here.
		LoginHelper.login(getContext(), new LoginCallback() {

			@Override
			public void unlogin() {
			}

			@Override
			public void logined() {
			}
		});
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a child started with request code RELOGIN runs login(); backing out of the capture
		// screen (RESULT_CANCELED, also 0) does not.
		if (requestCode == RELOGIN) {
			login();
		}

		// A child returning CAPTURED must put a File under "file", as CaptureImageActivity does.
		if (resultCode == CaptureImageActivity.CAPTURED) {
			File file = (File) data.getSerializableExtra("file");
			String url = null;
			long id;
			switch (requestCode) {
			case CAPTURE_IMAGE:
				// The upload path uses getAuthedId(), while refresh() reads the id field of the
				// teacher or parents object.
				id = Session.getInstance().getAuthedId();
				if (Session.getInstance().isParents()) {
					url = "parents/" + id +"/image";
				} else {
					url = "teacher/" + id +"/image";
				}
				break;
			case CAPTURE_STUDENT:
				id = studentId;
				url = "student/" + id + "/image";
				break;
			default:
				break;
			}
			HttpAsyncTask task = new HttpAsyncTask(this);
			// For example, parents with authed id 42 gives the path "/parents/42/image", sent with
			// the file as the "image" parameter.
			task.setPath("/" + url);
			task.addParameter("image", file);
			task.put(new HttpAsyncTask.Callback() {

				@Override
				public void success(int statusCode, byte[] b) {
					// Only an own-avatar upload updates Session and refreshes. A successful
					// student upload changes nothing on this screen.
					if (requestCode == CAPTURE_IMAGE) {
						JSONullableObject object;
						if (Session.getInstance().isTeacher()) {
							object = Session.getInstance().getTeacher();
						} else {
							object = Session.getInstance().getParents();
						}
						// Setting updateTime to the current time before refresh() hands
						// displayImage a new value for the same id.
						object.putLong("updateTime",
								System.currentTimeMillis());
						refresh();
					}
				}

				@Override
				public void failure(int statusCode, byte[] b) {
					Toast.makeText(UserInfoActivity.this, "保存头像失败",
							Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	/**
	 * studentId must not be null because it is unboxed into the long field. The context only
	 * builds the intent, and the result still comes back to this activity because
	 * startActivityForResult is called on it.
	 */
	public void captureStudent(Context context, Long studentId) {
		this.studentId = studentId;
		Intent intent = new Intent(context, CaptureImageActivity.class);
		intent.putExtra("w", PERSON_IMAGE_W);
		intent.putExtra("h", PERSON_IMAGE_H);
		intent.putExtra("custom", true);
		intent.putExtra("module", "student");
		startActivityForResult(intent, CAPTURE_STUDENT);
	}
}
