/*
 * Immutable holder like EducationModule, except that the label is a resource id rather than a
 * string and there are no children.
 */
package cn.com.minovio.child.education;

import cn.com.minovio.child.RefreshableActivity;

/**
 * One icon of the class home grid: icon and label resources, the screen it opens (null for a
 * cell with no screen, such as "more") and the extras to start it with, as key/value pairs.
 */
public class Module {
	private int icon;
	private int text;
	private Class<? extends RefreshableActivity> activityClass;
	private String[] extras;

	public Module(int icon, int text, Class<? extends RefreshableActivity> activityClass, String... extras) {
		this.icon = icon;
		this.text = text;
		this.activityClass = activityClass;
		// With no extras passed, the varargs give an empty array, so readers can loop over it
		// without a null check.
		this.extras = extras;
	}

	public int getIcon() {
		return icon;
	}

	public int getText() {
		return text;
	}

	public Class<? extends RefreshableActivity> getActivityClass() {
		return activityClass;
	}

	public String[] getExtras() {
		return extras;
	}
}
