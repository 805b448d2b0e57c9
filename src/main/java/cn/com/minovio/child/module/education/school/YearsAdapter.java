/*
 * Lists the school years of one region. The region code is fixed at construction, and each tap
 * starts SchoolActivity with the row's "years" value, that region code and the row's "name". The
 * list items carry only years and name, and the region comes from the field, so one adapter serves
 * exactly one region.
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
 * School years (stages) of one region. A tap lists the region's schools of that years value.
 */
public class YearsAdapter extends AbstractAdapter {
	/**
	 * Same for every row; it is set once by the constructor and copied into each tap's intent.
	 */
	private String regionCode;

	public YearsAdapter(Context context, String regionCode) {
		super(context);
		this.regionCode = regionCode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// Text and listener are rebound on every call, so a recycled row acts for its new
		// position.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.education_region_items, null);
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(object.getString("name"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SchoolActivity.class);
				intent.putExtra("years", object.getString("years"));
				intent.putExtra("regionCode", regionCode);
				intent.putExtra("name", object.getString("name"));
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}
}
