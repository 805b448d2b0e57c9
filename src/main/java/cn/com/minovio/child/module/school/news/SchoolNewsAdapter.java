/*
 * Shared binding for the three news layouts. The subclass picks the layout id; this class finds
 * the image, title, time and summary views once per inflated row and keeps them in a ViewHolder
 * tag. A view the layout lacks stays null and is skipped, so one getView serves every layout. Each
 * tap forwards the news id and this adapter's module, which the detail screen uses to decide
 * whether to show the favourite toggle.
 */
package cn.com.minovio.child.module.school.news;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Rows of the school /news lists. Each row layout may hold R.id.image, R.id.title, R.id.time and
 * R.id.summary; a tap opens NewsSummaryDetailActivity with the news id and the module.
 */
abstract class SchoolNewsAdapter extends AbstractAdapter {
	/**
	 * Passed unchanged to the detail screen, where it must contain "news" for the favourite toggle
	 * to be offered.
	 */
	private String module;
	private int layoutId;

	SchoolNewsAdapter(Context context, String module, int layoutId) {
		super(context);
		this.module = module;
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(layoutId, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.summaryView = (TextView) convertView.findViewById(R.id.summary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final JSONullableObject object = (JSONullableObject) getList().get(position);
		// titleView is not null-checked, so every layout used with this adapter must have
		// R.id.title.
		holder.titleView.setText(object.getString("title"));
		if (holder.timeView != null) {
			// The millisecond createTime is formatted as year-month-day in the device's time zone,
			// and the time of day is dropped.
			holder.timeView.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(object.getLong("createTime"))));
		}
		if (holder.summaryView != null) {
			holder.summaryView.setText(object.getString("descriptionSummary"));
		}
		if (holder.imageView != null) {
			// <fileUrl>/<schoolId>/news/<id>.jpg?<updateTime>
			Helper.displayImage(holder.imageView, "news", object.getLong("id"), object.getLong("updateTime"));
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), NewsSummaryDetailActivity.class);
				intent.putExtra("id", object.getLong("id"));
				intent.putExtra("module", module);
				v.getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Any of these may be null, depending on which layout was inflated.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView titleView;
		TextView timeView;
		TextView summaryView;
	}
}
