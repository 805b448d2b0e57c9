/*
 * Binds each student's homework submission into a reusable row with name, text, time, avatar and
 * an optional uploaded picture. Views are cached in a ViewHolder on the row's tag. Images come
 * from the file base URL with the row's school id, using the student id for the avatar and the
 * homework and student ids for the upload. Tapping the upload opens the image viewer on a one-item
 * list.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.ImageActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ExerciseDetailHomeworkAdapter extends AbstractAdapter {

	public ExerciseDetailHomeworkAdapter(Context context) {
		super(context);
	}

	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public View getView(int position, View convertview, ViewGroup paren) {
		ViewHolder holder;
		if (convertview == null) {
			convertview = super.getLayoutInflater().inflate(
					R.layout.exercise_detail_homework, null);

			holder = new ViewHolder();
			holder.name = (TextView) convertview
					.findViewById(R.id.tv_exercise_detail_homework_name);
			holder.time = (TextView) convertview
					.findViewById(R.id.tv_exercise_detail_homework_time);
			holder.content = (TextView) convertview
					.findViewById(R.id.tv_exercise_detail_homework_content);
			holder.headphoto = (ImageView) convertview
					.findViewById(R.id.iv_exercise_detail_homework);
			holder.contentphoto = (ImageView) convertview
					.findViewById(R.id.iv_exercisebook_detail_homework);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}

		// Final so the picture's click listener can reread the homework and student ids when
		// tapped.
		final JSONullableObject object = (JSONullableObject) super.getList().get(position);
		if (null != object) {
			long pic = object.getLong("pic");
			long studentId = object.getLong("studentId");
			holder.name.setText(object.getString("studentName") + "");
			holder.content.setText(object.getString("description") + "");
			long timeanddate = object.getLong("createTime");
			long homeworkId = object.getLong("homeworkId");
			long schoolId = object.getLong("schoolId");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date dt = new Date(timeanddate);
			String sDateTime = sdf.format(dt);
			holder.time.setText(sDateTime);
			
			// The avatar is requested on every bind, at schoolId/student/studentId.jpg, whatever
			// the value of pic.
			ImageLoader.getInstance().displayImage(
					ChildApplication.education.getFileUrl() + "/"
							+ schoolId + "/student/" + studentId+ ".jpg",
					holder.headphoto);
			if (pic > 0) {
				holder.contentphoto.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						ChildApplication.education.getFileUrl() + "/"
								+ schoolId + "/homework/" + homeworkId
								+ "/upload/" + studentId +"@l.jpg", holder.contentphoto);
				holder.contentphoto.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), ImageActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// This URL takes the school id from the Session, while the thumbnail above
						// uses the row's schoolId.
						intent.putExtra("urlList", (Serializable)Arrays.asList(ChildApplication.education.getFileUrl()
								+ "/" + Session.getInstance().getSchoolId() + "/homework/" 
								+ object.getLong("homeworkId")
								+ "/upload/" + object.getLong("studentId")+
								 "@l.jpg"));
						intent.putExtra("index", 0);
						v.getContext().startActivity(intent);
						
					}
					
				});
				
			} else {
				holder.contentphoto.setVisibility(View.GONE);
			}
		}

		return convertview;
	}

	/**
	 * Child views of one submission row, cached on its tag.
	 */
	class ViewHolder {
		ImageView headphoto;
		TextView name;
		TextView time;
		TextView content;
		ImageView contentphoto;

	}

}
