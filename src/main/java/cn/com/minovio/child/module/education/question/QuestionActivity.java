/*
 * Hosts a QuestionFragment built with this activity and keeps a reference to it. When a screen
 * started from here finishes with result code 4, the activity tells the fragment to refresh.
 */
package cn.com.minovio.child.module.education.question;

import android.content.Intent;
import android.os.Bundle;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.module.education.homepage.menu.fragments.QuestionFragment;

/**
 * Education Q&A (home tag 4): hosts QuestionFragment under this screen's head bar. The fragment
 * starts "ask a question" through this activity, which reloads the fragment when a question was
 * added (result code 4).
 */
public class QuestionActivity extends RefreshableActivity {
	private QuestionFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is given the activity and kept in a field so that onActivityResult can
		// reach it later.
		fragment = new QuestionFragment(this);
		getSupportFragmentManager().beginTransaction().add(R.id.education_fragment, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 4 matters. The request code is ignored, so any started screen that
		// returns 4 reloads the list.
		if (resultCode == 4) {
			fragment.refresh();
		}
	}

	@Override
	protected int getTitleId() {
		return R.string.education_question;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.education_fragment_activity;
	}
}
