/*
 * Form screen for posting a microblog entry: a description with a live length counter and up to
 * nine attached images. Images come back from CaptureImageActivity and are appended to the
 * ImageFileAdapter's file list, which is both what the grid shows and what submit uploads. The
 * 'flag' extra decides the title and whether the post is tied to the session's class. After a
 * successful POST, an EventBus event is published so subscribers can refresh, and the form is
 * finished.
 */
package cn.com.minovio.child.module.school.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.PostCallback;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.module.ImageFileAdapter;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.edittextwatcher.MyTextWatcher;

import java.io.File;
import java.util.List;

import org.simple.eventbus.EventBus;

public class SchoolWeiboAddActivity extends FormActivity {

	private EditText descriptionText;
	private GridView gridView;
	private static final int CAPTURE_IMAGE = 1;
	private static final int IMAGE_NUM = 9;
	private static final int TEXT_LENGTH = 300;
	private ImageFileAdapter adapter;
	private static final int IMAGE_W = 800, IMAGE_H = 800;

	private TextView alert_text_num;
	/**
	 * Read from the launch intent in onCreate; 0 marks a class post and any other value a
	 * school-wide one.
	 */
	private int flag = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_weibo_add;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		descriptionText = (EditText) findViewById(R.id.weibo_add_description);
		alert_text_num = (TextView) findViewById(R.id.alert_text_num);
		gridView = (GridView) findViewById(R.id.weibo_add_pic_grid);
		adapter = new ImageFileAdapter(this, R.layout.weibo_pic_list);
		gridView.setAdapter(adapter);

		Intent intent = getIntent();
		// The launching intent must carry extras, or getExtras() returns null here; a bundle
		// without 'flag' yields 0.
		flag = intent.getExtras().getInt("flag");

		ImageView add = (ImageView) findViewById(R.id.weibo_add_pic_add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter.getFileList().size() >= IMAGE_NUM) {
					Toast.makeText(SchoolWeiboAddActivity.this, "最多能上传" + IMAGE_NUM + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(SchoolWeiboAddActivity.this, CaptureImageActivity.class);
					intent.putExtra("w", IMAGE_W);
					intent.putExtra("h", IMAGE_H);
					intent.putExtra("custom", false);
					intent.putExtra("module", "weibo");
					// Only the remaining slots are offered: with 4 images already chosen, the
					// capture screen gets num = 5.
					intent.putExtra("num", IMAGE_NUM - adapter.getFileList().size());
					startActivityForResult(intent, CAPTURE_IMAGE);
				}
			}
		});
		TextView submitImage = (TextView) findViewById(R.id.submit);
		submitImage.setVisibility(View.VISIBLE);
		submitImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The counter label is handed to the text watcher below; while its text contains
				// the over-limit marker checked here, submission is refused before validate runs.
				if (alert_text_num.getText().toString().contains("超出")) {
					Toast.makeText(v.getContext(), "数超过限制，请精简后后重试！", Toast.LENGTH_SHORT).show();
				} else if (validate()) {
					submit();
				}
			}
		});
		descriptionText.addTextChangedListener(new MyTextWatcher(descriptionText, alert_text_num, TEXT_LENGTH));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The capture screen reports success with result code CAPTURED, not RESULT_OK. Picked files
		// are appended to the current list rather than replacing it.
		if (requestCode == CAPTURE_IMAGE && resultCode == CaptureImageActivity.CAPTURED) {
			@SuppressWarnings("unchecked")
			List<File> list = (List<File>) data.getSerializableExtra("fileList");
			if (list != null) {
				adapter.getFileList().addAll(list);
				adapter.notifyDataSetChanged();
				UIUtils.setGridViewHeightBasedOnChildren(gridView, 3);
			}
		}
	}

	@Override
	protected String getTitleText() {
		// Uses the same 'flag' extra as onCreate, with 0 or a missing key selecting the class
		// title.
		if (getIntent().getIntExtra("flag", 0) == 0) {
			return "添加班级微博";
		} else {
			return "添加校园微博";
		}
	}

	@Override
	protected boolean validate() {
		String description = descriptionText.getText().toString();
		if (TextUtils.isEmpty(description)) {
			descriptionText.setError(getString(R.string.error_field_required));
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void submit() {
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/weibo");

		task.addParameter("description", descriptionText.getText().toString());
		// The whole current file list is sent as the pic parameter; an empty list goes through,
		// since validate checks only the description.
		task.addParameter("pic", adapter.getFileList());
		// Only class posts carry classesId; for any other flag the request has no class id.
		if (flag == 0) {
			task.addParameter("classesId", Session.getInstance().getClassesId());
		}
		task.post(new PostCallback(this) {
			@Override
			protected void more() {
				// Runs only after the POST succeeds; the tagged event lets subscribers on that tag
				// refresh before this form closes.
				EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.weibo_add_refresh");
				finishSubmit();
			}
		});
	}

}
