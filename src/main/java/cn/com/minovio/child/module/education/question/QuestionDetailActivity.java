/*
 * Shows one question from the bureau's REST service, chosen by the "id" extra. getUrl gives the
 * address, and ok receives the reply bytes, parses them and fills the title, time, description and
 * answer views bound in onCreate.
 */
package cn.com.minovio.child.module.education.question;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.DateUtils;

/**
 * One question by id, with the bureau's answer.
 */
public class QuestionDetailActivity extends RefreshableActivity {
	private TextView titleText;
	private TextView timeText;
	private TextView descriptionText;
	private TextView answerText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText = (TextView) findViewById(R.id.title);
		timeText = (TextView) findViewById(R.id.time);
		descriptionText = (TextView) findViewById(R.id.description);
		answerText = (TextView) findViewById(R.id.answer);
	}

	@Override
	protected String getUrl() {
		// A missing id extra gives 0, so the address ends in /question/0; an id of 42 gives
		// /question/42.
		return ChildApplication.education.getEducationRestUrl() + "/question/" + getIntent().getLongExtra("id", 0);
	}

	@Override
	protected void ok(byte[] data, boolean more) {
		JSONullableObject object = new JSONullableObject(data);
		// A null string form of the parsed object counts as a failed load: a toast is shown and
		// the screen closes without touching the fields.
		if (object.toString() == null) {
			Toast.makeText(getContext(), "内容获取失败(消息是否已被删除？)", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		titleText.setText(object.getString("title"));
		// The time is the question's createTime as formatted by DateUtils.
		timeText.setText(DateUtils.format(object.getLong("createTime")));
		descriptionText.setText(object.getString("description"));
		answerText.setText(object.getString("answer"));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.question_detail;
	}
}
