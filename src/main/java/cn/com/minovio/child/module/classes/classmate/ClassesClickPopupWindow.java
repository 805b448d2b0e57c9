/*
 * Pop-up that lists a student's parents so the user can pick one to call or to message, chosen by
 * the icon string "call" or "message". It sets a matching title and attaches a
 * ClassmatePopAdapter, then requests /parents for the student with page 0 and rows 10. On success
 * it loads the rows into the adapter and resizes the ListView to fit all its children inside the
 * wrap-content window. Any other icon value leaves the title at its layout default and sends no
 * request.
 */
package cn.com.minovio.child.module.classes.classmate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;

import java.util.List;

public class ClassesClickPopupWindow extends PopupWindow {
    private View view;
    private ListView listView;
    private TextView title;
    private ClassmatePopAdapter popAdapter;

    /**
     * icon must not be null, because equals is called on it.
     */
    public ClassesClickPopupWindow(Context context, String icon, long id, String studentName) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        view = inflater.inflate(R.layout.classes_onclick_popup, null);
        listView = (ListView) view.findViewById(R.id.list);
        title = (TextView) view.findViewById(R.id.title);

        // The two checks are separate ifs, so an icon that matches neither leaves both the title
        // and the list untouched.
        if (icon.equals("call")) {
            title.setText("选择要拨打电话的家长号码");
        }
        if (icon.equals("message")) {
            title.setText("选择要私信的家长");
        }
        // The adapter is attached before any data arrives, so the list starts empty and fills when
        // a request succeeds.
        popAdapter = new ClassmatePopAdapter(view.getContext(), icon, studentName);
        listView.setAdapter(popAdapter);

        setContentView(view);
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(view.getContext());
        if (icon.equals("call")) {
            httpAsyncTask.setPath("/parents");
            httpAsyncTask.addParameter("studentId", Long.toString(id));
            httpAsyncTask.addParameter("page", "0");
            // Only the first page, of up to 10 parents, is requested; no further pages are
            // fetched.
            httpAsyncTask.addParameter("rows", "10");
            httpAsyncTask.get(new HttpAsyncTask.Callback() {
                    @Override
                    public void success(int statusCode, byte[] data) {
                        // The call branch catches any exception from parsing or filling the
                        // adapter and only prints it. Its failure callback does nothing, so on
                        // error the list simply stays empty.
                        try {
                            List<JSONullableObject> rowList = JSONUtils.nullableList(data);
                            if (rowList != null) {
                                popAdapter.setList(rowList);
                                // The height must be recomputed after setList so the ListView
                                // shows every row instead of scrolling inside the pop-up.
                                UIUtils.setListViewHeightBasedOnChildren(listView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(int statusCode, byte[] data) {
                    }
                }
            );
        }
        // The message branch sends the same request but reports a null list or a failed request
        // with toasts.
        if (icon.equals("message")) {
            HttpAsyncTask httpAsyncTaskForUserList = new HttpAsyncTask(view.getContext());
            httpAsyncTaskForUserList.setPath("/parents");
            httpAsyncTaskForUserList.addParameter("studentId", Long.toString(id));
            httpAsyncTaskForUserList.addParameter("page", "0");
            httpAsyncTaskForUserList.addParameter("rows", "10");
            httpAsyncTaskForUserList.get(new HttpAsyncTask.Callback() {
                    @Override
                    public void success(int statusCode, byte[] data) {
                        List<JSONullableObject> rowList = JSONUtils.nullableList(data);
                        if(rowList != null) {
                            popAdapter.setList(rowList);
                            UIUtils.setListViewHeightBasedOnChildren(listView);
                        } else {
                            Toast.makeText(view.getContext(), "User info lost", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void failure(int statusCode, byte[] data) {
                        Toast.makeText(view.getContext(), "Fail to start Message...", Toast.LENGTH_SHORT).show();
                    }
                }
            );
        }

        final TextView cancelButton = (TextView) view.findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The window fills the screen width, wraps its content height and takes focus so the list
        // and Cancel button get touches.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(android.R.style.Animation);
    }
}
