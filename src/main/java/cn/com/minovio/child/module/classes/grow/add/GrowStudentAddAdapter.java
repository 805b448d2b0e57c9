/*
 * Adapter for a student grid with per-item selection. Each row shows the student's name, a rounded
 * avatar loaded by Universal Image Loader, and a selected or unselected marker. Tapping a row
 * flips its position in selectedSet and repaints, and getSelectedList turns the selected positions
 * into the students' "id" strings. Rows are read from the base adapter's list as
 * JSONullableObject.
 */
package cn.com.minovio.child.module.classes.grow.add;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GrowStudentAddAdapter extends AbstractAdapter {
	/**
	 * Selection is stored by list position, not by student id, so it refers to whatever item
	 * occupies that position when it is read.
	 */
	private Set<Integer> selectedSet = new HashSet<Integer>();
	public GrowStudentAddAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.grow_student_item, null);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.selectedView = (ImageView) convertView.findViewById(R.id.selected);
			holder.unSelectedView = (ImageView) convertView.findViewById(R.id.unselected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONullableObject jObject = (JSONullableObject) getList().get(position);
		holder.titleText.setText(jObject.getString("name"));
			DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_head)
			.displayer(new RoundedBitmapDisplayer(10))
			.showImageForEmptyUri(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head)
			.resetViewBeforeLoading(true).delayBeforeLoading(1000)
			.cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(false)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.build();
			// The avatar URL is the file base, then schoolId, "student" and id.jpg, with
			// updateTime as the query string. A changed updateTime therefore yields a new URL and
			// a new cache entry.
			String path = ChildApplication.education.getFileUrl() + "/"+ jObject.getLong("schoolId") + "/student/"+ jObject.getLong("id") + ".jpg?"+ jObject.getLong("updateTime");
			ImageLoader.getInstance().displayImage(path, holder.imageView,mOptions);
		
		// A fresh listener is set on each bind because a recycled row may now stand for a
		// different position.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (selectedSet.contains(position)) {
					selectedSet.remove(position);
				} else {
					selectedSet.add(position);
				}
				notifyDataSetChanged();
			}
		});
		// Exactly one of the two markers is visible, matching the current selection state of this
		// position.
		if (selectedSet.contains(position)) {
			holder.selectedView.setVisibility(View.VISIBLE);
			holder.unSelectedView.setVisibility(View.INVISIBLE);
		} else {
			holder.selectedView.setVisibility(View.INVISIBLE);
			holder.unSelectedView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	public List<String> getSelectedList() {
		List<String> list = new ArrayList<String>();
		// The order follows HashSet iteration, not list order; with nothing selected the result is
		// an empty list.
		for (Integer i : selectedSet) {
			list.add(((JSONullableObject) getList().get(i)).getString("id"));
		}
		return list;
	}
	class ViewHolder {
		public TextView titleText;
		public ImageView imageView;
		public ImageView selectedView;
		public ImageView unSelectedView;
	}

}
