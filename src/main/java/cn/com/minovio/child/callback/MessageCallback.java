/*
 * Shows a short toast after a request, ignoring the status code and body. The one-name constructor
 * builds both texts by appending the Chinese words for "success" and "failure". After the success
 * toast, the more() hook runs; it is empty here and meant to be overridden.
 */
package cn.com.minovio.child.callback;

import android.content.Context;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;

public class MessageCallback implements HttpAsyncTask.Callback {
	private Context context;
	private String successMessage;
	private String failureMessage;
	
	public MessageCallback(Context context, String name) {
		this.context = context;
		this.successMessage = name + "成功";
		this.failureMessage = name + "失败";
	}
	
	public MessageCallback(Context context, String successMessage, String failureMessage) {
		this.context = context;
		this.successMessage = successMessage;
		this.failureMessage = failureMessage;
	}
	
	@Override
	public void success(int statusCode, byte[] bytes) {
		Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show();
		
		more();
	}
	
	@Override
	public void failure(int statusCode, byte[] bytes) {
		Toast.makeText(context, failureMessage, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Runs only after success, never after failure.
	 */
	protected void more() { }
}
