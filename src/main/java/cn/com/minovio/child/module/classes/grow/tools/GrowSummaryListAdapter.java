/*
 * Binds each summary row to a title and a date through a reused ViewHolder. The adapter keeps no
 * state of its own; the studentId parameter is not stored.
 */
package cn.com.minovio.child.module.classes.grow.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.DateUtils;

/**
 * The summaries of a growth timeline (the type 1 entries of /grow/summary): each row shows the
 * summary's title and the date it was made.
 */
public class GrowSummaryListAdapter extends AbstractAdapter {

	/**
	 * studentId is the student whose timeline the summaries belong to; the rows carry everything
	 * shown, so it may be null.
	 */
	public GrowSummaryListAdapter(Context context, String studentId) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.grow_summary_list_item, null);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.dateText = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONullableObject object = (JSONullableObject) getList().get(position);
		// A missing title is shown as an empty string.
		holder.titleText.setText(object.getString("title") == null ? "" : object.getString("title"));
		// "time" is read as a millisecond-style long and formatted as zero-padded year-month-day.
		holder.dateText.setText(DateUtils.format(object.getLong("time"), "yyyy-MM-dd"));
		return convertView;
	}

	class ViewHolder {
		public TextView titleText;
		public TextView dateText;
	}
}
