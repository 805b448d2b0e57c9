/*
 * Fragment version of the refreshable page. It inflates the subclass layout, fills head_title if
 * the layout has one, and loads from the REST base plus getPath, passing the response bytes to ok.
 * The first load runs in onViewCreated, and later loads run only when refresh is called. Analytics
 * page tracking starts in onResume and ends in onPause, using the context captured from the
 * inflated view.
 */
package cn.com.minovio.child;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.callback.AuthorizedCallback;

import com.umeng.analytics.MobclickAgent;

/**
 * 主要实现了
 * 1 title的显示
 * 2 refresh的进行
 */
@SuppressLint("NewApi") 
public abstract class RefreshableFragment extends Fragment implements Refreshable{
	
	protected TextView titleText;
	protected Context context;
    protected int getTitleId() {
        return 0;
    }
    
    protected String getTitle() {
        return null;
    }
    
    protected String getUrl(){
        return getPath() == null ? null : ChildApplication.education.getRestUrl() + getPath();
    }
    
    protected String getPath(){
        return null;
    }

    protected abstract int getLayoutId();

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutId(), container, false);
		titleText = (TextView)v.findViewById(R.id.head_title);
        if(titleText != null)
        {
        	// A title id of 0 means the text from getTitle is used instead, and getTitle returns
        	// null unless it is overridden.
        	if(0 == getTitleId())
	            titleText.setText(getTitle());
	        else
	            titleText.setText(getTitleId());
        }
        // getContext returns this captured context, so it is null until onCreateView has run.
        context = v.getContext();
		return v;
	}
	
    public void refresh(AuthorizedCallback auth){
    	if(getUrl() != null){
	    	HttpAsyncTask task = new HttpAsyncTask(getActivity());
	        // Unlike the activity, there is no showDialog switch here, so the "Loading..." message
	        // is set for every request.
	        task.setMessage("Loading...");
	        task.setUrl(getUrl());
	        task.get(auth);
    	}
    }
    
    @Override
    public void refresh(){
    	refresh(new AuthorizedCallback(this, (ProgressDialog) null) {
    		@Override
			public void logined(byte[] bs) {
    			// On success the bytes go to ok with more set to false, marking a fresh load
    			// rather than an appended page.
    			RefreshableFragment.this.ok(bs, false);
			}
		});
    }
    
    @Override
	public Context getContext() {
		return context;
	}
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	// The first load starts as soon as the view exists, without the activity's 500 ms delay.
    	refresh();
    }
    
    protected void ok(byte[] msg, boolean more){
    	
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart("SplashScreen");
    	MobclickAgent.onResume(context);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("SplashScreen");
    	MobclickAgent.onPause(context);
    }


	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	protected void okGrow(byte[] bs, boolean b) {
		
	}
}
