/*
 * Shows each school's "name" in the region row layout, and on a tap starts SchoolDetailActivity
 * with the school's "id" and "name" as extras.
 */
package cn.com.minovio.child.module.education.school;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

/**
 * School rows. A tap opens the school's detail, titled by its name.
 */
public class SchoolAdapter extends AbstractAdapter {

	public SchoolAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// Rows are inflated once and then recycled; the text and the listener are set on every
		// call, so a reused row shows the current school.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.education_region_items, null);
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(object.getString("name"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SchoolDetailActivity.class);
				// The id goes in as a String extra, so reading it with getLongExtra would give the
				// default value.
				intent.putExtra("id", object.getString("id"));
				intent.putExtra("name", object.getString("name"));
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}
}
