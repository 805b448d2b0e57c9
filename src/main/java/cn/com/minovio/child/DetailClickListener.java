/*
 * Each instance is bound to one adapter position when it is built. A listener made in getView must
 * therefore be rebuilt whenever its view is reused for another row.
 */
package cn.com.minovio.child;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Opens the detail screen of one list row with the row's "id" (and any further extras), and marks
 * the row as the adapter's selected one. From an Activity the detail is started for a result, so
 * the list can react when the detail closes.
 */
public class DetailClickListener implements View.OnClickListener {
	private AbstractAdapter adapter;
	private Context context;
	private int position;
	private Class<?> detail;
	private Bundle extras;

	public DetailClickListener(AbstractAdapter adapter, Context context, int position, Class<?> detail, Bundle extras) {
		this.adapter = adapter;
		this.context = context;
		this.position = position;
		this.detail = detail;
		this.extras = extras;
	}

	@Override
	public void onClick(View v) {
		// The index is stored before the detail starts, so it is already set when the result comes
		// back.
		adapter.setSelectedIdex(position);
		JSONullableObject object = (JSONullableObject) adapter.getItem(position);
		Intent intent = new Intent(context, detail);
		// The row's id is read as a long and the extras bundle is merged after it, so an "id" key
		// in extras replaces it.
		intent.putExtra("id", object.getLong("id"));
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Only an Activity can receive a result, so the calling screen sees request code 0 in
		// onActivityResult, while any other context falls back to a plain start.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 0);
		} else {
			context.startActivity(intent);
		}
	}
}
