/*
 * Opens on an intent whose "image" extra holds the picture's URL, shows the picture with Universal
 * Image Loader and closes on tap.
 */
package cn.com.minovio.child.widget.imagewebview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.minovio.child.R;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen view of one image of a web page, the "image" URL. Tap to close.
 */
public class ShowWebImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_web_image);
		// The layout must hold an ImageView with id image.
		ImageView imageView = (ImageView) findViewById(R.id.image);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Loading runs in the background, and the picture appears in the view once it arrives.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image"), imageView);
	}
}
