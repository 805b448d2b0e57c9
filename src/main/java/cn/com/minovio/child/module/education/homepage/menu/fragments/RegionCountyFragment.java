/*
 * Lists school-year entries for the current region and offers a keyword search that opens
 * SchoolActivity. refresh copies the region code from the education object before the base
 * refresh; url builds a relative path from that copy, and the search click passes the same copy
 * on. The base RefreshableListFragment builds the list from the overrides here. onCreateView then
 * limits the list to pull-down refresh, hides the head bar and shows the search row.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.module.education.school.SchoolActivity;
import cn.com.minovio.child.module.education.school.YearsAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegionCountyFragment extends RefreshableListFragment{
	private RelativeLayout head;
	private String regionCode;
	private YearsAdapter adapter;
	@Override
	public void refresh() {
		// Cached before super.refresh() so that url() and the search click can use it. It is null
		// until the first refresh.
		regionCode = ChildApplication.education.getRegionCode();
		super.refresh();
	}
	@Override
	protected int getLayoutId() {
		return R.layout.region_school_activity;
	}
	@Override
	protected AbstractAdapter getAdapter() {
		// The adapter is made once and keeps the region code read at that moment, even if the
		// education object's code changes later.
		return adapter == null ? adapter = (new YearsAdapter(getContext(), ChildApplication.education.getRegionCode())) : adapter;
	}
	@Override
	protected int getListId() {
		return R.id.list;
	}
	@Override
	protected long row() {
		return 1000;
	}
	@Override
	protected String url() {
		// Example: with region code 1234 the result is /school/years?region=1234. The code is
		// appended without encoding and without the REST base.
		return "/school/years?region="+regionCode;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = super.onCreateView(inflater, container, savedInstanceState);
		final LinearLayout search = (LinearLayout) v.findViewById(R.id.search);
		PullToRefreshListView list = (PullToRefreshListView) v.findViewById(R.id.list);
		list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		head = (RelativeLayout) v.findViewById(R.id.head);
		head.setVisibility(View.GONE);
		
		final EditText textEdit = (EditText) v.findViewById(R.id.searchText);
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
				// Every text change sets a new click listener that replaces the previous one, so
				// this code gives the button a handler only after the first edit.
				submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
				        String s = textEdit.getText().toString();
				        String encoded;
						try {
					         // With UTF-8, a space becomes + and non-ASCII characters become
					         // percent-encoded bytes. If encoding throws, the intent carries no
					         // keyword extra.
					         encoded = URLEncoder.encode(s, "UTF-8");
					         i.putExtra("keyword", encoded);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
				        i.putExtra("regionCode", regionCode);
						i.setClass(v.getContext(), SchoolActivity.class);
						startActivity(i);
					}
				});
			}
		});
		
		return v;
	}
}
