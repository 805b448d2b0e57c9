/*
 * Turns each JSON row of the adapter's list into a single line of text, using the platform's
 * simple spinner item layout as the row view. The label comes from the first character of the
 * row's type: '1' and '2' each get their own label, and any other character gets the default one.
 */
package cn.com.minovio.child.module.classes.schedule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;

public class ScheduleAdapter extends AbstractAdapter {

	public ScheduleAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(android.R.layout.simple_spinner_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView)convertView;
			
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder)convertView.getTag();

		try {
			JSONullableObject rowObject = (JSONullableObject)getList().get(position);

			viewHolder.nameView.setText(rowObject.getString("description"));
			// If reading the type fails after the description has been set, the exception is
			// printed and the row keeps that description.
			switch (rowObject.getString("type").charAt(0)) {
				case '1':
					viewHolder.nameView.setText("单周课表");
					break;
				case '2':
					viewHolder.nameView.setText("双周课表");
					break;
				default:
					viewHolder.nameView.setText("正常课表");
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	class ViewHolder {
		public TextView nameView;
	}
	
}
