package cn.com.minovio.child.module.classes.security;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

import java.text.SimpleDateFormat;

/**
 * One row per day, showing the date and labels driven by the reachOver and leaveOver flags.
 */
public class SecurityDetailAdapter extends AbstractAdapter {

	public SecurityDetailAdapter(Context context) {
		super(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mhHolder = null;
		if(convertView == null){
			convertView = super.getLayoutInflater().inflate(R.layout.security_classes_detail_list, null);
			mhHolder = new ViewHolder();
			mhHolder.dateText = (TextView)convertView.findViewById(R.id.security_date);
			mhHolder.name = (TextView)convertView.findViewById(R.id.name_late);
			mhHolder.reachText = (TextView)convertView.findViewById(R.id.security_reach);
			mhHolder.leaveText = (TextView)convertView.findViewById(R.id.security_leave);
			
			convertView.setTag(mhHolder);
		}else{
			mhHolder = (ViewHolder)convertView.getTag();
		}
		
		JSONullableObject rowObject = (JSONullableObject)getList().get(position);
		
		// Only the month and day are shown, so days from different years look the same.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
		mhHolder.dateText.setText(simpleDateFormat.format(rowObject.getDate("date")));
		// Both flags set shows both labels. reachOver alone hides the leave label. leaveOver alone
		// hides the reach label and changes the name background. With neither flag set, both labels
		// are blank. A recycled row first gets back the labels and background of a fresh one.
		mhHolder.reachText.setVisibility(View.VISIBLE);
		mhHolder.leaveText.setVisibility(View.VISIBLE);
		mhHolder.reachText.setText("");
		mhHolder.leaveText.setText("");
		mhHolder.name.setBackgroundResource(0);
		if(rowObject.getBoolean("reachOver")){
			if(rowObject.getBoolean("leaveOver")){
				mhHolder.reachText.setText("迟到");
				mhHolder.leaveText.setText("早退");
			}else{
				mhHolder.reachText.setText("迟到");
				mhHolder.leaveText.setVisibility(View.GONE);
			}
		}else{
			if(rowObject.getBoolean("leaveOver")){
				mhHolder.leaveText.setText("早退");
				mhHolder.reachText.setVisibility(View.GONE);
				mhHolder.name.setBackgroundResource(R.drawable.shapegreen);
			}
		}
		
		return convertView;
	}
	public static class ViewHolder{
		public TextView dateText,reachText,leaveText,name;
		
	}
}
