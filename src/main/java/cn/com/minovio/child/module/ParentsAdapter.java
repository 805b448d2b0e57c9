/*
 * Adapter that turns the JSONullableObject items from getList into rows of parents. A row view is
 * inflated only when none can be recycled, and its sub-views are then cached in a ViewHolder kept
 * as the view's tag. Settings that do not depend on the item are applied once per inflated row.
 * The name, mobile, avatar and click targets are bound again on every getView call. The row whose
 * id equals the signed-in id shows the self layout, with broadcast, weibo and message-session
 * buttons, and its avatar is clickable for homeFragment.captureParents.
 */
package cn.com.minovio.child.module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.broadcast.BroadcastActivity;
import cn.com.minovio.child.module.classes.message.MessageActivity;
import cn.com.minovio.child.module.classes.message.MessageSessionActivity;
import cn.com.minovio.child.module.classes.weibo.ClassesWeiboAddActivity;

public class ParentsAdapter extends AbstractAdapter {
	/**
	 * May be null. The avatar then gets no capture listener and the self layout stays hidden.
	 */
	private HomeFragment homeFragment;
	private int unreaded = 0;

	public ParentsAdapter(HomeFragment homeFragment, Context context) {
		super(context);
		this.homeFragment = homeFragment;
	}
	
	public void setUnreaded(int unreaded) {
		this.unreaded = unreaded;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Everything in this branch runs once per inflated row view, not once per position.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(
					R.layout.list_parents, null);

			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.parents_image);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.parents_name);
			viewHolder.mobileText = (TextView) convertView
					.findViewById(R.id.parents_mobile);
			viewHolder.callImage = (ImageView) convertView
					.findViewById(R.id.parents_call);
			viewHolder.messageImage = (ImageView) convertView
					.findViewById(R.id.parents_message);
			viewHolder.parentsLayout = (LinearLayout) convertView
					.findViewById(R.id.parents_layout);
			viewHolder.parentsSelfLayout = (LinearLayout) convertView
					.findViewById(R.id.parents_self_layout);
			viewHolder.selfMessageImage = (ImageView) convertView
					.findViewById(R.id.home_message);
			
			// These visibility flags are applied only at inflation, so a recycled row keeps the
			// settings it was inflated with.
			if (ChildApplication.education.isMessageAvailable()) {
				viewHolder.selfMessageImage.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selfMessageImage.setVisibility(View.GONE);
			}
			
			// The mobile number and the call icon share one flag, so they are always shown or
			// hidden together.
			boolean mobileVisible = Session.getInstance().isMobileVisible(1);
			viewHolder.mobileText.setVisibility(mobileVisible?View.VISIBLE:View.GONE);
			viewHolder.callImage.setVisibility(mobileVisible?View.VISIBLE:View.GONE);
			viewHolder.messageImage.setVisibility(Session.getInstance().isMessageAvailable(1)?View.VISIBLE:View.GONE);

			ImageView broadchastImage = (ImageView) convertView
					.findViewById(R.id.home_broadcast);
			// The broadcast and weibo buttons do not depend on the item, so their listeners are
			// set once per row. The weibo screen is opened with extra "flag" set to 0.
			broadchastImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.getContext().startActivity(new Intent(v.getContext(), BroadcastActivity.class));
				}
			});
			ImageView weiboImage = (ImageView) convertView
					.findViewById(R.id.home_weibo);
			weiboImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.getContext().startActivity(new Intent(v.getContext(), ClassesWeiboAddActivity.class).putExtra("flag", 0));
				}
			});

			// With the holder stored as the tag, a recycled row skips every findViewById above.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try {
			// A missing row or field is only logged. A recycled row then keeps the
			// previous item's content.
			final JSONullableObject object = getList().get(position);

			if (homeFragment != null) {
				// A new listener is made on each bind, so it captures the current item and not the
				// one the recycled row showed before.
				viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						homeFragment.captureParents(ParentsAdapter.this.getContext(), object.getLong("id"));
					}
				});
			}
			// The image is requested by type "parents", the item id and its updateTime.
			Helper.displayImage(viewHolder.imageView, "parents", object.getLong("id"), object.getLong("updateTime"));
			viewHolder.nameText.setText(object.getString("displayName"));
			viewHolder.mobileText.setText(object.getString("mobile"));
			// New CallListener instances are made per bind, so the dialer always gets the current
			// item's mobile.
			viewHolder.mobileText.setOnClickListener(new CallListener(object.getString("mobile")));
			viewHolder.callImage.setOnClickListener(new CallListener(object.getString("mobile")));
			viewHolder.messageImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),MessageActivity.class);
					intent.putExtra("userType", 1);
					intent.putExtra("userId", object.getLong("id"));
					intent.putExtra("userName", object.getString("displayName"));
					getContext().startActivity(intent);				
				}
			});
			
			boolean imageChangeable = false;
			// Example: signed-in id 42 and item id 42 give the self layout and a clickable avatar.
			// Item id 7 gives the ordinary layout and no avatar clicks.
			if (Session.getInstance().getAuthedId() == object.getLong("id")) {
				imageChangeable = true;
				viewHolder.parentsSelfLayout.setVisibility(View.VISIBLE);
				viewHolder.parentsLayout.setVisibility(View.GONE);
			} else {
				viewHolder.parentsSelfLayout.setVisibility(View.GONE);
				viewHolder.parentsLayout.setVisibility(View.VISIBLE);
			}
			
			// Without a fragment, a self row ends with both layouts hidden, because parentsLayout
			// was already set to GONE above.
			if(homeFragment==null){
				viewHolder.parentsSelfLayout.setVisibility(View.GONE);
			}
			
			// This must come after setOnClickListener, which makes a view clickable by itself.
			// Only this line turns clicks off again for other parents' rows.
			if (imageChangeable) {
				viewHolder.imageView.setClickable(true);
			}else {
				viewHolder.imageView.setClickable(false);
			}
			// The listener does not depend on the item, but it is re-set on each bind anyway.
			viewHolder.selfMessageImage.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),MessageSessionActivity.class);
					getContext().startActivity(intent);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
	
	/**
	 * Uses ACTION_DIAL, which opens the dialer with the number filled in and does not place the
	 * call.
	 */
	class CallListener implements View.OnClickListener {

		private String phone;
		
		public CallListener (String phone) {
			this.phone = phone;
			
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
			getContext().startActivity(intent);
		}
	}

	/**
	 * Filled once at inflation and reused for every position that the row later shows.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView nameText;
		TextView mobileText;
		ImageView callImage;
		ImageView messageImage;
		LinearLayout parentsLayout;
		LinearLayout parentsSelfLayout;
		ImageView selfMessageImage;
	}
}
