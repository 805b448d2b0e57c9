/*
 * Shows one FAQ entry whose id comes from the launching intent. getUrl() builds the request, and
 * ok() fills the title, time, HTML description and image from the JSON reply; the views it writes
 * into are bound in onCreate().
 */
package cn.com.minovio.child.module.education.news.guidence;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.DateUtils;

public class GuidenceDetailActivity extends RefreshableActivity {

    private TextView titleText, timeText;
    private WebView descriptionWeb;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = (TextView) findViewById(R.id.title);
        timeText = (TextView) findViewById(R.id.time);
        descriptionWeb = (WebView) findViewById(R.id.description);
        imageView = (ImageView) findViewById(R.id.image);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_detail;
    }

    @Override
    protected String getUrl() {
        // A missing "id" extra falls back to 0, so the request then goes to "/faq/0".
        return ChildApplication.education.getEducationRestUrl() + "/faq/" + getIntent().getLongExtra("id",0);
    }

    @Override
    protected void ok(byte[] data, boolean more) {
        // Each reply is parsed fresh and overwrites every field, so a refresh shows only the
        // latest data.
        JSONullableObject object = new JSONullableObject(data);
        titleText.setText(object.getString("title"));
        timeText.setText(DateUtils.format(object.getLong("time")));
        descriptionWeb.getSettings().setSupportZoom(true);
        // The description is HTML data rather than a URL, so relative links and images inside it
        // resolve against the root URL given as the base.
        descriptionWeb.loadDataWithBaseURL(ChildApplication.education.getRootUrl(), object.getString("description"), "text/html", "utf-8", null);
        // A colour of 0 makes the WebView transparent, so the layout's background shows through.
        descriptionWeb.setBackgroundColor(0);
        // The picture is looked up under the "news" category by the entry's id together with its
        // updateTime.
        Helper.displayEducationImage(imageView, "news", object.getLong("id"), object.getLong("updateTime"));
    }
}
