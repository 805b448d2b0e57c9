/*
 * Adds AdviceFragment to the education_fragment container in onCreate; the list itself belongs to
 * the fragment.
 */
package cn.com.minovio.child.module.education.advice;

import android.os.Bundle;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.module.education.homepage.menu.fragments.AdviceFragment;

/**
 * Solicited opinions (home tag 13): hosts AdviceFragment under this screen's head bar.
 */
public class AdviceActivity extends RefreshableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The transaction is committed right away. The title and the layout come from the two
		// getters below.
		getSupportFragmentManager().beginTransaction().add(R.id.education_fragment, new AdviceFragment()).commit();
	}

	@Override
	protected int getTitleId() {
		return R.string.education_advice;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.education_fragment_activity;
	}
}
