/*
 * check starts an asynchronous GET and returns at once, so the decision is made later in the
 * callback. Between the reply and the button press, the download URL is parked in the static
 * MyContext.getAPKPath, and the OK handler reads it from there. A second check in between would
 * replace it. A failed request does nothing.
 */
package cn.com.minovio.child;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.service.UpdateAppService;
import cn.com.minovio.child.util.MyContext;

/**
 * Asks the education server for the newest version of the app and, when it is newer than the
 * installed one, offers it in a dialog; confirming downloads it with UpdateAppService. A version
 * the server marks not optional cannot be dismissed.
 */
public class UpdateManager {
	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * With notify set, the user is also told when there is no newer version.
	 */
	public void check(final boolean notify) {
		HttpAsyncTask task = new HttpAsyncTask(context);
		task.setUrl(ChildApplication.education.getEducationRestUrl() + "/version/"
				+ ChildApplication.education.getCode() + "/platform");
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] body) {
				JSONullableObject object = new JSONullableObject(body);
				String version = object.getString("version");
				try {
					// The version is compared with its dots removed. For example, "1.2.3" becomes
					// 123 and is checked against the installed versionCode, so the dialog appears
					// only when 123 is greater. A version that does not parse jumps to the catch
					// and shows nothing.
					if (version != null && getVersionCode() < Integer.parseInt(version.replace(".", ""))) {
						MyContext.getAPKPath = object.getString("url");
						// optional false gives force true, which turns off cancelling the dialog.
						showUpdateDialog(!object.getBoolean("optional"), object.getString("description"), version);
					} else if (notify) {
						// With notify false, finding no newer version shows nothing at all.
						Toast.makeText(context, "暂无可用更新", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void failure(int statusCode, byte[] body) {
			}
		});
	}

	private void showUpdateDialog(boolean force, String description, String version) {
		View layout = LayoutInflater.from(context).inflate(R.layout.diaog_main_sign, null);
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		// force only turns off back presses and touches outside the dialog, because both buttons
		// below call cancel either way.
		dialog.setCanceledOnTouchOutside(!force);
		dialog.setCancelable(!force);
		((TextView) layout.findViewById(R.id.conten_tv)).setText(description);
		((TextView) layout.findViewById(R.id.tv_title)).setText("发现新版本：" + version);
		dialog.setContentView(layout);
		layout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// The dialog closes first, then the download service receives the parked URL as
				// its "url" extra.
				Intent intent = new Intent(context, UpdateAppService.class);
				intent.putExtra("url", MyContext.getAPKPath);
				context.startService(intent);
			}
		});
		layout.findViewById(R.id.bt_s_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private int getVersionCode() throws Exception {
		// Reads the installed package's versionCode; getPackageInfo throws a checked exception,
		// hence the throws clause.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}
}
