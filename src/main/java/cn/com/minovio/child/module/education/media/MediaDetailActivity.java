/*
 * Loads the page named by the "url" extra into the layout's WebView with JavaScript enabled, after
 * the base activity's onCreate has run. The title comes from the "title" extra.
 */
package cn.com.minovio.child.module.education.media;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;

/**
 * Shows a bureau media page (the "url" extra) in a WebView, titled by the "title" extra.
 */
public class MediaDetailActivity extends RefreshableActivity {

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.media_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate runs first so the view lookup below happens after the base activity
		// has handled the layout given by getLayoutId.
		super.onCreate(savedInstanceState);
		WebView web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen rather than in a browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
