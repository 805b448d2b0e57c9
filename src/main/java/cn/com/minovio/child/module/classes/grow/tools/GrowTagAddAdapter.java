/*
 * Keeps the picked codes in selectedCodes, separate from the rows, and draws each row's background
 * from that set on every bind. A tap toggles the code and redraws the list. setList clears the
 * picks, and getSelectedList walks the rows, so the result follows list order rather than tap
 * order.
 */
package cn.com.minovio.child.module.classes.grow.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag filter of the growth timeline: one row per tag ("name" shown), multi-select. A tap
 * toggles the tag; getSelectedList() gives the "code"s of the picked tags in list order.
 */
public class GrowTagAddAdapter extends AbstractAdapter {
	/**
	 * Held in tap order. A code appears at most once, because it is added only when absent.
	 */
	private List<String> selectedCodes = new ArrayList<String>();

	public GrowTagAddAdapter(Context context) {
		super(context);
	}

	@Override
	public void setList(List<JSONullableObject> list) {
		super.setList(list);
		// A new tag list drops the old picks, so codes of tags no longer listed are not returned.
		selectedCodes.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_lable, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.tv_health);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String code = ((JSONullableObject) getList().get(position)).getString("code");
		holder.textView.setText(((JSONullableObject) getList().get(position)).getString("name"));
		// The background is set for both states on every bind, because a reused view may still
		// show the previous row's state.
		holder.textView.setBackgroundResource(selectedCodes.contains(code) ? R.drawable.textview_break_true
				: R.drawable.textview_break);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedCodes.contains(code)) {
					// remove(Object) deletes the code by value, not by index.
					selectedCodes.remove(code);
				} else {
					selectedCodes.add(code);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * The codes of the picked tags, ordered as the tags are listed; empty when none is picked.
	 */
	public List<String> getSelectedList() {
		List<String> selected = new ArrayList<String>();
		if (getList() != null) {
			// For example, rows A, B, C tapped as C then A give selectedCodes [C, A] but a result
			// of [A, C]. Two rows sharing a code would both be returned.
			for (JSONullableObject object : getList()) {
				if (selectedCodes.contains(object.getString("code"))) {
					selected.add(object.getString("code"));
				}
			}
		}
		return selected;
	}

	class ViewHolder {
		public TextView textView;
	}
}
