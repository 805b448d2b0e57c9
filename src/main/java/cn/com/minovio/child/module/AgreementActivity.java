/*
 * Shows the agreement page in a WebView inside the refreshable activity frame, giving the base
 * class its layout and title resources.
 */
package cn.com.minovio.child.module;

import android.os.Bundle;
import android.webkit.WebView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;

public class AgreementActivity extends RefreshableActivity {
	@Override
	protected int getLayoutId() {
		return R.layout.activity_agreement;
	}

	@Override
	protected int getTitleId() {
		return R.string.agreement;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = (WebView) findViewById(R.id.agreement);
		// The global "asset.version" string is appended as the query, so each asset version gives
		// a distinct agreement URL.
		webView.loadUrl(ChildApplication.education.getAgreementUrl() + "?" + Session.getInstance().getGlobal().getString("asset.version"));
	}
}
