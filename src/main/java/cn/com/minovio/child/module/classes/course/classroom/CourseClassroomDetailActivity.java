/*
 * Plays one classroom video from the "videoUrl" extra and shows its title, creation time and
 * teacher name. RefreshableActivity loads the classroom from getPath and hands the body to ok,
 * which starts a second request for the teacher's name. Full-screen mode and the playback position
 * live in static MyContext fields, so they outlive this instance. A toggle saves the position,
 * flips the flag and requests the other orientation, and an instance created afterwards reads both
 * back; onBackPressed clears them.
 */
package cn.com.minovio.child.module.classes.course.classroom;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.MyContext;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CourseClassroomDetailActivity extends RefreshableActivity {
	private Uri uri;
	private VideoView mVideoView;
	private TextView title;
	private TextView teacherName;
	private TextView createTime;
	private LinearLayout headAndTitle;
	private LinearLayout videoContext;
	private RelativeLayout titleInfo;
	private LinearLayout mBackLayout;
	/**
	 * Read once when the instance is created, so a toggle's new flag value is only seen by a later
	 * instance.
	 */
	private boolean isFullScreen = MyContext.ISFULLSCREEN;

	@Override
	public void refresh() {
		// Must run before onCreate calls setVideoURI, which is why onCreate calls refresh first.
		// The "?start=0" suffix is appended to whatever URL the extra holds.
		uri = Uri.parse(getIntent().getStringExtra("videoUrl") + "?start=0");
		super.refresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refresh();
		headAndTitle = (LinearLayout) findViewById(R.id.head_and_title);
		mBackLayout = (LinearLayout) findViewById(R.id.back_layout);
		// The back bar only acts as a full-screen toggle while in full screen.
		if (isFullScreen) {
			mBackLayout.setOnClickListener(new mChangeStateListener());
		}
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView fullScreen = (TextView) findViewById(R.id.submit);
		fullScreen.setVisibility(View.VISIBLE);
		fullScreen.setText("全屏");
		fullScreen.setOnClickListener(new mChangeStateListener());

		videoContext = (LinearLayout) findViewById(R.id.video_context);
		titleInfo = (RelativeLayout) findViewById(R.id.title_info);
		title = (TextView) findViewById(R.id.title);
		teacherName = (TextView) findViewById(R.id.teacherName);
		createTime = (TextView) findViewById(R.id.createTime);
		// A missing "time" extra gives 0, which formats as the start of the epoch in the device
		// time zone.
		long time = getIntent().getLongExtra("time", 0);
		createTime.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm")
				.format(new Date(time)));

		mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView.setMediaController(new MediaController(getContext()));
		mVideoView.setVideoURI(uri);
		// Resumes from the position saved by the last full-screen toggle or pause.
		mVideoView.seekTo(MyContext.PALY_TIME);
		mVideoView.start();
		mVideoView.requestFocus();

		// In full screen the header is hidden and the video container gets RelativeLayout
		// parameters sized to the display's pixel width and height.
		if (isFullScreen) {
			headAndTitle.setVisibility(View.GONE);
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			videoContext.setLayoutParams(new RelativeLayout.LayoutParams(
					metric.widthPixels, metric.heightPixels));
		} else {
			headAndTitle.setVisibility(View.VISIBLE);
		}

		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch-down in full screen shows or hides the back bar. Returning false
				// leaves the event to the VideoView, so its media controller still responds.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& isFullScreen) {
					if (mBackLayout.getVisibility() == View.VISIBLE) {
						mBackLayout.setVisibility(View.GONE);
					} else {
						mBackLayout.setVisibility(View.VISIBLE);
					}
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Parses the uri again and reloads, then resumes at the saved position; here start comes
		// before seekTo, the reverse of onCreate.
		refresh();
		mVideoView.start();
		mVideoView.seekTo(MyContext.PALY_TIME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the position for onResume (and for the instance shown after an orientation
		// change); a screen that is closing keeps none.
		if (!isFinishing()) {
			saveCurrentPosition();
		}
	}

	private void saveCurrentPosition() {
		MyContext.PALY_TIME = mVideoView.getCurrentPosition();
	}

	public class mChangeStateListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Saved first so the position survives the orientation change that follows.
			saveCurrentPosition();
			// Landscape switches to portrait and shows the title info again; portrait switches to
			// landscape. Either way the flag becomes the opposite of this instance's isFullScreen.
			// Any other orientation value only saves the position.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				MyContext.ISFULLSCREEN = !isFullScreen;
				titleInfo.setVisibility(View.VISIBLE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				MyContext.ISFULLSCREEN = !isFullScreen;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	@Override
	protected void ok(byte[] body, boolean more) {
		JSONullableObject json = new JSONullableObject(body);
		title.setText(json.getString("title"));
		if (createTime.getText() == null) {
			createTime.setText(new SimpleDateFormat(
					"yyyy/MM/dd HH:mm")
					.format(new Date(json.getLong("createTime"))));
		}
		// The classroom body only carries the teacher id, so the name needs a second request to
		// /teacher/<id>. On failure the name view keeps whatever text the layout gave it.
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/teacher/"
				+ Long.toString(json.getLong("createTeacherId")));
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int code, byte[] body) {
				JSONullableObject json = new JSONullableObject(body);
				String name = json.getString("name");
				teacherName.setText(name);
			}

			@Override
			public void failure(int code, byte[] body) {
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.course_classroom_detail;
	}

	@Override
	protected String getPath() {
		// Without an "id" extra (a resource video) there is no classroom to load.
		return getIntent().hasExtra("id") ? "/courseClassroom/" + getIntent().getLongExtra("id", 0L) : null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cleared so the next detail screen opens outside full screen, at the start of its video.
		MyContext.ISFULLSCREEN = false;
		MyContext.PALY_TIME = 0;
		finish();
	}

}
