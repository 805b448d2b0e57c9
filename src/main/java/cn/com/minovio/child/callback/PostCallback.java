/*
 * Keeps its own reference to the context because the failure path has to test that context's type
 * after the superclass has reported.
 */
package cn.com.minovio.child.callback;

import android.content.Context;

import cn.com.minovio.child.FormActivity;

/**
 * Toasts "提交成功" or "提交失败"; subclasses override more() to act after a post succeeded. On
 * failure a form's progress dialog is closed so the form can be sent again.
 */
public class PostCallback extends MessageCallback {
	private Context context;

	public PostCallback(Context context) {
		super(context, "提交");
		this.context = context;
	}

	@Override
	public void failure(int statusCode, byte[] bytes) {
		super.failure(statusCode, bytes);
		// Only a FormActivity has the dialog, so any other context just gets the superclass's
		// handling.
		if (context instanceof FormActivity) {
			((FormActivity) context).getProgressDialog().dismiss();
		}
	}
}
