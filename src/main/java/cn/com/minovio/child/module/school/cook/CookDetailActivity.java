/*
 * Shows one cook entry. The id extra selects the "/cook/{id}" path, refresh fetches it, and ok
 * fills the title, creation time and HTML description from the returned JSON. The views are bound
 * in onCreate before refresh is called, because ok writes into them.
 */
package cn.com.minovio.child.module.school.cook;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.DateUtils;

public class CookDetailActivity extends RefreshableActivity {
	private TextView titleText;
	private TextView timeText;
	private WebView descriptionWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleText = (TextView) findViewById(R.id.cook_title);
		timeText = (TextView) findViewById(R.id.cook_time);
		descriptionWeb = (WebView) findViewById(R.id.cook_description);

		refresh();
	}

	@Override
	protected String getPath() {
		// The "id" extra is read as a long. The intent must carry extras, or getExtras() returns
		// null.
		return "/cook/" + getIntent().getExtras().getLong("id");
	}

	protected String getTag() {
		return "cook";
	}

	@Override
	protected void ok(byte[] data, boolean succed) {
		// The whole response body is parsed as one JSON object. The title comes from "name" and
		// the time from "createTime".
		JSONullableObject object = new JSONullableObject(data);

		this.titleText.setText(object.getString("name"));
		this.timeText.setText(DateUtils.format(object.getLong("createTime")));

		this.descriptionWeb.getSettings().setSupportZoom(true);

		// The description is loaded as HTML with the education root URL as its base, so relative
		// links and image paths in it resolve against that root. The null last argument sets no
		// history URL.
		this.descriptionWeb.loadDataWithBaseURL(ChildApplication.education.getRootUrl(), object.getString("description"), "text/html", "utf-8", null);
		// A transparent background lets the layout background show through the web view.
		this.descriptionWeb.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cook;
	}


	@Override
	protected int getTitleId() {
		return R.string.cook;
	}

}
