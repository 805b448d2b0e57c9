/*
 * Shows a list page with a text view that displays a title, for tabs that have no dedicated
 * fragment. The title comes from the constructor or, when the page is recreated through the
 * no-argument constructor, from the "title" argument. The base list fragment is given its layout,
 * list id, adapter and URL.
 */
package cn.com.minovio.child.module.education.homepage.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;

public class NewListFragment extends RefreshableListFragment {

	private AbstractAdapter adapter;
	private TextView text;
	private String title;

	/** For the system, which recreates the page with its arguments (the title). */
	public NewListFragment() {
	}

	public NewListFragment(String title) {
		this.title = title;
		Bundle args = new Bundle();
		args.putString("title", title);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		text = (TextView) view.findViewById(R.id.tv_text);
		// A null title means the page was built through the no-argument constructor, so the title
		// is read back from its arguments.
		if (title == null && getArguments() != null) {
			title = getArguments().getString("title");
		}
		text.setText(title);
		return view;
	}

	@Override
	protected AbstractAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.ptv_list;
	}

	@Override
	protected String url() {
		// Returns null as the URL.
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_new_list;
	}

}
