/*
 * Switches one container between a FaqFragment and a phoneFragment as the radio tabs change,
 * building a new fragment on each switch. The phone tab is selected at start.
 */
package cn.com.minovio.child.module.education.news.guidence;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;

/**
 * Public phone (home tag 9): two tabs, the bureau's public phone numbers and its FAQ.
 */
public class NewsGuidenceActivity extends RefreshableActivity {

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.education_news_guidence;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RadioGroup tab = (RadioGroup) findViewById(R.id.guidence_tab);
		tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the FAQ button selects the phone page, so an added third
				// button would also show phones.
				Fragment fragment = checkedId == R.id.guidence_faq ? new FaqFragment() : new phoneFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.guidence_container, fragment).commit();
			}
		});
		// Checking the phone tab after the listener is set fires the listener once, which places
		// the first fragment; checking before would leave the container empty.
		tab.check(R.id.guidence_phone);
	}
}
