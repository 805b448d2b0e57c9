/*
 * Binds each JSON item to a row that shows the elective's name, its teacher, its date and the
 * student's score. Each row keeps its child views in a ViewHolder tag, so a recycled row skips the
 * lookups.
 */
package cn.com.minovio.child.module.classes.elective;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

public class ElectiveAdapter extends AbstractAdapter {

	public ElectiveAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are inflated and have their views looked up only when no recycled row is passed in.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.elective_list,
					null);
			viewHolder = new ViewHolder();
			viewHolder.courseName = (TextView) convertView.findViewById(R.id.courseName);
			viewHolder.courseTeacher = (TextView) convertView.findViewById(R.id.courseTeacher);
			viewHolder.courseTime= (TextView) convertView.findViewById(R.id.courseTime);
			viewHolder.courseScore= (TextView) convertView.findViewById(R.id.courseScore);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONullableObject object = (JSONullableObject) getList().get(position);
		viewHolder.courseName.setText(object.getString("electiveName"));
		viewHolder.courseTeacher.setText(object.getString("teacherName"));
        // The date is shown exactly as the server sends it, with no formatting.
        String data=object.getString("electiveDate");
        viewHolder.courseTime.setText(data);
        // The score is read as a string, so it is shown exactly as the server sends it.
        viewHolder.courseScore.setText(object.getString("score"));
		return convertView;
	}

	public static class ViewHolder {
		public TextView courseName;
		public TextView courseTeacher;
		public TextView courseTime;
		public TextView courseScore;
	}
}
