/*
 * Callers fill the list returned by getFileList and then notify the adapter. getView reuses cells
 * through a ViewHolder and loads each file as a file URI. On a tap it turns the whole list into
 * URI strings and opens the viewer at that index.
 */
package cn.com.minovio.child.module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.minovio.child.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of local files, the File twin of ImageAdapter. Tapping an image opens ImageActivity
 * at that index.
 */
public class ImageFileAdapter extends BaseAdapter {
	/**
	 * Callers change this list in place through getFileList; the adapter keeps no copy.
	 */
	private List<File> fileList = new ArrayList<File>();
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Layout resource for each cell; it must contain an ImageView with id image.
	 */
	private int res;

	public ImageFileAdapter(Context context, int res) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.res = res;
	}

	public List<File> getFileList() {
		return fileList;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(res, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is set on every call because a recycled view may now show a different
		// position.
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> urlList = new ArrayList<String>();
				// Built at tap time, so the viewer gets the list as it is now, not as it was when
				// the cell was drawn.
				for (File file : fileList) {
					urlList.add(Uri.fromFile(file).toString());
				}
				Intent intent = new Intent(context, ImageActivity.class);
				// context may not be an Activity, so NEW_TASK is needed to start one from it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("urlList", urlList);
				intent.putExtra("index", position);
				context.startActivity(intent);
			}
		});
		ImageLoader.getInstance().displayImage(Uri.fromFile(fileList.get(position)).toString(), holder.imageView);
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
	}
}
