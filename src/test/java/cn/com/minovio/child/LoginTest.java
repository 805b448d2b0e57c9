/*
 * Drives LoginActivity through three cases: a successful teacher login, a wrong password, and the
 * validation errors raised before any request. It then checks recovery from a session the server
 * has dropped. FavoriateListActivity logs in again with the stored credentials and reloads.
 * SecurityRecordActivity's re-login is refused because the password changed, so its pull refresh
 * must still end, with a toast.
 */
package cn.com.minovio.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.com.minovio.child.module.classes.security.SecurityRecordActivity;
import cn.com.minovio.child.module.user.favorite.FavoriateListActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs: log in, and log in again when the server has dropped the session (or end the loading if it refuses). */
public class LoginTest extends CoreTest {

	private LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void teacherLogsIn() {
		final LoginActivity activity = open();
		type(activity, R.id.login_username, TEACHER, R.id.login_password, PASSWORD);
		click(activity, R.id.login);
		// The screen finishes only after the login steps are done, so the session is complete once
		// this wait returns.
		waitFor(() -> activity.isFinishing());

		assertEquals("登录成功", toast());
		Session session = Session.getInstance();
		assertTrue(session.isTeacher());
		assertEquals("王老师", session.getUserName());
		assertEquals("11", session.getClassesId());
		// The id the app holds must be one the server issued.
		assertTrue(server.sessions.containsKey(session.getId()));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() {
		final LoginActivity activity = open();
		type(activity, R.id.login_username, TEACHER, R.id.login_password, "654321");
		click(activity, R.id.login);
		waitFor(() -> "用户名或密码错误".equals(toast()));

		// Empty password: validation runs at once on click, so the toast and field error are
		// checked without waiting.
		type(activity, R.id.login_password, "");
		click(activity, R.id.login);
		assertEquals("登录失败，请检查用户名和密码", toast());
		assertEquals(activity.getString(R.string.error_field_required), error(activity, R.id.login_password));

		// A username with '@' fails the username check; the error is set on the username field.
		type(activity, R.id.login_username, "wang@school", R.id.login_password, PASSWORD);
		click(activity, R.id.login);
		assertEquals(activity.getString(R.string.error_invalid_email), error(activity, R.id.login_username));
		assertFalse(Session.getInstance().isLogined());
		// None of these failed attempts may leave a "rule" entry in the shared preferences.
		assertFalse(Helper.getSharedPreferences(activity).contains("rule"));
	}

	@Test
	public void expiredSessionLogsInAgainAndReloads() {
		login(TEACHER);
		String expired = Session.getInstance().getId();
		// Clearing the server's sessions makes the app's id unknown, so the list's first request
		// is refused and must trigger a new login.
		server.sessions.clear();

		FavoriateListActivity activity = Robolectric.buildActivity(FavoriateListActivity.class,
				new Intent().putExtra("buttonId", 2)).setup().get();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
		waitFor(() -> rows(list).contains("关于清明节放假的通知"));

		// The reload succeeded with a new id that the server knows.
		assertNotEquals(expired, Session.getInstance().getId());
		assertTrue(server.sessions.containsKey(Session.getInstance().getId()));
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void refusedReLoginEndsThePull() throws Exception {
		login(PARENT);
		// the session ended, and the password was changed on another phone
		server.sessions.clear();
		// Changing the stored password makes the app's saved credentials fail on re-login.
		server.store.first("account", "username", PARENT).addProperty("password", "654321");
		SecurityRecordActivity activity = Robolectric.buildActivity(SecurityRecordActivity.class).setup().get();
		final PullToRefreshBase pull = (PullToRefreshBase) activity.findViewById(R.id.list_security_record);
		// what the pull-up gesture ends in: the list refreshing, its pull-up listener run
		pull.setRefreshing(false);
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) listener.get(pull)).onPullUpToRefresh(pull);
		// The refresh state must be reset even on the refused path; otherwise the list would stay
		// in its loading state.
		waitFor(() -> !pull.isRefreshing());
		waitFor(() -> "登陆失败".equals(toast()));
	}
}
