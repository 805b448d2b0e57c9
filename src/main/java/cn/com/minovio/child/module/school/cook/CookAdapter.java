/*
 * Renders menu rows through a ViewHolder cached in each row's tag. Each row shows "name" and the
 * "createTime" formatted by DateUtils. A tap starts CookDetailActivity with the menu "id" as a
 * long extra.
 */
package cn.com.minovio.child.module.school.cook;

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
 * Rows of the /cook menu list: name and date. A tap opens CookDetailActivity with the id.
 */
public class CookAdapter extends AbstractAdapter {

	public CookAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created only when a row is freshly inflated, and it is stored as the tag;
		// a recycled row's tag is read back, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.cook_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		holder.nameView.setText(object.getString("name"));
		holder.timeView.setText(DateUtils.format(object.getLong("createTime")));
		// The listener is replaced on every bind, so the tap captures this position's object and
		// not the one the recycled row first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CookDetailActivity reads the id with getExtras().getLong("id").
				Intent intent = new Intent(v.getContext(), CookDetailActivity.class);
				intent.putExtra("id", object.getLong("id"));
				v.getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the two text views found once per inflated row.
	 */
	class ViewHolder {
		TextView nameView;
		TextView timeView;
	}
}
