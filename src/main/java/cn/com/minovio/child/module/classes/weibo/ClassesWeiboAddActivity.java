/*
 * Lets the user write a weibo post with text and up to nine images, then uploads it. onCreate
 * wires the image picker, a live character counter and the submit button. Picked files come back
 * through onActivityResult into the adapter's file list. submit() sends the text, that list and,
 * for class posts only, the session's class id. The submit click checks the counter text first and
 * then validate(), so a request is made only for non-empty text within the limit.
 */
package cn.com.minovio.child.module.classes.weibo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.Helper;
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

public class ClassesWeiboAddActivity extends FormActivity {
	/**
	 * TEXT_LENGTH is the limit handed to MyTextWatcher. IMAGE_NUM caps the total number of images
	 * across all picks, and IMAGE_W and IMAGE_H are the size passed to the capture screen.
	 */
	private static final int TEXT_LENGTH = 300;
	private static final int IMAGE_NUM = 9;
	private static final int IMAGE_W = 800;
	private static final int IMAGE_H=800;
	/**
	 * Request code that onActivityResult matches before it accepts picked images.
	 */
	private static final int CAPTURE_IMAGE = 1;
	private EditText descriptionText;
	private GridView gridView;
	private ImageFileAdapter adapter;
	private TextView alert_text_num;
	// 标记：0--班级微博，1--校园微博
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 微博
		SharedPreferences sp = Helper.getSharedPreferences(this);
		// Stores the time this screen was opened under the "weibo" key in shared preferences.
		long count = System.currentTimeMillis();
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putLong("weibo", count);
		spEditor.commit();
		descriptionText = (EditText) findViewById(R.id.weibo_add_description);
		alert_text_num = (TextView) findViewById(R.id.alert_text_num);
		gridView = (GridView) findViewById(R.id.weibo_add_pic_grid);
		gridView.setAdapter(adapter = new ImageFileAdapter(this, R.layout.weibo_pic_list));
		Intent intent=getIntent();
		// getExtras() is dereferenced directly, so the launching Intent must carry extras; flag
		// then decides whether submit() adds a class id.
		flag = intent.getExtras().getInt("flag");
		ImageView add = (ImageView) findViewById(R.id.weibo_add_pic_add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter.getFileList().size() >= IMAGE_NUM) {
					Toast.makeText(ClassesWeiboAddActivity.this, "最多能上传"+IMAGE_NUM+"张图片", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(ClassesWeiboAddActivity.this, CaptureImageActivity.class);
					intent.putExtra("w", IMAGE_W);
					intent.putExtra("h",IMAGE_H);
					intent.putExtra("custom", false);
					intent.putExtra("module", "classes_weibo");
					// Only the remaining slots are requested: with 4 files already chosen, num is
					// 9 - 4 = 5.
					intent.putExtra("num",IMAGE_NUM-adapter.getFileList().size());
					ClassesWeiboAddActivity.this.startActivityForResult(intent, CAPTURE_IMAGE);
				}
			}
		});
		TextView submitImage = (TextView) findViewById(R.id.submit);
		submitImage.setVisibility(View.VISIBLE);
		submitImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text length is checked through the counter that MyTextWatcher writes.
				// Submitting is blocked while that text contains "超出", or when validate() fails.
				if (alert_text_num.getText().toString().contains("超出")) {
					Toast.makeText(v.getContext(), "数超过限制，请精简后后重试！", Toast.LENGTH_SHORT).show();
				} else if (validate()) {
					submit();
				}
			}
		});
		// The watcher writes the count into alert_text_num, and the submit click reads that text
		// to detect an over-limit description.
		descriptionText.addTextChangedListener(new MyTextWatcher(descriptionText, alert_text_num, TEXT_LENGTH));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAPTURE_IMAGE) {
			// Only the CAPTURED result carries a "fileList". Any other result leaves the current
			// selection unchanged.
			if (resultCode == CaptureImageActivity.CAPTURED) {
				@SuppressWarnings("unchecked")
				List<File> list = (List<File>) data.getSerializableExtra("fileList");
				if (list != null) {
					adapter.getFileList().addAll(list);
					adapter.notifyDataSetChanged();
					// After new files are added, the grid's height is recomputed, with 3 passed as
					// the argument.
					UIUtils.setGridViewHeightBasedOnChildren(gridView, 3);
				}
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_weibo_add;
	}

	@Override
	protected String getTitleText() {
		// Reads the extra again rather than the field; a missing extra counts as 0 and gives the
		// class title.
		return getIntent().getIntExtra("flag", 0)==0?"添加班级微博":"添加校园微博";
	}

	@Override
	protected boolean validate() {
		String description = descriptionText.getText().toString();
		boolean cancel = false;
		// Only emptiness is checked here; the length limit is enforced through the counter text
		// before validate() runs.
		if (TextUtils.isEmpty(description)) {
			descriptionText.setError(getString(R.string.error_field_required));
			cancel = true;
		}
		return !cancel;
	}

	@Override
	public void submit() {
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/weibo");
		task.addParameter("description", descriptionText.getText().toString());
		task.addParameter("pic", adapter.getFileList());
		// Class posts (flag 0) are tied to the session's class; school posts are sent without
		// classesId.
		if (flag==0) {
			task.addParameter("classesId", Session.getInstance().getClassesId());
		}
		task.post(new PostCallback(this) {
			@Override
			protected void more() {
				// Runs only after a successful post: subscribers on this tag receive true, and
				// then the form is finished.
				EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.weibo_add_refresh");
				finishSubmit();
			}
		});
	}
}
