/*
 * RefreshableActivity loads getPath() and passes the body to ok(), which writes the date and
 * description into the two text views found in onCreate.
 */
package cn.com.minovio.child.module.classes.course;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;

/**
 * Introduction of one elective course (extras "id" and "title"): its time and description.
 */
public class CourseDetailActivity extends RefreshableActivity {
	private TextView timeView;
	private TextView descriptionView;

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.course_detail;
	}

	@Override
	protected String getPath() {
		// A missing "id" extra gives the path "/elective/0".
		return "/elective/" + getIntent().getLongExtra("id", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		timeView = (TextView) findViewById(R.id.time);
		descriptionView = (TextView) findViewById(R.id.description);
	}

	@Override
	protected void ok(byte[] msg, boolean more) {
		// The body is read as one JSON object; ok() replaces both texts on every load.
		JSONullableObject object = new JSONullableObject(msg);
		timeView.setText(object.getString("date"));
		descriptionView.setText(object.getString("description"));
	}
}
