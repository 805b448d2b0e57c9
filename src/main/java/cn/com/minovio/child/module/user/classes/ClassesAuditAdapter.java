/*
 * Renders each pending parent join request as an avatar plus a line naming the student's parent as
 * the applicant, and opens a ClassesAuditPopupWindow for that request when the row is tapped. Rows
 * are recycled through a ViewHolder kept in the view tag. The popup is anchored to the view given
 * to the constructor and receives the Refreshable.
 */
package cn.com.minovio.child.module.user.classes;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;

public class ClassesAuditAdapter extends AbstractAdapter {

	/**
	 * Anchor for the popup, which is shown at its bottom centre.
	 */
	private View view;
	private Refreshable refreshable;

	public ClassesAuditAdapter(Context context, View view,
			Refreshable refreshable) {
		super(context);
		this.view = view;
		this.refreshable = refreshable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(
					R.layout.classes_audit_item, null);

			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listener can capture it; every bind replaces the listener, so a
		// recycled row always acts on its current record.
		final JSONullableObject object = (JSONullableObject) super.getList().get(position);

		// Reads "<studentName>'s parent applies to join"; the same text is passed to the popup
		// below.
		holder.nameText
				.setText(object.getString("studentName")
				+ "的家长申请加入");
		
		Helper.displayImage(holder.image, "parents",
				object.getLong("parentsId"), object.getLong("updateTime"));
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View springBackView) {
				// Parent id, student id and the "username" field are read from the record at click
				// time and handed to the popup.
				ClassesAuditPopupWindow popuWindow = new ClassesAuditPopupWindow(refreshable,
						springBackView.getContext(),
						object.getLong("parentsId"),
						object.getLong("studentId"), object.getString("username"), object.getString("studentName")
						+ "的家长申请加入");
				popuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView nameText;
	}

}
