/*
 * Fetches one weibo through RefreshableActivity: getPath builds "/weibo/{id}" from the extra, and
 * ok fills every view from each response. A like, or a comment posted through the popup, calls
 * refresh, which reloads the whole weibo. A deleted comment only calls callNotifyDataSetChanged.
 * The activity is its own CallbackDataSet, so the comment adapter can make it re-measure the
 * comment list, whose height is set from its rows.
 */
package cn.com.minovio.child.module.school.weibo;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.CallbackDataSet;
import cn.com.minovio.child.component.HeightListView;
import cn.com.minovio.child.module.ImageAdapter;
import cn.com.minovio.child.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One weibo, from rest /weibo/{id} (extra "id"): author, time, class, text, pictures, likes and
 * comments. Like and comment work as in the list rows; after either the weibo is reloaded.
 */
public class WeiboDetailActivity extends RefreshableActivity implements CallbackDataSet {
	private TextView dateView;
	private TextView titleView;
	private TextView classesView;
	private ImageView imageView;
	private TextView contentView;
	private TextView zanText;
	private TextView zansText;
	private TextView commentText;
	private GridView gridView;
	private HeightListView commentListView;
	private ToggleButton favoriteButton;
	private ImageAdapter imageAdapter;
	private WeiboCommentAdapter commentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dateView = (TextView) findViewById(R.id.weibo_date);
		titleView = (TextView) findViewById(R.id.weibo_title);
		classesView = (TextView) findViewById(R.id.weibo_classes);
		imageView = (ImageView) findViewById(R.id.weibo_image);
		contentView = (TextView) findViewById(R.id.weibo_content);
		zanText = (TextView) findViewById(R.id.zan);
		zansText = (TextView) findViewById(R.id.zans);
		commentText = (TextView) findViewById(R.id.comment);
		gridView = (GridView) findViewById(R.id.weibo_pic_grid);
		commentListView = (HeightListView) findViewById(R.id.comments);
		favoriteButton = (ToggleButton) findViewById(R.id.favorite);
		// Adapters are attached once here; ok only replaces their data, so a refresh never
		// rebuilds them.
		imageAdapter = new ImageAdapter(this, R.layout.weibo_pic_list);
		gridView.setAdapter(imageAdapter);
		// this fills three roles: the context, the Refreshable screen and the CallbackDataSet that
		// re-measures the list.
		commentAdapter = new WeiboCommentAdapter(this, this, this);
		commentListView.setAdapter(commentAdapter);
	}

	@Override
	protected String getPath() {
		// A missing id gives 0, so the request goes to "/weibo/0".
		return "/weibo/" + getIntent().getLongExtra("id", 0);
	}

	@Override
	protected void ok(byte[] data, boolean more) {
		final JSONullableObject object = new JSONullableObject(data);
		// A toString of null is taken as a failed load: a toast is shown and the screen closes
		// before any view is touched.
		if (object.toString() == null) {
			Toast.makeText(this, "内容获取失败(消息是否已被删除？)", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Captured as final, so the like, comment and favourite handlers built below use this
		// load's id.
		final long id = object.getLong("id");
		dateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(object.getLong("createTime"))));
		titleView.setText(object.getString("createUserName"));
		classesView.setText(object.getString("classesName"));
		// The class label is hidden when the weibo has no class name.
		classesView.setVisibility(object.getString("classesName") == null ? View.GONE : View.VISIBLE);
		// A createUserType of 1 picks the "parents" image path, and any other value picks
		// "teacher".
		Helper.displayImage(imageView, object.getInt("createUserType") == 1 ? "parents" : "teacher",
				object.getLong("createUserId"), object.getLong("createTime"));
		contentView.setText(object.getString("description"));

		// The picture count and createTime go to the image adapter; the grid height is then
		// recomputed from its children, because the number of pictures changes from one weibo to
		// the next.
		imageAdapter.setSchoolImage("weibo", id, object.getInt("pic"), object.getLong("createTime"));
		imageAdapter.notifyDataSetChanged();
		UIUtils.setGridViewHeightBasedOnChildren(gridView, 3);

		// Comments arrive embedded in the weibo; callNotifyDataSetChanged then redraws and
		// re-measures the list, the same path a delete takes.
		commentAdapter.setList(object.getList("commentList"));
		callNotifyDataSetChanged();

		List<JSONullableObject> zanList = object.getList("zanList");
		// Computed once per load and captured by the like handler, so a tap toggles from the state
		// shown; the label changes only after success calls refresh.
		final boolean zaned = isZaned(zanList);
		zanText.setText(zaned ? "已赞" : "赞");
		StringBuilder names = new StringBuilder();
		if (zanList != null) {
			for (JSONullableObject zan : zanList) {
				if (zan.getString("userName") != null) {
					// Names are joined with a full-width comma, and entries without a userName are
					// skipped; for example "A", null, "B" gives "A，B".
					names.append(names.length() == 0 ? "" : "，").append(zan.getString("userName"));
				}
			}
		}
		zansText.setText(names);
		// An empty result hides the line, including when zanList is null.
		zansText.setVisibility(names.length() == 0 ? View.GONE : View.VISIBLE);
		zanText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAsyncTask task = new HttpAsyncTask(WeiboDetailActivity.this);
				task.setMessage("操作中...");
				task.setPath("/weiboZan/" + id + "/zan");
				HttpAsyncTask.Callback callback = new HttpAsyncTask.Callback() {
					@Override
					public void success(int statusCode, byte[] body) {
						refresh();
					}

					@Override
					public void failure(int statusCode, byte[] body) {
						Toast.makeText(WeiboDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					}
				};
				// Already liked sends DELETE to the same path, and not yet liked sends POST.
				if (zaned) {
					task.delete(callback);
				} else {
					task.post(callback);
				}
			}
		});
		commentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two nulls fill the reply user id and the reply user name.
				WeiboCommentPopupWindow window = new WeiboCommentPopupWindow(WeiboDetailActivity.this, commentAdapter, id,
						null, null, WeiboDetailActivity.this);
				window.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		// Weibo favourites are listed under "weibo" in FavoriteActivity.
		if (Session.getInstance().isLogined()) {
			Helper.favorite(this, "weibo_child", id, object.getString("description"), object.getLong("createTime"),
					favoriteButton, true);
		}
	}

	/**
	 * Linear scan comparing each entry's userId with the logged-in user's id; a null list counts
	 * as not liked.
	 */
	private boolean isZaned(List<JSONullableObject> zanList) {
		if (zanList != null) {
			for (JSONullableObject zan : zanList) {
				if (zan.getLong("userId") == Session.getInstance().getAuthedId()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void callNotifyDataSetChanged() {
		commentAdapter.notifyDataSetChanged();
		// The list's height is set from its rows, so it is recomputed after every data change, for
		// example when a delete removes a row.
		UIUtils.setListViewHeightBasedOnChildren(commentListView);
	}

	@Override
	protected int getTitleId() {
		return R.string.weibo_detail;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_weibo_detail;
	}
}
