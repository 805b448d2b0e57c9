/*
 * Plain bean with no logic; both fields are null until they are set, and nothing here checks them.
 */
package cn.com.minovio.child.module.school.source.utils;

/**
 * One resource tag: the code sent as the "tags" filter and the name shown on the chip.
 */
public class ResTagModule {
	private String tagCode;
	private String tagName;

	public String getTagCode() {
		return tagCode;
	}

	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
