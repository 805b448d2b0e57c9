/*
 * Lets the user pick a region through three linked lists (province, city, county), each filled
 * from the education service's /region query and narrowed to the current education's own region. A
 * province click reloads cities and empties counties. A city click reloads counties. A county
 * click returns that county to the caller and closes. refresh loads provinces, while onCreate
 * preselects the first province and city rows and loads cities and counties for the fixed code
 * 510100.
 */
package cn.com.minovio.child.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.education.Education;
import cn.com.minovio.child.util.JSONUtils;

import java.util.Iterator;
import java.util.List;

public class RegionSelectActivity extends RefreshableActivity {

	/**
	 * Result code passed to setResult with the picked county; SchoolSelectActivity returns this
	 * same constant.
	 */
	public static final int SELECTED = 1;

	private RegionSelectAdapter provinceAdapter;
	private RegionSelectAdapter cityAdapter;
	private RegionSelectAdapter countyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		provinceAdapter = new RegionSelectAdapter(this);
		cityAdapter = new RegionSelectAdapter(this);
		countyAdapter = new RegionSelectAdapter(this);
		
		ListView provinceListView = (ListView) findViewById(R.id.province);
		ListView cityListView = (ListView) findViewById(R.id.city);
		ListView countyListView = (ListView) findViewById(R.id.county);
		
		provinceListView.setAdapter(provinceAdapter);
		provinceAdapter.setSelectedPosition(0);
		countyAdapter.setList(null);
		refreshList(Education.CITY, "510100", cityAdapter);
		provinceListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Another province: its cities, none chosen yet, and no counties
						provinceAdapter.setSelectedPosition(position);
						cityAdapter.setSelectedPosition(-1);
						countyAdapter.setList(null);
						countyAdapter.notifyDataSetChanged();
						JSONullableObject object = (JSONullableObject) provinceAdapter
								.getItem(position);
						// The new cities replace the old list only when the request succeeds;
						// until then the previous province's cities stay listed.
						refreshList(Education.CITY, object.getString("code"), cityAdapter);
					}
				});
		cityListView.setAdapter(cityAdapter);
		cityAdapter.setSelectedPosition(0);
		refreshList(Education.COUNTY, "510100", countyAdapter);
		cityListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						cityAdapter.setSelectedPosition(position);
						JSONullableObject object = (JSONullableObject) cityAdapter
								.getItem(position);
						// Counties for the clicked city replace the county list once the response
						// arrives.
						refreshList(Education.COUNTY, object.getString("code"), countyAdapter);
					}
				});
		countyListView.setAdapter(countyAdapter);
		countyListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						countyAdapter.setSelectedPosition(position);
						JSONullableObject object = (JSONullableObject) countyAdapter
								.getItem(position);
						Intent intent = new Intent();
						intent.putExtra("region", object.getString("code"));
						intent.putExtra("name", object.getString("name"));
						// The caller receives the county code under "region" and its name under
						// "name"; finish ends the picker right after.
						setResult(SELECTED, intent);
						finish();
					}
				});
	}

	@Override
	public void refresh() {
		// Provinces have no parent, so the code parameter is sent empty.
		refreshList(Education.PROVINCE, "", provinceAdapter);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.region_select;
	}

	@Override
	protected int getTitleId() {
		return R.string.region_select;
	}

	/**
	 * Fetches the regions at the given level (Education.PROVINCE, CITY or COUNTY) under regionCode
	 * and, on success, puts them in adapter, so level and adapter must belong together.
	 */
	private void refreshList(final int level, String regionCode, final RegionSelectAdapter adapter) {
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setUrl(ChildApplication.education.getEducationRestUrl() + "/region");
		task.addParameter("level", Integer.toString(level));
		task.addParameter("code", regionCode);
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] body) {
				String educationRegion = ChildApplication.education.getRegionCode();
				// Level of the education's own region, derived from its trailing zeros
				int educationRegionLevel;
				// For example, 123400 ends in 00 but not in 0000, so its level is 2.
				if (educationRegion.endsWith("000000")) {
					educationRegionLevel = 0;
				} else if (educationRegion.endsWith("0000")) {
					educationRegionLevel = 1;
				} else if (educationRegion.endsWith("00")) {
					educationRegionLevel = 2;
				} else {
					educationRegionLevel = 3;
				}
				List<JSONullableObject> list = JSONUtils.nullableList(body);
				// Only levels at or above the education's own are narrowed. With region 123400,
				// province lists keep codes starting 12 and city lists keep codes starting 1234,
				// while county lists stay whole. Each code needs at least level*2 characters or
				// substring throws.
				if (level <= educationRegionLevel) {
					String educationRegionBegin = educationRegion.substring(0, level * 2);
					Iterator<JSONullableObject> it = list.iterator();
					while (it.hasNext()) {
						String code = it.next().getString("code");
						if (!code.substring(0, level * 2).equals(educationRegionBegin)) {
							it.remove();
						}
					}
				}
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}

			// A failed request leaves the adapter's current list as it was.
			@Override
			public void failure(int statusCode, byte[] body) {
			}
		});
	}

}
