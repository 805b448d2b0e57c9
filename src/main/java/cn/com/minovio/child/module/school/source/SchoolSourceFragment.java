/*
 * Shows the courses through RefreshableGridFragment, which loads url() into the adapter. The
 * nested CourseAdapter draws each cover and name. On a tap it writes the course id into the shared
 * ResSearchWords filters and then opens CourceResDetailActivity. The detail screen gets only the
 * title by intent and the course id only through that singleton, so the filter must be set before
 * startActivity.
 */
package cn.com.minovio.child.module.school.source;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableGridFragment;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;

/**
 * The school's courses (rest /course) as a grid of covers. Picking one stores its id as the
 * course filter and opens CourceResDetailActivity, titled with the course name.
 */
public class SchoolSourceFragment extends RefreshableGridFragment {
	private AbstractAdapter adapter;

	@Override
	protected AbstractAdapter getAdapter() {
		if (adapter == null) {
			adapter = new CourseAdapter(getContext());
		}
		return adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.school_source_fragment;
	}

	@Override
	protected int getGridId() {
		return R.id.grid;
	}

	@Override
	protected String url() {
		return "/course";
	}

	static class CourseAdapter extends AbstractAdapter {

		CourseAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell gets its image, name and listener rebound on every call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.school_source_item, null);
			}
			final JSONullableObject object = (JSONullableObject) getList().get(position);
			// <fileUrl>/<schoolId>/course/<id>.jpg
			Helper.displayCourceImage((ImageView) convertView.findViewById(R.id.image), "course", object.getLong("id"));
			((TextView) convertView.findViewById(R.id.name)).setText(object.getString("name"));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The long id is turned into a string because the filters are held as strings.
					// Other filters already set, such as grade or tags, are left as they are.
					ResSearchWords.getInstance().setCourseId(Long.toString(object.getLong("id")));
					Intent intent = new Intent(v.getContext(), CourceResDetailActivity.class);
					intent.putExtra("title", object.getString("name"));
					v.getContext().startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
