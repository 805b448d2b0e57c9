/*
 * Shows one school record fetched as JSON from the education REST service at /school/{id}. The
 * record supplies a name, a formatted creation time, an image and an HTML description, and website
 * and phone links are appended to that description. The base activity makes the request and hands
 * the bytes to ok(). If the bytes do not parse, ok() shows a toast and closes the screen;
 * otherwise it fills the views, turning each phone entry into its own tel link.
 */
package cn.com.minovio.child.module.education.school;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.DateUtils;

import java.util.regex.Pattern;

public class NewsSchoolDetailActivity extends RefreshableActivity {
	private TextView titleText;
	private TextView timeText;
	private WebView descriptionWeb;
	private ImageView imageView;

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("name");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.titleText = (TextView) findViewById(R.id.title);
		this.timeText = (TextView) findViewById(R.id.time);
		this.descriptionWeb = (WebView) findViewById(R.id.description);
		this.imageView = (ImageView) findViewById(R.id.image);
	}

	@Override
	protected String getUrl() {
		// The "id" extra is appended as it stands, so the path holds whatever string the caller
		// put in the intent.
		return ChildApplication.education.getRestUrl() + "/school/" + getIntent().getStringExtra("id");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void ok(byte[] bytes, boolean top) {

		JSONullableObject obj = new JSONullableObject(bytes);
		// A null toString() is taken as the sign that the bytes did not form a JSON object.
		if (obj.toString() == null) {
			Toast.makeText(getContext(), "内容获取失败(消息是否已被删除？)", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		String phoneText = "";
		if(obj.getString("phone") != null){
			// phoneName keeps the raw text as the visible label, while phone drops the Chinese
			// characters in the pattern's range and the colons to leave the dialable part.
			String phoneName = obj.getString("phone");
			String phone = obj.getString("phone");
			String reg = "[\u4e00-\u9fa5]"; 
			Pattern pat = Pattern.compile(reg);  
			phone = pat.matcher(phone).replaceAll(""); 
			phone = phone.replace(":", "");
			// The entries are split on "、" and paired by index. For example, "校办:123、教务:456" gives
			// the labels "校办:123" and "教务:456" with the numbers "123" and "456", each link
			// followed by two non-breaking spaces.
			if(phone.contains("、")){
				String[] name = phoneName.split("、");
				String[] number = phone.split("、");
				for(int i = 0; i < number.length; i++){
					phoneText = phoneText + "<a href=\"tel://" + TextUtils.htmlEncode(number[i]) + "\">"
							+ TextUtils.htmlEncode(name[i]) + "</a>" + "&nbsp;&nbsp;";
				}
			}else{
				// With a single entry, the whole raw text is the label and the stripped text is
				// the number.
				phoneText = "<a href=\"tel://" + TextUtils.htmlEncode(phone) + "\">" + TextUtils.htmlEncode(phoneName) + "</a>";
			}
		}

		this.titleText.setText(obj.getString("name"));
		this.timeText.setText(DateUtils.format(obj.getLong("createTime")));
		this.descriptionWeb.getSettings().setSupportZoom(true);
		String url = obj.getString("url") != null ? TextUtils.htmlEncode(obj.getString("url")) : null;
		// The service root is the base URL, so relative links and images inside the description
		// resolve against it. The description goes in as HTML unescaped, while the website and
		// phone parts are HTML-encoded.
		this.descriptionWeb.loadDataWithBaseURL(ChildApplication.education.getRootUrl(), obj.getString("description") +
				"<p style=" + "word-break:break-all" + ">网址:<a href=\"" + url + "\">" +
				url + "</a></p>" + "<p>电话:" + phoneText + "</p>",
				"text/html", "utf-8", null);
		// 设置webView背景透明
		this.descriptionWeb.setBackgroundColor(0);
		Helper.displayEducationImage(this.imageView, "news", obj.getLong("id"), obj.getLong("updateTime"));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_detail;
	}

}
