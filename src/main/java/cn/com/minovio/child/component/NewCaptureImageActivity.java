/*
 * The parent calls createAdapter from onCreate, so this override fills the subclass's own adapter
 * field, and getSelectedList reads from that field. The parent's private adapter field stays null.
 */
package cn.com.minovio.child.component;

import android.widget.ListAdapter;

import java.io.File;
import java.util.List;

/**
 * CaptureImageActivity hosting NewCaptureImageAdapter; same extras and results.
 */
public class NewCaptureImageActivity extends CaptureImageActivity {

	private NewCaptureImageAdapter adapter;

	@Override
	protected ListAdapter createAdapter(int res, int num) {
		return adapter = new NewCaptureImageAdapter(this, res, num);
	}

	@Override
	protected List<File> getSelectedList() {
		return adapter.getSelectedList();
	}
}
