/*
 * A plain carrier of progress: the uploader sets uuid, percent and handler, and subscribers such
 * as ClassCourseResDetailActivity read uuid and percent to match an upload and show its progress.
 * Only uuid and percent can be read back.
 */
package cn.com.minovio.child.module.classes.course.resource.upload;

import com.lidroid.xutils.http.HttpHandler;

/**
 * Progress of one running upload, posted on the EventBus: the upload's uuid, its percent sent and
 * the request's handler.
 */
public class UploadThreadHandler {
	private HttpHandler<String> handler;
	private String uuid;
	private int percent;

	public void setHandler(HttpHandler<String> handler) {
		this.handler = handler;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}
}
