/*
 * Binds each FAQ JSON object to the shared short row layout of title and time. A tap starts
 * GuidenceDetailActivity with the entry's id.
 */
package cn.com.minovio.child.module.education.news.guidence;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.DateUtils;

/**
 * FAQ rows (title and time). A tap opens the answer in GuidenceDetailActivity.
 */
public class FaqAdapter extends AbstractAdapter {

	public FaqAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A new row stores its title and time views in a holder tag; a recycled row reads them
		// back instead of searching again.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.news_list_s_item, null);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		holder.titleText.setText(object.getString("title"));
		// FAQ objects carry their time under "time", not "createTime" as the news rows do;
		// DateUtils formats it.
		holder.timeText.setText(DateUtils.format(object.getLong("time")));
		// The listener is reset on every bind so a recycled row opens the entry it currently
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), GuidenceDetailActivity.class);
				// Only the id travels in the intent, as a long.
				intent.putExtra("id", object.getLong("id"));
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView titleText;
		public TextView timeText;
	}
}
