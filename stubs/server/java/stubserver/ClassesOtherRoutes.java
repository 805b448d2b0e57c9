package stubserver;

import static stubserver.StubServer.FILE;
import static stubserver.StubServer.REST;
import static stubserver.StubServer.found;
import static stubserver.StubServer.page;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in: the class screens of messages, contacts, timetables, electives,
 * extracurricular activities, attendance and files. One-to-one messages (/message,
 * /message/unreaded) and the chat sessions (/message/class with a time; without one it lists the
 * class chat, collection "chat"); class teachers (/teacher) and the school directory (/address);
 * timetables and their pictures (/curriculum); electives (/elective...); homework of every type
 * (/homework/v2, /homework, /homeworkUpload, /homeworkComment: type 1 is an extracurricular
 * activity, 0 or none a homework); attendance (/security, /security/classes, /security/record);
 * class files (/download, /download/down/{id}).
 */
public class ClassesOtherRoutes {

	static void register(final StubServer s) {
		// one-to-one messages: createType/createId/createName is the sender, toType/toId the receiver
		s.on("GET", REST + "/message", req -> {
			JsonObject me = req.login();
			String type = req.param("userType"), id = req.param("userId");
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject m : s.list("message", req)) {
				boolean mine = from(m, me) && is(m, "toType", type) && is(m, "toId", id);
				boolean theirs = is(m, "createType", type) && is(m, "createId", id) && to(m, me);
				if (mine || theirs) {
					if (theirs) {
						m.addProperty("readed", true);
					}
					JsonObject row = m.deepCopy();
					row.addProperty("source", mine);
					row.add("userName", m.get("createName"));
					row.add("timeSend", m.get("createTime"));
					list.add(row);
				}
			}
			return page(req, list);
		});
		s.on("POST", REST + "/message", req -> {
			JsonObject me = req.login();
			JsonObject m = StubServer.fields(req);
			m.add("toType", m.remove("userType"));
			m.add("toId", m.remove("userId"));
			m.addProperty("readed", false);
			m.addProperty("schoolId", schoolId(s, me));
			StubServer.creator(req, m);
			s.store.insert("message", m);
			for (Req.Upload voice : req.files("voice")) {
				s.files.put(FILE + "/" + m.get("schoolId") + "/message/" + m.get("id") + ".amr", voice.bytes);
			}
			return m;
		});
		s.on("GET", REST + "/message/unreaded", req -> {
			JsonObject me = req.login();
			int n = 0;
			for (JsonObject m : s.store.all("message")) {
				n += to(m, me) && !m.get("readed").getAsBoolean() ? 1 : 0;
			}
			return String.valueOf(n);
		});
		s.on("GET", REST + "/message/class", req -> req.param("time") == null ? page(req, s.list("chat", req))
				: page(req, sessions(s, req)));

