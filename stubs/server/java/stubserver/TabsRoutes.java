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
 * kept under the path the app reads back).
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
	}
}
