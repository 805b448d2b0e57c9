/*
 * Adds nothing to AbstractAdapter; it gives the news-like row adapters a common type, which
 * NewsSchoolActivity's adapter field uses.
 */
package cn.com.minovio.child.module.education.news;

import android.content.Context;

import cn.com.minovio.child.AbstractAdapter;

/**
 * Base of the adapters that draw news-like rows from a JSON list.
 */
public abstract class NewsAdapter extends AbstractAdapter {

	public NewsAdapter(Context context) {
		super(context);
	}
}
