/*
 * Plays a voice clip from a local file, downloading it first from a URL when the file is missing.
 * A click toggles playback when the file exists and no download is running; otherwise it starts
 * DownloadRunnable on a new thread. A long press on an existing file offers to download it again.
 * The download thread reports progress, completion and failure to mHandler, which updates the
 * progress bar and label on the handler's thread and starts playback as soon as a download
 * completes. stop ends both playback and any running download.
 */
package cn.com.minovio.child.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VoiceClickListener implements View.OnClickListener, View.OnLongClickListener {

    private Context context;

    private ProgressBar progressBar;
    private ImageView imageView;
    private TextView textView;
    /**
     * Clip duration in seconds shown in the label; a value of 0 makes stopPlay hide the label.
     */
    private int length;
    private MediaPlayer mediaPlayer;
    private DownloadRunnable downloadRunnable;
    private String path;
    private File file;
    /**
     * Decides whether a click stops the current playback or starts a new one.
     */
    private boolean playing = false;
    /**
     * Percentage written by the download thread and read by mHandler when it handles DOWN_UPDATE.
     */
    private int progress = 0;

    public VoiceClickListener(Context context, ImageView imageView, ProgressBar progressBar, TextView textView, int length,
                              String path, File file) {
        this.context = context;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.textView = textView;
        this.length = length;
        this.path = path;
        this.file = file;
        downloadRunnable = new DownloadRunnable();
        if (file.exists()) {
            imageView.setImageResource(R.drawable.voice_play);
        } else {
            // 下载
            imageView.setImageResource(R.drawable.voice_play);
        }
        if (textView != null) {
            textView.setText("播放(" + length + "\")");
        }
    }

    @Override
    public void onClick(View view) {
        // Playback waits while a download is running, because the file may then be only partly
        // written.
        if (file.exists() && (downloadRunnable == null || !downloadRunnable.isRunning())) {
            if (playing) {
                stopPlay();
            } else {
                play(context, file);
            }
        } else {
            // With no progress bar a click never starts a download, so a missing file stays
            // missing.
            if (!downloadRunnable.isRunning() && progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                new Thread(downloadRunnable).start();
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (file.exists() && (downloadRunnable == null || !downloadRunnable.isRunning())) {
            // Playback is stopped before the confirmation dialog, since confirming rewrites the
            // file being played.
            stopPlay();
            new AlertDialog.Builder(context)
                    .setTitle("重新下载")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            imageView.setImageResource(R.drawable.voice_play);
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            new Thread(downloadRunnable).start();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
            // Consumed, so no click follows on release and starts playback again.
            return true;
        }
        // Otherwise the long press is left unconsumed, so a click may still follow on release.
        return false;
    }

    private void play(Context context, File file) {
        if (textView != null) {
            textView.setText("停止(" + length + "\")");
        }
        // MediaPlayer.create returns null when the file cannot be prepared; nothing plays then and
        // playing stays false.
        mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
        if (mediaPlayer != null) {
            playing = true;
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    stopPlay();
                    // Returning false from onError makes the player also call onCompletion, so
                    // stopPlay runs twice; the second call finds mediaPlayer null and skips the
                    // release.
                    return false;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlay();
                }
            });
            mediaPlayer.start();
        }
    }

    /**
     * Stops playback and asks any running download to end after its current chunk, which then
     * deletes the partial file.
     */
    public void stop() {
        stopPlay();
        if (downloadRunnable != null) {
            downloadRunnable.stop();
        }
    }

    /**
     * Restores the "play" label and releases the player, so the next play creates a new
     * MediaPlayer.
     */
    private void stopPlay() {
        if (textView != null) {
            if (length == 0) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText("播放(" + length + "\")");
                textView.setVisibility(View.VISIBLE);
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
    }

    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_ERROR = 3;

    /**
     * A Handler built without a Looper binds to the thread that creates this listener, so the
     * download thread's messages update the views on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    // 更新进度
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                    break;
                case DOWN_OVER:
                    // 下载完成
                    imageView.setImageResource(R.drawable.voice_play);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setText("播放(" + length + "\")");
                    }
                    // A finished download goes straight into playback without a further click.
                    play(context, file);
                    break;
                case DOWN_ERROR:
                    // 下载失败
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setText("播放(" + length + "\")");
                    }
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    };

    class DownloadRunnable implements Runnable {

        /**
         * Set by the download thread at the start of run, cleared by stop from the caller's
         * thread, and cleared again in run's finally block.
         */
        private boolean running = false;

        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            running = true;
            FileOutputStream fos = null;
            boolean complete = false;
            try {
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // 获取文件大小
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                fos = new FileOutputStream(file);
                byte buf[] = new byte[1024];
                int count = 0;
                while (true) {
                    int numread = is.read(buf);
                    count += numread;
                    // 计算进度条位置
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // read returns -1 at the end of the stream, which ends the loop as a completed
                    // download.
                    if (numread <= 0) {
                        // 下载完成
                        complete = true;
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    // 写入文件
                    fos.write(buf, 0, numread);
                    // stop takes effect only after the current chunk is written; breaking here
                    // leaves complete false, so the finally block deletes the file.
                    if (!running) {
                        break;
                    }
                }
                fos.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWN_ERROR);
            } finally {
                // A download stopped or failed after it began writing leaves no partial file.
                if (fos != null && !complete) {
                    file.delete();
                }
                // Cleared in finally so a later click can start a new download after success,
                // failure or stop.
                running = false;
            }
        }
    }
}
