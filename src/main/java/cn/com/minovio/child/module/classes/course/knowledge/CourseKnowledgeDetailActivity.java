/*
 * Shows one knowledge entry, fetched from "/courseKnowledge/{id}" with the id taken from the "id"
 * extra that a list row puts in its bundle. onCreate looks up the views and calls refresh(). ok()
 * parses the response bytes as a JSON object and fills in the name, the formatted "createTime" and
 * the description.
 */
package cn.com.minovio.child.module.classes.course.knowledge;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.DateUtils;

public class CourseKnowledgeDetailActivity extends RefreshableActivity {
    private TextView titleText;
    private TextView classesName;
    private TextView descriptionWeb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = (TextView) findViewById(R.id.title);
        classesName = (TextView) findViewById(R.id.classes_name);
        descriptionWeb = (TextView) findViewById(R.id.description);
        refresh();
    }


    @Override
    protected void ok(byte[] responseContent, boolean more) {
        JSONullableObject object = new JSONullableObject(responseContent);
        titleText.setText(object.getString("name"));
        // The classes_name view receives the entry's creation time, formatted by DateUtils.
        classesName.setText(DateUtils.format(object.getLong("createTime")));

        descriptionWeb.setText(object.getString("description"));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.course_knowledge_detail;
    }


    @Override
    protected String getPath() {
        // A missing "id" extra gives the path "/courseKnowledge/0".
        return "/courseKnowledge/" + getIntent().getLongExtra("id", 0);
    }
}
