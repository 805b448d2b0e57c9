/*
 * A mutable bean with a getter and setter for each field. isched starts false, so a new tag is
 * unpicked until setIsched(true) is called.
 */
package cn.com.minovio.child.module.classes.grow.add;

/**
 * One growth-record tag in the add forms: its code (id), its name (title) and whether the user
 * has picked it.
 */
public class GrowTagsInfo {
	private String id;
	private String title;
	private boolean isched;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isIsched() {
		return isched;
	}

	public void setIsched(boolean isched) {
		this.isched = isched;
	}
}
