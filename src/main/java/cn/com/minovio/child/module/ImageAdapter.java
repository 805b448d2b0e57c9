/*
 * Backs a list of images with URLs built from the session's school id and a module path. Each set*
 * method replaces two parallel lists: urlList holds the images shown in rows, largeUrlList the
 * images passed to ImageActivity on tap. getView inflates the res layout, which must contain
 * R.id.image, and loads urlList[position] into it. No setter calls notifyDataSetChanged.
 */
package cn.com.minovio.child.module;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	/**
	 * Both lists are indexed by the same position. largeUrlList is null only after
	 * setSchoolStarImage or set(..., null), and then a tap opens urlList.
	 */
	private List<String> urlList;
	private List<String> largeUrlList;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Layout resource inflated for each new row; it must contain an ImageView with id R.id.image.
	 */
	private int res;

	public ImageAdapter(Context context, int res) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.res = res;
	}

	private boolean isNewFilePath = true;

	/**
	 * Stores the caller's lists themselves, so later changes the caller makes to them show up in
	 * this adapter.
	 */
	public void set(List<String> urlList, List<String> largeUrlList) {
		this.urlList = urlList;
		this.largeUrlList = largeUrlList;
	}

	/**
	 * 用于教育模块路径。
	 */
	public void setEducationImage(String module, long schoolId, long groupId, int count, long updateTime) {
		// Example: schoolId 3, module "m", groupId 5, count 2, updateTime 100 gives
		// ".../3/m/5/0.jpg?100" and ".../3/m/5/1.jpg?100", with "@l" before ".jpg" in the large
		// list.
		String path = ChildApplication.education.getEducationFileUrl() + "/" + schoolId + "/" + module + "/" + groupId;
		urlList = new ArrayList<String>();
		largeUrlList = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			urlList.add(path + "/" + i + ".jpg?" + updateTime);
			largeUrlList.add(path + "/" + i + "@l.jpg?" + updateTime);
		}
	}

	public void setSchoolImage(String module, long groupId, int count, long updateTime) {
		// The month folder is updateTime formatted as yyyyMM in the device's default time zone.
		// Both lists receive the same "@l" URL.
		String yearMonth = new SimpleDateFormat("yyyyMM").format(new Date(updateTime));
		String path = ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/" + module + "/" + yearMonth + "/" + groupId;
		urlList = new ArrayList<String>();
		largeUrlList = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			urlList.add(path + "/" + i + "@l.jpg?" + updateTime);
			largeUrlList.add(path + "/" + i + "@l.jpg?" + updateTime);
		}
	}

	/**
	 * 为兼容旧路径。
	 */
	public void setOldPathSchoolImage(String module, long schoolId, int count, long updateTime) {
		// The path is the session school id, the module, an empty segment, then the schoolId
		// argument; both lists use the "@l" file.
		String path = ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/" + module + "//" + schoolId;
		urlList = new ArrayList<String>();
		largeUrlList = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			urlList.add(path + "/" + i + "@l.jpg?" + updateTime);
			largeUrlList.add(path + "/" + i + "@l.jpg?" + updateTime);
		}
	}

	/**
	 * There is no large image, so a tap opens the star image itself.
	 */
	public void setSchoolStarImage(String module, long id) {
		// One URL with no update-time query, so the image loader may keep serving an older copy.
		String path = ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/" + module + "/" + id;
		urlList = new ArrayList<String>();
		largeUrlList = null;
		urlList.add(path + ".jpg");
	}

	public void setClassesImage(String module, long classesId, long updateTime) {
		String path = ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/" + module + "/" + classesId;
		urlList = new ArrayList<String>();
		largeUrlList = new ArrayList<String>();
		urlList.add(path + "/" + classesId + ".jpg?" + updateTime);
		largeUrlList.add(path + "/" + classesId + "@l.jpg?" + updateTime);
	}

	/**
	 * Creates an empty list when none is set, so callers never get null; the returned list is the
	 * adapter's own field.
	 */
	public List<String> getUrlList() {
		if (urlList == null) {
			urlList = new ArrayList<String>();
		}
		return urlList;
	}

	@Override
	public int getCount() {
		// No list yet means zero rows, so getView is not called before a setter runs.
		return urlList == null ? 0 : urlList.size();
	}

	@Override
	public Object getItem(int position) {
		return urlList.get(position);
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
		// The listener is replaced on each bind, because a recycled row must open the position it
		// now shows, not the one it was created for.
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageActivity.class);
				// NEW_TASK allows starting from a non-Activity context, such as the one passed to
				// the constructor.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (largeUrlList == null) {
					intent.putExtra("urlList", (Serializable) urlList);
				} else {
					intent.putExtra("urlList", (Serializable) largeUrlList);
				}
				intent.putExtra("index", position);

				context.startActivity(intent);
			}
		});
		// The image loads asynchronously into the row.
		ImageLoader.getInstance().displayImage(urlList.get(position), holder.imageView);
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
	}

	public void setGrowImage(String module, long stuId, long id, int count, long updateTime) {
		String yearMonth = new SimpleDateFormat("yyyyMM").format(new Date(updateTime));
		// Unlike the school setters, this path has no month folder and the URLs carry no
		// update-time query. A count of zero or less leaves both lists empty.
		String path = ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/student//" + stuId + "/" + module + "/" + id;
		urlList = new ArrayList<String>();
		largeUrlList = new ArrayList<String>();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				urlList.add(path + "/" + i + ".jpg");
				largeUrlList.add(path + "/" + i + "@l.jpg");
			}
		}
	}
}
