/*
 * Subclass layouts must contain a view with id submit, because onCreate makes it visible and
 * listens on it without a null check. The progress dialog is reached through getProgressDialog,
 * which PostCallback also uses to close it when a post fails.
 */
package cn.com.minovio.child;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the add/edit screens: the layout's R.id.submit button checks the form with validate()
 * and, if it passes, shows the progress dialog and sends the form with submit(). A successful
 * submit ends with finishSubmit(), which closes the dialog and the screen.
 */
public abstract class FormActivity extends RefreshableActivity implements View.OnClickListener {

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View submitView = findViewById(R.id.submit);
		submitView.setVisibility(View.VISIBLE);
		submitView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (validate()) {
			// The dialog is shown before submit(), so a reply that dismisses it later finds it
			// open; the other order could leave it up.
			getProgressDialog().show();
			submit();
		}
	}

	/**
	 * Returns false (after telling the user what is wrong) to stop the submit.
	 */
	protected boolean validate() {
		return true;
	}

	public abstract void submit();

	public ProgressDialog getProgressDialog() {
		// The dialog is made once on first use, so show and dismiss always act on the same dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("提交中...");
		}
		return progressDialog;
	}

	protected void finishSubmit() {
		// Dismissing before finish keeps the dialog from staying attached to a finished window.
		getProgressDialog().dismiss();
		finish();
	}
}
