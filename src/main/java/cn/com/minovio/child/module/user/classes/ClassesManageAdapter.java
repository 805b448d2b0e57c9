/*
 * Renders each parent linked to the class as an avatar and a display name. A tap opens a
 * ClassesManagePopupWindow for that parent, where they can be called or removed. Rows reuse a
 * ViewHolder kept in the view tag. The popup receives the Refreshable so a removal can reload the
 * list, and it is anchored to the view given to the constructor.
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

public class ClassesManageAdapter extends AbstractAdapter {

	/**
	 * Anchor view for the popup; a bottom, horizontally centred gravity is used when showing it.
	 */
	private View view;
	private Refreshable refreshable;

	public ClassesManageAdapter(Context context, View view,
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
					R.layout.classes_manage_item, null);

			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final JSONullableObject object = (JSONullableObject) super.getList().get(position);

		// Falls back to "<studentName>'s parent" when the record has no studentParentsName. For
		// example, studentName "Li" with no parent name shows "Li的家长".
		String parentsName;
		if (object.getString("studentParentsName") != null) {
			parentsName = object.getString("studentParentsName");
		} else {
			parentsName = object.getString("studentName") + "的家长";
		}

		holder.nameText.setText(parentsName);

		Helper.displayImage(holder.image, "parents", object.getLong("parentsId"),
				object.getLong("updateTime"));
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View springBackView) {
				// The "username" field is passed as the phone number that the popup shows and
				// dials.
				ClassesManagePopupWindow popuWindow = new ClassesManagePopupWindow(refreshable, springBackView.getContext(),
						object.getLong("parentsId"), object.getLong("studentId"), object.getString("username"), object.getString("parentsName"));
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
