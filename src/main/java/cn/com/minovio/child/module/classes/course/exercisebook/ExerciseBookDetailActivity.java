/*
 * Shows one homework item fetched from "/homework/v2/<id>" and switches between two panels: the
 * uploaded submissions and the comment thread with its input bar. ok() parses the JSON bytes it
 * receives and fills in the date, time, text, optional picture and counts. It then binds whichever
 * list the index field selects: 3 means submissions, any other value means comments. Posting or
 * deleting a comment calls refresh() again on success, and a "refreshhomeworkdetail" broadcast
 * forces the submissions panel and reloads. The receiver is registered in onCreate and
 * unregistered in onDestroy, which also broadcasts "refresh".
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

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
import cn.com.minovio.child.util.UIUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 作业本详情界面
 */
public class ExerciseBookDetailActivity extends RefreshableActivity {

	/**
	 * comment and lookExercise are the tappable panel headers; llComment is shown and hidden
	 * together with lvComment.
	 */
	private LinearLayout comment, lookExercise, llComment;
	/**
	 * Set from the intent and again from the broadcast; it only decides which label checkOrLook
	 * shows.
	 */
	private boolean completed;
	private String courseName, courseId;
	/**
	 * 3 selects the submissions panel and anything else selects comments; ok() reads it to pick
	 * the list to bind, so it must be set before a reload.
	 */
	private int index;
	private ListView lvLookExercise, lvComment;// 作业本，评论列表
	private TextView completeNum, commentNum, date, time;// 完成数，评论数,日期，时间
	private TextView content, checkOrLook;// 作业本文本内容
	private ImageView commentArrow, detailArrow, photo;
	/**
	 * Both are filled in ok() and stay null when the response lacks the matching key.
	 */
	private List<JSONullableObject> homeworkCommentList, lookList;
	/**
	 * Set in refresh(), so it is 0 until the first refresh and whenever the "id" extra is missing.
	 */
	private long homeworkId;
	private EditText etCommentContent;
	private Button send;
	private ExerciseDetailHomeworkAdapter lookAdapter;
	private ExerciseDetailCommentAdapter commentAdapter;

