/*
 * Reads the URL list and the start index from the Intent, and a ViewPager then builds one
 * ImageView per page on demand. Each page loads its URL through the shared ImageLoader and closes
 * the activity when tapped. Pages that leave the pager's window are removed from the container.
 */
package cn.com.minovio.child.module;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.minovio.child.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Full-screen viewer of the "urlList" images, opened at "index". Swipe to the next image, tap to
 * close.
 */
public class ImageActivity extends Activity {

	private List<String> urlList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		// The extra must be a Serializable List of strings, such as the ArrayList that
		// ImageFileAdapter sends.
		urlList = (List<String>) getIntent().getSerializableExtra("urlList");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		// Defaults to 0 when "index" is missing; it is set after setAdapter so the pager knows the
		// page count.
		pager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key is the ImageView itself, because instantiateItem returns the view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImageActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(urlList.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
