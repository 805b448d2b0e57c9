package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush SDK's tag callback (the push SDK is not served by any registry).
 */
public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
