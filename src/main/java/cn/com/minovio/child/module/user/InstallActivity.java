/*
 * Shows the install QR image for the current education and lets the user share it through
 * SharedActivity. Both the displayed image and the ShareObject use the QR address with the global
 * asset.version appended as a query string.
 */
package cn.com.minovio.child.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.SharedActivity;
import cn.com.minovio.child.model.ShareObject;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示二维码页面
 */
public class InstallActivity extends RefreshableActivity {
	private TextView shareTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareTxt = (TextView) findViewById(R.id.submit);
		shareTxt.setText("分享");
		shareTxt.setVisibility(View.VISIBLE);
		shareTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InstallActivity.this,SharedActivity.class);
				// The share carries the same versioned image address as the image displayed below.
				ShareObject shareObject = new ShareObject("0", "成都教育", "成都教育", ChildApplication.education.getInstallQrcodeUrl() + "?" +Session.getInstance().getGlobal().getString("asset.version"), "http://www.app.example/child_spring_education/education/1176/install.html");
				intent.putExtra("shareObject", shareObject);
				startActivity(intent);
			}
		});
		ImageView shareImg = (ImageView) findViewById(R.id.install_img);
		// Appending the asset version changes the address whenever that version changes. The
		// loader then fetches a fresh image rather than reusing one cached under the old address.
		ImageLoader.getInstance().displayImage(ChildApplication.education.getInstallQrcodeUrl()+ "?" +Session.getInstance().getGlobal().getString("asset.version"), shareImg);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_install;
	}

	@Override
	protected int getTitleId() {
		return R.string.install;
	}

}
