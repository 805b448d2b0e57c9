/*
 * Serializable value object for one banner page, filled through setters and passed between screens
 * whole. Which fields are read depends on type; educationId and createTime have setters but no
 * getters here.
 */
package cn.com.minovio.child.model;

import java.io.Serializable;

/**
 * One page of the home banner: a marquee item (type 1, opened by module name and id) or an
 * education activity (type 2, carried whole to ActiveDetialActivity as the extra "bean").
 */
public class MarqueeObject implements Serializable {
	/**
	 * A fixed serial version keeps passed instances compatible while the field set stays the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 1 or 2; it decides whether the module fields or the activity fields are used.
	 */
	private int type;
	private String id;
	private String moduleName;
	/**
	 * A long, unlike id, which is kept as a String.
	 */
	private long moduleId;
	private String educationId;
	private String title;
	private long createTime;
	private String content;
	private String summary;
	private String link;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public long getModuleId() {
		return moduleId;
	}

	public void setModuleId(long moduleId) {
		this.moduleId = moduleId;
	}

	public void setEducationId(String educationId) {
		this.educationId = educationId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
