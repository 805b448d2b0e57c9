/*
 * Binds each JSON news object to a long row through a view holder. The picture, title, summary and
 * creation time are filled on every call. A tap starts NewsDetailActivity with the news id and the
 * fixed module news_education.
 */
package cn.com.minovio.child.module.education.news;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.DateUtils;

/**
 * Long news rows: the news picture, title, summary and time. A tap opens the bureau news detail.
 */
public class NewsListLAdapter extends NewsAdapter {

	public NewsListLAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A fresh row looks up its four views once and stores them in its tag. A recycled row
		// takes them back from the tag, which avoids findViewById on every scroll.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.news_list_l_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.summaryText = (TextView) convertView.findViewById(R.id.summary);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		// Same picture as the detail screens use: eduFile/{code}/news/{id}.jpg.
		Helper.displayEducationImage(holder.imageView, "news", object.getLong("id"), object.getLong("updateTime"));
		holder.titleText.setText(object.getString("title"));
		// The summary comes from descriptionSummary, not the full description.
		holder.summaryText.setText(object.getString("descriptionSummary"));
		// The time shown is createTime as formatted by DateUtils, not updateTime, which is used
		// only for the picture.
		holder.timeText.setText(DateUtils.format(object.getLong("createTime")));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), NewsDetailActivity.class);
				intent.putExtra("id", object.getLong("id"));
				// The module is fixed here, unlike NewsListSAdapter, where the caller chooses it.
				intent.putExtra("module", "news_education");
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's views so getView can bind data without searching the layout again.
	 */
	class ViewHolder {
		public ImageView imageView;
		public TextView titleText;
		public TextView summaryText;
		public TextView timeText;
	}
}
