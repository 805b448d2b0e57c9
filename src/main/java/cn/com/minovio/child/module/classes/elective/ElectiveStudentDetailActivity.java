/*
 * Shows, in a pull-to-refresh grid, the students enrolled in the elective whose id arrives as the
 * "electiveId" intent extra, fetched from /elective/student. Pulling down calls refresh() and
 * pulling up calls refreshMore(), and both first set the grid's last-updated label to the current
 * date and time. Loaded data goes through ok(), which lets the base class apply it and then ends
 * the grid's refresh animation.
 */
package cn.com.minovio.child.module.classes.elective;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.GridView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.util.URLUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class ElectiveStudentDetailActivity extends RefreshableListActivity {
	static final String NAME = "elective";
	private AbstractAdapter adapter;
	private PullToRefreshGridView gridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The grid is looked up after super.onCreate, which sets the content view from
		// getLayoutId.
		gridView = (PullToRefreshGridView) findViewById(R.id.elective_student_list);
		// Mode BOTH turns on both the pull-down and pull-up gestures handled below.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setAdapter(getAdapter());
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.formatDateTime(refreshView.getContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL));
				refresh();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.formatDateTime(refreshView.getContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL));
				// Pulling up loads more rows instead of reloading the list.
				refreshMore();
			}
		});
	}

	@Override
	public void ok(byte[] buff, boolean more) {
		// The base class applies the data first, and then the pull animation ends. The null check
		// covers a call made before onCreate has set gridView.
		super.ok(buff, more);
		if (gridView != null) {
			gridView.onRefreshComplete();
		}
	}

	@Override
	public int getTitleId() {
		return R.string.electiveStudentDetail;
	}

	@Override
	public AbstractAdapter getAdapter() {
		if (adapter == null) {
			adapter = new ElectiveStudentDetailAdapter(this);
		}
		return adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.elective_student_detail;
	}

	@Override
	protected int getListId() {
		// The grid is found and given its adapter in onCreate, so no list id is supplied here.
		return 0;
	}

	@Override
	protected String url() {
		return URLUtils
				.url("/elective/student", "electiveId", Long.toString(getIntent()
						.getLongExtra("electiveId", 0)));
	}
}
