/*
 * Fixes the module of NewsListSAdapter to news_education and draws rows exactly as that class
 * does.
 */
package cn.com.minovio.child.module.education.news;

import android.content.Context;

/**
 * Rows of the media reports (news type 5): short bureau news rows.
 */
public class NewsReportAdapter extends NewsListSAdapter {

	public NewsReportAdapter(Context context) {
		super(context, "news_education");
	}
}
