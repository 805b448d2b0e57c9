/*
 * Lists the child regions of the region currently stored in the education settings, or sends the
 * user on to another screen, depending on the shape of that region code. refresh() classifies the
 * code in setActivity(), sets the title from the resulting level and then lets the base activity
 * fetch /region. ok() splits the returned regions between a list and a three-column grid by
 * numeric code. A search box starts SchoolActivity with a keyword search tied to the current
 * region.
 */
package cn.com.minovio.child.module.education.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RegionActivity extends RefreshableActivity {

	private ListView list;
	private Context context;
	private RegionListAdapter listAdapter;
	private RegionGridAdapter gridAdapter;
	private GridView gridView;
	private String name;
	private String code;
	/**
	 * Chooses the title: 1 is province, 2 is city, 3 is county, and any other value, including the
	 * field's default of 0, is the introduction title.
	 */
	private int level;

	@Override
	public void refresh() {
		// setActivity must run before the title and super.refresh. It sets level and name, and for
		// some region codes it opens another screen before the request is made.
		setActivity();
		((TextView) findViewById(R.id.head_title)).setText(getTitleId());
		super.refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "edc_1");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = getContext();
		this.listAdapter = new RegionListAdapter(this.context, this.name);
		this.gridAdapter = new RegionGridAdapter(this.context, this.name);
		this.list = (ListView) findViewById(R.id.list);
		this.gridView = (GridView) findViewById(R.id.grid_list);
		this.list.setAdapter(this.listAdapter);
		this.gridView.setAdapter(this.gridAdapter);

		LinearLayout search = (LinearLayout) findViewById(R.id.search);
		final EditText textEdit = (EditText) findViewById(R.id.searchText);
		// The field is cleared before the watcher is added, so this clear does not attach the
		// submit listener.
		textEdit.setText("");
		search.setVisibility(View.VISIBLE);
		final Button submit = (Button) findViewById(R.id.submitSearch);
		textEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The click listener is attached anew after every edit, so the submit button acts
				// only once the field has changed at least once. The text is read when the button
				// is tapped.
				submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						String text = textEdit.getText().toString();

						try {
							// The keyword is sent already URL-encoded in UTF-8, and SchoolActivity
							// passes it on to its request as received.
							String encoded = URLEncoder.encode(text, "UTF-8");
							i.putExtra("keyword", encoded);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Clearing the field counts as an edit, so the listener is attached again.
						textEdit.setText("");
						// "global" set to "true" together with the current region code defines the
						// search scope; SchoolActivity's url() forwards both with the keyword.
						i.putExtra("global", "true");
						i.putExtra("regionCode", ChildApplication.education.getRegionCode());
						i.setClass(RegionActivity.this, SchoolActivity.class);
						startActivity(i);
					}
				});
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.region_activity;
	}

	@Override
	protected int getTitleId() {
		return level == 1 ? R.string.news_summary_province
				: level == 2 ? R.string.news_summary_city
				: level == 3 ? R.string.news_summary_county : R.string.news_introduce;
	}

	@Override
	protected String getUrl() {
		// Requests the regions one level below the stored region level, within the stored code.
		// For example, stored level 1 with code "510000" asks for level 2 under "510000".
		return URLUtils.url(ChildApplication.education.getEducationRestUrl() + "/region", "level",
				String.valueOf(ChildApplication.education.getRegionLevel() + 1), "code",
				ChildApplication.education.getRegionCode());
	}

	@Override
	public void ok(byte[] bytes, boolean top) {
		// Null entries in the parsed list are skipped below.
		List<JSONullableObject> listAll = JSONUtils.nullableList(bytes);
		List<JSONullableObject> listList = new ArrayList<JSONullableObject>();
		List<JSONullableObject> gridList = new ArrayList<JSONullableObject>();
		Iterator<JSONullableObject> it = listAll.iterator();
		while (it.hasNext()) {
			JSONullableObject obj = it.next();
			if (obj != null) {
				// Codes of 510195 or more go to the list and smaller ones to the grid; "510104"
				// lands in the grid and "510195" in the list. A code that is not an integer makes
				// parseInt throw NumberFormatException.
				if (Integer.parseInt(obj.getString("code")) >= 510195) {
					listList.add(obj);
				}
				if (Integer.parseInt(obj.getString("code")) < 510195) {
					gridList.add(obj);
				}
			}
		}
		// Each view is updated only when its share is non-empty, so an empty share leaves that
		// view's earlier rows in place. The heights are set to fit every child, with the grid
		// measured as three columns.
		if (listList.size() > 0) {
			this.listAdapter.setList(listList);
			UIUtils.setListViewHeightBasedOnChildren(this.list);
		}
		if (gridList.size() > 0) {
			this.gridAdapter.setList(gridList);
			UIUtils.setGridViewHeightBasedOnChildren(this.gridView, 3);
		}
	}

	private void setActivity() {
		// 根据区域代码末尾的数字决定显示方式
		int type = 0;
		String code = ChildApplication.education.getRegionCode();
		// For example "510000" gives type 0, "510100" gives type 2 and "510104" gives type 3; a code
		// shorter than four characters (such as a blank one) gives type 3 too.
		String lastFour = code.length() < 4 ? "" : code.substring(code.length() - 4, code.length());
		String lastTwo = code.length() < 4 ? "" : code.substring(code.length() - 2, code.length());
		// These checks compare the trailing four and two characters of the code against zeros; a
		// code matching none of the branches keeps type 0.
		if (!lastTwo.equals("00") && lastFour.equals("0000")) {
			type = 1;
		} else if (lastTwo.equals("00") && !lastFour.equals("0000")) {
			type = 2;
		} else if (!lastTwo.equals("00") && !lastFour.equals("0000")) {
			type = 3;
		}
		Intent i = new Intent();
		switch (type) {
		case 0:
			// Type 0 takes the level from the "level" extra, defaulting to 1 when it is absent.
			this.level = getIntent().getIntExtra("level", 1);
			getIntent().getStringExtra("regionCode");
			break;
		case 1:
			i.putExtra("code", ChildApplication.education.getRegionCode());
			i.putExtra("name", ChildApplication.education.getRegionName());
			i.setClass(this, RegionActivity.class);
			startActivity(i);
			break;
		case 2:
			// Type 2 shows the level below the stored region and keeps the stored region name in
			// the name field.
			this.level = ChildApplication.education.getRegionLevel() + 1;
			ChildApplication.education.getRegionCode();
			this.name = ChildApplication.education.getRegionName();
			break;
		case 3:
			// Type 3 opens YearsActivity for this region with the title "学校简介" and finishes this
			// screen, so pressing back skips it.
			i.putExtra("regionCode", ChildApplication.education.getRegionCode());
			i.putExtra("name", "学校简介");
			i.setClass(this, YearsActivity.class);
			startActivity(i);
			finish();
			break;
		default:
			break;
		}
	}
}
