/*
 * Shows a student page inside a pull-to-refresh scroll view: a profile header added to a main
 * list, plus a separate summary list. Paging works the same way as in the list fragment: num is
 * reset by refresh() and incremented by refreshMore() before getUrl() appends page and rows. Each
 * response in ok() is split, with entries whose "type" is 1 going to the summary adapter and the
 * rest going to the main adapter. Both lists' heights are then recomputed so they can sit inside
 * the scroll view. refresh() also calls setHead(), which loads the student record into the header
 * views.
 */
package cn.com.minovio.child;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.component.CircleBitmapDisplayer;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class RefreshableScrollFragment extends RefreshableFragment {

	/**
	 * Set only in onCreateView when getScrollId() is non-zero, and also used by the paging
	 * callback and backToTop().
	 */
	protected PullToRefreshScrollView scrollView;
	protected ListView listView;
	protected ListView summaryList;
	protected ImageView image;
	protected TextView gender;
	protected TextView age;
	protected TextView name;
	/**
	 * Rebuilt on every ok() call, so it holds only the current response's type-1 entries.
	 */
	protected List<JSONullableObject> summaryListData;

	protected abstract String url();

	protected abstract int getScrollId();

	protected abstract int getHeaderId();

	protected abstract int getListId();

	protected abstract int getSummaryListId();

	protected abstract String getStudentId();

	protected abstract AbstractAdapter getAdapter();

	protected abstract AbstractAdapter getSummaryAdapter();

	// 接下来是平台通用的变量
	protected long num = 0;
	protected long all = 0;

	protected String getUrl(String http) {
		String path;
		if (http.startsWith("http:")) {
			path = http;
		} else {
			path = ChildApplication.education.getRestUrl() + http;
		}
		// Example: "/growth" on page 3 gives base + "/growth?page=3&rows=10", and a URL already
		// containing '?' gets "&page=3&rows=10".
		return http.indexOf('?') == -1 ? path + "?page=" + num + "&rows="
				+ row() : path + "&page=" + num + "&rows=" + row();
	}

	@Override
	protected String getUrl() {
		return url() == null ? null : getUrl(url());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// With an id of 0, none of the views, header fields or listeners below are set.
		if (getScrollId() != 0) {
			PullToRefreshScrollView scrollView = (PullToRefreshScrollView) view
					.findViewById(getScrollId());
			listView = (ListView) view.findViewById(getListId());
			summaryList = (ListView) view.findViewById(getSummaryListId());
			
			// Inflated with no parent and added as a fixed header above the summary rows.
			View summaryListheadView = LayoutInflater.from(getActivity()).inflate(R.layout.grow_tag_list_headview, null);
			summaryList.addHeaderView(summaryListheadView);
			
			// 设置头部
			View headView = LayoutInflater.from(getActivity()).inflate(
					getHeaderId(), null);
			image = (ImageView) headView.findViewById(R.id.image);
			gender = (TextView) headView.findViewById(R.id.gender);
			age = (TextView) headView.findViewById(R.id.age);
			name = (TextView) headView.findViewById(R.id.name);
			// 设置内部头部
			listView.addHeaderView(headView);
			// Only the pull-up gesture is enabled, which pages forward through refreshMore().
			scrollView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
			listView.setAdapter(getAdapter());
			summaryList.setAdapter(getSummaryAdapter());
			this.scrollView = scrollView;

			scrollView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ScrollView> refreshView) {
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(
											DateUtils.formatDateTime(
													refreshView.getContext(),
													System.currentTimeMillis(),
													DateUtils.FORMAT_SHOW_TIME
															| DateUtils.FORMAT_SHOW_DATE
															| DateUtils.FORMAT_ABBREV_ALL));
							RefreshableScrollFragment.this.refresh();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ScrollView> refreshView) {
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(
											DateUtils.formatDateTime(
													refreshView.getContext(),
													System.currentTimeMillis(),
													DateUtils.FORMAT_SHOW_TIME
															| DateUtils.FORMAT_SHOW_DATE
															| DateUtils.FORMAT_ABBREV_ALL));
							RefreshableScrollFragment.this.refreshMore();

						}

					});
		}
		return view;
	}

	@Override
	public void refresh(AuthorizedCallback authorized) {
		// Unlike refresh(), this overload does not reload the header.
		num = 0;
		super.refresh(authorized);

	}

	@Override
	public void refresh() {
		num = 0;
		super.refresh();

		// Runs after the base refresh and loads the profile as its own request.
		setHead();
	}

	// 一次取多少行
	protected long row() {
		return 10;
	}

	public void refreshMore() {

		num++;

		if (getUrl() != null) {
			HttpAsyncTask task = new HttpAsyncTask(getContext());

			task.setUrl(getUrl());
			// The callback is given scrollView rather than a list, and isPart=true makes ok()
			// append the main list.
			task.get(new AuthorizedCallback(this, scrollView) {

				@Override
				public void logined(byte[] data) {
					RefreshableScrollFragment.this.ok(data, true);
				}

			});
		}
	}

	@Override
	protected void ok(byte[] data, boolean isPart) {
		if (scrollView != null) {
			scrollView.onRefreshComplete();
		}
		try {
			List<JSONullableObject> jList = JSONUtils.nullableList(data);
			summaryListData = new ArrayList<JSONullableObject>();

			List<JSONullableObject> list = getAdapter().getList();

			List<JSONullableObject> summarylist = getSummaryAdapter()
					.getList();

			if (jList != null) {
				// 类型为 1 的条目移入摘要列表
				for (Iterator<JSONullableObject> iterator = jList.iterator(); iterator
						.hasNext();) {
					JSONullableObject jsonNullableObject = iterator.next();
					// Example: the response [A type 1, B type 0, C type 1] leaves the summary list
					// as [A, C] and the main list as [B].
					if (jsonNullableObject.getInt("type") == 1) {

						summaryListData.add(jsonNullableObject);

						// Removed through the iterator so the entry is not also shown in the main
						// list, and so the loop does not fail.
						iterator.remove();
					}

				}
				if (list == null) {
					getAdapter().setList(jList);
				} else {
					if (isPart) {
						list.addAll(jList);
					} else {
						getAdapter().setList(jList);
					}
				}
				// All three branches replace the summary list, so it never accumulates across
				// pages.
				if (summarylist == null) {
					getSummaryAdapter().setList(summaryListData);
				} else {
					if (isPart) {
						getSummaryAdapter().setList(summaryListData);

					} else {
						getSummaryAdapter().setList(summaryListData);
					}
				}
			}
			getAdapter().notifyDataSetChanged();
			getSummaryAdapter().notifyDataSetChanged();
		} catch (Exception e) {
		}

		// Runs after the try block, so heights are recomputed even if parsing threw.
		UIUtils.setListViewHeightBasedOnChildren(listView);
		UIUtils.setListViewHeightBasedOnChildren(summaryList);
	}

	
	@Override
	protected void okGrow(byte[] data, boolean isPart){
		// Sends data through the base class's ok(), skipping the type split done here.
		super.ok(data, isPart);
	};

	private void setSummaryList() {
		HttpAsyncTask task = new HttpAsyncTask(getActivity());

		task.setPath("/grow/summary");
		task.addParameter("studentId", getStudentId());
		task.get(new HttpAsyncTask.Callback() {

			@Override
			public void success(int statusCode, byte[] data) {
				// Keeps every entry except those with type 0, and sets the list without calling
				// notifyDataSetChanged.
				List<JSONullableObject> jList = JSONUtils.nullableList(data);

				for (Iterator<JSONullableObject> iterator = jList.iterator(); iterator
						.hasNext();) {
					JSONullableObject js = iterator.next();
					if (js.getInt("type") == 0) {
						iterator.remove();
					}

				}
				getSummaryAdapter().setList(jList);

			}

			@Override
			public void failure(int statusCode, byte[] data) {
			}
		});

	}

	private void setHead() {
		HttpAsyncTask task = new HttpAsyncTask(getActivity());

		task.setPath("/student/" + getStudentId());

		task.get(new HttpAsyncTask.Callback() {

			@Override
			public void success(int statusCode, byte[] data) {
				JSONullableObject obj = new JSONullableObject(data);

				name.setText(obj.getString("name").toString());
				if (obj.getString("gender") != null) {
					// A value of "1" shows male; any other non-null value shows female.
					gender.setText(obj.getString("gender").equals("1") ? "男"
							: "女");
				}
				if (obj.getString("birthday") != null) {
					String mDate = obj.getString("birthday");
					Date date = new Date();

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

					try {
						Date d = sdf.parse(mDate);

						// getYear() counts from 1900 on both dates, so the offset cancels out. If
						// the current month is after the birth month, the full year difference is
						// shown; otherwise one is subtracted. Example: a difference of 5 with
						// birth month 3 shows 5 when the current month is 5, and 4 when it is 3,
						// because the same month counts as not yet passed.
						int age_num = date.getYear() - d.getYear();
						int months = (date.getMonth() - d.getMonth());
						if (months > 0) {
							age.setText(age_num + "");
						} else {
							age.setText((age_num - 1) + "");
						}
					} catch (ParseException e) {
						// On a bad birthday format, the age text keeps its previous value.
						e.printStackTrace();
					}
				}
				// The same placeholder image is shown while loading, for an empty URI and on
				// failure. The photo is drawn as a circle after a one-second delay, with no memory
				// or disk caching.
				DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.grow_image)
						.displayer(new CircleBitmapDisplayer())
						.showImageForEmptyUri(R.drawable.grow_image)
						.showImageOnFail(R.drawable.grow_image)
						.resetViewBeforeLoading(false).delayBeforeLoading(1000)
						.cacheInMemory(false).cacheOnDisk(false)
						.considerExifParams(false)
						.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
						.build();

				// The URL is file base + "/" + schoolId + "/student/" + id + ".jpg?" + updateTime,
				// so a new updateTime produces a different URL.
				ImageLoader.getInstance().displayImage(
						ChildApplication.education.getFileUrl() + "/"
								+ obj.getLong("schoolId") + "/student/"
								+ obj.getLong("id") + ".jpg" + "?"
								+ obj.getLong("updateTime"), image, mOptions);
			}

			@Override
			public void failure(int statusCode, byte[] data) {

			}
		});
	}

	// 回到顶部
	public void backToTop() {
		// Requires onCreateView to have set scrollView.
		scrollView.getRefreshableView().smoothScrollTo(0, 0);
	}

}
