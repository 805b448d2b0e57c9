/*
 * Tap handler that acts only when icon is "tree". It makes an HTTP GET and, on success, opens
 * MessageActivity. With type 1 it queries /knowledge for the session's class and this course,
 * first page of 10 rows, and forwards the response's courseId. With type 0 it fetches
 * /teacher/{id} and forwards userType, userId and the teacher's name. A failure shows a short
 * toast, and other icons or types do nothing.
 */
package cn.com.minovio.child.module.classes.course;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.message.MessageActivity;

/**
 * 图标响应事件
 */
public class CourseItemClickListener implements View.OnClickListener {
	private int type;
	private String icon;
	private long id;
	private Context context;
	/**
	 * The given context launches activities and shows toasts, while requests are built from the
	 * clicked view's context.
	 */
	public CourseItemClickListener(Context context,int type,String icon,long id) {
		this.context=context;
		this.type=type;
		this.icon=icon;
		this.id=id;
	}
	@Override
	public void onClick(View v) {
		HttpAsyncTask task=new HttpAsyncTask(v.getContext());
		if(icon.equals("tree")){
			if(type==1){
				task=new HttpAsyncTask(v.getContext());
				task.setPath("/knowledge");
				task.addParameter("classesId", Session.getInstance().getClassesId());
				// The course id is sent as the decimal string of the constructor's id.
				task.addParameter("courseId",Long.toString(id));
				task.addParameter("page", "0");
				task.addParameter("rows","10");
				task.get(new HttpAsyncTask.Callback() {
					@Override
					public void success(int statusCode, byte[] bs) {
						JSONullableObject object=new JSONullableObject(bs);
						Intent intent=new Intent(context,MessageActivity.class);
						intent.putExtra("courseId", object.getString("courseId"));
						context.startActivity(intent);
					}
					@Override
					public void failure(int statusCode, byte[] bs) {
						Toast.makeText(context, "Fail to start Message...", Toast.LENGTH_SHORT).show();
					}
				});
			}
			if(type==0){
				// For example, id 7 gives the path "/teacher/7".
				task.setPath("/teacher/"+Long.toString(id));
				task.get(new HttpAsyncTask.Callback() {
					@Override
					public void success(int statusCode, byte[] bs) {
						// The response bytes are parsed as one JSON object, and its "name" field
						// becomes the MessageActivity title argument.
						JSONullableObject object=new JSONullableObject(bs);
						if(object!=null){
							Intent intent=new Intent(context,MessageActivity.class);
							// userType is always 0 on this branch, because the branch runs only
							// when type is 0.
							intent.putExtra("userType", type);
							intent.putExtra("userId",id);
							intent.putExtra("userName",object.getString("name"));
							context.startActivity(intent);
						}
					}
					@Override
					public void failure(int statusCode, byte[] bs) {
						Toast.makeText(context, "Fail to start Message...", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

}
