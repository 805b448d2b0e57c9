/*
 * Keeps only a target class and an optional bundle, so one listener can serve several views. The
 * screen is started with the clicked view's context, not a context captured at construction.
 */
package cn.com.minovio.child;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Opens the given screen, with the given extras if any, from the clicked view's context.
 */
public class IntentClickListener implements View.OnClickListener {
	private Class<?> activity;
	private Bundle extras;

	public IntentClickListener(Class<?> activity) {
		this.activity = activity;
	}

	public IntentClickListener(Class<?> activity, Bundle extras) {
		this.activity = activity;
		this.extras = extras;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(v.getContext(), activity);
		// The one-argument constructor leaves extras null, which skips this merge.
		if (extras != null) {
			intent.putExtras(extras);
		}
		v.getContext().startActivity(intent);
	}
}
