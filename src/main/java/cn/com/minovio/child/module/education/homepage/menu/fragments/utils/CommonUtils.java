/*
 * Holds one process-wide set of values (region code, level and a few more) in a single eagerly
 * created instance that every caller reaches through getInstance.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments.utils;

/**
 * State shared by the menu-page fragments in place of the region screens' intent extras.
 */
public class CommonUtils {
	/**
	 * The instance is created when the class loads, so getInstance never returns null. Until they
	 * are set, the string fields are null and level is 0.
	 */
	private static CommonUtils instance = new CommonUtils();

	private String global;
	private String regionCode;
	private int level;
	private String code;
	private String name;

	public static CommonUtils getInstance() {
		return instance;
	}

	public void setGlobal(String global) {
		this.global = global;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public int getLevel() {
		return level;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}
}
