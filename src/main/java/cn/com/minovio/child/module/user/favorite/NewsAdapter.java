/*
 * Binds favourite JSON objects to rows, optionally capping how many show, and sends a tapped row
 * to a detail activity chosen from substrings of its moduleName.
 */
package cn.com.minovio.child.module.user.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.education.news.NewsDetailActivity;
import cn.com.minovio.child.module.education.notice.EducationNoticeDetailActivity;
import cn.com.minovio.child.module.school.news.NewsSummaryDetailActivity;
import cn.com.minovio.child.module.school.notice.SchoolNoticeDetailActivity;
import cn.com.minovio.child.module.school.weibo.WeiboDetailActivity;
import cn.com.minovio.child.util.DateUtils;

/**
 * Rows of favourites as Helper.favorite stores them (moduleName, moduleId, moduleTitle,
 * moduleTime): title and date. A tap opens the favourite's detail screen with extras "id" and
 * "module". NoticeAdapter and WeiboAdapter are this adapter for the other two sections.
 */
public class NewsAdapter extends AbstractAdapter {
	private int max;
	private Activity activity;

	/**
	 * max is the most rows shown (0 for all). With an activity, details are started for a result
	 * (request 0), so the activity can reload when the user comes back.
	 */
	public NewsAdapter(Context context, int max, Activity activity) {
		super(context);
		this.max = max;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// With max 3 and 10 items the list shows 3 rows; with max 0, or with only 2 items, it
		// shows them all.
		return max > 0 ? Math.min(max, super.getCount()) : super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows keep their views but get a fresh listener below, so a tap always acts
			// on the object now bound to that row.
			convertView = getLayoutInflater().inflate(R.layout.favorite_item, null);
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(object.getString("moduleTitle"));
		((TextView) convertView.findViewById(R.id.time)).setText(DateUtils.format(object.getLong("moduleTime")));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), detailOf(object.getString("moduleName")));
				intent.putExtra("id", object.getLong("moduleId"));
				intent.putExtra("module", object.getString("moduleName"));
				if (activity != null) {
					activity.startActivityForResult(intent, 0);
				} else {
					v.getContext().startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * "notice_child", "news_child" and weibos belong to the school; "…_education" to the bureau.
	 */
	private static Class<?> detailOf(String moduleName) {
		// "notice" is tested before "news", so a name containing both opens a notice screen. For
		// example, "notice_education" opens EducationNoticeDetailActivity and "news_child" opens
		// NewsSummaryDetailActivity, while a name with neither word opens WeiboDetailActivity.
		if (moduleName.contains("notice")) {
			return moduleName.contains("education") ? EducationNoticeDetailActivity.class : SchoolNoticeDetailActivity.class;
		}
		if (moduleName.contains("news")) {
			return moduleName.contains("education") ? NewsDetailActivity.class : NewsSummaryDetailActivity.class;
		}
		return WeiboDetailActivity.class;
	}
}
