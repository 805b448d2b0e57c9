/*
 * Wraps an org.json JSONObject so callers can read fields without handling JSONException. Every
 * getter returns a default (null, false or 0) when the wrapped object is absent, the key is
 * missing or JSON null, or the value can't be converted. The parsing constructors swallow parse
 * errors and leave the wrapped object null, which isNull reports. Nested arrays read through
 * getList are wrapped by JSONUtils and cached per key, and setList can replace that cached list.
 */
package cn.com.minovio.child;

import cn.com.minovio.child.util.JSONUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONullableObject {
	/**
	 * Null when parsing failed; every method either checks for that or catches the resulting
	 * exception.
	 */
	private JSONObject object;

	// cached lists by key
	private Map<String, List<JSONullableObject>> map = new HashMap<String, List<JSONullableObject>>();

	public JSONullableObject(String content) {
		try {
			this.object = new JSONObject(content);
		} catch (Exception e) {
		}
	}

	public JSONullableObject(byte[] content) {
		try {
			// The bytes are decoded as UTF-8 before they are parsed.
			this.object = new JSONObject(new String(content, "utf-8"));
		} catch (Exception e) {
		}
	}

	public JSONullableObject(JSONObject object) {
		this.object = object;
	}

	public boolean isNull() {
		if (object != null) {
			return false;
		} else {
			return true;
		}
	}

	public String getString(String key) {
		String value = null;
		try {
			if (object != null && !object.isNull(key)) {
				value = object.getString(key);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public void putString(String key, String value) {
		if (object != null) {
			try {
				object.put(key, value);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Returns a boxed Double, so a missing value (null) can be told apart from 0.0, unlike getInt
	 * and getLong, which return 0.
	 */
	public Double getDouble(String key) {
		Double value = null;
		try {
			if (object != null && !object.isNull(key)) {
				value = object.getDouble(key);
			}
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Returns false for a missing key, so a missing flag reads the same as an explicit false.
	 */
	public boolean getBoolean(String key) {
		boolean value = false;
		try {
			if (object != null && !object.isNull(key)) {
				value = object.getBoolean(key);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public void putBoolean(String key, boolean value) {
		if (object != null) {
			try {
				object.put(key, value);
			} catch (Exception e) {
			}
		}
	}

	public int getInt(String key) {
		int value = 0;
		try {
			if (object != null && !object.isNull(key)) {
				value = object.getInt(key);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public long getLong(String key) {
		long value = 0;
		try {
			if (object != null && !object.isNull(key)) {
				value = object.getLong(key);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public void putLong(String key, long value) {
		if (object != null) {
			try {
				object.put(key, value);
			} catch (Exception e) {
			}
		}
	}

	public Date getDate(String key) {
		Date value = null;
		if (object != null && !object.isNull(key)) {
			String datestring = getString(key);
			try {
				// Only a leading year-month-day part is parsed; text that doesn't match that
				// pattern yields null.
				value = new SimpleDateFormat("yyyy-MM-dd").parse(datestring);
			} catch (Exception e) {
			}
		}
		return value;
	}

	public Date getTimestamp(String key) {
		Date value = null;
		if (object != null && !object.isNull(key)) {
			long timestamp = getLong(key);
			// The value is read as milliseconds since the epoch; a non-numeric value makes getLong
			// return 0, which gives the epoch itself.
			value = new Date(timestamp);
		}
		return value;
	}

	public JSONullableObject getObject(String key) {
		JSONullableObject item = null;
		try {
			item = object != null && !object.isNull(key) ? new JSONullableObject(
					object.getJSONObject(key)) : null;
		} catch (Exception e) {
		}
		return item;
	}

	/**
	 * Flattens an array, or its string form, into plain strings by stripping brackets and quotes
	 * and splitting on commas, so ["a","b"] becomes "a" and "b". A missing key or a null wrapped
	 * object throws inside the try, and the method then returns null rather than an empty list.
	 */
	public ArrayList<String> getStringToList(String key) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			if (object.getString(key) != null) {
				String text = object.getString(key).replace("[", "")
						.replace("]", "").replace("\"", "");
				String items[] = text.split(",");

				for (int i = 0; i < items.length; i++) {
					list.add(items[i]);
				}
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	public List<JSONullableObject> getList(String key) {
		// The cache is checked first, so once a key has a list, later changes to the JSON under
		// that key are not seen, and a list given to setList takes precedence.
		List<JSONullableObject> list = map.get(key);
		try {
			if (list == null) {
				list = object != null && !object.isNull(key) ? JSONUtils
						.nullableList(object.getJSONArray(key)) : null;
				// A null result is stored too, but map.get then returns null again, so the next
				// call repeats the lookup.
				map.put(key, list);
			}
		} catch (Exception e) {
		}
		return list;
	}

	public void setList(String key, List<JSONullableObject> value) {
		map.put(key, value);
	}

	@Override
	public String toString() {
		if (object != null) {
			// Returns null, not the text "null", when parsing failed.
			return object.toString();
		} else {
			return null;
		}
	}
}
