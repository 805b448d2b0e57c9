/*
 * Shows the class's notice list, loaded from the /broadcast endpoint for the session's class
 * through the inherited refreshable-list setup and a BroadcastAdapter. On creation it registers
 * with the default EventBus, which onDestroy undoes. It also stores the current time under
 * "notice" in shared preferences and shows the add button to teachers; that button opens
 * BroadcastAddActivity for a result. The list reloads on that result or on a sign event, while a
 * delete event only removes the adapter's selected row locally.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

import com.umeng.analytics.MobclickAgent;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BroadcastActivity extends RefreshableListActivity {

	/**
	 * Request code for the add screen; onActivityResult switches on the returned result code, not
	 * on this value.
	 */
	private final int REFRESH = 0;

	private AbstractAdapter adapter;

	private TextView addImage;

	@Override
	public int getTitleId() {
		return R.string.classes_notice;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.broadcast;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "class_0");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// 点开通知列表时设置notice的值为当前时间串
		long count = System.currentTimeMillis();
		SharedPreferences sp = Helper.getSharedPreferences(this);
		SharedPreferences.Editor spEditor = sp.edit();
		// The stored value is the moment the list was opened, in epoch milliseconds; commit writes
		// synchronously before the view setup continues.
		spEditor.putLong("notice", count);
		spEditor.commit();
		addImage = (TextView) this.findViewById(R.id.add);
		// Non-teachers keep the visibility given in the layout; the click listener is attached
		// either way.
		if (Session.getInstance().isTeacher()) {
			addImage.setVisibility(View.VISIBLE);
		}
		addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), BroadcastAddActivity.class);
				startActivityForResult(intent, REFRESH);
			}
		});
	}

	@Override
	protected AbstractAdapter getAdapter() {
		if (adapter == null) {
			adapter = new BroadcastAdapter(this);
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.broadcast_list;
	}

	@Override
	protected String url() {
		return URLUtils.url("/broadcast", "classesId", Session.getInstance().getClassesId());
	}

	@Subscriber(tag = "cn.com.minovio.child.module.classes.broadcast_delete")
	public void deleteBroadCastRefresh(boolean f) {
		// Depends on the adapter's selected index still pointing at the deleted row, so the list
		// must not have been reloaded between selection and this event.
		adapter.getList().remove(adapter.getSelectedIdex());
		adapter.notifyDataSetChanged();// 刷新适配器
	}

	@Subscriber(tag = "cn.com.minovio.child.module.classes.broadcast_refresh")
	public void signBroadCastRefresh(boolean f) {
		// A notice was signed in its detail screen: reload so its row loses the unsigned border.
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		// Result 0 triggers a reload; the add screen sets its REFRESH value, 0, after a successful
		// post.
		switch (resultCode) {
		case 0: // 添加信息页面完成添加后后返回刷新列表
			this.refresh();
			break;
		default:
			break;
		}
	}
}
