/*
 * Lists education news from the news/exam endpoint through RefreshableListFragment. It supplies
 * the layout, list id, adapter, row count and URL, and hides the head bar once the base view
 * exists.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.module.education.news.NewsListSAdapter;
import cn.com.minovio.child.util.URLUtils;

public class NewsRecuitFragment extends RefreshableListFragment{
	private NewsListSAdapter adapter;
	private RelativeLayout head;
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
		return R.string.education_teacher;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.new_news_recruit;
	}
	@Override
	protected AbstractAdapter getAdapter() {
		// Built on the first request with the context and the fixed key "news_education", then
		// reused on every later call.
		return adapter == null ? adapter = (new NewsListSAdapter(getContext(),"news_education")) : adapter ;
	}
	@Override
	protected int getListId() {
		return R.id.list;
	}
	@Override
	protected long row() {
		// rows is 3, as in NewsRecruitActivity; the base sends it with the page number.
		return 3;
	}
	@Override
	protected String url() {
		// The path news/exam is appended to the education REST base, and educationId carries the
		// current education code.
		String url = URLUtils.url(ChildApplication.education.getEducationRestUrl()+"/news/exam",
				"educationId",ChildApplication.education.getCode());
				 
		return url;
	}
	

}
