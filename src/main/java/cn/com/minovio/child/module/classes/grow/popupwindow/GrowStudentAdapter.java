/*
 * Binds student rows into a grid item through a reused ViewHolder. Each avatar is loaded through
 * Universal Image Loader using one set of options built in the constructor and shared by all rows.
 * The avatar url and the click extras both come from the row, while the class id is taken from
 * Session when the row is tapped.
 */
package cn.com.minovio.child.module.classes.grow.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.grow.GrowActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * The teacher's student grid of the growth records: avatar and name per student. A tap opens
 * that student's timeline (GrowActivity with the String extras id, name and classesId).
 */
public class GrowStudentAdapter extends AbstractAdapter {
	private DisplayImageOptions options;

	public GrowStudentAdapter(Context context) {
		super(context);
		// Corners are rounded with radius 10. default_head shows while loading, for an empty url
		// and on failure. Images are cached in memory and on disk, so recycled rows reload
		// quickly.
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10))
				.showImageOnLoading(R.drawable.default_head).showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.grow_student_item, null);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			// No selection here: both marks stay hidden.
			convertView.findViewById(R.id.selected).setVisibility(View.GONE);
			convertView.findViewById(R.id.unselected).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		holder.titleText.setText(object.getString("name"));
		// For example, schoolId 3, id 88 and updateTime 1500 give
		// "<fileUrl>/3/student/88.jpg?1500". The updateTime query changes the cache key when the
		// student changes, so a stale cached avatar is not reused.
		String path = ChildApplication.education.getFileUrl() + "/" + object.getLong("schoolId") + "/student/"
				+ object.getLong("id") + ".jpg?" + object.getLong("updateTime");
		ImageLoader.getInstance().displayImage(path, holder.imageView, options);
		// Set again on each bind so the tap opens the student currently shown in a recycled view.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), GrowActivity.class);
				// The id is passed as a String here, although the avatar url above reads it as a
				// long.
				intent.putExtra("id", object.getString("id"));
				intent.putExtra("name", object.getString("name"));
				intent.putExtra("classesId", Session.getInstance().getClassesId());
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView titleText;
		public ImageView imageView;
	}
}
