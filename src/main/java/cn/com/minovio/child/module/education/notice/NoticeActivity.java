/*
 * Adds a NoticeFragment to the education_fragment container of the shared layout after the base
 * activity's onCreate has run.
 */
package cn.com.minovio.child.module.education.notice;

import android.os.Bundle;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;

/**
 * The bureau's notice list (home tag 0): hosts NoticeFragment under this screen's head bar.
 */
public class NoticeActivity extends RefreshableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction().add(R.id.education_fragment, new NoticeFragment()).commit();
	}

	@Override
	protected int getTitleId() {
		// The title comes from a string resource, unlike the screens that read a "title" extra.
		return R.string.education_notice;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.education_fragment_activity;
	}
}
