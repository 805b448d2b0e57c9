/*
 * Binds each phone JSON object to a row showing the office name and its number, with the views
 * kept in a holder tag. A tap opens the dialer with that number.
 */
package cn.com.minovio.child.module.education.news.guidence;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

/**
 * Public phone rows: the office and its number. A tap fills the dialer with the number.
 */
public class phoneAdapter extends AbstractAdapter {

	public phoneAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A new row looks up its two views once and keeps them in a holder in its tag; a recycled
		// row reuses the holder.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.phone_item, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.phoneText = (TextView) convertView.findViewById(R.id.phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		holder.nameText.setText(object.getString("name"));
		holder.phoneText.setText(object.getString("phone"));
		// The listener is replaced on every bind so a recycled row dials the number it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the number and leaves placing the call to the user; a
				// phone of 12345 becomes the URI tel:12345.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + object.getString("phone")));
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView nameText;
		public TextView phoneText;
	}
}
