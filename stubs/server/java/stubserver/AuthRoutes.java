package stubserver;

import static stubserver.StubServer.REST;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Part of the backend stand-in: login and logout. GET /auth checks the password and lists the
 * account's roles, with their school's and person's names; POST /auth/teacher, /auth/parents or
 * /auth starts a session in one role and answers what the app keeps of it.
 */
public class AuthRoutes {

	public static void register(StubServer s) {
		s.on("GET", REST + "/auth", req -> {
			JsonObject account = account(s, req.param("username"), req.param("password"));
			JsonArray roles = new JsonArray();
			for (JsonElement element : account.getAsJsonArray("roles")) {
				JsonObject role = element.getAsJsonObject().deepCopy();
				boolean teacher = role.get("type").getAsInt() == 0;
				JsonObject school = s.store.get("school", role.get("schoolId").getAsLong());
				role.add("schoolName", school.get("name"));
				role.add("name", s.store.get(teacher ? "teacher" : "parents",
						account.get(teacher ? "teacherId" : "parentsId").getAsLong()).get("name"));
				roles.add(role);
			}
			return roles;
		});
		s.on("POST", REST + "/auth/teacher", req -> login(s, req, 0));
		s.on("POST", REST + "/auth/parents", req -> login(s, req, 1));
		s.on("POST", REST + "/auth", req -> login(s, req, 1));
		s.on("DELETE", REST + "/auth", req -> {
			if (req.sessionId != null) {
				s.sessions.remove(req.sessionId);
			}
			return null;
		});
	}

	static JsonObject account(StubServer s, String username, String password) {
		JsonObject account = s.store.first("account", "username", username);
		if (account == null || password == null || !password.equals(account.get("password").getAsString())) {
			throw new Req.Reply(401, "wrong username or password");
		}
		return account;
	}

	private static Object login(StubServer s, Req req, int role) {
		JsonObject account = account(s, req.param("username"), req.param("password"));
		String schoolId = req.param("schoolId");
		JsonObject person = s.store.get(role == 0 ? "teacher" : "parents",
				account.get(role == 0 ? "teacherId" : "parentsId").getAsLong());
		if (person == null) {
			throw new Req.Reply(401, "no such role");
		}
		JsonObject result = new JsonObject();
		result.addProperty("rsessionid", s.login(role, account, person));
		JsonArray classes = new JsonArray();
		JsonArray students = new JsonArray();
		if (role == 0) {
			for (JsonObject c : s.store.find("classes", "schoolId", schoolId)) {
				if (c.getAsJsonArray("teacherIds").contains(person.get("id"))) {
					classes.add(c);
				}
			}
			result.add("teacher", person);
		} else {
			List<JsonObject> list = s.store.find("student", "parentsId", person.get("id").getAsString());
			for (JsonObject student : list) {
				if (schoolId == null || student.get("schoolId").getAsString().equals(schoolId)) {
					students.add(student);
				}
			}
			result.add("parents", person);
		}
		if (classes.size() > 0) {
			result.add("classes", classes);
		}
		result.add("student", students);
		if (schoolId != null) {
			result.add("school", s.store.get("school", Long.parseLong(schoolId)));
		}
		result.add("global", s.store.all("global").isEmpty() ? new JsonObject() : s.store.all("global").get(0));
		JsonObject school = result.has("school") ? result.getAsJsonObject("school") : null;
		JsonObject bureau = school == null ? null : s.store.get("education", school.get("educationId").getAsLong());
		JsonObject education = new JsonObject();
		education.addProperty("available", bureau != null);
		if (bureau != null) {
			education.add("id", bureau.get("id"));
			education.add("name", bureau.get("name"));
			education.add("region", bureau.get("region"));
		}
		result.add("education", education);
		return result;
	}
}
