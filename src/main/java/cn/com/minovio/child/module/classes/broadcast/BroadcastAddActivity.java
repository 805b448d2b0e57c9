/*
 * A form for a teacher to post a class notice with a title, text, up to nine images and an
 * optional voice clip. Images return from NewCaptureImageActivity as a serializable file list and
 * are appended to an ImageFileAdapter grid. The voice clip is recorded by VoiceTouchListener
 * through a temp file into a fixed path, and its reported length is kept in voiceLength. validate
 * requires a title plus at least one of text, images or a recorded clip. submit posts everything
 * to /broadcast and then returns REFRESH so the list screen reloads. voiceLength and the file on
 * disk together decide whether a clip counts.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.PostCallback;
import cn.com.minovio.child.component.NewCaptureImageActivity;
import cn.com.minovio.child.module.ImageFileAdapter;
import cn.com.minovio.child.module.VoiceTouchListener;
import cn.com.minovio.child.util.CropUtils;
import cn.com.minovio.child.util.UIUtils;

import java.io.File;
import java.util.List;

public class BroadcastAddActivity extends FormActivity {

	private TextView titleText;

	private TextView descriptionText;

	private GridView gridView;

	private ImageFileAdapter adapter;// 适配器

	/**
	 * Result code sent back after a successful post; the list screen reloads on result 0.
	 */
	private static final int REFRESH = 0;

	private static final int CAPTURE_IMAGE = 1;

	/**
	 * Passed to the capture screen as the extras w and h.
	 */
	private static final int IMAGE_W = 800;

	private static final int IMAGE_H = 800;
	/**
	 * Cap on attached images; the add handler asks the capture screen only for the remaining
	 * count.
	 */
	private static final int IMAGE_NUM = 9;

	/**
	 * Because path is fixed, a clip left from an earlier session can already exist on disk.
	 * voiceLength starts at 0, so such a file is neither validated nor sent until a new recording
	 * is made.
	 */
	private String pathTemp = Environment.getExternalStorageDirectory() + "/child/child_temp.amr";

	private String path = Environment.getExternalStorageDirectory() + "/child/child.amr";

	private Button voiceButton;

	private Button voiceDisplayButton;

	/**
	 * Clip length as reported by the recorder. 0 means no clip, which hides the play button in
	 * stopPlay and keeps the voice out of submit.
	 */
	private int voiceLength = 0;

	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleText = (TextView) findViewById(R.id.broadcast_add_title);
		descriptionText = (TextView) findViewById(R.id.broadcast_add_description);
		TextView submitImage = (TextView) findViewById(R.id.submit);
		submitImage.setOnClickListener(this);
		submitImage.setVisibility(View.VISIBLE);
		gridView = (GridView) findViewById(R.id.broadcast_add_pic_grid);
		// 用于显示图片列表的适配器
		adapter = new ImageFileAdapter(this, R.layout.weibo_pic_list);
		gridView.setAdapter(adapter);
		ImageView add = (ImageView) findViewById(R.id.broadcast_add_pic_add);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter.getFileList().size() >= IMAGE_NUM) {
					Toast.makeText(BroadcastAddActivity.this, "最多能上传" + IMAGE_NUM + "张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(BroadcastAddActivity.this, NewCaptureImageActivity.class);
				intent.putExtra("w", IMAGE_W);
				intent.putExtra("h", IMAGE_H);
				intent.putExtra("custom", false);
				// For example, with 4 images already attached, the capture screen may return up to
				// 5 more.
				intent.putExtra("num", IMAGE_NUM - adapter.getFileList().size());
				intent.putExtra("module", "broadcast");
				startActivityForResult(intent, CAPTURE_IMAGE);
			}
		});
		voiceDisplayButton = (Button) findViewById(R.id.broadcast_add_voice_display);
		voiceDisplayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button label doubles as playback state: the "播放" prefix means idle, and any
				// other text means playing.
				if (voiceDisplayButton.getText().toString().startsWith("播放")) {
					play(BroadcastAddActivity.this, new File(path));
				} else {
					stopPlay();
				}
			}
		});
		voiceDisplayButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final File file = new File(path);
				if (file.exists()) {
					new AlertDialog.Builder(BroadcastAddActivity.this).setTitle("删除语音")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									file.delete();
									voiceLength = 0;
									voiceDisplayButton.setVisibility(View.INVISIBLE);
									Toast.makeText(BroadcastAddActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								}
							}).setNegativeButton("取消", null).show();
				}
				// Returning false leaves the long press unconsumed, so the click handler may still
				// run afterwards.
				return false;
			}
		});
		voiceButton = (Button) findViewById(R.id.broadcast_add_voice);
		voiceButton.setOnTouchListener(
				new VoiceTouchListener(this, voiceButton, pathTemp, path, new VoiceTouchListener.VoiceRecordedListener() {
					@Override
					public void recorded(int length) {
						voiceLength = length;
						voiceDisplayButton.setText("播放(" + length + "\")");
						voiceDisplayButton.setVisibility(View.VISIBLE);
					}
				}));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAPTURE_IMAGE: // 调用图片页面
			// The capture screen is expected to return code 1 with a fileList extra; any other
			// code, such as a cancel, leaves the grid unchanged.
			if (resultCode == 1) {// 结束剪辑页面
				@SuppressWarnings("unchecked")
				List<File> fileList = (List<File>) data.getSerializableExtra("fileList");
				if (fileList != null) {
					adapter.getFileList().addAll(fileList);
					adapter.notifyDataSetChanged();
					// The grid height is recomputed from its children, using 3 as the column
					// count, after the new items are added.
					UIUtils.setGridViewHeightBasedOnChildren(gridView, 3);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// Playback stops and the player is released whenever the screen leaves view.
		stopPlay();
		super.onStop();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_broadcast_add;
	}

	private void play(Context context, File file) {
		voiceDisplayButton.setText("停止(" + voiceLength + "\")");
		// MediaPlayer.create returns null if the file cannot be opened. The label has already
		// switched to stop, so the next tap calls stopPlay and restores it.
		mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
		if (mediaPlayer != null) {
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					stopPlay();
				}
			});
		}
	}

	private void stopPlay() {
		// With no clip the play button is hidden entirely; otherwise its label is reset to the
		// play text with the length.
		if (voiceLength == 0) {
			voiceDisplayButton.setVisibility(View.GONE);
		} else {
			voiceDisplayButton.setText("播放(" + voiceLength + "\")");
			voiceDisplayButton.setVisibility(View.VISIBLE);
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected int getTitleId() {
		return R.string.broadcastAdd;
	}

	@Override
	public void submit() {
		File file = new File(path);
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/broadcast");
		task.addParameter("classesId", Session.getInstance().getClassesId());
		task.addParameter("title", titleText.getText().toString());
		task.addParameter("description", descriptionText.getText().toString());
		// push, comment and sign are fixed at 1 for every notice posted from this form.
		task.addParameter("push", "1");
		task.addParameter("comment", "1");
		task.addParameter("sign", "1");
		task.addParameter("voiceLength", Integer.toString(voiceLength));
		task.addParameter("pic", CropUtils.getResizeFiles(adapter.getFileList(), "broadcast"));
		// The clip is attached only when the file exists and a length was recorded, the same test
		// validate uses.
		if (file.exists() && voiceLength > 0) {
			task.addParameter("voice", file);
		}
		task.post(new PostCallback(this) {
			@Override
			protected void more() {
				// setResult must come before finishSubmit so the list activity receives REFRESH.
				setResult(REFRESH);
				finishSubmit();
			}
		});
	}

	@Override
	protected boolean validate() {
		boolean cancel = false;
		String title = titleText.getText().toString();
		String description = descriptionText.getText().toString();

		if (TextUtils.isEmpty(title)) {
			titleText.setError(getString(R.string.error_field_required));
			cancel = true;
		} else {
			File file = new File(path);
			// With a title present, the post is still refused unless it has text, at least one
			// image, or a recorded clip still on disk. For example, a title alone with its clip
			// deleted fails here.
			if (TextUtils.isEmpty(description) && adapter.getFileList().size() == 0
					&& (voiceLength == 0 || !file.exists())) {
				Toast.makeText(this, "广播内容、语音或图片必须输入一个", Toast.LENGTH_SHORT).show();
				cancel = true;
			}
		}
		return !cancel;
	}
}
