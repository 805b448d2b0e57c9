package cn.com.minovio.child.module.classes.course.score;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程成绩考试设置
 */
public class CourseScoreExamListActivity extends RefreshableListActivity {
    private AbstractAdapter adapter;

    @Override
    protected AbstractAdapter getAdapter() {
        // Created once and reused across refreshes.
        if (adapter == null)
            adapter = new CourseScoreExamListAdapter(this);
        return adapter;
    }

    @Override
    protected String getTitleText() {
        return "选择测试";
    }

    @Override
    protected int getListId() {
        return R.id.ptv_list;
    }

    @Override
    protected String url() {
        // Lists the exams of the current class and course. A missing courseId extra is sent as
        // "0".
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("classesId", Session.getInstance().getClassesId());
        paramMap.put("courseId", Long.toString(getIntent().getLongExtra("courseId", 0)));
        return URLUtils.url("/exam", paramMap);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_score_exam_list;
    }
}
