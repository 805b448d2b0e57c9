package cn.com.minovio.child.module;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.SwitchViewActivity;
import cn.com.minovio.child.UpdateManager;
import cn.com.minovio.child.callback.MessageCallback;
import cn.com.minovio.child.module.user.CopyrightActivity;
import cn.com.minovio.child.module.user.InstallActivity;
import cn.com.minovio.child.module.user.PasswordActivity;
import cn.com.minovio.child.module.user.UsernameActivity;
import cn.jpush.android.api.JPushInterface;

public class MoreFragment extends RefreshableFragment {
	/**
	 * Kept only for the base class: setHandler stores it and getHandler returns it unchanged.
	 */
	private Handler handler;
	/**
	 * Taken from the inflated view in onCreateView, and used by every listener and by refresh, so
	 * none of them may run before the view exists.
	 */
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Set only by refresh, never in onCreateView, so it shows the layout's default text until
	 * refresh is called.
	 */
	private TextView usernameText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every findViewById below searches this root, so the layout must contain each id used
		// here. A missing id gives null and fails at the next setVisibility or setOnClickListener.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		context = view.getContext();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("设置中...");

		usernameText = (TextView) view.findViewById(R.id.more_username);
		TextView usernameChangeText = (TextView) view
				.findViewById(R.id.more_username_change);
		usernameChangeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UsernameActivity.class);
				startActivity(intent);
			}
		});
		// Visibility is decided once per view creation, so a later change to the education flag
		// shows only after the view is rebuilt.
		if (ChildApplication.education.isUsernameChangeable()) {
			usernameChangeText.setVisibility(View.VISIBLE);
		} else {
			usernameChangeText.setVisibility(View.GONE);
		}

		SharedPreferences sp = Helper.getSharedPreferences(context);
		ToggleButton pushButton = (ToggleButton) view.findViewById(R.id.more_push);
		// The state is restored before the listener is attached, so this setChecked does not write
		// to preferences or call JPush. If nothing is stored yet, the default is false.
		pushButton.setChecked(sp.getBoolean("push", false));
		pushButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor editor = Helper.getSharedPreferences(context).edit();
				editor.putBoolean("push", isChecked);
				editor.commit();
				if (isChecked) {
					JPushInterface.resumePush(context);
				} else {
					JPushInterface.stopPush(context);
				}
			}
		});

		TextView versionText = (TextView) view.findViewById(R.id.more_version);
		// The version name is read from this app's own package info. On any exception the text
		// keeps its layout default and only a stack trace is printed.
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionText.setText(packInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView agreementText = (TextView) view.findViewById(R.id.more_agreement);
		TextView agreementLineText = (TextView) view.findViewById(R.id.more_agreement_line);
		agreementText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AgreementActivity.class);
				context.startActivity(intent);
			}
		});
		// The row and its separator line share one visibility, so hiding the row leaves no stray
		// divider.
		if (ChildApplication.education.isAgreementVisible()) {
			agreementText.setVisibility(View.VISIBLE);
			agreementLineText.setVisibility(View.VISIBLE);
		} else {
			agreementText.setVisibility(View.GONE);
			agreementLineText.setVisibility(View.GONE);
		}
		
		TextView copyrightText = (TextView) view.findViewById(R.id.more_copyright);
		TextView copyrightLineText = (TextView) view.findViewById(R.id.more_copyright_line);
		copyrightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CopyrightActivity.class);
				context.startActivity(intent);
			}
		});
		if (ChildApplication.education.isCopyrightVisible()) {
			copyrightText.setVisibility(View.VISIBLE);
			copyrightLineText.setVisibility(View.VISIBLE);
		} else {
			copyrightText.setVisibility(View.GONE);
			copyrightLineText.setVisibility(View.GONE);
		}
		
		TextView updateText = (TextView) view.findViewById(R.id.t1);
		updateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh UpdateManager is made on each click, and no update state is kept in the
				// fragment.
				UpdateManager updateManager = new UpdateManager(context);
				updateManager.check(true);
			}
		});
		
		TextView installText = (TextView) view.findViewById(R.id.more_install);
		installText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, InstallActivity.class);
				context.startActivity(intent);
			}
		});
		
		TextView feedbackText = (TextView) view
				.findViewById(R.id.more_feedback);
		feedbackText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new EditText is made for each click, so every dialog opens empty. It is final
				// so the positive-button callback can read it.
				final EditText edit = new EditText(context);
				edit.setHint("反馈内容");
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setView(edit);
				builder.setTitle("意见反馈");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String description = edit.getText().toString();
								// Empty input only shows a toast and sends nothing. The standard
								// AlertDialog button still closes the dialog, so the typed text is
								// gone either way.
								if (TextUtils.isEmpty(description)) {
									Toast.makeText(context, "无反馈内容",
											Toast.LENGTH_SHORT).show();
								} else {
									// The text is sent as the "description" parameter of a POST to
									// "/feedback". MessageCallback is given one toast text for
									// success and one for failure.
									HttpAsyncTask httpThread = new HttpAsyncTask(
											getActivity());
									httpThread.setMessage("反馈中...");
									httpThread.setPath("/feedback");
									httpThread.addParameter("description",
											description);
									httpThread.post(new MessageCallback(
											context, "感谢您的反馈", "反馈失败"));
								}
							}
						});
				builder.setNegativeButton("取消", null);
				builder.show();
				// The field asks for focus after show, once the dialog's window exists.
				edit.requestFocus();
			}
		});

		TextView titleText = (TextView) view.findViewById(R.id.head_title);
		titleText.setText("更多");
		TextView switchViewText = (TextView) view.findViewById(R.id.TextView04);
		switchViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SwitchViewActivity.class);
				startActivity(intent);
			}
		});

		Button passwordButton = (Button) view.findViewById(R.id.more_password);
		passwordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PasswordActivity.class);
				startActivity(intent);
			}
		});

		CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.more_password_save);
		// Clicking only shows a toast. The box still toggles visually, but its state is neither
		// read nor stored.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "暂未开放此功能", Toast.LENGTH_SHORT).show();
			}
		});

		return view;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected int getTitleId() {
		// Resource id that this fragment hands to RefreshableFragment for its title.
		return R.string.fragment_more;
	}

	@Override
	protected int getLayoutId() {
		// Resource id of this screen's layout, handed to RefreshableFragment, which builds the
		// view that onCreateView receives from super.
		return R.layout.fragment_more;
	}

	@Override
	public void refresh() {
		SharedPreferences sp = Helper.getSharedPreferences(context);
		// If "username" has never been stored, getString returns null and the text view shows
		// empty.
		usernameText.setText(sp.getString("username", null));
	}

	@Override
	protected void ok(byte[] data, boolean hasCache) {
		
	}
}
