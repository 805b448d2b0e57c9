/*
 * Records voice while a button is held: a press starts a MediaRecorder that writes AAC audio in an
 * MPEG-4 container to pathTemp. Releasing the button stops the recorder, and if the hold lasted at
 * least one second, copies the recording to path and reports its whole-second length to the
 * VoiceRecordedListener. Any exception while handling a touch ends in a toast.
 */
package cn.com.minovio.child.module;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.com.minovio.child.R;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class VoiceTouchListener implements View.OnTouchListener {

    /**
     * Static, so all instances share one recorder field; each press replaces it with a new
     * MediaRecorder.
     */
    private static MediaRecorder recorder;
    private Context context;
    private Button button;
    private long voiceTime = 0;
    private String pathTemp;
    private String path;
    private boolean voiceRecording = false;
    private VoiceRecordedListener listener;

    public VoiceTouchListener(Context context, Button button, String pathTemp, String path, VoiceRecordedListener voiceRecordedListener) {
        this.context = context;
        this.button = button;
        this.pathTemp = pathTemp;
        this.path = path;
        this.listener = voiceRecordedListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try{
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    button.setBackgroundResource(R.drawable.button_gray);
                    button.setText("松开 结束");
                    voiceTime = System.currentTimeMillis();
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    // MediaRecorder needs the source, then the output format, then the encoder and
                    // output file, all before prepare and start.
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setOutputFile(pathTemp);
                    try {
                        recorder.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    recorder.start();
                    voiceRecording = true;
                    break;
                case MotionEvent.ACTION_UP:
                    button.setBackgroundResource(R.drawable.button_green);
                    button.setText("按住 说话");
                    // Guards against a release whose press never reached a started recording.
                    if (voiceRecording && recorder != null) {
                        voiceRecording = false;
                        try {
                            recorder.stop();
                        } finally {
                            recorder.release();
                            recorder = null;
                        }
                        // Example: a 2500 ms hold gives 2 seconds; a 900 ms hold gives 0, shows
                        // the too-short toast, and the temporary file is not copied.
                        int voiceLength = (int) (System.currentTimeMillis() - voiceTime) / 1000;
                        if (voiceLength < 1) {
                            Toast.makeText(context, "时间太短", Toast.LENGTH_SHORT).show();
                        } else {
                            IoUtils.copyStream(new FileInputStream(new File(pathTemp)), new FileOutputStream(new File(path)), null);
                            listener.recorded(voiceLength);
                        }
                    }
                    break;
            }
        }catch (Exception e){
            Toast.makeText(context, "音频处理失败，请检查是否限定了权限", Toast.LENGTH_SHORT).show();
        }
        // Returning false leaves the event unconsumed, so other handlers on the button still
        // receive it.
        return false;
    }

    /**
     * 录音成功监听
     */
    public interface VoiceRecordedListener {
        /**
         * length is the whole number of seconds held, always at least 1 when this is called.
         */
        void recorded(int length);
    }

}
