/*
 * Two paths feed one result: ok() takes the adapter's selection, and the camera path reads the new
 * media entry back from the content resolver. Both end in capture(), which resizes when asked,
 * tells the listener and sets the result. onCreate reads the extras into fields once, and resize()
 * uses them later. pictureUri is kept between takePicture and onActivityResult because the camera
 * reply carries no path. A subclass overrides createAdapter and getSelectedList to use another
 * grid adapter.
 */
package cn.com.minovio.child.component;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Picks pictures from the device's images, newest first, or takes one with the camera.
 * Extras: "w"/"h" the size to scale to, "custom" for one picture cropped to exactly w x h and
 * returned as "file" (otherwise a "fileList" of pictures that fit in w x h), "resize" false to
 * return the original files, "num" how many may be picked, "module" the folder of the scaled
 * copies, "listener" told each path. The result code is 1.
 */
public class CaptureImageActivity extends RefreshableActivity {

	/**
	 * This value is returned as the result code instead of RESULT_OK, so callers must compare
	 * against this constant.
	 */
	public static final int CAPTURED = 1;

	// 1 would make RefreshableActivity.onActivityResult refresh instead
	private static final int TAKE_PICTURE = 2;

	private CaptureImageAdapter adapter;

	private int w;
	private int h;
	private boolean custom;
	private boolean resize;
	private String module;
	private CaptureImageView.OnCaptureListener listener;

	private Uri pictureUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// 800 by 800 is the target size when the caller gives none.
		w = intent.getIntExtra("w", 800);
		h = intent.getIntExtra("h", 800);
		custom = intent.getBooleanExtra("custom", false);
		// Resizing stays on unless the caller passes resize false.
		resize = intent.getBooleanExtra("resize", true);
		module = intent.getStringExtra("module");
		// This is null when not given, and capture() then skips the per-file calls.
		listener = (CaptureImageView.OnCaptureListener) intent.getSerializableExtra("listener");

		GridView gridView = (GridView) findViewById(R.id.capture_grid);
		// num defaults to 1, so only one picture can be picked.
		gridView.setAdapter(createAdapter(R.layout.capture_image_item, intent.getIntExtra("num", 1)));

		findViewById(R.id.capture_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ok();
			}
		});
		findViewById(R.id.capture_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
	}

	protected ListAdapter createAdapter(int res, int num) {
		// Assigns the field and returns it in one step, so getSelectedList reaches the same
		// adapter the grid shows.
		return adapter = new CaptureImageAdapter(this, res, num);
	}

	protected List<File> getSelectedList() {
		return adapter.getSelectedList();
	}

	/**
	 * Returns the picked pictures; with none picked the screen closes without a result.
	 */
	public void ok() {
		capture(getSelectedList());
	}

	private void takePicture() {
		// The camera writes into a new entry of the device's images.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The insert gives a content URI for an empty entry; its file path is known only after the
		// camera has written to it.
		pictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes go to the superclass unchanged.
		if (requestCode != TAKE_PICTURE) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (resultCode != RESULT_OK) {
			// On cancel, the empty entry made by takePicture is removed, so no blank picture stays
			// in the device's images.
			getContentResolver().delete(pictureUri, null, null);
			return;
		}
		Cursor cursor = getContentResolver().query(pictureUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		List<File> list = new ArrayList<File>();
		// The DATA column holds the file path. An empty cursor gives an empty list, which
		// capture() turns into a plain finish.
		if (cursor.moveToFirst()) {
			list.add(new File(cursor.getString(0)));
		}
		cursor.close();
		capture(list);
	}

	private void capture(List<File> selectedList) {
		if (selectedList.isEmpty()) {
			finish();
			return;
		}
		ArrayList<File> fileList = new ArrayList<File>();
		for (File file : selectedList) {
			File result = resize ? resize(file) : file;
			if (result != null) {
				fileList.add(result);
			}
		}
		// Files whose resize failed are dropped, and if all of them failed, the screen closes as
		// it does with nothing picked.
		if (fileList.isEmpty()) {
			finish();
			return;
		}
		// The listener hears each path before the result is set.
		if (listener != null) {
			for (File file : fileList) {
				listener.onCapture(file.getPath());
			}
		}
		Intent data = new Intent();
		if (custom) {
			// Custom mode returns only the first file, even if more were picked.
			data.putExtra("file", fileList.get(0));
		} else {
			// An ArrayList of File is Serializable, so the whole list fits in one extra.
			data.putExtra("fileList", fileList);
		}
		setResult(CAPTURED, data);
		finish();
	}

	/**
	 * Writes a JPEG copy of src: cropped from the middle to exactly w x h when custom, otherwise
	 * scaled down to fit in w x h. An unreadable picture gives null.
	 */
	private File resize(File src) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src.getPath(), options);
		int sampleSize = 1;
		// Finds the largest power of two that still leaves both sides at least w x h after
		// decoding. For example, a 4000x3000 photo with w=h=800 passes at 2 (2000x1500) and fails
		// at 4 (1000x750, height too small), so it is decoded at sample size 2. Unreadable bounds
		// are too small to pass, so the size stays at 1.
		while (options.outWidth / (sampleSize * 2) >= w && options.outHeight / (sampleSize * 2) >= h) {
			sampleSize *= 2;
		}
		// A fresh Options leaves inJustDecodeBounds off, so this call decodes the pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), options);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap scaled;
		if (custom) {
			// The larger ratio makes the crop fill w x h on both sides. Continuing the example of
			// 2000x1500 into 800x800: scale = max(0.4, 0.533) = 0.533, so a 1500x1500 crop is
			// taken from x 250, y 0 and then scaled to 800x800.
			float scale = Math.max((float) w / width, (float) h / height);
			int cropWidth = Math.min(width, Math.round(w / scale));
			int cropHeight = Math.min(height, Math.round(h / scale));
			Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
			scaled = Bitmap.createScaledBitmap(cropped, w, h, true);
		} else {
			// Capping the scale at 1 means pictures are never enlarged. For example, 2000x1500
			// into 800x800 gives 0.4 and 800x600, while 600x400 stays 600x400. The max(1, ...)
			// keeps a very thin picture from rounding a side down to 0.
			float scale = Math.min(1f, Math.min((float) w / width, (float) h / height));
			scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
		}
		// Copies go under child, then the region code, then the module, on external storage, and
		// missing folders are created first.
		File path = new File(Environment.getExternalStorageDirectory() + "/child/" + ChildApplication.education.getCode() + "/" + module);
		if (!path.exists()) {
			path.mkdirs();
		}
		// A random UUID name keeps copies from overwriting each other.
		File dst = new File(path, UUID.randomUUID().toString() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(dst);
			// Every copy is written as JPEG at quality 75, whatever the source format.
			scaled.compress(Bitmap.CompressFormat.JPEG, 75, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed write returns null, so capture() leaves this picture out.
			return null;
		}
		return dst;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.capture_image;
	}

	@Override
	protected int getTitleId() {
		return R.string.capture_image;
	}
}
