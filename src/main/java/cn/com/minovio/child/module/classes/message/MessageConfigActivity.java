/*
 * Settings screen with three toggles, for push notifications, vibration and sound. The saved
 * preferences are read in onCreate. Each toggle starts from its saved value. A toggle change is
 * written to shared preferences with commit and applied at once: through the push library, or
 * through AudioManager for ringer mode, ring volume and vibration.
 */
package cn.com.minovio.child.module.classes.message;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.PushHelper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.jpush.android.api.JPushInterface;

public class MessageConfigActivity extends RefreshableActivity {

	private SharedPreferences sp;
	/**
	 * These three flags start from the saved preferences, each defaulting to false when nothing is
	 * stored.
	 */
	private boolean status = false;
	private boolean statushake = false;
	private boolean statusounds = false;
	private ToggleButton mTb_Push ;
	private ToggleButton mTb_shack;
	private ToggleButton mTb_sounds;
	/**
	 * Stays -1 until the vibration toggle is changed. After that it holds 1 (on) or 0 (off),
	 * matching AudioManager's vibrate setting values.
	 */
	public int vibrate_setting = -1;
	public static final int RINGER_MODE_SILENT = 0;
	public static final int RINGER_MODE_VIBRATE = 1;
	public static final int RINGER_MODE_NORMAL = 2;
	private AudioManager audio;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		sp = Helper.getSharedPreferences(getContext());
		status = sp.getBoolean("push_status", false);
		//获取震动，声音设置
		statushake = sp.getBoolean("shake_status", false);
		statusounds = sp.getBoolean("sounds_status", false);
		// Listeners use sp and audio, so both are assigned before the init methods attach
		// listeners.
		audio = (AudioManager) getSystemService(AUDIO_SERVICE);
	
	    initpush();
	    initShake();
	    initSounds();
	    
	}
	/**
	 * 初始化消息推送
	 */
	private void initpush() {
		mTb_Push = (ToggleButton) findViewById(R.id.push_btn);
		// The saved state is set before the listener is attached, so restoring it does not write
		// preferences or show a toast.
		mTb_Push.setChecked(status);
	    mTb_Push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				
				SharedPreferences.Editor spEditor = sp.edit();
				spEditor.putBoolean("push_status", isChecked);
				// Records that the user has made an explicit push choice, separate from the on/off
				// value itself.
				spEditor.putBoolean("is_set_push", true);
				spEditor.commit();
				if (isChecked) {
					PushHelper.initPush(getApplicationContext());
					Toast.makeText(getBaseContext(), "通知栏已打开", Toast.LENGTH_SHORT).show();
				} else {
					JPushInterface.stopPush(getApplicationContext());
					Toast.makeText(getBaseContext(), "通知栏已关闭", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 初始化声音设置
	 */
	private void initSounds() {
		mTb_sounds = (ToggleButton)findViewById(R.id.btn_sounds);
		mTb_sounds.setChecked(statusounds);
		mTb_sounds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				SharedPreferences.Editor spEditor = sp.edit();
				spEditor.putBoolean("sounds_status", isChecked);
				spEditor.commit();
				if(isChecked){
					audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					// Volume index 5 on the ring stream; flags 0 means no volume UI is shown.
					audio.setStreamVolume(AudioManager.STREAM_RING, 5,0);
					Toast.makeText(getBaseContext(), "声音已打开", Toast.LENGTH_SHORT).show();
				}else{
					audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					Toast.makeText(getBaseContext(), "声音已关闭", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	/**
	 * 初始化震动设置
	 */
	private void initShake() {
		mTb_shack = (ToggleButton) findViewById(R.id.btn_shake);
		mTb_shack.setChecked(statushake);
		mTb_shack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				SharedPreferences.Editor spEditor = sp.edit();
				spEditor.putBoolean("shake_status", isChecked);
				spEditor.commit();
				if (isChecked) {
					vibrate_setting = 1;
					Toast.makeText(getBaseContext(), "震动已打开", Toast.LENGTH_SHORT).show();
				} else {
					vibrate_setting = 0;
					Toast.makeText(getBaseContext(), "震动已关闭", Toast.LENGTH_SHORT).show();
				}
				// Applies the choice to ringer vibration only.
				audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,vibrate_setting);
			}
		});	
	}
	
	@Override
	protected int getTitleId() {
		return R.string.user_message_config;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_message_config;
	}

}
