/*
 * Shows a popup menu for one notice, built from its JSON object, holding a favorite toggle, a sign
 * item and a cancel entry. For teacher admins, the sign item dismisses the popup and shows
 * sign-off counts taken from the object. For everyone else, the item is wired to a GET that loads
 * whether the current student or user has signed, and to SignClick, which posts a sign-off. The
 * signed field is shared between that GET callback and SignClick and decides whether a tap posts
 * anything.
 */
package cn.com.minovio.child.module.school.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;

public class NoticePopupWindow extends PopupWindow {
    private View view;
    private TextView title;
    private TextView signItem;
    private long id_2;
    /**
     * Set from the server reply. It stays false until the reply arrives, so a tap before then
     * still posts a sign-off.
     */
    private boolean signed = false;

    public NoticePopupWindow(final Context context, final JSONullableObject object) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.notice_more_popup, null);
        setContentView(view);
        final long id = object.getLong("id");
        String noticeTitle = object.getString("title");
        long time = object.getLong("createTime");
        boolean needSign = object.getBoolean("sign");
        ToggleButton fav = (ToggleButton) view.findViewById(R.id.save);
        signItem = (TextView) view.findViewById(R.id.sign);
        // The favorite toggle is handed to Helper.favorite under the "notice_child" type with this
        // notice's id, title, creation time and the session's login state.
        Helper.favorite(context, "notice_child", id, noticeTitle, time, fav, Session.getInstance().isLogined());
        boolean isAdmin = Session.getInstance().isTeacherAdmin();
        // The sign item is shown only when the notice asks for sign-off, though a listener is
        // attached to it either way.
        if (needSign) {
            signItem.setVisibility(View.VISIBLE);
        }
        if (isAdmin) {
            signItem.setText("签收情况");
            signItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismiss();
                    // Each line repeats the signed count and sets it over the pushed count; for
                    // example, teacherCount 3 and pushTeacherCount 10 give "3人  (3/10)".
                    String teacherLine = "教师已签收" + object.getString("teacherCount") + "人  ("
                            + object.getString("teacherCount") + "/" + object.getString("pushTeacherCount") + ")";
                    String parentsLine = "家长已签收" + object.getString("parentsCount") + "人  ("
                            + object.getString("parentsCount") + "/" + object.getString("pushParentsCount") + ")";
                    String hintLine = "登录后台查看详细签收情况！";

                    String message = teacherLine + "\n" + parentsLine + "\n\n" + hintLine;
                    new AlertDialog.Builder(v.getContext()).setMessage(message)
                            .setNegativeButton("知道了", null).show();
                }
            });
        } else {
            HttpAsyncTask task = new HttpAsyncTask(context);
            task.setPath("/noticeSign/" + id + "/sign");
            if (Session.getInstance().getStudentId()!=null) {
                task.addParameter("studentId", Session.getInstance().getStudentId());
            }

            task.get(new HttpAsyncTask.Callback() {
                @Override
                public void success(int statusCode, byte[] body) {
                    // Boolean.parseBoolean treats any body other than "true" (ignoring case) as
                    // not signed, so the label shows the prompt text.
                    signed = Boolean.parseBoolean(new String(body));
                    signItem.setText(signed ? "已签收" : "请签收");
                }

                @Override
                public void failure(int statusCode, byte[] body) {

                }
            });

            signItem.setOnClickListener(new SignClick(id));
        }


        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Full width and content height, and focusable so the popup takes key input while open.
        setWidth(WindowManager.LayoutParams.FILL_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(android.R.style.Animation);
    }

    /**
     * Posts a sign-off for the given notice id, and only while signed is false; the student id is
     * added when the session has one.
     */
    class SignClick implements View.OnClickListener {
        private long id;

        public SignClick(long id) {
            this.id = id;
        }

        @Override
        public void onClick(final View v) {

            HttpAsyncTask task = new HttpAsyncTask(v.getContext());
            if (!signed) {
                task.setPath("/noticeSign");
                if (Session.getInstance().getStudentId()!=null) {
                    task.addParameter("studentId", Session.getInstance().getStudentId());
                }
                task.addParameter("noticeId", id + "");
                task.post(new HttpAsyncTask.Callback() {
                    @Override
                    public void success(int statusCode, byte[] body) {
                        // Success relabels the item and dismisses the popup.
                        Toast.makeText(v.getContext(), "签收成功", Toast.LENGTH_SHORT).show();
                        signItem.setText("已签收");
                        dismiss();
                    }

                    @Override
                    public void failure(int statusCode, byte[] body) {
                        // On failure the item is made clickable again and the status code is shown
                        // in the toast.
                        signItem.setClickable(true);
                        Toast.makeText(v.getContext(), "签收失败" + statusCode, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
