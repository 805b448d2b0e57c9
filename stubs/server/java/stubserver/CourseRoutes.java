package stubserver;

import static stubserver.StubServer.FILE;
import static stubserver.StubServer.REST;
import static stubserver.StubServer.found;
import static stubserver.StubServer.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in: the class courses. The class's courses (/classesTeacher, and
 * /classesTeacher/teacher for those the logged-in teacher teaches), exams (/exam), the
 * wrong-question book (/wrong with comment counts, pictures and comments /wrongComment) and the old
 * one (/courseWrong), knowledge points (/courseKnowledge, /knowledge), scores (/courseScore, with
 * the exam's average and best score), classroom videos (/courseClassroom/{id}), and resource
 * uploads (/attachment, then /resourceAttachment/classes links the file to the course's resources
 * that SchoolRoutes lists). Homework is served by ClassesOtherRoutes.
 */
public class CourseRoutes {

	public static void register(final StubServer s) {
		s.on("GET", REST + "/classesTeacher", req -> page(req, s.list("classesTeacher", req)));
		s.on("GET", REST + "/classesTeacher/teacher", req -> {
			String teacherId = req.login().getAsJsonObject("person").get("id").getAsString();
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject course : s.list("classesTeacher", req)) {
				if (course.get("teacherId").getAsString().equals(teacherId)) {
					list.add(course);
				}
			}
			return page(req, list);
		});
		s.on("GET", REST + "/exam", req -> page(req, s.list("exam", req)));

		s.on("GET", REST + "/wrong", req -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject wrong : s.list("wrong", req)) {
				list.add(wrong(s, wrong, false));
			}
			return page(req, list);
		});
		s.on("GET", REST + "/wrong/{id}", req -> wrong(s, found(s.store.get("wrong", req.pathId("id"))), true));
		s.on("POST", REST + "/wrong", req -> {
			JsonObject wrong = authored(s, req);
			wrong.addProperty("typical", "1".equals(req.param("typical")));
			JsonObject exam = req.param("examId") == null ? null : s.store.get("exam", Long.parseLong(req.param("examId")));
			if (exam != null) {
				wrong.add("examName", exam.get("name"));
			}
			s.store.insert("wrong", wrong);
			String path = FILE + "/" + wrong.get("schoolId") + "/course/" + wrong.get("courseId") + "/wrong/" + wrong.get("id");
			picture(s, req, "question_image", wrong, "questionPic", path + "_question");
			picture(s, req, "answer_image", wrong, "answerPic", path + "_answer");
			return wrong;
		});
		s.on("DELETE", REST + "/wrong/{id}", req -> delete(s, req, "wrong"));
		s.on("POST", REST + "/wrongComment/{wrongId}", req -> {
			found(s.store.get("wrong", req.pathId("wrongId")));
			JsonObject comment = authored(s, req);
			comment.addProperty("wrongId", req.pathId("wrongId"));
			return s.store.insert("wrongComment", comment);
		});
		s.on("DELETE", REST + "/wrongComment/{wrongId}/{id}", req -> delete(s, req, "wrongComment"));
		s.on("GET", REST + "/courseWrong", req -> page(req, s.list("courseWrong", req)));
		s.on("DELETE", REST + "/courseWrong/{id}", req -> delete(s, req, "courseWrong"));

		s.collection(REST, "/courseKnowledge", "courseKnowledge", null);
		s.on("GET", REST + "/knowledge", req -> page(req, s.list("courseKnowledge", req)));

		s.on("GET", REST + "/courseScore", req -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject score : s.list("courseScore", req)) {
				double sum = 0, max = 0;
				int graded = 0;
				List<JsonObject> all = s.store.find("courseScore", "classesId", score.get("classesId").getAsString(), "courseId",
						score.get("courseId").getAsString(), "examId", score.get("examId").getAsString());
				// a score not given yet (an exam not graded) counts in neither; with none, both are left out
				for (JsonObject other : all) {
					if (other.has("score") && !other.get("score").isJsonNull()) {
						sum += other.get("score").getAsDouble();
						max = Math.max(max, other.get("score").getAsDouble());
						graded++;
					}
				}
				JsonObject row = score.deepCopy();
				if (graded > 0) {
					row.addProperty("averageScore", sum / graded);
					row.addProperty("maxScore", max);
				}
				list.add(row);
			}
			return page(req, list);
		});
		s.on("GET", REST + "/courseClassroom/{id}", req -> found(s.store.get("courseClassroom", req.pathId("id"))));

		// An upload: the file part "pic" becomes an attachment, answered as {data: [{attachmentId}]}.
		s.on("POST", REST + "/attachment", req -> {
			long school = schoolOf(s, req.login());
			Req.Upload file = found(req.files("pic").isEmpty() ? null : req.files("pic").get(0));
			String name = file.fileName == null ? "file" : file.fileName;
			String suffix = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
			JsonObject attachment = new JsonObject();
			attachment.addProperty("attachmentName", name);
			attachment.addProperty("attachmentSuffix", suffix);
			attachment.addProperty("attachmentContentType", contentType(suffix));
			attachment.addProperty("attachmentSize", file.bytes.length);
			attachment.addProperty("attachmentUploadTime", System.currentTimeMillis());
			s.store.insert("attachment", attachment);
			String address = "/" + school + "/attachment/" + attachment.get("id") + (suffix.isEmpty() ? "" : "." + suffix);
			attachment.addProperty("attachmentWebAddr", address);
			s.files.put(FILE + address, file.bytes);
			JsonObject id = new JsonObject();
			id.addProperty("attachmentId", attachment.get("id").getAsString());
			JsonArray data = new JsonArray();
			data.add(id);
			JsonObject answer = new JsonObject();
			answer.add("data", data);
			return answer;
		});
		// Links an uploaded attachment to the class's resources of a course.
		s.on("POST", REST + "/resourceAttachment/classes", req -> {
			JsonObject row = authored(s, req);
			JsonObject attachment = found(s.store.get("attachment", Long.parseLong(req.param("attachmentId"))));
			JsonObject course = s.store.get("course", Long.parseLong(req.param("courseId")));
			row.addProperty("type", "course");
			row.add("courseName", course == null ? null : course.get("name"));
			row.add("from", row.get("createName"));
			row.addProperty("downloadCount", 0);
			row.add("tagList", new JsonArray());
			row.add("attachment", attachment.deepCopy());
			s.store.insert("resourceAttachment", row);
			row.add("resourceId", row.get("id"));
			return row;
		});
	}

	/** The request's fields with their author, as the rows show it (createUser...) and the school. */
	private static JsonObject authored(StubServer s, Req req) {
		JsonObject user = req.login();
		JsonObject object = StubServer.fields(req);
		StubServer.creator(req, object);
		object.add("createUserId", object.get("createId"));
		object.add("createUserName", object.get("createName"));
		if (!object.has("schoolId")) {
			object.addProperty("schoolId", schoolOf(s, user));
		}
		return object;
	}

	/** The school of the logged-in user: the teacher's, or the school of the parent's child. */
	private static long schoolOf(StubServer s, JsonObject user) {
		JsonObject person = user.getAsJsonObject("person");
		if (person.has("schoolId")) {
			return person.get("schoolId").getAsLong();
		}
		JsonObject student = s.store.first("student", "parentsId", person.get("id").getAsString());
		return student == null ? 0 : student.get("schoolId").getAsLong();
	}

	/** The wrong question with its comment count, and in the detail its comments. */
	private static JsonObject wrong(StubServer s, JsonObject wrong, boolean detail) {
		JsonObject row = wrong.deepCopy();
		List<JsonObject> comments = s.store.find("wrongComment", "wrongId", wrong.get("id").getAsString());
		row.addProperty("commentCount", comments.size());
		if (detail) {
			row.add("commentList", Store.array(comments));
		}
		return row;
	}

	/** Stores the uploaded picture of that part as path.jpg and path@l.jpg and marks the field. */
	private static void picture(StubServer s, Req req, String part, JsonObject object, String field, String path) {
		for (Req.Upload picture : req.files(part)) {
			s.files.put(path + ".jpg", picture.bytes);
			s.files.put(path + "@l.jpg", picture.bytes);
			object.addProperty(field, 1);
		}
	}

	private static Object delete(StubServer s, Req req, String name) {
		req.login();
		s.store.delete(name, found(s.store.get(name, req.pathId("id"))).get("id").getAsLong());
		return null;
	}

	/** The kind of file the resource rows show an icon for. */
	private static String contentType(String suffix) {
		String[][] kinds = { { "image", "jpg", "jpeg", "png", "gif", "bmp" }, { "video", "mp4", "avi", "3gp", "mov" },
				{ "audio", "mp3", "wav", "amr" }, { "doc", "doc", "docx", "txt" }, { "xls", "xls", "xlsx" },
				{ "ppt", "ppt", "pptx" }, { "pdf", "pdf" }, { "zip", "zip", "rar" } };
		for (String[] kind : kinds) {
			for (int i = 1; i < kind.length; i++) {
				if (kind[i].equals(suffix)) {
					return kind[0];
				}
			}
		}
		return "other";
	}
}
