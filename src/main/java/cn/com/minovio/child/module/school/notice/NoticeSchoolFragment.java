/*
 * Shows the notice list through RefreshableListFragment, which loads url() into the adapter
 * returned by getAdapter. This class adds the add button for teacher admins and reloads the list
 * when a child screen reports a change.
 */
package cn.com.minovio.child.module.school.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.Session;

/**
 * The school's notices (rest /notice), newest first as the server sends them. Teacher admins get
 * an add button for NoticeAddActivity. The detail and add screens answer result code 0 when the
 * list has changed.
 */
public class NoticeSchoolFragment extends RefreshableListFragment {
	/**
	 * Serves both as the request code for the add screen and as the result code that means the
	 * list changed.
	 */
	private static final int REFRESH = 0;
	private NoticeAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		TextView add = (TextView) view.findViewById(R.id.add);
		// The button is set either visible or gone on every creation, so its state never depends
		// on the layout's default.
		if (Session.getInstance().isTeacherAdmin()) {
			add.setVisibility(View.VISIBLE);
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(v.getContext(), NoticeAddActivity.class), REFRESH);
				}
			});
		} else {
			add.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only when both codes equal REFRESH; other results pass through super untouched.
		if (requestCode == REFRESH && resultCode == REFRESH) {
			refresh();
		}
	}

	@Override
	protected AbstractAdapter getAdapter() {
		// Created lazily and kept, so repeated calls return the same adapter and the same list.
		if (adapter == null) {
			adapter = new NoticeAdapter(getContext(), this);
		}
		return adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.notice_school_fragment;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected String url() {
		return "/notice";
	}
}
