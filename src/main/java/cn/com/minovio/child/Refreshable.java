/*
 * startActivityForResult has the same signature as on Activity and Fragment, so those classes
 * already provide it by inheritance.
 */
package cn.com.minovio.child;

import android.content.Context;
import android.content.Intent;

/**
 * A screen that can reload its data, e.g. after a re-login or when a child screen reports a change.
 */
public interface Refreshable {
	void refresh();

	Context getContext();

	void startActivityForResult(Intent intent, int requestCode);
}
