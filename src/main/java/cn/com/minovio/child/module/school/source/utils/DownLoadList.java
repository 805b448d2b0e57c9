/*
 * Holds one process-wide value behind a lazily created singleton; getInstance is synchronized, so
 * two threads cannot create two instances.
 */
package cn.com.minovio.child.module.school.source.utils;

/**
 * The attachment ids downloaded while a resource screen is open, as one comma-separated string
 * ("12,34"), or null when none. Each id is also a SharedPreferences key holding that row's JSON.
 */
public class DownLoadList {
	private static DownLoadList instance;
	private String downloadRes;

	private DownLoadList() {
	}

	public static synchronized DownLoadList getInstance() {
		if (instance == null) {
			instance = new DownLoadList();
		}
		return instance;
	}

	public String getDownloadRes() {
		return downloadRes;
	}

	public void setDownloadRes(String downloadRes) {
		this.downloadRes = downloadRes;
	}

	/**
	 * Forgets the list; the next getInstance starts empty.
	 */
	public void destroy() {
		// Locks the class, the same monitor the static synchronized getInstance uses, so clearing
		// never interleaves with creation. Code still holding the old instance keeps seeing its
		// value.
		synchronized (DownLoadList.class) {
			instance = null;
		}
	}
}
