/*
 * Base activity that inflates a subclass layout, sets the head_title text, wires the back button
 * and loads data from the REST server on refresh. Subclasses give a path through getPath, or
 * override getUrl, and receive the response bytes in ok. A refresh runs on the delayed first load,
 * on a "refresh" broadcast and after some activity results, while a quit broadcast finishes the
 * activity. Both receivers are registered in onCreate and unregistered in onDestroy, so those two
 * places must stay paired.
 */
package cn.com.minovio.child;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.callback.AuthorizedCallback;

import com.umeng.analytics.MobclickAgent;

/**
 * 主要实现了
 * 1 title的显示
 * 2 refresh的进行
 */
public abstract class RefreshableActivity extends FragmentActivity implements Refreshable{
	
	private String titleTxt;
	
	String mPageName = "成都教育";
	
    protected int getTitleId(){
    	return -1;
    }
    
    protected String getTitleText(){
    	return titleTxt;
    }
    
    protected void setTitleTxt(String titleTxt){
    	this.titleTxt = titleTxt;
    }
    
    protected String getUrl(){
        // The URL is the region's REST base followed by the path; a null path gives null, and
        // refresh then sends no request.
        return getPath() == null ? null : ChildApplication.education.getRestUrl() + getPath();
    }
    
    protected String getPath(){
        return null;
    }
    
    /**
     * 页面的layout id
     * 此id内需要有id为back(ImageView)和head_title(TextView)的View
     */
    protected abstract int getLayoutId();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(getLayoutId());
        
        View.OnClickListener backListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				RefreshableActivity.this.finish();
				// Back closes the page with a slide-left-in, slide-right-out animation instead of
				// the default transition.
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
        };
        
        // 设置title
        TextView headTitleText = (TextView)this.findViewById(R.id.head_title);
        // Title order: text from getTitleText wins, then the getTitleId resource, and
        // R.string.detail when the id is left at -1. The title is set only here, so setTitleTxt
        // has to be called before super.onCreate to take effect.
        if(getTitleText() == null){
	        if(getTitleId() == -1){
	        	headTitleText.setText(R.string.detail);
	        } else {
	        	headTitleText.setText(getTitleId());
	        }
        } else {
        	headTitleText.setText(getTitleText());
        }
        ImageView back = (ImageView)this.findViewById(R.id.back);
        back.setOnClickListener(backListener);
        
        registerReceiver(quitBroadcastReceiver, new IntentFilter("cn.com.weixunyun.child.action.QUIT"));
		registerReceiver(refreshBroadcast, new IntentFilter("refresh"));
		
		// The first load is posted 500 ms after onCreate rather than run inline, and dropped in
		// onDestroy if it has not run yet. Any message the handler gets triggers refresh.
		reFreshHandle.sendEmptyMessageDelayed(1, 500);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Refresh when the request code is 1, whatever the result code is; for any other request,
    	// refresh only when the result code is 4, and hand every other case to the superclass.
    	if(requestCode == 1){
    		refresh();
    	} else {
	    	if(resultCode == 4){
	    		refresh();
	    	} else {
	    		super.onActivityResult(requestCode, resultCode, data);
	    	}
    	}
    }
    
    @Override
    protected void onStart() {
	    	super.onStart();
    }
    
    @Override
    protected void onDestroy() {
		// The pending first-load message is removed so that refresh cannot run after the activity
		// is destroyed.
		reFreshHandle.removeMessages(1);
		unregisterReceiver(quitBroadcastReceiver);
		unregisterReceiver(refreshBroadcast);
		super.onDestroy();
    }
    
    
    /**
     * Subclasses return false to load without the "Loading..." progress message.
     */
    public boolean showDialog(){
    	return true;
    }
    
    public void refresh(AuthorizedCallback auth){
    	if(getUrl() != null){
    		HttpAsyncTask task = new HttpAsyncTask(this);
        	if(showDialog()){
        		task.setMessage("Loading...");
        	}
        	task.setUrl(getUrl());
		    task.get(auth);
    	}
    }
    
    @Override
    public void refresh(){
    	// The callback gets no progress dialog; on success the bytes go to ok with more set to
    	// false, marking a fresh load rather than an appended page.
    	refresh(new AuthorizedCallback(this, (ProgressDialog) null) {
    		@Override
			public void logined(byte[] bs) {
    			RefreshableActivity.this.ok(bs, false);
			}
		});
    }
    
    @Override
	public Context getContext() {
		return this;
	}
    
    /**
     * Hook for subclasses that does nothing here; more is true when the bytes are an extra page to
     * append.
     */
    protected void ok(byte[] msg, boolean more){
    	
    }
	
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	private BroadcastReceiver quitBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	private BroadcastReceiver refreshBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};
	
	private Handler reFreshHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			refresh();
		}
	};
}
