/*
 * Popup that shows the given summary records in a ListView at full width. The adapter starts empty
 * and then receives the list. The list's height is then set from its children before the view
 * becomes the content.
 */
package cn.com.minovio.child.module.classes.grow.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.grow.tools.GrowSummaryListAdapter;
import cn.com.minovio.child.util.UIUtils;

import java.util.List;

public class GrowSummaryListPop  extends PopupWindow{

	public GrowSummaryListPop(Context context,List<JSONullableObject> list) {
		super(context);
		LayoutInflater inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.grow_summary_list_pop, null);
		ListView summaryList = (ListView) view.findViewById(R.id.list);
		// Built with null and then given the list, so the height step below runs after the rows
		// are set.
		summaryAdapter = new GrowSummaryListAdapter(view.getContext(), null);
		summaryList.setAdapter(summaryAdapter);
		summaryAdapter.setList(list);
        UIUtils.setListViewHeightBasedOnChildren(summaryList);
        setContentView(view);

        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT); 
        setFocusable(true);
        setAnimationStyle(android.R.style.Animation);  
	}

	private View view;
	private GrowSummaryListAdapter summaryAdapter;

}
