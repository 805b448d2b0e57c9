/*
 * Loads one news item through RefreshableActivity: getPath builds the request path from the "id"
 * extra, and ok receives the response bytes. ok fills the title, the date and the HTML
 * description, then wires the favourite toggle when allowed. The views are looked up in onCreate,
 * and ok writes to them, so it relies on onCreate having run first.
 */
package cn.com.minovio.child.module.school.news;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.DateUtils;

/**
 * One school news item, from rest /news/{id} (extra "id"). The favourite toggle is offered when
 * the "module" extra names a news module and the user is logged in.
 */
public class NewsSummaryDetailActivity extends RefreshableActivity {
	private TextView titleText;
	private TextView timeText;
	private WebView descriptionWeb;
	private ToggleButton favoriteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText = (TextView) findViewById(R.id.title);
		timeText = (TextView) findViewById(R.id.time);
		descriptionWeb = (WebView) findViewById(R.id.description);
		favoriteButton = (ToggleButton) findViewById(R.id.favorite);
	}

	@Override
	protected String getPath() {
		// A missing id gives 0, so the request goes to "/news/0".
		return "/news/" + getIntent().getLongExtra("id", 0);
	}

	@Override
	protected void ok(byte[] data, boolean more) {
		JSONullableObject object = new JSONullableObject(data);
		// A toString of null is taken as a failed or missing item: a toast is shown and the screen
		// closes before any view is filled.
		if (object.toString() == null) {
			Toast.makeText(this, "内容获取失败(消息是否已被删除？)", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		titleText.setText(object.getString("title"));
		timeText.setText(DateUtils.format(object.getLong("createTime")));
		descriptionWeb.getSettings().setSupportZoom(true);
		// A null description is replaced by an empty string, so the WebView loads an empty page
		// rather than getting null.
		String description = object.getString("description") == null ? "" : object.getString("description");
		// The education root URL is passed as the base, so relative links and images inside the
		// HTML resolve against it.
		descriptionWeb.loadDataWithBaseURL(ChildApplication.education.getRootUrl(), description, "text/html", "utf-8", null);
		descriptionWeb.setBackgroundColor(Color.TRANSPARENT);

		String module = getIntent().getStringExtra("module");
		// All three conditions are needed: a null module, a module without "news" in its text, or
		// a logged-out user leaves the toggle untouched.
		if (module != null && module.contains("news") && Session.getInstance().isLogined()) {
			Helper.favorite(this, module, object.getLong("id"), object.getString("title"), object.getLong("createTime"),
					favoriteButton, true);
		}
	}

	@Override
	protected int getTitleId() {
		return R.string.school_news_detail;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.school_news_detail;
	}
}
