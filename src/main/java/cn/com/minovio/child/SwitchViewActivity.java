package cn.com.minovio.child;

/**
 * The "switch view" screen of the More page.
 */
public class SwitchViewActivity extends RefreshableActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_switch_view;
	}

	@Override
	protected int getTitleId() {
		return R.string.switch_view;
	}
}
