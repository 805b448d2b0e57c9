/*
 * Shows one notice fetched from the education REST server, using the id from the launching intent.
 * refresh() stores the id, getUrl() builds the request, and ok() fills the header views, sets up
 * voice playback and loads the server's rendered page into a WebView. MyWebViewClient keeps the
 * app's own pages inside the WebView, shows the progress dialog while a page loads, and when it
 * finishes injects a script that sends image taps through JavascriptInterface to a full-screen
 * viewer. The response and parsed object kept by ok() are what onShare() sends to the share
 * screen.
 */
package cn.com.minovio.child.module.education.notice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.LoginActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.SharedActivity;
import cn.com.minovio.child.model.ShareObject;
import cn.com.minovio.child.module.VoiceClickListener;
import cn.com.minovio.child.util.DateUtils;
import cn.com.minovio.child.util.MainWorker;
import cn.com.minovio.child.widget.imagewebview.ShowWebImageActivity;

import java.io.File;

public class EducationNoticeDetailActivity extends RefreshableActivity {
    private TextView dateView;
    private TextView titleView, classesView, userName, deleteText;
    private ImageView imageView;
    private WebView contentView;
    private Long noticeId;
    /**
     * The parsed notice from the latest ok(); it stays null until the first load, and the
     * long-click copy reads it at click time.
     */
    private JSONullableObject object;
    private TextView more;
    public ImageView imagePraiseView;
    /**
     * The raw response bytes from the latest ok(), passed unchanged to the share screen as the
     * "collect" extra.
     */
    private byte[] data;
    private ToggleButton favoriteButton;
    private ProgressBar voiceProgress;
    private ImageView voiceImage;
    private VoiceClickListener voiceClickListener;
    private TextView voiceText;
    /**
     * The screen's own progress dialog: onPageStarted shows it and onPageFinished dismisses it.
     */
    private Dialog dialog;

