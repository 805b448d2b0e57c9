/*
 * Passes the long row layout to SchoolNewsAdapter, which fills every view it finds there and opens
 * the same detail screen.
 */
package cn.com.minovio.child.module.school.news;

import android.content.Context;

import cn.com.minovio.child.R;

/**
 * Long rows: picture, title, date and summary.
 */
public class NewsListLAdapter extends SchoolNewsAdapter {

	public NewsListLAdapter(Context context, String module) {
		super(context, module, R.layout.school_news_l_item);
	}
}