		// contacts
		s.on("GET", REST + "/teacher", req -> {
			req.login();
			JsonObject classes = req.param("classesId") == null ? null : s.store.get("classes", Long.parseLong(req.param("classesId")));
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject teacher : s.list("teacher", req)) {
				if (classes == null || classes.getAsJsonArray("teacherIds").contains(teacher.get("id"))) {
					list.add(teacher);
				}
			}
			return page(req, list);
		});
		s.on("GET", REST + "/student", req -> {
			req.login();
			return page(req, s.list("student", req));
		});
		s.on("GET", REST + "/address", req -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject teacher : s.store.find("teacher", "schoolId", String.valueOf(schoolId(s, req.login())))) {
				JsonObject row = teacher.deepCopy();
				if (!row.has("department")) {
					row.add("department", teacher.get("courseName"));
				}
				list.add(row);
			}
			return page(req, list);
		});

		// timetables; a seeded one carries its picture in "picture" (base64)
		s.on("GET", REST + "/curriculum", req -> page(req, s.list("curriculum", req)));
		s.on("GET", REST + "/curriculum/{id}", req -> found(s.store.get("curriculum", req.pathId("id"))));
		s.on("POST", REST + "/curriculum", req -> {
			JsonObject c = StubServer.fields(req);
			StubServer.creator(req, c);
			s.store.insert("curriculum", c);
			for (Req.Upload picture : req.files("picture")) {
				String path = FILE + "/" + c.get("schoolId") + "/curriculum/" + c.get("id");
				s.files.put(path + ".jpg", picture.bytes);
				s.files.put(path + "@l.jpg", picture.bytes);
			}
			return c;
		});
		s.on("GET", FILE + "/{school}/curriculum/{name}", req -> {
			byte[] uploaded = s.files.get(req.path);
			if (uploaded != null) {
				return uploaded;
			}
			JsonObject c = found(s.store.get("curriculum", Long.parseLong(req.path("name").replaceAll("[^0-9].*", ""))));
			return Base64.getDecoder().decode(found(c.get("picture")).getAsString());
		});

		// electives: "electiveStudent" holds who chose what in which term
		s.on("GET", REST + "/elective", req -> {
			req.login();
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject elective : s.list("elective", req)) {
				list.add(counted(s, elective, req.param("studentId")));
			}
			return page(req, list);
		});
		s.on("GET", REST + "/elective/teacher", req -> {
			req.login();
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject elective : s.list("elective", req)) {
				list.add(counted(s, elective, null));
			}
			return page(req, list);
		});
		s.on("GET", REST + "/elective/student", req -> {
			req.login();
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject chosen : s.list("electiveStudent", req)) {
				JsonObject row = chosen.deepCopy();
				row.add("updateTime", s.store.get("student", chosen.get("studentId").getAsLong()).get("updateTime"));
				list.add(row);
			}
			return page(req, list);
		});
		s.on("GET", REST + "/elective/student/choosed", req -> {
			req.login();
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject chosen : s.list("electiveStudent", req)) {
				JsonObject elective = s.store.get("elective", chosen.get("electiveId").getAsLong());
				JsonObject row = chosen.deepCopy();
				row.add("electiveName", elective.get("name"));
				row.add("teacherName", elective.get("teacherName"));
				row.add("electiveDate", elective.get("date"));
				list.add(row);
			}
			return page(req, list);
		});
		s.on("POST", REST + "/elective/student", req -> {
			req.login();
			String studentId = req.param("studentId"), term = req.param("term");
			List<String> ids = req.params.containsKey("electiveId") ? req.params.get("electiveId") : new ArrayList<String>();
			for (String id : ids) {
				JsonObject elective = found(s.store.get("elective", Long.parseLong(id)));
				int others = 0;
				for (JsonObject chosen : s.store.find("electiveStudent", "electiveId", id)) {
					others += is(chosen, "studentId", studentId) ? 0 : 1;
				}
				if (others >= elective.get("num").getAsInt()) {
					throw new Req.Reply(409, "elective full");
				}
			}
			for (JsonObject chosen : s.store.find("electiveStudent", "studentId", studentId, "term", term)) {
				s.store.delete("electiveStudent", chosen.get("id").getAsLong());
			}
			JsonObject student = found(s.store.get("student", Long.parseLong(studentId)));
			for (String id : ids) {
				JsonObject chosen = new JsonObject();
				chosen.addProperty("electiveId", Long.parseLong(id));
				chosen.add("studentId", student.get("id"));
				chosen.add("studentName", student.get("name"));
				chosen.addProperty("term", term);
				chosen.addProperty("score", "");
				s.store.insert("electiveStudent", chosen);
			}
			return null;
		});

		// homework of any type, with its uploads (results) and comments
		s.on("GET", REST + "/homework/v2", req -> {
			req.login();
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject homework : s.list("homework", req)) {
				list.add(homework(s, homework, req.param("studentId"), false));
			}
			return page(req, list);
		});
		s.on("GET", REST + "/homework/v2/{id}", req -> {
			req.login();
			return homework(s, found(s.store.get("homework", req.pathId("id"))), req.param("studentId"), true);
		});
		s.on("POST", REST + "/homework", req -> {
			JsonObject h = StubServer.fields(req);
			if (!h.has("type")) {
				h.addProperty("type", 0);
			}
			h.addProperty("schoolId", schoolId(s, req.login()));
			StubServer.creator(req, h);
			h.addProperty("pic", req.files("image").size());
			s.store.insert("homework", h);
			for (Req.Upload image : req.files("image")) {
				s.files.put(FILE + "/" + h.get("schoolId") + "/homework/" + h.get("id") + "@l.jpg", image.bytes);
				s.files.put(FILE + "/" + h.get("schoolId") + "/homework/" + h.get("id") + ".jpg", image.bytes);
			}
			return h;
		});
		s.on("DELETE", REST + "/homework/{id}", req -> {
			req.login();
			s.store.delete("homework", found(s.store.get("homework", req.pathId("id"))).get("id").getAsLong());
			return null;
		});
		s.on("POST", REST + "/homeworkUpload", req -> {
			req.login();
			JsonObject u = StubServer.fields(req);
			JsonObject student = found(s.store.get("student", u.get("studentId").getAsLong()));
			u.add("studentName", student.get("name"));
			u.add("schoolId", student.get("schoolId"));
			u.addProperty("pic", req.files("image").size());
			StubServer.creator(req, u);
			for (JsonObject old : s.store.find("homeworkUpload", "homeworkId", u.get("homeworkId").getAsString(), "studentId",
					u.get("studentId").getAsString())) {
				s.store.delete("homeworkUpload", old.get("id").getAsLong());
			}
			s.store.insert("homeworkUpload", u);
			for (Req.Upload image : req.files("image")) {
				s.files.put(FILE + "/" + u.get("schoolId") + "/homework/" + u.get("homeworkId") + "/upload/" + u.get("studentId") + "@l.jpg",
						image.bytes);
			}
			return u;
		});
		s.on("POST", REST + "/homeworkComment", req -> {
			JsonObject c = StubServer.fields(req);
			c.addProperty("schoolId", schoolId(s, req.login()));
			StubServer.creator(req, c);
			c.add("userType", c.get("createType"));
			c.add("userId", c.get("createId"));
			c.add("userName", c.get("createName"));
			c.addProperty("time", System.currentTimeMillis());
			return s.store.insert("homeworkComment", c);
		});
		s.on("DELETE", REST + "/homeworkComment/{id}", req -> {
			req.login();
			s.store.delete("homeworkComment", found(s.store.get("homeworkComment", req.pathId("id"))).get("id").getAsLong());
			return null;
		});

		// attendance: the parameters (studentId, classesId, userId) filter the records
		s.on("GET", REST + "/security", req -> {
			req.login();
			return page(req, s.list("security", req));
		});
		s.on("GET", REST + "/security/classes", req -> {
			req.login();
			return page(req, s.list("security", req));
		});
		s.on("GET", REST + "/security/record", req -> {
			req.login();
			return page(req, s.list("securityRecord", req));
		});

		// class files; the app fetches them without its session
		s.on("GET", REST + "/download", req -> {
			req.login();
			return page(req, s.list("download", req));
		});
		s.on("GET", REST + "/download/down/{id}", req -> found(s.store.get("download", req.pathId("id"))).get("content").getAsString()
				.getBytes(StandardCharsets.UTF_8));
	}

	private static boolean is(JsonObject object, String field, String value) {
		return object.has(field) && !object.get(field).isJsonNull() && object.get(field).getAsString().equals(value);
	}

	private static boolean from(JsonObject message, JsonObject user) {
		return is(message, "createType", user.get("role").getAsString())
				&& is(message, "createId", user.getAsJsonObject("person").get("id").getAsString());
	}

	private static boolean to(JsonObject message, JsonObject user) {
		return is(message, "toType", user.get("role").getAsString()) && is(message, "toId", user.getAsJsonObject("person").get("id").getAsString());
	}

	/** The user's school: a teacher's own, a parent's child's. */
	private static long schoolId(StubServer s, JsonObject user) {
		JsonObject person = user.getAsJsonObject("person");
		if (person.has("schoolId")) {
			return person.get("schoolId").getAsLong();
		}
		JsonObject student = s.store.first("student", "parentsId", person.get("id").getAsString());
		return student == null ? 0 : student.get("schoolId").getAsLong();
	}

	/**
	 * The user's chat sessions: the class chat (user_type -1, its unread messages being those
	 * after the given time), then everyone the user exchanged messages with, latest first.
	 */
	private static List<JsonObject> sessions(StubServer s, Req req) {
		JsonObject me = req.login();
		long time = Long.parseLong(req.param("time"));
		Map<String, JsonObject> rows = new LinkedHashMap<>();
		JsonObject group = new JsonObject();
		group.addProperty("user_type", -1);
		group.addProperty("user_id", Long.parseLong(req.param("classesId")));
		int unread = 0;
		for (JsonObject chat : s.store.find("chat", "classesId", req.param("classesId"))) {
			unread += chat.get("createTime").getAsLong() > time && !from(chat, me) ? 1 : 0;
		}
		group.addProperty("unreaded", unread);
		rows.put("-1", group);
		for (JsonObject m : s.list("message", req)) {
			boolean mine = from(m, me);
			if (!mine && !to(m, me)) {
				continue;
			}
			String type = m.get(mine ? "toType" : "createType").getAsString(), id = m.get(mine ? "toId" : "createId").getAsString();
			JsonObject row = rows.get(type + ":" + id);
			if (row == null) {
				JsonObject person = s.store.get("0".equals(type) ? "teacher" : "parents", Long.parseLong(id));
				row = new JsonObject();
				row.addProperty("user_type", Integer.parseInt(type));
				row.addProperty("user_id", Long.parseLong(id));
				row.add("user_name", person.get("name"));
				row.addProperty("user_update_time", person.has("updateTime") ? person.get("updateTime").getAsLong() : 0);
				row.addProperty("unreaded", 0);
				rows.put(type + ":" + id, row);
			}
			if (!mine && !m.get("readed").getAsBoolean()) {
				row.addProperty("unreaded", row.get("unreaded").getAsInt() + 1);
			}
		}
		return new ArrayList<>(rows.values());
	}

	/** The elective with how many chose it and whether the student did. */
	private static JsonObject counted(StubServer s, JsonObject elective, String studentId) {
		JsonObject row = elective.deepCopy();
		List<JsonObject> chosen = s.store.find("electiveStudent", "electiveId", elective.get("id").getAsString());
		boolean choosed = false;
		for (JsonObject c : chosen) {
			choosed |= is(c, "studentId", studentId);
		}
		row.addProperty("choosedCount", chosen.size());
		row.addProperty("choosed", choosed);
		return row;
	}

	/**
	 * The homework with its counts: total (students of the class), complete (results handed in),
	 * comments, completed (the given student handed one in); the detail also lists them.
	 */
	private static JsonObject homework(StubServer s, JsonObject homework, String studentId, boolean detail) {
		JsonObject row = homework.deepCopy();
		String id = homework.get("id").getAsString();
		List<JsonObject> uploads = s.store.find("homeworkUpload", "homeworkId", id);
		List<JsonObject> comments = s.store.find("homeworkComment", "homeworkId", id);
		boolean completed = false;
		for (JsonObject upload : uploads) {
			completed |= is(upload, "studentId", studentId);
		}
		row.addProperty("total", s.store.find("student", "classesId", homework.get("classesId").getAsString()).size());
		row.addProperty("complete", uploads.size());
		row.addProperty("comments", comments.size());
		row.addProperty("completed", completed);
		JsonObject course = homework.has("courseId") ? s.store.get("course", homework.get("courseId").getAsLong()) : null;
		if (course != null && !row.has("courseName")) {
			row.add("courseName", course.get("name"));
		}
		if (detail) {
			row.add("homeworkCommentList", Store.array(comments));
			row.add("homeworkUploadList", Store.array(uploads));
		}
		return row;
	}
}
