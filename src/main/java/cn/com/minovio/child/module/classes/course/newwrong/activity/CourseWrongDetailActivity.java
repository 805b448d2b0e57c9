/*
 * Shows one wrong-question entry with its comments and lets the user post a new comment on it.
 * onCreate binds the views in init, wires the submit button and pull-to-refresh in setListeners,
 * then calls refresh, which re-reads the "id" extra before handing off to the RefreshableActivity
 * base; getPath turns that same extra into the "/wrong/<id>" request path. The response bytes
 * passed to ok fill the header texts, the typical badge, the question and answer images and the
 * comment adapter. wrongId is the state shared by the adapter, the comment post path and the
 * reload that follows a saved comment, so it must match the id in the intent.
 */
package cn.com.minovio.child.module.classes.course.newwrong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.component.HeightListView;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.module.classes.course.newwrong.adapter.CourseCommentListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.Arrays;

public class CourseWrongDetailActivity extends RefreshableActivity {

    private EditText mEv_commentText;
    private ImageView mIv_typical;
    private ImageView mIv_question;
    private ImageView mIv_answer;
    private TextView mTv_typeName;
    private TextView mTv_typeTime;
    private TextView mTv_question;
    private TextView mTv_answer;
    private HeightListView commentListView;
    private CourseCommentListAdapter commentListAdapter;
    private ImageView commentsubmit;
    private RelativeLayout mRl_comment;
    private PullToRefreshScrollView listView;
    /**
     * Id of the shown entry, taken from the "id" extra with 0 when the extra is absent; the
     * comment post builds "/wrongComment/<wrongId>" from it.
     */
    private long wrongId;

    @Override
    protected int getTitleId() {
        return R.string.detail;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_wrong_detail;
    }

    @Override
    protected String getPath() {
        // Reads the extra directly rather than wrongId, so the path is right even before init
        // runs; an id of 42 gives "/wrong/42", and a missing extra gives "/wrong/0".
        return "/wrong/" + getIntent().getLongExtra("id", 0);
    }

    protected String getTag() {
        return "courseWrong";
    }

    @Override
    public void refresh() {
        // Refreshing the id on every call keeps wrongId equal to the id in the request path;
        // pull-to-refresh and a saved comment both come through here.
        wrongId = getIntent().getLongExtra("id", 0);
        super.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before setListeners, which attaches listeners to the views init looks up,
        // and refresh comes last so those views exist when a response arrives.
        init();
        setListeners();
        refresh();
    }

    private CourseCommentListAdapter getAdapter() {
        return commentListAdapter;
    }

