package stubserver;

import static stubserver.StubServer.EDU_REST;
import static stubserver.StubServer.FILE;
import static stubserver.StubServer.REST;

import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in: what the main tabs read beyond the other areas' endpoints. The
 * education home banner (education /activity/select: the bureau's marquee items, which point at
 * its news, notices or advice, and its activities), a school's classes for the school and class
 * pick (/classes/list), and the class home's background picture (PUT /teacher|student/{id}/background,
 * kept under the path the app reads back), and the weekly reports the user tab opens
 * (/child_spring/report/{yyyyMMdd}/school|class|parents/...html: the school's, class's or parent's
 * name and the date).
 */
public class TabsRoutes {

	public static void register(final StubServer s) {
		s.on("GET", EDU_REST + "/activity/select", req -> {
			JsonObject result = new JsonObject();
			result.add("marquee", StubServer.page(req, s.list("marquee", req)));
			result.add("activity", StubServer.page(req, s.list("activity", req)));
			return result;
		});
		s.on("GET", REST + "/classes/list", req -> Store.array(s.store.find("classes", "schoolId", req.param("schoolId"))));
		for (final String role : new String[] { "teacher", "student" }) {
			s.on("PUT", REST + "/" + role + "/{id}/background", req -> {
				req.login();
				JsonObject person = StubServer.found(s.store.get(role, req.pathId("id")));
				for (Req.Upload image : req.files("image")) {
					s.files.put(FILE + "/" + person.get("schoolId").getAsString() + "/" + role + "/" + req.path("id")
							+ "_background.jpg", image.bytes);
				}
				person.addProperty("updateTime", System.currentTimeMillis());
				return person;
			});
		}
		String report = "/child_spring/report/{time}/";
		s.on("GET", report + "school/{id}", req -> report(req, s.store.get("school", id(req))));
		s.on("GET", report + "class/{schoolId}/{id}", req -> report(req, s.store.get("classes", id(req))));
		s.on("GET", report + "parents/{id}", req -> report(req, s.store.get("parents", id(req))));
	}

	private static long id(Req req) {
		return Long.parseLong(req.path("id").replaceAll("\\.html$", ""));
	}

	private static String report(Req req, JsonObject of) {
		String name = StubServer.found(of).get("name").getAsString();
		String time = req.path("time").replaceAll("(\\d{4})(\\d{2})(\\d{2})", "$1-$2-$3");
		return "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name + " 周报</h3>" + time
				+ "</body></html>";
	}
}
