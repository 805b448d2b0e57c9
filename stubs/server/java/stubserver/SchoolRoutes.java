package stubserver;

import static stubserver.StubServer.FILE;
import static stubserver.StubServer.REST;
import static stubserver.StubServer.found;
import static stubserver.StubServer.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Part of the backend stand-in: the school screens and the user's own screens. School news, menus,
 * notices with sign-off, weibo with likes and comments (the school feed and the class feeds), courses
 * and their resources with downloads and tag values, feedback, password, login-name and photo
 * changes, a parent's children, the school contact, and a class's parents with their join requests.
 */
public class SchoolRoutes {

	public static void register(final StubServer s) {
		reads(s, "/news", "news");
		reads(s, "/cook", "cook");
		s.on("GET", REST + "/course", req -> page(req, s.list("course", req)));
		s.on("GET", REST + "/value/list", req -> {
			List<JsonObject> values = s.list("value", req);
			Collections.reverse(values);
			return page(req, values);
		});

		s.on("GET", REST + "/notice", req -> page(req, s.list("notice", req)));
		s.on("GET", REST + "/notice/{id}", req -> {
			JsonObject notice = found(s.store.get("notice", req.pathId("id"))).deepCopy();
			long school = schoolOf(s, req.login());
			notice.addProperty("teacherCount", s.store.find("noticeSign", "noticeId", req.path("id"), "createType", "0").size());
			notice.addProperty("parentsCount", s.store.find("noticeSign", "noticeId", req.path("id"), "createType", "1").size());
			int parents = 0;
			for (JsonObject student : s.store.find("student", "schoolId", Long.toString(school), "audit", "true")) {
				parents += student.get("parentsId").getAsLong() == 0 ? 0 : 1;
			}
			notice.addProperty("pushTeacherCount", flag(notice, "pushTeacher") ? s.store.find("teacher", "schoolId", Long.toString(school)).size() : 0);
			notice.addProperty("pushParentsCount", flag(notice, "pushParents") ? parents : 0);
			return notice;
		});
		s.on("POST", REST + "/notice", req -> {
			JsonObject notice = created(s, req);
			notice.addProperty("sign", flag(notice, "sign"));
			s.store.insert("notice", notice);
			String dir = FILE + "/" + schoolOf(s, req.user) + "/notice";
			notice.addProperty("pic", pictures(s, req, dir + "//" + notice.get("id")));
			for (Req.Upload voice : req.files("voice")) {
				s.files.put(dir + "/" + notice.get("id") + "/voice.amr", voice.bytes);
			}
			return notice;
		});
		s.on("DELETE", REST + "/notice/{id}", req -> remove(s, req, "notice"));
		s.on("GET", REST + "/noticeSign/{id}/sign", req -> Boolean.toString(!signs(s, req, req.path("id")).isEmpty()));
		s.on("POST", REST + "/noticeSign", req -> {
			found(s.store.get("notice", Long.parseLong(req.param("noticeId"))));
			return signs(s, req, req.param("noticeId")).isEmpty() ? s.store.insert("noticeSign", created(s, req)) : null;
		});

		s.on("GET", REST + "/weibo", req -> {
			JsonArray rows = new JsonArray();
			for (JsonElement weibo : page(req, s.list("weibo", req))) {
				rows.add(weibo(s, weibo.getAsJsonObject()));
			}
			return rows;
		});
		s.on("GET", REST + "/weibo/{id}", req -> weibo(s, found(s.store.get("weibo", req.pathId("id")))));
		s.on("POST", REST + "/weibo", req -> {
			JsonObject weibo = created(s, req);
			JsonObject person = req.user.getAsJsonObject("person");
			if (req.user.get("role").getAsInt() == 0) {
				weibo.add("teacherId", person.get("id"));
			} else if (person.has("studentId")) {
				weibo.add("studentId", person.get("studentId"));
			}
			s.store.insert("weibo", weibo);
			String month = new SimpleDateFormat("yyyyMM").format(new Date(weibo.get("createTime").getAsLong()));
			weibo.addProperty("pic", pictures(s, req, FILE + "/" + schoolOf(s, req.user) + "/weibo/" + month + "/" + weibo.get("id")));
			return weibo;
		});
		s.on("DELETE", REST + "/weibo/{id}", req -> {
			for (String child : new String[] { "weiboZan", "weiboComment" }) {
				for (JsonObject object : s.store.find(child, "weiboId", req.path("id"))) {
					s.store.delete(child, object.get("id").getAsLong());
				}
			}
			return remove(s, req, "weibo");
		});
		s.on("GET", REST + "/weiboZan", req -> page(req, s.list("weiboZan", req)));
		s.on("POST", REST + "/weiboZan/{id}/zan", req -> {
			found(s.store.get("weibo", req.pathId("id")));
			return zans(s, req).isEmpty() ? s.store.insert("weiboZan", by(req, req.pathId("id"))) : null;
		});
		s.on("DELETE", REST + "/weiboZan/{id}/zan", req -> {
			for (JsonObject zan : zans(s, req)) {
				s.store.delete("weiboZan", zan.get("id").getAsLong());
			}
			return null;
		});
		s.on("POST", REST + "/weiboComment", req -> {
			found(s.store.get("weibo", Long.parseLong(req.param("weiboId"))));
			JsonObject comment = by(req, Long.parseLong(req.param("weiboId")));
			comment.addProperty("description", required(req, "description"));
			return s.store.insert("weiboComment", comment);
		});
		s.on("DELETE", REST + "/weiboComment/{id}", req -> remove(s, req, "weiboComment"));

		s.on("GET", REST + "/resourceAttachment", req -> {
			List<JsonObject> rows = new ArrayList<>();
			String types = req.param("contentType");
			for (JsonObject row : s.list("resourceAttachment", req)) {
				String type = row.getAsJsonObject("attachment").get("attachmentContentType").getAsString();
				if ((types == null || Arrays.asList(types.split(",")).contains(type))
						&& (req.param("tags") == null || row.getAsJsonArray("tagList").toString().contains("\"" + req.param("tags") + "\""))) {
					rows.add(row);
				}
			}
			return page(req, rows);
		});
		s.on("PUT", REST + "/resourceAttachment/download/{id}", req -> {
			JsonObject row = found(s.store.first("resourceAttachment", "resourceId", req.path("id")));
			row.addProperty("downloadCount", row.get("downloadCount").getAsLong() + 1);
			return row;
		});
		s.on("GET", FILE + "/{school}/resourceAttachment/{file}", req -> {
			JsonObject attachment = null;
			for (JsonObject row : s.store.all("resourceAttachment")) {
				if (row.getAsJsonObject("attachment").get("attachmentWebAddr").getAsString().equals(req.path.substring(FILE.length()))) {
					attachment = row.getAsJsonObject("attachment");
				}
			}
			byte[] name = found(attachment).get("attachmentName").getAsString().getBytes(StandardCharsets.UTF_8);
			byte[] content = new byte[attachment.get("attachmentSize").getAsInt()];
			for (int i = 0; i < content.length; i++) {
				content[i] = name[i % name.length];
			}
			return content;
		});

		s.on("POST", REST + "/feedback/v2", req -> {
			required(req, "description");
			JsonObject feedback = created(s, req);
			s.store.insert("feedback", feedback);
			feedback.addProperty("pic", pictures(s, req, FILE + "/" + schoolOf(s, req.user) + "/feedback/" + feedback.get("id")));
			return feedback;
		});

		for (final String role : new String[] { "teacher", "parents" }) {
			s.on("PUT", REST + "/" + role + "/{id}/password", req -> {
				JsonObject account = own(s, req, role);
				if (!account.get("password").getAsString().equals(req.param("oldPassword"))) {
					throw new Req.Reply(400, "原密码错误");
				}
				account.addProperty("password", required(req, "password"));
				return null;
			});
			s.on("PUT", REST + "/" + role + "/{id}/username", req -> {
				JsonObject account = own(s, req, role);
				JsonObject other = s.store.first("account", "username", required(req, "username"));
				if (other != null && other != account) {
					throw new Req.Reply(409, "该账号已被使用");
				}
				account.addProperty("username", req.param("username"));
				return null;
			});
		}
		for (final String role : new String[] { "teacher", "parents", "student" }) {
			s.on("PUT", REST + "/" + role + "/{id}/image", req -> {
				JsonObject user = req.login();
				JsonObject person = found(s.store.get(role, req.pathId("id")));
				long school = role.equals("student") ? person.get("schoolId").getAsLong() : schoolOf(s, user);
				for (Req.Upload image : req.files("image")) {
					s.files.put(FILE + "/" + school + "/" + role + "/" + req.path("id") + ".jpg", image.bytes);
				}
				person.addProperty("updateTime", System.currentTimeMillis());
				return null;
			});
		}

		s.on("GET", REST + "/student/all", req -> page(req,
				s.store.find("student", "parentsId", req.login().getAsJsonObject("person").get("id").getAsString())));
		s.on("POST", REST + "/student", req -> {
			JsonObject user = req.login();
			JsonObject school = found(s.store.get("school", Long.parseLong(req.param("schoolId"))));
			JsonObject classes = found(s.store.get("classes", Long.parseLong(req.param("classesId"))));
			JsonObject student = new JsonObject();
			student.addProperty("name", required(req, "name"));
			student.add("parentsId", user.getAsJsonObject("person").get("id"));
			student.add("schoolId", school.get("id"));
			student.add("schoolName", school.get("name"));
			student.add("classesId", classes.get("id"));
			student.add("classesName", classes.get("name"));
			student.addProperty("audit", false);
			return s.store.insert("student", student);
		});
		s.on("GET", REST + "/contact", req -> found(s.store.get("school", schoolOf(s, req.login()))));

		s.on("GET", REST + "/studentParents", req -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject student : s.store.find("student", "classesId", req.param("classesId"), "audit", req.param("audit"))) {
				JsonObject parents = s.store.get("parents", student.get("parentsId").getAsLong());
				if (parents != null) {
					JsonObject row = new JsonObject();
					row.add("studentId", student.get("id"));
					row.add("studentName", student.get("name"));
					row.add("parentsId", parents.get("id"));
					row.add("parentsName", parents.get("name"));
					row.add("studentParentsName", parents.get("name"));
					row.add("username", s.store.first("account", "parentsId", parents.get("id").getAsString()).get("username"));
					row.addProperty("updateTime", parents.has("updateTime") ? parents.get("updateTime").getAsLong() : 0);
					rows.add(row);
				}
			}
			return page(req, rows);
		});
		s.on("PUT", REST + "/studentParents/{id}", req -> {
			link(s, req).addProperty("audit", Boolean.parseBoolean(req.param("audit")));
			return null;
		});
		s.on("DELETE", REST + "/studentParents/{id}", req -> {
			JsonObject student = link(s, req);
			if (student.get("audit").getAsBoolean()) {
				student.addProperty("parentsId", 0);
			} else {
				s.store.delete("student", student.get("id").getAsLong());
			}
			return null;
		});
	}

	/** GET of a page of the collection and of one of its objects. */
	private static void reads(final StubServer s, String path, final String name) {
		s.on("GET", REST + path, req -> page(req, s.list(name, req)));
		s.on("GET", REST + path + "/{id}", req -> found(s.store.get(name, req.pathId("id"))));
	}

	private static Object remove(StubServer s, Req req, String name) {
		req.login();
		found(s.store.get(name, req.pathId("id")));
		s.store.delete(name, req.pathId("id"));
		return null;
	}

	/** The school of the logged-in user: the teacher's, or the school of the parent's child. */
	static long schoolOf(StubServer s, JsonObject user) {
		JsonObject person = user.getAsJsonObject("person");
		if (person.has("schoolId")) {
			return person.get("schoolId").getAsLong();
		}
		JsonObject student = s.store.first("student", "parentsId", person.get("id").getAsString());
		return student == null ? 0 : student.get("schoolId").getAsLong();
	}

	/** The request's fields with their author, as the app reads it (createUser...). */
	private static JsonObject created(StubServer s, Req req) {
		JsonObject person = req.login().getAsJsonObject("person");
		JsonObject object = StubServer.fields(req);
		StubServer.creator(req, object);
		object.add("createUserType", object.get("createType"));
		object.add("createUserId", object.get("createId"));
		object.add("createUserName", object.get("createName"));
		object.addProperty("createUserUpdateTime", person.has("updateTime") ? person.get("updateTime").getAsLong() : 0);
		return object;
	}

	/** A like or a comment of the logged-in user on that weibo. */
	private static JsonObject by(Req req, long weiboId) {
		JsonObject person = req.login().getAsJsonObject("person");
		JsonObject object = new JsonObject();
		object.addProperty("weiboId", weiboId);
		object.add("userId", person.get("id"));
		object.add("userName", person.get("name"));
		return object;
	}

	private static List<JsonObject> zans(StubServer s, Req req) {
		return s.store.find("weiboZan", "weiboId", req.path("id"), "userId",
				req.login().getAsJsonObject("person").get("id").getAsString());
	}

	private static List<JsonObject> signs(StubServer s, Req req, String noticeId) {
		JsonObject user = req.login();
		return s.store.find("noticeSign", "noticeId", noticeId, "createType", user.get("role").getAsString(), "createId",
				user.getAsJsonObject("person").get("id").getAsString());
	}

	/** The weibo as its rows show it: with its class name, likes and comments. */
	private static JsonObject weibo(StubServer s, JsonObject weibo) {
		JsonObject row = weibo.deepCopy();
		row.add("zanList", Store.array(s.store.find("weiboZan", "weiboId", weibo.get("id").getAsString())));
		row.add("commentList", Store.array(s.store.find("weiboComment", "weiboId", weibo.get("id").getAsString())));
		JsonObject classes = weibo.has("classesId") ? s.store.get("classes", weibo.get("classesId").getAsLong()) : null;
		if (classes != null) {
			row.add("classesName", classes.get("name"));
		}
		return row;
	}

	/** Stores the uploaded "pic" files as dir/0@l.jpg, dir/1@l.jpg, ... and returns their number. */
	private static int pictures(StubServer s, Req req, String dir) {
		List<Req.Upload> pictures = req.files("pic");
		for (int i = 0; i < pictures.size(); i++) {
			s.files.put(dir + "/" + i + "@l.jpg", pictures.get(i).bytes);
		}
		return pictures.size();
	}

	private static boolean flag(JsonObject object, String name) {
		return object.has(name) && (object.get(name).getAsString().equals("1") || object.get(name).getAsString().equals("true"));
	}

	private static String required(Req req, String name) {
		String value = req.param(name);
		if (value == null || value.trim().isEmpty()) {
			throw new Req.Reply(400, name + " required");
		}
		return value;
	}

	/** The account of the logged-in user, whose record in that role must be the one in the path. */
	private static JsonObject own(StubServer s, Req req, String role) {
		JsonObject user = req.login();
		if (!(role.equals("teacher") ? "0" : "1").equals(user.get("role").getAsString())
				|| user.getAsJsonObject("person").get("id").getAsLong() != req.pathId("id")) {
			throw new Req.Reply(403, "not yours");
		}
		return s.store.get("account", user.getAsJsonObject("account").get("id").getAsLong());
	}

	/** The child in the path linked to the parent given, for the teacher of the child's class. */
	private static JsonObject link(StubServer s, Req req) {
		if (req.login().get("role").getAsInt() != 0) {
			throw new Req.Reply(403, "teachers only");
		}
		JsonObject student = found(s.store.get("student", req.pathId("id")));
		if (!student.get("parentsId").getAsString().equals(req.param("parentsId"))) {
			throw new Req.Reply(404, "no such link");
		}
		return student;
	}
}
