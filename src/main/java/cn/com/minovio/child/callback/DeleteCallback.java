/*
 * Only fixes the action word passed to MessageCallback; the rest of the behaviour is inherited.
 */
package cn.com.minovio.child.callback;

import android.content.Context;

/**
 * Toasts "删除成功" or "删除失败"; subclasses override more() to act after a delete succeeded.
 */
public class DeleteCallback extends MessageCallback {
	public DeleteCallback(Context context) {
		super(context, "删除");
	}
}
