/*
 * Saves screenshots rather than asserting. It drives MainActivity with native graphics on a fixed
 * 360x640dp xhdpi screen, waits for the education feed, and saves a PNG for each state. The loop
 * over the three tabs that need a login builds each LoginActivity that a click starts, and the
 * last of them is used to log in. Each tab is then selected again and the pager is stepped until
 * its scroll reaches that page before the shot.
 */
package cn.com.minovio.child;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README: mvn test -Dtest=Start): starts the backend stand-in, launches the app
 * under Robolectric against it, and saves a screenshot of each of the four tabs to target/screens/,
 * logged out and then logged in as the seeded teacher through the login screen, printing the paths.
 * Logged out, the school, classes and user tabs send the user to the login screen, which is what
 * those screenshots show.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {
	/**
	 * TABS and NAMES are parallel arrays; index 0 is the tab open at start, so the logged-out loop
	 * begins at 1.
	 */
	private static final int[] TABS = { R.id.fragment_education, R.id.fragment_school, R.id.fragment_classes, R.id.fragment_user };
	private static final String[] NAMES = { "education", "school", "classes", "user" };

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		final MainActivity main = controller.get();
		final PullToRefreshListView feed = (PullToRefreshListView) main.findViewById(R.id.list);
		// ListView.getCount includes header and footer views, so this waits for real entries
		// beyond them.
		waitFor(() -> feed.getRefreshableView().getCount() > 2);
		settle();
		save(main, "1-logged-out-education");

		Activity login = null;
		for (int i = 1; i < TABS.length; i++) {
			main.findViewById(TABS[i]).performClick();
			// Robolectric only records the started intent; the test builds LoginActivity from it
			// so the screenshot shows that screen.
			Intent intent = shadowOf(main).getNextStartedActivity();
			// Each iteration replaces login, so only the last screen, for the user tab, is used to
			// log in below.
			login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
			settle();
			save(login, "1-logged-out-" + NAMES[i] + "-login");
		}

		((EditText) login.findViewById(R.id.login_username)).setText(TEACHER);
		((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
		login.findViewById(R.id.login).performClick();
		final Activity loginScreen = login;
		// The login screen finishes only after a successful login, so the tabs that follow show
		// the teacher's data.
		waitFor(() -> loginScreen.isFinishing());

		final ViewPager pager = (ViewPager) main.findViewById(R.id.content_viewpager);
		for (int i = 0; i < TABS.length; i++) {
			main.findViewById(TABS[i]).performClick();
			// the pager slides to the tab's page frame by frame
			waitFor(() -> {
				pager.computeScroll();
				// The slide is done when scrollX equals the page index times the pager width; at
				// xhdpi, 360dp is 720 px, so page 2 ends at 1440.
				return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
			});
			settle();
			save(main, "2-teacher-" + NAMES[i]);
		}
		// The activity is torn down before endAppWork drains the remaining requests.
		controller.pause().stop().destroy();
	}

	/** Lets the requests of the shown screen answer and their images load. */
	private static void settle() throws Exception {
		// A fixed 3 s with no condition, unlike waitFor: it always runs the full time, so slow
		// answers and images have a chance to land.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view is laid out at the @Config size, 720x1280 px, so the bitmap matches the
		// screen.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// The quality argument does not affect PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
