/*
 * Keeps no state, so one instance can serve any number of views, and the toast uses the clicked
 * view's context.
 */
package cn.com.minovio.child;

import android.view.View;
import android.widget.Toast;

/**
 * For a module that has no screen yet: tells the user it is not open.
 */
public class ClosedClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		Toast.makeText(v.getContext(), "暂未开放此功能", Toast.LENGTH_SHORT).show();
	}
}
