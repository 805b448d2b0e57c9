/*
 * Generic wrapper whose data list Gson fills from the full parameterized type.
 */
package cn.com.minovio.child.model.response;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * An answer of the form {"data": [...]}, read with Gson; type is the full
 * JsonArrayResponse&lt;T&gt; type (from a TypeToken).
 */
public class JsonArrayResponse<T> {
	private List<T> data;

	public static <T> JsonArrayResponse<T> fromJson(String json, Type type) {
		// A new Gson is made on each call; passing JsonArrayResponse.class alone would lose T, and
		// the elements would not be read as T.
		return new Gson().fromJson(json, type);
	}

	public List<T> getData() {
		return data;
	}
}