    @Override
    protected void ok(byte[] responseBytes, boolean more) {
        // The pull-to-refresh indicator is stopped first, whatever the payload holds.
        listView.onRefreshComplete();
        final JSONullableObject object = new JSONullableObject(responseBytes);
        // The comment section is only made visible when at least one comment comes back; with zero
        // comments the adapter and the section's visibility are left as they were.
        if(object.getList("commentList").size() >0){
            getAdapter().setList(object.getList("commentList"));
            getAdapter().notifyDataSetChanged();
            mRl_comment.setVisibility(View.VISIBLE);
        }
        if(object.toString()==null){
            Toast.makeText(getContext(),"内容获取失败(消息是否已被删除？)",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }else {

            // The flag arrives as a string, and parseBoolean gives true only for "true" in any
            // letter case, so null or any other text counts as false; the badge is only ever
            // turned on here, never hidden.
            boolean typical = Boolean.parseBoolean(object.getString("typical"));
            if(typical){
                mIv_typical.setVisibility(View.VISIBLE);
            }
            mTv_typeName.setText(object.getString("examName"));
            mTv_typeTime.setText(Helper.getLong2String(object.getLong("createTime")));
            mTv_question.setText(object.getString("question"));
            mTv_answer.setText(object.getString("answer"));
            // Only the presence of questionPic is checked, and its value is not used: the
            // thumbnail URL is built from the file host, the session school id, courseId and the
            // entry id, so school 3, course 7 and id 42 give
            // "<fileUrl>/3/course/7/wrong/42_question.jpg".
            if (object.getString("questionPic") !=null){
                ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl() + "/"
                                + Session.getInstance().getSchoolId() + "/course/"
                                + object.getLong("courseId") + "/wrong/" +object.getLong("id") + "_question.jpg", mIv_question, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                // A failed or cancelled load hides the view instead of leaving an
                                // empty frame.
                                mIv_question.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                mIv_question.setVisibility(View.VISIBLE);
                                // The tap handler is attached only after a successful load, so a
                                // picture that never loaded cannot be opened; it passes
                                // ImageActivity a one-item list holding the "@l" variant of the
                                // same path, starting at index 0.
                                mIv_question.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(v.getContext(), ImageActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("urlList", (Serializable) Arrays.asList(ChildApplication.education.getFileUrl()+"/"
                                                +Session.getInstance().getSchoolId()+"/course/"+object.getLong("courseId")+"/wrong/"
                                                +object.getLong("id")+"_question@l.jpg"));
                                        intent.putExtra("index",0);
                                        v.getContext().startActivity(intent);
                                    }
                                });
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                mIv_question.setVisibility(View.GONE);
                            }
                        }
                );
            }

            if (object.getString("answerPic") !=null){
                ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl() + "/"
                                + Session.getInstance().getSchoolId() + "/course/"
                                + object.getLong("courseId") + "/wrong/" +object.getLong("id") + "_answer.jpg", mIv_answer, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                mIv_answer.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                mIv_answer.setVisibility(View.VISIBLE);
                                mIv_answer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(v.getContext(), ImageActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // The full-size answer URL takes the school id from the
                                        // session, like the thumbnail above.
                                        intent.putExtra("urlList", (Serializable) Arrays.asList(ChildApplication.education.getFileUrl()+"/"
                                                +Session.getInstance().getSchoolId()+"/course/"+object.getLong("courseId")+"/wrong/"
                                                +object.getLong("id")+"_answer@l.jpg"));
                                        intent.putExtra("index",0);
                                        v.getContext().startActivity(intent);
                                    }
                                });
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                mIv_answer.setVisibility(View.GONE);
                            }
                        }
                );
            }
        }

    }

    private void init() {
        listView = (PullToRefreshScrollView) findViewById(R.id.home_listview);
        // BOTH lets the scroll view be pulled from either end, and both gestures run the same full
        // reload of the single entry.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        commentListView = (HeightListView) findViewById(R.id.lv_comment);
        mIv_typical = (ImageView) findViewById(R.id.iv_typical);
        mIv_question = (ImageView) findViewById(R.id.iv_question);
        mIv_answer = (ImageView) findViewById(R.id.iv_answer);
        mTv_typeName = (TextView) findViewById(R.id.tv_type);
        mTv_typeTime = (TextView) findViewById(R.id.tv_time);
        mTv_question = (TextView) findViewById(R.id.tv_question);
        mTv_answer  = (TextView) findViewById(R.id.tv_answer);
        mRl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        mEv_commentText = (EditText) findViewById(R.id.comment_text);
        commentsubmit = (ImageView) findViewById(R.id.comment_submit);
        mEv_commentText.setHint("回复错题");
        // The adapter needs the id before the first refresh runs.
        wrongId = getIntent().getLongExtra("id", 0);
        commentListAdapter = new CourseCommentListAdapter(this, this, wrongId);
        commentListView.setAdapter(commentListAdapter);
    }

    private void setListeners() {
        commentsubmit.setOnClickListener(new commentSubmitClick());
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refresh();
            }
        });
    }

    /**
     * Inner class, so it reads the activity's text box and wrongId at click time, not when the
     * listener is created.
     */
    class commentSubmitClick implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            String content = mEv_commentText.getText().toString();
            // isEmpty is true for null or zero-length text only, so a comment of spaces is still
            // posted.
            if (TextUtils.isEmpty(content)) {
                mEv_commentText.setError(getString(R.string.error_field_required));
            } else {
                HttpAsyncTask task = new HttpAsyncTask(v.getContext());
                task.setPath("/wrongComment/" + wrongId);
                task.setMessage("保存中...");
                // studentId is sent only when the session belongs to a parent; other users post
                // with just the description.
                if (Session.getInstance().isParents()) {
                    task.addParameter("studentId", Session.getInstance().getStudentId());
                }
                task.addParameter("description", mEv_commentText.getText().toString());
                task.post(new HttpAsyncTask.Callback() {

                    @Override
                    public void success(int resultCode, byte[] responseBytes) {
                        Toast.makeText(v.getContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                        mEv_commentText.setText("");
                        // toggleSoftInput flips the keyboard's current state rather than only
                        // hiding it; after typing a comment the keyboard is open, so this closes
                        // it.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        // Reloading the entry pulls the saved comment into the list and, if it is
                        // the first, makes the comment section visible.
                        refresh();
                    }

                    @Override
                    public void failure(int resultCode, byte[] responseBytes) {
                        // On failure the typed text stays in the box, so the user can send it
                        // again.
                        Toast.makeText(v.getContext(), "保存失败！",  Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

}
