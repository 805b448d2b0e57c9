/*
 * Builds the chat from intent extras, loads pages of messages through load, and sends new messages
 * through newSendTask. refresh resets page to 0 and replaces the adapter's list, while refreshMore
 * advances page and appends. Text and voice sends both end in SendCallback, which reloads the
 * first page so the new message shows at the bottom.
 */
package cn.com.minovio.child.module.classes.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.module.VoiceTouchListener;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.List;

/**
 * One-to-one chat with the user given by the extras userType (0 teacher, 1 parent), userId and
 * userName. The server sends the messages newest first and MessageAdapter draws them bottom up;
 * pulling the list down loads the next, older page on top. Text is sent with the send button,
 * voice by holding the voice button.
 */
public class MessageActivity extends ChatActivity implements Refreshable {
	private int userType;
	private long userId;
	private String userName;
	private PullToRefreshListView listView;
	private MessageAdapter adapter;
	private EditText messageEdit;
	/** Zero-based page of the last request, 10 messages a page. */
	private long page = 0;
	/** Recording goes to pathTemp; a take long enough is copied to path and sent from there. */
	private String pathTemp;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		userType = getIntent().getIntExtra("userType", 0);
		userId = getIntent().getLongExtra("userId", 0);
		userName = getIntent().getStringExtra("userName");
		pathTemp = Helper.getPath("message", "voice_temp.amr");
		path = Helper.getPath("message", "voice.amr");
		// Creates the directory of path before any recording can start. A directory that already
		// exists is left as it is.
		new File(path).getParentFile().mkdirs();

		((TextView) findViewById(R.id.head_title)).setText(userName);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new MessageAdapter(this);
		listView = (PullToRefreshListView) findViewById(R.id.message_list);
		// Only pulling down is enabled, and here it loads older messages rather than refreshing.
		listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshMore();
			}
		});

		messageEdit = (EditText) findViewById(R.id.message_edit);
		Button sendButton = (Button) findViewById(R.id.message_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so a message of only spaces counts as empty and is refused before any
				// request is made.
				String description = messageEdit.getText().toString().trim();
				if (description.length() == 0) {
					Toast.makeText(MessageActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Type 0 marks text. The box is cleared only after the server accepts the
					// message, so a failed send keeps the typed text.
					HttpAsyncTask task = newSendTask(0);
					task.addParameter("description", description);
					task.post(new SendCallback() {
						@Override
						void sent() {
							messageEdit.setText("");
						}
					});
				}
			}
		});

		Button voiceButton = (Button) findViewById(R.id.message_voice);
		voiceButton.setOnTouchListener(new VoiceTouchListener(this, voiceButton, pathTemp, path,
				new VoiceTouchListener.VoiceRecordedListener() {
					@Override
					public void recorded(int length) {
						// Type 2 marks voice. The file uploaded is the copy at path, sent together
						// with the length the listener reported.
						HttpAsyncTask task = newSendTask(2);
						task.addParameter("voiceLength", Integer.toString(length));
						task.addParameter("voice", new File(path));
						task.post(new SendCallback());
					}
				}));

		refresh();
	}

	/**
	 * A POST to /message addressed to this chat's user; type 0 is text, 2 is voice.
	 */
	private HttpAsyncTask newSendTask(int type) {
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/message");
		task.setMessage("发送中...");
		// userType and userId name the other side of the chat, so every send goes to the user this
		// screen was opened for.
		task.addParameter("userType", Integer.toString(userType));
		task.addParameter("userId", Long.toString(userId));
		task.addParameter("type", Integer.toString(type));
		return task;
	}

	/**
	 * Reloads the newest page after a message went out.
	 */
	private class SendCallback implements HttpAsyncTask.Callback {
		/**
		 * A hook that runs before the list reloads. The empty default serves voice sends.
		 */
		void sent() {
		}

		@Override
		public void success(int statusCode, byte[] body) {
			sent();
			// Goes back to page 0 and drops any older pages loaded so far.
			refresh();
		}

		@Override
		public void failure(int statusCode, byte[] body) {
			Toast.makeText(MessageActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	private String getUrl() {
		// With page 0 and rows 10, the request returns the newest ten messages; page 1 returns the
		// next ten older ones.
		return URLUtils.url("/message", "userType", Integer.toString(userType), "userId", Long.toString(userId),
				"page", Long.toString(page), "rows", "10");
	}

	@Override
	public void refresh() {
		// Resetting page first makes later refreshMore calls count from the newest page.
		page = 0;
		load(false);
	}

	private void refreshMore() {
		// Incremented before the request, so the URL that load builds asks for the next page.
		page++;
		load(true);
	}

	private void load(final boolean more) {
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath(getUrl());
		task.get(new AuthorizedCallback(this, (ProgressDialog) null) {
			@Override
			public void logined(byte[] bytes) {
				// Stops the pull spinner first, for either kind of load.
				listView.onRefreshComplete();
				List<JSONullableObject> list = JSONUtils.nullableList(bytes);
				// If no list exists yet, even a "more" load falls back to setList.
				if (more && adapter.getList() != null) {
					// An older page goes after the newer ones, which the adapter draws above them.
					adapter.getList().addAll(list);
				} else {
					adapter.setList(list);
				}
				// Passes the chat partner along with the change notice.
				adapter.notifyDataSetChanged(userType, userId);
				if (!more) {
					// After a fresh load, jumping to the last position shows the newest message,
					// which the adapter draws at the bottom. After loading more, the position is
					// left alone so the reader stays in place.
					listView.getRefreshableView().setSelection(adapter.getCount());
				}
			}

			@Override
			public void failure(int statusCode, byte[] bytes) {
				// Runs before super.failure, so the spinner stops whatever the base class does
				// next.
				listView.onRefreshComplete();
				super.failure(statusCode, bytes);
			}
		});
	}

	@Override
	public Context getContext() {
		return this;
	}
}
