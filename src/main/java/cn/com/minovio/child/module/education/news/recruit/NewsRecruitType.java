/*
 * Pairs a recruit news type and its display name with a mutable item list. Callers fill the list
 * through getList before passing the type to NewsRecruitAdapter.setTypes.
 */
package cn.com.minovio.child.module.education.news.recruit;

import cn.com.minovio.child.JSONullableObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One run of recruit news of the same type: the type, its name and its items.
 */
public class NewsRecruitType {
	private String type;
	private String typeName;
	private List<JSONullableObject> list = new ArrayList<JSONullableObject>();

	public NewsRecruitType(String type, String typeName) {
		this.type = type;
		this.typeName = typeName;
	}

	public String getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Returns the live list rather than a copy, so callers add items to it directly.
	 */
	public List<JSONullableObject> getList() {
		return list;
	}
}
