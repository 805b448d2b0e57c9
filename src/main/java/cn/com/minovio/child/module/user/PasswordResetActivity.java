/*
 * Resets a password in two steps. First it requests an SMS code for an 11-character mobile number,
 * then it sends the number, the code and the new password in a PUT. Requesting a code starts a
 * countdown on the verify button. The countdown is a Runnable that reposts itself on the Handler
 * once a second and shares recLen with the click handler. onDestroy removes that Runnable so no
 * pending tick runs after the screen is gone.
 */
package cn.com.minovio.child.module.user;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.UIUtils;

public class PasswordResetActivity extends RefreshableActivity {
	private EditText mobileEdit;
	private EditText verifyEdit;
	private EditText passwordEdit;
	private Button verifyButton;
	private static final int SECONDS = 180;
	/**
	 * Seconds left in the countdown; set to SECONDS on each request and lowered only by runnable.
	 */
	private int recLen;

	private Handler handler = new Handler();

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Traced from 180, each tick shows one less (179, 178 and so on down to 1). The tick
			// after showing 1 restores the label and turns the button back on, about 180 seconds
			// in all.
			if (recLen > 1) {
				recLen--;
				verifyButton.setText("获取(" + recLen + "')");
				handler.postDelayed(this, 1000);
			} else {
				verifyButton.setText("获取");
				verifyButton.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		verifyButton = (Button) findViewById(R.id.verifyButton);
		// The listener reads mobileEdit only when clicked, which is after onCreate has assigned it
		// below.
		verifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				String mobile = mobileEdit.getText().toString();

				if (TextUtils.isEmpty(mobile)) {
					mobileEdit.setError(getString(R.string.error_field_required));
				} else if (mobile.length() != 11) {
					mobileEdit.setError(getString(R.string.error_invalid_username));
				} else {
					// The countdown starts when the request is sent, not when it succeeds. The
					// failure callback does nothing, so the button stays disabled until the
					// countdown ends.
					verifyButton.setEnabled(false);
					recLen = SECONDS;
					handler.postDelayed(runnable, 1000);

					HttpAsyncTask httpAsyncTask = new HttpAsyncTask(
							v.getContext());
					httpAsyncTask.setPath("/verify/" + mobile);
					httpAsyncTask.setMessage("验证码发送中...");
					httpAsyncTask.post(new HttpAsyncTask.Callback() {
						@Override
						public void success(int statusCode, byte[] body) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									v.getContext());
							builder.setMessage("请查看短信，获取验证码");
							builder.setTitle("验证码已发出");
							builder.setCancelable(false);
							builder.setPositiveButton("确认", null);
							builder.create();
							builder.show();
						}

						@Override
						public void failure(int statusCode, byte[] body) {
						}
					});
				}
			}
		});

		mobileEdit = (EditText) findViewById(R.id.mobile);
		verifyEdit = (EditText) findViewById(R.id.verify);
		passwordEdit = (EditText) findViewById(R.id.password);
		Button button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.closeKeyboard(PasswordResetActivity.this);

				String mobile = mobileEdit.getText().toString();
				String verifyCode = verifyEdit.getText().toString();
				String password = passwordEdit.getText().toString();

				// Checks run in this order and stop at the first failing field, so one tap shows
				// at most one error.
				if (TextUtils.isEmpty(mobile)) {
					mobileEdit.setError(getString(R.string.error_field_required));
				} else if (mobile.length() != 11) {
					mobileEdit.setError(getString(R.string.error_invalid_username));
				}else if (TextUtils.isEmpty(password)) {
					passwordEdit.setError(getString(R.string.error_field_required));
				} else if (TextUtils.isEmpty(verifyCode)) {
					verifyEdit.setError(getString(R.string.error_field_required));
				} else {
					HttpAsyncTask httpAsyncTask = new HttpAsyncTask(
							v.getContext());
					httpAsyncTask.setPath("/auth/password");
					httpAsyncTask.setMessage("注册中...");
					httpAsyncTask.addParameter("mobile", mobile);
					httpAsyncTask.addParameter("verifyCode", verifyCode);
					httpAsyncTask.addParameter("password", password);
					// A reply that reaches success is still checked for a success flag in its JSON
					// body. When that flag is false, the server's message is appended to the
					// failure text.
					httpAsyncTask.put(new HttpAsyncTask.Callback() {
						@Override
						public void success(int statusCode, byte[] body) {
							JSONullableObject jo = new JSONullableObject(body);
							if(jo.getBoolean("success")){
								Toast.makeText(PasswordResetActivity.this,"密码修改成功", Toast.LENGTH_SHORT).show();
								PasswordResetActivity.this.finish();
							}else{
								Toast.makeText(PasswordResetActivity.this,"密码修改失败，"+jo.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void failure(int statusCode, byte[] body) {
							Toast.makeText(PasswordResetActivity.this,"密码修改失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	@Override
	protected int getTitleId() {
		return R.string.password_reset;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.password_reset;
	}
	
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
