/*
 * Receives messages that fragments post to MainActivity and carries out the main-screen side of
 * each login state change. A LOGINED message opens the classes tab when the session has a class
 * id. A QUIT message removes the stored login keys, clears the home-page item order, returns to
 * the education tab, clears the JPush tags and re-initialises push. An UNLOGIN message removes the
 * same keys plus "rule".
 */
package cn.com.minovio.child;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.HashSet;
import java.util.Set;

public class MainActivityHandler extends Handler {
	
	public static final int LOGIN = 1;
	public static final int LOGINED = 2;
	public static final int HOME = 3;
	public static final int QUIT = 4;
	public static final int UNLOGIN = 5;
	
	private MainActivity mainActivity;
	
	public MainActivityHandler(MainActivity mainActivity) {
		super();
		this.mainActivity = mainActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		
		// An editor is made for every message, but only QUIT and UNLOGIN commit it.
		SharedPreferences.Editor editor=Helper.getSharedPreferences(mainActivity).edit();
		
		switch(msg.what) {
			case LOGINED: {
				if(Session.getInstance().getClassesId()!=null){
					mainActivity.selectFragment(R.id.fragment_classes);
				}
				break;
			}
			case QUIT: {
				editor.remove("type");
				editor.remove("schoolId");
				editor.remove("password");
				editor.remove("index");
				editor.remove("ruleIndex");
				editor.commit();
				ChildApplication.education.setHomePageItems(null);
				mainActivity.selectFragment(R.id.fragment_education);
				//上传空tag删除tag
				JPushInterface.setTags(mainActivity, new HashSet<String>(), new TagAliasCallback() {
					
					// JPush is re-initialised whatever result code comes back from clearing the
					// tags.
					@Override
					public void gotResult(int code, String arg1, Set<String> arg2) {
						//保证重新设置推送
						JPushInterface.init(mainActivity);
					}
				});
				Toast.makeText(mainActivity, "注销成功", Toast.LENGTH_SHORT).show();
				break;
			}
			case UNLOGIN:{
				editor.remove("type");
				editor.remove("rule");
				editor.remove("schoolId");
				editor.remove("password");
				editor.remove("index");
				editor.remove("ruleIndex");
				editor.commit();
				if(Session.getInstance().getClassesId()!=null){
					mainActivity.selectFragment(R.id.fragment_classes);
				}
				break;
			}
		}
	}
}
