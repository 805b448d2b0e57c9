/*
 * Binds star comments, each a JSONullableObject in the base adapter's list, to rows with date,
 * author name, avatar and text. Each row's delete action asks for confirmation, then sends a
 * DELETE for that comment and removes it from the list at once, without waiting for the server's
 * answer. The delete action is visible only to teacher admins or to the comment's own author.
 */
package cn.com.minovio.child.module.classes.star;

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

public class StarCommentAdapter extends AbstractAdapter {

	public StarCommentAdapter(Context context) {
		super(context);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A new row is inflated with its views cached in a ViewHolder tag, and a recycled row
		// reuses that holder.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.star_comment_item, null);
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

		// Each entry of getList must be a JSONullableObject, or this cast fails.
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		holder.dateView.setText(DateUtils.format(object.getLong("time"), "MM月dd日 HH:mm"));
		holder.titleView.setText(object.getString("userName"));
		// A userType of 1 picks the "parents" avatar category and any other value picks "teacher".
		// The comment time is passed along with the user id.
		Helper.displayImage(holder.imageView, object.getInt("userType") == 1 ? "parents" : "teacher", object.getLong("userId"), object.getLong("time"));
		holder.contentView.setText(object.getString("description"));
		// The listener is attached on every bind, and whether the user can reach it is decided
		// below by visibility.
		holder.deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(StarCommentAdapter.this.getContext()).setTitle("删除评论").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						HttpAsyncTask task = new HttpAsyncTask(getContext());
						task.setPath("/starComment/" + object.getLong("id"));
						task.setMessage("删除中...");
						task.delete(new DeleteCallback(getContext()));
						// The comment leaves the list as soon as the request is started, and the
						// row disappears on the redraw that follows.
						getList().remove(object);
						StarCommentAdapter.this.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", null).show();
			}
		});
		
		// Both branches set the visibility, because a recycled row may carry the other state from
		// an earlier comment.
		if (Session.getInstance().isTeacherAdmin() || Session.getInstance().getAuthedId() == object.getLong("userId")) {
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
