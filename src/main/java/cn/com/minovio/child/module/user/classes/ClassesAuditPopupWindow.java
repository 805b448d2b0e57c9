/*
 * Builds a full-width popup from a layout whose inner panel is R.id.layout, showing the request
 * text above the user name, with accept, remove and cancel buttons. Accept and remove each build
 * an HttpAsyncTask on the studentParents path for the given student; they differ only in method
 * and in the audit flag. Both report through one Done callback, which shows a toast and, on
 * success, asks the Refreshable to reload before dismissing this popup.
 */
package cn.com.minovio.child.module.user.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;

/**
 * Bottom popup for one join request, laid out like ClassesManagePopupWindow. "通过" accepts it
 * (PUT rest /studentParents/{studentId}, parentsId, audit=true); "拒绝" removes the link as the
 * class list's delete does (DELETE /studentParents/{studentId}?parentsId=). Either reloads the
 * list and closes the popup on success.
 */
public class ClassesAuditPopupWindow extends PopupWindow {

	public ClassesAuditPopupWindow(final Refreshable refreshable, Context context, final long parentsId,
			final long studentId, String username, String text) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.classes_audit_popup, null);
		final View layoutView = view.findViewById(R.id.layout);
		// A tap above the panel closes the popup.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches that the buttons do not take arrive here, and all of them are consumed.
				// Only a finger lifted above the panel's top closes the popup; for example, y 100
				// with the panel starting at 400.
				if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < layoutView.getTop()) {
					dismiss();
				}
				return true;
			}
		});
		setContentView(view);

		((TextView) view.findViewById(R.id.text)).setText(text + "\n" + username);

		view.findViewById(R.id.pass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAsyncTask task = new HttpAsyncTask(v.getContext());
				task.setMessage("操作中...");
				task.setPath("/studentParents/" + studentId);
				// parentsId picks which parent's link to the student is acted on. Accept also
				// sends audit=true, while remove sends no flag and uses DELETE.
				task.addParameter("parentsId", Long.toString(parentsId));
				task.addParameter("audit", "true");
				task.put(new Done(refreshable, v.getContext()));
			}
		});
		view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAsyncTask task = new HttpAsyncTask(v.getContext());
				task.setMessage("操作中...");
				task.setPath("/studentParents/" + studentId);
				task.addParameter("parentsId", Long.toString(parentsId));
				task.delete(new Done(refreshable, v.getContext()));
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The popup spans the full width at its content's height, and is focusable so it takes
		// input focus while shown.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(android.R.style.Animation);
	}

	/**
	 * Done is an inner class, so its dismiss() closes the enclosing popup. The context it keeps is
	 * the clicked button's, used for the toasts.
	 */
	private class Done implements HttpAsyncTask.Callback {
		private Refreshable refreshable;
		private Context context;

		Done(Refreshable refreshable, Context context) {
			this.refreshable = refreshable;
			this.context = context;
		}

		@Override
		public void success(int statusCode, byte[] body) {
			Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
			// The list reloads before the popup closes. On failure both stay as they are, so the
			// user can try again.
			refreshable.refresh();
			dismiss();
		}

		@Override
		public void failure(int statusCode, byte[] body) {
			Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
		}
	}
}
