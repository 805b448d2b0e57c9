/*
 * Shows the advice list for the current education entry. It builds its URL from the education REST
 * base and code, parses each response as a list of JSON objects and hands that list to a single
 * AdviceAdapter on a plain ListView. The base class builds the view from getLayoutId, so
 * onCreateView calls it first and then hides the head bar and wires up the adapter.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.module.education.advice.AdviceAdapter;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;

import java.util.List;

public class AdviceFragment extends RefreshableFragment {
	private Context context;
	final static String NAME = "qustion";
	private AdviceAdapter Adapter;
	private ListView openList;

	private RelativeLayout head;
	
	private AbstractAdapter AdviceAdapter() {
		return Adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		head = (RelativeLayout) v.findViewById(R.id.head);
		head.setVisibility(View.GONE);
		
		context = getContext();

		// The adapter only exists once onCreateView has run, so ok needs the view to be created
		// first or it would dereference a null adapter.
		Adapter = new AdviceAdapter(v.getContext());

		openList = (ListView) v.findViewById(R.id.list);

		openList.setAdapter(Adapter);

		return v;
	}

	@Override
	protected String getUrl() {
		String url = URLUtils
				.url(ChildApplication.education.getEducationRestUrl()
						+ "/advice","educationId",ChildApplication.education.getCode());
		return url;
	}

	@Override
	protected void ok(byte[] bs, boolean more) {
		List<JSONullableObject> list = JSONUtils.nullableList(bs);

		// Each response replaces the whole list instead of appending to it. The list is resized
		// only after notifyDataSetChanged, so the helper works on the new rows.
		Adapter.setList(list);
		Adapter.notifyDataSetChanged();
		UIUtils.setListViewHeightBasedOnChildren(openList);
	}

	@Override
	protected int getTitleId() {
		return R.string.education_advice;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.advice_activity;
	}

}
