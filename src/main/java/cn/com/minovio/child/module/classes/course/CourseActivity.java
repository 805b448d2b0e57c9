/*
 * Course screen that turns the shared R.id.add header view into a link that opens
 * NewCurriculumActivity. It mounts a course fragment into R.id.course_main, picked by the session
 * user type: CourseTeachersFragment when the type is 0 and CourseStudentFragment for any other
 * type. Each resume logs the analytics event "class_4".
 */
package cn.com.minovio.child.module.classes.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.curriculum.NewCurriculumActivity;

import com.umeng.analytics.MobclickAgent;

public class CourseActivity extends RefreshableActivity {
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on every return to this screen, so the event is counted once per visit,
		// not once per creation.
		MobclickAgent.onEvent(this,"class_4");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout's generic R.id.add view is repurposed here: it is given text and made visible
		// only on this screen.
		TextView lessionForm = (TextView) findViewById(R.id.add);
		lessionForm.setText("课程表");
		lessionForm.setVisibility(View.VISIBLE);
		lessionForm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(v.getContext(), NewCurriculumActivity.class);
				startActivity(i);
			}
		});
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The session type is read once at creation, so the fragment does not change if the
		// session changes while the screen is open.
		if(Session.getInstance().getType()==0){
			CourseTeachersFragment newFragment = new CourseTeachersFragment();
			transaction.add(R.id.course_main, newFragment);
		}else {
			CourseStudentFragment newFragment = new CourseStudentFragment();
			transaction.add(R.id.course_main, newFragment);
		}
		transaction.commit();
	}

	@Override
	public int getTitleId() {
		return R.string.classes_course;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.courses;
	}
	
}
