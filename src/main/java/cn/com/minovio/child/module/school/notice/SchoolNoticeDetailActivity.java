/*
 * Shows one school notice. refresh takes the notice id from the launching intent, getUrl turns
 * that id into the REST path, and ok receives the response bytes and fills the date, class, title,
 * author, avatar, text, voice clip and picture grid from the parsed JSON. Every handler wired in
 * ok (popup menu, copy on long press, avatar tap, confirmed delete, voice playback) closes over
 * that one parsed object. The voice listener is kept in a field so that onStop and onDestroy can
 * halt playback. setClipBoard picks the clipboard API by platform level.
 */
package cn.com.minovio.child.module.school.notice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HomeClickListener;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.DeleteCallback;
import cn.com.minovio.child.module.ImageAdapter;
import cn.com.minovio.child.module.VoiceClickListener;
import cn.com.minovio.child.util.DateUtils;
import cn.com.minovio.child.util.UIUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

public class SchoolNoticeDetailActivity extends RefreshableActivity {
    private TextView dateView;
    private TextView titleView;
    private TextView classesView;
    private ImageView imageView;
    private TextView contentView;
    private ImageView voiceImage;
    private VoiceClickListener voiceClickListener;
    private ProgressBar voiceProgress;
    private TextView voiceText;
    private TextView moreBtn;
    private TextView userName;
    private GridView gridView;
    private ImageAdapter adapter;
    private TextView deleteText;
    /**
     * Boxed id of the notice being shown. refresh sets it from the intent extra "id", which
     * defaults to 0 when absent, and getUrl reads it.
     */
    private Long noticeId;
    private ToggleButton favoriteButton;
    /**
     * Result code passed to setResult once a confirmed delete request has been started.
     */
    private final static int REFRESH = 0;
    public ImageView imagePraiseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateView = (TextView) findViewById(R.id.notice_date);
        titleView = (TextView) findViewById(R.id.notice_title);
        classesView = (TextView) findViewById(R.id.notice_classes);
        imageView = (ImageView) findViewById(R.id.notice_image);
        contentView = (TextView) findViewById(R.id.notice_content);
        contentView.setBackgroundResource(R.drawable.selector);
        moreBtn = (TextView) findViewById(R.id.more);
        userName = (TextView) findViewById(R.id.notice_userName);
        deleteText = (TextView) findViewById(R.id.notice_delete);

        voiceProgress = (ProgressBar) findViewById(R.id.notice_voice_progressbar);
        // Fixes the bar's range at 0 to 100 before the bar is handed to the voice listener in ok.
        voiceProgress.setMax(100);
        voiceText = (TextView) findViewById(R.id.notice_voice_text);
        voiceImage = (ImageView) findViewById(R.id.notice_voice);

