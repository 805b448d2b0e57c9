package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in: the in-memory store, a map of named collections of JSON objects,
 * loaded from the seed file. Ids are unique across the store and grow from the largest seeded id.
 */
public class Store {
	private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();
	private long nextId = 1;

	public Store(Path seed) {
		try (Reader reader = new InputStreamReader(Files.newInputStream(seed), StandardCharsets.UTF_8)) {
			JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
				List<JsonObject> list = all(entry.getKey());
				for (JsonElement item : entry.getValue().getAsJsonArray()) {
					JsonObject object = item.getAsJsonObject();
					list.add(object);
					if (object.has("id") && object.get("id").getAsJsonPrimitive().isNumber()) {
						nextId = Math.max(nextId, object.get("id").getAsLong() + 1);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the seed file " + seed, e);
		}
	}

	/** The collection of that name, created empty when missing. */
	public synchronized List<JsonObject> all(String collection) {
		return collections.computeIfAbsent(collection, k -> new ArrayList<>());
	}

	public synchronized JsonObject get(String collection, long id) {
		for (JsonObject object : all(collection)) {
			if (object.has("id") && object.get("id").getAsString().equals(String.valueOf(id))) {
				return object;
			}
		}
		return null;
	}

	/** Objects whose fields equal every given value (compared as strings). */
	public synchronized List<JsonObject> find(String collection, String... fieldValues) {
		List<JsonObject> result = new ArrayList<>();
		for (JsonObject object : all(collection)) {
			boolean match = true;
			for (int i = 0; i + 1 < fieldValues.length; i += 2) {
				match &= object.has(fieldValues[i]) && !object.get(fieldValues[i]).isJsonNull()
						&& object.get(fieldValues[i]).getAsString().equals(fieldValues[i + 1]);
			}
			if (match) {
				result.add(object);
			}
		}
		return result;
	}

	public synchronized JsonObject first(String collection, String... fieldValues) {
		List<JsonObject> found = find(collection, fieldValues);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds the object with a new id and, unless it has them, createTime and updateTime. */
	public synchronized JsonObject insert(String collection, JsonObject object) {
		long now = System.currentTimeMillis();
		object.addProperty("id", nextId++);
		if (!object.has("createTime")) {
			object.addProperty("createTime", now);
		}
		if (!object.has("updateTime")) {
			object.addProperty("updateTime", now);
		}
		all(collection).add(object);
		return object;
	}

	public synchronized boolean delete(String collection, long id) {
		return all(collection).remove(get(collection, id));
	}

	public static JsonArray array(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		for (JsonObject object : list) {
			array.add(object);
		}
		return array;
	}
}
