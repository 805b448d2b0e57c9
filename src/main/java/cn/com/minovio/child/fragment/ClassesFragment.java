/*
 * Builds the class tab's module grid for the user's role, then fills in two reminder counts from
 * the server. refresh() picks the teacher or parent module list and shapes it into a full list and
 * a one-row resident list. It hands both to a new ClassesAdapter on the grid and sizes the grid to
 * fit. Two separate GET requests then write their counts straight into that adapter's grow and
 * message fields and redraw it. Whichever answers first shows first, and a failed request leaves
 * its count as it was.
 */
package cn.com.minovio.child.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.Module;
import cn.com.minovio.child.module.HomeFragment;
import cn.com.minovio.child.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级：班级首页（头像、背景、家长、班级微博）加上班级模块。
 * 模块按身份取自教育局配置，一行四格：常驻模块之后是“更多”格，点它在常驻模块和全部模块之间切换。
 * 模块的提醒来自成长记录（/grow/tip）和未读消息（/message/unreaded）的计数。
 */
public class ClassesFragment extends HomeFragment {

	/**
	 * Column count of the grid: it decides when the "more" cell is needed and is passed on to size
	 * the grid's height.
	 */
	private static final int COLUMNS = 4;

	private GridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// gridView is set only here, so refresh() needs the view to have been created first.
		gridView = (GridView) view.findViewById(R.id.classes_grid);
		return view;
	}

	@Override
	public void refresh() {
		// 只有登录且有班级时才有班级首页（同MainActivity的进入条件）
		if (!Session.getInstance().isLogined() || Session.getInstance().getClassesId() == null) {
			return;
		}
		super.refresh();

		List<Module> moduleList = Session.getInstance().isTeacher() ? ChildApplication.education.getClassesTeacherModuleList()
				: ChildApplication.education.getClassesParentsModuleList();
		// Both lists are new copies, so adding the "more" entry never changes the education
		// configuration's list.
		List<Module> all = new ArrayList<Module>(moduleList);
		List<Module> resident = new ArrayList<Module>(moduleList);
		// 一行放不下时，常驻一行的前三个模块，第四格为“更多”
		if (moduleList.size() > COLUMNS) {
			// The "more" cell carries a null activity class.
			Module more = new Module(R.drawable.classes_more_selector, R.string.classes_more, (Class<? extends RefreshableActivity>) null);
			// Example with 6 modules: resident holds modules 0 to 2 plus "more" (4 cells, one
			// row), and all holds the 6 modules plus "more" (7 cells).
			resident = new ArrayList<Module>(moduleList.subList(0, COLUMNS - 1));
			resident.add(more);
			all.add(more);
		}
		final ClassesAdapter adapter = new ClassesAdapter(getActivity(), gridView, all, resident);
		gridView.setAdapter(adapter);
		UIUtils.setGridViewHeightBasedOnChildren(gridView, COLUMNS);

		// 成长记录提醒：上次查看成长记录后的新记录数
		HttpAsyncTask growTask = new HttpAsyncTask(getActivity());
		growTask.setPath("/grow/tip");
		// Sends the stored "grow" time, or 0 when that preference was never written.
		growTask.addParameter("time", Long.toString(Helper.getSharedPreferences(getContext()).getLong("grow", 0)));
		growTask.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] body) {
				// Decodes the body with the platform default charset; parseInt accepts only plain
				// integer text.
				adapter.grow = Integer.parseInt(new String(body));
				adapter.notifyDataSetChanged();
			}

			@Override
			public void failure(int statusCode, byte[] body) {
			}
		});

		// 消息提醒：未读消息数
		HttpAsyncTask messageTask = new HttpAsyncTask(getActivity());
		messageTask.setPath("/message/unreaded");
		messageTask.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] body) {
				adapter.message = Integer.parseInt(new String(body));
				adapter.notifyDataSetChanged();
			}

			@Override
			public void failure(int statusCode, byte[] body) {
			}
		});
	}
}
