/*
 * Shows the current login name, then sends a non-empty new name through HttpAsyncTask's PUT, on a
 * path built from the Session's role and authed id. Only the success callback touches shared
 * state. It overwrites "username" in Helper's shared preferences, then sends a "refresh" broadcast
 * before finishing, so screens listening for it reload after the stored name has changed.
 */
package cn.com.minovio.child.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.UIUtils;

/**
 * Changes the login name: PUT rest /{teacher|parents}/{id}/username. The current name comes in
 * extra "nums" (or from the saved login). On success the saved name is replaced and open screens
 * are told to reload, so the user's information shows the new name.
 */
public class UsernameActivity extends RefreshableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra wins when it is present. Without it the saved "username" preference is shown,
		// and with neither the label is given null and shows nothing.
		String current = getIntent().getStringExtra("nums");
		if (current == null) {
			current = Helper.getSharedPreferences(this).getString("username", null);
		}
		((TextView) findViewById(R.id.tv_username)).setText(current);
		final EditText usernameEdit = (EditText) findViewById(R.id.username);
		Button button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.closeKeyboard(UsernameActivity.this);
				final String username = usernameEdit.getText().toString();
				// An empty entry marks the field and returns before any request is made.
				// Whitespace alone is not empty and is sent as typed.
				if (TextUtils.isEmpty(username)) {
					usernameEdit.setError(getString(R.string.error_field_required));
					return;
				}
				HttpAsyncTask task = new HttpAsyncTask(v.getContext());
				task.setMessage("修改中...");
				task.setPath("/" + (Session.getInstance().isTeacher() ? "teacher/" : "parents/")
						+ Session.getInstance().getAuthedId() + "/username");
				task.addParameter("username", username);
				task.put(new HttpAsyncTask.Callback() {
					@Override
					public void success(int statusCode, byte[] body) {
						// The name is written before the broadcast, so a screen reloading on
						// "refresh" already finds the new name in preferences.
						Helper.getSharedPreferences(UsernameActivity.this).edit().putString("username", username).commit();
						Toast.makeText(UsernameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						sendBroadcast(new Intent("refresh"));
						finish();
					}

					@Override
					public void failure(int statusCode, byte[] body) {
						Toast.makeText(UsernameActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	@Override
	protected int getTitleId() {
		return R.string.username_change;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_username;
	}
}
