/*
 * Process-wide singleton of string filters, created lazily by the synchronized getInstance. Every
 * screen reads the same instance, so a value set in one place stays until it is overwritten or
 * until destroy drops the instance. For example, the course id set by SchoolSourceFragment stays
 * in this way.
 */
package cn.com.minovio.child.module.school.source.utils;

/**
 * The filters of a resource list, shared by the list screen, its pickers and ResUrlUtils. A null
 * filter is left out of the request; the names are the labels shown, "全部" until something is
 * picked.
 */
public class ResSearchWords {
	private static ResSearchWords instance;

	private String courseId;
	private String grade;
	/**
	 * The labels start as "全部" while grade and tags start null, so each label and its empty filter
	 * agree before anything is picked.
	 */
	private String gradeName = "全部";
	private String tags;
	private String tagsName = "全部";
	private String contentType;
	/**
	 * state and from have no setters, so they stay null for the life of an instance.
	 */
	private String state;
	private String from;

	private ResSearchWords() {
	}

	public static synchronized ResSearchWords getInstance() {
		if (instance == null) {
			instance = new ResSearchWords();
		}
		return instance;
	}

	/**
	 * Drops every filter; the next getInstance starts from the defaults.
	 */
	public void destroy() {
		// Uses the same monitor as getInstance, so a concurrent getInstance either returns the old
		// object or builds a fresh one afterwards.
		synchronized (ResSearchWords.class) {
			instance = null;
		}
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getTagsName() {
		return tagsName;
	}

	public void setTagsName(String tagsName) {
		this.tagsName = tagsName;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getState() {
		return state;
	}

	public String getFrom() {
		return from;
	}
}
