/*
 * Shows a grid of students in the session's current class, loaded from "/student" filtered by
 * classesId. The user selects students, and the confirm button posts their ids to
 * "/grow/{id}/student". The id comes from the "id" extra that GrowPopupWindow's copy action
 * supplies. On success it shows a toast and finishes.
 */
package cn.com.minovio.child.module.classes.grow.popupwindow;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.HttpAsyncTask.Callback;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableGridActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.grow.add.GrowStudentAddAdapter;
import cn.com.minovio.child.util.URLUtils;

import java.util.List;

public class GrowStudentChooseActivity extends RefreshableGridActivity {
	private GrowStudentAddAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView submit=(TextView) findViewById(R.id.confirm);
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				List<String> list;
				list= adapter.getSelectedList();
				// List.toString gives "[1, 2, 3]"; stripping the brackets leaves "1, 2, 3" with
				// comma-space separators, and an empty selection gives "".
				String strings = list.toString().replace("[", "").replace("]", "");
				HttpAsyncTask task = new HttpAsyncTask(GrowStudentChooseActivity.this);
				// A missing "id" extra falls back to 0.
				task.setPath("/grow/"+getIntent().getLongExtra("id", 0)+"/student");
				task.addParameter("studentId",strings);
				task.post(new Callback() {
					
					@Override
					public void success(int statusCode, byte[] response) {
						Toast.makeText(getContext(), "转发成功", Toast.LENGTH_SHORT).show();
						finish();
					}
					
					@Override
					public void failure(int statusCode, byte[] response) {
						
					}
				});
			}
		});
	}
	
	@Override
	protected String getTitleText() {
		 return Session.getInstance().getClassesName() + "的成长记录";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.grow_teacher_fragment;
	}

	@Override
	protected AbstractAdapter getAdapter() {
		// Created once and cached, so the confirm listener reading `adapter` uses the same
		// instance this method returns to the base class.
		if(adapter==null){
			adapter = new GrowStudentAddAdapter(this);	
		}
		return adapter;
	}
	@Override
	protected int getGridId() {
		return R.id.student_grid;
	}

	@Override
	protected String url() {
		return URLUtils.url("/student", "classesId", Session.getInstance().getClassesId());
	}

	@Override
	protected long row() {
		return 100;
	}

}