	/**
	 * Created lazily once, so tab switches and reloads reuse the same adapter instance.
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
		return R.layout.activity_exercise_book_detail;
	}

	@Override
	protected int getTitleId() {
		return R.string.exercise_detail;
	}

	@Override
	protected String getPath() {
		// A missing "id" extra gives "/homework/v2/0".
		return "/homework/v2/" + getIntent().getLongExtra("id", 0);
	}

	@Override
	public void refresh() {
		super.refresh();
		// homeworkId is what comment posting and the submit intent send. Without a
		// "courseId" extra, courseId becomes "0".
		homeworkId = getIntent().getLongExtra("id", 0);
		courseName = getIntent().getStringExtra("courseName");
		courseId = Long.toString(getIntent().getLongExtra("courseId", 0));
	}

	private BroadcastReceiver refreshHomeworkDetailBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// index is set before refresh() so that the reloaded data binds to the submissions
			// list.
			index = 3;
			refresh();
			completed = intent.getBooleanExtra("completed", false);
			// This only switches the label to check; a false flag never switches it back to
			// submit.
			if (completed) {
				checkOrLook.setText(R.string.exercisebook_check);
			}
			lvLookExercise.setVisibility(View.VISIBLE);
			llComment.setVisibility(View.GONE);
			lvComment.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must stay paired with the unregisterReceiver in onDestroy.
		registerReceiver(refreshHomeworkDetailBroadcast, new IntentFilter(
				"refreshhomeworkdetail"));
		completed = getIntent().getBooleanExtra("completed", false);
		index = getIntent().getIntExtra("index", 1);
		initView();
		detailArrow = (ImageView) findViewById(R.id.detail_arrow);
		commentArrow = (ImageView) findViewById(R.id.comment_arrow);
		// Parents whose homework is not completed get the submit label; everyone else gets check.
		// The label text later decides what tapping lookExercise does.
		if (Session.getInstance().isParents() && !completed) {
			checkOrLook.setText(R.string.exercisebook_submit);
		} else {
			checkOrLook.setText(R.string.exercisebook_check);
		}

		// The starting panel comes from the "index" extra, which defaults to 1 (comments).
		if (index == 3) {
			lvLookExercise.setVisibility(View.VISIBLE);
			commentArrow.setVisibility(View.INVISIBLE);
			detailArrow.setVisibility(View.VISIBLE);
			llComment.setVisibility(View.GONE);
			lvComment.setVisibility(View.GONE);
		} else {
			lvLookExercise.setVisibility(View.GONE);
			detailArrow.setVisibility(View.INVISIBLE);
			commentArrow.setVisibility(View.VISIBLE);
			llComment.setVisibility(View.VISIBLE);
			lvComment.setVisibility(View.VISIBLE);
		}
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String commentContent = etCommentContent.getText().toString()
						.trim();

				// Blank input or the literal text "null" is rejected with a toast and nothing is
				// sent.
				if (commentContent == null || "null".equals(commentContent)
						|| commentContent.length() < 1) {
					Toast.makeText(ExerciseBookDetailActivity.this, "内容不能为空",
							Toast.LENGTH_LONG).show();
				} else {
					HttpAsyncTask task = new HttpAsyncTask(
							ExerciseBookDetailActivity.this);
					// POSTs homeworkId and the trimmed text. On success it reloads and clears the
					// input; on failure the typed text is kept.
					task.setPath("/homeworkComment");
					task.addParameter("homeworkId", homeworkId + "");
					task.addParameter("description", commentContent);
					task.post(new HttpAsyncTask.Callback() {
						@Override
						public void success(int statusCode, byte[] bs) {
							Toast.makeText(ExerciseBookDetailActivity.this,
									"发送成功", Toast.LENGTH_LONG).show();
							refresh();
							etCommentContent.setText("");
						}

						@Override
						public void failure(int statusCode, byte[] bs) {
							Toast.makeText(ExerciseBookDetailActivity.this,
									"发送失败", Toast.LENGTH_LONG).show();
						}
					});
				}

			}
		});

		lookExercise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The label acts as the mode switch. Text containing "查看" shows the submissions
				// list; any other label opens AddExerciseBookActivity to submit this homework.
				if (checkOrLook.getText().toString().contains("查看")) {
					lvLookExercise.setVisibility(View.VISIBLE);
					commentArrow.setVisibility(View.INVISIBLE);
					detailArrow.setVisibility(View.VISIBLE);
					llComment.setVisibility(View.GONE);
					lvComment.setVisibility(View.GONE);
					getLookAdapter().setList(lookList);
					getLookAdapter().notifyDataSetChanged();
					lvLookExercise.setAdapter(getLookAdapter());
					UIUtils.setListViewHeightBasedOnChildren(lvLookExercise);
				} else {
					Intent intent = new Intent(getContext(),
							AddExerciseBookActivity.class);
					intent.putExtra("homeworkId", homeworkId);
					// courseId goes out as a String, the form refresh() produced.
					intent.putExtra("courseId", courseId);
					intent.putExtra("courseName", courseName);
					intent.putExtra("index", 2);
					startActivity(intent);
				}

			}
		});

		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Resetting index makes the next reload, such as after sending a comment, bind the
				// comments list.
				index = 1;
				lvLookExercise.setVisibility(View.GONE);
				detailArrow.setVisibility(View.INVISIBLE);
				commentArrow.setVisibility(View.VISIBLE);
				llComment.setVisibility(View.VISIBLE);
				lvComment.setVisibility(View.VISIBLE);
				getCommentAdapter().setList(homeworkCommentList);
				getCommentAdapter().notifyDataSetChanged();
				lvComment.setAdapter(getCommentAdapter());
				UIUtils.setListViewHeightBasedOnChildren(lvComment);
			}
		});
		// A long press reveals that row's delete view and wires it to DELETE the comment at this
		// position. Returning true consumes the press.
		lvComment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				TextView delete = (TextView) view
						.findViewById(R.id.tv_exercise_detail_delete);
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						HttpAsyncTask task = new HttpAsyncTask(getContext());
						task.setPath("/homeworkComment/"
								+ homeworkCommentList.get(position).getLong("id"));
						task.delete(new HttpAsyncTask.Callback() {
							@Override
							public void success(int statusCode, byte[] bs) {
								Toast.makeText(getContext(), "删除成功",
										Toast.LENGTH_LONG).show();
								refresh();
							}

							@Override
							public void failure(int statusCode, byte[] bs) {
								Toast.makeText(getContext(), "删除失败",
										Toast.LENGTH_LONG).show();
							}
						});
					}
				});

				return true;
			}
		});
	}

	private void initView() {
		date = (TextView) findViewById(R.id.tv_exercisebook_detail_date);
		time = (TextView) findViewById(R.id.tv_exercisebook_detail_time);
		completeNum = (TextView) findViewById(R.id.tv_exercisebook_detail_complete);
		content = (TextView) findViewById(R.id.tv_exercisebook_detail_content);
		commentNum = (TextView) findViewById(R.id.tv_exercisebook_detail_comment_nums);
		lookExercise = (LinearLayout) findViewById(R.id.ll_exercisebook_detail_look);
		lvLookExercise = (ListView) findViewById(R.id.lv_exercisebook_detail_look);
		llComment = (LinearLayout) findViewById(R.id.ll_exercisebook_detail_bottom);
		lvComment = (ListView) findViewById(R.id.lv_exercisebook_detail_comment);
		photo = (ImageView) findViewById(R.id.iv_exercisebook_detail_content);
		etCommentContent = (EditText) findViewById(R.id.et_exercisebook_detail);
		send = (Button) findViewById(R.id.bt_exercisebook_detail);
		comment = (LinearLayout) findViewById(R.id.ll_exercisebook_detail_comment);
		checkOrLook = (TextView) findViewById(R.id.tv_exercisebook_detail_look);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void ok(byte[] bs, boolean more) {
		final JSONullableObject object = new JSONullableObject(bs);
		if (object != null) {
			long timeanddate = object.getLong("createTime");
			// The pattern "yyyy/MM/dd HH:mm" always yields 16 characters. The first 11 are the
			// date plus its trailing space, and the remaining 5 are "HH:mm".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date dt = new Date(timeanddate);
			String sDateTime = sdf.format(dt);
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
			// The picture is shown only when pic > 0. Its URL joins the file base URL, schoolId,
			// "homework", the homework id and "@l.jpg".
			if (pic > 0 && photo != null) {
				photo.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						ChildApplication.education.getFileUrl() + "/" + schoolId + "/" + "homework" + "/" + id + "@l.jpg",
						photo);
				// Tapping opens ImageActivity with a one-element URL list at position 0. NEW_TASK
				// is added because it starts from the view's context.
				photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(),
								ImageActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("urlList", (Serializable) Arrays
								.asList(ChildApplication.education.getFileUrl() + "/" + object.getLong("schoolId") + "/"
										+ "homework" + "/" + object
										.getLong("id") + "@l.jpg"));
						intent.putExtra("index", 0);
						v.getContext().startActivity(intent);
					}
				});
			}
			// Nulling first means a response without the key leaves the list null and the count
			// shows "(0)".
			homeworkCommentList = new ArrayList<JSONullableObject>();
			homeworkCommentList = null;
			if (object.getList("homeworkCommentList") != null) {
				homeworkCommentList = object.getList("homeworkCommentList");
				if (commentNum != null) {
					commentNum.setText("(" + homeworkCommentList.size() + ")");
				}
			} else {
				if (commentNum != null) {
					commentNum.setText("(0)");
				}
			}
			lookList = new ArrayList<JSONullableObject>();
			lookList = null;
			if (object.getList("homeworkUploadList") != null) {
				lookList = object.getList("homeworkUploadList");
			}
			if (completeNum != null) {
				// Shows uploads out of total, e.g. 3 uploads with total 10 gives "(3/10)"; a null
				// list counts as 0.
				completeNum.setText("(" + (lookList == null ? 0 : lookList.size()) + "/" + total + ")");
			}

			// Only the selected panel is bound here; the other gets its data when its header is
			// tapped.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Announces the "refresh" action to any receiver registered for it.
		unregisterReceiver(refreshHomeworkDetailBroadcast);
		Intent in = new Intent("refresh");
		sendBroadcast(in);
	}
}
