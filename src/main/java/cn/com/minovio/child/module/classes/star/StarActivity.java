/*
 * Shows a class's stars in a pull-to-refresh grid, loaded for the session's class. Pulling down
 * calls refresh and pulling up calls refreshMore from the base activity, which fetches url() and
 * ends in ok. ok then clears the grid's refreshing state. Teachers see an add button that opens
 * StarAddActivity, and a returned result code of 0 reloads the grid. Each resume logs an analytics
 * event.
 */
package cn.com.minovio.child.module.classes.star;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

public class StarActivity extends RefreshableListActivity {
	static final String NAME = "star";

	private AbstractAdapter adapter;
	private PullToRefreshGridView gridView;

	@Override
	protected void onResume() {
		super.onResume();

		// Records the "class_6" event with Umeng analytics on every resume.
		MobclickAgent.onEvent(this, "class_6");
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView addImage = (TextView) findViewById(R.id.add);
		// Only teachers get the add button made visible. Others keep the layout's own visibility,
		// while the click listener is attached in every case.
		if (Session.getInstance().isTeacher() == true) {
			addImage.setVisibility(View.VISIBLE);
		}
		addImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), StarAddActivity.class);
				StarActivity.this.startActivityForResult(intent, 0);
			}
		});
		
		
		gridView =(PullToRefreshGridView) findViewById(R.id.star_list);
		// BOTH enables pull-down and pull-up, which the listener below maps to a full reload and
		// to loading the next page.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setAdapter(getAdapter());
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Both directions label the refresh with the current time, formatted as
                // abbreviated date and time.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        DateUtils.formatDateTime(refreshView.getContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL));
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        DateUtils.formatDateTime(refreshView.getContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL));
                refreshMore();
            }
        });
	}
	
	@Override
	public void ok(byte[] data, boolean more) {
		// The base class handles the data first, and then the grid's refresh indicator is ended.
		// The null check covers a call made before onCreate has set gridView.
		super.ok(data, more);
		if (gridView != null) {
			gridView.onRefreshComplete();
		}
		
	}

	@Override
	public int getTitleId() {
		return R.string.classes_star;
	}

	@Override
	public AbstractAdapter getAdapter() {
		if (adapter == null) {
			// Created once and reused for the grid and the base class.
			adapter = new StarAdapter(this, this);
		}
		return adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.star_activity;
	}
	
	@Override
	protected int getListId() {
		// This activity finds its grid itself through R.id.star_list in onCreate.
		return 0;
	}
	
	@Override
	protected String url() {
        return URLUtils.url("/star", "classesId", Session.getInstance().getClassesId());
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, and the request code is ignored. A result of 0 triggers
		// a full reload.
		switch (resultCode) {
		case 0:
			refresh();
			break;

		default:
			break;
		}
	}
}
