/*
 * Lists homework for the session's class from "/homework/v2" with type 0. Teachers query by
 * classesId alone, while other users also send their studentId. Opening the screen records the
 * current time under "homework" in shared preferences. Logged-in type-0 teachers and parents see
 * an add button, and parents see it with the submit label. The button opens
 * AddExerciseBookActivity and passes the course name.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

public class ExerciseBookListActivity extends RefreshableListActivity {
    private ExerciseBookListAdapter adapter;
    private String courseName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseName = getIntent().getStringExtra("courseName");
        TextView addImage = (TextView) findViewById(R.id.add);
        // Overwritten with the current time on every open, so the stored value marks when this
        // list was last viewed.
        long count = System.currentTimeMillis();
        SharedPreferences sp = Helper.getSharedPreferences(this);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putLong("homework", count);
        spEditor.commit();
        // Users who match neither branch keep the button's layout-defined visibility and text.
        if (Session.getInstance().isLogined() && Session.getInstance().getType() == 0 && Session.getInstance().isTeacher()) {
            addImage.setVisibility(View.VISIBLE);
        } else if (Session.getInstance().isLogined() && Session.getInstance().getType() == 0 && Session.getInstance().isParents()) {
            addImage.setVisibility(View.VISIBLE);
            addImage.setText(R.string.exercisebook_submit);
        }
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only courseName is passed; no homeworkId or courseId extra is set here, unlike
                // the detail screen's submit path.
                Intent intent = new Intent(view.getContext(), AddExerciseBookActivity.class);
                intent.putExtra("courseName", courseName);
                startActivity(intent);
            }
        });
    }

    @Override
    protected AbstractAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ExerciseBookListAdapter(this);
        }
        return adapter;
    }

    @Override
    protected int getListId() {
        return R.id.exercise_book_list;
    }

    @Override
    protected String url() {
        // Only the teacher check picks the query. Every other user, whether parent or not, gets
        // the studentId parameter.
        return ((Session.getInstance().isTeacher()) ? URLUtils.url("/homework/v2", "type", "0", "classesId", Session.getInstance().getClassesId()) :
                URLUtils.url("/homework/v2", "type", "0", "classesId", Session.getInstance().getClassesId(), "studentId", Session.getInstance().getStudentId()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.exercise_book_list;
    }

    @Override
    protected int getTitleId() {
        return R.string.exercisebook;
    }
}
