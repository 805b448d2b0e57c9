package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the JPush push SDK, which no registry serves and whose push service is not rebuilt:
 * it keeps the stopped flag and the device's tags, and answers setTags with success (code 0).
 */
public class JPushInterface {
	private static boolean stopped;
	private static Set<String> tags = new HashSet<String>();

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static synchronized void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
		tags = new HashSet<String>(newTags);
		if (callback != null) {
			// The callback runs at once on the caller's thread, before setTags returns; the JPush
			// SDK answers later, after its server replies.
			callback.gotResult(0, null, tags);
		}
	}

	public static synchronized boolean isPushStopped(Context context) {
		return stopped;
	}

	public static synchronized void stopPush(Context context) {
		stopped = true;
	}

	public static synchronized void resumePush(Context context) {
		stopped = false;
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
