/*
 * Holds a context, an inflater made from it once, the row list and a selected index that
 * subclasses and click listeners share. getCount, getItem and getItemId all answer from that one
 * list, so a subclass only has to build row views. setList swaps the reference without notifying
 * observers, so a redraw needs notifyDataSetChanged after it.
 */
package cn.com.minovio.child;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: rows are the JSON objects of getList(), which stays null until a
 * list is set. Subclasses supply getView.
 */
public abstract class AbstractAdapter extends BaseAdapter {
	protected Context context;
	private LayoutInflater layoutInflater;
	private List<JSONullableObject> list;
	private int selectedIdex;

	public AbstractAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public Context getContext() {
		return context;
	}

	public LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}

	public List<JSONullableObject> getList() {
		return list;
	}

	public void setList(List<JSONullableObject> list) {
		this.list = list;
	}

	/**
	 * The row last opened through a DetailClickListener, so a host can drop it after a delete.
	 */
	public int getSelectedIdex() {
		return selectedIdex;
	}

	public void setSelectedIdex(int selectedIdex) {
		this.selectedIdex = selectedIdex;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the view asks for nothing before the first setList.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so a row's id changes when rows before it are added or
		// removed.
		return position;
	}
}
