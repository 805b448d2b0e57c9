/*
 * Binds a list of microblog entries, each a JSONullableObject, to rows showing author, date,
 * class, text, image grid, likes and comments. Row actions reach the server through HttpAsyncTask:
 * teacher admins can delete an entry, and any user can toggle their like. After a like change, the
 * full like list for that row is fetched again and stored back into the entry. Each bind creates a
 * WeiboCommentAdapter that shares the refreshable host and this adapter, so the comment popup and
 * list can redraw this adapter through callNotifyDataSetChanged.
 */
package cn.com.minovio.child.module.school.weibo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.CallbackDataSet;
import cn.com.minovio.child.callback.DeleteCallback;
import cn.com.minovio.child.component.HeightListView;
import cn.com.minovio.child.module.ImageAdapter;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class WeiboAdapter extends AbstractAdapter implements CallbackDataSet {
	/**
	 * Host screen passed on to comment adapters and popups, and used to open the detail screen for
	 * a result.
	 */
	private Refreshable refreshable;

	public WeiboAdapter(Context context, final Refreshable refreshable) {
		super(context);
		this.refreshable = refreshable;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View v, ViewGroup viewGroup) {
		ViewHolder holder;
		// Views are looked up once per inflated row and kept in a ViewHolder tag; recycled rows
		// skip the lookups, but every listener below is set again because each one captures this
		// position's entry.
		if (v == null) {
			v = super.getLayoutInflater().inflate(R.layout.weibo_list, null);
			holder = new ViewHolder();

			holder.dateView = (TextView) v.findViewById(R.id.weibo_date);
			holder.titleView = (TextView) v.findViewById(R.id.weibo_title);
			holder.classesView = (TextView) v.findViewById(R.id.weibo_classes);
			holder.imageView = (ImageView) v.findViewById(R.id.weibo_image);
			holder.contentView = (TextView) v.findViewById(R.id.weibo_content);
			holder.commentText = (TextView) v.findViewById(R.id.comment);
			holder.zanText = (TextView) v.findViewById(R.id.zan);
			holder.feedbackText = (TextView) v.findViewById(R.id.weibo_feedback);
			holder.zansText = (TextView) v.findViewById(R.id.zans);
			holder.deleteText = (TextView) v.findViewById(R.id.weibo_delete);
			holder.moreLayout = (LinearLayout) v.findViewById(R.id.more);
			holder.gridView = (GridView) v.findViewById(R.id.weibo_pic_grid);
			holder.commentListView = (HeightListView) v.findViewById(R.id.comments);

			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		final JSONullableObject object = (JSONullableObject) getList().get(position);
		final List<JSONullableObject> zanList = object.getList("zanList");
		final List<JSONullableObject> commentList = object.getList("commentList");

		// createTime is read as epoch milliseconds and is also passed to the avatar and image
		// loaders.
		holder.dateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(object.getLong("createTime"))));

		holder.classesView.setText(object.getString("classesName"));
		if (object.getString("classesName") == null)
			holder.classesView.setVisibility(View.GONE);
		else
			holder.classesView.setVisibility(View.VISIBLE);
		holder.titleView.setText(object.getString("createUserName"));
		// A createUserType of 1 selects the 'parents' avatar folder; any other value falls back to
		// 'teacher'.
		Helper.displayImage(holder.imageView, object.getInt("createUserType") == 1 ? "parents" : "teacher", object.getLong("createUserId"), object.getLong("createTime"));
		// Delete is shown only to teacher admins, though its listener is attached on every row.
		if (Session.getInstance().isTeacherAdmin())
			holder.deleteText.setVisibility(View.VISIBLE);
		else
			holder.deleteText.setVisibility(View.GONE);
		holder.deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(v.getContext()).setTitle(R.string.weibo_delete).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						HttpAsyncTask task = new HttpAsyncTask(WeiboAdapter.this.getContext());
						task.setMessage("删除中...");
						task.setPath("/weibo/" + object.getLong("id"));
						task.delete(new DeleteCallback(WeiboAdapter.this.getContext()));
						// The entry is dropped from the list as soon as the DELETE is issued,
						// before its result arrives, so the row vanishes at once.
						WeiboAdapter.this.getList().remove(object);
						WeiboAdapter.this.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", null).show();

			}

		});
		// A fresh comment adapter is made on every bind; the same instance feeds both the inline
		// comment list and the comment popup.
		final WeiboCommentAdapter commentAdapter = new WeiboCommentAdapter(v.getContext(), refreshable, this);
		commentAdapter.setList(commentList);
		holder.commentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				WeiboCommentPopupWindow window = new WeiboCommentPopupWindow(refreshable, commentAdapter, object.getLong("id"), null, null, WeiboAdapter.this);
				window.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		holder.zanText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whether the user already likes this entry is read at click time and picks the
				// verb on the same path: DELETE to unlike, POST to like.
				final boolean zaned = isZaned(zanList);
				HttpAsyncTask task = new HttpAsyncTask(WeiboAdapter.this.getContext());
				task.setMessage("操作中...");
				task.setPath("/weiboZan/" + object.getLong("id") + "/zan");
				HttpAsyncTask.Callback callback = new HttpAsyncTask.Callback() {

					@Override
					public void success(int statusCode, byte[] body) {
						// After an unlike, the user's own entries are removed locally so the row
						// flips at once; getZanList then replaces the list with the server's copy
						// for this position.
						boolean zaned = isZaned(zanList);
						if (zaned) {
							for (Iterator<JSONullableObject> iterator = zanList.iterator(); iterator.hasNext();) {
								JSONullableObject obj = iterator.next();
								if (obj.getLong("userId") == Session.getInstance().getAuthedId())
									iterator.remove();
							}
						}
						getZanList(object.getLong("id") + "", position);
						WeiboAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void failure(int statusCode, byte[] body) {
						Toast.makeText(WeiboAdapter.this.getContext(), "操作失败", Toast.LENGTH_SHORT).show();
					}
				};
				if (zaned)
					task.delete(callback);
				else
					task.post(callback);

			}
		});
		holder.contentView.setText(object.getString("description"));
		holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				setClipBoard(object.getString("description"));
				Toast.makeText(v.getContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		holder.gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lifting a finger over the image grid opens the detail screen through the context
				// without a result, while a tap elsewhere on the row goes through refreshable with
				// request code 0; returning false lets the grid keep handling the touch.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(getContext(), WeiboDetailActivity.class);
					intent.putExtra("id", object.getLong("id"));
					getContext().startActivity(intent);
				}
				return false;
			}
		});
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), WeiboDetailActivity.class);
				intent.putExtra("id", object.getLong("id"));
				refreshable.startActivityForResult(intent, 0);
			}
		});
		ImageAdapter adapter = new ImageAdapter(super.getContext(), R.layout.weibo_pic_list);
		// The pic field is passed to ImageAdapter together with the entry id and creation time,
		// which it uses to build the image list.
		adapter.setSchoolImage("weibo", object.getLong("id"), object.getInt("pic"), object.getLong("createTime"));
		holder.gridView.setAdapter(adapter);
		UIUtils.setGridViewHeightBasedOnChildren(holder.gridView, 3);

		holder.commentListView.setAdapter(commentAdapter);
		UIUtils.setListViewHeightBasedOnChildren(holder.commentListView);

		// This value only drives the display; the click handler computes it again when tapped.
		boolean zaned = isZaned(zanList);
		holder.zanText.setCompoundDrawablesWithIntrinsicBounds(v.getContext().getResources().getDrawable(zaned ? R.drawable.zan_normal : R.drawable.zan_pressed), null, null, null);
		holder.zanText.setText(zaned ? "已赞" : "赞");
		if(zanList==null||zanList.size()==0){
			holder.zansText.setVisibility(View.GONE);
		}else{
			holder.zansText.setVisibility(View.VISIBLE);
			holder.zansText.setMovementMethod(LinkMovementMethod.getInstance());
			holder.zansText.setText(addZanClickablePart(zanList), TextView.BufferType.SPANNABLE);
		}
		// && binds tighter than ||, so the extra section shows when either list is non-empty and
		// hides only when both are null or empty.
		if ((zanList != null) && zanList.size() != 0 || (commentList != null) && commentList.size() != 0) {
			holder.moreLayout.setVisibility(View.VISIBLE);
		} else {
			holder.moreLayout.setVisibility(View.GONE);
		}

		return v;
	}

	@SuppressLint("NewApi")
	public void setClipBoard(String content) {
		// API 11 and later use the content ClipboardManager with a plain-text ClipData; older
		// devices fall back to the deprecated text ClipboardManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("label", content);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(content);
		}
	}

	class ViewHolder {
		TextView dateView;
		TextView classesView;
		TextView titleView;
		ImageView imageView;
		TextView contentView;
		TextView commentText;
		TextView zanText;
		TextView feedbackText;
		GridView gridView;
		LinearLayout moreLayout;
		TextView zansText;
		TextView deleteText;
		HeightListView commentListView;
	}

	/**
	 * True when any entry's userId equals the signed-in user's id; a null list counts as not
	 * liked.
	 */
	private boolean isZaned(List<JSONullableObject> zanList) {
		boolean zaned = false;
		if (zanList != null) {
			for (JSONullableObject object : zanList) {
				if (object.getLong("userId") == Session.getInstance().getAuthedId())
					zaned = true;
			}
		}
		return zaned;
	}

	/**
	 * Builds the liker line: a one-character placeholder drawn as the like icon, a space, then
	 * names separated by full-width commas, each coloured by a ClickableSpan. index tracks where
	 * the next name starts; for names A and Bob, A spans 2 to 3, the comma moves index to 4, and
	 * Bob spans 4 to 7. Entries with a null userName are skipped and do not count toward the
	 * separator check, so no leading or doubled comma appears.
	 */
	private SpannableStringBuilder addZanClickablePart(final List<JSONullableObject> zanList) {
		ImageSpan span = new ImageSpan(getContext(), R.drawable.weibo_zan_list);
		SpannableString spanStr = new SpannableString("p");
		spanStr.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		String summary = " ";
		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
		ssb.append(summary);
		int index = spanStr.length() + summary.length();
		int i = 0;
		for (JSONullableObject object : zanList) {
			final String userName = object.getString("userName");
			if (userName != null) {
				if (i > 0) {
					ssb.append("，");
					index++;
				}
				ssb.append(userName);
				ssb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(Color.parseColor("#3a8897"));
						ds.setUnderlineText(false); // 去掉下划线
					}
				}, index, index + userName.length(), 0);
				index += userName.length();
				i++;

			}
		}
		return ssb;
	}

	/**
	 * Fetches up to 1000 likers for one entry from page 0, replaces the zanList of the entry at
	 * the given position, and redraws; a failure is ignored and leaves the local list as it was.
	 */
	public void getZanList(String weiboId, final int position) {
		HttpAsyncTask task = new HttpAsyncTask(getContext());
		task.setMessage("操作中...");
		task.setPath("/weiboZan");
		task.addParameter("page", "0");
		task.addParameter("rows", "1000");
		task.addParameter("weiboId", weiboId);
		HttpAsyncTask.Callback callback = new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] body) {
				List<JSONullableObject> rowList = JSONUtils.nullableList(body);
				((JSONullableObject) getList().get(position)).setList("zanList", rowList);
				WeiboAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void failure(int statusCode, byte[] body) {
			}
		};
		task.get(callback);
	}

	@Override
	public void callNotifyDataSetChanged() {
		this.notifyDataSetChanged();
	}

}
