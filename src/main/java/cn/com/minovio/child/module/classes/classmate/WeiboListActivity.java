/*
 * Lists weibo posts for one teacher or one student, chosen by the launching intent. The "type" and
 * "id" extras are re-read on every refresh, so url() queries /weibo by teacherId when type is 0
 * and by studentId for any other type. The adapter is created once and reused across refreshes,
 * and the title comes from the "title" extra.
 */
package cn.com.minovio.child.module.classes.classmate;

import android.os.Bundle;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.module.school.weibo.WeiboAdapter;
import cn.com.minovio.child.util.URLUtils;

public class WeiboListActivity extends RefreshableListActivity{
    private AbstractAdapter adapter;
	private int type=0;
	private long targetId;
	static final String NAME="weibo";
	@Override
	public void refresh() {
		// Read before the base refresh runs, so type and targetId already match the current intent
		// when the request path is built.
		type=super.getIntent().getIntExtra("type", 0);
		targetId=super.getIntent().getLongExtra("id", 0);
		super.refresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String url() {
		// For example, type 0 with id 42 gives URLUtils.url("/weibo", "teacherId", "42"); type 3
		// with the same id uses "studentId" instead.
		return type==0?URLUtils.url("/weibo", "teacherId",Long.toString(targetId)):URLUtils.url("/weibo", "studentId",Long.toString(targetId));
	}

	@Override
	public AbstractAdapter getAdapter() {
		// Created lazily on first request, then returned unchanged so list state survives repeated
		// refreshes.
		if(adapter==null){
			adapter=new WeiboAdapter(this, this);
		}
		return adapter;
	}

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.classesmate_weibolist_activity;
	}

	@Override
	protected int getListId() {
		return R.id.weibo_list;
	}
	
}
