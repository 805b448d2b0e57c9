/*
 * Shows one student's growth log in a pull-to-refresh scroll view, with side buttons that filter
 * it by summary period, date or tags. Each filter writes a query suffix into items, which url()
 * appends to the student id before refresh() reloads the list. flag records which overlay is open
 * (1 for the summary list, 2 for the tag picker, 0 for none), and a tap on the context mask closes
 * it. The student id travels in the fragment arguments, and onCreateView reads it from there.
 */
package cn.com.minovio.child.module.classes.grow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableScrollFragment;
import cn.com.minovio.child.module.classes.grow.tools.GrowSummaryListAdapter;
import cn.com.minovio.child.module.classes.grow.tools.GrowTagAddAdapter;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GrowFragment extends RefreshableScrollFragment {
	private ListView growList, summaryList, tagsList;
	private TextView summary, calender, tags, back;

	private AbstractAdapter growListAdapter;
	private AbstractAdapter summaryAdapter;
	private GrowTagAddAdapter tagsAdapter;
	private TextView contextMask;
	private View view;
	/**
	 * Local midnight of the last date picked in selecteTime, in milliseconds; it keeps its old
	 * value if parsing fails.
	 */
	private long time;
	private LinearLayout buttons;
	private String studentId;
	private long startTime;
	// 设置startTime做为查询成长日志startTime时间开始
	// 设置endTime做为查询成长日志endTime时间结束
	private long endTime;
	// 设置一个标志，通过标志来触发一些事件
	private  int flag = 0;
	private String label;
	
	/**
	 * Query suffix used by url(); empty means unfiltered. Each filter overwrites it, so filters
	 * never combine.
	 */
	String items = "";
	View buttonsView;
	View tagsListView;
	
	public GrowFragment() {
	}

	/**
	 * Also stores the id in the arguments, which is where onCreateView reads it from.
	 */
	public GrowFragment(String studentId) {
		this.studentId = studentId;
		Bundle args = new Bundle();
		args.putString("studentId", studentId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		studentId = getArguments().getString("studentId");
		view = super.onCreateView(inflater, container, savedInstanceState);
		contextMask = (TextView) view.findViewById(R.id.context_mask);
		growList = (ListView) view.findViewById(getListId());
		summaryList = (ListView) view.findViewById(getSummaryListId());
		// scrollView is not declared in this class; it is assigned here from this layout.
		scrollView = (PullToRefreshScrollView) view.findViewById(getScrollId());
		buttons = (LinearLayout) view.findViewById(R.id.buttons);
		addButtons();
		return view;
	}
	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	protected int getTitleId() {
		return R.string.classes_grow;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.grow_fragment;
	}

	private void addButtons() {
		// Both views are inflated once; the tag picker view is re-added each time the tags button
		// is tapped.
		buttonsView = LayoutInflater.from(getActivity()).inflate(R.layout.grow_side_buttons, null);
		tagsListView = LayoutInflater.from(getActivity()).inflate(R.layout.grow_tags_listview, null);
		buttonsView.setAnimation(getAnimation());
		buttons.addView(buttonsView);
		summary = (TextView) buttonsView.findViewById(R.id.summary);
		calender = (TextView) buttonsView.findViewById(R.id.calender);
		tags = (TextView) buttonsView.findViewById(R.id.tags);
		back = (TextView) buttonsView.findViewById(R.id.back);

		tagsAdapter = new GrowTagAddAdapter(getActivity());
    	tagsList = (ListView) tagsListView.findViewById(R.id.listview);
		tagsList.setAdapter(tagsAdapter);
		addTags();
		buttonsOnclickListeners();
		contextMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag == 1) {
					// Closing the summary overlay restores the side buttons that the summary
					// button removed.
					buttons.addView(buttonsView);
					summaryList.setVisibility(View.GONE);
					contextMask.setVisibility(View.GONE);
					flag = 0;
				}
				if (flag ==2) {
					String stags = tagsAdapter.getSelectedList().toString();
					// The selected list's toString, such as "[a, b]", becomes "a,b": brackets and
					// every space are dropped, including spaces inside tag names.
					label = stags.replace("[", "").replace("]", "").replace(" ", "");
					buttons.removeAllViews();
					buttons.addView(buttonsView);
					// With no tags selected the filter is cleared; either way the list is
					// reloaded.
					if (label != null && !label.equals("")) {
						items = "&label=" + label;
						refresh();
					}else {
						items = "";
						refresh();
					}
					flag = 0;
					contextMask.setVisibility(View.GONE);
				}
			}
		});
	}

	private void addTags() {
		HttpAsyncTask task = new HttpAsyncTask(getActivity());
		// Loads tag choices for schoolId 0 and keyword "grow,label". On success the list view is
		// resized to fit its rows; on failure it stays empty.
		task.setPath("/value/list");
		task.addParameter("schoolId", "0");
		task.addParameter("keyword", "grow,label");
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int sc, byte[] data) {
				List<JSONullableObject> list = JSONUtils.nullableList(data);
				tagsAdapter.setList(list);
				UIUtils.setListViewHeightBasedOnChildren(tagsList);
			}
			@Override
			public void failure(int sc, byte[] data) {
			}
		});
	}

	private void buttonsOnclickListeners() {
		// 点击汇总（今日、本周、本月、本学期）分别展现哪次成长日志信息
		summary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = 1;
				buttons.removeAllViews();
				summaryList.setVisibility(View.VISIBLE);
				contextMask.setVisibility(View.VISIBLE);
			}
		});
		summaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 clears the filter. Position p takes the times of entries p-1 and p,
				// using 0 when p is past the end, and filters between them with the smaller time
				// first. Example: entries at 500 and 300, a tap on 1 gives startTime 300 and
				// endTime 500; a tap on the last position gives startTime 0.
				if (position == 0) {
					items = "";
					refresh();
				} else if (position > 0) {
					long time = ((JSONullableObject) summaryAdapter.getList().get(position - 1)).getLong("time");
					long time1 = 0;
					if(summaryAdapter.getList().size() > position){
						time1 = ((JSONullableObject) summaryAdapter.getList().get(position)).getLong("time");
					}
					if (time > time1) {
						startTime = time1;
						endTime = time;
					} else {
						startTime = time;
						endTime = time1;
					}
					items = "&endTime=" + endTime + "&startTime=" + startTime;
					refresh();
				}
				// Whatever the position, the side buttons come back and the overlay closes.
				buttons.addView(buttonsView);
				summaryList.setVisibility(View.GONE);
				flag = 0;
				contextMask.setVisibility(View.GONE);
			}
		});
		calender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selecteTime();
			}
		});
		tags.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contextMask.setVisibility(View.VISIBLE);
				flag = 2;
				buttons.removeAllViews();
				tagsListView.setAnimation(getAnimation());
				buttons.addView(tagsListView);

			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToTop();
			}
		});
	}
	public void selecteTime() {
		View timepickerview = LayoutInflater.from(getContext()).inflate(R.layout.date_picker, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		final DatePicker datePicker = (DatePicker) timepickerview.findViewById(R.id.date_picker);
		builder.setView(timepickerview);
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.setTimeInMillis(System.currentTimeMillis());
		// Starts the picker at today's date from the device clock.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE), null);
		builder.setTitle("选取时间");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// DatePicker months are 0-based, hence the +1. "yyyy-MM-dd" still parses
				// single-digit months and days.
				String date = datePicker.getYear() + "-" + (datePicker.getMonth()+1)
						+ "-" + datePicker.getDayOfMonth();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date parse = sdf.parse(date);
					time = parse.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				items ="&time=" + time;
				dialog.cancel();
				refresh();
			}
		});
		// Cancel leaves the filter unchanged.
		builder.setNegativeButton("取  消", null);
		Dialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected int getScrollId() {
		return R.id.context_scroll;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	public AbstractAdapter getAdapter() {
		if (growListAdapter == null) {
			// Created lazily, once, with this fragment as the Refreshable that the rows receive.
			growListAdapter = new GrowAdapter(getActivity(), this);
		}
		return growListAdapter;
	}

	@Override
	protected String url() {
		// items is appended to the studentId value before URLUtils.url builds the address, so
		// filter parameters such as "&time=" plus milliseconds follow the id.
		return URLUtils.url("/grow/summary", "studentId", studentId + items);
	}

	@Override
	protected AbstractAdapter getSummaryAdapter() {
		if (summaryAdapter == null) {
			// Built once, for this fragment's student id.
			summaryAdapter = new GrowSummaryListAdapter(getContext(), studentId);
		}
		return summaryAdapter;
	}

	@Override
	protected int getSummaryListId() {
		return R.id.summary_list;
	}

	@Override
	protected int getHeaderId() {
		return R.layout.grow_item_head;
	}

	@Override
	protected String getStudentId() {
		return studentId;
	}

	private TranslateAnimation getAnimation() {
		// Slides in from one view-width to the left over 600 ms; setFillAfter keeps the final
		// position.
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(600);
		animation.setFillAfter(true);
		return animation;
	}
	/**
	 * Returns true only for the back key; GrowActivity finishes itself when it does.
	 */
	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
}
