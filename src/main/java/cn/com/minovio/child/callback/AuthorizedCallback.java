/*
 * Base callback for requests that need a logged-in user. Every response first closes whichever
 * progress indicator the chosen constructor supplied, a dialog or a pull-to-refresh view. A 200 or
 * 204 reply hands the body to the abstract logined(byte[]). A 401 runs LoginHelper.login; on
 * success it broadcasts a login action and calls logined(), which by default re-runs
 * refreshable.refresh() to repeat the request. Other failure codes show a toast.
 */
package cn.com.minovio.child.callback;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.LoginHelper;
import cn.com.minovio.child.Refreshable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class AuthorizedCallback implements HttpAsyncTask.Callback {
	private Refreshable refreshable;
	private ProgressDialog progressDialog;
	private PullToRefreshBase<?> pullToRefreshBase;
	
	public AuthorizedCallback(Refreshable refreshable, ProgressDialog progressDialog) {
		this.refreshable = refreshable;
		this.progressDialog = progressDialog;
	}
	
	public AuthorizedCallback(Refreshable refreshable, PullToRefreshBase<?> pullToRefreshBase) {
		this.refreshable = refreshable;
		this.pullToRefreshBase = pullToRefreshBase;
	}
	
	/**
	 * The default reaction to a successful re-login is to repeat the work through refreshable.
	 */
	public void logined() {
		refreshable.refresh();
	}
	
	public void unlogin() { }
	
	@Override
	public void success(int statusCode, byte[] bytes) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (pullToRefreshBase != null) {
			pullToRefreshBase.onRefreshComplete();
		}
		
		// Other success codes, such as 201, still close the indicators but never reach
		// logined(bytes).
		switch (statusCode) {
		case 200:
		case 204:
			logined(bytes);
			break;
		}
	}
	
	@Override
	public void failure(int statusCode, byte[] bytes) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (pullToRefreshBase != null) {
			pullToRefreshBase.onRefreshComplete();
		}
		
		switch (statusCode) {
		case 401:
			// AuthorizedCallback.this is needed inside this anonymous class because its own
			// logined() and unlogin() would otherwise shadow the outer ones.
			LoginHelper.login(refreshable.getContext(), new LoginCallback() {
				@Override
				public void logined() {
					Intent intent = new Intent();
					// The broadcast goes out before the refresh, so listeners learn of the new
					// login before the request is repeated.
					intent.setAction("cn.com.weixunyun.child.action.LOGINED");
					refreshable.getContext().sendBroadcast(intent);
					
					AuthorizedCallback.this.logined();
				}
				
				@Override
				public void unlogin() {
					AuthorizedCallback.this.unlogin();
				}
			});
			break;
		case 404:
			Toast.makeText(refreshable.getContext(), "接口不存在", Toast.LENGTH_SHORT).show();
			break;
		case 500:
			Toast.makeText(refreshable.getContext(), "数据获取异常", Toast.LENGTH_SHORT).show();
			break;
		// Any code not listed, such as 403 or 502, gets the generic server-error toast.
		default:
			Toast.makeText(refreshable.getContext(), "服务器异常", Toast.LENGTH_SHORT).show();
		}
	}
	
	public abstract void logined(byte[] bytes);
}
