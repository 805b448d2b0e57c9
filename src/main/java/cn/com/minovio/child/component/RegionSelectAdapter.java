/*
 * Keeps one selected position, with -1 meaning none. Setting it redraws the list straight away,
 * and each row reads the "name" field of its JSON object from getList().
 */
package cn.com.minovio.child.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

/**
 * One column of RegionSelectActivity (and SchoolSelectActivity's list): each row shows the item's name, the chosen row highlighted.
 */
public class RegionSelectAdapter extends AbstractAdapter {

	private int selectedPosition = -1;

	public RegionSelectAdapter(RegionSelectActivity activity) {
		super(activity);
	}

	RegionSelectAdapter(android.content.Context context) {
		super(context);
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		// Notifying here means callers need no separate redraw after choosing a row.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.select_item, null);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.name);
		// getList() is set by the time this runs, because getCount is zero before that and no row
		// is asked for.
		JSONullableObject object = getList().get(position);
		nameText.setText(object.getString("name"));
		// Both branches set a background because a reused row may still carry the highlight of the
		// row it showed before.
		if (position == selectedPosition) {
			convertView.setBackgroundResource(R.color.select_item_selected);
		} else {
			convertView.setBackgroundResource(R.color.select_item_normal);
		}
		return convertView;
	}
}
