package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the xUtils request parameters (xUtils is not served by any registry): headers and
 * file parts of a multipart body.
 */
public class RequestParams {
	public final Map<String, String> headers = new LinkedHashMap<String, String>();
	public final List<Object[]> files = new ArrayList<Object[]>();

	public void addHeader(String name, String value) {
		// A repeated name replaces the old value; xUtils keeps both.
		headers.put(name, value);
	}

	public void addBodyParameter(String name, File file, String mimeType) {
		files.add(new Object[] { name, file, mimeType });
	}
}
