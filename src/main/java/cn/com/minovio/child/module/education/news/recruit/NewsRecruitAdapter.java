/*
 * Flattens sections into one list. setTypes turns each type into a header row followed by its news
 * items, and the adapter reports two view types so headers and items recycle separately. A
 * header's "more" view opens NewsRecruitTypeActivity for that type. An item opens
 * NewsDetailActivity as bureau news.
 */
package cn.com.minovio.child.module.education.news.recruit;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.education.news.NewsDetailActivity;
import cn.com.minovio.child.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Recruit news in sections: for each type a header (its name and "more", which opens all news of
 * that type) followed by the type's items.
 */
public class NewsRecruitAdapter extends BaseAdapter {
	/**
	 * The context is kept to inflate rows and start activities, because this class extends
	 * BaseAdapter rather than AbstractAdapter.
	 */
	private Context context;
	/**
	 * Headers (NewsRecruitType) and items (JSONullableObject) in display order.
	 */
	private List<Object> rows = new ArrayList<Object>();

	public NewsRecruitAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Null slots of the array are skipped.
	 */
	public void setTypes(NewsRecruitType[] types) {
		// Earlier rows are cleared first, so each call replaces the whole list. For example, types
		// A with items a1 and a2, then null, then B with b1, give rows A, a1, a2, B, b1 and a
		// count of 5.
		rows.clear();
		for (NewsRecruitType type : types) {
			if (type != null) {
				rows.add(type);
				// The items are copied into rows now; items added to a type's list later appear
				// only after setTypes runs again.
				rows.addAll(type.getList());
			}
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever setTypes reshapes the rows.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Headers get type 0 and items get type 1. The list then hands getView only a recycled
		// view of the same type, so reusing convertView below always finds the matching layout.
		return rows.get(position) instanceof NewsRecruitType ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (rows.get(position) instanceof NewsRecruitType) {
			final NewsRecruitType type = (NewsRecruitType) rows.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.news_recruit_type_item, null);
			}
			((TextView) convertView.findViewById(R.id.title)).setText(type.getTypeName());
			// The listener goes on the "more" view only, so the rest of the header is not
			// tappable.
			convertView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, NewsRecruitTypeActivity.class);
					intent.putExtra("type", type.getType());
					context.startActivity(intent);
				}
			});
			return convertView;
		}
		final JSONullableObject object = (JSONullableObject) rows.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.news_list_s_item, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(object.getString("title"));
		((TextView) convertView.findViewById(R.id.time)).setText(DateUtils.format(object.getLong("createTime")));
		// The listener is replaced on every bind so a recycled item row opens the news it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewsDetailActivity.class);
				intent.putExtra("id", object.getLong("id"));
				intent.putExtra("module", "news_education");
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
