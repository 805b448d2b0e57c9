/*
 * Handles parent registration. The verify button checks that the mobile number is non-empty and
 * exactly 11 characters long. It then disables itself, starts a countdown driven by a Runnable
 * that reposts itself on the Handler, and posts a request to "/verify/" plus the number. A text
 * watcher strips characters that StringUtils.isChineseName rejects from the name field. The
 * register button checks the name format and then each field in turn, and posts the four values to
 * "/parents/register". The activity finishes only when the server's "success" flag is true.
 * onDestroy removes any pending countdown tick.
 */
package cn.com.minovio.child;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.minovio.child.util.StringUtils;
import cn.com.minovio.child.util.UIUtils;

public class RegisterActivity extends RefreshableActivity {

	/**
	 * Length of the resend countdown, in seconds.
	 */
	private final static int SECONDS = 180;
	private Button verifyButton;
	private Handler handler = new Handler();
	/**
	 * Seconds remaining, set to SECONDS on each accepted click and decremented once per tick.
	 */
	private int recLen;
	private EditText mobileEdit;
	private EditText verifyEdit;
	private EditText nameEdit;
	private EditText passwordEdit;

	// 验证码按钮倒计时
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			// Starting from 180, the ticks at 1 to 179 seconds count down to 1, and the tick at
			// 180 seconds re-enables the button.
			if (recLen > 1) {
				recLen--;
				verifyButton.setText(recLen + "秒(剩余时间)");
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
		verifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// mobileEdit is assigned later in onCreate, but before any click can happen.
				String mobile = mobileEdit.getText().toString();

				if (TextUtils.isEmpty(mobile)) {
					mobileEdit.setError(getString(R.string.error_field_required));
				} else if (mobile.length() != 11) {
					mobileEdit
							.setError(getString(R.string.error_invalid_username));
				} else {
					// The countdown starts before the request and runs whatever the outcome.
					// Because failure() does nothing, a failed send still leaves the button
					// disabled until the countdown ends.
					verifyButton.setEnabled(false);
					recLen = SECONDS;
					handler.postDelayed(runnable, 1000);
					HttpAsyncTask task = new HttpAsyncTask(v.getContext());

					task.setPath("/verify/" + mobile);
					task.setMessage("验证码发送中...");
					task.post(new HttpAsyncTask.Callback() {

						@Override
						public void success(int statusCode, byte[] data) {
							AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
							builder.setMessage("验证码已发送，请注意查收!");
							builder.setTitle("验证码已发出");
							builder.setCancelable(false);
							builder.setPositiveButton("确认", null);
							builder.create();
							builder.show();
						}

						@Override
						public void failure(int statusCode, byte[] data) {

						}

					});

				}

			}
		});
		mobileEdit = (EditText) findViewById(R.id.mobile);
		verifyEdit = (EditText) findViewById(R.id.verify);
		nameEdit = (EditText) findViewById(R.id.name);

		nameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// 删除不符合姓名规则的字符
				for(int i=0;i<s.length();){
					// i is not advanced after a delete because the next character shifts into
					// position i. Deleting inside afterTextChanged calls the watcher again, but
					// that pass finds nothing left to remove.
					if(!StringUtils.isChineseName(s.charAt(i))){
						s.delete(i, i + 1);
					}else{
						i++;
					}
				}
				
			}
		});

		passwordEdit = (EditText) findViewById(R.id.password);
		Button registerButton = (Button) findViewById(R.id.register);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				UIUtils.closeKeyboard(RegisterActivity.this);

				String mobile = mobileEdit.getText().toString();
				String verifyCode = verifyEdit.getText().toString();
				String name = StringUtils.StringFilter(nameEdit.getText().toString());
				String password = passwordEdit.getText().toString();
				// The name is filtered first; if the format check fails, only a toast is shown and
				// no field is marked.
				if(!StringUtils.checkString(name)){
					Toast.makeText(RegisterActivity.this, "姓名格式错误", Toast.LENGTH_SHORT).show();
				}else{
				// Fields are checked in order, and only the first empty or invalid one gets an
				// error.
				if (TextUtils.isEmpty(mobile)) {
					mobileEdit.setError(getString(R.string.error_field_required));
				} else if (mobile.length() != 11) {
					mobileEdit
							.setError(getString(R.string.error_invalid_username));
				} else if (TextUtils.isEmpty(name)) {
					nameEdit.setError(getString(R.string.error_field_required));
				} else if (TextUtils.isEmpty(password)) {
					passwordEdit
							.setError(getString(R.string.error_field_required));
				} else if (TextUtils.isEmpty(verifyCode)) {
					verifyEdit
							.setError(getString(R.string.error_field_required));
				} else {
					HttpAsyncTask task = new HttpAsyncTask(v.getContext());
					task.setPath("/parents/register");
					task.setMessage("注册中...");

					task.addParameter("mobile", mobile);
					task.addParameter("verifyCode", verifyCode);
					task.addParameter("name", name);
					task.addParameter("password", password);

					task.post(new HttpAsyncTask.Callback() {

						@Override
						public void success(int statusCode, byte[] data) {

							JSONullableObject jsonObject = new JSONullableObject(
									data);

							// An HTTP success can still be a rejected registration; the server's
							// message is appended to the toast.
							if (jsonObject.getBoolean("success")) {
								Toast.makeText(RegisterActivity.this, "注册成功",
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(
										RegisterActivity.this,
										"注册失败，"
												+ jsonObject.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void failure(int statusCode, byte[] data) {
							Toast.makeText(RegisterActivity.this, "注册失败",
									Toast.LENGTH_SHORT).show();
						}

					});
				}
				}

				
			}
		});
	}

	@Override
	protected int getTitleId() {
		return R.string.register;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.register;
	}

	@Override
	protected void onDestroy() {
		// Removes the pending tick so the runnable no longer touches the button after the activity
		// is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

}
