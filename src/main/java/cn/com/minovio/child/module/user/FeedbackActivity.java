/*
 * Collects a feedback text, an optional phone number and up to nine images, then posts them
 * together to the feedback endpoint. Images come back from CaptureImageActivity through
 * onActivityResult and are kept in the adapter's file list. Both the add button and the upload
 * read that list. The submit button stays disabled while a request runs. It is turned back on only
 * when the text is empty or the request fails, and on success the screen closes.
 */
package cn.com.minovio.child.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.module.ImageFileAdapter;
import cn.com.minovio.child.util.UIUtils;

import java.io.File;
import java.util.List;

public class FeedbackActivity extends RefreshableActivity {
	
	private TextView submit;
	private EditText Text;
	private EditText phoneText;
	
	protected static final String NAME = "feedback";
	private int flag = 0;
	private static final int CAPTURE_IMAGE=1;
	private static final int IMAGE_H = 800;
	private static final int IMAGE_W = 800;
	/**
	 * Upper bound on attached images, also used to work out how many more the capture screen may
	 * return.
	 */
	private static final int IMAGE_NUM = 9;
	private ImageFileAdapter adapter;
	private ImageView pic_add;
	private GridView pic_grid;

	@Override
	protected int getLayoutId() {
		return R.layout.feedback_activity;
	}

	@Override
	protected String getTitleText() {
		return "意见反馈";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		submit=(TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		Text=(EditText) findViewById(R.id.text);
		phoneText=(EditText) findViewById(R.id.phone);

		pic_add = (ImageView) findViewById(R.id.pic_add);
		pic_grid = (GridView) findViewById(R.id.pic_grid);
		pic_grid.setAdapter(adapter=new ImageFileAdapter(this,
				R.layout.weibo_pic_list));

		pic_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapter.getFileList().size()>=IMAGE_NUM){
					// The 9 in the text has to be kept in step with IMAGE_NUM by hand.
					Toast.makeText(v.getContext(), "最多能上传9张图片",Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(v.getContext(),
							CaptureImageActivity.class);
					intent.putExtra("w", IMAGE_W);
					intent.putExtra("h", IMAGE_H);
					intent.putExtra("custom", false);
					intent.putExtra("module", NAME);
					// Only the remaining room is requested: with 4 images already attached, num is
					// 9 - 4 = 5.
					intent.putExtra("num", IMAGE_NUM-adapter.getFileList().size());
					startActivityForResult(intent, CAPTURE_IMAGE);
				}
			}
		});
		
		submit.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Disabled first so a second tap cannot start a second upload. Each path
						// below either turns it back on or closes the screen.
						submit.setEnabled(false);
						
						UIUtils.closeKeyboard(FeedbackActivity.this);
						String text = Text.getText().toString();
						String phone = phoneText.getText().toString();
						
						// Only the description is required, so an empty phone number is still sent
						// as the mobile parameter.
						if (TextUtils.isEmpty(text)) {
							Text.setError(getString(R.string.error_field_required));
							submit.setEnabled(true);
						}else{
							
							HttpAsyncTask httpAsyncTask=new HttpAsyncTask(FeedbackActivity.this);
							httpAsyncTask.setMessage("反馈中...");
							httpAsyncTask.setPath("/feedback/v2");
							// The whole attached file list goes under the single pic parameter.
							httpAsyncTask.addParameter("pic",adapter.getFileList());
							httpAsyncTask.addParameter("mobile", phone);
							httpAsyncTask.addParameter("description", text);
							httpAsyncTask.post(new HttpAsyncTask.Callback(){

								@Override
								public void success(int statusCode, byte[] body) {
									Toast.makeText(FeedbackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
									submit.setEnabled(false);
									FeedbackActivity.this.finish();
								}

								@Override
								public void failure(int statusCode,byte[] body) {
									Toast.makeText(FeedbackActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
									submit.setEnabled(true);
								}

							});
						}
					}
				}
			);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The capture screen must return CAPTURED (1) as its result code. A plain RESULT_OK
		// is ignored here.
		if (requestCode == CAPTURE_IMAGE && resultCode == CaptureImageActivity.CAPTURED) {
			List<File> list = (List<File>) data.getSerializableExtra("fileList");
			if(list!=null){
				// New files are appended, so earlier picks are kept, and a null list changes
				// nothing.
				adapter.getFileList().addAll(list);
				adapter.notifyDataSetChanged();
				// Recomputes the grid height from its now larger set of children after the adapter
				// has been notified.
				UIUtils.setGridViewHeightBasedOnChildren(pic_grid,3);
			}
		}
	}
}
