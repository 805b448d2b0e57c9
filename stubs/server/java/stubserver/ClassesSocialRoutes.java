package stubserver;

import static stubserver.StubServer.FILE;
import static stubserver.StubServer.REST;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the backend stand-in: the class social screens. Class notices (/broadcast with their
 * pictures and voice, /broadcastComment, /broadcastSign), sending to the class group chat (POST
 * /message/class into the "chat" collection that ClassesOtherRoutes lists), growth records
 * (/grow/summary, adding for one student or the whole class, /grow/tip, summary, share to the class
 * weibo of SchoolRoutes, copy to students, delete), one student (/student/{id}), the star board
 * (/star) and star comments (/starComment). Uploaded pictures are kept under the file paths the app
 * reads back.
 */
public class ClassesSocialRoutes {
	private static final long DAY = 24L * 60 * 60 * 1000;

	public static void register(final StubServer s) {
		s.on("GET", REST + "/broadcast", req -> {
			JsonArray list = new JsonArray();
			for (JsonElement b : StubServer.page(req, s.list("broadcast", req))) {
				list.add(signed(s, req, b.getAsJsonObject()));
			}
			return list;
		});
		s.on("GET", REST + "/broadcast/{id}", req -> {
			JsonObject broadcast = s.store.get("broadcast", req.pathId("id"));
			return broadcast == null ? null : signed(s, req, broadcast);
		});
		s.on("POST", REST + "/broadcast", req -> {
			JsonObject person = req.login().getAsJsonObject("person");
			JsonObject broadcast = StubServer.fields(req);
			JsonObject classes = StubServer.found(s.store.get("classes", Long.parseLong(req.param("classesId"))));
			for (String flag : new String[] { "push", "comment", "sign" }) {
				broadcast.addProperty(flag, "1".equals(req.param(flag)));
			}
			broadcast.addProperty("type", 2);
			broadcast.add("classesName", classes.get("name"));
			broadcast.add("schoolId", classes.get("schoolId"));
			broadcast.add("createTeacherId", person.get("id"));
			broadcast.add("createTeacherName", person.get("name"));
			broadcast.addProperty("pic", req.files("pic").size());
			s.store.insert("broadcast", broadcast);
			String dir = FILE + "/" + classes.get("schoolId").getAsString() + "/broadcast/" + broadcast.get("id").getAsString();
			for (int j = 0; j < req.files("pic").size(); j++) {
				s.files.put(dir + "/" + j + "@l.jpg", req.files("pic").get(j).bytes);
			}
			for (Req.Upload voice : req.files("voice")) {
				s.files.put(dir + "/voice.amr", voice.bytes);
			}
			return broadcast;
		});
		s.on("DELETE", REST + "/broadcast/{id}", req -> {
			req.login();
			StubServer.found(s.store.get("broadcast", req.pathId("id")));
			s.store.delete("broadcast", req.pathId("id"));
			return null;
		});
		s.collection(REST, "/broadcastComment", "broadcastComment", (req, comment) -> {
			JsonObject person = req.login().getAsJsonObject("person");
			comment.add("createUserId", comment.get("createId"));
			comment.add("createUserType", comment.get("createType"));
			comment.add("createUserName", comment.get("createName"));
			comment.addProperty("createUserUpdateTime", person.has("updateTime") ? person.get("updateTime").getAsLong() : 0);
		});
		s.on("GET", REST + "/broadcastSign", req -> {
			req.login();
			return StubServer.page(req, s.list("broadcastSign", req));
		});
		s.on("POST", REST + "/broadcastSign", req -> {
			JsonObject user = req.login();
			if (user.get("role").getAsInt() != 1) {
				throw new Req.Reply(403, "only parents sign");
			}
			JsonObject person = user.getAsJsonObject("person");
			JsonObject sign = s.store.first("broadcastSign", "broadcastId", req.param("broadcastId"), "userId", person.get("id").getAsString());
			if (sign == null) {
				sign = StubServer.fields(req);
				sign.add("userId", person.get("id"));
				sign.addProperty("userType", 1);
				sign.add("userName", person.get("name"));
				s.store.insert("broadcastSign", sign);
			}
			return sign;
		});

		s.on("POST", REST + "/message/class", req -> {
			JsonObject user = req.login();
			JsonObject person = user.getAsJsonObject("person");
			JsonObject classes = StubServer.found(s.store.get("classes", Long.parseLong(req.param("classesId"))));
			JsonObject chat = StubServer.fields(req);
			StubServer.creator(req, chat);
			chat.add("userId", person.get("id"));
			chat.add("userType", user.get("role"));
			chat.add("userName", person.get("name"));
			chat.addProperty("time", System.currentTimeMillis());
			chat.add("schoolId", classes.get("schoolId"));
			chat.addProperty("voiceLength", 0);
			return s.store.insert("chat", chat);
		});

		s.on("GET", REST + "/student/{id}", req -> {
			req.login();
			return StubServer.found(s.store.get("student", req.pathId("id")));
		});

		s.on("GET", REST + "/grow/summary", req -> {
			req.login();
			List<JsonObject> records = new ArrayList<>();
			List<JsonObject> summaries = new ArrayList<>();
			for (JsonObject grow : s.store.find("grow", "studentId", req.param("studentId"))) {
				if (matches(grow, req)) {
					records.add(grow);
				}
				if (grow.get("summary").getAsString().equals("true")) {
					JsonObject summary = new JsonObject();
					summary.add("id", grow.get("id"));
					summary.addProperty("type", 1);
					summary.add("title", grow.get("title"));
					summary.add("time", grow.get("time"));
					summaries.add(summary);
				}
			}
			records.sort(NEWEST);
			summaries.sort(NEWEST);
			JsonArray page = StubServer.page(req, records);
			page.addAll(Store.array(summaries));
			return page;
		});
		s.on("POST", REST + "/grow", req -> {
			req.login();
			String studentId = req.param("studentId");
			List<JsonObject> students = studentId == null || studentId.isEmpty()
					? s.store.find("student", "classesId", req.param("classesId"))
					: Arrays.asList(StubServer.found(s.store.get("student", Long.parseLong(studentId))));
			JsonArray created = new JsonArray();
			for (JsonObject student : students) {
				JsonObject grow = StubServer.fields(req);
				StubServer.creator(req, grow);
				grow.add("studentId", student.get("id"));
				grow.add("studentName", student.get("name"));
				grow.add("classesId", student.get("classesId"));
				grow.add("schoolId", student.get("schoolId"));
				grow.addProperty("labelNames", labelNames(s, req.param("label")));
				if (grow.get("time").getAsLong() <= 0) {
					grow.addProperty("time", System.currentTimeMillis());
				}
				grow.addProperty("summary", "false");
				grow.addProperty("title", "");
				grow.addProperty("type", 0);
				grow.addProperty("pic", req.files("image").size());
				s.store.insert("grow", grow);
				for (int j = 0; j < req.files("image").size(); j++) {
					byte[] bytes = req.files("image").get(j).bytes;
					s.files.put(growFile(grow, j, ""), bytes);
					s.files.put(growFile(grow, j, "@l"), bytes);
				}
				created.add(grow);
			}
			if ("1".equals(req.param("weibo")) && created.size() > 0) {
				toWeibo(s, req, created.get(0).getAsJsonObject(), req.param("classesId"));
			}
			return created;
		});
		s.on("POST", REST + "/grow/{id}/student", req -> {
			req.login();
			JsonObject grow = StubServer.found(s.store.get("grow", req.pathId("id")));
			JsonArray copies = new JsonArray();
			for (String id : req.param("studentId").split(",")) {
				JsonObject student = StubServer.found(s.store.get("student", Long.parseLong(id.trim())));
				JsonObject copy = grow.deepCopy();
				copy.remove("id");
				copy.add("studentId", student.get("id"));
				copy.add("studentName", student.get("name"));
				copy.add("classesId", student.get("classesId"));
				s.store.insert("grow", copy);
				for (int j = 0; j < copy.get("pic").getAsInt(); j++) {
					s.files.put(growFile(copy, j, ""), s.files.get(growFile(grow, j, "")));
					s.files.put(growFile(copy, j, "@l"), s.files.get(growFile(grow, j, "@l")));
				}
				copies.add(copy);
			}
			return copies;
		});
		s.on("PUT", REST + "/grow/{id}/summary", req -> {
			req.login();
			JsonObject grow = StubServer.found(s.store.get("grow", req.pathId("id")));
			boolean summary = "1".equals(req.param("summary"));
			grow.addProperty("summary", Boolean.toString(summary));
			grow.addProperty("title", summary ? req.param("title") : "");
			return grow;
		});
		s.on("POST", REST + "/grow/{id}/weibo", req -> {
			req.login();
			JsonObject grow = StubServer.found(s.store.get("grow", req.pathId("id")));
			return toWeibo(s, req, grow, req.param("classesId"));
		});
		s.on("DELETE", REST + "/grow/{id}", req -> {
			req.login();
			StubServer.found(s.store.get("grow", req.pathId("id")));
			s.store.delete("grow", req.pathId("id"));
			return null;
		});
		s.on("GET", REST + "/grow/tip", req -> {
			JsonObject user = req.login();
			JsonObject person = user.getAsJsonObject("person");
			long time = req.param("time") == null ? 0 : Long.parseLong(req.param("time"));
			int count = 0;
			for (JsonObject grow : s.store.all("grow")) {
				JsonObject student = s.store.get("student", grow.get("studentId").getAsLong());
				boolean mine = user.get("role").getAsInt() == 0
						? s.store.get("classes", grow.get("classesId").getAsLong()).getAsJsonArray("teacherIds").contains(person.get("id"))
						: student != null && (student.get("parentsId").equals(person.get("id")) || student.get("id").equals(person.get("studentId")));
				if (mine && grow.get("createTime").getAsLong() > time) {
					count++;
				}
			}
			return Integer.toString(count);
		});

		s.on("GET", REST + "/star", req -> {
			req.login();
			return StubServer.page(req, s.list("star", req));
		});
		s.on("POST", REST + "/star", req -> {
			req.login();
			JsonObject star = StubServer.fields(req);
			StubServer.creator(req, star);
			s.store.insert("star", star);
			for (Req.Upload picture : req.files("picture")) {
				s.files.put(FILE + "/" + star.get("schoolId").getAsString() + "/star/" + star.get("id").getAsString() + ".jpg", picture.bytes);
			}
			return star;
		});
		s.collection(REST, "/starComment", "starComment", (req, comment) -> {
			req.login();
			comment.add("userId", comment.get("createId"));
			comment.add("userType", comment.get("createType"));
			comment.add("userName", comment.get("createName"));
			comment.addProperty("time", System.currentTimeMillis());
		});
	}

