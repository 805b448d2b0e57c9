/*
 * Adapter for the tag grid that shows each tag's title on a TextView whose background marks
 * whether the tag is checked. It holds the caller's list reference, so the activity toggles flags
 * in that same list and calls notifyDataSetChanged to repaint.
 */
package cn.com.minovio.child.module.classes.grow.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.minovio.child.R;

import java.util.List;

public class GrowAddTagsAddAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private List<GrowTagsInfo> tagsInfoList;
	
	public GrowAddTagsAddAdapter(Context context,List<GrowTagsInfo> tagsInfoList) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.tagsInfoList = tagsInfoList;
	}
	
	@Override
	public int getCount() {

		return tagsInfoList.size();
	}

	@Override
	public Object getItem(int position) {

		return tagsInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every item reports id 0, so callers identify items by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// Rows are inflated once and then recycled through the holder stored in the view tag. Text
		// and background are set on every bind, so a recycled row does not keep an earlier tag's
		// state.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.item_lable, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (TextView) convertView.findViewById(R.id.tv_health);
			convertView.setTag(viewHolder);
		}else{
		viewHolder = (ViewHolder) convertView.getTag();
		}
			viewHolder.imageView.setText(tagsInfoList.get(position).getTitle());
			if(tagsInfoList.get(position).isIsched()){
				viewHolder.imageView.setBackgroundResource(R.drawable.textview_break_true);
			}else{
				viewHolder.imageView.setBackgroundResource(R.drawable.textview_break);
			}
		return convertView;
	}
class ViewHolder{
	public TextView imageView;
}
}
