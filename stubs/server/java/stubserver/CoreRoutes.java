package stubserver;

import static stubserver.StubServer.EDU_REST;
import static stubserver.StubServer.REST;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Part of the backend stand-in: shared services. SMS codes (/verify), parent registration, password
 * reset by SMS code, the system notice (/halt/get), the app version check (education
 * /version/{code}/platform), favourites, and the teacher and parents records that person cards read.
 */
public class CoreRoutes {
	private static final Random RANDOM = new Random();

	public static void register(final StubServer s) {
		s.on("POST", REST + "/verify/{mobile}", req -> {
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			s.codes.put(req.path("mobile"), code);
			System.out.println("stand-in SMS to " + req.path("mobile") + ": " + code);
			return null;
		});
		s.on("POST", REST + "/parents/register", req -> {
			String mobile = req.param("mobile");
			if (!codeMatches(s, req)) {
				return answer(false, "验证码错误");
			}
			if (s.store.first("account", "username", mobile) != null) {
				return answer(false, "该手机号已注册");
			}
			JsonObject parents = new JsonObject();
			parents.addProperty("name", req.param("name"));
			parents.addProperty("mobile", mobile);
			parents.addProperty("type", 1);
			s.store.insert("parents", parents);
			JsonObject account = new JsonObject();
			account.addProperty("username", mobile);
			account.addProperty("password", req.param("password"));
			account.addProperty("mobile", mobile);
			account.addProperty("teacherId", 0);
			account.add("parentsId", parents.get("id"));
			account.add("roles", new JsonArray());
			s.store.insert("account", account);
			s.codes.remove(mobile);
			return answer(true, null);
		});
		s.on("PUT", REST + "/auth/password", req -> {
			if (!codeMatches(s, req)) {
				return answer(false, "验证码错误");
			}
			JsonObject account = s.store.first("account", "mobile", req.param("mobile"));
			if (account == null) {
				return answer(false, "该手机号未注册");
			}
			account.addProperty("password", req.param("password"));
			s.codes.remove(req.param("mobile"));
			return answer(true, null);
		});
		s.on("GET", REST + "/halt/get", req -> {
			List<JsonObject> halts = s.store.all("halt");
			return halts.isEmpty() ? new JsonObject() : halts.get(halts.size() - 1);
		});
		s.on("GET", EDU_REST + "/version/{code}/platform", req -> {
			List<JsonObject> versions = s.store.find("version", "educationId", req.path("code"));
			JsonObject latest = StubServer.found(versions.isEmpty() ? null : versions.get(versions.size() - 1)).deepCopy();
			latest.addProperty("url", s.url() + latest.get("file").getAsString());
			return latest;
		});

		s.on("GET", REST + "/favorite", req -> StubServer.page(req, mine(s, req, s.list("favorite", req))));
		s.on("POST", REST + "/favorite", req -> {
			req.login();
			JsonObject favorite = StubServer.fields(req);
			StubServer.creator(req, favorite);
			return s.store.insert("favorite", favorite);
		});
		s.on("GET", REST + "/favorite/{module}/{id}", req -> req.user == null ? "false"
				: Boolean.toString(!favorites(s, req).isEmpty()));
		s.on("DELETE", REST + "/favorite/{module}/{id}", req -> {
			for (JsonObject favorite : favorites(s, req)) {
				s.store.delete("favorite", favorite.get("id").getAsLong());
			}
			return null;
		});

		s.on("GET", REST + "/teacher/{id}", req -> {
			req.login();
			return StubServer.found(s.store.get("teacher", req.pathId("id")));
		});
		s.on("GET", REST + "/parents", req -> {
			req.login();
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject parents : s.list("parents", req)) {
				list.add(withDisplayName(parents));
			}
			return StubServer.page(req, list);
		});
		s.on("GET", REST + "/parents/{id}", req -> {
			req.login();
			return withDisplayName(StubServer.found(s.store.get("parents", req.pathId("id"))));
		});
	}

	private static boolean codeMatches(StubServer s, Req req) {
		String code = s.codes.get(String.valueOf(req.param("mobile")));
		return code != null && code.equals(req.param("verifyCode"));
	}

	private static JsonObject answer(boolean success, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("success", success);
		answer.addProperty("message", message);
		return answer;
	}

	/** The objects of the list that the logged-in user made. */
	private static List<JsonObject> mine(StubServer s, Req req, List<JsonObject> list) {
		JsonObject user = req.login();
		String role = user.get("role").getAsString();
		String id = user.getAsJsonObject("person").get("id").getAsString();
		List<JsonObject> result = new ArrayList<>();
		for (JsonObject object : list) {
			if (object.get("createType").getAsString().equals(role) && object.get("createId").getAsString().equals(id)) {
				result.add(object);
			}
		}
		return result;
	}

	/** The logged-in user's favourites of the module and id in the path. */
	private static List<JsonObject> favorites(StubServer s, Req req) {
		return mine(s, req, s.store.find("favorite", "moduleName", req.path("module"), "moduleId", req.path("id")));
	}

	/** The parent as a list shows it: the stored display name, else the name. */
	private static JsonObject withDisplayName(JsonObject parents) {
		JsonObject copy = parents.deepCopy();
		if (!copy.has("displayName")) {
			copy.add("displayName", parents.get("name"));
		}
		return copy;
	}
}
