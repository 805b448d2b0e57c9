package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;

/**
 * The backend stand-in: a small HTTP server on 127.0.0.1 for the school server
 * (/child_spring/...) and the education-bureau server (/child_spring_education/...) that the app
 * talks to. It answers only the endpoints the app calls, from an in-memory store loaded from
 * stubs/server/seed.json. Areas register their endpoints in the *Routes classes beside this one.
 */
public class StubServer {
	public static final String REST = "/child_spring/rest";
	public static final String FILE = "/child_spring/file";
	public static final String EDU_REST = "/child_spring_education/rest";
	public static final String EDU_FILE = "/child_spring_education/file";
	public static final String EDU_PAGES = "/child_spring_education/education";
	public static final Path SEED = Paths.get("stubs/server/seed.json");

	/** A handler's answer: null gives 204, a String or byte[] is sent as is, anything else as JSON. */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	private static StubServer shared;

	private final HttpServer http;
	private final List<Object[]> routes = new ArrayList<>();
	private final Gson gson = new Gson();
	public Store store;
	/** Session id to session: {role (0 teacher, 1 parents), account, person}. */
	public final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
	/** Stored files by their full path, e.g. /child_spring/file/1/student/3.jpg. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** The last SMS code made for each mobile. */
	public final Map<String, String> codes = new ConcurrentHashMap<>();

	/** The one server of this JVM, started on a free port; the app is pointed at it. */
	public static synchronized StubServer shared() {
		if (shared == null) {
			shared = new StubServer(0);
			System.setProperty("child.server.url", shared.url());
		}
		return shared;
	}

	public StubServer(int port) {
		store = new Store(SEED);
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
		AuthRoutes.register(this);
		TabsRoutes.register(this);
		SchoolRoutes.register(this);
		CourseRoutes.register(this);
		ClassesOtherRoutes.register(this);
		ClassesSocialRoutes.register(this);
		EducationRoutes.register(this);
		CoreRoutes.register(this);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Back to the seed: the store, sessions, files and codes. */
	public synchronized void reset() {
		store = new Store(SEED);
		sessions.clear();
		files.clear();
		codes.clear();
	}

	public void stop() {
		http.stop(0);
	}

	/** Registers a handler; {name} in the pattern matches one path segment. */
	public void on(String method, String pattern, Handler handler) {
		routes.add(new Object[] { method, pattern.split("/"), handler });
	}

	/**
	 * The plain collection endpoints under base + path: GET a page of the list (parameters that
	 * name a field of the collection filter it; page/rows page it, newest first), GET /{id}, POST
	 * (creates from the parameters, filling id, createTime and the creator), PUT /{id} and
	 * DELETE /{id}. The create hook, when given, may add computed fields and store files.
	 */
	public void collection(String base, String path, String name, CreateHook hook) {
		on("GET", base + path, req -> page(req, list(name, req)));
		on("GET", base + path + "/{id}", req -> found(store.get(name, req.pathId("id"))));
		on("POST", base + path, req -> {
			JsonObject object = fields(req);
			creator(req, object);
			if (hook != null) {
				hook.created(req, object);
			}
			return store.insert(name, object);
		});
		on("PUT", base + path + "/{id}", req -> {
			JsonObject object = found(store.get(name, req.pathId("id")));
			for (Map.Entry<String, JsonElement> e : fields(req).entrySet()) {
				object.add(e.getKey(), e.getValue());
			}
			object.addProperty("updateTime", System.currentTimeMillis());
			return object;
		});
		on("DELETE", base + path + "/{id}", req -> {
			found(store.get(name, req.pathId("id")));
			store.delete(name, req.pathId("id"));
			return null;
		});
	}

	public interface CreateHook {
		void created(Req req, JsonObject object) throws Exception;
	}

	/** The collection filtered by the request's parameters that name one of its fields, newest first. */
	public List<JsonObject> list(String name, Req req) {
		List<JsonObject> all = store.all(name);
		List<JsonObject> result = new ArrayList<>();
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject object = all.get(i);
			boolean match = true;
			for (Map.Entry<String, List<String>> p : req.params.entrySet()) {
				if (p.getKey().equals("page") || p.getKey().equals("rows") || !anyHas(all, p.getKey())) {
					continue;
				}
				JsonElement value = object.get(p.getKey());
				match &= value != null && !value.isJsonNull() && value.getAsString().equals(p.getValue().get(0));
			}
			if (match) {
				result.add(object);
			}
		}
		return result;
	}

	private static boolean anyHas(List<JsonObject> list, String field) {
		for (JsonObject object : list) {
			if (object.has(field)) {
				return true;
			}
		}
		return false;
	}

	/** The page that page (zero-based) and rows ask for; all of it without them. */
	public static JsonArray page(Req req, List<JsonObject> list) {
		int rows = req.param("rows") == null ? Integer.MAX_VALUE : Integer.parseInt(req.param("rows"));
		int page = req.param("page") == null ? 0 : Integer.parseInt(req.param("page"));
		long from = (long) page * rows;
		return Store.array(list.subList((int) Math.min(from, list.size()), (int) Math.min(from + rows, list.size())));
	}

	public static <T> T found(T object) {
		if (object == null) {
			throw new Req.Reply(404, "not found");
		}
		return object;
	}

