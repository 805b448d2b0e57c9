/*
 * Configures RefreshableListActivity with a layout, a list id, the feed URL and an adapter, and
 * shows the add button. It registers on the EventBus in onCreate and unregisters in onDestroy.
 * Between those two calls, an event posted with the weibo_add_refresh tag reloads the list through
 * refresh.
 */
package cn.com.minovio.child.module.classes.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The class weibo feed: posts of the session's class, newest first, with likes and comments.
 * "add" opens the post form as a class post (flag 0); a successful post reloads the feed.
 */
public class WeiboClassesActivity extends RefreshableListActivity {
	private AbstractAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		TextView add = (TextView) findViewById(R.id.add);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), ClassesWeiboAddActivity.class);
				intent.putExtra("flag", 0);
				startActivity(intent);
			}
		});
	}

	@Subscriber(tag = "cn.com.minovio.child.module.classes.weibo_add_refresh")
	public void weiboAddRefresh(boolean added) {
		// The boolean is ignored; any event with this tag triggers a reload.
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering is needed because the bus would otherwise keep this activity and deliver
		// events to a destroyed screen.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected int getTitleId() {
		return R.string.classes_weibo;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.classes_weibo_activity;
	}

	@Override
	protected int getListId() {
		return R.id.weibo_list;
	}

	@Override
	protected String url() {
		// The class id is read from the session on every call, so the feed follows the current
		// class.
		return URLUtils.url("/weibo", "classesId", Session.getInstance().getClassesId());
	}

	@Override
	protected AbstractAdapter getAdapter() {
		// Created on first use and cached, so every call returns the same adapter.
		if (adapter == null) {
			adapter = new WeiboAdapter(this, this);
		}
		return adapter;
	}
}
