/*
 * Drives NoticePopupWindow for one fixed notice. The popup's save toggle becomes visible once its
 * favourite state is known. As the teacher, a click adds a favorite record on the StubServer, a
 * new popup shows the toggle checked, and a second click removes the record. With nobody logged
 * in, opening the popup starts LoginActivity.
 */
package cn.com.minovio.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ToggleButton;

import cn.com.minovio.child.module.school.notice.NoticePopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job: favourite a school notice from its actions popup, and take it back. */
public class FavoriteTest extends CoreTest {
	private static final String NOTICE = "{\"id\": 704, \"title\": \"期中考试安排\", \"createTime\": 1765600000000}";

	/**
	 * setup() takes the host Activity through create, start and resume, so the popup can attach to
	 * a live window.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Opens the notice's popup and waits until its favourite button knows its state. */
	private ToggleButton favoriteButton() {
		NoticePopupWindow popup = new NoticePopupWindow(activity, new JSONullableObject(NOTICE));
		final ToggleButton button = (ToggleButton) popup.getContentView().findViewById(R.id.save);
		// Visibility is the only signal the test has that the state request has answered.
		waitFor(() -> button.getVisibility() == View.VISIBLE);
		return button;
	}

	@Test
	public void favouriteANoticeAndTakeItBack() {
		login(TEACHER);
		ToggleButton button = favoriteButton();
		assertFalse(button.isChecked());
		button.performClick();
		waitFor(() -> "收藏成功".equals(toast()));
		// The record is keyed by moduleId "704", taken from NOTICE's id, and by createId "21", the
		// logged-in teacher.
		assertEquals("期中考试安排", server.store.first("favorite", "moduleId", "704", "createId", "21").get("moduleTitle").getAsString());

		// A new popup rather than the old one, so the checked state comes fresh from the server.
		button = favoriteButton();
		assertTrue(button.isChecked());
		button.performClick();
		waitFor(() -> "取消收藏成功".equals(toast()));
		assertTrue(server.store.find("favorite", "moduleId", "704").isEmpty());
	}

	@Test
	public void loggedOutUserIsSentToLogin() {
		favoriteButton();
		// The popup starts LoginActivity when there is no session; the intent is only recorded by
		// the shadow, not launched.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
