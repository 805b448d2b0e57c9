/*
 * RefreshableListActivity loads the list through url(), getAdapter() and ok(). This class adds
 * three things: storing the open time, the send box, and jumping to the bottom after a full
 * reload. A successful send clears the box and calls refresh(), so the new message arrives through
 * the normal list load instead of being added locally.
 */
package cn.com.minovio.child.module.classes.classmate;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

/**
 * The class group chat of the session's class: GET /message/class?classesId= gives the messages
 * newest first, which ClassesMessageAdapter shows oldest at the top; a text is sent with POST
 * /message/class. Opening it stores "chatTime", from which the chat list counts unread messages.
 */
public class ClassesMessageActivity extends RefreshableListActivity {
	/**
	 * Created once in getAdapter and reused; ok() reads its count to scroll.
	 */
	private ClassesMessageAdapter adapter;
	private EditText messageEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences.Editor spEditor = Helper.getSharedPreferences(this).edit();
		// Written when the screen opens, not when it closes; commit writes the change at once.
		spEditor.putLong("chatTime", System.currentTimeMillis());
		spEditor.commit();
		messageEdit = (EditText) findViewById(R.id.message_text);
		TextView sendText = (TextView) findViewById(R.id.message_send);
		sendText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		final String description = messageEdit.getText().toString();
		// Only a zero-length text is skipped; text made only of spaces is still sent.
		if (TextUtils.isEmpty(description)) {
			return;
		}
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/message/class");
		task.addParameter("classesId", Session.getInstance().getClassesId());
		// Always 0, the only message type this screen sends.
		task.addParameter("type", "0");
		task.addParameter("description", description);
		task.post(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] response) {
				// The box is cleared only on success, so after a failure the text stays for
				// another try.
				messageEdit.setText("");
				refresh();
			}

			@Override
			public void failure(int statusCode, byte[] response) {
				Toast.makeText(ClassesMessageActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void ok(byte[] msg, boolean more) {
		super.ok(msg, more);
		// A reload shows the newest message, at the bottom.
		if (!more && listView != null) {
			ListView list = (ListView) listView.getRefreshableView();
			list.setSelection(adapter.getCount());
		}
	}

	@Override
	protected String getTitleText() {
		// The title is the session's class name, not a fixed string.
		return Session.getInstance().getClassesName();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.classes_message_activity;
	}

	@Override
	protected int getListId() {
		return R.id.message_list;
	}

	@Override
	protected String url() {
		return URLUtils.url("/message/class", "classesId", Session.getInstance().getClassesId());
	}

	@Override
	protected AbstractAdapter getAdapter() {
		if (adapter == null) {
			adapter = new ClassesMessageAdapter(this);
		}
		return adapter;
	}
}
