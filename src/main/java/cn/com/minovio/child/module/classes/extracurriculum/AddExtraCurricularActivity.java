/*
 * Posts an extracurricular activity made of required text and an optional single image. A teacher
 * creates one through "/homework". Any other user submits a response through "/homeworkUpload",
 * tied to the homeworkId from the intent and the student in Session. The image comes back from
 * CaptureImageActivity in onActivityResult, which stores it in the file field that submit later
 * uploads.
 */
package cn.com.minovio.child.module.classes.extracurriculum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.component.CaptureImageActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class AddExtraCurricularActivity extends FormActivity {

	/**
	 * Sent to the capture screen as its "module" extra.
	 */
	protected final static String NAME = "addextracurricular";
	private ImageView add;
	private EditText content;
	private File file;
	/**
	 * Chooses the broadcast sent after a successful student submission. 1 sends "refresh"; 2 sends
	 * "refreshactivitydetail" with completed set to true; any other value sends none. It defaults
	 * to 1 when the intent carries no "index".
	 */
	private int index;
	/**
	 * Defaults to 0 when the intent has no "id", and is only sent in the non-teacher branch.
	 */
	private long homeworkId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index = getIntent().getIntExtra("index", 1);
		homeworkId = getIntent().getLongExtra("id", 0);
		TextView submitImage = (TextView) findViewById(R.id.submit);
		this.content = (EditText) findViewById(R.id.et_add_curricular_content);
		add = (ImageView) findViewById(R.id.broadcast_add_pic_add);
		submitImage.setText("发布");
		submitImage.setOnClickListener(this);
		submitImage.setVisibility(View.VISIBLE);
		// Requests one 800x800 image from the capture screen, with "custom" set to false.
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddExtraCurricularActivity.this,
						CaptureImageActivity.class);
				intent.putExtra("w", IMAGE_W);
				intent.putExtra("h", IMAGE_H);
				intent.putExtra("custom", false);
				intent.putExtra("num", 1);
				intent.putExtra("module", NAME);
				startActivityForResult(intent, CAPTURE_IMAGE_Test);
			}
		});
		// Starts empty, so submitting before an image is picked passes null as the "image"
		// parameter.
		file = null;
	}

	@Override
	public void submit() {
		// The role decides both the endpoint and the extra parameters. Only the non-teacher path
		// adds homeworkId and studentId.
		if(Session.getInstance().isTeacher()){
			String contentstr = content.getText().toString();
			HttpAsyncTask task = new HttpAsyncTask(AddExtraCurricularActivity.this);
			task.setPath("/homework");
			task.addParameter("classesId", Session.getInstance().getClassesId());
			task.addParameter("description", contentstr);
			task.addParameter("type", "1");
			task.addParameter("image", file);
			task.post(new HttpAsyncTask.Callback() {
				@Override
				public void success(int statusCode, byte[] bs) {
					Toast.makeText(AddExtraCurricularActivity.this, "发布成功",
							Toast.LENGTH_LONG).show();
					// The "refresh" broadcast lets listening screens reload before this one
					// finishes.
					Intent in = new Intent("refresh");
					sendBroadcast(in);
					finish();
				}
				@Override
				public void failure(int statusCode, byte[] bs) {
					// Dismisses the progress dialog and keeps the form open, so the user can
					// retry.
					getProgressDialog().dismiss();
					Toast.makeText(AddExtraCurricularActivity.this, "发布失败",
							Toast.LENGTH_LONG).show();
				}
			});
		} else {
			String contentstr = content.getText().toString();
			HttpAsyncTask task = new HttpAsyncTask(AddExtraCurricularActivity.this);
			task.setPath("/homeworkUpload");
			task.addParameter("classesId", Session.getInstance().getClassesId());
			task.addParameter("description", contentstr);
			task.addParameter("image", file);
			task.addParameter("type", "1");
			// Appending "" turns the long into text, e.g. 42 becomes "42".
			task.addParameter("homeworkId", homeworkId+"");
			task.addParameter("studentId", Session.getInstance().getStudentId());
			task.post(new HttpAsyncTask.Callback() {
				@Override
				public void success(int statusCode, byte[] bs) {
					Toast.makeText(AddExtraCurricularActivity.this, "提交活动成功",
							Toast.LENGTH_LONG).show();
					getProgressDialog().dismiss();
					// The toast and dialog dismissal happen first, and then the broadcast matching
					// index is sent before finish closes the screen.
					if(index==1){
						Intent in = new Intent("refresh");
						sendBroadcast(in);		
					}else if(index==2){
						Intent in = new Intent("refreshactivitydetail");
						in.putExtra("completed", true);
						sendBroadcast(in);	
					}
					finish();
				}
	
				@Override
				public void failure(int statusCode, byte[] bs) {
					getProgressDialog().dismiss();
					Toast.makeText(AddExtraCurricularActivity.this, "提交活动失败",
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	protected int getTitleId() {
		return R.string.extra_curricular_add;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.add_extra_curricular_activity;
	}

	@Override
	protected boolean validate() {
		// Trimming makes whitespace-only input count as empty, so "   " fails and the field shows
		// the required-field error.
		String contentstr = content.getText().toString().trim();
		if (TextUtils.isEmpty(contentstr)) {
			content.setError(getString(R.string.error_field_required));
			return false;
		}
		return true;
	}

	/**
	 * The literal 000 is octal and equals 0. onActivityResult matches results against this same
	 * constant.
	 */
	private static final int CAPTURE_IMAGE_Test = 000;

	private static final int IMAGE_W = 800;
	private static final int IMAGE_H = 800;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Compares against CAPTURED (1), not Activity.RESULT_OK, which is -1.
		if (requestCode == CAPTURE_IMAGE_Test && resultCode == CaptureImageActivity.CAPTURED) {
			@SuppressWarnings("unchecked")
			List<File> fileList = (List<File>) data
					.getSerializableExtra("fileList");
			// Only the first file is kept, even if more come back. A missing or empty list leaves
			// any previously chosen file in place.
			if (fileList != null && fileList.size() > 0) {
				file = fileList.get(0);
				// The chosen picture replaces the add icon in the same ImageView as a preview.
				ImageLoader.getInstance().displayImage(
						Uri.fromFile(file).toString(), add);
			}
		}
	}
}
