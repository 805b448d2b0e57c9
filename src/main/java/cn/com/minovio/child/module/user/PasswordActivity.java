/*
 * Checks the three password fields when the button is pressed, and only when all pass sends the
 * old and new password through HttpAsyncTask's PUT, on a path built from the Session's role and
 * authed id. The success callback writes the new password into Helper's shared preferences under
 * "password" before closing the screen. A failure only shows a toast and leaves the screen and the
 * stored value as they were.
 */
package cn.com.minovio.child.module.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.UIUtils;

/**
 * Changes the logged-in user's password: PUT rest /{teacher|parents}/{id}/password with the old
 * and the new password. The saved login password is updated so the next automatic login works.
 */
public class PasswordActivity extends RefreshableActivity {
	private EditText oldEdit;
	private EditText passwordEdit;
	private EditText confirmEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oldEdit = (EditText) findViewById(R.id.old_password);
		passwordEdit = (EditText) findViewById(R.id.password);
		confirmEdit = (EditText) findViewById(R.id.password_confirm);
		Button button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.closeKeyboard(PasswordActivity.this);
				String oldPassword = oldEdit.getText().toString();
				final String password = passwordEdit.getText().toString();
				// The checks run in order and stop at the first failure, so only one field shows
				// an error at a time. An empty confirm field fails the equality check, not a
				// required check.
				if (TextUtils.isEmpty(oldPassword)) {
					oldEdit.setError(getString(R.string.error_field_required));
				} else if (TextUtils.isEmpty(password)) {
					passwordEdit.setError(getString(R.string.error_field_required));
				} else if (!password.equals(confirmEdit.getText().toString())) {
					confirmEdit.setError("两次输入的密码不一致");
				} else {
					HttpAsyncTask task = new HttpAsyncTask(v.getContext());
					task.setMessage("修改中...");
					// For a teacher with authed id 12 this gives /teacher/12/password; every other
					// session goes under /parents/.
					task.setPath("/" + (Session.getInstance().isTeacher() ? "teacher/" : "parents/")
							+ Session.getInstance().getAuthedId() + "/password");
					task.addParameter("oldPassword", oldPassword);
					task.addParameter("password", password);
					task.put(new HttpAsyncTask.Callback() {
						@Override
						public void success(int statusCode, byte[] body) {
							// The password is stored only after the server accepts the change, so
							// a failed request keeps the saved password usable for automatic
							// login. commit writes synchronously, before the toast and finish.
							Helper.getSharedPreferences(PasswordActivity.this).edit().putString("password", password).commit();
							Toast.makeText(PasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
							finish();
						}

						@Override
						public void failure(int statusCode, byte[] body) {
							Toast.makeText(PasswordActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	@Override
	protected int getTitleId() {
		return R.string.password_change;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_password;
	}
}
