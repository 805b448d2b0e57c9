/*
 * Pull-to-refresh list of chat sessions for the current class, shown through
 * MessageSessionAdapter. The request URL carries the class id and a "chatTime" value kept in
 * shared preferences.
 */
package cn.com.minovio.child.module.classes.message;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 聊天历史fragment
 */
public class MessageChatHistoryFragment extends RefreshableListFragment {

	private MessageSessionAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_message_session;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only pulling down refreshes; the list is not extended by pulling up.
		listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
	}
	
	@Override
	protected AbstractAdapter getAdapter() {
		// Created once and reused, so every call returns the same adapter.
		if (adapter == null) {
			adapter = new MessageSessionAdapter(getActivity());
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.message_session_list;
	}

	@Override
	protected String url() {
		SharedPreferences sp = Helper.getSharedPreferences(getActivity());
		// If no "chatTime" is stored, the current time is used.
		long time = sp.getLong("chatTime", System.currentTimeMillis());
		return URLUtils.url("/message/class", "classesId", Session.getInstance().getClassesId(), "time", "" + time);
	}

}
