/*
 * Bottom sheet for one parent of a class that shows the name and phone number. It offers to dial
 * that number, or to delete the parent's link to a student with an HTTP DELETE. Each action asks
 * for confirmation in an AlertDialog first. A successful delete shows a toast, asks the
 * Refreshable to reload and closes the sheet. Touching above the inner layout, or pressing cancel,
 * also closes it.
 */
package cn.com.minovio.child.module.user.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

public class ClassesManagePopupWindow extends PopupWindow {

	/**
	 * The number shown and dialled; callers pass the account username here.
	 */
	private String phone;
	private String name;
	private View view;
	private View layoutView;
	private long parentsId;
	private long studentId;

	@SuppressWarnings("deprecation")
	public ClassesManagePopupWindow(final Refreshable refreshable,
			Context context, long parentsId, long studentId,
			String phone, String name) {
		super(context);

		this.phone = phone;
		this.name = name;
		this.parentsId = parentsId;
		this.studentId = studentId;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.classes_manage_popup, null);
		layoutView = view.findViewById(R.id.layout);

		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// layoutView's top edge within the full content view; touches above it count as
				// outside the sheet. With a top of 400 and a finger lifted at y 120, the sheet
				// closes; lifted at 450, it stays open.
				int height = layoutView.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true to consume every touch on the root view, including down and move
				// events.
				return true;
			}
		});

		setContentView(view);

		TextView phone_num = (TextView) view.findViewById(R.id.phone_num);
		phone_num.setText(name + ": " + phone);
		phone_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(v.getContext())
						.setTitle("确定呼叫？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// ACTION_DIAL with a tel: URI opens the dialler with the
										// number filled in, without placing the call.
										Intent intent = new Intent(
												Intent.ACTION_DIAL, Uri
														.parse("tel:" + ClassesManagePopupWindow.this.phone));
										getContentView().getContext()
												.startActivity(intent);
									}

								}).setNegativeButton("取消", null).show();
			}
		});

		TextView deleteButton = (TextView) view.findViewById(R.id.delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				new AlertDialog.Builder(v.getContext())
						.setTitle("确定删除？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										HttpAsyncTask task = new HttpAsyncTask(
												getContentView().getContext());
										task.setMessage("操作中...");
										// The student id goes in the path and the parent id goes
										// in a parameter. For example, student 12 and parent 5
										// send DELETE /studentParents/12 with parentsId=5.
										task.setPath("/studentParents/"
												+ ClassesManagePopupWindow.this.studentId);
										task.addParameter("parentsId", Long.toString(ClassesManagePopupWindow.this.parentsId));
										task.delete(new HttpAsyncTask.Callback() {

											@Override
											public void success(int statusCode,
													byte[] array) {
												Toast.makeText(
														getContentView()
																.getContext(),
														"操作成功", Toast.LENGTH_SHORT)
														.show();
												// Reloads before dismissing, so the list drops the
												// removed parent.
												refreshable.refresh();
												dismiss();
											}

											@Override
											public void failure(int statusCode,
													byte[] array) {

											}
										});
									}

								}).setNegativeButton("取消", null).show();
			}
		});

		TextView cancelButton = (TextView) view.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes input focus while it is shown.
		setFocusable(true);
		setAnimationStyle(android.R.style.Animation);
	}

}
