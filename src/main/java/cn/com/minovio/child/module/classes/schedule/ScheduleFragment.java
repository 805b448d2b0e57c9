/*
 * Shows the picture of one class schedule for the session's class and lets the user switch between
 * the listed schedules. ok takes the list returned for getPath's request, keeps the rows, builds a
 * matching array of labels and loads the first row through refresh. changeImageListener offers
 * those labels in a dialog, and the chosen index picks the row whose id refresh fetches. refresh
 * reads that schedule's details, loads its picture without a view, and puts it into layout once
 * the bitmap is ready.
 */
package cn.com.minovio.child.module.classes.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.polites.android.GestureImageView;

import java.util.List;

public class ScheduleFragment extends RefreshableFragment {

	/**
	 * Rows of the latest list; index i lines up with types[i] and with the dialog choice.
	 */
	private List<JSONullableObject> rowList;

	private LinearLayout layout;

	/**
	 * One label per row; stays null for an empty list, and the click listener answers that with a
	 * toast.
	 */
	private String[] types = null;

	private int currentType = 0;

	private AbstractAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.schedule_fragment;
	}

	@Override
	protected int getTitleId() {
		return -1;
	}

	@Override
	protected String getPath() {
		return URLUtils.url("/curriculum", "page", "0", "rows", "10",
				"classesId", Session.getInstance().getClassesId());
	}

	@Override
	protected void ok(byte[] data, boolean more) {

		try {
			rowList = JSONUtils.nullableList(data);
			// Back to the first row, which is the one loaded below.
			currentType = 0;
			if (rowList == null || rowList.size() == 0) {
				types = null;
			} else {
				types = new String[rowList.size()];
				int c = 0;
				for (JSONullableObject rowObject : rowList) {
					// Same label rule as ScheduleAdapter. An exception here is printed, and the
					// step below still runs on whatever rowList holds.
					switch (rowObject.getString("type").charAt(0)) {
					case '1':
						types[c] = "单周课表";
						break;
					case '2':
						types[c] = "双周课表";
						break;
					default:
						types[c] = "正常课表";
						break;
					}
					c += 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no rows the old picture is removed; otherwise the first row is loaded, matching
		// currentType 0.
		if (rowList == null || rowList.size() == 0) {
			layout.removeAllViews();
		} else
			refresh(rowList.get(0).getLong("id"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// ok and the image callback both write into layout, so they depend on this lookup having
		// run.
		layout = (LinearLayout) view.findViewById(R.id.layout);
		return view;
	}
	
	public View.OnClickListener changeImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (types == null) {
				Toast.makeText(v.getContext(), "无课表", Toast.LENGTH_SHORT).show();
				return;
			}
			new AlertDialog.Builder(v.getContext())
					.setTitle("请选择")
					.setSingleChoiceItems(types, currentType,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Kept before loading, so the dialog opens on this choice next
									// time even if the load fails.
									currentType = which;
									try {
										JSONullableObject rowObject = rowList.get(which);
										refresh(rowObject.getLong("id"));
									} catch (Exception e) {
										e.printStackTrace();
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();

		}
	};

	private AbstractAdapter getAdapter() {
		if (adapter == null)
			adapter = new ScheduleAdapter(getActivity());
		return adapter;
	}

	public void refresh(Long id) {
		HttpAsyncTask task = new HttpAsyncTask(getActivity());
		task.setMessage("内容获取中...");
		// The details response supplies the id and updateTime used to build the picture URL.
		task.setPath("/curriculum/" + id);
		task.get(new HttpAsyncTask.Callback() {

			@Override
			public void success(int code, byte[] responseBody) {
				// Other codes, like the empty failure handler, leave the picture already shown in
				// place.
				if (code == 200) {
					JSONullableObject object = new JSONullableObject(responseBody);
					// updateTime goes into the query so the URL changes whenever the curriculum is
					// updated. A new URL means an older cached image is not reused. Each load has a
					// target of its own (loadImage's is keyed by the URL; size 0 is the loader's
					// largest, as there), so a load of the same picture for another screen, e.g.
					// the one before a rotation, cannot cancel it.
					ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl()+"/"+Session.getInstance().getSchoolId()+"/curriculum/"+object.getLong("id")+".jpg?time="+object.getLong("updateTime"), new NonViewAware(new ImageSize(0, 0), ViewScaleType.CROP), new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// Built only now, because the load was given no view to draw into.
							GestureImageView imageView = new GestureImageView(layout.getContext());
							imageView.setImageBitmap(loadedImage);
							imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageView.setMaxScale(1f);
							imageView.setMinScale(1f);
							// Clearing first keeps just one picture in layout when loads follow
							// each other.
							layout.removeAllViews();
							layout.addView(imageView);
						}
						
					});
				}
			}

			@Override
			public void failure(int code, byte[] responseBody) {
			}
		});
	}

}
