/*
 * Shows each available region entry as a text cell holding its "name". The entry whose "region"
 * equals the region code now held in ChildApplication.education gets a blue rounded outline and
 * #20c2db text, and all others get a gray outline.
 */
package cn.com.minovio.child.module.education.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

public class RegionAdapter extends AbstractAdapter {
	/**
	 * Kept to load the background drawables for each row.
	 */
	private Context context;

	public RegionAdapter(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * View.setBackground needs API 16, which is why the NewApi lint check is suppressed here.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.education_region_items, null);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONullableObject object = (JSONullableObject) getList().get(position);
		// TextUtils.isEmpty covers both null and "", so an entry without a region never gets the
		// selected style, even when the current region code is also empty.
		if (!TextUtils.isEmpty(object.getString("region"))
				&& object.getString("region").equals(ChildApplication.education.getRegionCode())) {
			holder.titleText.setBackground(context.getResources().getDrawable(R.drawable.shape_blue_stoke_corner_5));
			holder.titleText.setTextColor(Color.parseColor("#20c2db"));
		} else {
			holder.titleText.setBackground(context.getResources().getDrawable(R.drawable.shape_gray_stoke));
		}

		holder.titleText.setText(object.getString("name"));
		return convertView;
	}

	class ViewHolder {
		public TextView titleText;

	}

}
