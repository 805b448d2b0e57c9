/*
 * Binds course records to cards with a cover image and four action links. Knowledge and
 * exercise-book links use IntentClickListener with a shared Bundle holding the course id and name.
 * The score link picks the score screen by whether the session user is a parent, and the evaluate
 * link opens NewCourseWrongActivity. The cover is chosen by mapping the course name to a category
 * through a fixed name table.
 */
package cn.com.minovio.child.module.classes.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.IntentClickListener;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.course.exercisebook.ExerciseBookListActivity;
import cn.com.minovio.child.module.classes.course.newwrong.activity.NewCourseWrongActivity;
import cn.com.minovio.child.module.classes.course.resource.ClassCourseResDetailActivity;
import cn.com.minovio.child.module.classes.course.score.CourseScoreActivity;
import cn.com.minovio.child.module.classes.course.score.CourseScoreExamListActivity;

import java.util.HashMap;

public class CourseAdapter extends AbstractAdapter{

	public CourseAdapter(Context context) {
		super(context);
	}
	 
	/**
	 * Holder for the card's views, stored in the view tag so recycled cards skip the findViewById
	 * calls.
	 */
	public static class ViewHolder{
		public ImageView imageCover; 
		public TextView  courseName;
		public TextView knowledgeText;
		public TextView exercisebook;
		public TextView evaluate;
		public TextView scoreText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = super.getLayoutInflater().inflate(R.layout.course_item, null);
			holder = new ViewHolder();
			holder.imageCover = (ImageView) convertView.findViewById(R.id.course_cover);
			holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
			holder.knowledgeText = (TextView) convertView.findViewById(R.id.knowledge);
			holder.exercisebook = (TextView) convertView.findViewById(R.id.course_exercisebook);
			holder.evaluate = (TextView) convertView.findViewById(R.id.course_evaluate);
			holder.scoreText = (TextView) convertView.findViewById(R.id.score);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Final locals are captured by the listeners below. Each bind replaces every listener, so
		// a recycled card always acts on the course it currently shows.
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		
		final long courseId = object.getLong("courseId");
		final String courseName = object.getString("courseName");
		
		holder.courseName.setText(courseName);
		// One Bundle is shared by both IntentClickListeners, so both targets receive the same
		// courseId and courseName.
		Bundle bundle = new Bundle();
		bundle.putLong("courseId", courseId);
		bundle.putString("courseName", courseName);
		holder.knowledgeText.setOnClickListener(new IntentClickListener(ClassCourseResDetailActivity.class, bundle));
		holder.exercisebook.setOnClickListener(new IntentClickListener(ExerciseBookListActivity.class, bundle));
		holder.scoreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The parent check happens at tap time, not at bind time, so it follows the
				// session as it is when the user taps.
				if (Session.getInstance().isParents()) {
					intent.setClass(getContext(), CourseScoreActivity.class);
				} else {
					intent.setClass(getContext(), CourseScoreExamListActivity.class);
				}

				intent.putExtra("courseId", courseId);
				v.getContext().startActivity(intent);
			}
		});

		holder.evaluate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), NewCourseWrongActivity.class);
				intent.putExtra("courseId", courseId);
				v.getContext().startActivity(intent);
			}
		});

		// Category 0 is the fallback for any course name missing from the table.
		int type = 0;
		
		// The table is rebuilt on every getView call. Names that map to 1 get the math cover,
		// names that map to 2 get the Chinese cover, and any other name gets the "others" cover.
		HashMap<String,Integer> map=new HashMap<String, Integer>();
		//理科  1
		map.put("数学", 1);
		map.put("科学", 1);
		map.put("物理", 1);
		map.put("生物", 1);
		map.put("化学", 1);
		//文科  2
		map.put("语文", 2);
		map.put("英语", 2);
		map.put("政治", 2);
		map.put("历史", 2);
		map.put("品德与社会", 2);
		map.put("思想品德", 2);
		
		// The null check is needed because unboxing a missing key's null into int would throw. For
		// example, "物理" yields 1 and the math cover, while an unlisted name leaves type at 0.
		if(map.get(object.getString("courseName"))!=null){
			type=map.get(object.getString("courseName"));
		}
		switch (type) {
		case 0:holder.imageCover.setBackgroundResource(R.drawable.course_cover_others);break;
		case 1:holder.imageCover.setBackgroundResource(R.drawable.course_cover_math);break;
		case 2:holder.imageCover.setBackgroundResource(R.drawable.course_cover_chinese);break;
		// Only 0, 1 or 2 can reach this switch, so the default branch does nothing.
		default:
			break;
		}
		return convertView;
	}

}
