/*
 * Adapts a list of curriculum JSON objects into single-line text rows, one row for each entry, and
 * labels each one by its "type" value. Rows are reused through a ViewHolder stored in the view's
 * tag.
 */
package cn.com.minovio.child.module.classes.curriculum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;

public class CurriculumAdapter extends AbstractAdapter {

	public CurriculumAdapter(Context c) {
		super(c);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup group) {
		ViewHolder holder;
		if(null == view) {
			// simple_spinner_item's root is itself a TextView, so the inflated view is cast
			// directly.
			view = super.getLayoutInflater().inflate(android.R.layout.simple_spinner_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) view;
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		try {
            JSONullableObject jo = (JSONullableObject) getList().get(position);
			holder.nameView.setText(jo.getString("description"));
            // Only the first character counts: "1" shows the single-week label, "2" the
            // double-week label, and anything else the normal label, which replaces the
            // description just set.
            switch (jo.getString("type").charAt(0)){
                default:
                    holder.nameView.setText("正常课表");
                    break;
                case '1':
                    holder.nameView.setText("单周课表");
                    break;
                case '2':
                    holder.nameView.setText("双周课表");
                    break;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	class ViewHolder {
		public TextView nameView;
	}

}
