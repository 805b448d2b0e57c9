/*
 * Binds each star row from the JSON list held by AbstractAdapter and opens a dialog when a row is
 * tapped. showComments builds the dialog with its own StarCommentAdapter and calls loadComments
 * both when it opens and after each comment is posted, so the dialog's list always reloads from
 * the server. The Refreshable passed to the constructor is used only by the AuthorizedCallback in
 * loadComments.
 */
package cn.com.minovio.child.module.classes.star;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.util.JSONUtils;

/**
 * Cells of the class's star board: the star's picture (file /<schoolId>/star/<id>.jpg, as
 * posted by StarAddActivity), its name and description. A tap opens the star's comments, listed
 * by StarCommentAdapter, with a box to add one.
 */
public class StarAdapter extends AbstractAdapter {
	/**
	 * Passed to AuthorizedCallback for comment loads; the row tap itself uses the tapped view's
	 * context.
	 */
	private Refreshable refreshable;

	public StarAdapter(Context context, Refreshable refreshable) {
		super(context);
		this.refreshable = refreshable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.star_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener below captures this row's own object rather than the
		// position.
		final JSONullableObject object = (JSONullableObject) getList().get(position);
		Helper.displayImage(holder.imageView, "star", object.getLong("id"), object.getLong("updateTime"));
		holder.nameText.setText(object.getString("name"));
		holder.descriptionText.setText(object.getString("description") == null ? "" : object.getString("description"));
		// Set on every bind because the view is recycled between rows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showComments(v.getContext(), object);
			}
		});
		return convertView;
	}

	/**
	 * A dialog titled with the star's name: its comments (GET /starComment?starId=) and a box
	 * that posts a new one (POST /starComment with starId and description).
	 */
	private void showComments(final Context context, final JSONullableObject star) {
		// Each dialog gets a fresh view and a fresh comment adapter, so two dialogs never share a
		// list.
		View view = getLayoutInflater().inflate(R.layout.star_comment_dialog, null);
		ListView listView = (ListView) view.findViewById(R.id.list);
		final EditText commentEdit = (EditText) view.findViewById(R.id.comment_add);
		TextView submitText = (TextView) view.findViewById(R.id.submit);
		final StarCommentAdapter commentAdapter = new StarCommentAdapter(context);
		listView.setAdapter(commentAdapter);
		// Comments start loading before the dialog is shown; the adapter fills in when the
		// response arrives.
		loadComments(context, star.getLong("id"), commentAdapter);
		submitText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = commentEdit.getText().toString();
				// An empty box shows an inline error and sends nothing. Unlike MessageActivity,
				// the text is not trimmed, so a comment of only spaces is posted.
				if (TextUtils.isEmpty(comment)) {
					commentEdit.setError(context.getString(R.string.error_field_required));
					return;
				}
				HttpAsyncTask task = new HttpAsyncTask(context);
				task.setPath("/starComment");
				task.setMessage("保存中...");
				// The star's id is read from the captured row object when the button is tapped.
				task.addParameter("starId", Long.toString(star.getLong("id")));
				task.addParameter("description", comment);
				task.post(new HttpAsyncTask.Callback() {
					@Override
					public void success(int statusCode, byte[] response) {
						Toast.makeText(context, "保存成功！", Toast.LENGTH_SHORT).show();
						// On success the box is cleared and the whole comment list is fetched
						// again, so the new comment appears as the server stored it.
						commentEdit.setText("");
						loadComments(context, star.getLong("id"), commentAdapter);
					}

					@Override
					public void failure(int statusCode, byte[] response) {
						// On failure the typed comment stays in the box for another try.
						Toast.makeText(context, "保存失败！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		// The negative button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(star.getString("name")).setView(view)
				.setNegativeButton("关闭", null).show();
	}

	private void loadComments(Context context, long starId, final StarCommentAdapter commentAdapter) {
		HttpAsyncTask task = new HttpAsyncTask(context);
		task.setPath("/starComment");
		// Always asks for the first 100 comments in a single page; there is no paging here.
		task.addParameter("page", "0");
		task.addParameter("rows", "100");
		task.addParameter("starId", Long.toString(starId));
		task.get(new AuthorizedCallback(refreshable, (ProgressDialog) null) {
			@Override
			public void logined(byte[] response) {
				// Replaces the list rather than appending to it, so reloading after a post adds no
				// duplicates.
				commentAdapter.setList(JSONUtils.nullableList(response));
				commentAdapter.notifyDataSetChanged();
			}
		});
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView nameText;
		public TextView descriptionText;
	}
}
