/*
 * Builds the popup's view and listeners in the constructor, so a caller only has to call
 * showAtLocation. Submit rejects empty text with a field error; otherwise it posts weiboId and
 * description. On success the popup closes and refreshable.refresh is called. On failure a toast
 * is shown and the popup stays open with the text kept for another try.
 */
package cn.com.minovio.child.module.school.weibo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.callback.CallbackDataSet;

/**
 * Bottom input for a comment on one weibo: POST rest /weiboComment (weiboId, description). On
 * success the screen showing the weibo reloads, which brings the new comment with it.
 */
public class WeiboCommentPopupWindow extends PopupWindow {

	/**
	 * replyUserId and replyUserName: every caller passes null, and nothing is read from them.
	 */
	public WeiboCommentPopupWindow(final Refreshable refreshable, WeiboCommentAdapter adapter, final long weiboId,
			Long replyUserId, String replyUserName, CallbackDataSet dataSet) {
		super(refreshable.getContext());
		// The Refreshable's context is used for the inflater, the strings, the toasts and the
		// request.
		final Context context = refreshable.getContext();
		View view = LayoutInflater.from(context).inflate(R.layout.weibo_comment_popup, null);
		setContentView(view);

		final EditText commentEdit = (EditText) view.findViewById(R.id.comment_text);
		TextView submit = (TextView) view.findViewById(R.id.comment_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String description = commentEdit.getText().toString();
				// An empty field counts as missing, but text made only of whitespace passes and is
				// posted.
				if (TextUtils.isEmpty(description)) {
					commentEdit.setError(context.getString(R.string.error_field_required));
					return;
				}
				HttpAsyncTask task = new HttpAsyncTask(context);
				task.setMessage("评论中...");
				task.setPath("/weiboComment");
				task.addParameter("weiboId", Long.toString(weiboId));
				task.addParameter("description", description);
				task.post(new HttpAsyncTask.Callback() {
					@Override
					public void success(int statusCode, byte[] body) {
						Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
						// Dismissed before the refresh, so the popup is gone by the time the
						// screen reloads.
						dismiss();
						refreshable.refresh();
					}

					@Override
					public void failure(int statusCode, byte[] body) {
						Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the EditText receive keyboard input; ADJUST_RESIZE lets the popup
		// anchored at the bottom move with the keyboard.
		setFocusable(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setAnimationStyle(android.R.style.Animation);
	}
}
