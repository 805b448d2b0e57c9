/*
 * Posts a new question to the bureau's REST service. onCreate binds the form fields and validate
 * requires a title. submit sends the bureau code, the user's id, the title and the description,
 * then sets result 4 and ends the form on success.
 */
package cn.com.minovio.child.module.education.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.PostCallback;

/**
 * Asks the bureau a question. On success it returns result code 4 so the caller reloads the list.
 */
public class QuestionAddActivity extends FormActivity {
	private EditText titleText;
	private EditText descriptionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.submit)).setText("提交");
		titleText = (EditText) findViewById(R.id.title);
		descriptionText = (EditText) findViewById(R.id.description);
	}

	@Override
	public void submit() {
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setUrl(ChildApplication.education.getEducationRestUrl() + "/question");
		task.addParameter("educationId", ChildApplication.education.getCode());
		// The same user id as the question list filters its own questions by.
		task.addParameter("userId", Integer.toString(Session.getInstance().getType() == 0 ? Session.getInstance().getTeacher().getInt("id")
				: Session.getInstance().getParents().getInt("id")));
		task.addParameter("title", titleText.getText().toString());
		// The description may be empty; only the title is checked.
		task.addParameter("description", descriptionText.getText().toString());
		task.post(new PostCallback(this) {
			@Override
			protected void more() {
				// The result is set before finishSubmit so the caller receives code 4 when this
				// screen closes.
				QuestionAddActivity.this.setResult(4);
				finishSubmit();
			}
		});
	}

	@Override
	protected boolean validate() {
		// A title of only spaces passes, because TextUtils.isEmpty checks only for null or zero
		// length.
		if (TextUtils.isEmpty(titleText.getText().toString())) {
			titleText.setError(getString(R.string.error_field_required));
			return false;
		}
		return true;
	}

	@Override
	protected int getTitleId() {
		return R.string.question_add;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.question_add;
	}
}
