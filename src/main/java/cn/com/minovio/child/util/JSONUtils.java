/*
 * Turns JSON array text, given as UTF-8 bytes or as a string, into a list with one
 * JSONullableObject per element. Each overload narrows its input and hands it to the next one, and
 * any failure along the way yields null.
 */
package cn.com.minovio.child.util;

import cn.com.minovio.child.JSONullableObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Reads a JSON array of objects into a mutable list. Null or unreadable input gives null.
 */
public class JSONUtils {

	public static List<JSONullableObject> nullableList(byte[] content) {
		if (content == null) {
			return null;
		}
		try {
			return nullableList(new String(content, "utf-8"));
		} catch (Exception e) {
			return null;
		}
	}

	public static List<JSONullableObject> nullableList(String content) {
		if (content == null) {
			return null;
		}
		try {
			// Text that is not a JSON array makes the constructor throw, and that exception is
			// turned into null.
			return nullableList(new JSONArray(content));
		} catch (Exception e) {
			return null;
		}
	}

	public static List<JSONullableObject> nullableList(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<JSONullableObject> list = new ArrayList<JSONullableObject>();
		for (int i = 0; i < array.length(); i++) {
			// An empty array gives an empty list, not null; an element that is not an object is
			// passed on as null by optJSONObject.
			list.add(new JSONullableObject(array.optJSONObject(i)));
		}
		return list;
	}
}
