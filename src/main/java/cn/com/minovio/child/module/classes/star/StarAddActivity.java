/*
 * Form for adding a star: a title, a description and one picture. The picture comes from
 * CaptureImageActivity, started with fixed size and single-image extras. Its returned File is kept
 * in file and previewed in the add button. Submitting needs both a picture and a non-empty title.
 * It then posts all fields with the session's class id and, on the callback, sets result code 4
 * and calls finishSubmit.
 */
package cn.com.minovio.child.module.classes.star;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.PostCallback;
import cn.com.minovio.child.component.CaptureImageActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class StarAddActivity extends FormActivity {

	/**
	 * Request code of the capture screen, matched again in onActivityResult.
	 */
	private static final int CAPTURE_IMAGE = 1;
	/**
	 * Width and height sent to the capture screen as the "w" and "h" extras.
	 */
	private static final int IMAGE_W = 400;
	private static final int IMAGE_H = 400;
	private TextView titleText;
	private TextView descriptionText;
	/**
	 * The picture to upload. It stays null until a capture returns, and submitting is blocked
	 * while it is null.
	 */
	private File file;
	private ImageView add;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.titleText = (TextView) this.findViewById(R.id.star_add_title);
		this.descriptionText = (TextView) this.findViewById(R.id.star_add_description);
		TextView submitImage = (TextView) this.findViewById(R.id.submit);
		submitImage.setVisibility(View.VISIBLE);


		submitImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = titleText.getText().toString();
				// The picture is checked first. With no file a toast shows even if the title is
				// empty, and with a file but an empty title the title field is marked with an
				// error. The description is never checked.
				if (file != null) {
					if (TextUtils.isEmpty(title)) {
						titleText.setError(getString(R.string.error_field_required));
					} else {
						submit();
					}
				} else {
					Toast.makeText(StarAddActivity.this, "请选择上传图片", Toast.LENGTH_SHORT).show();
				}
			}
		});


		add = (ImageView) findViewById(R.id.star_add_pic_add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StarAddActivity.this, CaptureImageActivity.class);
				intent.putExtra("w", IMAGE_W);
				intent.putExtra("h", IMAGE_H);
				// Asks for one image, not resized, with the "custom" and "module" extras passed
				// through to the capture screen.
				intent.putExtra("num", 1);
				intent.putExtra("resize", false);
				intent.putExtra("custom", true);
				intent.putExtra("module", "star");
				StarAddActivity.this.startActivityForResult(intent, CAPTURE_IMAGE);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a CAPTURED result for CAPTURE_IMAGE is handled. In that case data is assumed non-null.
		if (requestCode == CAPTURE_IMAGE && resultCode == CaptureImageActivity.CAPTURED) {
			Bundle b = data.getExtras();
			this.file = (File) b.getSerializable("file");
			// Only a file that exists is previewed, though a non-existent one is still stored in
			// file.
			if (file != null && file.exists()) {
				ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), add);
				
			}
		}
	}

	protected int getLayoutId() {
		return R.layout.activity_star_add;
	}
	
	protected int getTitleId() {
		return R.string.starAdd;
	}
	
	@Override
	protected boolean validate() {
		return true;
	}

	@Override
	public void submit() {
		HttpAsyncTask http = new HttpAsyncTask(this);
		http.setPath("/star");
		http.addParameter("classesId", Session.getInstance().getClassesId());
		http.addParameter("name", titleText.getText().toString());// 星星名
		http.addParameter("description", descriptionText.getText().toString());
		http.addParameter("picture", file);
		// On this callback the screen returns result code 4 to its caller before finishing.
		http.post(new PostCallback(this) {
			protected void more() {
				StarAddActivity.this.setResult(4);
				StarAddActivity.this.finishSubmit();
			}
		});
	}

}
