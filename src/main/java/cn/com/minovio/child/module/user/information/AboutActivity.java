package cn.com.minovio.child.module.user.information;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.IntentClickListener;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.SharedActivity;
import cn.com.minovio.child.model.ShareObject;
import cn.com.minovio.child.module.user.CopyrightActivity;
import cn.com.minovio.child.module.user.FeedbackActivity;
import cn.com.minovio.child.util.MyContext;

public class AboutActivity extends RefreshableActivity {

	private TextView add;
	private TextView helper;
	private TextView suggest;
	private TextView service;
	private TextView update;
	/**
	 * These are written by getVersionCode() and getVersionName() each time they run. Because they
	 * are static, every instance shares them and they hold the last value read.
	 */
	public static int version_code;
	public static String version_name;
	private TextView version;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	protected String getTitleText() {
		return "关于与帮助";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		add = (TextView) findViewById(R.id.add);
		add.setText("分享");
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this,
						SharedActivity.class);
				// The image URL is the install QR-code URL with the session's asset.version added
				// as the query string, giving "<qrcode url>?<asset.version>".
				ShareObject shareObject = new ShareObject("0", "成都教育",
						"成都教育",
						ChildApplication.education.getInstallQrcodeUrl()
						+ "?"
						+ Session.getInstance().getGlobal()
								.getString("asset.version"),
						"http://www.app-vendor.example/child_spring_education/education/1176/install.html");
				intent.putExtra("shareObject", shareObject);
				startActivity(intent);
			}
		});
		helper = (TextView) findViewById(R.id.helper);
		suggest = (TextView) findViewById(R.id.suggest);
		service = (TextView) findViewById(R.id.service);
		update = (TextView) findViewById(R.id.update);
		version = (TextView) findViewById(R.id.version);
		helper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 使用帮助
				Intent i = new Intent();
				i.setClass(v.getContext(), CopyrightActivity.class);
				i.putExtra("title", "使用帮助");
				i.putExtra("url", "http://www.app-vendor.example/help.html");
				startActivity(i);
			}
		});
		service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 服务协议
				Intent i = new Intent();
				i.setClass(v.getContext(), CopyrightActivity.class);
				i.putExtra("title", "服务协议");
				i.putExtra("url", "http://www.app-vendor.example/privacy.html");
				startActivity(i);
			}
		});
		// If reading the package info fails, the stack trace is printed and the version label
		// keeps its layout text.
		try {
			String ver = "For Android v" + getVersionName();
			version.setText(ver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检查更新
				UpdateApk();
			}
		});
		suggest.setOnClickListener(new IntentClickListener(
				FeedbackActivity.class));
	}

	private void UpdateApk() {
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(this);
		// The request URL is the education REST base + "/version/" + the education code +
		// "/platform".
		httpAsyncTask.setUrl(ChildApplication.education.getEducationRestUrl()
				+ "/version/"
				+ ChildApplication.education.getCode()
				+ "/platform");
		httpAsyncTask.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] bs) {
				JSONullableObject object = new JSONullableObject(bs);
				// A response without a version ends the check with no message to the user.
				if (object.getString("version") != null) {
					String version = object.getString("version");
					// Dots are stripped before parsing, so "1.2.3" becomes 123. An update is then
					// offered when the installed versionCode is lower, for example 122. This parse
					// runs before the try below.
					int mVersion = Integer.parseInt(version.replace(".", ""));
					// The URL is stored before any dialog is built because the dialog's confirm
					// button reads it from this static field, not from a parameter.
					MyContext.getAPKPath = object.getString("url");
					try {
						boolean isForce = false;
						boolean isUpDate = false;
						// optional == false marks a forced update. Both branches apply the same
						// versionCode test, so isForce changes only how the dialog can be
						// dismissed.
						if (object.getBoolean("optional") == false) {
							isForce = true;
						}
						String description = object.getString("description");
						if (isForce) {
							// 强制更新
							if (getVersionCode() < mVersion) {
								// 可以更新
								isUpDate = true;
							}
						} else {
							if (getVersionCode() < mVersion) {
								isUpDate = true;
							}
						}
						if (isUpDate) {
							showUpdateDialogs(isForce, description, version);
						} else {
							Toast.makeText(AboutActivity.this, "暂无可用更新",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// version lookup failed; ignore
					}

				}
			}

			@Override
			public void failure(int statusCode, byte[] bs) {

			}
		});

	}

	public void showUpdateDialogs(final boolean isforce, String description,
			String version) {
		View view = LayoutInflater.from(this).inflate(R.layout.diaog_main_sign,
				null);
		final Dialog dialogs = new Dialog(this, R.style.MyDialog);
		TextView textView = (TextView) view.findViewById(R.id.conten_tv);
		TextView texttile = (TextView) view.findViewById(R.id.tv_title);
		// A forced update turns off cancelling by the back key and by touching outside. The no
		// button still closes the dialog in both modes.
		if (isforce) {
			dialogs.setCanceledOnTouchOutside(false);
			dialogs.setCancelable(false);
			textView.setText(description);
			texttile.setText("发现新版本：" + version);

		} else {
			dialogs.setCanceledOnTouchOutside(true);
			dialogs.setCancelable(true);
			textView.setText(description);
			texttile.setText("发现新版本：" + version);
		}
		dialogs.setContentView(view);
		// button_ok closes the dialog and opens the APK URL with ACTION_VIEW.
		TextView okButton = (TextView) view.findViewById(R.id.button_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled before the viewer starts, so it does not stay on screen
				// behind the opened URL.
				dialogs.cancel();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(MyContext.getAPKPath);
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		TextView noButton = (TextView) view.findViewById(R.id.bt_s_no);
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs.cancel();
			}
		});
		dialogs.show();
	}

	// 获取版本号
	private int getVersionCode() throws Exception {
		// getPackageInfo throws PackageManager.NameNotFoundException if the package can't be
		// found; callers catch it through their Exception handlers.
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				PackageManager.GET_ACTIVITIES);
		version_code = packInfo.versionCode;
		return version_code;
	}

	// 获取版本名称
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				PackageManager.GET_ACTIVITIES);
		version_name = packInfo.versionName;
		return version_name;
	}
}
