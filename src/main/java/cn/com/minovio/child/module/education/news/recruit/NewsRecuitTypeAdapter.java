/*
 * Fixes the module of NewsListSAdapter to news_education, so its rows open details just as bureau
 * news rows do.
 */
package cn.com.minovio.child.module.education.news.recruit;

import android.content.Context;

import cn.com.minovio.child.module.education.news.NewsListSAdapter;

/**
 * Rows of one recruit news type: short bureau news rows.
 */
public class NewsRecuitTypeAdapter extends NewsListSAdapter {

	public NewsRecuitTypeAdapter(Context context) {
		super(context, "news_education");
	}
}
