/*
 * Binds each exercise-book entry from the adapter's list of JSON objects into a reusable list row
 * and wires the row's actions. getView inflates the row layout once, caches its child views in a
 * ViewHolder stored as the view's tag, and on recycle just refills them. Taps open the detail
 * screen, the image viewer or the add-submission screen, passing the entry's id, course id and
 * course name as extras. A teacher's long press deletes the entry on the server and then
 * broadcasts a refresh.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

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

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.MessageCallback;
import cn.com.minovio.child.module.ImageActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ExerciseBookListAdapter extends AbstractAdapter {

	public ExerciseBookListAdapter(Context context) {
		super(context);
	}

	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		// Final so the click listeners created below can read the label text back through it.
		final ViewHolder holder;
		// A null convertview means there is no row to recycle, so the layout is inflated and its
		// children looked up once; later calls reuse the holder from the tag.
		if (null == convertview) {
			convertview = super.getLayoutInflater().inflate(
					R.layout.exercise_book_list_item, null);

			holder = new ViewHolder();
			holder.date = (TextView) convertview.findViewById(R.id.tv_exercisebook_date);
			holder.time = (TextView) convertview
					.findViewById(R.id.tv_exercisebook_time);
			holder.content = (TextView) convertview
					.findViewById(R.id.tv_exercisebook_content);
			holder.lookhomework = (TextView) convertview
					.findViewById(R.id.tv_exercisebook_lookhomework);
			holder.complete = (TextView) convertview.findViewById(R.id.tv_exercisebook_complete);
			holder.comment_nums = (TextView) convertview.findViewById(R.id.tv_exercisebook_comment_nums);
			holder.photo = (ImageView) convertview.findViewById(R.id.iv_exercisebook_content);
			holder.look = (LinearLayout) convertview.findViewById(R.id.tv_exercisebook_look);
			holder.comment = (LinearLayout) convertview.findViewById(R.id.ll_exercisebook_comment);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}

		// A null entry leaves the recycled row as it was, with its earlier text and listeners.
		final JSONullableObject object = (JSONullableObject) super.getList()
				.get(position);


		if (object != null) {
			long timeanddate = object.getLong("createTime");
			final long id = object.getLong("id");
			long pic = object.getLong("pic");
			final boolean completed = object.getBoolean("completed");
			// Only a parent viewing an unfinished entry gets the submit label; every other case
			// gets the check label, and the look button's listener later branches on this text.
			if(Session.getInstance().isParents()&&!completed){
				holder.lookhomework.setText(R.string.exercisebook_submit);
			}
			else {
				holder.lookhomework.setText(R.string.exercisebook_check);
			}
			// The pattern always yields 16 characters, so substring(0, 11) keeps the date with its
			// trailing space (indices 0 to 10) and substring(11) keeps the five-character HH:mm.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date dt = new Date(timeanddate);
			String sDateTime = sdf.format(dt);
			final String date = sDateTime.substring(0, 11);
			String time = sDateTime.substring(11);
			
			final long schoolId = object.getLong("schoolId");
			holder.time.setText(time + "");
			
			long total = object.getLong("total");
			holder.date.setText(date + "");
			long complete = object.getLong("complete");
			// Shown as (complete/total), for example 3 done out of 20 gives (3/20).
			holder.complete.setText("("+complete+"/"+total+")");
			long comments = object.getLong("comments");
			holder.comment_nums.setText("("+comments+")");
			String description = object.getString("description");
			holder.content.setText(description);
			
			// A positive pic means the item has an image. Its path is school id, then "homework",
			// then the item id with "@l.jpg", as on the detail screen.
			if(pic>0){
				// Visibility is set in both branches because a recycled row may have shown or
				// hidden the image for a previous entry.
				holder.photo.setVisibility(View.VISIBLE);
				final String homeWorkTime;
				SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
				homeWorkTime = format.format(new Date(object.getLong("createTime")));
				ImageLoader.getInstance()
				.displayImage(
						ChildApplication.education.getFileUrl() 
						+ "/" 
						+ schoolId 
						+ "/homework/" 
						+ id 
						+ "@l.jpg", holder.photo);
				// The viewer gets a one-element URL list, the same URL as the thumbnail, and index
				// 0; FLAG_ACTIVITY_NEW_TASK lets it start from the view's context.
				holder.photo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), ImageActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("urlList", (Serializable)Arrays.asList(ChildApplication.education.getFileUrl() 
								+ "/" 
								+ schoolId 
								+ "/homework/" 
								+ id 
								+ "@l.jpg"));
						intent.putExtra("index", 0);
						v.getContext().startActivity(intent);
					}
				});
			}else{
				holder.photo.setVisibility(View.GONE);
			}
			
			// Listeners are replaced on every bind so a recycled row acts on its current entry;
			// the comment area and the whole row both open the detail screen with index 1.
			holder.comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getContext(),ExerciseBookDetailActivity.class);
					intent.putExtra("index", 1);
					intent.putExtra("id", object.getLong("id"));
					intent.putExtra("courseId", object.getLong("courseId"));
					intent.putExtra("courseName", object.getString("courseName"));
					intent.putExtra("completed", object.getBoolean("completed"));
					getContext().startActivity(intent);
				}
			});
			holder.look.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Branches on the label set above: if it contains the fixed substring, the
					// detail screen opens with index 3; otherwise the add screen opens with the
					// entry id passed as homeworkId.
					if(holder.lookhomework.getText().toString().contains("查看")){
						Intent intent=new Intent(getContext(),ExerciseBookDetailActivity.class);
						intent.putExtra("index", 3);
						intent.putExtra("courseName", object.getString("courseName"));
						intent.putExtra("id", object.getLong("id"));
						intent.putExtra("courseId", object.getLong("courseId"));
						intent.putExtra("completed", object.getBoolean("completed"));
						getContext().startActivity(intent);
					}else{
						Intent intent=new Intent(getContext(),AddExerciseBookActivity.class);
						intent.putExtra("homeworkId", object.getLong("id"));
						intent.putExtra("courseId", object.getLong("courseId"));
						intent.putExtra("courseName", object.getString("courseName"));
						intent.putExtra("index", 1);
						getContext().startActivity(intent);
					}
					
				}
			});

			convertview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any exception while building or starting the intent is printed and the tap
					// has no other effect.
					try {
						Intent intent = new Intent(getContext(),
								ExerciseBookDetailActivity.class);
						intent.putExtra("index", 1);
						intent.putExtra("id", object.getLong("id"));
						intent.putExtra("courseId", object.getLong("courseId"));
						intent.putExtra("courseName", object.getString("courseName"));
						intent.putExtra("completed", object.getBoolean("completed"));
						getContext().startActivity(intent);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			convertview.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Non-teachers get no dialog, but the method still returns true, so the long
					// press is consumed and the ordinary click does not fire.
					if(Session.getInstance().isTeacher()){
						new AlertDialog.Builder(getContext())
						.setTitle("你确定要删除吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										HttpAsyncTask task = new HttpAsyncTask(
												getContext());
										// Deletes by the entry id; the callback's more() hook then
										// sends an Intent with the action refresh.
										task.setPath("/homework/"
												+ object.getLong("id"));
										task.delete(new MessageCallback(
												getContext(), "删除") {
											@Override
											protected void more() {
												Intent in = new Intent(
														"refresh");
												ExerciseBookListAdapter.this.getContext()
														.sendBroadcast(
																in);
											}
										});
									}
								}).setNegativeButton("取消", null).show();
					}
					
					return true;
				}
			});
		}
		return convertview;
	}

	/**
	 * Holds the row's child views, found once per inflated row and reused through the view tag.
	 */
	class ViewHolder {
		TextView date;
		TextView time;
		TextView content;
		TextView lookhomework;
		TextView complete;
		TextView comment_nums;
		ImageView photo;
		LinearLayout look;
		LinearLayout comment;
	}

}
