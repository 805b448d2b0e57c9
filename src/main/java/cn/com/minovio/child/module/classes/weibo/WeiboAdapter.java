/*
 * Binds each weibo entry, a JSONullableObject in the adapter's list, to a row that shows author,
 * date, text, images, likes and comments, and wires the row's actions. Deleting and liking go to
 * the server through HttpAsyncTask. A like toggle is followed by getZanList, which fetches the
 * full like list and stores it back into the same entry. UI changes are made by mutating the
 * shared list entries and calling notifyDataSetChanged, which runs getView again. CallbackDataSet
 * lets the comment adapter and popup, which receive this adapter, request the same redraw.
 */
package cn.com.minovio.child.module.classes.weibo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import cn.com.minovio.child.module.school.weibo.WeiboCommentAdapter;
import cn.com.minovio.child.module.school.weibo.WeiboCommentPopupWindow;
import cn.com.minovio.child.module.school.weibo.WeiboDetailActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class WeiboAdapter extends AbstractAdapter implements CallbackDataSet {
	/**
	 * Passed on to the comment adapter and popup, and used to open the detail screen for a result.
	 */
	private Refreshable refreshable;

	public WeiboAdapter(Context context, Refreshable refreshable) {
		super(context);
		this.refreshable = refreshable;
	}

	@SuppressLint("DefaultLocale") @Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// Each row is inflated once and its views are cached in a ViewHolder tag, so recycled rows
		// skip the findViewById lookups.
		if (view == null) {
			view = super.getLayoutInflater().inflate(R.layout.weibo_list, null);
			holder = new ViewHolder();
			holder.dateView = (TextView) view.findViewById(R.id.weibo_date);
			holder.titleView = (TextView) view.findViewById(R.id.weibo_title);
			holder.classesView = (TextView) view.findViewById(R.id.weibo_classes);
			holder.imageView = (ImageView) view.findViewById(R.id.weibo_image);
			holder.contentView = (TextView) view.findViewById(R.id.weibo_content);
			holder.commentText = (TextView) view.findViewById(R.id.comment);
			holder.zanText = (TextView) view.findViewById(R.id.zan);
			holder.feedbackText = (TextView) view.findViewById(R.id.weibo_feedback);
			holder.zansText = (TextView) view.findViewById(R.id.zans);
			holder.deleteText= (TextView) view.findViewById(R.id.weibo_delete);
			holder.moreLayout = (LinearLayout) view.findViewById(R.id.more);
			holder.gridView = (GridView) view.findViewById(R.id.weibo_pic_grid);
			holder.commentListView = (HeightListView) view.findViewById(R.id.comments);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The entry and its two lists are final because the listeners created below act on this
		// position's data.
		final JSONullableObject object = (JSONullableObject) super.getList().get(position);
		final List<JSONullableObject> zanList = object.getList("zanList");
		final List<JSONullableObject> commentList = object.getList("commentList");
		holder.dateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(object.getLong("createTime"))));
		holder.classesView.setText(object.getString("classesName"));
		// Entries without a class name hide the label instead of showing empty text.
		if (object.getString("classesName") == null) {
			holder.classesView.setVisibility(View.GONE);
		} else {
			holder.classesView.setVisibility(View.VISIBLE);
		}
		holder.titleView.setText(object.getString("createUserName"));
		// A createUserType of 1 passes "parents" to displayImage and any other value passes
		// "teacher". The user id and createTime are passed along with it.
		Helper.displayImage(holder.imageView, object.getInt("createUserType") == 1 ? "parents" : "teacher",
				object.getLong("createUserId"), object.getLong("createTime"));
		String id = "";
		if (Session.getInstance().isTeacher()) {
			id = Session.getInstance().getTeacher().getString("id");
		} else {
			id = Session.getInstance().getParents().getString("id");
		}
		// Teachers see delete on every post. A parent sees it only when the post's createUserId
		// string equals their own id.
		if (!Session.getInstance().isTeacher() && !object.getString("createUserId").equals(id)) {
			holder.deleteText.setVisibility(View.GONE);
		} else {
			holder.deleteText.setVisibility(View.VISIBLE);
		}
		holder.deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(v.getContext()).setTitle(R.string.weibo_delete).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HttpAsyncTask task = new HttpAsyncTask(getContext());
						task.setMessage("删除中...");
						task.setPath("/weibo/" + object.getLong("id"));
						// The DELETE request is started here, and the row is taken out of the list
						// right after, without waiting for DeleteCallback.
						task.delete(new DeleteCallback(getContext()));
						// 删除UI中项
						getList().remove(object);
						notifyDataSetChanged();
					}
				}).setNegativeButton("取消",	null).show();
			}
		});

		// A new comment adapter is built on each bind from this entry's comment list. The inline
		// list and the comment popup share it.
		final WeiboCommentAdapter commentAdapter = new WeiboCommentAdapter(view.getContext(), refreshable, this);
		commentAdapter.setList(commentList);
		holder.commentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeiboCommentPopupWindow popupWindow = new WeiboCommentPopupWindow(refreshable, commentAdapter, object.getLong("id"), null, null, WeiboAdapter.this);
				popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		holder.zanText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current state decides the request. If the session user already appears in
				// zanList, it is a DELETE (unlike); otherwise it is a POST (like).
				final boolean zaned = isZaned(zanList);
				HttpAsyncTask task = new HttpAsyncTask(getContext());
				task.setMessage("操作中...");
				task.setPath("/weiboZan/" + object.getLong("id") + "/zan");
				HttpAsyncTask.Callback callback = new HttpAsyncTask.Callback() {
					@Override
					public void success(int statusCode, byte[] response) {
						// On success, the user's own entries are dropped locally if present.
						// getZanList then reloads the whole list for this position, which also
						// picks up a new like.
						boolean zaned = isZaned(zanList);
						if (zaned) {
							Iterator<JSONullableObject> iterator = zanList.iterator();
							while (iterator.hasNext()) {
								JSONullableObject zanObject = iterator.next();
								// iterator.remove allows removal while looping; removing from the
								// list inside a for-each would throw
								// ConcurrentModificationException.
								if (zanObject.getLong("userId") == Session.getInstance().getAuthedId()) {
									iterator.remove();
								}
							}
						}
						getZanList(""+object.getLong("id"),position);
						Toast.makeText(getContext(), "操作成功", Toast.LENGTH_SHORT).show();
						notifyDataSetChanged();
					}
					@Override
					public void failure(int statusCode, byte[] response) {
						Toast.makeText(getContext(), "操作失败", Toast.LENGTH_SHORT).show();
					}
				};
				if (zaned) {
					task.delete(callback);
				} else {
					task.post(callback);
				}
			}
		});
		holder.contentView.setText(object.getString("description"));
		holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				setClipBoard(object.getString("description"));
				Toast.makeText(v.getContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		holder.gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Taps on the image grid open the detail screen on ACTION_UP. Returning false lets
				// the touch go on to the grid.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(getContext(), WeiboDetailActivity.class);
					intent.putExtra("id", object.getLong("id"));
					getContext().startActivity(intent);
				}
				return false;
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), WeiboDetailActivity.class);
				intent.putExtra("id", object.getLong("id"));
				// Unlike the grid tap, a row tap starts the detail screen for a result through
				// refreshable, with request code 0.
				refreshable.startActivityForResult(intent, 0);
			}
		});
		ImageAdapter adapter = new ImageAdapter(super.getContext(), R.layout.weibo_pic_list);
		// The image adapter receives the post id, its pic count and createTime to build the image
		// list.
		adapter.setSchoolImage("weibo", object.getLong("id"), object.getInt("pic"), object.getLong("createTime"));
		holder.gridView.setAdapter(adapter);
		UIUtils.setGridViewHeightBasedOnChildren(holder.gridView, 3);
		holder.commentListView.setAdapter(commentAdapter);
		UIUtils.setListViewHeightBasedOnChildren(holder.commentListView);
		boolean zaned = isZaned(zanList);
		// The icon and the label both follow isZaned. A liked post shows "已赞" with zan_normal, and
		// an unliked one shows "赞" with zan_pressed.
		holder.zanText.setCompoundDrawablesWithIntrinsicBounds(view.getContext().getResources().getDrawable(zaned?R.drawable.zan_normal:R.drawable.zan_pressed), null, null, null);
		holder.zanText.setText(zaned?"已赞":"赞");
		// The liker-names line appears only when there is at least one like. LinkMovementMethod
		// lets the ClickableSpans receive taps.
		if (zanList == null || zanList.size() == 0) {
			holder.zansText.setVisibility(View.GONE);
		} else {
			holder.zansText.setVisibility(View.VISIBLE);
			holder.zansText.setMovementMethod(LinkMovementMethod.getInstance());
			holder.zansText.setText(addZanClickablePart(zanList), TextView.BufferType.SPANNABLE);
		}
		// The area that holds likes and comments is hidden only when both lists are null or empty.
		if ((zanList == null || zanList.size() == 0) && (commentList == null || commentList.size() == 0)) {
			holder.moreLayout.setVisibility(View.GONE);
		} else {
			holder.moreLayout.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * 复制文字到剪切版
	 *
	 * @param text
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void setClipBoard(String text) {
		// API 11 and later use the content ClipboardManager with a ClipData. Older versions fall
		// back to android.text.ClipboardManager.setText.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 得到剪贴板管理器
			ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("label", text);
			clip.setPrimaryClip(clipData);
		} else {
			android.text.ClipboardManager clip = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(text); // 复制文字到剪切版
		}
	}

	/**
	 * Returns true when any entry's userId equals the session's authed id, and false for a null
	 * list. Every entry is scanned, even after a match.
	 */
	private boolean isZaned(List<JSONullableObject> zanList) {
		boolean zaned = false;
		if (zanList != null) {
			for (JSONullableObject zan : zanList) {
				if (zan.getLong("userId") == Session.getInstance().getAuthedId()) {
					zaned = true;
				}
			}
		}
		return zaned;
	}

	/**
	 * Builds "p", then a space, then the names joined by "，". The "p" is drawn as the like icon,
	 * and each name gets a colored, non-underlined ClickableSpan whose click does nothing.
	 */
	private SpannableStringBuilder addZanClickablePart(List<JSONullableObject> zanList) {
		ImageSpan span = new ImageSpan(getContext(),R.drawable.weibo_zan_list);
		SpannableString spanStr = new SpannableString("p");
		spanStr.setSpan(span,0,1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		String summary = " ";
		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
		ssb.append(summary);

		// index marks where the next name starts: 1 for the icon plus the one-space summary gives
		// 2. For the names "A" and "Bc" the text is "p A，Bc". "A" spans 2-3, the comma moves index
		// to 4, and "Bc" spans 4-6.
		int index = summary.length() + 1;
		int n = 0;
		for (JSONullableObject zan : zanList) {
			String userName = zan.getString("userName");
			// Entries with a null userName are skipped and do not count toward n, so no extra
			// separator is added for them.
			if (userName != null) {
				if (n > 0) {
					ssb.append("，");
					index++;
				}
				ssb.append(userName);
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(Color.parseColor("#3a8897"));
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {
					}
				};
				ssb.setSpan(clickableSpan, index, index + userName.length(), 0);
				index += userName.length();
				n++;
			}
		}
		return ssb;
	}

	/**
	 * 刷新赞列表
	 * @param weiboId
	 * @param position
	 */
	public void getZanList(String weiboId,final int position) {
		// Requests page 0 with up to 1000 like rows for weiboId. On success it replaces the
		// zanList of the entry at position and redraws; on failure the entry stays unchanged.
		HttpAsyncTask task = new HttpAsyncTask(getContext());
		task.setMessage("操作中...");
		task.setPath("/weiboZan");
		task.addParameter("page", "0");
		task.addParameter("rows", "1000");
		task.addParameter("weiboId",weiboId);
		HttpAsyncTask.Callback callback = new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] response) {
				List<JSONullableObject> rowList = JSONUtils.nullableList(response);
				// The entry is looked up again by the position captured when the row was bound.
				JSONullableObject weibo=(JSONullableObject) getList().get(position);
				weibo.setList("zanList", rowList);
				notifyDataSetChanged();
			}
			@Override
			public void failure(int statusCode, byte[] response) {
			}
		};
		task.get(callback);
	}

	/**
	 * Reached through the CallbackDataSet interface; it only redraws the rows.
	 */
	@Override
	public void callNotifyDataSetChanged() {
		notifyDataSetChanged();
	}

	/**
	 * Holds one inflated row's views so getView can rebind them without searching the layout
	 * again.
	 */
	class ViewHolder {
		TextView dateView;
		TextView titleView;
		TextView classesView;
		ImageView imageView;
		TextView contentView;
		TextView commentText;
		TextView zanText;
		LinearLayout moreLayout;
		TextView feedbackText;
		TextView zansText;
		TextView deleteText;
		GridView gridView;
		HeightListView commentListView;
	}
}
