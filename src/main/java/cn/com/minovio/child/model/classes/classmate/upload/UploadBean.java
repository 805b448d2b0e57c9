/*
 * Mutable record of one queued upload, filled through setters; state and time have no getters
 * here.
 */
package cn.com.minovio.child.model.classes.classmate.upload;

/**
 * A local file queued for upload, kept in ChildApplication.DB under its uuid. state: 2 uploading,
 * 0 done, 1 failed; time is the day of the last attempt (yyyy-MM-dd).
 */
public class UploadBean {
	private String uuid;
	private String localUrl;
	/**
	 * 0 until setState is called, the same value as done.
	 */
	private int state;
	private String time;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
