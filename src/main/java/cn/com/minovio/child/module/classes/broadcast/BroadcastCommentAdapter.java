/*
 * Binds comment JSON objects to list_broadcast_comment rows showing the author's name, avatar,
 * date and text. Each row has a delete link that only teacher admins or the comment's author can
 * see. Deleting asks for confirmation and sends a DELETE to /broadcastComment/{id}. The same
 * handler then removes the object from the list and redraws.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.DeleteCallback;
import cn.com.minovio.child.util.DateUtils;

public class BroadcastCommentAdapter extends AbstractAdapter {

	public BroadcastCommentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.list_broadcast_comment, null);
			holder = new ViewHolder();
			holder.dateView = (TextView) convertView.findViewById(R.id.comment_date);
			holder.titleView = (TextView) convertView.findViewById(R.id.comment_title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.comment_image);
			holder.contentView = (TextView) convertView.findViewById(R.id.comment_content);
			holder.deleteText = (TextView) convertView.findViewById(R.id.comment_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final JSONullableObject object = (JSONullableObject) getList().get(position);
		holder.dateView.setText(DateUtils.format(object.getLong("createTime"), "MM月dd日 HH:mm"));
		holder.titleView.setText(object.getString("createUserName"));
		// A createUserType of 1 selects the parents avatar folder, and any other value is treated
		// as teacher; the author's update time is passed along with the id.
		Helper.displayImage(holder.imageView,
				object.getInt("createUserType") == 1 ? "parents" : "teacher",
				object.getLong("createUserId"), object.getLong("createUserUpdateTime"));
		holder.contentView.setText(object.getString("description"));
		holder.deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getContext()).setTitle("删除评论")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								HttpAsyncTask task = new HttpAsyncTask(getContext());
								// The id comes from the final object captured at bind time, so the
								// dialog deletes the comment that was shown when the link was set.
								task.setPath("/broadcastComment/" + object.getLong("id"));
								task.setMessage("删除中...");
								task.delete(new DeleteCallback(getContext()));
								// Removal goes by object rather than position, so the correct
								// entry is removed even if the list has shifted since binding.
								getList().remove(object);
								notifyDataSetChanged();
							}
						}).setNegativeButton("取消", null).show();
			}
		});

		// Visibility is set on every bind because a recycled row may come from a comment that
		// showed the link; the author check compares the two ids as long values.
		if (Session.getInstance().isTeacherAdmin() || Session.getInstance().getAuthedId() == object.getLong("createUserId")) {
			holder.deleteText.setVisibility(View.VISIBLE);
		} else {
			holder.deleteText.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView dateView;
		TextView titleView;
		ImageView imageView;
		TextView contentView;
		TextView deleteText;
	}
}
