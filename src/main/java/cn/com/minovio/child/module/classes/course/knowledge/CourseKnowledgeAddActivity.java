/*
 * Form for creating a knowledge entry for the course given by the "courseId" extra. It reuses the
 * broadcast-add layout and hides that layout's picture and voice controls. validate() rejects an
 * empty title and marks the field with an error. submit() posts the name, description, course id
 * and the session's class id to "/courseKnowledge". On success it shows a toast and closes the
 * screen; on failure it shows a toast and keeps the form open with its text.
 */
package cn.com.minovio.child.module.classes.course.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;

public class CourseKnowledgeAddActivity extends FormActivity {
    private long courseId;
    private TextView titleText;
    private TextView descriptionText;
    private GridView gridView;
    private Button voiceDisplayButton;
    private Button voiceButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = (TextView) findViewById(R.id.broadcast_add_title);
        descriptionText = (TextView) findViewById(R.id.broadcast_add_description);
        // The activity itself is the click listener, so pressing submit is handled through the
        // form base class.
        TextView submitImage = (TextView) findViewById(R.id.submit);
        submitImage.setOnClickListener(this);
        submitImage.setVisibility(View.VISIBLE);
        // Pictures and voice are not used for knowledge entries
        gridView = (GridView) findViewById(R.id.broadcast_add_pic_grid);
        gridView.setVisibility(View.GONE);
        ImageView addPic = (ImageView) findViewById(R.id.broadcast_add_pic_add);
        addPic.setVisibility(View.GONE);
        voiceDisplayButton = (Button) findViewById(R.id.broadcast_add_voice_display);
        voiceDisplayButton.setVisibility(View.GONE);
        voiceButton = (Button) findViewById(R.id.broadcast_add_voice);
        voiceButton.setVisibility(View.GONE);
        // The course id is read once, at creation, and is 0 when the extra is absent; submit()
        // sends this value.
        courseId = getIntent().getLongExtra("courseId", 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_broadcast_add;
    }

    @Override
    protected int getTitleId() {
        return R.string.knowledge_add;
    }


    @Override
    public void submit() {
        String name = titleText.getText().toString();
        // The description may be empty, because validate() checks only the title.
        String destext = descriptionText.getText().toString();
        HttpAsyncTask task = new HttpAsyncTask(this);
        task.setPath("/courseKnowledge");
        task.addParameter("name", name);
        task.addParameter("courseId", Long.toString(courseId));
        task.addParameter("description", destext);
        // The class id comes from the session, not from the intent, so the entry is tied to
        // whichever class is current when the form is sent.
        task.addParameter("classesId", Session.getInstance().getClassesId());
        task.post(new HttpAsyncTask.Callback() {
            @Override
            public void success(int statusCode, byte[] httpResponseContent) {
                Toast.makeText(CourseKnowledgeAddActivity.this, "发送成功", Toast.LENGTH_LONG).show();
                // The screen closes only after a successful post; after a failure the user can
                // edit and send again.
                CourseKnowledgeAddActivity.this.finish();
            }

            @Override
            public void failure(int statusCode, byte[] httpResponseContent) {
                Toast.makeText(CourseKnowledgeAddActivity.this, "发送失败", Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    protected boolean validate() {
        boolean ok = true;
        String title = titleText.getText().toString();
        // TextUtils.isEmpty counts only null and "" as empty, so a title made only of spaces
        // passes.
        if (TextUtils.isEmpty(title)) {
            titleText.setError(getString(R.string.error_field_required));
            ok = false;
        }
        return ok;
    }


}
