/*
 * Shows one news item. The base fetches the item by the "id" extra, and ok parses the reply and
 * loads the item's page from the education file server into a WebView with JavaScript on. After
 * each page finishes, a script gives every img a click handler that calls back through the
 * "imagelistner" bridge to open ShowWebImageActivity. A progress dialog made in onCreate is shown
 * on page start and dismissed on page finish. The "more" button, revealed once the item has
 * loaded, shares the item through SharedActivity along with the raw reply bytes kept in bs.
 */
package cn.com.minovio.child.module.education.news;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.SharedActivity;
import cn.com.minovio.child.model.ShareObject;
import cn.com.minovio.child.util.MainWorker;
import cn.com.minovio.child.widget.imagewebview.ShowWebImageActivity;

public class NewsDetailActivity extends RefreshableActivity {
	private JSONullableObject object;
	private TextView timeText;
	private TextView titleText;
	private WebView descriptionWeb;
	private ToggleButton favoriteButton;
	private TextView more;
	/**
	 * Raw reply bytes from ok, forwarded to SharedActivity as the "collect" extra.
	 */
	private byte[] bs;
	private Dialog dialog;
	@Override
	public boolean showDialog() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		more = (TextView) findViewById(R.id.submit);
		more.setText("更多");
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShare();
			}
		});

		titleText = (TextView) findViewById(R.id.title);
		timeText = (TextView) findViewById(R.id.time);
		descriptionWeb = (WebView) findViewById(R.id.description);
		favoriteButton = (ToggleButton) findViewById(R.id.favorite);
		// Created here, before any load, because MyWebViewClient shows and dismisses it for every
		// page.
		dialog=new Dialog(this, R.style.new_circle_progress);
		dialog.setContentView(R.layout.layout_progressbar);
	}

	/**
	 * Reads object, which ok sets before it makes the button visible. The shared link is the
	 * WebView page address without "&from=app".
	 */
	private void onShare() {
		Intent intent = new Intent(NewsDetailActivity.this, SharedActivity.class);
		ShareObject shareObject = new ShareObject("news_education", object.getString("title"), object.getString("descriptionSummary"), null, ChildApplication.education.getEducationFileUrl() + "/news.html?userId="
				+ Session.getInstance().getAuthedId() + "&m=news" + "&id=" + object.getString("id"));
		intent.putExtra("shareObject", shareObject);
		intent.putExtra("collect", bs);
		startActivity(intent);

	}

	@Override
	protected String getUrl() {
		// A missing "id" extra yields id 0, giving ".../news/0".
		return ChildApplication.education.getEducationRestUrl() + "/news/" + getIntent().getLongExtra("id", 0);
	}

	@Override
	protected void ok(byte[] bs, boolean more) {
		this.bs = bs;
		object = new JSONullableObject(bs);
		// A null toString is taken as no usable item: the toast shows and the screen closes before
		// any view is set up.
		if (object.toString() == null) {
			Toast.makeText(getContext(), "内容获取失败(消息是否已被删除？)", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Log.v("object", object.toString());
		descriptionWeb.getSettings().setSupportZoom(true);
		String description = object.getString("description") == null ? "" : object.getString("description");
		// For example, userId 7 and id 42 give ".../news.html?userId=7&m=news&id=42&from=app".
		String URL = ChildApplication.education.getEducationFileUrl() + "/news.html?userId=" + Session.getInstance().getAuthedId() + "&m=news" + "&id=" + object.getString("id") + "&from=app";
		descriptionWeb.getSettings().setJavaScriptEnabled(true);
		// The bridge object is exposed to the page script as window.imagelistner, the name that
		// the script injected by addImageClickListner calls.
		descriptionWeb.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
		descriptionWeb.setWebViewClient(new MyWebViewClient());
		descriptionWeb.loadUrl(URL);
		// Color 0 is fully transparent, so the layout behind the WebView shows through.
		descriptionWeb.setBackgroundColor(0);
		this.more.setVisibility(View.VISIBLE);
		// The favorite toggle is shown and wired (Helper.favorite) only when the "module" extra
		// contains "news" and the user is logged in.
		if (getIntent().getStringExtra("module") == null || !getIntent().getStringExtra("module").contains("news") || !Session.getInstance().isLogined()) {
			favoriteButton.setVisibility(View.GONE);
		} else {
			Helper.favorite(this, getIntent().getStringExtra("module"), object.getLong("id"), object.getString("title"), object.getLong("createTime"), favoriteButton, true);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_detail;
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the app's own server's pages stay here, where the page script reaches
			// "imagelistner"; any other link goes to the system (browser, dialer, ...).
			Uri own = Uri.parse(ChildApplication.education.getEducationFileUrl());
			Uri link = Uri.parse(url);
			if (own.getScheme().equals(link.getScheme()) && own.getAuthority().equals(link.getAuthority())) {
				return false;
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, link));
			} catch (ActivityNotFoundException e) {
				// no app on the device takes such a link: it stays unopened
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// Injecting at page finish means the img elements already exist; images the page adds
			// later get no handler until the next page finish.
			addImageClickListner();
			dialog.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
			dialog.show();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	// 注入js函数监听
	private void addImageClickListner() {
		// Loading a javascript: URL runs the script in the current page; each img's onclick passes
		// its src to openImage.
		descriptionWeb.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); " + "for(var i=0;i<objs.length;i++)  " + "{" + "    objs[i].onclick=function() " + "     { "
				+ "         window.imagelistner.openImage(this.src); " + "     }" + "  }" + "})()");
	}

	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * WebView calls bridge methods on its own background thread, not the UI thread, so the
		 * activity start is posted through MainWorker.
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
