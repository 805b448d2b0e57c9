/*
 * Shows one extra-curricular activity: its creation date and time, description, optional photo,
 * comment list and list of uploaded results, and lets the user post and delete comments. The
 * RefreshableActivity base takes its request path from getPath() and hands the response bytes to
 * ok(). ok() fills the header views and stores the two lists in homeworkCommentList and lookList.
 * The index field picks which list is shown and filled: 1 for comments, 3 for uploaded results.
 * The comment tab, the look area and the "refreshactivitydetail" broadcast switch between the two
 * lists, and posting or deleting a comment calls refresh().
 */
package cn.com.minovio.child.module.classes.extracurriculum;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.module.classes.course.exercisebook.ExerciseDetailCommentAdapter;
import cn.com.minovio.child.module.classes.course.exercisebook.ExerciseDetailHomeworkAdapter;
import cn.com.minovio.child.util.UIUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ExtraCurricularDetailActivity extends RefreshableActivity {
	private TextView date;
	private TextView time;
	private TextView completeNum;
	private TextView commentNum;
	private TextView content;
	private ListView lvComment;
	private ListView lvLookExercise;
	private LinearLayout lookExercise;
	private LinearLayout llComment;
	private LinearLayout comment;
	private Button send;
	private ImageView photo;
	private EditText etCommentContent;
	private TextView checkOrSubmit;
	private ExerciseDetailCommentAdapter commentAdapter;
	private ExerciseDetailHomeworkAdapter lookAdapter;
	/**
	 * Comment objects from the latest ok() call. This is null until the first response arrives, so
	 * tapping the comment tab before then hands null to the adapter.
	 */
	private List<JSONullableObject> homeworkCommentList;
	private List<JSONullableObject> lookList;
	/**
	 * Taken from the "id" extra, defaulting to 0. It is sent as homeworkId when posting a comment
	 * and passed on to AddExtraCurricularActivity.
	 */
	private long activityId;
	private boolean completed;
	/**
	 * Chooses which list ok() fills: 3 fills the results list and any other value fills the
	 * comment list. The comment tab sets it to 1 and the broadcast receiver sets it to 3.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the views are set up and unregistered in onDestroy. Other screens send
		// "refreshactivitydetail" with a boolean "completed" extra to switch this screen to the
		// results list.
		registerReceiver(refreshActivtyDetailBroadcast, new IntentFilter("refreshactivitydetail"));
		activityId = getIntent().getLongExtra("id", 0);
		// Without the extra, index is 1 and the screen opens on the comment list with its input
		// bar.
		index = getIntent().getIntExtra("index", 1);
		completed = getIntent().getBooleanExtra("completed", false);
		date = (TextView) findViewById(R.id.tv_extra_curriculum_detail_date);
		time = (TextView) findViewById(R.id.tv_extra_curriculum_detail_time);
		completeNum = (TextView) findViewById(R.id.tv_extra_curriculum_detail_complete);
		content = (TextView) findViewById(R.id.tv_extra_curriculum_detail_content);
		commentNum = (TextView) findViewById(R.id.tv_extra_curriculum_detail_comment_nums);
		lookExercise = (LinearLayout) findViewById(R.id.ll_extra_curriculum_detail_look);
		lvLookExercise = (ListView) findViewById(R.id.lv_extra_curriculum_detail_look);
		llComment = (LinearLayout) findViewById(R.id.ll_extra_curriculum_detail_bottom);
		lvComment = (ListView) findViewById(R.id.lv_extra_curriculum_detail_comment);
		photo = (ImageView) findViewById(R.id.iv_extra_curriculum_detail_content);
		etCommentContent = (EditText) findViewById(R.id.et_extra_curriculum_detail);
		comment = (LinearLayout) findViewById(R.id.ll_extra_curriculum_detail_comment);
		send = (Button) findViewById(R.id.bt_extra_curriculum_detail);
		checkOrSubmit = (TextView) findViewById(R.id.tv_extra_curriculum_detail_look);

		// Index 1 shows the comment list and input bar. Every other value, such as 2 or 3, shows
		// the results list instead.
		if (index == 1) {
			lvLookExercise.setVisibility(View.GONE);
			llComment.setVisibility(View.VISIBLE);
			lvComment.setVisibility(View.VISIBLE);
		} else {
			lvLookExercise.setVisibility(View.VISIBLE);
			llComment.setVisibility(View.GONE);
			lvComment.setVisibility(View.GONE);
		}

		// A parent whose activity is not completed gets the submit label. Everyone else gets the
		// check label. The look click handler branches on this label text.
		if (Session.getInstance().isParents() && !completed) {
			checkOrSubmit.setText(R.string.extra_curricular_submit);
		} else {
			checkOrSubmit.setText(R.string.extra_curricular_check);
		}

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String commentContent = etCommentContent.getText().toString().trim();
				// The text is trimmed first, so whitespace-only input counts as empty. The literal
				// text "null" is also rejected.
				if (commentContent == null || "null".equals(commentContent) || commentContent.length() < 1) {
					Toast.makeText(ExtraCurricularDetailActivity.this, "内容不能为空", Toast.LENGTH_LONG).show();
				} else {
					HttpAsyncTask task = new HttpAsyncTask(ExtraCurricularDetailActivity.this);
					task.setPath("/homeworkComment");
					task.addParameter("homeworkId", activityId + "");
					task.addParameter("description", commentContent);
					task.post(new HttpAsyncTask.Callback() {

						@Override
						public void success(int statusCode, byte[] bs) {
							Toast.makeText(ExtraCurricularDetailActivity.this, "发送成功", Toast.LENGTH_LONG).show();
							// The input is cleared only on success, so after a failed post the
							// text stays for another try.
							refresh();
							etCommentContent.setText("");
						}

						@Override
						public void failure(int statusCode, byte[] bs) {
							Toast.makeText(ExtraCurricularDetailActivity.this, "发送失败", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});

		lookExercise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Branches on the label's current text rather than a flag. Only an exact match
				// with this literal shows the results list; any other label opens
				// AddExtraCurricularActivity.
				if ("查看成果".equals(checkOrSubmit.getText().toString())) {
					lvLookExercise.setVisibility(View.VISIBLE);
					llComment.setVisibility(View.GONE);
					lvComment.setVisibility(View.GONE);
					getLookAdapter().setList(lookList);
					getLookAdapter().notifyDataSetChanged();
					lvLookExercise.setAdapter(getLookAdapter());
					UIUtils.setListViewHeightBasedOnChildren(lvLookExercise);
				} else {
					Intent intent = new Intent(getContext(), AddExtraCurricularActivity.class);
					// Opens AddExtraCurricularActivity with index 2 and this activity's id. The
					// list adapter opens the same screen with index 1.
					intent.putExtra("index", 2);
					intent.putExtra("id", activityId);
					startActivity(intent);
				}
			}

		});

		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting index to 1 means the next ok(), for example after posting a comment,
				// fills the comment list rather than the results list.
				index = 1;
				lvLookExercise.setVisibility(View.GONE);
				llComment.setVisibility(View.VISIBLE);
				lvComment.setVisibility(View.VISIBLE);
				getCommentAdapter().setList(homeworkCommentList);
				getCommentAdapter().notifyDataSetChanged();
				lvComment.setAdapter(getCommentAdapter());
				UIUtils.setListViewHeightBasedOnChildren(lvComment);
			}
		});
		
		lvComment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// A long press reveals the delete view in the pressed row only. A new listener is
				// attached on each long press, bound to that row's position.
				TextView delete = (TextView) view.findViewById(R.id.tv_exercise_detail_delete);
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HttpAsyncTask task = new HttpAsyncTask(getContext());
						// The position indexes homeworkCommentList, which is the list last given
						// to the comment adapter in ok() or by the comment tab.
						task.setPath("/homeworkComment/" + homeworkCommentList.get(position).getLong("id"));
						task.delete(new HttpAsyncTask.Callback() {
							
							@Override
							public void success(int statusCode, byte[] bs) {
								Toast.makeText(getContext(), "删除成功", Toast.LENGTH_LONG).show();
								refresh();
							}
							
							@Override
							public void failure(int statusCode, byte[] bs) {
								Toast.makeText(getContext(), "删除失败", Toast.LENGTH_LONG).show();
							}
						});
					}
				});
				// Returning true consumes the long press.
				return true;
			}
		});
	}

	/**
	 * Created lazily and kept for the activity's lifetime, so each refresh reuses the same adapter
	 * and only swaps its list.
	 */
	private AbstractAdapter getCommentAdapter() {
		if (commentAdapter == null) {
			commentAdapter = new ExerciseDetailCommentAdapter(this);
		}
		return commentAdapter;
	}

	private AbstractAdapter getLookAdapter() {
		if (lookAdapter == null) {
			lookAdapter = new ExerciseDetailHomeworkAdapter(this);
		}
		return lookAdapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_extra_curricular_detail;
	}

	@Override
	protected int getTitleId() {
		return R.string.extra_curricular_detail;
	}

	@Override
	protected String getPath() {
		// Reads the "id" extra again, so the path ends in 0 when the extra is missing.
		return "/homework/v2/" + getIntent().getLongExtra("id", 0);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void ok(byte[] bs, boolean more) {
		final JSONullableObject object = new JSONullableObject(bs);
		if (object != null) {
			long timeanddate = object.getLong("createTime");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date dt = new Date(timeanddate);
			String sDateTime = sdf.format(dt);
			// The pattern "yyyy/MM/dd HH:mm" gives 16 characters: the date, a space at position
			// 10, then the time. substring(0, 11) keeps the date with its trailing space, and
			// substring(11) keeps "HH:mm".
			String dateStr = sDateTime.substring(0, 11);
			String timeStr = sDateTime.substring(11);
			if (date != null) {
				date.setText(dateStr);
			}
			if (time != null) {
				time.setText(timeStr);
			}
			long total = object.getLong("total");
			final long id = object.getLong("id");
			long pic = object.getLong("pic");
			final long schoolId = object.getLong("schoolId");
			String description = object.getString("description");
			if (content != null) {
				content.setText(description);
			}
			if (pic > 0 && photo != null) {
				photo.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl() + "/" + schoolId + "/homework/" + id + "@l.jpg", photo);
				photo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), ImageActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// ImageActivity receives a one-element URL list and starts at index 0.
						intent.putExtra("urlList", (Serializable) Arrays.asList(
										ChildApplication.education.getFileUrl() + "/" + object.getLong("schoolId") + "/homework/"
												+ object.getLong("id") + "@l.jpg"));
						intent.putExtra("index", 0);
						v.getContext().startActivity(intent);
					}
				});
			}
			homeworkCommentList = object.getList("homeworkCommentList");
			lookList = object.getList("homeworkUploadList");
			if (commentNum != null) {
				commentNum.setText("(" + homeworkCommentList.size() + ")");
			}
			if (completeNum != null) {
				// Shows the number of uploads received out of the activity's total, for example
				// "(3/20)" when three of twenty have uploaded.
				completeNum.setText("(" + lookList.size() + "/" + total + ")");
			}

			// Only the list matching index is pushed into an adapter. The other list is kept in
			// its field until its tab is tapped.
			if (index == 3) {
				getLookAdapter().setList(lookList);
				getLookAdapter().notifyDataSetChanged();
				lvLookExercise.setAdapter(getLookAdapter());
				UIUtils.setListViewHeightBasedOnChildren(lvLookExercise);
			} else {
				getCommentAdapter().setList(homeworkCommentList);
				getCommentAdapter().notifyDataSetChanged();
				lvComment.setAdapter(getCommentAdapter());
				UIUtils.setListViewHeightBasedOnChildren(lvComment);
			}
		}
	}

	private BroadcastReceiver refreshActivtyDetailBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// index is set to 3 before refresh() so that the reloaded response fills the results
			// list.
			index = 3;
			refresh();
			completed = intent.getBooleanExtra("completed", false);
			// The label switches to check only when the broadcast reports completion. A false or
			// missing extra leaves the current label unchanged.
			if (completed) {
				checkOrSubmit.setText(R.string.extra_curricular_check);
			}
			lvLookExercise.setVisibility(View.VISIBLE);
			llComment.setVisibility(View.GONE);
			lvComment.setVisibility(View.GONE);
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, then broadcasts "refresh" so listeners
		// for that action can reload.
		unregisterReceiver(refreshActivtyDetailBroadcast);
		Intent in = new Intent("refresh");
		sendBroadcast(in);
	}
}
