/*
 * Binds opinion rows from AbstractAdapter's JSON list into a title-and-time layout. A tap starts
 * AdviceDetailActivity with the row's id.
 */
package cn.com.minovio.child.module.education.advice;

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
 * Solicited-opinion rows (title and time). A tap opens the opinion's detail.
 */
public class AdviceAdapter extends AbstractAdapter {

	public AdviceAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			// No holder is used, so each bind looks up the two text views again in the fresh or
			// recycled view.
			convertView = getLayoutInflater().inflate(R.layout.news_list_s_item, null);
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(object.getString("title"));
		((TextView) convertView.findViewById(R.id.time)).setText(DateUtils.format(object.getLong("createTime")));
		// Re-set on every bind. The captured object ties the click to this row, not to whichever
		// row last used the view.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), AdviceDetailActivity.class);
				// The detail screen reads this id and builds its URL from it.
				intent.putExtra("id", object.getLong("id"));
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}
}
