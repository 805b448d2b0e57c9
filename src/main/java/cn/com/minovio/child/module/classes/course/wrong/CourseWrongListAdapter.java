/*
 * Renders each wrong-question item as a numbered card with text, a question image and an answer
 * image. ImageLoader fetches each image from a path built from the file base URL, the session's
 * school id and the item's courseId and id. An image is hidden if loading fails or is cancelled.
 * Once loaded it can be tapped to open ImageActivity with a one-entry list holding the "@l"
 * variant of that path. A long press asks for confirmation, sends a DELETE for the item and
 * reports the result in a toast.
 */
package cn.com.minovio.child.module.classes.course.wrong;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.ImageActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 课程维表-错题本Adapter
 */
public class CourseWrongListAdapter extends AbstractAdapter {
    public CourseWrongListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is given; the holder is stored as the tag
        // for reuse.
        if (v == null) {
            v = super.getLayoutInflater().inflate(R.layout.course_wrong_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) v.findViewById(R.id.title);
            holder.description = (TextView) v.findViewById(R.id.description);
            holder.testImage = (ImageView) v.findViewById(R.id.test_image);
            holder.answer = (TextView) v.findViewById(R.id.answer);
            holder.answerImage = (ImageView) v.findViewById(R.id.answer_image);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        final JSONullableObject item = (JSONullableObject) getList().get(position);
        // Numbering starts at 1 from the list position, so position 0 is labelled 题目1.
        int pos = (position)+1;
        holder.titleView.setText("题目" + pos);
        // The item's title fills the description view, and its description fills the answer view.
        holder.description.setText(item.getString("title"));
        holder.answer.setText(item.getString("description"));
        // A final copy lets the loader callbacks, which run after getView returns, reach this
        // row's views.
        final ViewHolder capturedHolder = holder;
        // For courseId 7 and id 42 the path ends in "/course/7/wrong/42_question.jpg" after the
        // file base URL and school id.
        ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/course/" + item.getLong("courseId") + "/wrong/" + item.getLong("id") + "_question.jpg", holder.testImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                capturedHolder.testImage.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Showing the view again undoes a GONE left on a recycled row by an earlier failed
                // load.
                capturedHolder.testImage.setVisibility(View.VISIBLE);
                capturedHolder.testImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), ImageActivity.class);
                        // NEW_TASK lets startActivity work from v.getContext() even when that
                        // context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        List<String> urls = Arrays.asList(ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/course/" + item.getLong("courseId") + "/wrong/" + item.getLong("id") + "_question@l.jpg");
                        // The cast selects putExtra's Serializable overload; index 0 points at the
                        // list's only entry.
                        intent.putExtra("urlList", (Serializable) urls);
                        intent.putExtra("index", 0);
                        v.getContext().startActivity(intent);
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                capturedHolder.testImage.setVisibility(View.GONE);
            }
        });

        // The answer image uses the same path ending in "_answer.jpg" and the same show, hide and
        // tap handling.
        ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/course/" + item.getLong("courseId") + "/wrong/" + item.getLong("id") + "_answer.jpg", holder.answerImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                capturedHolder.answerImage.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                capturedHolder.answerImage.setVisibility(View.VISIBLE);
                capturedHolder.answerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), ImageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        List<String> urls = Arrays.asList(ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/course/" + item.getLong("courseId") + "/wrong/" + item.getLong("id") + "_answer@l.jpg");
                        intent.putExtra("urlList", (Serializable) urls);
                        intent.putExtra("index", 0);
                        v.getContext().startActivity(intent);
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                capturedHolder.answerImage.setVisibility(View.GONE);
            }
        });
        // Set on every getView call, so on a recycled row it replaces the old listener and targets
        // the current item.
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new AlertDialog.Builder(getContext()).setTitle("你确定删除内容吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final HttpAsyncTask httpAsyncTask = new HttpAsyncTask(getContext());
                        // The item's id is appended to /courseWrong to name the record to delete.
                        httpAsyncTask.setPath("/courseWrong/" + item.getLong("id"));
                        httpAsyncTask.delete(new HttpAsyncTask.Callback() {
                            @Override
                            public void success(int statusCode, byte[] body) {
                                // Only a toast follows; nothing in this adapter removes the item
                                // from its list.
                                Toast.makeText(getContext(), "删除成功", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void failure(int statusCode, byte[] body) {
                                Toast.makeText(getContext(), "删除失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }).setNegativeButton("取消", null).show();
                return false;
            }
        });
        return v;

    }


    /**
     * Holds a card's child views so a recycled card can be refilled without lookups.
     */
    class ViewHolder {
        TextView titleView;
        TextView description;
        ImageView testImage;
        TextView answer;
        ImageView answerImage;
    }
}