    @Override
    public boolean showDialog() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_education_notice_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's submit button is reused as the "more" button that opens sharing.
        more = (TextView) findViewById(R.id.submit);
        more.setText("更多");
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShare();
            }
        });
        more.setVisibility(View.VISIBLE);

        dateView = (TextView) findViewById(R.id.notice_date);
        titleView = (TextView) findViewById(R.id.notice_title);
        classesView = (TextView) findViewById(R.id.notice_classes);
        imageView = (ImageView) findViewById(R.id.notice_image);
        contentView = (WebView) findViewById(R.id.notice_content);
        contentView.setBackgroundResource(R.drawable.selector);
        userName = (TextView) findViewById(R.id.notice_userName);
        deleteText = (TextView) findViewById(R.id.notice_delete);
        voiceProgress = (ProgressBar) findViewById(R.id.notice_voice_progressbar);
        voiceProgress.setMax(100);
        voiceText = (TextView) findViewById(R.id.notice_voice_text);
        voiceImage = (ImageView) findViewById(R.id.notice_voice);
        favoriteButton = (ToggleButton) findViewById(R.id.favorite);
        dialog = new Dialog(this, R.style.new_circle_progress);
        dialog.setContentView(R.layout.layout_progressbar);
        // Views must be bound here, because ok() writes into them. The base posts the first
        // refresh(), which reads the notice id before loading.
    }

    /**
     * Does nothing before a notice has loaded, because object is only set in ok().
     */
    private void onShare() {
        if (object == null) {
            return;
        }

        Intent intent = new Intent(this, SharedActivity.class);
        ShareObject shareObject = new ShareObject("notice_education", object.getString("title"), "", null, ChildApplication.education.getEducationFileUrl() +
                "/news.html?userId=" + Session.getInstance().getAuthedId() + "&m=notice" + "&id=" + object.getString("id"));
        intent.putExtra("shareObject", shareObject);
        intent.putExtra("collect", data);
        startActivity(intent);
    }

    @Override
    protected void ok(byte[] data, boolean more) {
        // Both fields are replaced on every load, so a later share sends the newest response.
        this.data = data;
        object = new JSONullableObject(data);
        // When toString() yields null the notice counts as unavailable: a toast appears and the
        // screen closes before any view is filled.
        if (object.toString() == null) {
            Toast.makeText(getContext(), "内容获取失败(消息是否已被删除？)", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        dateView.setText(DateUtils.format(object.getLong("createTime"), "yyyy.MM.dd HH:mm"));
        classesView.setText(object.getString("classesName"));
        titleView.setText(object.getString("title"));
        userName.setText(object.getString("createUserName"));
        // The author's picture is looked up under "educationUser" by creator id together with
        // updateTime.
        Helper.displayEducationImage(imageView, "educationUser", object.getLong("createUserId"), object.getLong("updateTime"));

        // This is registered again on each load and replaces the earlier listener. Returning false
        // leaves the long click unconsumed, so the WebView's own long-click handling still runs.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                setClipBoard(object.getString("description"));
                Toast.makeText(EducationNoticeDetailActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        // The listener is built only on the first load, so later refreshes keep the first load's
        // URL, file and voiceLength.
        if (voiceClickListener == null) {
            File file = new File(Helper.getPath("notice", object.getLong("id") + ".amr"));
            String url = ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/notice/" + object.getLong("id") + "/voice.amr";
            voiceClickListener = new VoiceClickListener(this, voiceImage, voiceProgress, voiceText, object.getInt("voiceLength"), url, file);
            voiceImage.setOnClickListener(voiceClickListener);
            voiceImage.setOnLongClickListener(voiceClickListener);
        }
        int voiceLength = object.getInt("voiceLength");
        // The voice views are only made visible here, never hidden; without voice they keep
        // whatever visibility the layout gives them.
        if (voiceLength != 0) {
            voiceImage.setVisibility(View.VISIBLE);
            voiceProgress.setVisibility(View.VISIBLE);
            voiceText.setVisibility(View.VISIBLE);
        }

        if (object.getString("description") != null) {
            object.getString("description");
        }
        contentView.getSettings().setSupportZoom(true);
        // setLayerType exists only from Honeycomb (API 11) onward, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            contentView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        // This is the same page as the shared link, plus "&from=app".
        String URL = ChildApplication.education.getEducationFileUrl() +
                "/news.html?userId=" + Session.getInstance().getAuthedId() + "&m=notice" + "&id=" + object.getString("id") + "&from=app";
        // The interface name "imagelistner" must match window.imagelistner in the injected script,
        // or image taps reach nothing.
        contentView.getSettings().setJavaScriptEnabled(true);
        contentView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
        contentView.setWebViewClient(new MyWebViewClient());
        contentView.loadUrl(URL);
        contentView.setBackgroundColor(0);
        // The click only acts when nobody is logged in: it opens LoginActivity with request code
        // 0; when logged in, nothing happens here.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!Session.getInstance().isLogined()) {
                    Intent i = new Intent();
                    i.setClass(getContext(), LoginActivity.class);
                    startActivityForResult(i, 0);
                }
            }
        });
    }


    @Override
    public void refresh() {
        // The id is read before the base refresh so getUrl() sees it; a missing extra gives 0 and
        // the request "/notice/0".
        noticeId = getIntent().getLongExtra("id", 0);
        super.refresh();
    }

    @Override
    protected String getUrl() {
        return ChildApplication.education.getEducationRestUrl() + "/notice/" + noticeId;
    }

    @Override
    protected void onStop() {
        // The null check covers the case where no load has reached ok(). Playback stops both when
        // the screen is hidden and when it is destroyed.
        if (voiceClickListener != null)
            voiceClickListener.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (voiceClickListener != null)
            voiceClickListener.stop();
        super.onDestroy();
    }

    @Override
    protected int getTitleId() {
        return R.string.noticeDetail;
    }


    @SuppressLint("NewApi")
    public void setClipBoard(String string) {
        // Honeycomb added ClipData and android.content.ClipboardManager; older releases only have
        // the text-only android.text.ClipboardManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("label", string);
            clipboard.setPrimaryClip(clip);

        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(string);

        }
    }

    /**
     * Attached in ok(); it ties the progress dialog and the image-tap script to the WebView's page
     * loads.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the app's own server's pages stay here, where the page script reaches
            // "imagelistner"; any other link goes to the system (browser, dialer, ...).
            Uri own = Uri.parse(ChildApplication.education.getEducationFileUrl());
            Uri link = Uri.parse(url);
            // The authority includes any port, so the same host on another port, or on another
            // scheme, is sent to the system.
            if (own.getScheme().equals(link.getScheme()) && own.getAuthority().equals(link.getAuthority())) {
                return false;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, link));
            } catch (ActivityNotFoundException e) {
                // no app on the device takes such a link: it stays unopened
            }
            // Returning true stops the WebView from loading the outside link itself.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            // Each finished page gets the script again, because a new page's img elements carry no
            // handlers, and they only exist once the page has loaded.
            addImageClickListner();
            dialog.dismiss();
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
            // Paired with the dismiss in onPageFinished; each page start shows the dialog again.
            dialog.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    //注入js函数监听  
    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
        contentView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{    " +
                "objs[i].onclick=function()  " +
                "    {  " +
                "        window.imagelistner.openImage(this.src);  " +
                "    }  " +
                "}" +
                "})()");
    }

    // js通信接口  
    public class JavascriptInterface {

        /**
         * This is the activity passed in ok(); it is used to start the image viewer.
         */
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Called from the page script, which runs on a WebView background thread rather than the
         * UI thread, so the launch is posted through MainWorker. The annotation exposes the method
         * to scripts on API 17 and later.
         */
        @android.webkit.JavascriptInterface
        public void openImage(final String img) {
            MainWorker.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("image", img);
                    intent.setClass(context, ShowWebImageActivity.class);
                    context.startActivity(intent);
                }
            });

        }


    }
}
