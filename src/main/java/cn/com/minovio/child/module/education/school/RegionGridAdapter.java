/*
 * Binds each region object in the adapter's list to a row showing its "name", and makes a tap
 * start YearsActivity with that region's "code" as "regionCode" and its "name" as the title extra.
 * The list itself comes through AbstractAdapter's getList.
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
 * Cells of the sub-regions (code, name) of the current region. A tap opens the school years of
 * that region, titled by its name.
 */
public class RegionGridAdapter extends AbstractAdapter {

	public RegionGridAdapter(Context context, String name) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// A recycled row is reused as it is, because the text and the click listener below are
		// reset on every call; a reused row never keeps the previous region.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.education_region_items, null);
		}
		// The cast holds only while the list contains JSONullableObject items.
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(object.getString("name"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), YearsActivity.class);
				intent.putExtra("regionCode", object.getString("code"));
				intent.putExtra("name", object.getString("name"));
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}
}
