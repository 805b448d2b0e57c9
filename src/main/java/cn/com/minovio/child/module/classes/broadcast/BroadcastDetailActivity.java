/*
 * Shows one broadcast, named by the intent's "id" extra, and lets the user comment on it, delete
 * it, or sign for it. ok() receives the broadcast's JSON and keeps it in object. It fills the
 * header, text, scope, images and voice button, then loads up to 100 comments into commentAdapter.
 * Pull-down and a successful comment both call refresh(). The session role picks what the
 * top-right label does: teachers get a "more" popup or a confirmed delete, and parents get a sign
 * action, by tapping or by scrolling to the bottom. Later click and touch handlers read object, so
 * they rely on ok() having run.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.HttpAsyncTask.Callback;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.callback.DeleteCallback;
import cn.com.minovio.child.component.HeightListView;
import cn.com.minovio.child.module.VoiceClickListener;
import cn.com.minovio.child.util.DateUtils;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.gridview.NonScrollGridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;

import org.simple.eventbus.EventBus;

public class BroadcastDetailActivity extends RefreshableActivity implements
		OnClickListener {

	/**
	 * Passed to setResult after a delete; BroadcastFragment reloads its list when it sees result
	 * code 0.
	 */
	private static final int REFRESH = 0;
	private PullToRefreshScrollView mScrollView;

	private TextView titleText;
	private TextView deleteText;
	private TextView timeText;
	private TextView teacherText;
	private TextView scopeText;
	private TextView descriptionText;
	private LinearLayout commentAddLayout;

	private ImageView voiceImage;

	private NonScrollGridView gridView;
	private BroadcastImageAdapter adapter;

	private EditText commentEdit;
	private ImageView commentSubmitImage;

	private HeightListView commentListView;

	/**
	 * Read from the "id" extra, 0 when absent; getPath, moreClick and the sign requests read the
	 * same extra again instead of this field, so both always agree.
	 */
	private long id;

	private BroadcastCommentAdapter commentAdapter;

	/**
	 * Last parsed broadcast, set in ok(); the scope click and the scroll-to-sign listener read
	 * flags and type from it.
	 */
	private JSONullableObject object;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = this.getIntent().getLongExtra("id", 0);
		init();
		// Must follow init(), because it attaches listeners to views that init() looks up.
		this.setListeners();
	}

	private void setListeners() {
		commentSubmitImage.setOnClickListener(new commentSubmitClick());
		mScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						refresh();
					}
				});
	}

	private void init()
	{
		titleText = (TextView) findViewById(R.id.broadcast_title);
		timeText = (TextView) findViewById(R.id.broadcast_time);
		teacherText = (TextView) findViewById(R.id.broadcast_teacher);
		deleteText = (TextView) findViewById(R.id.text);
		scopeText = (TextView) findViewById(R.id.broadcast_scope);
		descriptionText = (TextView) findViewById(R.id.broadcast_content);
		commentAddLayout = (LinearLayout) findViewById(R.id.comment_add);
		gridView = (NonScrollGridView) findViewById(R.id.broadcast_pic_grid);
		voiceImage = (ImageView) findViewById(R.id.broadcast_voice);
		commentEdit = (EditText)this.findViewById(R.id.broadcast_detail_comment_add);
		commentListView = (HeightListView)this.findViewById(R.id.broadcast_detail_comment);
		commentSubmitImage = (ImageView)this.findViewById(R.id.broadcast_detail_comment_submit);
		mScrollView = (PullToRefreshScrollView) this.findViewById(R.id.home_listview);
		// Only pull-down is enabled, so there is no load-more gesture at the bottom.
		mScrollView.setMode(Mode.PULL_DOWN_TO_REFRESH);
		mScrollView.setOnTouchListener(new TouchListenerImpl());
		adapter = new BroadcastImageAdapter(this, R.layout.list_broadcast_pic);
		gridView.setAdapter(adapter);
		// Sizes the grid while it is still empty; ok() repeats this after the images are set.
		UIUtils.setGridViewHeightBasedOnChildren(gridView, 1);
		commentAdapter = new BroadcastCommentAdapter(this);
		commentListView.setAdapter(commentAdapter);
	}
	/**
	 * Built once, on the first response in ok(), and reused on later refreshes; stopped in onStop
	 * and onDestroy so playback ends when the screen is left.
	 */
	private VoiceClickListener voiceClickListener;

	@Override
	protected void onStop() {
		if (voiceClickListener != null) {
			voiceClickListener.stop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (voiceClickListener != null) {
			voiceClickListener.stop();
		}
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_broadcast;
	}

	@Override
	protected String getPath() {
		return "/broadcast/" + getIntent().getLongExtra("id", 0);
	}

	protected String getTag() {
		return "broadcast";
	}

	@Override
	protected void ok(byte[] response, boolean isRefresh) {
		object = new JSONullableObject(response);
		// A null toString is taken to mean no usable broadcast (for example, one already deleted):
		// a toast is shown and the screen closes.
		if (object.toString() == null) {
			Toast.makeText(this.getContext(), "内容获取失败(消息是否已被删除？)",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			titleText.setText(object.getString("title"));
			// Every broadcast makes the scope label clickable, but onClick only reacts for type 1.
			scopeText.setOnClickListener(this);
			timeText.setText(DateUtils.format(object.getLong("createTime")));

			teacherText.setText(object.getString("createTeacherName"));
			// A missing description is shown as an empty string rather than left unset.
			descriptionText
					.setText(object.getString("description") == null ? ""
							: object.getString("description"));
			descriptionText.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Returning false leaves the long click unconsumed, so other long-press
					// handling on the view still runs.
					setClipBoard(object.getString("description"));
					Toast.makeText(BroadcastDetailActivity.this, "已复制到剪贴板",
							Toast.LENGTH_SHORT).show();
					return false;
				}
			});
			// The comment input row is shown only when the server's "comment" flag is true.
			if (object.getBoolean("comment")) {
				commentAddLayout.setVisibility(View.VISIBLE);
			} else {
				commentAddLayout.setVisibility(View.GONE);
			}
			// Types 0 and 1 get fixed labels and type 2 gets the class name from BroadcastHelper;
			// any other type leaves the label text unchanged.
			switch (object.getInt("type")) {
			case 0:
				scopeText.setText("全校广播");
				break;

			case 1:
				scopeText.setText("年级广播");
				break;
			case 2:
				scopeText.setText(BroadcastHelper.getScope(object));
				break;
			}
			
			// For teachers, a broadcast that needs signing gets a "more" popup, and any other
			// broadcast gets a direct delete behind a confirmation dialog.
			if (Session.getInstance().isTeacher()) {
				if (object.getBoolean("sign")) {
					deleteText.setText("更多");
					deleteText.setVisibility(View.VISIBLE);
					deleteText.setOnClickListener(new moreClick());
				} else {
					deleteText.setText("删除");
					deleteText.setVisibility(View.VISIBLE);
					deleteText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(final View v) {
							new AlertDialog.Builder(v.getContext())
							.setTitle("删除公告")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											HttpAsyncTask task = new HttpAsyncTask(
													getContext());
											task.setPath("/broadcast/" + id);
											task.setMessage("删除中...");
											task.delete(new DeleteCallback(
													v.getContext()) {
												@Override
												protected void more() {
													// The REFRESH result tells the list that opened this
													// screen to reload before this screen closes.
													setResult(REFRESH);
													finish();
												}

											});
										}
									})
							.setNegativeButton("取消", null)
							.show();
						}
					});
				}
			} else if (Session.getInstance().isParents()) {
				// Parents see the label only when signing is required; signed 0 makes it a sign
				// button, and anything else shows a disabled "已签收".
				if (object.getBoolean("sign")) {
					deleteText.setVisibility(View.VISIBLE);
					if (object.getInt("signed") == 0) {
						deleteText.setText("请签收");
						deleteText.setOnClickListener(new signClick());
					} else {
						deleteText.setClickable(false);
						deleteText.setText("已签收");
					}
				}

			}
			
			// The null check keeps a refresh from replacing a listener that may be playing.
			if (voiceClickListener == null) {
				File voice = new File(Helper.getPath("broadcast",
						object.getLong("id") + ".amr"));
				// The remote file is fileUrl/schoolId/broadcast/{id}/voice.amr, and the local copy
				// is {id}.amr under Helper's "broadcast" path; for id 42 those end in
				// /broadcast/42/voice.amr and 42.amr.
				String voiceUrl = ChildApplication.education.getFileUrl()
						+ "/" + Session.getInstance().getSchoolId()+ "/broadcast/"
						+ object.getLong("id") + "/" + "voice.amr";
				voiceClickListener = new VoiceClickListener(this, voiceImage,
						null, null, object.getInt("voiceLength"), voiceUrl,
						voice);
				voiceImage.setOnClickListener(voiceClickListener);
				voiceImage.setOnLongClickListener(voiceClickListener);
			}
			// Shown only for a non-zero voiceLength; nothing here hides it again on a later
			// refresh.
			if (object.getInt("voiceLength") != 0) voiceImage.setVisibility(View.VISIBLE);
			// The grid is rebuilt from the broadcast id and its pic and updateTime fields, then
			// resized to fit.
			adapter.setSchoolImage("broadcast", object.getLong("id"),
					object.getInt("pic"), object.getLong("updateTime"));
			adapter.notifyDataSetChanged();
			UIUtils.setGridViewHeightBasedOnChildren(gridView, 1);

			HttpAsyncTask task = new HttpAsyncTask(this);
			task.setPath("/broadcastComment");
			task.addParameter("page", "0");
			// Only page 0 with 100 rows is requested, so at most the first 100 comments appear.
			task.addParameter("rows", "100");
			task.addParameter("broadcastId", Long.toString(id));
			task.get(new AuthorizedCallback(this,mScrollView) {

				@Override
				public void logined(byte[] response) {
					getAdapter().setList(JSONUtils.nullableList(response));
					getAdapter().notifyDataSetChanged();
				}
			});
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {


		// Only request code 1 triggers a refresh, whatever the result code; other codes go to the
		// superclass.
		switch (requestCode) {

		case 1:
			refresh();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	private BroadcastCommentAdapter getAdapter()
	{
		return commentAdapter;
	}

	@Override
	protected int getTitleId() {
		return R.string.broadcastDetail;
	}

	@SuppressLint("NewApi")
	public void setClipBoard(String string) {
		// From Honeycomb on, the text goes through ClipData; older systems use the android.text
		// clipboard.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("label", string);
			clipboard.setPrimaryClip(clip);
		}else{
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(string);
		}
	}

	class commentSubmitClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			String comment = commentEdit.getText().toString();
			// An empty comment marks the field with an error and sends nothing.
			if (TextUtils.isEmpty(comment)) {
				commentEdit
						.setError(getString(R.string.error_field_required));
			}else
			{
				HttpAsyncTask task = new HttpAsyncTask(v.getContext());
				task.setPath("/broadcastComment");
				task.setMessage("保存中...");
				task.addParameter("broadcastId", id + "");
				task.addParameter("description", commentEdit.getText().toString());
				task.post(new Callback() {

					@Override
					public void success(int arg0, byte[] arg1) {
						Toast.makeText(BroadcastDetailActivity.this, "保存成功！",
								Toast.LENGTH_SHORT).show();
						commentEdit.setText("");
						( (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,2); //关闭软键盘
						// Calls refresh(), the same call pull-down uses, so the new comment shows.
						refresh();
					}

					@Override
					public void failure(int arg0, byte[] arg1) {
						Toast.makeText(BroadcastDetailActivity.this, "保存失败！",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

		}
	}

	class deleteClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Confirms, then deletes; unlike the teacher's inline delete, it sets no result and
			// does not finish.
			new AlertDialog.Builder(BroadcastDetailActivity.this).setTitle("删除广播")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							HttpAsyncTask task = new HttpAsyncTask(
									BroadcastDetailActivity.this);
							task.setPath("/broadcast/" + id);
							task.setMessage("删除中...");
							task.delete(new DeleteCallback(
									BroadcastDetailActivity.this));
						}
					}).setNegativeButton("取消", null).show();
		}
	}

	class moreClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The popup gets the broadcast id and this activity.
			BroadcastPopupWindow window = new BroadcastPopupWindow(
					v.getContext(), getIntent().getLongExtra("id", 0),BroadcastDetailActivity.this);
			window.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	//滑动到底部时，家长自动签收广播
	private class TouchListenerImpl implements OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent mv) {

			// Only moves are handled, and returning false lets the scroll view keep processing
			// every touch.
			switch (mv.getAction()) {

			case MotionEvent.ACTION_MOVE:
				// Runs on every ACTION_MOVE and posts a sign request when the inner ScrollView sits
				// exactly at the bottom. Example: scrollY 600 plus height 800 matches content
				// height 1400.
				ScrollView scrollView = mScrollView.getRefreshableView();
				int scrollY = scrollView.getScrollY();
				int height = scrollView.getHeight();

				int scrollViewMeasuredHeight = scrollView.getChildAt(0)
						.getMeasuredHeight();

				if ((scrollY + height) == scrollViewMeasuredHeight) {
					if (Session.getInstance().isParents()) {

						// Only an unsigned notice, and not while a sign request is in flight or
						// after one succeeded (the label is then no longer clickable).
						if (object.getBoolean("sign") && object.getInt("signed") == 0 && deleteText.isClickable()) {
							// Disabling the label first stops repeated move events from posting
							// more sign requests; failure enables it again.
							deleteText.setClickable(false);
							HttpAsyncTask task = new HttpAsyncTask(
									BroadcastDetailActivity.this);
							task.setPath("/broadcastSign");
							task.addParameter(
									"broadcastId",
									Long.toString(getIntent().getLongExtra("id",
											0)));
							task.post(new Callback() {

								@Override
								public void success(int arg0, byte[] arg1) {

									Toast.makeText(BroadcastDetailActivity.this, "签收成功", Toast.LENGTH_SHORT).show();
									// After success the label stays unclickable, so further
									// scrolling to the bottom signs nothing more.
									deleteText.setText("已签收");
								}

								@Override
								public void failure(int arg0, byte[] arg1) {
									deleteText.setClickable(true);
									Toast.makeText(BroadcastDetailActivity.this, "签收失败"+arg0,Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
				break;
			}

			return false;
		}

	}

	class signClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Disabled before the request so a second tap cannot sign twice; failure enables it
			// again.
			deleteText.setClickable(false);
			HttpAsyncTask task = new HttpAsyncTask(
					BroadcastDetailActivity.this);
			task.setPath("/broadcastSign");
			task.addParameter("broadcastId", Long.toString(getIntent()
					.getLongExtra("id", 0)));
			task.post(new Callback() {

				@Override
				public void success(int arg0, byte[] arg1) {
					Toast.makeText(BroadcastDetailActivity.this, "签收成功",
							Toast.LENGTH_SHORT).show();
					deleteText.setText("已签收");
					//刷新广播主列表
					EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.broadcast_refresh");
				}

				@Override
				public void failure(int arg0, byte[] arg1) {
					deleteText.setClickable(true);
					Toast.makeText(BroadcastDetailActivity.this, "签收失败" + arg0,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Only type 1 opens a dialog, since its label reads just "年级广播" and the dialog shows the
		// grade list from BroadcastHelper.
		if (v == scopeText) {
			switch (object.getInt("type")) {
				case 1: {
					new AlertDialog.Builder(v.getContext())
							.setTitle(BroadcastHelper.getScope(object))
							.setNegativeButton("我知道了", null).show();
					break;
				}
			}
		}
	}
}
