/*
 * A Dialog that puts a fixed message into its layout each time it is shown.
 */
package cn.com.minovio.child.widget.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.com.minovio.child.R;

/**
 * A progress dialog in the given theme. The caller sets layout_progressbar as its content, and
 * the message shows in that layout when the dialog appears.
 */
public class CustomProgressDialog extends Dialog {

	private String message;

	public CustomProgressDialog(Context context, int theme, String message) {
		super(context, theme);
		this.message = message;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Looked up in onStart because the content view exists only after the caller sets it;
		// onStart runs on every show, so the message is set again each time.
		TextView messageText = (TextView) findViewById(R.id.progress_message);
		messageText.setText(message);
	}
}
