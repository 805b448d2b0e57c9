package cn.com.minovio.child.module.user;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;

public class CopyrightActivity extends RefreshableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page address and the title both come from intent extras, named url and title.
		// Without a url extra the education's copyright page is shown.
		String url=getIntent().getStringExtra("url");
		if (url == null) url = ChildApplication.education.getCopyrightUrl();
		WebView webview_copyright =(WebView) findViewById(R.id.copyright);
		webview_copyright.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// A transparent background draws the page over the activity's own background.
		webview_copyright.setBackgroundColor(Color.TRANSPARENT);
		webview_copyright.loadUrl(url);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_copyright;
	}

	@Override
	protected int getTitleId() {
		return R.string.copyright;
	}

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("title");
	}

}
