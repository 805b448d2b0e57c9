/*
 * Grid adapter over image file paths on the device, queried from MediaStore newest first. Each
 * cell loads its picture through ImageLoader. A tap toggles that position in selectedSet, up to
 * num entries. With num equal to 1, the selection markers stay hidden and every tap calls
 * activity.ok(). getSelectedList turns the selected positions back into File objects by reading
 * paths from the cursor. The cursor stays open for the adapter's lifetime and is moved by each
 * getItem call.
 */
package cn.com.minovio.child.component;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.minovio.child.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CaptureImageAdapter extends BaseAdapter {
	// UI界面
	private LayoutInflater layoutInflater;
	private DisplayImageOptions displayImageOptions;
	
	// 图像数据
	private Cursor cursor;
	
	// 相关配置
	private CaptureImageActivity activity;
	/**
	 * Layout id inflated for each cell; it must contain the four views looked up in getView.
	 */
	private int res;
	private int num;
	/**
	 * Stores positions rather than paths, so entries refer to rows in the cursor's order.
	 */
	private Set<Integer> selectedSet;
	
	@SuppressWarnings("unused")
	class ViewHolder {
		public ImageView imageView;
		public ImageView selectedImageView;
		public ImageView unselectedImageView;
		public View backgroundView;
	}
	
	public CaptureImageAdapter(CaptureImageActivity activity, int res, int num) {
		// 加载启动图片配置设置
		DisplayImageOptions.Builder loadingImageOptionsBuilder = new DisplayImageOptions.Builder();
		// 加载图片中遇到空uri显示placeholder图
		loadingImageOptionsBuilder.showImageForEmptyUri(R.drawable.placeholder);
		// Power-of-two downsampling and RGB_565 keep memory per thumbnail low.
		loadingImageOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		loadingImageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		loadingImageOptionsBuilder.showImageOnFail(R.drawable.placeholder);
		loadingImageOptionsBuilder.considerExifParams(true);
		loadingImageOptionsBuilder.cacheInMemory();
		displayImageOptions = loadingImageOptionsBuilder.build();
		
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		this.res = res;
		this.num = num;
		this.selectedSet = new HashSet<Integer>();
		
		// Only the DATA column is projected, so column 0 read by getItem is the file path.
		String[] proj = { MediaStore.Images.Media.DATA };
		cursor = activity.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null,
				MediaStore.Images.Media.DATE_TAKEN + " DESC");
	}
	
	/**
	 * The list follows HashSet iteration order, not the order of taps or of positions.
	 */
	public List<File> getSelectedList() {
		List<File> list = new ArrayList<File>();
		
		for(Integer i:selectedSet) {
			list.add(new File(getItem(i).toString()));
		}
		
		return list;
	}
	
	
	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Moves the shared cursor, so getSelectedList and getView each reposition it on every
		// call.
		cursor.moveToPosition(position);
		return cursor.getString(0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = layoutInflater.inflate(res, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView)convertView.findViewById(R.id.capture_pic);
			holder.selectedImageView = (ImageView)convertView.findViewById(R.id.capture_pic_selected);
			holder.unselectedImageView = (ImageView)convertView.findViewById(R.id.capture_pic_unselected);
			holder.backgroundView = convertView.findViewById(R.id.capture_pic_background);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// A new listener is set on every bind because recycled views carry the handler of their
		// previous position.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, with num 3 and {0, 4, 7} selected, tapping 9 only shows the limit
				// toast, while tapping 4 removes it.
				if(selectedSet.contains(position)) {
					selectedSet.remove(position);
				} else {
					if (selectedSet.size() < num) {
						selectedSet.add(position);	
					} else {
						Toast.makeText(activity, "已超过可选图片数量", Toast.LENGTH_SHORT).show();
					}
				}
				
				notifyDataSetChanged();
				
				// ok() runs after every tap in this mode, including a tap that just removed the
				// only selection.
				if (num == 1) {
					activity.ok();
				}
			}
		});
		
		
		// All three views are set on every bind because a recycled view keeps the visibility from
		// its last position.
		if (selectedSet.contains(position)) {
			holder.backgroundView.setVisibility(View.VISIBLE);
			holder.selectedImageView.setVisibility(View.VISIBLE);
			holder.unselectedImageView.setVisibility(View.INVISIBLE);
		} else {
			holder.backgroundView.setVisibility(View.INVISIBLE);
			holder.selectedImageView.setVisibility(View.INVISIBLE);
			holder.unselectedImageView.setVisibility(View.VISIBLE);
		}
		
		// Single-pick mode overrides the state set above and hides every marker.
		if (num == 1) {
			holder.backgroundView.setVisibility(View.INVISIBLE);
			holder.selectedImageView.setVisibility(View.INVISIBLE);
			holder.unselectedImageView.setVisibility(View.INVISIBLE);
		}
		
		ImageLoader.getInstance().displayImage(Uri.fromFile(new File(getItem(position).toString())).toString(), holder.imageView,displayImageOptions);
		
		return convertView;
	}
}
