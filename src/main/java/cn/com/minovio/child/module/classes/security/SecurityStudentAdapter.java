/*
 * Shows a term as one row per week, each with five weekday cells for arrival and leave times. The
 * data is a grid of weeks by days set through setWeeks; getCount and getItem read its rows, and
 * getView styles each cell from its times and flags. SecurityStudentFragment builds that grid and
 * calls notifyDataSetChanged after setWeeks.
 */
package cn.com.minovio.child.module.classes.security;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.security.SecurityStudentFragment.SecurityTime;

import java.text.SimpleDateFormat;

public class SecurityStudentAdapter extends AbstractAdapter {
	/**
	 * Keeps the given array itself; the list redraws only once the caller notifies the adapter.
	 * Passing null empties the list.
	 */
	public void setWeeks(SecurityTime[][] weeks) {
		this.weeks = weeks;
	}

	private SecurityTime[][] weeks;

	@Override
	public int getCount() {
		// A null grid means zero rows, which also keeps getView from reading weeks.
		return weeks == null?0:weeks.length;
	}

	@Override
	public Object getItem(int pos) {
		SecurityTime[] result = null;
		// An index outside the grid is caught, shows a toast and returns null.
		try{
			if(weeks != null){
				result = weeks[pos];
			}
		} catch(Exception e){
			Toast.makeText(getContext(), "weeks == null", Toast.LENGTH_LONG).show();
		}
		return result;
	}

	public SecurityStudentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vViewHolder = null;
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(
					R.layout.security_list, null);
			vViewHolder = new ViewHolder();
			vViewHolder.week = (TextView) convertView
					.findViewById(R.id.security_week);

			vViewHolder.dayReachs = new TextView[5];
			vViewHolder.dayReachs[0] = (TextView) convertView
					.findViewById(R.id.security_week1_reach);
			vViewHolder.dayReachs[1] = (TextView) convertView
					.findViewById(R.id.security_week2_reach);
			vViewHolder.dayReachs[2] = (TextView) convertView
					.findViewById(R.id.security_week3_reach);
			vViewHolder.dayReachs[3] = (TextView) convertView
					.findViewById(R.id.security_week4_reach);
			vViewHolder.dayReachs[4] = (TextView) convertView
					.findViewById(R.id.security_week5_reach);

			vViewHolder.dayLeaves = new TextView[5];
			vViewHolder.dayLeaves[0] = (TextView) convertView
					.findViewById(R.id.security_week1_leave);
			vViewHolder.dayLeaves[1] = (TextView) convertView
					.findViewById(R.id.security_week2_leave);
			vViewHolder.dayLeaves[2] = (TextView) convertView
					.findViewById(R.id.security_week3_leave);
			vViewHolder.dayLeaves[3] = (TextView) convertView
					.findViewById(R.id.security_week4_leave);
			vViewHolder.dayLeaves[4] = (TextView) convertView
					.findViewById(R.id.security_week5_leave);
			convertView.setTag(vViewHolder);
		} else {
			vViewHolder = (ViewHolder) convertView.getTag();
		}

		// Each week must hold at least six entries, since indices 1 to 5 are read below; the
		// fragment's arrays hold seven.
		SecurityTime[] objects = weeks[position];

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

		// Week labels are 1-based: position 0 shows as week 1.
		vViewHolder.week.setText("第" + Integer.toString(position + 1) + "周");

		// weekdays only: index 0 of each week is Sunday
		for (int i = 0; i < 5; i++) {

			// Every branch sets text, text color and background, so a recycled row never keeps
			// another week's look.
			SecurityTime object = objects[i + 1];
			if (object != null && object.reachTime != null) {

				// A recorded arrival shows its hour and minute; reachOver gives black on white,
				// otherwise white on red.
				vViewHolder.dayReachs[i].setText(simpleDateFormat
						.format(object.reachTime));
				if (object.reachOver) {
					vViewHolder.dayReachs[i].setTextColor(Color.BLACK);
					vViewHolder.dayReachs[i].setBackgroundResource(R.color.white);
				} else {
					vViewHolder.dayReachs[i].setTextColor(Color.WHITE);
					vViewHolder.dayReachs[i]
							.setBackgroundResource(R.color.security_red);
				}
			} else {
				// A day with no arrival shows the fixed 07:25 on gray.
				vViewHolder.dayReachs[i].setText("07:25");
				vViewHolder.dayReachs[i].setTextColor(Color.BLACK);
				vViewHolder.dayReachs[i]
						.setBackgroundResource(R.color.security_gray);
			}

			if (object != null && object.leaveTime != null) {
				vViewHolder.dayLeaves[i].setText(simpleDateFormat
						.format(object.leaveTime));
				// For leaving, the colors flip: leaveOver gives white on green, otherwise black on
				// white.
				if (object.leaveOver) {
					vViewHolder.dayLeaves[i].setTextColor(Color.WHITE);
					vViewHolder.dayLeaves[i]
							.setBackgroundResource(R.color.security_green);
				} else {
					vViewHolder.dayLeaves[i].setTextColor(Color.BLACK);
					vViewHolder.dayLeaves[i].setBackgroundResource(R.color.white);
				}
			} else {
				// A day with no leave time shows the fixed 17:00 on gray.
				vViewHolder.dayLeaves[i].setText("17:00");
				vViewHolder.dayLeaves[i].setTextColor(Color.BLACK);
				vViewHolder.dayLeaves[i]
						.setBackgroundResource(R.color.security_gray);
			}

		}

		return convertView;
	}

	class ViewHolder {

		public TextView week;

		public TextView[] dayReachs;

		public TextView[] dayLeaves;
	}

}
