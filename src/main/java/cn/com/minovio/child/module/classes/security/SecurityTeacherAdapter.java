/*
 * Binds per-student security summaries, built by SecurityTeacherFragment, to rows of a list. Each
 * row shows the student's name, a reach-over and a leave-over count when they are positive, and a
 * nested list of that student's raw records fed through a SecurityDetailAdapter. Tapping the row
 * header toggles that nested list and swaps the arrow image. The folded or spread state is one
 * adapter-wide field. Callers hand over the data with setStudentList and then notify the adapter.
 */
package cn.com.minovio.child.module.classes.security;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.UIUtils;

import java.util.List;

public class SecurityTeacherAdapter extends AbstractAdapter {
	/**
	 * Student summaries in display order. This is null until setStudentList is called, and
	 * getCount reports zero while it is null.
	 */
	private List<SecurityTeacherFragment.SecurityClassesStudent> list;
	
	public SecurityTeacherAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Only stores the reference. Callers must call notifyDataSetChanged afterwards for rows to
	 * redraw.
	 */
	public void setStudentList(List<SecurityTeacherFragment.SecurityClassesStudent> list) {
        this.list = list;
    }

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		SecurityTeacherFragment.SecurityClassesStudent item = null;
		// An out-of-range position is swallowed by the empty catch and yields null instead of
		// throwing.
		try {
			item = list == null ? null : list.get(position);
		} catch (Exception e) {}
		return item;
	}

    /**
     * One field read and flipped by the click listener of every row, not a state kept per row.
     */
    private int flag = 0;  // 0 : folded. 1 : spread
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled. A new row is inflated and its child views are cached in a ViewHolder
		// set as its tag, and a recycled row reuses that holder.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.security_classes_list, null);
			holder = new ViewHolder();
			holder.studentText = (TextView) convertView.findViewById(R.id.security_student);
			holder.reachOverSummary = (TextView) convertView.findViewById(R.id.reachover_summary);
			holder.leaveOverSummary = (TextView) convertView.findViewById(R.id.leaveover_summary);
			holder.reachOverLayout = (LinearLayout) convertView.findViewById(R.id.reachover_security);
			holder.leaveOverLayout = (LinearLayout) convertView.findViewById(R.id.leaveover_security);
			holder.detailList = (ListView) convertView.findViewById(R.id.listview_security_detail);
			holder.spreadImage = (ImageView) convertView.findViewById(R.id.spread);
			holder.spreadLayout = (RelativeLayout) convertView.findViewById(R.id.student_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final SecurityTeacherFragment.SecurityClassesStudent student = list.get(position);
		
		holder.studentText.setText(student.studentName);
		// A count becomes a string only when it is positive, and a null string means that summary
		// gets hidden. Example: reachOverCount 2 and leaveOverCount 0 give reachOver "2" and
		// leaveOver null.
		String reachOver = null;
		String leaveOver = null;
		if (student.reachOverCount > 0) {
			if (student.leaveOverCount > 0) {
				reachOver = student.reachOverCount + "";
				leaveOver = student.leaveOverCount + "";
			} else {
				reachOver = student.reachOverCount + "";
			}
		} else  {
			if (student.leaveOverCount > 0) {
				leaveOver = student.leaveOverCount + "";
			}
		}
		// Both layouts are reset to visible first, because a recycled row may still have them
		// hidden from an earlier student.
		holder.reachOverLayout.setVisibility(View.VISIBLE);
		holder.leaveOverLayout.setVisibility(View.VISIBLE);
		if (reachOver == null && leaveOver == null) {
			holder.reachOverLayout.setVisibility(View.GONE);
			holder.leaveOverLayout.setVisibility(View.GONE);
		}

        // The two checks hide each layout whose string is null, so with counts 0 and 3 only the
        // leave layout shows, reading "3".
        if (reachOver == null) {
            holder.leaveOverSummary.setText(leaveOver);
            holder.reachOverLayout.setVisibility(View.GONE);
        }

        if (leaveOver == null) {
            holder.leaveOverLayout.setVisibility(View.GONE);
            holder.reachOverSummary.setText(reachOver);
        } else {
			holder.reachOverSummary.setText(reachOver);
			holder.leaveOverSummary.setText(leaveOver);
		}
		
		// Every bind starts with the detail list folded, and its arrow shows it folded.
		holder.detailList.setVisibility(View.GONE);
		holder.spreadImage.setBackgroundResource(R.drawable.spread);
		// A new listener is set on each bind and replaces the one left on a recycled row. It
		// toggles from the shared flag, not from what this row currently shows.
		holder.spreadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 0) {
                    holder.detailList.setVisibility(View.VISIBLE);
                    holder.spreadImage.setBackgroundResource(R.drawable.spread_onclick);
                    flag = 1;
                } else {
                    holder.detailList.setVisibility(View.GONE);
                    holder.spreadImage.setBackgroundResource(R.drawable.spread);
                    flag = 0;
                }
            }
        });

		// A new detail adapter is built on every bind, so the nested list always holds this
		// student's records.
		SecurityDetailAdapter securityAdapter = new SecurityDetailAdapter(super.getContext());
        securityAdapter.setList(student.list);
        holder.detailList.setAdapter(securityAdapter);
		
        // This runs after setAdapter, so it works on this student's rows rather than on those of
        // the previous occupant of the view.
        UIUtils.setListViewHeightBasedOnChildren(holder.detailList);
		return convertView;
	}


	class ViewHolder {
		public TextView studentText;
		public LinearLayout reachOverLayout;
		public LinearLayout leaveOverLayout;
		public TextView reachOverSummary;
		public TextView leaveOverSummary;
		public ListView detailList;
		public ImageView spreadImage;
		public RelativeLayout spreadLayout;
	}

}
