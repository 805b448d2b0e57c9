/*
 * Renders wrong-question entries as list rows in one of two modes chosen by the type passed to the
 * constructor. In ALL mode each row shows its author's name; with any other type it shows a delete
 * label whose confirmed tap sends a delete request and, through the DeleteCallback's more hook,
 * refreshes the owning fragment. Every row loads its question and answer thumbnails, opens
 * CourseWrongDetailActivity with the entry id when its comment area is tapped, and offers a second
 * delete on a long press of its title that removes the row from the local list at once. Rows are
 * recycled through a ViewHolder kept in the row view's tag, and the list items must be
 * JSONullableObject instances.
 */
package cn.com.minovio.child.module.classes.course.newwrong.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.DeleteCallback;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.module.classes.course.newwrong.activity.CourseWrongDetailActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.Arrays;

public class AllFragmentListAdapter extends AbstractAdapter {
    /**
     * Only ever compared with ALL, so every value other than 0 takes the delete-label branch.
     */
    private int type;
    private static final int ALL  = 0;
    private static final int MINE = 1;
    /**
     * Fragment whose refresh runs from the DeleteCallback's more hook after a delete started from
     * the delete label.
     */
    private RefreshableFragment refreshableFragment;
    private Context context;


    public AllFragmentListAdapter(Context context ,int type , RefreshableFragment refreshableFragment) {
        super(context);
        this.context = context;
        this.type = type;
        this.refreshableFragment = refreshableFragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A row is inflated and its views looked up only when no recycled view is offered;
        // otherwise the cached holder is reused, so every piece of view state has to be set again
        // on each call or the previous item's values would show.
        if (convertView == null) {
            convertView = super.getLayoutInflater().inflate(R.layout.item_new_course_list, null);
            holder = new ViewHolder();
            holder.mIv_typical = (ImageView) convertView.findViewById(R.id.iv_typical);
            holder.mIv_question = (ImageView) convertView.findViewById(R.id.iv_question);
            holder.mIv_answer = (ImageView) convertView.findViewById(R.id.iv_answer);
            holder.mTv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.mTv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mTv_question = (TextView) convertView.findViewById(R.id.tv_question);
            holder.mTv_answer = (TextView) convertView.findViewById(R.id.tv_answer);
            holder.mTv_userName= (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.mTv_delete = (TextView) convertView.findViewById(R.id.tv_delete);//我的删除
            holder.mTv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_nums);
            holder.bottom = (LinearLayout) convertView.findViewById(R.id.lin_bottom_right);
            holder.mLin_comment = (LinearLayout) convertView.findViewById(R.id.lin_comment);
            holder.title = (RelativeLayout) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Items are cast straight to JSONullableObject; any other element type in the list throws
        // a ClassCastException here.
        final JSONullableObject object = (JSONullableObject) getList().get(position);
        boolean typical = Boolean.parseBoolean(object.getString("typical"));
        // Unlike the detail screen, the badge is set in both directions because the row may have
        // shown a typical entry before.
        holder.mIv_typical.setVisibility(typical ? View.VISIBLE : View.GONE);
        holder.mTv_type.setText(object.getString("examName"));
        holder.mTv_time.setText(Helper.getLong2String(object.getLong("createTime")));
        holder.mTv_question.setText(object.getString("question"));
        holder.mTv_answer.setText(object.getString("answer"));
        // The count is wrapped in parentheses, so a commentCount of 3 shows as "(3)".
        holder.mTv_comment_num.setText("("+object.getString("commentCount")+")");
        if(this.type == ALL){
            holder.mTv_userName.setText(object.getString("createUserName"));
            holder.mTv_userName.setVisibility(View.VISIBLE);
        }else{
            holder.mTv_delete.setText(convertView.getResources().getString(R.string.deleted));
            holder.mTv_delete.setVisibility(View.VISIBLE);
            // The whole bottom-right area takes the tap; after confirmation it sends a delete to
            // "/wrong/<id>", and the fragment reloads its list from the server.
            holder.bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(v.getContext()).setTitle("是否删除？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HttpAsyncTask task = new HttpAsyncTask(v.getContext());
                            task.setPath("/wrong/"+object.getString("id"));
                            task.delete(new DeleteCallback(v.getContext()) {
                                @Override
                                protected void more() {
                                    refreshableFragment.refresh();
                                }
                            });
                        }
                    }).setNegativeButton("取消", null).show();
                }
            });
        }

        // Builds the same path as the detail screen: school 3, course 7 and id 42 give
        // "<fileUrl>/3/course/7/wrong/42_question.jpg"; only the presence of questionPic matters,
        // not its value.
        if (object.getString("questionPic") !=null){
            ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl() + "/"
                            + Session.getInstance().getSchoolId() + "/course/"
                            + object.getLong("courseId") + "/wrong/" +object.getLong("id") + "_question.jpg", holder.mIv_question, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // A failed or cancelled load hides the view so the row shows no empty
                            // frame.
                            holder.mIv_question.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            holder.mIv_question.setVisibility(View.VISIBLE);
                            // The viewer opens only for a picture that actually loaded, passing a
                            // one-item list of the "@l" variant at index 0.
                            holder.mIv_question.setOnClickListener(new View.OnClickListener() {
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
                            holder.mIv_question.setVisibility(View.GONE);
                        }
                    }
            );
        }else{
            // Hiding the view when there is no picture keeps a recycled row from showing the
            // previous item's image.
            holder.mIv_question.setVisibility(View.GONE);
        }

        // Same steps as the question picture, with the "_answer.jpg" thumbnail.
        if (object.getString("answerPic") !=null){
            ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl() + "/"
                            + Session.getInstance().getSchoolId() + "/course/"
                            + object.getLong("courseId") + "/wrong/" +object.getLong("id") + "_answer.jpg", holder.mIv_answer, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            holder.mIv_answer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            holder.mIv_answer.setVisibility(View.VISIBLE);
                            holder.mIv_answer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(v.getContext(), ImageActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("urlList", (Serializable) Arrays.asList(ChildApplication.education.getFileUrl()+"/"
                                            +object.getLong("schoolId")+"/course/"+object.getLong("courseId")+"/wrong/"
                                            +object.getLong("id")+"_answer@l.jpg"));
                                    intent.putExtra("index",0);
                                    v.getContext().startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            holder.mIv_answer.setVisibility(View.GONE);
                        }
                    }
            );
        }else{
            holder.mIv_answer.setVisibility(View.GONE);
        }
        // The id goes in as a long under "id", the key and type the detail screen reads with
        // getLongExtra.
        holder.mLin_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), CourseWrongDetailActivity.class);
                i.putExtra("id",object.getLong("id") );
                v.getContext().startActivity(i);
            }
        });

        // Long press on the title asks for confirmation, then sends a delete for this entry and
        // drops the row locally.
        holder.title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //长按删除内容
                new AlertDialog.Builder(v.getContext()).setTitle("你确定删除内容吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HttpAsyncTask task = new HttpAsyncTask(v.getContext());
                        task.setPath("/wrong/" + object.getLong("id"));
                        task.delete(new DeleteCallback(v.getContext()));
                        // position is the index this row was bound with; the row is removed from
                        // the adapter's list right away, without waiting for the request's result,
                        // and the list is redrawn.
                        getList().remove(position);
                        notifyDataSetChanged();
                    }
                }).setNegativeButton("取消", null).show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        return convertView;
    }

    /**
     * Caches a row's looked-up child views so recycled rows skip findViewById; an instance is
     * stored as the row view's tag.
     */
    class ViewHolder {
        public LinearLayout mLin_comment;
        public ImageView mIv_typical;
        public ImageView mIv_question;
        public ImageView mIv_answer;
        public TextView mTv_type;
        public TextView mTv_time;
        public TextView mTv_question;
        public TextView mTv_answer;
        public TextView mTv_userName;
        public TextView mTv_delete;
        public TextView mTv_comment_num;
        private LinearLayout bottom;
        private RelativeLayout title;
    }
}
