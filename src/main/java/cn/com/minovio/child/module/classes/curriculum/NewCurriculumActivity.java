/*
 * Shows the class's current timetable photo as a single image and lets a teacher upload a new one.
 * The inherited loading path requests the first page of curricula from getPath and hands the bytes
 * to ok. ok takes the first entry's id, and refresh(long) fetches that curriculum, builds its
 * image URL and loads the bitmap into imageLayout. Uploading works as in CurriculumActivity, and
 * then the inherited refresh() runs to load the list again.
 */
package cn.com.minovio.child.module.classes.curriculum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;
import cn.com.minovio.child.widget.imagewebview.ShowWebImageActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.polites.android.GestureImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class NewCurriculumActivity extends RefreshableActivity implements
        OnClickListener{
    static final String NAME="curriculum";
    private static final int IMAGE_W = 800;
    private static final int IMAGE_H = 800;
    private static final int CAPTURE_IMAGE = 1;
    private static final int REFRESH = 0;
    private TextView Add;

    private ImageView image;
    private LinearLayout imageLayout;

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onEvent(this, "class_8");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Add = (TextView) findViewById(R.id.add);
        if (Session.getInstance().isTeacher()) {
            Add.setVisibility(View.VISIBLE);
        }

        Add.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CaptureImageActivity.class);
                intent.putExtra("w", IMAGE_W);
                intent.putExtra("h", IMAGE_H);
                intent.putExtra("custom", true);
                intent.putExtra("module", NAME);
                intent.putExtra("num", 1);
                startActivityForResult(intent, CAPTURE_IMAGE);
            }
        });

        image = (ImageView) findViewById(R.id.image);
        // imageLayout is the container that is emptied and refilled each time an image loads.
        imageLayout = (LinearLayout) findViewById(R.id.layout);
    }

    @Override
    protected int getTitleId() {
        return R.string.classes_curriculum;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_curriculum;
    }

    @Override
    protected String getPath() {
        // Asks for page 0 with 10 rows, filtered by the session's class id.
        return URLUtils.url("/curriculum", "page","0","rows","10", "classesId", Session.getInstance().getClassesId());
    }

    @Override
    protected void ok(byte[] data, boolean more) {
        // Only the first entry is shown; an empty or missing list clears whatever image is
        // currently displayed.
        List<JSONullableObject> curriculums = JSONUtils.nullableList(data);
        if(curriculums !=null &&curriculums.size()!=0 ){
            refresh(curriculums.get(0).getLong("id"));
        }else{
            imageLayout.removeAllViews();
        }
    }

    /**
     * Fetches one curriculum by id and, on a 200 response, loads its picture; other codes and
     * failures leave the screen unchanged.
     */
    private void refresh(long id){
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(this);
        httpAsyncTask.setPath("/curriculum/"+id);
        httpAsyncTask.get(new HttpAsyncTask.Callback() {
            @Override
            public void success(int code, byte[] data) {
                if(code==200){
                    JSONullableObject job = new JSONullableObject(data);
                    final String URL = ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/curriculum/" + job.getLong("id") + "@l.jpg?time=" + job.getLong("updateTime");
                    ImageLoader.getInstance().loadImage(URL, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,  Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            GestureImageView imageView = new GestureImageView(imageLayout.getContext());
                            imageView.setImageBitmap(loadedImage);
                            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // With the minimum and maximum scale both at 1.0, the gesture view
                            // cannot zoom; full-size viewing comes from the tap handler instead.
                            imageView.setMaxScale(1.0f);
                            imageView.setMinScale(1.0f);
                            // Clears the container before adding, so repeated loads still leave
                            // exactly one image.
                            imageLayout.removeAllViews();
                            imageLayout.addView(imageView);
                            imageView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    // The same URL is passed on, so the full-screen viewer opens
                                    // the picture shown here.
                                    intent.putExtra("image",URL);
                                    intent.setClass(NewCurriculumActivity.this, ShowWebImageActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void failure(int code, byte[] data) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same upload as CurriculumActivity: the CAPTURED result carries the captured File in "file".
        if (requestCode == CAPTURE_IMAGE && resultCode == CaptureImageActivity.CAPTURED) {
            File file = (File) data.getSerializableExtra("file");
            HttpAsyncTask putCurriculumTask = new HttpAsyncTask(NewCurriculumActivity.this);
            putCurriculumTask.setPath("/curriculum");
            putCurriculumTask.addParameter("type","0");
            putCurriculumTask.addParameter("description","");
            putCurriculumTask.addParameter("picture",file);
            putCurriculumTask.addParameter("defaultc", "1");
            putCurriculumTask.addParameter("classesId", Session.getInstance().getClassesId());
            // Any server response reaches success, whatever its code, and calls the inherited
            // no-argument refresh(), not the private refresh(long), which reloads the list through
            // getPath.
            putCurriculumTask.post(new HttpAsyncTask.Callback() {
                @Override
                public void success(int code, byte[] data) {
                    NewCurriculumActivity.this.refresh();
                }

                @Override
                public void failure(int code, byte[] data) {

                }
            });
        }
    }

}
