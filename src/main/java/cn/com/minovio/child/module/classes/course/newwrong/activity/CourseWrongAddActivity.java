/*
 * Form for adding a wrong-question record: question and answer text, one optional captured picture
 * for each, a "typical" flag, and a source exam chosen from tags. The tags are built from the exam
 * list in the shared CourseUrlItems singleton, skipping index 0; tapping a tag sets examId, and a
 * non-zero "id" extra can preset it. The two picture buttons launch CaptureImageActivity with
 * different request codes, and onActivityResult stores the first returned file in the matching
 * field. validate() requires question text and an examId. submit() posts everything to "/wrong",
 * adds studentId for parent sessions, and in the callback's more() sets result 4 and calls
 * finishSubmit().
 */
package cn.com.minovio.child.module.classes.course.newwrong.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.PostCallback;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.module.classes.course.newwrong.CourseUrlItems;
import cn.com.minovio.child.module.classes.course.newwrong.listmodel.CourseExamModel;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.flowlayouts.FlowLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class CourseWrongAddActivity extends FormActivity {
    private TextView Question, Answer;
    private ImageView addQuestionPic, addAnswerPic;
    private File file, fileAnswer;
    /**
     * These values are passed to the capture screen as the "w" and "h" extras; both pickers use
     * 800 by 800.
     */
    private static final int IMAGE_W = 800;
    private static final int IMAGE_H = 800;
    /**
     * These request codes let onActivityResult tell the question capture from the answer capture.
     */
    private static final int CAPTURE_IMAGE_Test = 0;
    private static final int CAPTURE_IMAGE_Answer = 1;
    private List<CourseExamModel> examList;
    private FlowLayout flowLayout;
    private LinearLayout linTags;
    private TextView flagTextView;
    /**
     * examId stays null until a tag is tapped or a non-zero "id" extra arrives, and validate()
     * blocks submission while it is null.
     */
    private String examId = null;
    private CheckBox mCb_typical;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView submitImage = (TextView) findViewById(R.id.submit);
        submitImage.setOnClickListener(this);
        submitImage.setVisibility(View.VISIBLE);
        Question = (TextView) findViewById(R.id.question);
        Answer = (TextView) findViewById(R.id.answer);
        addQuestionPic = (ImageView) findViewById(R.id.iv_question);
        addAnswerPic = (ImageView) findViewById(R.id.iv_answer);
        mCb_typical = (CheckBox) findViewById(R.id.cb_typical);
        mCb_typical.setChecked(false);
        flowLayout = (FlowLayout) findViewById(R.id.flow_layout);
        file = null;
        fileAnswer = null;
        // The old wrong book passes its course and the exam picked there.
        if (getIntent().hasExtra("courseId")) {
            // The course id is written into the shared singleton, and submit() reads it back from
            // there; without the extra, submit() sends whatever course id the singleton already
            // holds.
            CourseUrlItems.getInstance().setCourseId(Long.toString(getIntent().getLongExtra("courseId", 0)));
        }
        // An absent or zero "id" leaves examId null, so the user must pick a tag. A preset id does
        // not highlight any tag.
        if (getIntent().getLongExtra("id", 0) != 0) {
            examId = Long.toString(getIntent().getLongExtra("id", 0));
        }
        setTagsView();
        setListeners();
    }

    private void setTagsView() {
        // Tags are created once, here, from whatever list the singleton holds at this moment.
        examList = CourseUrlItems.getInstance().getExamList();
        // The first exam entry gets no tag
        for (int i = 1; i < examList.size(); i++) {
            addViewTagBtn(flowLayout, i, examList.get(i).getName());
        }
    }

    private void setListeners() {
        addQuestionPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CourseWrongAddActivity.this, CaptureImageActivity.class);
                intent.putExtra("w", IMAGE_W);
                intent.putExtra("h", IMAGE_H);
                intent.putExtra("custom", false);
                intent.putExtra("num", 1);
                intent.putExtra("module", "newCourse");
                // The two launchers send identical extras and differ only in request code, which
                // decides whether the result fills the question picture or the answer picture.
                startActivityForResult(intent, CAPTURE_IMAGE_Test);
            }
        });

        addAnswerPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CourseWrongAddActivity.this, CaptureImageActivity.class);
                intent.putExtra("w", IMAGE_W);
                intent.putExtra("h", IMAGE_H);
                intent.putExtra("custom", false);
                intent.putExtra("num", 1);
                intent.putExtra("module", "newCourse");
                startActivityForResult(intent, CAPTURE_IMAGE_Answer);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the CAPTURED result counts as a capture, and any other result leaves the current picture
        // unchanged. A later capture replaces the earlier file.
        if (requestCode == CAPTURE_IMAGE_Answer && resultCode == CaptureImageActivity.CAPTURED) {
            @SuppressWarnings("unchecked") List<File> fileList = (List<File>) data.getSerializableExtra("fileList");
            // A missing or empty file list is ignored, so the earlier answer picture is kept.
            if (fileList != null && fileList.size() > 0) {
                fileAnswer = fileList.get(0);
                // The preview is loaded from the file's URI into the same ImageView that started
                // the capture.
                ImageLoader.getInstance().displayImage(Uri.fromFile(fileAnswer).toString(), addAnswerPic);
            }
        }
        if (requestCode == CAPTURE_IMAGE_Test && resultCode == CaptureImageActivity.CAPTURED) {
            @SuppressWarnings("unchecked") List<File> fileList = (List<File>) data.getSerializableExtra("fileList");
            // A missing or empty file list is ignored, so the earlier question picture is kept.
            if (fileList != null && fileList.size() > 0) {
                file = fileList.get(0);
                ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), addQuestionPic);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.course_wrong_add_activity;
    }

    @Override
    protected int getTitleId() {
        return R.string.course_add;
    }

    @Override
    protected boolean validate() {
        // The checks stop at the first failure: an empty question gets a field error, and the
        // source check is skipped until the question is filled in.
        boolean ok = false;
        String title = Question.getText().toString();
        if (TextUtils.isEmpty(title)) {
            Question.setError(getString(R.string.error_field_required));
        } else if (examId == null) {
            Toast.makeText(this, "请选择一个来源", Toast.LENGTH_SHORT).show();
        } else {
            ok = true;
        }
        return ok;
    }

    @Override
    public void submit() {
        HttpAsyncTask task = new HttpAsyncTask(this);
        task.setPath("/wrong");
        // An examId of "0" leaves the examId parameter out of the request; any other value is sent
        // as it is.
        if (Integer.parseInt(examId) != 0) {
            task.addParameter("examId", examId);
        }
        // The checkbox state is sent as "1" when checked and "0" otherwise.
        task.addParameter("typical", mCb_typical.isChecked() ? "1" : "0");
        task.addParameter("classesId", Session.getInstance().getClassesId());
        task.addParameter("courseId", CourseUrlItems.getInstance().getCourseId());
        task.addParameter("question", Question.getText().toString());
        // Both file fields stay null when no picture was captured, and they are passed to
        // addParameter either way.
        task.addParameter("question_image", file);
        task.addParameter("answer", Answer.getText().toString());
        task.addParameter("answer_image", fileAnswer);
        // studentId is added only when the session belongs to a parent.
        if (Session.getInstance().isParents()) {
            task.addParameter("studentId", Session.getInstance().getStudentId());
        }
        task.post(new PostCallback(this) {
            @Override
            protected void more() {
                // Result code 4 is returned to whichever screen started this one for a result.
                CourseWrongAddActivity.this.setResult(4);
                CourseWrongAddActivity.this.finishSubmit();
            }
        });
    }

    /**
     * Creates one selectable tag for exam i and stores the exam's id as the view's tag, so the
     * click handler can read it back.
     */
    public void addViewTagBtn(FlowLayout flowlayout, int i, String str) {
        TextView textView = new TextView(this);
        textView.setText(str);
        textView.setTag(examList.get(i).getId());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one tag is selected at a time: the previously chosen tag goes back to the
                // white background before the tapped one turns blue, and flagTextView tracks the
                // current choice.
                if (flagTextView != null) {
                    flagTextView.setBackground(getResources().getDrawable(R.drawable.ic_white_checked));
                }
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_blue_checked));
                // Concatenating with "" turns the stored id into a string; for example, id 12
                // gives "12", which submit() later parses.
                examId = "" + v.getTag();
                flagTextView = (TextView) v;
            }
        });
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#323232"));
        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_white_checked));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        FlowLayout.LayoutParams param = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        // Each tag gets 5dp margins on the top, right and bottom and none on the left, which
        // spaces the tags apart within the flow layout.
        param.setMargins(0, UIUtils.dp2px(this, 5), UIUtils.dp2px(this, 5), UIUtils.dp2px(this, 5));
        flowlayout.addView(textView, param);
    }
}
