/*
 * Shows a student's growth records, with the screen chosen by role. onCreate records the open time
 * in shared preferences, then takes one of three paths. A teacher without an "id" extra is sent to
 * GrowTeacherActivity. A teacher with an id gets a single GrowFragment in R.id.frame. Any other
 * user gets a pager with one GrowFragment per student fetched from the server. The add button
 * opens GrowAddActivity, and onActivityResult refreshes the single fragment when one is set,
 * otherwise every paged one.
 */
package cn.com.minovio.child.module.classes.grow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.grow.add.GrowAddActivity;
import cn.com.minovio.child.module.classes.grow.tools.StudentPagerAdapter;
import cn.com.minovio.child.util.JSONUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GrowActivity extends RefreshableActivity {
	private FragmentManager fragmentManager;
	private RefreshableFragment fragment;
	/**
	 * Filled only on the non-teacher path, in server order; the pager adapter is given this same
	 * list.
	 */
	private List<RefreshableFragment> fragmentList = new ArrayList<RefreshableFragment>();
	private ViewPager viewPager;
	private static final int REFRESH = 0;
	StudentPagerAdapter studentPagerAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.grow_activity;
	}

	@Override
	protected int getTitleId() {
		return R.string.classes_grow;
	}

	@Override
	protected String getTitleText() {
		// Uses the "name" extra when present, otherwise the session's student name; the same
		// suffix is appended either way.
		return getIntent().getStringExtra("name") != null ? getIntent()
				.getStringExtra("name") + "的成长记录" : Session.getInstance().getStudentName() + "的成长记录";
	};
	
	@Override
	public void refresh() {
		super.refresh();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "class_12");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long count = System.currentTimeMillis();
		SharedPreferences sp = Helper.getSharedPreferences(this);
		SharedPreferences.Editor spEditor = sp.edit();
		// Stores the current time in milliseconds under "grow"; commit() writes synchronously
		// before any views are set up.
		spEditor.putLong("grow", count);
		spEditor.commit();

		viewPager = (ViewPager) findViewById(R.id.news_viewpage);
		TextView add = (TextView) findViewById(R.id.add);
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(Session.getInstance().isTeacher()){
			if (getIntent().getStringExtra("id") == null) {
				Intent i = new Intent();
				i.setClass(getContext(), GrowTeacherActivity.class);
				startActivity(i);
				// finish() does not end onCreate, so the add button below still gets its listener.
				finish();
			} else {
				GrowFragment growFragment = new GrowFragment(getIntent().getStringExtra("id"));
				// Setting fragment here is what makes onActivityResult and onKeyDown act on this
				// single fragment.
				fragment = growFragment ;
				add.setVisibility(View.VISIBLE);
				transaction.addToBackStack(null);
				transaction.add(R.id.frame, fragment);
				transaction.commit();
			}
		}else {
			viewPager.setVisibility(View.VISIBLE);
			// fragment stays null on this path, so onActivityResult refreshes every paged fragment
			// instead.
			AddStudentFragment();
		}
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// Forwards this activity's own extras unchanged; any of them may be null, such as
				// "id" on the non-teacher path.
				i.putExtra("name", getIntent().getStringExtra("name"));
				i.putExtra("id", getIntent().getStringExtra("id"));
				i.putExtra("classesId", getIntent().getStringExtra("classesId"));
				i.setClass(GrowActivity.this.getContext(),GrowAddActivity.class);
				startActivityForResult(i, REFRESH);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent i = new Intent();
		// Tests the result code, not the request code, against REFRESH (0). 0 also equals
		// Activity.RESULT_CANCELED, so coming back from GrowAddActivity without a set result
		// refreshes too.
		switch (resultCode) {
		case REFRESH:			
			if(fragment!=null){
				fragment.refresh();
			}else{
				if (fragmentList != null) {
					for (int j = 0; j < fragmentList.size(); j++) {
						fragmentList.get(j).refresh();
					}
				}
			}
			break;	
		default:
			break;
		}

	}

    public void onDestroyView() {  
        super.onDestroy();  
    } 
	/**
	 * Requests page 0 with up to 100 rows from /student/all. The pager gets its adapter only
	 * inside success, so it stays empty until the reply arrives, and stays empty on failure.
	 */
	private void AddStudentFragment() {
		HttpAsyncTask studentTask = new HttpAsyncTask(this);
		studentTask.setPath("/student/all");
		studentTask.addParameter("page", "0");
		studentTask.addParameter("rows", "100");
		studentTask.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int sc, byte[] data) {
				List<JSONullableObject> studentList = JSONUtils.nullableList(data);
				 for (int i = 0; i < studentList.size(); i++) {
				 JSONullableObject student = studentList.get(i);
		          // Each student id becomes its own GrowFragment, so the page order follows the
		          // response order.
		          fragmentList.add(new GrowFragment(student.getString("id")));
		          }
			
				studentPagerAdapter = new StudentPagerAdapter(fragmentManager, fragmentList);
				viewPager.setAdapter(studentPagerAdapter);
			}
			@Override
			public void failure(int sc, byte[] data) {			
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// fragment is only set on the teacher path with an "id". There, the back key finishes
		// this activity before default handling runs.
		if(fragment instanceof GrowFragment){
			if (GrowFragment.onKeyDown(keyCode, event)) {
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
