/*
 * Binds each growth-log JSON object to a timeline row. A row's header shows its month or year only
 * when that differs from the entry just above, so the labels depend on list order; the first row
 * compares against the current month instead. Each row also gets a formatted timestamp, a
 * description that expands on tap, and a red or white marker for summary entries. It also gets
 * picture and tag grids, and, for users who are not parents, a menu button that opens
 * GrowPopupWindow with the item, the owner and the whole list.
 */
package cn.com.minovio.child.module.classes.grow;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.ImageAdapter;
import cn.com.minovio.child.module.classes.grow.popupwindow.GrowPopupWindow;
import cn.com.minovio.child.module.classes.grow.tools.TagsAdapter;
import cn.com.minovio.child.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GrowAdapter extends AbstractAdapter {
	/**
	 * A single flag for the whole adapter, not one per row: a tap on any row's description flips
	 * it, so the next tap on another row may collapse that row instead of expanding it.
	 */
	private int flag = 0;
	/**
	 * Passed on to each GrowPopupWindow together with the adapter's list.
	 */
	private Refreshable refreshable;

	public GrowAdapter(Context context, Refreshable refreshable) {
		super(context);
		this.refreshable = refreshable;
	}

	class ViewHolder {
		public TextView time;
		public TextView circle;
		public TextView tip;
		public TextView date;
		public LinearLayout more;
		public TextView description;
		public GridView picGrid;
		public GridView tags;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Child views are looked up only for new rows; recycled rows reuse the ViewHolder stored
		// as the view's tag.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.grow_list_items, null);
			holder = new ViewHolder();
			holder.time = (TextView)convertView.findViewById(R.id.content_date);
			holder.circle = (TextView)convertView.findViewById(R.id.circle);
			holder.tip = (TextView)convertView.findViewById(R.id.tip);
			holder.date = (TextView)convertView.findViewById(R.id.date);
			holder.more = (LinearLayout)convertView.findViewById(R.id.more);
			holder.description = (TextView)convertView.findViewById(R.id.description);
			holder.picGrid = (GridView)convertView.findViewById(R.id.pic_grid);
			holder.tags = (GridView)convertView.findViewById(R.id.tags);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		final JSONullableObject object = (JSONullableObject)getList().get(position);//取出当前条目的对象
		// "time" is read as epoch milliseconds, the unit DateFormat.format expects for a long.
		String year = DateFormat.format("yyyy", object.getLong("time")).toString();
		String month = DateFormat.format("MM", object.getLong("time")).toString();

		if (position > 0) {
			JSONullableObject growTime = (JSONullableObject)getList().get(position - 1);
			String lastYear = DateFormat.format("yyyy", growTime.getLong("time"))
					.toString();
			String lastMonth = DateFormat.format("MM", growTime.getLong("time"))
					.toString();
			
			// Example: if the previous entry is in month 05 and this one is in month 04 of the
			// same year, the header shows "04月". The same year and month hides the header. A
			// different year shows only this entry's year.
			if(lastYear.equals(year)){
				if(lastMonth.equals(month)){
					holder.time.setVisibility(View.GONE);
				}else{
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(month + "月");
				}
			}else{
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(year  + "年");
			}
			
		} else {
			// 设置当前时间
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
			// The first row shows "现在" when it falls in the device's current year and month;
			// otherwise it shows only its year.
			String dateNow = df.format(new Date());
			holder.time.setVisibility(View.VISIBLE);
			if (dateNow.equals(year + "-" + month)) {
				holder.time.setText("现在");
			}else {
				holder.time.setText(year + "年");
			}
		}
		holder.date.setText(new SimpleDateFormat("yyyy-MM-dd   HH:mm")
				.format(new Date(object.getLong("time"))));
		if (object.getString("description")!=null) {
			holder.description.setText(object.getString("description"));
		}else {
			// Clears text left over from a recycled row when the description is null.
			holder.description.setText("");
		}
		// The "summary" value must be the string "true" to show the tip and the red circle; any
		// other string gives the white circle with the tip hidden.
		if(object.getString("summary").equals("true")){
			holder.tip.setVisibility(View.VISIBLE);
			holder.circle.setBackgroundResource(R.drawable.red_circle);
		}else {
			holder.tip.setVisibility(View.INVISIBLE);
			holder.circle.setBackgroundResource(R.drawable.white_circle);
		}
		//设置文字折、展开
		holder.description.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (flag == 0) {
					// Expanded descriptions show up to 10 lines, collapsed ones 2.
					holder.description.setMaxLines(10);
					flag = 1;
				}else {
					holder.description.setMaxLines(2);
					flag = 0;
					}
			}
		});
		// A new ImageAdapter is built on every bind and fed the student id, entry id, picture
		// count and time.
		ImageAdapter adapter = new ImageAdapter(super.getContext(),R.layout.weibo_pic_list);
		adapter.setGrowImage("grow", object.getLong("studentId"), object.getLong("id"),object.getInt("pic"), object.getLong("time"));
		holder.picGrid.setAdapter(adapter);
		// The grid's height is set from its children, counted 3 per row.
		UIUtils.setGridViewHeightBasedOnChildren(holder.picGrid, 3);//设置图片网格的高度
		TagsAdapter tagsAdapter = new TagsAdapter(getContext());
		holder.tags.setAdapter(tagsAdapter);
		ArrayList<String> labelList = object.getStringToList("labelNames");
		// An empty first label marks an entry with no tags, and the fresh tag adapter is then
		// never given a list.
		if (!labelList.get(0).equals("")) {
			tagsAdapter.setList(labelList);			
		}
		if (Session.getInstance().isParents()) {
			holder.more.setVisibility(View.GONE);
		}else {
			holder.more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GrowPopupWindow menu = new GrowPopupWindow(getContext(), object,refreshable,getList());
					menu.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});		
		}
		return convertView;
	}
}
