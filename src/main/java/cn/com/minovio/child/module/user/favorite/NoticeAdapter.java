/*
 * Builds a NewsAdapter with no activity, so a tap starts the detail without asking for a result.
 */
package cn.com.minovio.child.module.user.favorite;

import android.content.Context;

/**
 * Favourite notices; rows as in NewsAdapter.
 */
public class NoticeAdapter extends NewsAdapter {

	public NoticeAdapter(Context context, int max) {
		super(context, max, null);
	}
}
