/*
 * Draws each bureau media entry from the adapter's JSON list as a name row. A tap passes the
 * entry's weibo, weixin, url and name to a MediaPopupWindow shown at the bottom centre of the
 * screen.
 */
package cn.com.minovio.child.module.education.media;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

/**
 * Bureau media rows (its weibo, weixin and web addresses). A tap opens the chooser popup.
 */
public class MediaAdapter extends AbstractAdapter {

	public MediaAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			// A recycled row keeps its inflated layout. Only the name and the click listener are
			// reset below, so a reused row never opens the previous entry's popup.
			convertView = getLayoutInflater().inflate(R.layout.media_item, null);
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(object.getString("name"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on each tap from the values the row's object holds at that
				// moment.
				MediaPopupWindow popupWindow = new MediaPopupWindow(getContext(), object.getString("weibo"), object.getString("weixin"),
						object.getString("url"), object.getString("name"));
				popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		return convertView;
	}
}
