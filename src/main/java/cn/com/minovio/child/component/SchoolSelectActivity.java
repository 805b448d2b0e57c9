/*
 * Lets the user pick a school in a region and then one of its classes, returning both to the
 * caller. getPath builds the school query from the caller's "regionCode" extra as one page of up
 * to 10000 rows, and ok fills the school list from the response. A school click records the
 * school's id and name, empties the class list and fetches that school's classes from
 * /classes/list. A class click then returns the recorded school together with the class.
 */
package cn.com.minovio.child.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;

import java.util.List;

public class SchoolSelectActivity extends RefreshableActivity {

	public static final int SELECTED = 1;

	private SchoolSelectAdapter schoolAdapter;
	private SchoolSelectAdapter classesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		schoolAdapter = new SchoolSelectAdapter(this);
		classesAdapter = new SchoolSelectAdapter(this);
		
		ListView schoolListView = (ListView) findViewById(R.id.school);
		ListView classesListView = (ListView) findViewById(R.id.classes);
		
		schoolListView.setAdapter(schoolAdapter);
		schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				schoolAdapter.setSelectedPosition(position);
				JSONullableObject school = (JSONullableObject) schoolAdapter.getItem(position);
				// Kept in fields because the class click, which builds the result, only has the
				// class item.
				schoolId = school.getLong("id");
				schoolName = school.getString("name");
				// The former school's classes go at once, so none of them is picked with this school.
				classesAdapter.setList(null);
				classesAdapter.notifyDataSetChanged();
				
				HttpAsyncTask task = new HttpAsyncTask(SchoolSelectActivity.this);
				task.setPath("/classes/list");
				task.addParameter("schoolId", Long.toString(school.getLong("id")));
				// On success the school's classes fill the class list; on failure it stays empty.
				task.get(new HttpAsyncTask.Callback() {

					@Override
					public void success(int statusCode, byte[] body) {
						List<JSONullableObject> list = JSONUtils.nullableList(body);
						classesAdapter.setList(list);
						classesAdapter.notifyDataSetChanged();
					}

					@Override
					public void failure(int statusCode, byte[] body) {
					}
				});
			}
		});
		classesListView.setAdapter(classesAdapter);
		classesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				classesAdapter.setSelectedPosition(position);
				JSONullableObject classes = (JSONullableObject) classesAdapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("schoolId", schoolId);
				intent.putExtra("schoolName", schoolName);
				intent.putExtra("id", classes.getLong("id"));
				// The display name joins school and class with a space, e.g. school North and
				// class 2B give "North 2B".
				intent.putExtra("name", schoolName + " " + classes.getString("name"));
				// RegionSelectActivity.SELECTED has the same value, 1, as this class's own
				// SELECTED.
				setResult(RegionSelectActivity.SELECTED, intent);
				finish();
			}
		});
	}

	/**
	 * Set by each school click and read by the class click, so they always hold the last school
	 * clicked.
	 */
	private long schoolId;
	
	private String schoolName;
	
	@Override
	protected String getPath() {
		return URLUtils.url("/school", "region", this.getIntent().getStringExtra("regionCode"), "page", "0", "rows", "10000");
	}
	
	@Override
	protected void ok(byte[] body, boolean pull) {
		List<JSONullableObject> list = JSONUtils.nullableList(body);
		schoolAdapter.setList(list);
		schoolAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.school_select;
	}

	@Override
	protected int getTitleId() {
		return R.string.school_select;
	}

}
