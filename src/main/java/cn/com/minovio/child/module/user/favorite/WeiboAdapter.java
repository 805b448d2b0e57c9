/*
 * Builds a NewsAdapter with no activity, so a tapped row opens its detail without a result coming
 * back.
 */
package cn.com.minovio.child.module.user.favorite;

import android.content.Context;

/**
 * Favourite weibos; rows as in NewsAdapter.
 */
public class WeiboAdapter extends NewsAdapter {

	public WeiboAdapter(Context context, int max) {
		super(context, max, null);
	}
}
