package cn.com.minovio.child.module.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.IntentClickListener;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.message.MessageConfigActivity;
import cn.com.minovio.child.module.user.information.AboutActivity;
import cn.com.minovio.child.util.MyContext;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SetActivity extends Activity {
	/**
	 * This is set by getVersionCode on each update check.
	 */
	public static int version_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		TextView versionText = (TextView) findViewById(R.id.tv_version);
		String version_name = "";
		// If the package lookup fails, the version text keeps whatever the layout gave it.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version_name = info.versionName;
			versionText.setText("当前版本 V" + version_name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		final TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText("系统设置");

		final ImageView back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetActivity.this.finish();
			}
		});

		Button clear_but = (Button) this.findViewById(R.id.clear_btn);
		clear_but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(SetActivity.this).setTitle("确定要清空缓存？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Only the image loader's disk cache is cleared.
								ImageLoader.getInstance().clearDiskCache();
								Toast.makeText(SetActivity.this, "已清空缓存", Toast.LENGTH_SHORT).show();
							}

						}).setNegativeButton("取消", null).show();
			}
		});
		
		Button messageConfigButton=(Button) this.findViewById(R.id.message_config_btn);
		messageConfigButton.setOnClickListener(new IntentClickListener(MessageConfigActivity.class));
		
		Button copyrightButton=(Button) this.findViewById(R.id.copyright_btn);
		if(ChildApplication.education.isCopyrightVisible()){
			copyrightButton.setVisibility(View.VISIBLE);
			copyrightButton.setOnClickListener(new IntentClickListener(CopyrightActivity.class));
		}else{
			// GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
			copyrightButton.setVisibility(View.GONE);
		}

		Button updateButton = (Button) this.findViewById(R.id.update_btn);
		updateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateApk();
			}
		});

		Button feedbackButton = (Button) this.findViewById(R.id.feedback_btn);
		feedbackButton.setOnClickListener(new IntentClickListener(FeedbackActivity.class));

		Button aboutButton = (Button) this.findViewById(R.id.about_btn);
		aboutButton.setOnClickListener(new IntentClickListener(AboutActivity.class));
	}
	//版本更新
		private void UpdateApk() {
			HttpAsyncTask httpAsyncTask=new HttpAsyncTask(SetActivity.this);
			httpAsyncTask.setUrl(ChildApplication.education.getEducationRestUrl()+"/version/" + ChildApplication.education.getCode()+"/platform");
			httpAsyncTask.get(new HttpAsyncTask.Callback() {

				@Override
				public void success(int statusCode, byte[] body) {
					JSONullableObject jNullableObject = new JSONullableObject(body);
					// A reply with no version string counts as no update and shows a toast
					// instead.
					if(jNullableObject.getString("version")!=null){
						String latestVersion=jNullableObject.getString("version");
						// Dots are removed before parsing, so 2.1.3 becomes 213, and that number
						// is compared with the installed versionCode below.
						int mversion = Integer.parseInt(latestVersion.replace(".", ""));
						// Stored before any dialog opens, because the dialog's confirm button
						// reads the download address from this shared field when clicked.
						MyContext.getAPKPath=jNullableObject.getString("url");
						boolean optionalflag=jNullableObject.getBoolean("optional");
						boolean isForce = false;
						// optional false only makes the dialog non-cancelable by back press or
						// outside touch. Its no button still closes it.
						if(optionalflag){
							isForce = false;
						}else{
							isForce = true;
						}
						String description=jNullableObject.getString("description");

						//检查检查新版本是否有
						try {
							// getVersionCode returns the installed versionCode. When the app is
							// already current, nothing is shown.
							if(getVersionCode()< mversion){
								showUpdateDialogs(isForce,description,latestVersion);
							}
						} catch (Exception e) {

						}
					}else{
						Toast.makeText(SetActivity.this, "暂无可用更新", Toast.LENGTH_SHORT).show();
					}
				}

				// A failed request shows nothing to the user.
				@Override
				public void failure(int statusCode, byte[] body) {
				}

			});

		}

		//显示版本更新框
		public void showUpdateDialogs(boolean isforce, String description,String version){
			View layout=LayoutInflater.from(this).inflate(R.layout.diaog_main_sign, null );
			Dialog dialogs = new Dialog(this,R.style.MyDialog);  
			TextView textView=(TextView) layout.findViewById(R.id.conten_tv);
			TextView texttile=(TextView) layout.findViewById(R.id.tv_title);
			// Both modes fill in the same title and description; only cancelability differs.
			if (isforce) {
				
				dialogs.setCanceledOnTouchOutside(false);
				dialogs.setCancelable(false);
				textView.setText(description);
				texttile.setText("发现新版本："+version);
			} else {
				dialogs.setCanceledOnTouchOutside(true);
				dialogs.setCancelable(true);
				textView.setText(description);
				texttile.setText("发现新版本："+version);
			}

			dialogs.setContentView(layout);
			TextView okButton = (TextView) layout.findViewById(R.id.button_ok);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogs.cancel();
					Intent intent = new Intent();
					// Opens the stored download address with ACTION_VIEW, leaving the download to
					// whichever app handles that address.
					intent.setAction("android.intent.action.VIEW");    
					Uri content_url = Uri.parse(MyContext.getAPKPath);   
					intent.setData(content_url);  
					startActivity(intent);
				}
			});
			TextView noButton = (TextView) layout.findViewById(R.id.bt_s_no);
			noButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogs.cancel();
				}
			});

			dialogs.show();
		}

		/**
		 * 获取当前版本号
		 * @throws Exception
		 */
		private int getVersionCode() throws Exception
		{
			PackageManager packageManager = getPackageManager();			
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),PackageManager.GET_ACTIVITIES); 			
			version_code = packInfo.versionCode;
			return version_code;
		}

}
