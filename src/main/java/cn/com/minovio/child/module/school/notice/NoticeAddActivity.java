/*
 * Collects a school notice (a title, a description, up to nine pictures, one recorded voice clip
 * and three 0/1 flags) and posts it to /notice. Checkbox listeners keep the flags in fields. The
 * picture grid's adapter holds the files that onActivityResult adds, and the voice clip lives in
 * the file at path, with its length kept in voiceLength. The voice display button's label doubles
 * as playback state: play and stopPlay switch it between its two prefixes and share the single
 * mediaPlayer field. validate requires a title plus at least one of description, picture or voice,
 * and submit sends every field, closing the form through finishSubmit on success.
 */
package cn.com.minovio.child.module.school.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.callback.PostCallback;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.module.ImageFileAdapter;
import cn.com.minovio.child.module.VoiceTouchListener;
import cn.com.minovio.child.util.UIUtils;

import java.io.File;
import java.util.List;

/**
 * 用来发布通知的
 *
 */
public class NoticeAddActivity extends FormActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_broadcast_add;
    }

    /**
     * REFRESH is the result code handed to setResult after a successful post; CAPTURE_IMAGE tags
     * the picture request so onActivityResult can recognise its reply.
     */
    private static final int REFRESH = 0;
    private static final int CAPTURE_IMAGE = 1;

    private ImageFileAdapter adapter;
    private GridView gridView;

    /**
     * Pictures are requested at 800 by 800 and capped at nine per notice; the cap is checked
     * before the picker is launched, and the remainder is passed on as the picker's limit.
     */
    private static final int IMAGE_W = 800, IMAGE_H = 800,IMAGE_NUM=9;
    private TextView titleText, descriptionText;
    private LinearLayout pushLayout;
    private CheckBox pushTeacher;
    private CheckBox pushParents;
    private CheckBox signOff;

    private Button voiceButton;
    private Button voiceDisplayButton;
    /**
     * Both paths go to VoiceTouchListener; path is the clip that is played, deleted on long press,
     * checked by validate and uploaded by submit.
     */
    private String pathTemp = Environment.getExternalStorageDirectory() + "/child/child_temp.amr";
    private String path = Environment.getExternalStorageDirectory() + "/child/child.amr";
    /**
     * Zero means there is no usable recording. The recorder callback sets it and deletion clears
     * it, and it decides whether stopPlay hides the display button.
     */
    private int voiceLength = 0;
    private MediaPlayer mediaPlayer;
    /**
     * Flags are sent as the strings "1" or "0". Teachers and parents start at 1 and sign-off at 0,
     * and each checkbox listener toggles its flag instead of reading the box.
     */
    private int pteach=1,pparents=1,sign=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText = (TextView) findViewById(R.id.broadcast_add_title);
        descriptionText = (TextView) findViewById(R.id.broadcast_add_description);
        pushLayout = (LinearLayout) findViewById(R.id.push_layout);
        pushLayout.setVisibility(View.VISIBLE);
        pushTeacher = (CheckBox) findViewById(R.id.push_teachers);
        pushTeacher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // each change flips the flag from its initial state
                pteach = pteach == 1 ? 0 : 1;
            }
        });
        pushParents = (CheckBox) findViewById(R.id.push_parents);
        pushParents.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pparents = pparents == 1 ? 0 : 1;
            }
        });
        signOff = (CheckBox) findViewById(R.id.sign_off);
        signOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sign = sign == 1 ? 0 : 1;
            }
        });

        TextView submitImage = (TextView) findViewById(R.id.submit);
        submitImage.setOnClickListener(this);
        submitImage.setVisibility(View.VISIBLE);

        gridView = (GridView) findViewById(R.id.broadcast_add_pic_grid);
        // The adapter's file list is the only store of chosen pictures: the add button,
        // onActivityResult, validate and submit all read it.
        gridView.setAdapter(adapter = new ImageFileAdapter(this, R.layout.weibo_pic_list));

        ImageView add = (ImageView) findViewById(R.id.broadcast_add_pic_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Example: with 4 files already chosen, the picker is started with num 5, so the
                // total cannot pass nine; at 9 files only the toast is shown.
                if (adapter.getFileList().size() >= IMAGE_NUM) {
                    Toast.makeText(NoticeAddActivity.this, "最多能上传"+IMAGE_NUM+"张图片", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(NoticeAddActivity.this, CaptureImageActivity.class);
                    intent.putExtra("w", IMAGE_W);
                    intent.putExtra("h", IMAGE_H);
                    intent.putExtra("custom", false);
                    intent.putExtra("num", IMAGE_NUM - adapter.getFileList().size());
                    intent.putExtra("module", "notice");
                    startActivityForResult(intent, CAPTURE_IMAGE);
                }
            }
        });

        voiceDisplayButton = (Button) findViewById(R.id.broadcast_add_voice_display);
        voiceDisplayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The label is the playback state: it starts with the play text when idle and with
                // the stop text while play is running.
                if(voiceDisplayButton.getText().toString().startsWith("播放")) {
                    play(NoticeAddActivity.this, new File(path));
                } else {
                    stopPlay();
                }
            }
        });

        voiceDisplayButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                final File file = new File(path);
                // Nothing happens if no clip file exists. Confirming deletes the file and zeroes
                // voiceLength, so validate and submit no longer count a voice.
                if (file.exists()) {
                    new AlertDialog.Builder(NoticeAddActivity.this)
                            .setTitle("删除语音")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    file.delete();
                                    voiceLength = 0;
                                    voiceDisplayButton.setVisibility(View.INVISIBLE);
                                    Toast.makeText(NoticeAddActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                }
                            }).setNegativeButton("取消", null).show();
                }
                return false;
            }
        });

        voiceButton = (Button) findViewById(R.id.broadcast_add_voice);
        // The listener is given both pathTemp and path and reports the clip length through
        // recorded. That length is stored here and shown in the play label, and the display button
        // is made visible.
        voiceButton.setOnTouchListener(new VoiceTouchListener(this, voiceButton, pathTemp, path,
                new VoiceTouchListener.VoiceRecordedListener() {
                    @Override
                    public void recorded(int voiceLength) {
                        NoticeAddActivity.this.voiceLength = voiceLength;
                        voiceDisplayButton.setText("播放(" + voiceLength + "\")");
                        voiceDisplayButton.setVisibility(View.VISIBLE);
                    }
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // CaptureImageActivity reports chosen pictures with result code CAPTURED. Other codes and
        // cancels leave the list untouched.
        if (requestCode == CAPTURE_IMAGE && resultCode == CaptureImageActivity.CAPTURED) {
            List<File> files = (List<File>) intent.getSerializableExtra("fileList");
            if (files != null) {
                adapter.getFileList().addAll(files);
                adapter.notifyDataSetChanged();
                UIUtils.setGridViewHeightBasedOnChildren(gridView,3);
            }
        }
    }

    @Override
    protected void onStop() {
        // Stopping playback here releases the player when the screen leaves view, so a clip does
        // not keep playing after the form is hidden.
        stopPlay();
        super.onStop();
    }

    private void play(Context context, File file) {
        voiceDisplayButton.setText("停止(" + voiceLength + "\")");
        // MediaPlayer.create returns null when the file cannot be prepared, so start and the
        // completion listener are set up only for a real player.
        mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
        if (mediaPlayer != null) {
            mediaPlayer.start();
            // When the clip ends, stopPlay restores the play label and releases the player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    stopPlay();
                }
            });
        }
    }

    private void stopPlay() {
        // With no recording, the button is removed from the layout. Otherwise its label returns to
        // the play text, which the click handler checks to start playback next time.
        if (voiceLength == 0) {
            voiceDisplayButton.setVisibility(View.GONE);
        } else {
            voiceDisplayButton.setText("播放(" + voiceLength + "\")");
            voiceDisplayButton.setVisibility(View.VISIBLE);
        }
        // The player is released and nulled, so a second call (from onStop after completion, for
        // example) does nothing more.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected int getTitleId() {
        return R.string.broadAdd;
    }

    @Override
    public void submit() {
        // Every field is sent on each post, including voiceLength even when it is 0. The clip file
        // is attached only when it exists and voiceLength is positive, the same test validate
        // uses.
        File voiceFile = new File(path);

        HttpAsyncTask task = new HttpAsyncTask(this);
        task.setPath("/notice");
        task.addParameter("pushTeacher",""+pteach);
        task.addParameter("pushParents",""+pparents);
        task.addParameter("sign",""+sign);
        task.addParameter("pic", adapter.getFileList());
        task.addParameter("title", titleText.getText().toString());
        task.addParameter("description", descriptionText.getText().toString());
        task.addParameter("voiceLength", Integer.toString(voiceLength));
        if (voiceFile.exists() && voiceLength > 0) {
            task.addParameter("voice", voiceFile);
        }
        // On success the activity reports REFRESH to its caller and ends through finishSubmit.
        task.post(new PostCallback(this) {
            @Override
            protected void more() {
                NoticeAddActivity.this.setResult(REFRESH);
                finishSubmit();
            }
        });

    }

    @Override
    protected boolean validate() {
        // Returns true only with a non-empty title and at least one of description, picture or
        // voice. Example: a filled title with an empty description, no pictures and voiceLength 0
        // shows the toast and returns false, while an empty title only marks the title field with
        // an error.
        String title = titleText.getText().toString();
        String description = descriptionText.getText().toString();
        if (TextUtils.isEmpty(title)) {
            titleText.setError(getString(R.string.error_field_required));
        } else {
            File voiceFile = new File(path);
            if (TextUtils.isEmpty(description) && adapter.getFileList().size() == 0 && (voiceLength == 0 || !voiceFile.exists())) {
                Toast.makeText(this, "公告内容、语音或图片必须输入一个", Toast.LENGTH_SHORT).show();
            } else {
                return true;
            }
        }
        return false;
    }


}
