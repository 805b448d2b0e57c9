/*
 * Passes the short row layout to SchoolNewsAdapter, which binds only the views that layout holds.
 */
package cn.com.minovio.child.module.school.news;

import android.content.Context;

import cn.com.minovio.child.R;

/**
 * Short rows: title and date.
 */
public class NewsListSAdapter extends SchoolNewsAdapter {

	public NewsListSAdapter(Context context, String module) {
		super(context, module, R.layout.school_news_s_item);
	}
}
