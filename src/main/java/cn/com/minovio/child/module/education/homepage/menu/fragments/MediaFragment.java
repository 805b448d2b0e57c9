/*
 * Lists media entries of the current education entry through RefreshableListFragment, which takes
 * its layout, list id, adapter, row count and URL from the overrides here. Its only view change of
 * its own is hiding the head bar once the base has inflated the view.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.module.education.media.MediaAdapter;
import cn.com.minovio.child.util.URLUtils;

public class MediaFragment extends RefreshableListFragment{
	private RelativeLayout head;
	private MediaAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = super.onCreateView(inflater, container, savedInstanceState);
		head = (RelativeLayout) v.findViewById(R.id.head);
		head.setVisibility(View.GONE);
		return v;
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
		// The adapter is created on the first call and cached, so every later call returns the
		// same instance. That first call needs the fragment attached for getContext().
		return adapter == null ? adapter = new MediaAdapter(getContext()) : adapter ;
	}
	@Override
	protected int getListId() {
		return R.id.list;
	}
	@Override
	protected long row() {
		return 40;
	}
	@Override
	protected String url() {
		String url = URLUtils.url(ChildApplication.education.getEducationRestUrl()+"/weibo",
				"educationId",ChildApplication.education.getCode());
				 
		return url;
	}
	

}
