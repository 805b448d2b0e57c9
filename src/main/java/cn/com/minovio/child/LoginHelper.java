/*
 * Signs the user in against the REST service in two steps that share state through shared
 * preferences. The credential overload sends the username and password to the auth URL and stores
 * the raw response as "rule" along with the credentials. The session overload later reads those
 * back, picks one rule entry to choose a teacher or parents endpoint, and posts the login. On
 * success it fills the Session singleton and ChildApplication's education settings, and
 * changeIdentify then applies the saved identity index and sets up push.
 */
package cn.com.minovio.child;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.com.minovio.child.callback.LoginCallback;
import cn.com.minovio.child.util.JSONUtils;

import java.util.List;

public class LoginHelper {
	public static void login(final Context context, final String username,
			final String password, final LoginCallback callback) {
		HttpAsyncTask task = new HttpAsyncTask(context);
		// Uses a full URL built from the current education's REST base instead of a relative path.
		task.setUrl(ChildApplication.education.getRestUrl() + "/auth");
		task.addParameter("username", username);
		task.addParameter("password", password);
		task.get(new HttpAsyncTask.Callback() {
			public void success(int statusCode, byte[] content) {
				if (content != null) {
					SharedPreferences.Editor editor = Helper.getSharedPreferences(context).edit();
					// Stored unparsed; the session overload parses it as a JSON list of rule
					// entries.
					editor.putString("rule", new String(content));
					editor.putString("username", username);
					editor.putString("password", password);
					editor.commit();
					callback.logined();
				} else {
					Toast.makeText(context, "登录失败，请重新登录",
		                     Toast.LENGTH_SHORT).show();
				}
			}

			public void failure(int statusCode, byte[] content) {
				// Status 401 means the credentials were rejected, and every other failure is
				// reported as a network problem; neither case calls the callback, so the caller
				// only sees the toast.
				if (statusCode == 401) {
					Toast.makeText(context, "用户名或密码错误", Toast.LENGTH_SHORT)
					.show();
				} else {
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT)
					.show();
				}
			}
		});
	}

	public static void login(final Context context, final LoginCallback callback) {
		final SharedPreferences sp = Helper.getSharedPreferences(context);
		String username = sp.getString("username", null);
		String password = sp.getString("password", null);
		// Without stored credentials the callback gets unlogin at once and no request is sent.
		if (username != null && password != null) {
			int type;
			final String schoolId;
			List<JSONullableObject> data = JSONUtils.nullableList(sp.getString(
					"rule", null));
			// "ruleIndex" picks the rule entry, and an out-of-range value falls back to 0; for
			// example, index 3 with 2 entries uses entry 0.
			int index = sp.getInt("ruleIndex", 0);
			if (data != null && data.size() != 0) {
				if(index >= data.size()){
					index = 0;
				}
				JSONullableObject result = data.get(index);
				type = result.getInt("type");
				schoolId = result.getString("schoolId");
			} else {
				// With no rule entries the login is treated as parents (type 1) with no school.
				type = 1;
				schoolId = null;
			}
			final int sessionType = type;
			String path = "/auth/" + (type == 0 ? "teacher" : "parents");
			// A missing schoolId overrides the type-based path, so the request goes to plain
			// "/auth".
			if(schoolId == null){
				path = "/auth";
			}
			HttpAsyncTask task = new HttpAsyncTask(context);
			task.setPath(path);
			task.setMessage("登录中...");
			task.addParameter("schoolId", schoolId);
			task.addParameter("username", username);
			task.addParameter("password", password);
			task.post(new HttpAsyncTask.Callback() {
				public void success(int statusCode, byte[] content) {
					JSONullableObject result = new JSONullableObject(content);
					// A response without "rsessionid" counts as a failed login even though the
					// request itself succeeded.
					String sessionId = result.getString("rsessionid");
					List<JSONullableObject> classesList = result
							.getList("classes");
					List<JSONullableObject> studentList = result
							.getList("student");
					if (sessionId != null) {
						Session session = Session.getInstance();
						session.setSchool(result.getObject("school"));
						session.setGlobal(result.getObject("global"));
						session.setParents(result.getObject("parents"));
						session.setTeacher(result.getObject("teacher"));
						session.setClassesList(classesList);
						session.setStudentList(studentList);
						JSONullableObject education = result
								.getObject("education");
						// When the response marks the education as unavailable, fixed default
						// code, name and region values are used instead.
						if (education.getBoolean("available")) {

							ChildApplication.education.setCode(education
									.getString("id"));
							ChildApplication.education.setName(education
									.getString("name"));
							ChildApplication.education.setRegionCode(education
									.getString("region"));
						} else {
							// fall back to the default education bureau
							ChildApplication.education
									.setCode("1176");
							ChildApplication.education
									.setName("成都教育");
							ChildApplication.education
									.setRegionCode("510100");
						}
						session.setId(sessionId);
						// The recorded session type is the rule entry's type chosen above, not a
						// value from the response.
						session.setType(sessionType);
						changeIdentify(context);
						callback.logined();
					} else {
						callback.unlogin();
					}

				}

				@Override
				public void failure(int statusCode, byte[] content) {
					Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
					callback.unlogin();
				}
			});
		} else {

			callback.unlogin();
		}
	}

	public static void changeIdentify(Context context, int index) {
		SharedPreferences.Editor editor = Helper.getSharedPreferences(context).edit();
		// Stored under "index", which is separate from the "ruleIndex" used to pick the login
		// rule, and committed before the overload below reads it back.
		editor.putInt("index", index);
		editor.commit();
		
		changeIdentify(context);
	}
	
	/**
	 * Reads the saved "index" (default 0) into the session's current index, then sets up push for
	 * that identity.
	 */
	public static void changeIdentify(Context context){
		SharedPreferences sp = Helper.getSharedPreferences(context);
		Session session = Session.getInstance();
		session.setCurrentIndex(sp.getInt("index", 0));
		PushHelper.initPush(context);
	}
}
