/*
 * Coordinates two tabs, an exam filter bar and a list fragment. onCreate stores the course in
 * CourseUrlItems, shows the ALL list and requests the exams, and each tab click replaces the
 * fragment with a new one of that type. The fragment builds its URL from the session class, the
 * shared course id, the activity's examId and its own type. Picking an exam therefore only changes
 * examId and asks the current fragment to reload. examId lives on the activity, so it survives tab
 * switches.
 */
package cn.com.minovio.child.module.classes.course.newwrong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.course.newwrong.CourseUrlItems;
import cn.com.minovio.child.module.classes.course.newwrong.adapter.AllFragmentListAdapter;
import cn.com.minovio.child.module.classes.course.newwrong.listmodel.CourseExamModel;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The wrong-question book of one course (extra "courseId"): everyone's questions or only the
 * user's own, filtered by the exam they came from. "add" opens the add form, whose result 4
 * reloads the list.
 */
public class NewCourseWrongActivity extends RefreshableActivity {
    /**
     * Values of the fragment's "type" argument; WrongListFragment's url() compares against them
     * too.
     */
    private static final int ALL = 0;
    private static final int MINE = 1;
    private LinearLayout examLayout;
    private TextView tabAll, tabMine;
    /**
     * The exam tab highlighted now, so the next pick can reset its color.
     */
    private TextView lastExamView;
    /**
     * The fragment placed most recently; refresh() forwards to it.
     */
    private WrongListFragment currentFragment;
    /**
     * The exam picked in the filter bar; 0 stands for all exams.
     */
    private int examId = 0;

    @Override
    protected int getTitleId() {
        return R.string.course_wrong;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_course_wrong;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The add form reads the course and its exams from CourseUrlItems.
        CourseUrlItems.getInstance().setCourseId(Long.toString(getIntent().getLongExtra("courseId", 0)));
        // Emptied first, so the add form never sees the previous course's exams while /exam is
        // still pending.
        CourseUrlItems.getInstance().setExamList(new ArrayList<CourseExamModel>());
        TextView add = (TextView) findViewById(R.id.add);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(v.getContext(), CourseWrongAddActivity.class), 2);
            }
        });
        examLayout = (LinearLayout) findViewById(R.id.exam_layout);
        tabAll = (TextView) findViewById(R.id.tab_all);
        tabMine = (TextView) findViewById(R.id.tab_mine);
        tabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(ALL);
            }
        });
        tabMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(MINE);
            }
        });
        // A list is put in place before the exam tabs exist, so their clicks always have a
        // fragment to refresh.
        showList(ALL);
        getExams();
    }

    /**
     * Puts the list of the given type in place; a new list loads itself once its view exists.
     */
    private void showList(int type) {
        tabAll.setTextColor(getResources().getColor(type == ALL ? R.color.head_bg_color : R.color.text_dark));
        tabMine.setTextColor(getResources().getColor(type == MINE ? R.color.head_bg_color : R.color.text_dark));
        // A new fragment each time, so the list reloads with the current examId instead of keeping
        // old rows.
        currentFragment = new WrongListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        currentFragment.setArguments(args);
        // commit runs later, so the new fragment has no activity until it is attached, which
        // refresh() checks.
        getSupportFragmentManager().beginTransaction().replace(R.id.wrong_main, currentFragment).commit();
    }

    /**
     * Loads the course's exams: entry 0 is "全部", then one filter tab per exam.
     */
    private void getExams() {
        HttpAsyncTask task = new HttpAsyncTask(this);
        task.setPath("/exam");
        task.addParameter("classesId", Session.getInstance().getClassesId());
        task.addParameter("courseId", CourseUrlItems.getInstance().getCourseId());
        task.addParameter("page", "0");
        // One request for up to 100 exams from page 0; the filter bar shows at most these.
        task.addParameter("rows", "100");
        task.get(new HttpAsyncTask.Callback() {
            @Override
            public void success(int statusCode, byte[] body) {
                List<CourseExamModel> examList = new ArrayList<CourseExamModel>();
                // Id 0 matches examId's default, so 全部 starts highlighted and url() adds no
                // examId.
                examList.add(new CourseExamModel(0, "全部"));
                List<JSONullableObject> exams = JSONUtils.nullableList(body);
                // When nullableList gives null, only the 全部 tab is shown.
                if (exams != null) {
                    for (JSONullableObject exam : exams) {
                        // The long id is narrowed to int, the type both CourseExamModel and examId
                        // use.
                        examList.add(new CourseExamModel((int) exam.getLong("id"), exam.getString("name")));
                    }
                }
                CourseUrlItems.getInstance().setExamList(examList);
                // Earlier tabs are removed before the new set is added.
                examLayout.removeAllViews();
                for (CourseExamModel exam : examList) {
                    addExamTab(exam);
                }
            }

            @Override
            public void failure(int statusCode, byte[] body) {
            }
        });
    }

    private void addExamTab(final CourseExamModel exam) {
        final TextView tab = new TextView(this);
        tab.setText(exam.getName());
        tab.setPadding(20, 10, 20, 10);
        // The tab is compared with the current examId, so a rebuilt bar keeps the chosen exam
        // marked.
        tab.setTextColor(getResources().getColor(exam.getId() == examId ? R.color.head_bg_color : R.color.text_dark));
        if (exam.getId() == examId) {
            lastExamView = tab;
        }
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastExamView != null) {
                    lastExamView.setTextColor(getResources().getColor(R.color.text_dark));
                }
                tab.setTextColor(getResources().getColor(R.color.head_bg_color));
                lastExamView = tab;
                examId = exam.getId();
                // Only the current list reloads; the other tab picks up the new examId when it is
                // shown again.
                refresh();
            }
        });
        examLayout.addView(tab);
    }

    public int getExamId() {
        return examId;
    }

    @Override
    public void refresh() {
        // getActivity() is null until the transaction from showList has attached the fragment.
        if (currentFragment != null && currentFragment.getActivity() != null) {
            currentFragment.refresh();
        }
    }

    /**
     * One list of wrong questions: everyone's (type 0, with the author) or the user's own (type
     * 1, with delete).
     */
    public static class WrongListFragment extends RefreshableListFragment {
        private AbstractAdapter adapter;

        private int getType() {
            // Without arguments the list behaves as ALL.
            return getArguments() == null ? ALL : getArguments().getInt("type");
        }

        @Override
        protected AbstractAdapter getAdapter() {
            if (adapter == null) {
                // Built once per fragment, so its type is fixed when it is first needed.
                adapter = new AllFragmentListAdapter(getActivity(), getType(), this);
            }
            return adapter;
        }

        @Override
        protected int getListId() {
            return R.id.list;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_new_course_wrong;
        }

        @Override
        protected String url() {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("classesId", Session.getInstance().getClassesId());
            paramMap.put("courseId", CourseUrlItems.getInstance().getCourseId());
            // Falls back to 0, meaning no exam filter, when the host is another activity.
            int examId = getActivity() instanceof NewCourseWrongActivity ? ((NewCourseWrongActivity) getActivity()).getExamId() : 0;
            if (examId != 0) {
                paramMap.put("examId", Integer.toString(examId));
            }
            // Example: MINE with exam 7 sends classesId, courseId, examId=7 and the user's
            // createUserId to /wrong; ALL with exam 0 sends only classesId and courseId.
            if (getType() == MINE) {
                paramMap.put("createUserId", Long.toString(Session.getInstance().getAuthedId()));
            }
            return URLUtils.url("/wrong", paramMap);
        }
    }
}
