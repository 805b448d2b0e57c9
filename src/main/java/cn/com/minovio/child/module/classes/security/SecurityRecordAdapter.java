/*
 * Renders one security record per row: when the device logged it, which device logged it, and
 * whether it was an arrival or a departure.
 */
package cn.com.minovio.child.module.classes.security;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

import java.text.SimpleDateFormat;

public class SecurityRecordAdapter extends AbstractAdapter {

	public SecurityRecordAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mhHolder = null;
		// Lookups happen once per new row view and are kept in the holder; recycled views take the
		// holder back from the tag.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(
					R.layout.security_detail_list, null);
			mhHolder = new ViewHolder();
			mhHolder.deviceTime = (TextView) convertView
					.findViewById(R.id.deviceTime);
			mhHolder.device = (TextView) convertView.findViewById(R.id.device);
			mhHolder.reach = (TextView) convertView.findViewById(R.id.reach);

			convertView.setTag(mhHolder);
		} else {
			mhHolder = (ViewHolder) convertView.getTag();
		}

		JSONullableObject rowObject = (JSONullableObject) getList().get(
				position);

		// A new formatter per row, showing month and day followed by 24-hour time.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"MM月dd日 HH:mm");
		mhHolder.deviceTime.setText(simpleDateFormat.format(rowObject
				.getTimestamp("deviceTime")));
		mhHolder.device.setText(rowObject.getString("deviceName"));
		// Every row gets one of the two labels: a true reach flag shows the arrival label, and
		// anything else shows the leave label.
		mhHolder.reach.setText(rowObject.getBoolean("reach") ? "到达" : "离开");

		return convertView;
	}

	final class ViewHolder {

		public TextView deviceTime, device, reach;

	}

}
