/*
 * Binds chat sessions to list rows in list order. Each row shows an avatar and name, chosen by
 * user_type, plus an unread badge. User types 1 and 0 are parents and teachers, and -1 is the
 * class session. Tapping a row opens ClassesMessageActivity for the class, or MessageActivity for
 * a single user with userType, userId and userName as extras. In both cases the row's badge is
 * hidden.
 */
package cn.com.minovio.child.module.classes.message;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.classmate.ClassesMessageActivity;

public class MessageSessionAdapter extends AbstractAdapter {

	/**
	 * Kept for starting activities from row clicks.
	 */
	private Context context;

	public MessageSessionAdapter(Context context) {
		super(context);
		this.context = context;
	}

	class ViewHolder {
		public ImageView messageImage;
		public TextView messageUnread;
		public TextView messageName;
		public RelativeLayout messageContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.message_private_list, null);
			holder = new ViewHolder();
			holder.messageImage = (ImageView) convertView.findViewById(R.id.message_head);
			holder.messageUnread = (TextView) convertView.findViewById(R.id.message_unread);
			holder.messageName = (TextView) convertView.findViewById(R.id.message_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Unlike MessageAdapter, rows are read in forward order.
			final JSONullableObject object = (JSONullableObject) getList().get(position);
			// A user_type outside -1, 0 and 1 changes neither name nor image, so a recycled row
			// keeps what it showed before.
			if (object.getInt("user_type") == 1) {
				Helper.displayImage(holder.messageImage, "parents", object.getLong("user_id"), object.getLong("user_update_time"));
				holder.messageName.setText(object.getString("user_name"));
			} else if(object.getInt("user_type") == 0) {
				Helper.displayImage(holder.messageImage, "teacher", object.getLong("user_id"), object.getLong("user_update_time"));
				holder.messageName.setText(object.getString("user_name"));
			} else if(object.getInt("user_type")==-1){
				holder.messageName.setText(Session.getInstance().getClassesName());
				holder.messageImage.setImageResource(R.drawable.ic_class_session);
			}
			if (object.getInt("unreaded") > 0) {
				holder.messageUnread.setVisibility(View.VISIBLE);
				// The count is shown as the string form of "unreaded"; zero or less hides the
				// badge.
				holder.messageUnread.setText(object.getString("unreaded"));
			} else {
				holder.messageUnread.setVisibility(View.GONE);
			}
			// Set again on every bind so the listener captures this row's current item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (object.getInt("user_type")) {
					case -1:
						context.startActivity(new Intent(context, ClassesMessageActivity.class));
						// Only the view's badge is hidden; the item's unreaded value is left as it
						// is.
						holder.messageUnread.setVisibility(View.GONE);
						break;
					case 0:
					case 1:
						Intent intent = new Intent(getContext(), MessageActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("userType", object.getInt("user_type"));
						intent.putExtra("userId", object.getLong("user_id"));
						intent.putExtra("userName", object.getString("user_name"));
						holder.messageUnread.setVisibility(View.GONE);
						context.startActivity(intent);
						break;
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
