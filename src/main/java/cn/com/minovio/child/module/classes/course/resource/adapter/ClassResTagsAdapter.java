/*
 * Feeds tag entries to a list-type view, one row per tag showing its name. The list comes from
 * setList and may be null, which the adapter treats as empty. Tapping a row stores that tag's code
 * and name in the shared ResSearchWords singleton. Row 0 instead clears the tag filter. The tap
 * then asks the owning activity to restore its default view and refresh.
 */
package cn.com.minovio.child.module.classes.course.resource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.course.resource.ClassCourseResDetailActivity;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;
import cn.com.minovio.child.module.school.source.utils.ResTagModule;

import java.util.List;

public class ClassResTagsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater; 
	/**
	 * Null until setList is called; getCount reports zero rows in that state.
	 */
	private List<ResTagModule> list;
	private ClassCourseResDetailActivity activity;

	public ClassResTagsAdapter(Context conext,ClassCourseResDetailActivity activity) {
		this.context = conext;
		layoutInflater = LayoutInflater.from(context);
		this.activity = activity;
	}

	public Context getContext() {
		return context;
	}

    protected LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public List<ResTagModule> getList() {
        return list;
    }

    /**
     * Only swaps the reference, so the view shows the new entries after the adapter is notified or
     * laid out again.
     */
    public void setList(List<ResTagModule> list) {
        this.list = list;
    }

    @Override
	public int getCount() {
		return getList() == null ? 0 : getList().size();
	}

	@Override
	public Object getItem(int position) {
		Object result = null;
		try {
			// A null list or an out-of-range position gives null rather than an exception.
			result = getList() == null ? null : getList().get(position);
		} catch (Exception e) {
		}

		return result;
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable id of their own, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// The row is inflated only when there is nothing to recycle; the holder in the view's tag
		// saves the findViewById lookup on reuse.
		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.item_grade_select, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The list is read directly here; the view asks only for positions below getCount, so the
		// list is non-null at this point.
		final ResTagModule module = list.get(position);
		holder.name.setText(module.getTagName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the first entry stands for "all tags"
				if (position == 0) {
					ResSearchWords.getInstance().setTags(null);
					ResSearchWords.getInstance().setTagsName("全部");
				} else {
					// The tag code is turned into a string by concatenation before it is stored as
					// the filter value.
					ResSearchWords.getInstance().setTags(module.getTagCode() + "");
					ResSearchWords.getInstance().setTagsName(module.getTagName());
				}
				// Both activity calls run after the filter is stored, so anything they read from
				// ResSearchWords already sees the new choice.
				activity.setDefaultView();
				activity.refresh();
			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView name;
	}
}
