package stubserver;

import static stubserver.StubServer.EDU_FILE;
import static stubserver.StubServer.EDU_PAGES;
import static stubserver.StubServer.EDU_REST;
import static stubserver.StubServer.FILE;
import static stubserver.StubServer.REST;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Part of the backend stand-in: the education bureau's screens. Education rest: the home feed
 * (/index, news, notices and advice merged), the bureaus that can be chosen (/education/available),
 * sub-regions (/region), bureau news (/news, /news/exam grouped by exam type), notices, media
 * (/weibo), public phones, FAQ, questions (list, ask, detail) and solicited opinions (/advice).
 * School rest: a region's school years (/school/years), the school search (/school) and a school's
 * page (/school/{id}, with its picture count). Education file: the news.html page the detail
 * screens show, rendered from the news or notice. Education pages: a bureau's install QR code. A detail of an id that is gone answers an empty
 * body, which the detail screens take for a deleted item.
 */
public class EducationRoutes {
	private static final Comparator<JsonObject> NEWEST_FIRST = new Comparator<JsonObject>() {
		public int compare(JsonObject a, JsonObject b) {
			return Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong());
		}
	};

	public static void register(final StubServer s) {
		list(s, "/news", "educationNews");
		list(s, "/notice", "educationNotice");
		list(s, "/weibo", "educationMedia");
		list(s, "/phone", "educationPhone");
		list(s, "/faq", "educationFaq");
		list(s, "/advice", "educationAdvice");

		s.on("GET", EDU_REST + "/education/available", req -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject education : s.list("education", req)) {
				if (education.has("available") && education.get("available").getAsBoolean()) {
					list.add(education);
				}
			}
			Collections.reverse(list);
			return StubServer.page(req, list);
		});
		// The regions of a level (1 province, 2 city, 3 county) that lie in the same region one level
		// up as the code: level 2 with a city's code gives that province's cities.
		s.on("GET", EDU_REST + "/region", req -> {
			int level = Integer.parseInt(req.param("level"));
			String code = param(req, "code");
			String prefix = code.substring(0, Math.min(code.length(), (level - 1) * 2));
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject region : s.store.find("region", "level", req.param("level"))) {
				if (string(region, "code").startsWith(prefix)) {
					list.add(region);
				}
			}
			return list;
		});
		s.on("GET", EDU_REST + "/index", req -> {
			List<JsonObject> list = new ArrayList<>();
			feed(s, req, "educationNews", "education_news", list);
			feed(s, req, "educationNotice", "education_notice", list);
			feed(s, req, "educationAdvice", "education_advice", list);
			Collections.sort(list, NEWEST_FIRST);
			return StubServer.page(req, list);
		});
		// Exam news (types 20..40) by type, each type its own page of rows.
		s.on("GET", EDU_REST + "/news/exam", req -> {
			TreeSet<Integer> types = new TreeSet<>();
			List<JsonObject> news = s.list("educationNews", req);
			for (JsonObject object : news) {
				int type = object.get("type").getAsInt();
				if (type >= 20 && type <= 40) {
					types.add(type);
				}
			}
			List<JsonObject> list = new ArrayList<>();
			for (int type : types) {
				List<JsonObject> ofType = new ArrayList<>();
				for (JsonObject object : news) {
					if (object.get("type").getAsInt() == type) {
						ofType.add(object);
					}
				}
				for (JsonElement e : StubServer.page(req, ofType)) {
					list.add(e.getAsJsonObject());
				}
			}
			return list;
		});
		// Others' questions once answered, and all of the asking user's own.
		s.on("GET", EDU_REST + "/question", req -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject q : s.store.find("educationQuestion", "educationId", req.param("educationId"))) {
				if (!string(q, "answer").isEmpty() || string(q, "userId").equals(req.param("userId"))) {
					list.add(q);
				}
			}
			Collections.sort(list, NEWEST_FIRST);
			return list;
		});
		s.on("GET", EDU_REST + "/question/{id}", req -> s.store.get("educationQuestion", req.pathId("id")));
		s.on("POST", EDU_REST + "/question", req -> {
			req.login();
			JsonObject question = StubServer.fields(req);
			StubServer.creator(req, question);
			return s.store.insert("educationQuestion", question);
		});

		s.on("GET", REST + "/school/years", req -> {
			TreeSet<Integer> years = new TreeSet<>();
			for (JsonObject school : s.store.find("school", "regionCode", req.param("region"))) {
				years.add(school.get("years").getAsInt());
			}
			List<JsonObject> list = new ArrayList<>();
			for (int y : years) {
				JsonObject row = new JsonObject();
				row.addProperty("years", y);
				row.addProperty("name", y == 0 ? "幼儿园" : y == 1 ? "小学" : "中学");
				list.add(row);
			}
			return StubServer.page(req, list);
		});
		// A global search takes in the region's sub-regions; other lists its own schools only.
		s.on("GET", REST + "/school", req -> {
			String region = param(req, "region");
			String prefix = "true".equals(req.param("global")) ? region.replaceAll("(00)+$", "") : null;
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject school : s.store.all("school")) {
				String code = string(school, "regionCode");
				if ((region.isEmpty() || (prefix == null ? code.equals(region) : code.startsWith(prefix)))
						&& (param(req, "years").isEmpty() || param(req, "years").equals(string(school, "years")))
						&& string(school, "name").contains(param(req, "keyword"))) {
					list.add(school);
				}
			}
			return StubServer.page(req, list);
		});
		s.on("GET", REST + "/school/{id}", req -> {
			JsonObject school = s.store.get("school", req.pathId("id"));
			if (school == null) {
				return null;
			}
			school = school.deepCopy();
			int pic = 0;
			while (s.files.containsKey(FILE + "/" + req.path("id") + "/image/" + pic + "@l.jpg")) {
				pic++;
			}
			school.addProperty("pic", pic);
			return school;
		});

		// The install QR code of a bureau: a placeholder, one dark square on white.
		s.on("GET", EDU_PAGES + "/{code}/install_qrcode.png", req -> {
			StubServer.found(s.store.get("education", req.pathId("code")));
			BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 120, 120);
			g.setColor(Color.BLACK);
			g.fillRect(10, 10, 100, 100);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		});
		s.on("GET", EDU_FILE + "/news.html", req -> {
			JsonObject item = StubServer.found(s.store.get("notice".equals(req.param("m")) ? "educationNotice" : "educationNews",
					Long.parseLong(req.param("id"))));
			return "<html><head><meta charset=\"utf-8\"><title>" + string(item, "title") + "</title></head><body><h3>"
					+ string(item, "title") + "</h3>" + string(item, "description") + "</body></html>";
		});
	}

	/** The list of a collection (filtered by the fields the parameters name) and its items. */
	private static void list(final StubServer s, String path, final String name) {
		s.on("GET", EDU_REST + path, req -> StubServer.page(req, s.list(name, req)));
		s.on("GET", EDU_REST + path + "/{id}", req -> s.store.get(name, req.pathId("id")));
	}

	/** Adds the bureau's items of a collection as feed rows of that module. */
	private static void feed(StubServer s, Req req, String name, String module, List<JsonObject> list) {
		for (JsonObject object : s.store.find(name, "educationId", req.param("educationId"))) {
			JsonObject row = new JsonObject();
			row.addProperty("moduleName", module);
			row.add("moduleId", object.get("id"));
			row.add("title", object.get("title"));
			row.add("createTime", object.get("createTime"));
			if (object.has("type")) {
				row.add("type", object.get("type"));
			}
			list.add(row);
		}
	}

	private static String string(JsonObject object, String field) {
		return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
	}

	private static String param(Req req, String name) {
		return req.param(name) == null ? "" : req.param(name);
	}
}
