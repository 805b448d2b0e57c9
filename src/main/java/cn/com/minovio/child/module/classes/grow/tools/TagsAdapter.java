/*
 * Adapts a list of strings for a list or grid widget. setList swaps the data and triggers a
 * redraw, and getView binds each string into a recycled cell through a cached holder.
 */
package cn.com.minovio.child.module.classes.grow.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.minovio.child.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the tag names of one growth record as text cells; nothing is selectable.
 */
public class TagsAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Starts empty, so getCount is 0 before setList is called. setList may also store null here,
	 * which getCount also treats as 0.
	 */
	private List<String> list = new ArrayList<String>();

	public TagsAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// The holder is created only with a fresh view. Recycled views carry their holder in
			// their tag.
			convertView = layoutInflater.inflate(R.layout.item_lable, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_health);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textView.setText(list.get(position));
		// Set on every bind, so every recycled cell gets the same background.
		viewHolder.textView.setBackgroundResource(R.drawable.textview_break);
		return convertView;
	}

	class ViewHolder {
		public TextView textView;
	}
}
