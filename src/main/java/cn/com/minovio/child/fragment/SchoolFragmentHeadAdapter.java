/*
 * Binds a list of FragmentModule entries to a row of radio buttons, each a quarter of the screen
 * wide with the module's icon on top. selectedSet records the highlighted position; it starts
 * empty and position 0 is selected on the first bind. Clicking a module that has a fragment makes
 * it the only selected position, redraws the row and asks the owning SchoolFragment to show that
 * fragment. refresh() reapplies the current selection and shows its fragment again.
 */
package cn.com.minovio.child.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import cn.com.minovio.child.ClosedClickListener;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.FragmentModule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SchoolFragmentHeadAdapter extends BaseAdapter {
	private Context context;
	private SchoolFragment fragment;
	/**
	 * Holds at most one position: it is only seeded when empty, and every change clears it before
	 * adding.
	 */
	private Set<Integer> selectedSet;
	private LayoutInflater mInflater;
	
	private List<FragmentModule> moduleList;//需要绑定的数据

	public SchoolFragmentHeadAdapter(Context context,
			List<FragmentModule> moduleList, SchoolFragment fragment) {
		mInflater = LayoutInflater.from(context);
		this.moduleList = moduleList;
		this.context = context;
		this.fragment = fragment;
		selectedSet = new HashSet<Integer>();
	}

	@Override
	public int getCount() {
		return moduleList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the module.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private static class ViewHolder {
		private RadioButton button;
		private ImageView bottomArrow;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflated rows keep their button and arrow in a ViewHolder tag so recycled views skip
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.school_item, null);
			holder.button = (RadioButton) convertView.findViewById(R.id.button);
			holder.bottomArrow = (ImageView) convertView.findViewById(R.id.bottom_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The display width is read on every bind and drives the button width below.
		WindowManager  wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		
		final FragmentModule module = moduleList.get(position);
		Drawable topDrawable = context.getResources().getDrawable(module.getIcon());
		topDrawable.setBounds(0,0,topDrawable.getMinimumWidth(),topDrawable.getMinimumHeight());  
        holder.button.setCompoundDrawables(null, topDrawable, null, null);
        RelativeLayout.LayoutParams lp =(RelativeLayout.LayoutParams)holder.button.getLayoutParams();
        // Each button is a quarter of the screen width, so a 1080 px screen gives 270 px and
        // exactly four buttons fit.
        lp.width = width/4;
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        holder.button.setLayoutParams(lp);
        holder.button.setGravity(Gravity.CENTER);
		// An empty set prints as "[]", so the first bind selects position 0.
		if(selectedSet.toString().equals("[]")){
			selectedSet.add(0);
		}
		// Both branches set the checked state and arrow, because a recycled row may carry another
		// position's state.
		if(selectedSet.contains(position)){
			holder.bottomArrow.setImageResource(R.drawable.school_tab_arrow);
			holder.button.setChecked(true);
		}
		else {
			holder.button.setChecked(false);
			holder.bottomArrow.setImageResource(R.color.transparent);
		}
		// Modules without a fragment get a ClosedClickListener instead of switching content.
		if(module.getFragment() == null){
			holder.button.setOnClickListener(new ClosedClickListener());
		}
		else{
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing before adding keeps a single selection.
					selectedSet.removeAll(selectedSet);
					selectedSet.add(position);
					notifyDataSetChanged();
					fragment.replaceFragment(module.getFragment());
				}
			});
		}
		return convertView;
	}
	
	public void refresh(){
		// With at most one element, the loop yields the selected position; an empty set falls back
		// to 0.
		int position = 0;
		Iterator<Integer> it = selectedSet.iterator();
		while(it.hasNext()){
			position = it.next();
		}
		selectedSet.removeAll(selectedSet);
		selectedSet.add(position);
		notifyDataSetChanged();
		fragment.replaceFragment(moduleList.get(position).getFragment());
	}
}
