/*
 * Shows the child regions of the current education region, splitting them between a list and a
 * grid by numeric code. It also offers a keyword search that opens SchoolActivity with a global
 * flag set. refresh runs the base refresh and then classifies the region code by its trailing
 * zeros. Depending on the result it keeps the shared CommonUtils level and code, copies region
 * values into fields, or opens YearsActivity. State is shared through the CommonUtils singleton,
 * whose level also picks the title.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.utils.CommonUtils;
import cn.com.minovio.child.module.education.school.RegionGridAdapter;
import cn.com.minovio.child.module.education.school.RegionListAdapter;
import cn.com.minovio.child.module.education.school.SchoolActivity;
import cn.com.minovio.child.module.education.school.YearsActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RegionFragment extends RefreshableFragment {
	private Context context;
	private RegionListAdapter listAdapter;
	private RegionGridAdapter gridAdapter;
	private GridView gridView;
	private ListView list;
	private RelativeLayout head;
	private int level;
	private String name;
	private String code;
	/**
	 * Root view kept from onCreateView. setActivity reads it to start YearsActivity, so that
	 * branch needs the view to exist.
	 */
	private View v;
	
	@Override
	public void refresh() {
		super.refresh();
		setActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		v = super.onCreateView(inflater, container, savedInstanceState);
		
		head = (RelativeLayout) v.findViewById(R.id.head);
		head.setVisibility(View.GONE);
		
		
		context = getContext();

		// Both adapters take name as it is when the view is built, so later changes to the field
		// reach neither of them.
		listAdapter = new RegionListAdapter(context,name);
		gridAdapter = new RegionGridAdapter(context,name);
		
		list = (ListView) v.findViewById(R.id.list);
		gridView = (GridView) v.findViewById(R.id.grid_list);

		list.setAdapter(listAdapter);
		gridView.setAdapter(gridAdapter);
		
		
		final LinearLayout search = (LinearLayout) v.findViewById(R.id.search);
		final EditText textEdit = (EditText) v.findViewById(R.id.searchText);
		// Cleared before the watcher is attached, so this reset installs no click listener. The
		// button only gets one after the user types.
		textEdit.setText("");
		search.setVisibility(View.VISIBLE);
		final Button submit = (Button) v.findViewById(R.id.submitSearch);
		textEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
				        String s = textEdit.getText().toString();
				        String encoded;
						try {
					         // With UTF-8, a space becomes + and non-ASCII characters become
					         // percent-encoded bytes. On an exception the keyword extra is left
					         // out.
					         encoded = URLEncoder.encode(s, "UTF-8");
					         i.putExtra("keyword", encoded);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
				        // Clearing the text fires afterTextChanged again, which installs a fresh
				        // listener. The region code and global flag "true" go to the school
				        // search, as in RegionActivity.
				        textEdit.setText("");
				        CommonUtils.getInstance().setGlobal("true");
				        CommonUtils.getInstance().setRegionCode(ChildApplication.education.getRegionCode());
						i.putExtra("global", "true");
						i.putExtra("regionCode", ChildApplication.education.getRegionCode());
						i.setClass(v.getContext(), SchoolActivity.class);
						startActivity(i);
					}
				});
			}
		});

		return v;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.region_activity;
	}
	
	@Override
	protected int getTitleId() {
		// Also stores the shared level in the field. Levels 1, 2 and 3 pick the province, city and
		// county titles; any other value picks the introduction title.
		level = CommonUtils.getInstance().getLevel();
		return level == 1 ? R.string.news_summary_province : level == 2 ? R.string.news_summary_city : level == 3 ? R.string.news_summary_county : R.string.news_introduce;
	}

	@Override
	protected String getUrl() {
		// Java evaluates getRegionLevel() + 1 as an int before joining the empty string, so level
		// 2 yields "3", not "21". The code parameter is the current region code.
		String url = URLUtils
				.url(ChildApplication.education.getEducationRestUrl()
						+ "/region", "level", ChildApplication.education.getRegionLevel() + 1 + "", "code", ChildApplication.education.getRegionCode());
		return url;
	}
	
	@Override
	public void ok(byte[] bs, boolean more) {
		List<JSONullableObject> listAll = JSONUtils.nullableList(bs);
		
		List<JSONullableObject> listList = new ArrayList<JSONullableObject>();
		List<JSONullableObject> gridList = new ArrayList<JSONullableObject>();
		
		for (JSONullableObject object : listAll) {
			// Null entries are skipped. Every other entry's code must parse as an int, or parseInt
			// throws NumberFormatException.
			if (object!=null) {
				// Codes at or above 510195 go to the list and lower codes go to the grid, so each
				// entry lands in exactly one of them; for example, 510200 goes to the list.
				if (Integer.parseInt(object.getString("code"))>=510195) {
					listList.add(object);
				}
				if (Integer.parseInt(object.getString("code"))<510195) {
					gridList.add(object);
				}
			}
		}
		
		// An empty group leaves that adapter's previous list in place instead of clearing it. The
		// grid helper is called with 3 as its second argument.
		if (listList.size()>0) {
			listAdapter.setList(listList);
			UIUtils.setListViewHeightBasedOnChildren(list);
		}
		if (gridList.size()>0) {
			gridAdapter.setList(gridList);
			UIUtils.setGridViewHeightBasedOnChildren(gridView, 3);
		}
		
	}
	private void setActivity() {
		// This local hides the field of the same name, so assignments to code in the switch change
		// only the local. The region code needs at least four characters, or substring throws.
		String code = ChildApplication.education.getRegionCode();
		String lastFour = code.substring(code.length()-4, code.length());
		String lastTwo = code.substring(code.length()-2, code.length());
		int type = 0;
		// Traces: "120000" ends in 00 and in 0000, matches no test, and stays type 0. "120300"
		// ends in 00 but not 0000, giving type 2. "120304" ends in neither, giving type 3.
		if (!lastTwo.equals("00") && lastFour.equals("0000")) {
			type = 1;
		}else if (lastTwo.equals("00") && !lastFour.equals("0000")) {
			type = 2;
		}else if(!lastTwo.equals("00") && !lastFour.equals("0000")){
			type = 3;
		}
		Intent i = new Intent();
		switch (type) {
		case 0:
			level = CommonUtils.getInstance().getLevel();
			code = CommonUtils.getInstance().getRegionCode();
			break;
		case 1:
			CommonUtils.getInstance().setCode(ChildApplication.education.getRegionCode());
			CommonUtils.getInstance().setName(ChildApplication.education.getRegionName());
			refresh();
			break;
		case 2:
			level = ChildApplication.education.getRegionLevel() + 1;
			code = ChildApplication.education.getRegionCode();
			name = ChildApplication.education.getRegionName();
			break;
		case 3:
			// Passes the region code and a fixed Chinese name to YearsActivity. This uses v, so
			// onCreateView must already have run.
			i.putExtra("regionCode", ChildApplication.education.getRegionCode());
			i.putExtra("name", "学校简介");
			i.setClass(v.getContext(), YearsActivity.class);
			startActivity(i);
			break;

		default:
			break;
		}
	}
}