        adapter = new ImageAdapter(this, R.layout.list_notice_pic);
        gridView = (GridView) findViewById(R.id.notice_pic_grid);
        gridView.setAdapter(adapter);
        favoriteButton = (ToggleButton) findViewById(R.id.favorite);
    }

    @Override
    protected void ok(byte[] result, boolean more) {
        // A null result leaves every view untouched: the user is told the notice may have been
        // deleted and the screen closes.
        if (result == null) {
            Toast.makeText(SchoolNoticeDetailActivity.this, "内容获取失败(消息是否已被删除？)", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        final JSONullableObject object = new JSONullableObject(result);
        dateView.setText(DateUtils.format(object.getLong("createTime"), "yyyy.MM.dd HH:mm"));
        classesView.setText(object.getString("classesName"));
        titleView.setText(object.getString("title"));
        userName.setText(object.getString("createUserName"));
        // The more button opens NoticePopupWindow at the bottom centre, built from the same parsed
        // notice object.
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticePopupWindow popupWindow = new NoticePopupWindow(v.getContext(), object);
                popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        // The avatar folder depends on the poster's type: createUserType 1 maps to parents, and
        // every other value maps to teacher.
        String authType = "teacher";
        if (object.getInt("createUserType") == 1) {
            authType = "parents";
        }
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()//加载的图片全部显示为圆角
                .showImageOnLoading(R.drawable.default_head).displayer(new RoundedBitmapDisplayer(10))//设置显示图片样式，这里设为10个像素点的圆角
                .showImageForEmptyUri(R.drawable.default_head)//在图片加载为空时显示的图片
                .showImageOnFail(R.drawable.default_head)// 图片加载失败时显示的图片
                .resetViewBeforeLoading(false)// 设置图片在加载前是否重置、复位
                .delayBeforeLoading(1000).cacheInMemory(false)// 是否緩存都內存中
                .cacheOnDisk(false)// 是否緩存到sd卡上
                .considerExifParams(false) // 是否考慮JPEG圖像EXIF參數（旋轉，翻轉）
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 图片缩放方式
                .build();
        // The avatar URL is fileUrl/schoolId/folder/createUserId.jpg with the poster's update time
        // as the query string. For school 5, a parent with id 42 and update time 1000, it ends in
        // /5/parents/42.jpg?1000, so a changed avatar gets a new URL. Memory and disk caching are
        // off in the options above.
        ImageLoader.getInstance().displayImage(
                                               ChildApplication.education.getFileUrl() + "/" + object.getLong("schoolId") + "/" + authType + "/"
                                                       + object.getLong("createUserId") + ".jpg?" + object.getLong("createUserUpdateTime"),
                                               imageView, mOptions);
        // The avatar tap handler is attached only when the poster's id, compared as a string,
        // equals the signed-in user's id.
        if (object.getString("createUserId") != null
                && object.getString("createUserId").equals(String.valueOf(Session.getInstance().getAuthedId()))) {
            imageView.setOnClickListener(new HomeClickListener(SchoolNoticeDetailActivity.this, object.getInt("createUserType"),
                                                               false, object.getLong("createUserId")));
        }
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setClipBoard(object.getString("description"));
                Toast.makeText(SchoolNoticeDetailActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed, so the view's own long-click
                // handling can still run after the copy.
                return false;
            }
        });
        if (Session.getInstance().isTeacherAdmin()) {
            deleteText.setVisibility(View.VISIBLE);
        }
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(v.getContext()).setTitle("是否删除？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends DELETE to /notice/{id} with a progress message and lets
                                // DeleteCallback handle the response. setResult runs right after
                                // the request is started.
                                HttpAsyncTask task = new HttpAsyncTask(SchoolNoticeDetailActivity.this);
                                task.setMessage("删除中...");
                                task.setPath("/notice/" + object.getLong("id"));
                                task.delete(new DeleteCallback(SchoolNoticeDetailActivity.this));
                                setResult(REFRESH);
                            }
                        }).setNegativeButton("取消", null).show();

            }
        });
        // This is the final visibility rule for delete: it is shown to teacher admins and to the
        // notice's own author, and hidden from everyone else. It overrides the admin-only check
        // above.
        if (!Session.getInstance().isTeacherAdmin()
                && Session.getInstance().getAuthedId() != object.getLong("createUserId")) {
            deleteText.setVisibility(View.GONE);
        } else {
            deleteText.setVisibility(View.VISIBLE);
        }
        // The voice listener is built once per activity, so a later refresh keeps the first
        // listener together with its URL, local file and voiceLength.
        if (voiceClickListener == null) {
            // The clip is cached locally as notice/{id}.amr and fetched from
            // fileUrl/schoolId/notice/{id}/voice.amr. Here the school id comes from the session,
            // not from the notice JSON.
            File file = new File(Helper.getPath("notice", object.getLong("id") + ".amr"));
            String url = ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/" + "notice"
                    + "/" + object.getLong("id") + "/voice.amr";
            voiceClickListener = new VoiceClickListener(this, voiceImage, voiceProgress, voiceText,
                                                        object.getInt("voiceLength"), url, file);
            voiceImage.setOnClickListener(voiceClickListener);
            voiceImage.setOnLongClickListener(voiceClickListener);
        }
        // Voice controls are made visible only when voiceLength is non-zero; this method never
        // hides them.
        if (object.getInt("voiceLength") != 0) {
            voiceImage.setVisibility(View.VISIBLE);
            voiceProgress.setVisibility(View.VISIBLE);
            voiceText.setVisibility(View.VISIBLE);
        }

        // A missing description is shown as empty text rather than null.
        String content = object.getString("description") == null ? "" : object.getString("description");
        contentView.setText(content);

        // Points the picture adapter at this notice's images using its id, pic value and
        // createTime, then recomputes the grid's height from its children.
        adapter.setOldPathSchoolImage("notice", object.getLong("id"), object.getInt("pic"), object.getLong("createTime"));
        adapter.notifyDataSetChanged();
        UIUtils.setGridViewHeightBasedOnChildren(gridView, 1);
    }

    @Override
    public void refresh() {
        // The id is read before super.refresh so that getUrl, which builds the path from noticeId,
        // uses the current value.
        noticeId = getIntent().getLongExtra("id", 0);
        super.refresh();
    }

    @Override
    protected String getUrl() {
        return ChildApplication.education.getRestUrl() + "/notice/" + noticeId;
    }

    @Override
    protected void onStop() {
        // The null check covers the case where ok never ran, for example when the load failed.
        // Stopping here as well as in onDestroy halts playback as soon as the screen is hidden.
        if (voiceClickListener != null) {
            voiceClickListener.stop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (voiceClickListener != null) {
            voiceClickListener.stop();
        }
        super.onDestroy();
    }

    @Override
    protected int getTitleId() {
        return R.string.noticeDetail;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice_detail;
    }

    /**
     * 实现文本复制功能
     */
    @SuppressLint("NewApi")
    public void setClipBoard(String content) {

        // 判断sdk版本是否在11或以上, 如果是则使用新的ClipboardManager API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            ClipboardManager clipboard = (ClipboardManager) this
                    .getSystemService(this.CLIPBOARD_SERVICE);
            // 把数据集设置（复制）到剪贴板
            ClipData clip = ClipData.newPlainText("label", content);
            clipboard.setPrimaryClip(clip);
        } else {
            // Older devices only offer the text-only android.text.ClipboardManager. The NewApi
            // suppression depends on the version check keeping ClipData off those devices.
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this
                    .getSystemService(this.CLIPBOARD_SERVICE);
            clipboard.setText(content);
        }
    }
}
