/*
 * Builds each row of the extra-curricular activity list from a JSONullableObject, reusing recycled
 * rows through ViewHolder. A row shows the date and time split from createTime, the description,
 * the completion and comment counts, and an optional photo that opens ImageActivity. Tapping the
 * row or its comment area opens ExtraCurricularDetailActivity on comments (index 1). The look area
 * opens that screen on results (index 3) or opens AddExtraCurricularActivity to submit, depending
 * on the label. A teacher's long press offers to delete the activity and then broadcasts
 * "refresh".
 */
package cn.com.minovio.child.module.classes.extracurriculum;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.ImageActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ExtraCurricularListAdapter extends AbstractAdapter {

	public ExtraCurricularListAdapter(Context context) {
		super(context);
	}

	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated and its views looked up only when nothing is recycled. Otherwise
		// the holder stored in the view's tag is reused, so every view set on one branch must be
		// reset on the other.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.extra_curricular_list_item, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.tv_extra_curricular_date);
			holder.time = (TextView) convertView.findViewById(R.id.tv_extra_curricular_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_extra_curricular_content);
			holder.complete = (TextView) convertView.findViewById(R.id.tv_extra_curricular_complete);
			holder.comment_nums = (TextView) convertView.findViewById(R.id.tv_extra_curricular_comment_nums);
			holder.photo = (ImageView) convertView.findViewById(R.id.iv_extra_curricular_content);
			holder.look = (LinearLayout) convertView.findViewById(R.id.ll_extra_curricular_look);
			holder.comment = (LinearLayout) convertView.findViewById(R.id.ll_extra_curricular_comment);
			holder.checkOrlook = (TextView) convertView.findViewById(R.id.tv_extra_curricular_look);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		if (object != null) {
			long timeanddate = object.getLong("createTime");
			final long id = object.getLong("id");
			long pic = object.getInt("pic");
			boolean completed = object.getBoolean("completed");
			
			// This uses the same rule as the detail screen. A parent with an incomplete activity
			// sees the submit label; everyone else sees the check label.
			if (Session.getInstance().isParents() && !completed) {
				holder.checkOrlook.setText(R.string.extra_curricular_submit);
			} else {
				holder.checkOrlook.setText(R.string.extra_curricular_check);
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date dt = new Date(timeanddate);
			String sDateTime = sdf.format(dt);
			// This uses the same 16-character split as the detail screen: the date with a trailing
			// space, then "HH:mm".
			String date = sDateTime.substring(0, 11);
			String time = sDateTime.substring(11);
			final long schoolId = object.getInt("schoolId");
			holder.time.setText(time + "");
			long total = object.getInt("total");
			holder.date.setText(date + "");

			// The counts come straight from the item's complete and comments fields. The detail
			// screen instead counts the returned lists.
			long complete = object.getInt("complete");
			holder.complete.setText("(" + complete + "/" + total + ")");
			long comments = object.getInt("comments");
			holder.comment_nums.setText("(" + comments + ")");

			String description = object.getString("description");
			holder.content.setText(description);

			// The thumbnail uses the item's own schoolId. The full-size URL built on click uses
			// the session's school id instead.
			if (pic > 0) {
				holder.photo.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl() + "/" + schoolId + "/homework/" + id + "@l.jpg",
						holder.photo);
				holder.photo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), ImageActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(
								"urlList",
								(Serializable) Arrays.asList(ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/homework/"
										+ object.getLong("id") + "@l.jpg"));
						intent.putExtra("index", 0);
						v.getContext().startActivity(intent);
					}
				});
			} else {
				// The photo is hidden explicitly because a recycled row may still show a previous
				// item's photo.
				holder.photo.setVisibility(View.GONE);
			}
			holder.comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), ExtraCurricularDetailActivity.class);
					intent.putExtra("index", 1);
					intent.putExtra("id", object.getLong("id"));
					intent.putExtra("completed", object.getBoolean("completed"));
					getContext().startActivity(intent);
				}
			});
			holder.look.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Branches on the label text set above. An exact match with this literal opens
					// the detail on results; any other label opens the add screen with index 1.
					if ("查看成果".equals(holder.checkOrlook.getText().toString())) {
						Intent intent = new Intent(getContext(), ExtraCurricularDetailActivity.class);
						intent.putExtra("index", 3);
						intent.putExtra("id", object.getLong("id"));
						intent.putExtra("completed", object.getBoolean("completed"));
						getContext().startActivity(intent);
					} else {
						Intent intent = new Intent(getContext(), AddExtraCurricularActivity.class);
						intent.putExtra("index", 1);
						intent.putExtra("id", object.getLong("id"));
						getContext().startActivity(intent);
					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any exception while building or starting the intent is printed and the click
					// is dropped.
					try {
						Intent intent = new Intent(getContext(), ExtraCurricularDetailActivity.class);
						intent.putExtra("index", 1);
						intent.putExtra("id", object.getLong("id"));
						intent.putExtra("completed", object.getBoolean("completed"));
						getContext().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Only teachers get the confirmation dialog. The long press still returns true
					// for everyone, so no click follows it.
					if (Session.getInstance().isTeacher()) {
						new AlertDialog.Builder(getContext()).setTitle("你确定要删除该条活动吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								HttpAsyncTask task = new HttpAsyncTask(getContext());
								task.setPath("/homework/" + object.getLong("id"));
								task.delete(new HttpAsyncTask.Callback() {

									@Override
									public void success(int statusCode, byte[] bs) {
										Toast.makeText(getContext(), "删除成功", Toast.LENGTH_LONG).show();
										// After a successful delete the row is not removed here.
										// Removal depends on whatever listens for the "refresh"
										// broadcast.
										Intent in = new Intent("refresh");
										getContext().sendBroadcast(in);
									}

									@Override
									public void failure(int statusCode, byte[] bs) {
										Toast.makeText(getContext(), "删除失败", Toast.LENGTH_LONG).show();
									}
								});
							}
						}).setNegativeButton("取消", null).show();
					}
					return true;
				}

			});
		}
		return convertView;
	}

	/**
	 * Caches one row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView date;
		TextView time;
		TextView content;
		TextView complete;
		TextView comment_nums;
		ImageView photo;
		LinearLayout look;
		LinearLayout comment;
		TextView checkOrlook;
	}
}
