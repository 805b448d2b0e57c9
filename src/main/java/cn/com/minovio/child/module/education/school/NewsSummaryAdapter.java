/*
 * Binds each school JSON object to a region row that shows its name. A tap starts
 * NewsSchoolDetailActivity with the school's id and name.
 */
package cn.com.minovio.child.module.education.school;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.education.news.NewsAdapter;

/**
 * School rows of the digital school. A tap opens the school's page (NewsSchoolDetailActivity).
 */
public class NewsSummaryAdapter extends NewsAdapter {

	public NewsSummaryAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			// A recycled row keeps its layout; the name and listener are reset on every bind.
			convertView = getLayoutInflater().inflate(R.layout.education_region_items, null);
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(object.getString("name"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), NewsSchoolDetailActivity.class);
				// The id goes in as a string, unlike the long ids of the news rows, so the
				// receiving screen has to read a string extra.
				intent.putExtra("id", object.getString("id"));
				intent.putExtra("name", object.getString("name"));
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}
}
