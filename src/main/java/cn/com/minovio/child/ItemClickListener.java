/*
 * Handles a click on a "call" or "message" icon for one person, where type 0 means a teacher
 * looked up by id and type 1 means a student whose parents are looked up. Each branch sends an
 * asynchronous GET through HttpAsyncTask and acts only inside its callback. "call" opens the
 * dialer with the fetched mobile number, and "message" opens MessageActivity with the user's type,
 * id and name. Activities and toasts use the stored context, not the clicked view's context, so
 * that context must be able to start activities.
 */
package cn.com.minovio.child;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.com.minovio.child.module.classes.message.MessageActivity;
import cn.com.minovio.child.util.JSONUtils;

import java.util.List;

public class ItemClickListener implements View.OnClickListener {
	private Context context;
	/**
	 * Selects the lookup: 0 fetches "/teacher/{id}", 1 fetches "/parents" filtered by studentId,
	 * and any other value sends no request.
	 */
	private int type;
	/**
	 * Compared with equals, so it must not be null; only "call" and "message" lead to a request.
	 */
	private String icon;
	private long id;

	public ItemClickListener(Context context, int type, String icon, long id) {
		this.context = context;
		this.type = type;
		this.icon = icon;
		this.id = id;
	}

	@Override
	public void onClick(View v) {
		// The type 0 branches use this task as it is, while the type 1 branches replace it with a
		// fresh task before setting its path.
		HttpAsyncTask task = new HttpAsyncTask(v.getContext());

		if (icon.equals("call")) {
			if (type == 0) {
				task.setPath("/teacher/" + Long.toString(id));
				task.get(new HttpAsyncTask.Callback() {

					@Override
					public void success(int statusCode, byte[] content) {
						JSONullableObject data = new JSONullableObject(content);
						Intent callIntent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + data.getString("mobile")));
						context.startActivity(callIntent);
					}

					@Override
					public void failure(int statusCode, byte[] content) {
						Toast.makeText(context, "Fail to start Call...",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			if (type == 1) {
				task = new HttpAsyncTask(v.getContext());
				task.setPath("/parents");
				// Asks for the first page of up to 10 parents for this student, and only the first
				// record is used.
				task.addParameter("studentId", Long.toString(id));
				task.addParameter("page", "0");
				task.addParameter("rows", "10");
				task.get(new HttpAsyncTask.Callback() {
					public void success(int statusCode, byte[] content) {
						// Any exception from parsing, reading the first record or starting the
						// dialer is printed and otherwise ignored.
						try {
							List<JSONullableObject> data = JSONUtils
									.nullableList(content);
							if (data != null) {
								JSONullableObject item = data.get(0);
								Intent callIntent = new Intent(
										Intent.ACTION_DIAL,
										Uri.parse("tel:"
												+ item.getString("mobile")));
								context.startActivity(callIntent);
							} else {
								Toast toast = Toast.makeText(context,
										"User info lost", Toast.LENGTH_LONG);
								toast.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failure(int statusCode, byte[] content) {
					}
				});
			}
		}

		if (icon.equals("message")) {
			if (type == 1) {
				task = new HttpAsyncTask(v.getContext());
				task.setPath("/parents");
				task.addParameter("studentId", Long.toString(id));
				task.addParameter("page", "0");
				task.addParameter("rows", "10");
				task.get(new HttpAsyncTask.Callback() {
					@Override
					public void success(int statusCode, byte[] content) {
						List<JSONullableObject> data = JSONUtils
								.nullableList(content);
						// A null list and an empty list both end in the "User info lost" toast.
						if (data != null && !data.isEmpty()) {
							JSONullableObject item = data.get(0);

							Intent intent = new Intent(context,
									MessageActivity.class);
							intent.putExtra("userType", type);
							// userId here is the parent's own id from the response, whereas the
							// teacher branch below passes the clicked id.
							intent.putExtra("userId", item.getLong("id"));
							intent.putExtra("userName",
									item.getString("displayName"));
							context.startActivity(intent);
						} else {
							Toast toast = Toast.makeText(context,
									"User info lost", Toast.LENGTH_LONG);
							toast.show();
						}
					}

					public void failure(int statusCode, byte[] content) {
						Toast.makeText(context, "Fail to start Message...",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			if (type == 0) {
				task.setPath("/teacher/" + Long.toString(id));
				task.get(new HttpAsyncTask.Callback() {

					@Override
					public void success(int statusCode, byte[] content) {
						JSONullableObject data = new JSONullableObject(content);
						if (data != null) {
							Intent intent = new Intent(context,
									MessageActivity.class);
							intent.putExtra("userType", type);
							intent.putExtra("userId", id);
							// Teachers are named by the "name" field, parents by "displayName".
							intent.putExtra("userName", data.getString("name"));
							context.startActivity(intent);

						}
					}

					@Override
					public void failure(int statusCode, byte[] content) {
						Toast.makeText(context, "Fail to start Message...",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}
