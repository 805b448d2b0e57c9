/*
 * Shows the login form, prefilled with the last username saved in shared preferences, and checks
 * the input before signing in. Signing in takes two chained LoginHelper calls. The first checks
 * the credentials and stores them along with the returned rule list, and the second reads those
 * stored values back to open a session. Only when both succeed does the screen broadcast a
 * logged-in action, show a success toast and finish. A delete control beside the username field is
 * visible only while the field has text.
 */
package cn.com.minovio.child;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.minovio.child.callback.LoginCallback;
import cn.com.minovio.child.module.user.PasswordResetActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends RefreshableActivity {

	private EditText usernameEdit;
	private EditText passwordEdit;
	private LinearLayout lin_delete;
	private ImageView iv_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "username" key is written by LoginHelper after a successful credential check, so it
		// is empty until then.
		SharedPreferences sp = Helper.getSharedPreferences(this);
		String username = sp.getString("username", "");
		// Set up the login form.
		usernameEdit = (EditText) findViewById(R.id.login_username);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		usernameEdit.setText(username);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		lin_delete = (LinearLayout) findViewById(R.id.lin_delete);
		lin_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				usernameEdit.setText("");
			}
		});
		Button buttonLogin = (Button) findViewById(R.id.login);
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				login();
			}
		});
		// Sets the initial visibility for the prefilled text, because the watcher below only
		// reacts to later edits.
		if (usernameEdit.getText().length() > 0) {
			lin_delete.setVisibility(View.VISIBLE);
		} else {
			lin_delete.setVisibility(View.GONE);
		}
		usernameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = usernameEdit.getText().toString();
				if (text.length() > 0) {
					lin_delete.setVisibility(View.VISIBLE);
				} else {
					lin_delete.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		findViewById(R.id.register).setOnClickListener(
				new IntentClickListener(RegisterActivity.class));
		findViewById(R.id.password_reset).setOnClickListener(
				new IntentClickListener(PasswordResetActivity.class));
	}

	@Override
	protected int getTitleId() {
		return R.string.login;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.login;
	}

	private void login() {
		// Store values at the time of the login attempt.
		String username = usernameEdit.getText().toString();
		String password = passwordEdit.getText().toString();

		// Records a "login" analytics event on every attempt, including attempts rejected by the
		// checks below.
		MobclickAgent.onEvent(LoginActivity.this, "login");

		// Both fields are checked before the decision, so an empty password and a bad username are
		// flagged together.
		boolean cancel = false;

		// Check for a valid password.
		if (TextUtils.isEmpty(password)) {
			passwordEdit.setError(getString(R.string.error_field_required));
			cancel = true;
		}

		// Check for a valid username.
		if (TextUtils.isEmpty(username)) {
			usernameEdit.setError(getString(R.string.error_field_required));
			cancel = true;
		} else if (username.contains("@")) {
			usernameEdit.setError(getString(R.string.error_invalid_email));
			cancel = true;
		}

		if (cancel) {
			Toast.makeText(LoginActivity.this, "登录失败，请检查用户名和密码",
					Toast.LENGTH_SHORT).show();
		} else {
			// This overload checks the credentials and, on success, stores the username, password
			// and rule list before calling logined.
			LoginHelper.login(this, username, password, new LoginCallback() {
				@Override
				public void unlogin() {
					Toast.makeText(LoginActivity.this, "登录失败，请检查用户名和密码",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void logined() {
					// Must run only after those values are stored, because this overload reads
					// username, password and rule back from preferences.
					LoginHelper.login(LoginActivity.this,
							new LoginCallback() {
								@Override
								public void unlogin() {
									Toast.makeText(LoginActivity.this,
											"登录失败，无权访问", Toast.LENGTH_SHORT)
											.show();
								}

								@Override
								public void logined() {
									Intent intent = new Intent();
									intent.setAction("cn.com.weixunyun.child.action.LOGINED");
									// Announces that the session is ready, after which the
									// activity closes itself.
									sendBroadcast(intent);
									Toast.makeText(LoginActivity.this, "登录成功",
											Toast.LENGTH_SHORT).show();
									finish();
								}
							});
				}
			});

		}
	}
}
