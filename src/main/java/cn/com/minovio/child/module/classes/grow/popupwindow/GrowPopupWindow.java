/*
 * Popup offering actions on one growth record held in `object`: forward to the class weibo, set or
 * clear it as a summary, copy it to other students, delete it, or cancel. The constructor builds
 * all the handlers, and `flag` is decided once from the record's "summary" value. Each action asks
 * for confirmation and then calls a "/grow/{id}" endpoint. Summary and delete then call
 * refreshable.refresh() and dismiss the popup.
 */
package cn.com.minovio.child.module.classes.grow.popupwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.HttpAsyncTask.Callback;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.callback.MessageCallback;

import java.util.List;

public class GrowPopupWindow extends PopupWindow{
	private View view;
	/**
	 * 1 when the record is not yet a summary, so the action sets it; 0 when it is one, so the
	 * action clears it. It is sent as the "summary" parameter.
	 */
	private int flag;
	/**
	 * Filled by the student lookup in the forward handler before the confirm dialog appears.
	 */
	private String classesid ;
	private JSONullableObject object; 
	public GrowPopupWindow(final Context context,final JSONullableObject object,final Refreshable refreshable, final List<JSONullableObject> list) {
        super(context);
        LayoutInflater inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.grow_onclick_popup, null);
        this.object=object;
        setContentView(view);

		TextView deleteItem = (TextView) view.findViewById(R.id.delete_item);
		TextView setAs = (TextView) view.findViewById(R.id.set_as);
		TextView Copy = (TextView) view.findViewById(R.id.copy);
		TextView Share = (TextView) view.findViewById(R.id.share);
		TextView cancelButton = (TextView) view.findViewById(R.id.cancel);
		// Only the exact string "false" counts as not a summary; any other value makes this button
		// clear the summary.
		if (object.getString("summary").equals("false")) {
			setAs.setText("设为总结");
			flag=1;
		}else {
			setAs.setText("取消总结");
			flag=0;
		}
		

		Share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				HttpAsyncTask task = new HttpAsyncTask(v.getContext());
				// Looks up the student's class; the dialog opens once classesid holds it.
				task.setPath("/student/" + object.getLong("studentId"));
				task.get(new Callback() {

					@Override
					public void success(int statusCode, byte[] response) {
						// Only classesId is read from the response; the record stays in the field.
						JSONullableObject student = new JSONullableObject(response);
						classesid=student.getString("classesId");
						new AlertDialog.Builder(v.getContext()).setTitle("转发到班级微博?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								
								HttpAsyncTask task = new HttpAsyncTask(view.getContext());
								// Forwards with the record's studentName and the looked-up
								// classesId; MessageCallback reports the outcome.
								task.setPath("/grow/" + object.getLong("id")+"/weibo");
								task.addParameter("studentName", object.getString("studentName"));
								task.addParameter("classesId", classesid);
								task.post(new MessageCallback(context, "转发"));
								 
							}
						}).setNegativeButton("取消", null).show();
					}

					@Override
					public void failure(int statusCode, byte[] response) {
						Toast.makeText(context, "转发失败", Toast.LENGTH_SHORT).show();
					}
				});
				
				
			}
		});
		
		
		setAs.setOnClickListener(new OnClickListener() {//设置为总结

			@Override
			public void onClick(final View v) {
				final EditText inputServer = new EditText(v.getContext());// 使用Dialog实现输入框
				// When setting a summary, an EditText is shown for a title; when clearing, there
				// is no input and the title is sent empty.
				new AlertDialog.Builder(v.getContext()).setTitle( flag==1?"设为总结":"取消总结?")
									.setView(flag==1?inputServer:null)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							HttpAsyncTask task = new HttpAsyncTask(view.getContext());
							task.setPath("/grow/" + object.getLong("id")+"/summary");
							task.addParameter("summary", flag+"");
							task.addParameter("title", flag==1?inputServer.getText().toString() : "");
							task.put(new Callback() {

								@Override
								public void success(int statusCode, byte[] response) {
									refreshable.refresh();
									dismiss();
								}

								@Override
								public void failure(int statusCode, byte[] response) {
									Toast.makeText(context, "fail", Toast.LENGTH_SHORT).show();
								}
							});
						}
			})
				.setNegativeButton("取消", null).show();
				
			}
		});

		Copy.setOnClickListener(new OnClickListener() {//复制

			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				// Passes the record id to GrowStudentChooseActivity, which posts the copy for the
				// students chosen there.
				i.putExtra("id", object.getLong("id"));
				i.setClass(context, GrowStudentChooseActivity.class);
				context.startActivity(i);
				dismiss();
			}
		});
		deleteItem.setOnClickListener(new OnClickListener() {//删除记录

			@Override
			public void onClick(final View v) {
				new AlertDialog.Builder(v.getContext()).setTitle("删除记录?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								HttpAsyncTask task = new HttpAsyncTask(
										view.getContext());
								task.setPath("/grow/" + object.getLong("id"));
								task.delete(new Callback() {

									@Override
									public void success(int statusCode, byte[] response) {
										// Removes the record from the caller's list by reference
										// before refresh, so the refreshed view no longer shows
										// it.
										list.remove(object);
										refreshable.refresh();
										dismiss();
										
									}

									@Override
									public void failure(int statusCode, byte[] response) {
										Toast.makeText(refreshable.getContext(), "fail",
												Toast.LENGTH_SHORT).show();
									}
								});

							}
						}).setNegativeButton("取消", null).show();
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

        // Full width with wrapped height; focusable so the popup takes touches and keys.
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT); 
        setFocusable(true);
        setAnimationStyle(android.R.style.Animation);        

	}
}
