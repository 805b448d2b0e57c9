/*
 * Renders classmate records as one-line rows whose text and tap action depend on a mode string
 * fixed at construction. In "call" mode a row shows name and mobile, and a tap opens the phone
 * dialer with that number. In "message" mode a row shows the name, and a tap opens MessageActivity
 * addressed to the record's id. Per-row values pass through shared fields and are then copied into
 * locals for the click handler.
 */
package cn.com.minovio.child.module.classes.classmate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.message.MessageActivity;

public class ClassmatePopAdapter extends AbstractAdapter{
	/**
	 * Mode selector compared against "call" and "message"; any other value sets no row text and
	 * makes a tap do nothing.
	 */
	private String icon;
	/**
	 * phone, name and userId are scratch fields, overwritten each time getView binds a row of the
	 * matching mode.
	 */
	private String phone;
	private Context context;
	private String studentName;
	private String name;
	private Long userId;
	public ClassmatePopAdapter(Context context,String icon,String studentName) {
		super(context);
		this.icon=icon;
		this.context=context;
		this.studentName=studentName;
	}

	/**
	 * Caches the row's TextView on the recycled view's tag so findViewById runs only when a row is
	 * first inflated.
	 */
	class ViewHolder{
		public TextView nameView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = super.getLayoutInflater().inflate(R.layout.classmate_pop_list_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.classmate_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Any exception while reading the record is printed, and the row is still returned with
		// its click listener attached.
		try {
			JSONullableObject object = (JSONullableObject) getList().get(position);
			if(icon.equals("call")){
				holder.nameView.setText(object.getString("name")+" : "+object.getString("mobile"));
				phone=object.getString("mobile");
			}
			if(icon.equals("message")){
				holder.nameView.setText(object.getString("name"));
				userId=object.getLong("id");
				// The label comes from the constructor's student name plus a fixed suffix, not
				// from the record.
				name=this.studentName+"的家长";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Capture this row's values so the click uses them, not those of the last bound row
		final String rowPhone=phone;
		final Long rowUserId=userId;
		final String rowName=name;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(icon.equals("call")){
					Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+rowPhone));
					context.startActivity(intent);
				}
				if(icon.equals("message")){
					Intent intent=new Intent(context,MessageActivity.class);
					// userType is always 1 from this adapter.
					intent.putExtra("userType", 1);
					intent.putExtra("userId",rowUserId);
					intent.putExtra("userName",rowName);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	
}
