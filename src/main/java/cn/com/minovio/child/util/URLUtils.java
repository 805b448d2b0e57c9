/*
 * Two overloads build the same query string, one from alternating names and values, the other from
 * a map.
 */
package cn.com.minovio.child.util;

import java.util.Map;

/**
 * Joins a path and its query: url("/a", "k", "v", "n", "m") gives "/a?k=v&n=m". Values are put in
 * as they are (not encoded); a pair with a null value is left out.
 */
public class URLUtils {

	public static String url(String path, String... nameValuePairs) {
		StringBuilder url = new StringBuilder(path);
		// A path that already has a query gets its new pairs after '&': url("/a?x=1", "k", "v")
		// gives "/a?x=1&k=v".
		boolean first = path.indexOf('?') == -1;
		// Reads two entries at a time; a trailing name without a value is ignored.
		for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
			if (nameValuePairs[i + 1] != null) {
				url.append(first ? '?' : '&').append(nameValuePairs[i]).append('=').append(nameValuePairs[i + 1]);
				first = false;
			}
		}
		return url.toString();
	}

	public static String url(String path, Map<String, String> params) {
		StringBuilder url = new StringBuilder(path);
		boolean first = path.indexOf('?') == -1;
		// Parameters come in the map's own iteration order.
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getValue() != null) {
				url.append(first ? '?' : '&').append(param.getKey()).append('=').append(param.getValue());
				first = false;
			}
		}
		return url.toString();
	}
}
