package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in: one request as a handler sees it: path values, parameters (query
 * string and form, multipart text parts included), uploaded files and the logged-in user.
 */
public class Req {
	public final String method;
	public final String path;
	public final Map<String, String> pathValues = new LinkedHashMap<>();
	public final Map<String, List<String>> params = new LinkedHashMap<>();
	public final Map<String, List<Upload>> files = new LinkedHashMap<>();
	public final String sessionId;
	/** The logged-in user's record, or null. */
	public final JsonObject user;

	public Req(String method, String path, String sessionId, JsonObject user) {
		this.method = method;
		this.path = path;
		this.sessionId = sessionId;
		this.user = user;
	}

	public String path(String name) {
		return pathValues.get(name);
	}

	public long pathId(String name) {
		return Long.parseLong(pathValues.get(name));
	}

	public String param(String name) {
		List<String> values = params.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	public void add(String name, String value) {
		params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	public List<Upload> files(String name) {
		List<Upload> list = files.get(name);
		return list == null ? new ArrayList<Upload>() : list;
	}

	/** The user's record; answers 401 when nobody is logged in. */
	public JsonObject login() {
		if (user == null) {
			throw new Reply(401, "login required");
		}
		return user;
	}

	/** An uploaded file part. */
	public static class Upload {
		public final String fileName;
		public final String contentType;
		public final byte[] bytes;

		public Upload(String fileName, String contentType, byte[] bytes) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** Thrown by a handler to answer with a status other than 200. */
	public static class Reply extends RuntimeException {
		public final int status;

		public Reply(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
