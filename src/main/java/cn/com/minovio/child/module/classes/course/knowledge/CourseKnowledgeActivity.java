/*
 * Lists the knowledge entries of one course and lets a logged-in user whose session type is 0 open
 * a form to add an entry. The course comes from the "courseId" extra. The class fills in the hooks
 * of its refreshable-list base: a request URL built from the session's class id and the course id,
 * an adapter created on first use, and the layout, title and list ids.
 */
package cn.com.minovio.child.module.classes.course.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

public class CourseKnowledgeActivity extends RefreshableListActivity {

    private AbstractAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView addImage = (TextView) findViewById(R.id.add);
        // The add button is switched to visible only for logged-in users of session type 0; other
        // users keep whatever visibility the layout gives it.
        if (Session.getInstance().isLogined() && Session.getInstance().getType() == 0) {
            addImage.setVisibility(View.VISIBLE);
        }
        addImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(arg0.getContext(),
                        CourseKnowledgeAddActivity.class);
                // A missing "courseId" extra becomes 0 here and in url(), so the add form and the
                // list both work with course 0.
                intent.putExtra("courseId", getIntent().getLongExtra("courseId", 0));
                startActivity(intent);
            }
        });
    }


    @Override
    protected String url() {
        return URLUtils.url("/courseKnowledge", "classesId", Session
                .getInstance().getClassesId(), "courseId", Long.toString(getIntent().getLongExtra("courseId", 0)));

    }


    @Override
    public AbstractAdapter getAdapter() {
        // The adapter is created on the first request and then reused, so every later call returns
        // the same instance.
        if (this.adapter == null)
            this.adapter = new CourseKnowledgeAdapter(this);
        return this.adapter;
    }


    @Override
    protected int getTitleId() {
        return R.string.course_knowledge;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.course_knowledge;
    }

    @Override
    protected int getListId() {
        return R.id.course_knowledge_list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
