/*
 * Binds each comment row through a ViewHolder reused by row recycling, and sets a fresh delete
 * listener on every bind so the listener captures that row's object. Deleting asks for
 * confirmation, sends an HTTP DELETE, and from the callback's more() hook removes the row locally
 * and calls the Refreshable given to the constructor. wrongId and refreshable are fixed at
 * construction, so an instance serves one wrong question only.
 */
package cn.com.minovio.child.module.classes.course.newwrong.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.DeleteCallback;

/**
 * Comments on one wrong question, each with its author, time and text. The author and teacher
 * admins can delete a comment; the detail screen is then reloaded.
 */
public class CourseCommentListAdapter extends AbstractAdapter {
	/**
	 * Reloaded after every deletion, so the owning screen matches the server again.
	 */
	private Refreshable refreshable;
	/**
	 * First segment of the delete path for every row of this adapter.
	 */
	private long wrongId;

	public CourseCommentListAdapter(Context context, Refreshable refreshable, long wrongId) {
		super(context);
		this.refreshable = refreshable;
		this.wrongId = wrongId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.item_course_comment, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.comment_title);
			holder.dateView = (TextView) convertView.findViewById(R.id.comment_date);
			holder.contentView = (TextView) convertView.findViewById(R.id.comment_content);
			holder.deleteText = (TextView) convertView.findViewById(R.id.comment_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Captured as final so the dialog and callback below act on this row's object even after
		// the view is rebound to another row.
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		holder.nameView.setText(object.getString("createUserName"));
		holder.dateView.setText(Helper.getLong2String(object.getLong("createTime")));
		holder.contentView.setText(object.getString("description"));
		// Replaced on every bind; a recycled view would otherwise keep deleting the comment it
		// showed before.
		holder.deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getContext()).setTitle("删除评论")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								HttpAsyncTask task = new HttpAsyncTask(getContext());
								// The path carries both ids, e.g. wrongId 12 and comment id 5 give
								// "/wrongComment/12/5".
								task.setPath("/wrongComment/" + wrongId + "/" + object.getLong("id"));
								task.delete(new DeleteCallback(getContext()) {
									@Override
									protected void more() {
										// Removes this exact object rather than an index, since
										// positions may have shifted while the request ran; the
										// local list then updates before the full reload from
										// refresh().
										getList().remove(object);
										notifyDataSetChanged();
										refreshable.refresh();
									}
								});
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		// Rows are reused, so the delete button is set both ways on every bind.
		if (Session.getInstance().isTeacherAdmin() || Session.getInstance().getAuthedId() == object.getLong("createUserId")) {
			holder.deleteText.setVisibility(View.VISIBLE);
		} else {
			holder.deleteText.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView nameView;
		TextView dateView;
		TextView contentView;
		TextView deleteText;
	}
}
