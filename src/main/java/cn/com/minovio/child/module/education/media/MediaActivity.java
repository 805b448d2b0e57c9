package cn.com.minovio.child.module.education.media;

import android.os.Bundle;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.util.URLUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * List screen of media posts for the current education record; the base list activity supplies
 * loading and refresh.
 */
public class MediaActivity extends RefreshableListActivity {
	private MediaAdapter adapter;

	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, so returning from a detail screen records the event again.
		MobclickAgent.onEvent(this, "edc_5");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getTitleId() {
		return R.string.media;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.media;
	}

	@Override
	protected MediaAdapter getAdapter() {
		// Built once and cached so every base-class call works on the same adapter and its data.
		if (adapter == null) {
			adapter = new MediaAdapter(this);
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected long row() {
		// A fixed page size of 40 rows, sent by the base with the page number.
		return 40;
	}

	@Override
	protected String url() {
		// Requests the "/weibo" path under the education REST root, passing educationId as a
		// name/value pair.
		return URLUtils.url(ChildApplication.education.getEducationRestUrl() + "/weibo", "educationId", ChildApplication.education.getCode());
	}
}
