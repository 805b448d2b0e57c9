/*
 * Shows each elective as a row with its name, date and a chosen-over-capacity count. The count
 * acts as a link: tapping it opens ElectiveStudentDetailActivity with the elective's id under
 * "electiveId". ElectiveTeacherFragment creates this adapter and supplies its entries. Rows are
 * recycled through a ViewHolder kept in the row's tag, so the views are looked up once per
 * inflated row.
 */
package cn.com.minovio.child.module.classes.elective;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

import java.util.HashSet;
import java.util.Set;

public class ElectiveTeacherAdapter extends AbstractAdapter {
	
	public Set<Long> selectedCourseSet = new HashSet<Long>();

	public ElectiveTeacherAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(
					R.layout.elective_teacher_detail_list, null);
			holder = new ViewHolder();

			holder.electiveDetailName = (TextView) convertView
					.findViewById(R.id.electiveTeacherDetailName);

			holder.electiveDetailTime = (TextView) convertView
					.findViewById(R.id.electiveTeacherDetailTime);

			holder.electiveDetailCurrentPerson = (TextView) convertView
					.findViewById(R.id.electiveTeacherDetailCurrentPerson);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject)this.getList().get(position);
		holder.electiveDetailName.setText(object.getString("name"));
		String text = object.getString("date");
		holder.electiveDetailTime.setText(text);
		// Both values are read as strings and joined with a leading space, so choosedCount "3" and
		// num "20" display as " 3 / 20".
		holder.electiveDetailCurrentPerson.setText(" " + object.getString("choosedCount") + " / " + object.getString("num") );
		// A new listener is attached every time the row is bound. It replaces the one left by the
		// row's previous item, so the captured final object always matches the current position.
		holder.electiveDetailCurrentPerson.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("electiveId", object.getLong("id"));
				// The adapter's own context launches the activity, and the fragment creates the
				// adapter with its hosting activity.
				i.setClass(ElectiveTeacherAdapter.this.getContext(), ElectiveStudentDetailActivity.class);
				ElectiveTeacherAdapter.this.getContext().startActivity(i);
				
			}
			
		});
		return convertView;
	}

	public static class ViewHolder {
		public TextView electiveDetailName;
		public TextView electiveDetailTime;
		public TextView electiveDetailCurrentPerson;
	}

}
