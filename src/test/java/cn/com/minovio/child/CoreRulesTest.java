/*
 * Checks the utilities that the job tests rely on, each on its own. URLUtils.url drops null
 * parameters, and JSONUtils.nullableList returns null for anything that is not a JSON array.
 * HttpUtils get and post run against the favorite endpoint with and without a session. An
 * HttpAsyncTask without a Context must still answer, and Session's role flags must match the
 * seeded teacher and parent after login.
 */
package cn.com.minovio.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.minovio.child.util.HttpUtils;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

/** The rules the core jobs rest on: URL joining, JSON lists, the HTTP calls, the session roles. */
public class CoreRulesTest extends CoreTest {

	@Test
	public void urlsJoinTheirParameters() {
		// The null-valued studentId pair is left out entirely, and the remaining pairs keep their
		// order: classesId, then page.
		assertEquals("/weibo?classesId=11&page=0", URLUtils.url("/weibo", "classesId", "11", "studentId", null, "page", "0"));
		// The base already holds a '?', so the new pair is joined with '&' rather than a second
		// '?'.
		assertEquals("/school/years?region=510100&years=6", URLUtils.url("/school/years?region=510100", "years", "6"));
		// LinkedHashMap keeps insertion order; the null keyword is dropped, leaving only region.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("keyword", null);
		params.put("region", "510105");
		assertEquals("/school?region=510105", URLUtils.url("/school", params));
	}

	@Test
	public void jsonListsOfNullOrGarbageAreNull() throws Exception {
		// The cast selects the byte[] overload, which must also return null.
		assertNull(JSONUtils.nullableList((byte[]) null));
		// An HTML body and a JSON object both give null instead of throwing; only an array yields
		// a list.
		assertNull(JSONUtils.nullableList("<html>500</html>"));
		assertNull(JSONUtils.nullableList("{\"id\": 1}"));
		List<JSONullableObject> list = JSONUtils.nullableList("[{\"id\": 7, \"name\": \"王老师\"}, {}]".getBytes("UTF-8"));
		assertEquals(2, list.size());
		assertEquals("王老师", list.get(0).getString("name"));
		// A missing key in the empty object reads as null, not as an exception.
		assertNull(list.get(1).getString("name"));
	}

	@Test
	public void httpCallsCarryTheSessionAndUtf8Parts() throws Exception {
		login(TEACHER);
		String session = Session.getInstance().getId();
		String favorite = ChildApplication.education.getRestUrl() + "/favorite";

		// With no session id the server answers 401, and the same URL with the teacher's session
		// returns the seeded favourite.
		assertEquals(401, HttpUtils.get(favorite, null).getStatusLine().getStatusCode());
		HttpResponse mine = HttpUtils.get(favorite, session);
		assertTrue(EntityUtils.toString(mine.getEntity(), "UTF-8").contains("关于清明节放假的通知"));

		File picture = File.createTempFile("picture", ".jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		// The same post runs twice: once with a file part whose file is null, once with a real
		// 3-byte temp file; both must give 200.
		for (HttpFileParam file : new HttpFileParam[] { new HttpFileParam("pic", null), new HttpFileParam("pic", picture) }) {
			HttpResponse posted = HttpUtils.post(favorite, session,
					Arrays.asList(new HttpFormParam("moduleName", "news_child"), new HttpFormParam("moduleTitle", "运动会 & 颁奖"),
							new HttpFormParam("moduleId", null)), Arrays.asList(file));
			assertEquals(200, posted.getStatusLine().getStatusCode());
			// The stored record is found by the id the response body returns.
			JsonObject stored = server.store.get("favorite", new JSONullableObject(EntityUtils.toByteArray(posted.getEntity())).getLong("id"));
			assertEquals("运动会 & 颁奖", stored.get("moduleTitle").getAsString());
			// A form parameter with a null value is not sent at all, so the stored record has no
			// moduleId key.
			assertFalse(stored.has("moduleId"));
			// createId comes from the session, not the form: 21 for the logged-in teacher.
			assertEquals(21, stored.get("createId").getAsInt());
		}
		// Nothing listens on port 1 locally, so the connection fails and get returns null rather
		// than throwing.
		assertNull(HttpUtils.get("http://127.0.0.1:1/child_spring/rest/favorite", session));
	}

	@Test
	public void requestWithAMessageButNoContextStillAnswers() {
		final int[] status = new int[1];
		// A null Context together with a loading message: the request must still run and reach a
		// callback.
		HttpAsyncTask task = new HttpAsyncTask(null);
		task.setMessage("Loading...");
		task.setUrl(ChildApplication.education.getEducationRestUrl() + "/region?level=1&code=");
		task.get(new HttpAsyncTask.Callback() {
			public void success(int statusCode, byte[] body) {
				status[0] = statusCode;
			}

			public void failure(int statusCode, byte[] body) {
				status[0] = statusCode;
			}
		});
		// Only a 200 ends the wait; a failure status leaves it looping until the timeout fails the
		// test.
		waitFor(() -> status[0] == 200);
	}

	@Test
	public void sessionRolesFollowTheLogin() {
		Session session = Session.getInstance();
		assertTrue(session.isAnonymous());
		assertFalse(session.isTeacher() || session.isParents() || session.isLogined() || session.isStatistics());

		login(TEACHER);
		session = Session.getInstance();
		assertTrue(session.isTeacher() && session.isTeacherAdmin() && !session.isAnonymous());
		session.setCurrentIndex(5);
		assertEquals("11", session.getClassesId());

		// Destroyed between logins, so the parent's login starts from an anonymous session.
		session.destroy();
		login(PARENT);
		session = Session.getInstance();
		assertTrue(session.isParents() && !session.isTeacherAdmin());
		assertEquals(31, session.getAuthedId());
		assertEquals("41", session.getStudentId());
		assertEquals("11", session.getClassesId());
	}
}
