/*
 * Plain holder that is filled once in the constructor, read through getters and never changed
 * afterwards.
 */
package cn.com.minovio.child.education;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.RefreshableActivity;

import java.util.List;

/**
 * One cell of the home menu: icon, title, the screen it opens, the extras to start it with (as
 * key/value pairs) and, for a menu with sub-pages, the children ({tag, title}) it hands on.
 */
public class EducationModule {
	private int icon;
	private String text;
	private Class<? extends RefreshableActivity> activityClass;
	private List<JSONullableObject> childenList;
	private String[] extras;

	public EducationModule(int icon, String text, Class<? extends RefreshableActivity> activityClass, String... extras) {
		// The short form passes null children, so getChildenList returns null for a cell without
		// sub-pages.
		this(icon, text, activityClass, null, extras);
	}

	public EducationModule(int icon, String text, Class<? extends RefreshableActivity> activityClass,
			List<JSONullableObject> childenList, String... extras) {
		this.icon = icon;
		this.text = text;
		this.activityClass = activityClass;
		this.childenList = childenList;
		// Extras are kept as one flat array read in pairs: index 0 is a key, index 1 its value,
		// and so on. With no extras given, Java varargs make it an empty array rather than null.
		this.extras = extras;
	}

	public int getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}

	public Class<? extends RefreshableActivity> getActivityClass() {
		return activityClass;
	}

	public String[] getExtras() {
		return extras;
	}

	public List<JSONullableObject> getChildenList() {
		return childenList;
	}
}