	private static final Comparator<JsonObject> NEWEST = new Comparator<JsonObject>() {
		public int compare(JsonObject a, JsonObject b) {
			return Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong());
		}
	};

	/** A copy of the notice with signed: how often the user signed it. */
	private static JsonObject signed(StubServer s, Req req, JsonObject broadcast) {
		JsonObject copy = broadcast.deepCopy();
		String userId = req.login().getAsJsonObject("person").get("id").getAsString();
		copy.addProperty("signed", s.store.find("broadcastSign", "broadcastId", broadcast.get("id").getAsString(), "userId", userId).size());
		return copy;
	}

	/** Whether the growth record passes the timeline's filters: any of the labels, a day, a range. */
	private static boolean matches(JsonObject grow, Req req) {
		long time = grow.get("time").getAsLong();
		String label = req.param("label");
		if (label != null && !label.isEmpty()) {
			boolean any = false;
			List<String> codes = Arrays.asList(grow.get("label").getAsString().split(","));
			for (String code : label.split(",")) {
				any |= codes.contains(code);
			}
			if (!any) {
				return false;
			}
		}
		if (req.param("time") != null) {
			long day = Long.parseLong(req.param("time"));
			if (time < day || time >= day + DAY) {
				return false;
			}
		}
		if (req.param("endTime") != null) {
			return time > Long.parseLong(req.param("startTime")) && time <= Long.parseLong(req.param("endTime"));
		}
		return true;
	}

	/** The names of the growth labels whose codes are listed ("c1,c2,"), joined by commas. */
	private static String labelNames(StubServer s, String codes) {
		StringBuilder names = new StringBuilder();
		for (String code : codes == null ? new String[0] : codes.split(",")) {
			JsonObject value = code.isEmpty() ? null : s.store.first("value", "keyword", "grow,label", "code", code);
			if (value != null) {
				names.append(names.length() == 0 ? "" : ",").append(value.get("name").getAsString());
			}
		}
		return names.toString();
	}

	/** The file of a growth record's picture j ("" the thumbnail, "@l" the large one). */
	private static String growFile(JsonObject grow, int j, String size) {
		return FILE + "/" + grow.get("schoolId").getAsString() + "/student//" + grow.get("studentId").getAsString() + "/grow/"
				+ grow.get("id").getAsString() + "/" + j + size + ".jpg";
	}

	/** Posts the growth record to the class weibo, as the user, shaped as SchoolRoutes stores a weibo. */
	private static JsonObject toWeibo(StubServer s, Req req, JsonObject grow, String classesId) {
		JsonObject person = req.login().getAsJsonObject("person");
		JsonObject classes = StubServer.found(s.store.get("classes", Long.parseLong(classesId)));
		JsonObject weibo = new JsonObject();
		weibo.addProperty("description", grow.get("studentName").getAsString() + "的成长记录：" + grow.get("description").getAsString());
		weibo.add("classesId", classes.get("id"));
		weibo.add("schoolId", classes.get("schoolId"));
		weibo.addProperty("pic", 0);
		StubServer.creator(req, weibo);
		weibo.add("createUserId", person.get("id"));
		weibo.add("createUserType", req.user.get("role"));
		weibo.add("createUserName", person.get("name"));
		weibo.addProperty("createUserUpdateTime", person.has("updateTime") ? person.get("updateTime").getAsLong() : 0);
		weibo.add(req.user.get("role").getAsInt() == 0 ? "teacherId" : "studentId",
				req.user.get("role").getAsInt() == 0 ? person.get("id") : grow.get("studentId"));
		return s.store.insert("weibo", weibo);
	}
}
