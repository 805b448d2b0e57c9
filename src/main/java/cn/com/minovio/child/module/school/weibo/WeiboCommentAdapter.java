/*
 * Binds each comment to a ViewHolder row and decides for each row whether the delete link shows,
 * by comparing the session user with the comment's "userId". A delete asks for confirmation, then
 * sends DELETE /weiboComment/{id} through HttpAsyncTask with a DeleteCallback. After that the
 * local list is updated without using the request's result. dataSet lets the screen holding this
 * list re-measure it.
 */
package cn.com.minovio.child.module.school.weibo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.CallbackDataSet;
import cn.com.minovio.child.callback.DeleteCallback;

/**
 * The comments of one weibo ("userName：description"). Teacher admins and a comment's author can
 * delete it: the row goes at once, and the owner is told to redraw, since the list sits inside the
 * owner's row (or screen) and its height changes.
 */
public class WeiboCommentAdapter extends AbstractAdapter {
	/**
	 * May be null; in that case only this adapter's own views are notified after a delete.
	 */
	private CallbackDataSet dataSet;

	/**
	 * refreshable is the screen showing the weibo; it is not needed by the rows themselves.
	 */
	public WeiboCommentAdapter(Context context, Refreshable refreshable, CallbackDataSet dataSet) {
		super(context);
		this.dataSet = dataSet;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.weibo_comment_item, null);
			holder = new ViewHolder();
			holder.contentView = (TextView) convertView.findViewById(R.id.comment_content);
			holder.deleteText = (TextView) convertView.findViewById(R.id.comment_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		// A missing userName or description appears as "null" through string concatenation.
		holder.contentView.setText(object.getString("userName") + "：" + object.getString("description"));
		// Visibility is set both ways on every bind, so a recycled row from a deletable comment
		// does not keep its link.
		if (Session.getInstance().isTeacherAdmin() || Session.getInstance().getAuthedId() == object.getLong("userId")) {
			holder.deleteText.setVisibility(View.VISIBLE);
		} else {
			holder.deleteText.setVisibility(View.GONE);
		}
		// The listener is rebound for each row, so the dialog acts on this position's object.
		holder.deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(v.getContext()).setTitle("删除评论")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HttpAsyncTask task = new HttpAsyncTask(getContext());
								task.setMessage("删除中...");
								task.setPath("/weiboComment/" + object.getLong("id"));
								// The list update below does not depend on this request's result.
								task.delete(new DeleteCallback(getContext()));
								// Removed by object rather than by position, so the row dropped is
								// the one whose link was tapped.
								getList().remove(object);
								notifyDataSetChanged();
								if (dataSet != null) {
									dataSet.callNotifyDataSetChanged();
								}
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView contentView;
		TextView deleteText;
	}
}
