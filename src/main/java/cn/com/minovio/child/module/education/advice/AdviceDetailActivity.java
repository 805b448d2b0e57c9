/*
 * getUrl and ok are hooks of RefreshableActivity: getUrl names the opinion to fetch, and ok fills
 * the three views that onCreate found with the result.
 */
package cn.com.minovio.child.module.education.advice;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.DateUtils;

/**
 * One solicited opinion by id: title, time and its HTML description.
 */
public class AdviceDetailActivity extends RefreshableActivity {
	private TextView titleText;
	private TextView timeText;
	private WebView descriptionWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText = (TextView) findViewById(R.id.title);
		timeText = (TextView) findViewById(R.id.time);
		descriptionWeb = (WebView) findViewById(R.id.description);
	}

	@Override
	protected String getUrl() {
		// A missing id extra becomes 0 in the URL.
		return ChildApplication.education.getEducationRestUrl() + "/advice/" + getIntent().getLongExtra("id", 0);
	}

	@Override
	protected void ok(byte[] data, boolean more) {
		JSONullableObject object = new JSONullableObject(data);
		// The code treats a null toString as no usable object. It warns the user and closes the
		// screen instead of filling the views.
		if (object.toString() == null) {
			Toast.makeText(getContext(), "内容获取失败(消息是否已被删除？)", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		titleText.setText(object.getString("title"));
		timeText.setText(DateUtils.format(object.getLong("createTime")));
		// Loading with the server root as the base URL lets relative links and images in the HTML
		// resolve against the server.
		descriptionWeb.loadDataWithBaseURL(ChildApplication.education.getRootUrl(), object.getString("description"), "text/html", "utf-8", null);
		// A colour of 0 is fully transparent, so the page background shows through.
		descriptionWeb.setBackgroundColor(0);
	}

	@Override
	protected int getTitleId() {
		return R.string.education_advice;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_detail;
	}
}
