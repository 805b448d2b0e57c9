/*
 * Builds a set of push tags from the current session and region, registers them with JPush, then
 * stops or resumes push delivery according to the region's push availability and the stored user
 * setting. Tags go from general to specific: a base tag and region tags always, then per-user,
 * per-school and per-class tags only when those ids are present. A role suffix of _teacher or
 * _parents splits each region, school and class audience by role.
 */
package cn.com.minovio.child;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.HashSet;
import java.util.Set;

public class PushHelper {
	public static void initPush(final Context context){
		final SharedPreferences sp = Helper.getSharedPreferences(context);
		boolean push = true;
		// The "push_status" setting defaults to on; on first run that default is written back, so later
		// runs read the stored choice.
		if(sp.contains("push_status")){
			push = sp.getBoolean("push_status", false);
		} else {
			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean("push_status", push);
			ed.commit();
		}
		
		Session session = Session.getInstance();
		final Set<String> ms = new HashSet<String>();
		
		ms.add("child");
		ms.add("child_education_" + ChildApplication.education.getRegionCode());
		// For example, region code R with a teacher session adds "child_education_R" and
		// "child_education_R_teacher"; the HashSet drops any duplicate tags.
		ms.add("child_education_" + ChildApplication.education.getRegionCode() + (session.isTeacher() ? "_teacher" : "_parents"));
		
		// An id of zero means no authenticated user or no school, and a null classes id means no
		// class, so no tag is added for them.
		if(session.getAuthedId() != 0){
			ms.add("child_" + session.getAuthedId());
		}
		if(session.getSchoolId() != 0){
			ms.add("child_school_" + session.getSchoolId());
			ms.add("child_school_" + session.getSchoolId() + (session.isTeacher() ? "_teacher" : "_parents"));
		}
		if(session.getClassesId() != null){
			ms.add("child_classes_" + session.getClassesId());
			ms.add("child_classes_" + session.getClassesId() + (session.isTeacher() ? "_teacher" : "_parents"));
		}
		
		JPushInterface.setDebugMode(true);
		JPushInterface.init(context);
		JPushInterface.setTags(context, ms, new TagAliasCallback(){
			
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				// init is called again once the tag result arrives, whatever the result code is.
				JPushInterface.init(context);
			}});
		// Delivery runs only when the region allows push and the stored setting is on; the
		// isPushStopped checks call resume or stop only when the state actually has to change.
		if(ChildApplication.education.isPushAvailable() && push){
			if(JPushInterface.isPushStopped(context)){
				JPushInterface.resumePush(context);
			}
		} else {
			if(!JPushInterface.isPushStopped(context)){
				JPushInterface.stopPush(context);
			}
		}
	}
}
