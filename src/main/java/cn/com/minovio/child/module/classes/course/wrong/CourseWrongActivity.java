/*
 * Shows the wrong-question book for one course, with a strip of exam tabs above the list. While no
 * exam is chosen, refresh fetches the class's exams, builds one tab per exam, picks the first and
 * calls refresh again. That call takes the base-class list path, whose address filters by student,
 * course and the chosen examId. Tapping a tab highlights it, stores its id and refreshes. The add
 * button opens CourseWrongAddActivity with the current examId and courseId. examId, lastNameView
 * and lastArrowView are the state shared by these steps.
 */
package cn.com.minovio.child.module.classes.course.wrong;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.course.newwrong.activity.CourseWrongAddActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;

import java.util.List;

/**
 * 课程维表-错题本
 */
public class CourseWrongActivity extends RefreshableListActivity {
    static final String NAME = "courseWrong";
    private CourseWrongListAdapter adapter;
    private TextView wrongAdd;
    private LinearLayout examLayout;
    private TextView lastNameView, lastArrowView;
    /**
     * Zero means no exam chosen yet; refresh branches on it.
     */
    private long examId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wrongAdd = (TextView) findViewById(R.id.add);
        examLayout = (LinearLayout) findViewById(R.id.course_wrong_layout);
        wrongAdd.setVisibility(View.VISIBLE);
        // The click handler reads examId when tapped, so it passes whichever exam tab is selected
        // at that moment.
        wrongAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CourseWrongAddActivity.class);
                intent.putExtra("id", examId);
                intent.putExtra("courseId",getIntent().getLongExtra("courseId", 0));
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getTitleId() {
        return R.string.course_wrong;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.course_wrong;
    }

    @Override
    public void refresh() {
        // With no exam chosen, only the exam request is made; the list itself loads through the
        // else branch once examId is set.
        if (examId == 0){
            HttpAsyncTask httpAsyncTask = new HttpAsyncTask(this);
            httpAsyncTask.setPath("/exam");
            httpAsyncTask.addParameter("classesId", Session.getInstance().getClassesId());
            httpAsyncTask.addParameter("courseId", Long.toString(getIntent().getLongExtra("courseId", 0)));
            // Asks for page 0 with 10 rows.
            httpAsyncTask.addParameter("page", "0");
            httpAsyncTask.addParameter("rows", "10");
            httpAsyncTask.get(new HttpAsyncTask.Callback() {
                @Override
                public void success(int statusCode, byte[] body) {
                    // Clearing the strip first keeps a repeated exam load from stacking duplicate
                    // tabs.
                    examLayout.removeAllViews();
                    List<JSONullableObject> jsonNullableObjectList = JSONUtils.nullableList(body);
                    int jsonSize = jsonNullableObjectList.size();
                    // When at least one exam is returned, its first id is stored and refresh runs
                    // again, now loading the list; an empty result leaves examId at 0 and loads no
                    // list.
                    if (jsonSize>0){
                        examId = jsonNullableObjectList.get(0).getLong("id");
                        refresh();
                    }
                    LayoutInflater inflater = LayoutInflater.from(CourseWrongActivity.this);
                    for (int i = 0; i < jsonSize; i++) {
                        //循环增加child
                        final JSONullableObject item = jsonNullableObjectList.get(i);
                        View layout = inflater.inflate(R.layout.course_wrong_exam_list, null);
                        // Each tab wraps its content and gets a 5-pixel right margin to separate
                        // it from the next.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 0, 5, 0);
                        layout.setLayoutParams(layoutParams);
                        /**
                         * 考试名称
                         */
                        final TextView name = (TextView) layout.findViewById(R.id.name);
                        final String nameStr = item.getString("name");
                        name.setText(nameStr);
                        /**
                         * 考试时间
                         */
                        TextView timer = (TextView) layout.findViewById(R.id.time);
                        String timerStr = item.getString("termName");
                        timer.setText(timerStr);
                        /**
                         * 向下箭头
                         */
                        final TextView downArrow = (TextView) layout.findViewById(R.id.tab);
                        examLayout.addView(layout);

                        // The first tab starts highlighted, matching the exam picked above. It is
                        // remembered as the last selection so the first tap on another tab can
                        // clear it.
                        if (i == 0) {
                            name.setTextColor(getResources().getColor(R.color.head_bg_color));
                            downArrow.setVisibility(View.VISIBLE);
                            lastNameView = name;
                            lastArrowView = downArrow;
                        } else {
                            name.setTextColor(getResources().getColor(R.color.text_dark));
                            downArrow.setVisibility(View.INVISIBLE);
                        }

                        name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clears the previous tab's highlight and arrow before marking
                                // this one, then records this tab as the new last selection.
                                if (lastNameView != null && lastArrowView != null) {
                                    lastArrowView.setVisibility(View.INVISIBLE);
                                    lastNameView.setTextColor(getResources().getColor(R.color.text_dark));
                                }
                                downArrow.setVisibility(View.VISIBLE);
                                name.setTextColor(getResources().getColor(R.color.head_bg_color));
                                lastArrowView = downArrow;
                                lastNameView = name;
                                // item is captured per loop pass, so each tab stores its own exam
                                // id before reloading the list.
                                examId = item.getLong("id");
                                refresh();
                            }
                        });

                    }
                }

                @Override
                public void failure(int statusCode, byte[] body) {

                }
            });
        }else
            super.refresh();

    }


    @Override
    protected AbstractAdapter getAdapter() {
        if (adapter == null)
            adapter = new CourseWrongListAdapter(this);
        return adapter;
    }

    @Override
    protected int getListId() {
        return R.id.list;
    }

    @Override
    protected String url() {
        // refresh in this class reaches the base-class refresh only when examId is non-zero.
        return URLUtils.url("/courseWrong", "studentId", Session.getInstance().getStudentId(), "courseId", Long.toString(getIntent().getLongExtra("courseId", 0)), "examId", Long.toString(examId));
    }

}
