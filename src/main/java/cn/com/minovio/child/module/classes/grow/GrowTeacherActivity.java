/*
 * Shows the current session class's students in a refreshable grid, fetched from "/student" with
 * that class's id. It also shows an add button that opens GrowTeacherAddActivity with the same
 * class id as the "classesId" extra. The base grid activity takes the layout, grid id, adapter,
 * URL and row value from the overrides here.
 */
package cn.com.minovio.child.module.classes.grow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableGridActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.grow.add.GrowTeacherAddActivity;
import cn.com.minovio.child.module.classes.grow.popupwindow.GrowStudentAdapter;
import cn.com.minovio.child.util.URLUtils;

public class GrowTeacherActivity extends RefreshableGridActivity{
	private GrowStudentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView add=(TextView) findViewById(R.id.add);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.putExtra("classesId", Session.getInstance().getClassesId());
				i.setClass(getContext(), GrowTeacherAddActivity.class);
				startActivity(i);
			}
		});
	}
	@Override
	protected String getTitleText() {
		// The title is the session's class name followed by a fixed suffix.
		return Session.getInstance().getClassesName()+"的成长记录";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.grow_teacher_fragment;
	}

	@Override
	protected AbstractAdapter getAdapter() {
		// The adapter is created on first use and cached, so every call returns the same instance
		// the grid was bound to.
		if(adapter==null){
			adapter=new GrowStudentAdapter(this);
		}
		return adapter;
	}

	@Override
	protected int getGridId() {
		return R.id.student_grid;
	}

	@Override
	protected String url() {
		
		return URLUtils.url("/student","classesId",Session.getInstance().getClassesId());
	}

	@Override
	protected long row() {
		return 100;
	}
}
