/*
 * Shows a list of course scores through the refreshable-list base class, which gets the title, a
 * layout chosen by role, the list id, the request address and a lazily created CourseScoreAdapter
 * from here. The address filters by the session's class and the intent's courseId. It adds
 * studentId for a parent and examId for a teacher.
 */
package cn.com.minovio.child.module.classes.course.score;

import android.os.Bundle;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程成绩
 */
public class CourseScoreActivity extends RefreshableListActivity {
    private AbstractAdapter adapter;

    @Override
    protected int getTitleId() {
        return R.string.course_score;
    }

    @Override
    protected int getLayoutId() {
        // Both layouts must contain the view whose id getListId returns.
        return Session.getInstance().isParents() ? R.layout.course_score : R.layout.course_teacher_score;
    }

    @Override
    protected int getListId() {
        return R.id.list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected String url() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("classesId", Session.getInstance().getClassesId());
        // A missing courseId extra becomes "0".
        paramMap.put("courseId", Long.toString(getIntent().getLongExtra("courseId", 0)));
        if (Session.getInstance().isParents())
            paramMap.put("studentId", Session.getInstance().getStudentId());
        if (Session.getInstance().isTeacher())
            paramMap.put("examId", getIntent().getStringExtra("examId"));
        return URLUtils.url("/courseScore", paramMap);

    }

    @Override
    protected long row() {
        return 100;
    }

    @Override
    public AbstractAdapter getAdapter() {
        // Created once and reused, so every refresh fills the same adapter the list shows.
        if (adapter == null){
            adapter = new CourseScoreAdapter(this);
        }
        return adapter;
    }
}
