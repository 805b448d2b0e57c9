/*
 * Loads a class's security records and groups them per student for SecurityTeacherAdapter. The
 * base refreshable fragment fetches url() and passes the response bytes to ok. ok adds each page
 * to records, then rebuilds one SecurityClassesStudent per student name that counts the reachOver
 * and leaveOver flags. It sorts the students by total count, highest first, and hands the list to
 * the adapter. The adapter is made lazily and reused.
 */
package cn.com.minovio.child.module.classes.security;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityTeacherFragment extends RefreshableListFragment {
	private SecurityTeacherAdapter adapter;
	/** The records of every page loaded since the last full refresh. */
	private List<JSONullableObject> records = new ArrayList<JSONullableObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}
	
	@Override
	protected void ok(byte[] data, boolean more) {
		// Ends the pull-to-refresh state before parsing, so it ends even when parsing fails.
		if (super.listView != null) {
			super.listView.onRefreshComplete();
		}
		
		try {
			// Keyed by studentName, so records sharing a name merge into one entry.
			Map<String, SecurityClassesStudent> students = new HashMap<String, SecurityClassesStudent>();
			List<JSONullableObject> list;
            list = JSONUtils.nullableList(data);
            // A pulled-up page adds to the records so far; a full refresh starts again.
            if (!more) {
                records.clear();
            }
            records.addAll(list);

            // Students are regrouped from every record kept, not just the new page, so counts
            // never double when a page is appended. Example: records A(reachOver), A(leaveOver)
            // and B(neither) give A with 1 and 1, and B with 0 and 0.
            for (JSONullableObject security : records) {
                String name = security.getString("studentName");
				SecurityClassesStudent student = students.get(name);
    			if (student == null) {
    				student = new SecurityClassesStudent();
    				student.studentName = security.getString("studentName");
                    student.list = new ArrayList<JSONullableObject>();
    				students.put(name, student);
    			}
                student.list.add(security);
    			if (security.getBoolean("reachOver")) {
                    student.reachOverCount++;
    			}
    			if (security.getBoolean("leaveOver")) {
                    student.leaveOverCount++;
    			}
            }
			List<SecurityClassesStudent> slist = new ArrayList<SecurityClassesStudent>();
			slist.addAll(students.values());
			// Orders by reachOverCount plus leaveOverCount, descending. This is the reverse of
			// compareTo, which this sort does not use. Example: totals A=2 and B=0 put A first.
			Collections.sort(slist, new Comparator<SecurityClassesStudent>() {
                @Override
                public int compare(SecurityClassesStudent s1, SecurityClassesStudent s2) {
                    return (s2.reachOverCount + s2.leaveOverCount) - (s1.reachOverCount + s1.leaveOverCount);
                }
            });
			getAdapter().setStudentList(slist);
			getAdapter().notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * One row's data: the name, the two counts, and the raw records shown in the row's detail
	 * list.
	 */
	public static class SecurityClassesStudent implements Comparable<SecurityClassesStudent>{
		public String studentName;
		public int reachOverCount;
		public int leaveOverCount;
		public List<JSONullableObject> list;
		
		@Override
		public int compareTo(SecurityClassesStudent another) {
			// Ascending by total count, so a student with 1 compares below one with 3.
			return (reachOverCount + leaveOverCount) - (another.reachOverCount + another.leaveOverCount); 
		}
		
	}

	@Override
	protected String url() {
		// Requests the records of the class currently held in the session.
		return URLUtils.url("/security/classes", "classesId", Session.getInstance().getClassesId());
	}

	@Override
	public SecurityTeacherAdapter getAdapter() {
		// Created on first use with the activity as context, then reused.
		if (adapter == null) {
			adapter = new SecurityTeacherAdapter(getActivity());
		}
		return this.adapter;
	}

	@Override
	protected int getTitleId() {
		return R.string.security_classes;
	}
	

	@Override
	protected int getLayoutId() {
		return R.layout.security_fragment_teacher;
	}
	
	@Override
	protected int getListId() {
		return R.id.listview_security;
	}

}
