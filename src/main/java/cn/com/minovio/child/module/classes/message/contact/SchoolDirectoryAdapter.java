/*
 * Binds school directory entries as rows with name and department, an avatar, and a call icon that
 * opens the phone dialer with the entry's mobile number. Header ids, header text and side-bar
 * sections all come from each entry's letter field, set by SchoolDirectoryActivity, so entries
 * with the same leading letter share one sticky header.
 */
package cn.com.minovio.child.module.classes.message.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.widget.listview.stickylistheaders.StickyListHeadersAdapter;

public class SchoolDirectoryAdapter extends AbstractAdapter implements StickyListHeadersAdapter, View.OnClickListener,
		SectionIndexer {

	public SchoolDirectoryAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and then reused; the ViewHolder kept as the tag avoids repeated
		// view lookups.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.item_school_contact_list, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.classmate_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.classmate_image);
			holder.call = (ImageView) convertView.findViewById(R.id.contact_call);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
			holder.nameView.setText(object.getString("name") + " - " + object.getString("department"));
			holder.call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_DIAL only fills the dialer with the tel: number; the user still
					// places the call. The adapter's context must be an Activity, otherwise the
					// cast below throws ClassCastException.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + object.getString("mobile")));
					((Activity) SchoolDirectoryAdapter.this.context).startActivity(intent);
				}
			});
			// 获得老师头像
			Helper.displayImage(holder.imageView, "teacher", object.getLong("id"), object.getLong("updateTime"));
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the first char code of the row's letter, e.g. "M" gives 77.
		return getList().get(position).getString("letter").charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Returns the first row in list order whose upper-cased letter starts with the section
		// char, or -1 when no row does or the list is empty.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = getList().get(i).getString("letter");
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = super.getLayoutInflater().inflate(R.layout.item_head, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.headtxt);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The header shows the full letter value, so the fallback group shows the whole label.
		String headerText = getList().get(position).getString("letter");
		holder.text.setText(headerText);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {

		// Consecutive rows with the same first char share a header id and so sit under one sticky
		// header.
		return getList().get(position).getString("letter").charAt(0);
	}

	class HeaderViewHolder {
		TextView text;
	}

	/**
	 * Holds one row's views and is kept as the row's tag.
	 */
	static class ViewHolder {
		public TextView nameView;
		public ImageView imageView;
		public ImageView call;
	}

}
