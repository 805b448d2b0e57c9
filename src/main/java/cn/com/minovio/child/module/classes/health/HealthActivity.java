/*
 * Supplies only a title and a layout to RefreshableActivity, which builds the screen from them. It
 * adds no behaviour of its own.
 */
package cn.com.minovio.child.module.classes.health;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;

/**
 * The health entry of the user tab (shown to parents). It is a titled screen with a back button
 * and loads nothing.
 */
public class HealthActivity extends RefreshableActivity {

	@Override
	protected int getTitleId() {
		return R.string.health_title;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_health;
	}
}
