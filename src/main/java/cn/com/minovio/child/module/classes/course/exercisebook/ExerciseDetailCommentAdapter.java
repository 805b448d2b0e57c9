/*
 * Binds comment entries into reusable rows showing the commenter's name, text, formatted time and
 * avatar. Rows are inflated once and their views cached in a ViewHolder on the tag; the avatar URL
 * is built from the file base URL, school id and user id, with the folder picked by userType.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExerciseDetailCommentAdapter extends AbstractAdapter {

	public ExerciseDetailCommentAdapter(Context context) {
		super(context);
	}

	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder;
		if (convertview == null) {
			convertview = super.getLayoutInflater().inflate(
					R.layout.exercise_detail_comment, null);

			holder = new ViewHolder();
			holder.name = (TextView) convertview
					.findViewById(R.id.tv_exercise_detail_comment_name);
			holder.time = (TextView) convertview
					.findViewById(R.id.tv_exercise_detail_comment_time);
			holder.content = (TextView) convertview
					.findViewById(R.id.tv_exercise_detail_comment_content);
			holder.delete = (TextView) convertview.findViewById(R.id.tv_exercise_detail_delete);
			holder.photo = (ImageView) convertview.findViewById(R.id.iv_exercise_detail_comment);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}

		JSONullableObject object = (JSONullableObject) super.getList().get(position);
		// The delete label is hidden on every bind, before the null check, so recycled rows never
		// show it.
		holder.delete.setVisibility(View.GONE);
		if (null != object) {
			holder.name.setText(object.getString("userName") + "");
			holder.content.setText(object.getString("description") + "");
			long timeanddate = object.getLong("time");
			long userType = object.getLong("userType");
			long schoolId=object.getLong("schoolId");
			long userId=object.getLong("userId");
			// Formats the millisecond timestamp as yyyy/MM/dd HH:mm, 16 characters in all.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date dt = new Date(timeanddate);
			String sDateTime = sdf.format(dt);
			holder.time.setText(sDateTime + "");
			// userType 0 loads from the teacher folder and 1 from the parents folder; any other
			// value loads nothing, so a recycled row keeps its previous avatar.
			if(userType ==0){
				ImageLoader.getInstance()
				.displayImage(
						ChildApplication.education.getFileUrl()
						+ "/" + schoolId + "/teacher/" + userId
						+ ".jpg", holder.photo);
			}else if(userType ==1){
				ImageLoader.getInstance()
				.displayImage(
						ChildApplication.education.getFileUrl()
						+ "/" + schoolId + "/parents/" + userId
						+ ".jpg", holder.photo);
			}
			
		}
		return convertview;
	}

	/**
	 * Child views of one comment row, cached on the row's tag.
	 */
	class ViewHolder {
		TextView name;
		TextView time;
		TextView content;
		TextView delete;
		ImageView photo;
	}

}
