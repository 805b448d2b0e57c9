/*
 * Serializable bundle of the five share fields, set once in the constructor and then only read
 * through getters, so it can travel as an Intent extra.
 */
package cn.com.minovio.child.model;

import java.io.Serializable;

/**
 * What the share panel (SharedActivity, extra "shareObject") offers: the module it comes from, a
 * title and description, an optional image and the link to share.
 */
public class ShareObject implements Serializable {
	/**
	 * A fixed serial version, as in the other Serializable models.
	 */
	private static final long serialVersionUID = 1L;

	private String module;
	private String title;
	private String description;
	private String imageUrl;
	private String linkUrl;

	public ShareObject(String module, String title, String description, String imageUrl, String linkUrl) {
		this.module = module;
		this.title = title;
		this.description = description;
		this.imageUrl = imageUrl;
		this.linkUrl = linkUrl;
	}

	public String getModule() {
		return module;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
