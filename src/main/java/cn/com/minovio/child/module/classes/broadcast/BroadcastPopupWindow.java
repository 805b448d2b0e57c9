/*
 * Pop-up action menu for one broadcast, identified by id, with three choices: delete, show
 * sign-ins and cancel. Delete first asks for confirmation in an AlertDialog. It then sends an HTTP
 * DELETE to /broadcast/id through HttpAsyncTask, and on success posts an EventBus event under a
 * fixed tag string. Sign-ins fetch /broadcastSign for the broadcast and list the names of signers
 * in a dialog titled with their count. All behaviour is wired in the constructor, and the window
 * fills the screen width, wraps its content height and takes focus.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.JSONUtils;

import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * InflateParams is suppressed because the menu layout is inflated with a null root, as a
 * PopupWindow has no parent view to pass.
 */
@SuppressLint("InflateParams") 
public class BroadcastPopupWindow extends PopupWindow {
    private View view;
    private TextView title;

    /**
     * The context passed in shows the delete result toasts. The broadcastDetailActivity passed in
     * is finished as soon as a delete is sent.
     */
    public BroadcastPopupWindow(final Context context, final long id, final BroadcastDetailActivity broadcastDetailActivity) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        view = inflater.inflate(R.layout.broadcast_onclick_popup, null);
        this.setContentView(view);

        title = (TextView) view.findViewById(R.id.title);

        title.setText("请选择操作：");

        final TextView deleteItem = (TextView) view.findViewById(R.id.delete_item);
        final TextView signItem = (TextView) view.findViewById(R.id.sign_item);
        final TextView cancelButton = (TextView) view.findViewById(R.id.cancel);
        
        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The confirm dialog needs the clicked view's context, since an AlertDialog must
                // be attached to a window.
                new AlertDialog.Builder(v.getContext()).setTitle("删除公告")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                HttpAsyncTask httpAsyncTask = new HttpAsyncTask(view.getContext());
                                // The id is added as a path segment, for example /broadcast/42.
                                httpAsyncTask.setPath("/broadcast" + "/" + id);
                                httpAsyncTask.setMessage("删除中...");
                                httpAsyncTask.delete(new HttpAsyncTask.Callback() {
                                        @Override
                                        public void success(int statusCode, byte[] data) {
                                            // Posts Boolean true under a tag string; only
                                            // subscribers registered for that exact tag receive
                                            // it.
                                            EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.broadcast_delete");
                                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void failure(int statusCode, byte[] data) {
                                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                );
                                // dismiss and finish run right after the request is started,
                                // without waiting for its result. The callbacks then show their
                                // toasts through the constructor's context, not the finished
                                // activity.
                                dismiss();
                                broadcastDetailActivity.finish();
                            }
                        }
                    ).setNegativeButton("取消", null).show();
            }
        });

        signItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    HttpAsyncTask httpAsyncTask = new HttpAsyncTask(v.getContext());
                    httpAsyncTask.setMessage("获取签收情况中...");
                    httpAsyncTask.setPath("/broadcastSign");
                    // The id is sent as a decimal string query parameter.
                    httpAsyncTask.addParameter("broadcastId", id + "");
                    httpAsyncTask.get(new HttpAsyncTask.Callback() {
                            @Override
                            public void success(int statusCode, byte[] data) {
                                // The response is parsed as a list of objects, each read for a
                                // userName field.
                                List<JSONullableObject> list = JSONUtils.nullableList(data);
                                StringBuffer stringBuffer = new StringBuffer();
                                // i counts the entries, which places the separators and gives the
                                // title count. Names A and B give the message A、B and the count 2.
                                // An empty list gives an empty message and the count 0.
                                int i = 0;
                                for (JSONullableObject jsonObject : list) {
                                    if (i > 0) {
                                        stringBuffer.append("、");
                                    }
                                    stringBuffer.append(jsonObject.getString("userName"));
                                    i++;
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                                builder.setTitle("已签收（" +  i + "）");
                                builder.setMessage(stringBuffer.toString());
                                builder.setPositiveButton("确定", null);
                                builder.show();
                            }

                            @Override
                            public void failure(int statusCode, byte[] data) {
                                Toast.makeText(view.getContext(), "获取完成情况异常", Toast.LENGTH_SHORT).show();
                            }
                        }
                    );
                }
            }
        );

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // MATCH_PARENT and WRAP_CONTENT size the window to the screen width and the menu height.
        // Being focusable lets the window take touch and key input.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(android.R.style.Animation);
    }
}
