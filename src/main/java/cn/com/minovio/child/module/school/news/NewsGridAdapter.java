/*
 * Binds school news to the grid layout; all binding and tap handling is inherited from
 * SchoolNewsAdapter, which fills only the views this layout has.
 */
package cn.com.minovio.child.module.school.news;

import android.content.Context;

import cn.com.minovio.child.R;

/**
 * Grid cells: picture with the title under it.
 */
public class NewsGridAdapter extends SchoolNewsAdapter {

	public NewsGridAdapter(Context context, String module) {
		super(context, module, R.layout.school_news_grid_item);
	}
}
