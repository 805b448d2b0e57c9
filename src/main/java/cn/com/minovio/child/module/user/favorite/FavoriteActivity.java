/*
 * Shows the user's favorites as three short lists (news, weibo and notice), all filled from one
 * GET to /favorite. onCreate binds each ListView to its adapter and gives the three "more" labels
 * one shared listener. That listener opens FavoriateListActivity for a result, with a buttonId
 * that names the section. refresh() sends the request, and FavoriteCallback splits the returned
 * objects by moduleName into the three adapters, then resizes each ListView. When the list screen
 * returns result code 0, the whole page is fetched again.
 */
package cn.com.minovio.child.module.user.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends RefreshableActivity {
	/**
	 * Used both as the request code sent to FavoriateListActivity and as the result code that
	 * onActivityResult tests. Its value 0 equals Activity.RESULT_CANCELED, so a child that
	 * finishes without setting a result also triggers a reload.
	 */
	private final int REFRESH = 0;
	private ListView newsList;
	private ListView noticeList;
	private ListView weiboList;
	private NewsAdapter newsAdapter;
	private NoticeAdapter noticeAdapter;
	private WeiboAdapter weiboAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.favorite;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newsList = (ListView) findViewById(R.id.news_list);
		noticeList = (ListView) findViewById(R.id.notice_list);
		weiboList = (ListView) findViewById(R.id.weibo_list);

		// The adapters are kept in fields because FavoriteCallback replaces their lists on every
		// successful fetch.
		newsAdapter = new NewsAdapter(this, 3, this);
		noticeAdapter = new NoticeAdapter(this, 3);
		weiboAdapter = new WeiboAdapter(this, 3);
		newsList.setAdapter(newsAdapter);
		noticeList.setAdapter(noticeAdapter);
		weiboList.setAdapter(weiboAdapter);

		TextView news_more = (TextView) findViewById(R.id.news_more);
		TextView weibo_more = (TextView) findViewById(R.id.weibo_more);
		TextView notice_more = (TextView) findViewById(R.id.notice_more);
		// One listener serves all three labels and tells them apart by view id. The buttonId extra
		// is 0 for news, 1 for weibo and 2 for notice.
		MoreClickListener listener = new MoreClickListener();
		news_more.setOnClickListener(listener);
		weibo_more.setOnClickListener(listener);
		notice_more.setOnClickListener(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, so what decides a reload is the value the
		// child returns.
		switch (resultCode) {
		case REFRESH:
			refresh();
			break;

		default:
			break;
		}
	}

	class MoreClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.notice_more) {
				Intent intent = new Intent();
				intent.setClass(FavoriteActivity.this, FavoriateListActivity.class);
				intent.putExtra("buttonId", 2);
				startActivityForResult(intent, REFRESH);
			}
			if (view.getId() == R.id.weibo_more) {
				Intent intent = new Intent();
				intent.setClass(FavoriteActivity.this, FavoriateListActivity.class);
				intent.putExtra("buttonId", 1);
				startActivityForResult(intent, REFRESH);
			}
			if (view.getId() == R.id.news_more) {
				Intent intent = new Intent();
				intent.setClass(FavoriteActivity.this, FavoriateListActivity.class);
				intent.putExtra("buttonId", 0);
				startActivityForResult(intent, REFRESH);
			}
		}
	}

	class FavoriteCallback implements HttpAsyncTask.Callback {

		@Override
		public void success(int statusCode, byte[] b) {
			List<JSONullableObject> list = JSONUtils.nullableList(b);
			List<JSONullableObject> listNews = new ArrayList<JSONullableObject>();
			List<JSONullableObject> listWeibo = new ArrayList<JSONullableObject>();
			List<JSONullableObject> listNotice = new ArrayList<JSONullableObject>();
			// Each object is tested against all three substrings separately. A moduleName such as
			// "news_weibo" lands in two lists, and a name that matches none is dropped.
			for (JSONullableObject object : list) {
				if (object != null) {
					if (object.getString("moduleName").contains("news")) {
						listNews.add(object);
					}
					if (object.getString("moduleName").contains("weibo")) {
						listWeibo.add(object);
					}
					if (object.getString("moduleName").contains("notice")) {
						listNotice.add(object);
					}
				} else {
					// There is one toast for each null entry, and the loop goes on with the
					// remaining objects.
					Toast.makeText(getContext(), "请添加收藏后再查看收藏页面。", Toast.LENGTH_SHORT).show();
				}
			}

			// A section that returned items shows them; one left without items is emptied and
			// goes back to the height of an empty list.
			if (listNews.size() > 0) {
				// The adapter gets its new list and is notified before UIUtils runs, so the height
				// is worked out from the new rows.
				newsAdapter.setList(listNews);
				newsAdapter.notifyDataSetChanged();
				// set layout
				UIUtils.setListViewHeightBasedOnChildren(newsList);
			} else {
				newsAdapter.setList(listNews);
				// An empty section still gets its empty list, which clears rows left from an
				// earlier fetch. WRAP_CONTENT replaces any height set on a previous fill.
				newsList.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				newsAdapter.notifyDataSetChanged();
			}
			if (listWeibo.size() > 0) {
				weiboAdapter.setList(listWeibo);
				weiboAdapter.notifyDataSetChanged();
				UIUtils.setListViewHeightBasedOnChildren(weiboList);
			} else {
				weiboAdapter.setList(listWeibo);
				weiboList.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				weiboAdapter.notifyDataSetChanged();
			}
			if (listNotice.size() > 0) {
				noticeAdapter.setList(listNotice);
				noticeAdapter.notifyDataSetChanged();
				UIUtils.setListViewHeightBasedOnChildren(noticeList);
			} else {
				noticeAdapter.setList(listNotice);
				noticeList.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				noticeAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void failure(int statusCode, byte[] b) {
			// A failed request only toasts the numeric status code, for example "500". The lists
			// keep whatever they showed before.
			Toast.makeText(FavoriteActivity.this, statusCode + "", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public int getTitleId() {
		return R.string.favorite;
	}

	@Override
	public void refresh() {
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(this);
		httpAsyncTask.setPath("/favorite");
		// Only page 0 with rows=3 is requested here; the longer lists are opened through the
		// "more" labels.
		httpAsyncTask.addParameter("page", "0");
		httpAsyncTask.addParameter("rows", "3");
		httpAsyncTask.get(new FavoriteCallback());
	}

}
