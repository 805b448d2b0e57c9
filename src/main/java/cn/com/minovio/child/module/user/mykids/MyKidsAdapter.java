/*
 * Binds each student JSON object from the activity's list to a row showing the school, class, name
 * and photo. Rows reuse views through a ViewHolder kept in the view tag. Audited students are
 * drawn in black, and tapping their photo calls back into MyKidsActivity.captureStudent. Unaudited
 * students are drawn in gray with a pending-review suffix on the name, and tapping their photo
 * does nothing. The photo URL is built from the file server URL and the student's ids.
 */
package cn.com.minovio.child.module.user.mykids;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MyKidsAdapter extends AbstractAdapter {

	/**
	 * Kept as the concrete activity type so the photo click can call captureStudent, which is not
	 * part of the base adapter.
	 */
	private MyKidsActivity informationActivity;

	public MyKidsAdapter(MyKidsActivity baseActivity) {
		super(baseActivity);
		informationActivity = baseActivity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		ViewHolder viewHolder;
		// A recycled convertView already carries its ViewHolder in its tag, so findViewById runs
		// only when a row is first inflated.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.information_item, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.schoolNameText = (TextView) convertView.findViewById(R.id.schoolName);
			viewHolder.classesNameText = (TextView) convertView.findViewById(R.id.classesName);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.schoolNameText.setText(object.getString("schoolName"));
		viewHolder.classesNameText.setText(object.getString("classesName"));
		// Colours are set in both branches because a recycled view may still carry the other
		// state's colours from its previous row.
		if(object.getBoolean("audit")){
			viewHolder.schoolNameText.setTextColor(Color.BLACK);
			viewHolder.classesNameText.setTextColor(Color.BLACK);
			viewHolder.nameText.setTextColor(Color.BLACK);
			viewHolder.nameText.setText(object.getString("name"));
		}else{
			viewHolder.schoolNameText.setTextColor(Color.GRAY);
			viewHolder.classesNameText.setTextColor(Color.GRAY);
			viewHolder.nameText.setTextColor(Color.GRAY);
			viewHolder.nameText.setText(object.getString("name") + "（等待教师审核）");
		}
		
		//头像
		viewHolder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(object.getBoolean("audit")){
					informationActivity.captureStudent(v.getContext(), object.getLong("id"));
				}
			}
		});
		// For example, schoolId 5, id 12 and updateTime 900 give fileUrl +
		// "/5/student/12.jpg?900". A new updateTime gives a new URL, so a cached copy of the old
		// photo is not reused.
		String url = ChildApplication.education.getFileUrl() + "/" + object.getLong("schoolId") + "/student/"
				+ object.getLong("id") + ".jpg?" +object.getLong("updateTime");
		ImageLoader.getInstance().displayImage(url, viewHolder.image);

		return convertView;
	}

	class ViewHolder {
		public ImageView image;
		public TextView schoolNameText;
		public TextView classesNameText;
		public TextView nameText;
	}

}
