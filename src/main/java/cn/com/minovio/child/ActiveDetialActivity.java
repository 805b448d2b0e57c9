/*
 * Reads the serialized bean from the starting intent and fills the title, content and link views
 * with it. The views are looked up right after super.onCreate, which must already have set the
 * content view from getLayoutId. The bean is cast without a check, so the starter must put a
 * MarqueeObject under "bean".
 */
package cn.com.minovio.child;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.minovio.child.model.MarqueeObject;

/**
 * One education activity of the home banner, the "bean" extra: its title and content, and its
 * link when it has one.
 */
public class ActiveDetialActivity extends RefreshableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final MarqueeObject bean = (MarqueeObject) getIntent().getSerializableExtra("bean");
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText(bean.getTitle());
		WebView contentWeb = (WebView) findViewById(R.id.content);
		// A null content is passed as an empty string, so the web view gets a blank page instead
		// of null.
		contentWeb.loadDataWithBaseURL(null, bean.getContent() == null ? "" : bean.getContent(), "text/html", "utf-8", null);
		TextView linkText = (TextView) findViewById(R.id.link);
		// TextUtils.isEmpty treats null and an empty string alike, so either one leaves the link
		// row as the layout declares it.
		if (!TextUtils.isEmpty(bean.getLink())) {
			linkText.setText(bean.getLink());
			linkText.setVisibility(View.VISIBLE);
			linkText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The link is parsed as given, and the system picks the app that handles the
					// view intent.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getLink())));
				}
			});
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_active_detail;
	}

	@Override
	protected int getTitleId() {
		return R.string.active_detail;
	}
}
