/*
 * Shows one course name per row for the subject picker, inflating the single-text layout once and
 * reusing it through a ViewHolder kept on the view's tag.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

public class PopuwindowAdapter extends AbstractAdapter {

	public PopuwindowAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (null == v){
			v = super.getLayoutInflater().inflate(R.layout.popwindowlistcontent,
					null);
			
			holder = new ViewHolder();
			holder.titleView = (TextView) v.findViewById(R.id.tv_item);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}

		JSONullableObject object = (JSONullableObject) super.getList()
				.get(position);
		// A null entry leaves the recycled row's previous course name in place.
		if(null != object){
			holder.titleView.setText(object.getString("courseName"));
		}
		
		return v;
	}
	
	class ViewHolder{
		TextView titleView;
	}

}