	/** The request's parameters as fields; whole numbers without a leading zero become numbers. */
	public static JsonObject fields(Req req) {
		JsonObject object = new JsonObject();
		for (Map.Entry<String, List<String>> p : req.params.entrySet()) {
			String value = p.getValue().get(0);
			if (value.matches("-?(0|[1-9][0-9]{0,14})")) {
				object.addProperty(p.getKey(), Long.parseLong(value));
			} else {
				object.addProperty(p.getKey(), value);
			}
		}
		return object;
	}

	/** Marks who made the object: the session's role, person id and name, and school. */
	public static void creator(Req req, JsonObject object) {
		if (req.user == null) {
			return;
		}
		JsonObject person = req.user.getAsJsonObject("person");
		object.addProperty("createType", req.user.get("role").getAsInt());
		object.addProperty("createId", person.get("id").getAsLong());
		object.addProperty("createName", person.get("name").getAsString());
		if (!object.has("schoolId") && person.has("schoolId")) {
			object.add("schoolId", person.get("schoolId"));
		}
	}

	/** Starts a session for the account in that role and returns its id. */
	public String login(int role, JsonObject account, JsonObject person) {
		String id = UUID.randomUUID().toString().replace("-", "");
		JsonObject session = new JsonObject();
		session.addProperty("role", role);
		session.add("account", account);
		session.add("person", person);
		sessions.put(id, session);
		return id;
	}

	private void serve(HttpExchange exchange) throws IOException {
		int status;
		byte[] body;
		String type = "application/json;charset=UTF-8";
		try {
			String path = exchange.getRequestURI().getPath();
			String sessionId = cookie(exchange.getRequestHeaders().getFirst("Cookie"));
			Req req = new Req(exchange.getRequestMethod(), path, sessionId, sessionId == null ? null : sessions.get(sessionId));
			query(req, exchange.getRequestURI().getRawQuery());
			body(req, exchange);
			Handler handler = match(req);
			Object result;
			if (handler != null) {
				result = handler.handle(req);
			} else if ("GET".equals(req.method) && (path.startsWith(FILE + "/") || path.startsWith(EDU_FILE + "/"))) {
				result = found(files.get(path));
			} else {
				throw new Req.Reply(404, "no such endpoint: " + req.method + " " + path);
			}
			status = result == null ? 204 : 200;
			if (result instanceof byte[]) {
				body = (byte[]) result;
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream";
			} else if (result instanceof String) {
				body = ((String) result).getBytes(StandardCharsets.UTF_8);
				type = path.endsWith(".html") ? "text/html;charset=UTF-8" : "text/plain;charset=UTF-8";
			} else {
				body = result == null ? new byte[0] : gson.toJson(result).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Req.Reply reply) {
			status = reply.status;
			body = reply.getMessage().getBytes(StandardCharsets.UTF_8);
			type = "text/plain;charset=UTF-8";
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain;charset=UTF-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, status == 204 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (status != 204) {
				out.write(body);
			}
		}
	}

	/** The route that matches, preferring the one with the fewest {placeholders}. */
	private Handler match(Req req) {
		String[] segments = req.path.split("/");
		Object[] best = null;
		int bestCount = Integer.MAX_VALUE;
		for (Object[] route : routes) {
			String[] pattern = (String[]) route[1];
			if (!route[0].equals(req.method) || pattern.length != segments.length) {
				continue;
			}
			int count = 0;
			boolean ok = true;
			for (int i = 0; i < pattern.length && ok; i++) {
				if (pattern[i].startsWith("{")) {
					count++;
				} else {
					ok = pattern[i].equals(segments[i]);
				}
			}
			if (ok && count < bestCount) {
				best = route;
				bestCount = count;
			}
		}
		if (best == null) {
			return null;
		}
		String[] pattern = (String[]) best[1];
		for (int i = 0; i < pattern.length; i++) {
			if (pattern[i].startsWith("{")) {
				req.pathValues.put(pattern[i].substring(1, pattern[i].length() - 1), decode(segments[i]));
			}
		}
		return (Handler) best[2];
	}

	private static String cookie(String header) {
		if (header != null) {
			for (String part : header.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals("JSESSIONID")) {
					return pair[1];
				}
			}
		}
		return null;
	}

	private static void query(Req req, String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (!pair.isEmpty()) {
				String[] kv = pair.split("=", 2);
				req.add(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
			}
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static void body(Req req, HttpExchange exchange) throws Exception {
		final String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		final byte[] bytes = readAll(exchange.getRequestBody());
		if (contentType == null || bytes.length == 0) {
			return;
		}
		if (contentType.startsWith("application/x-www-form-urlencoded")) {
			query(req, new String(bytes, StandardCharsets.UTF_8));
		} else if (contentType.startsWith("multipart/")) {
			RequestContext context = new RequestContext() {
				public String getCharacterEncoding() {
					return "UTF-8";
				}

				public String getContentType() {
					return contentType;
				}

				public int getContentLength() {
					return bytes.length;
				}

				public InputStream getInputStream() {
					return new java.io.ByteArrayInputStream(bytes);
				}
			};
			FileItemIterator items = new FileUpload().getItemIterator(context);
			while (items.hasNext()) {
				FileItemStream item = items.next();
				byte[] content = readAll(item.openStream());
				if (item.isFormField()) {
					req.add(item.getFieldName(), new String(content, StandardCharsets.UTF_8));
				} else {
					req.files.computeIfAbsent(item.getFieldName(), k -> new ArrayList<>())
							.add(new Req.Upload(item.getName(), item.getContentType(), content));
				}
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Runs the stand-in on its own: java stubserver.StubServer [port]. */
	public static void main(String[] args) {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in listening on " + server.url());
	}
}
