/*
 * Backs a grade picker list with GradeModule entries, showing each grade's name in a row. Tapping
 * a row stores the chosen grade and its label in the shared ResSearchWords singleton, then asks
 * the owning CourceResDetailActivity to reset its view and reload. Position 0 is treated as the
 * catch-all entry whatever its module holds.
 */
package cn.com.minovio.child.module.school.source.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.school.source.CourceResDetailActivity;
import cn.com.minovio.child.module.school.source.utils.GradeModule;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;

import java.util.List;

/**
 * 分类选择adapter
 */
public class ResGradSelectAdapter extends BaseAdapter {
	/**
	 * Null until setList is called; getCount and getItem treat null as empty, and setList does not
	 * notify the view, so the caller must.
	 */
	private List<GradeModule> list;
	private Context context;
	private LayoutInflater layoutInflater;
	private CourceResDetailActivity activity;

	public ResGradSelectAdapter(Context context,CourceResDetailActivity activity) {
		super();
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.activity = activity;
	}

	public Context getContext() {
		return context;
	}

	protected LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}

	public List<GradeModule> getList() {
		return list;
	}

	public void setList(List<GradeModule> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return getList() == null ? 0 : getList().size();
	}

	@Override
	public Object getItem(int position) {
		GradeModule model = null;
		// Any lookup failure is swallowed, so an out-of-range position, such as 5 in a three-entry
		// list, yields null instead of throwing.
		try {
			model = getList() == null ? null : getList().get(position);
		} catch (Exception e) {
		}
		return model;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.item_grade_select, null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Reads the list directly, relying on getCount having kept position within bounds.
		final GradeModule module = getList().get(position);
		holder.name.setText(module.getGradeName());
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// the first entry means "all grades"
				if (position == 0) {
					ResSearchWords.getInstance().setGrade(null);
					ResSearchWords.getInstance().setGradeName("全部");
				} else {
					// String concatenation turns the numeric grade into text, so grade 3 is stored
					// as "3".
					ResSearchWords.getInstance().setGrade(module.getGrade()+"");
					ResSearchWords.getInstance().setGradeName(module.getGradeName());
				}
				// The search words are written first so that the refresh reads the newly chosen
				// grade.
				activity.setDefaultView();
				activity.refresh();
			}
		});

		return view;
	}

	class ViewHolder {
		private TextView name;
	}

}
