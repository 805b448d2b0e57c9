/*
 * Fills each list row with a student's name and picture, taken from the JSONullableObject entries
 * in the adapter's list. A row is inflated only when no recycled view is passed in. Its two views
 * are cached in a ViewHolder stored as the row's tag, so a reused row skips the findViewById
 * lookups.
 */
package cn.com.minovio.child.module.classes.elective;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

public class ElectiveStudentDetailAdapter extends AbstractAdapter {

	public ElectiveStudentDetailAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(
					R.layout.elective_student_list_detail, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.elective_student_name);
			holder.image = (ImageView)convertView.findViewById(R.id.elective_student_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position indexes straight into the adapter's list, so every entry must be a
		// JSONullableObject or this cast throws.
		JSONullableObject object = (JSONullableObject) this.getList()
				.get(position);
		holder.nameText.setText(object.getString("studentName"));
		// The picture is identified by the "student" category plus the studentId and updateTime
		// read from the same entry.
		Helper.displayImage(holder.image, "student", object.getLong("studentId"), object.getLong("updateTime"));
		return convertView;
	}

	class ViewHolder {
		public TextView nameText;
		public ImageView image;
	}

}
