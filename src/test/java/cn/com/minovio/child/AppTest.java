/*
 * Base class for every app test, run by AppTestRunner. Before each test it reseeds the StubServer,
 * ends any session and installs a fresh Education510100. It also swaps AsyncTask's executor for
 * one that counts the app's requests, so waitForRequests can tell when they and their answers are
 * done. After each test it drains those requests and destroys the shared ImageLoader. waitFor is
 * the one polling loop that login and the subclasses' waits are built on; login blocks until both
 * LoginHelper steps have succeeded.
 */
package cn.com.minovio.child;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import cn.com.minovio.child.callback.LoginCallback;
import cn.com.minovio.child.education.impl.Education510100;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the job tests: the app runs under Robolectric against the backend stand-in, which is
 * back at its seed, with nobody logged in, before each test.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	protected static final String TEACHER = "wanglaoshi";
	protected static final String PARENT = "13900000031";
	protected static final String PASSWORD = "123456";

	/**
	 * shared() gives one server for the whole JVM; AppTestRunner has already called it before any
	 * app class loaded.
	 */
	protected final StubServer server = StubServer.shared();

	/** The app's AsyncTasks (its requests) that have not ended yet. */
	private static final AtomicInteger running = new AtomicInteger();

	@Before
	public void resetApp() {
		// The store is reseeded before the session is dropped, so every test starts from the same
		// data with nobody logged in.
		server.reset();
		Session.getInstance().destroy();
		// A new instance each time, so a region code that one test sets (PickTest calls
		// setRegionCode) does not carry into the next.
		ChildApplication.education = new Education510100();
		// the tasks still run one at a time, on AsyncTask's own executor; they are only counted
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Counted before the task is handed to the executor, so the count is already non-zero
			// when waitForRequests checks, even if the task has not started yet.
			running.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					// In finally, so a task that throws still leaves the count; otherwise every
					// later waitForRequests would hang until the 15 s timeout.
					running.decrementAndGet();
				}
			});
		});
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Lets the requests still running end in this test, answers included, so that none ends in the
	 * next one; ends the image loads still running, so that none ends in the next test's loader.
	 */
	@After
	public void endAppWork() {
		// Requests are drained first, because their answers can still start image loads that
		// destroy() must then end.
		waitForRequests();
		ImageLoader.getInstance().destroy();
	}

	/** Runs the main looper until the app's requests and the handling of their answers have ended. */
	protected static void waitForRequests() {
		// A count of zero only means the background parts have ended; the results they posted to
		// the main looper run only once the looper is idle, hence both checks.
		waitFor(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs the main looper (and its clock) until the condition holds; requests run meanwhile. */
	protected static void waitFor(Callable<Boolean> condition) {
		// The deadline is in real time, 15 s, not looper time; the looper clock moves 100 ms per
		// round.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				// idleFor runs the paused main looper and moves its clock forward, so delayed
				// posts run too; the short sleep gives the executor thread time to work.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// fail throws an AssertionError, which is not an Exception and passes through
			// unchanged; only exceptions from the condition or from sleep are wrapped here.
			throw new AssertionError(e);
		}
	}

	/** Logs in through the app's own two login steps, as the login screen does. */
	protected static void login(String username) {
		// A one-element array, because the anonymous callback cannot assign a local variable but
		// can write into an array element.
		final boolean[] done = new boolean[1];
		LoginHelper.login(context(), username, PASSWORD, new LoginCallback() {
			public void logined() {
				// The second step starts only from the first step's success callback, so the two
				// always run in this order.
				LoginHelper.login(context(), new LoginCallback() {
					public void logined() {
						done[0] = true;
					}

					public void unlogin() {
						fail("second login step refused");
					}
				});
			}

			public void unlogin() {
				fail("login refused");
			}
		});
		waitFor(() -> done[0]);
	}

	/** The page that an ACTION_VIEW intent opens, as the stand-in serves it. */
	protected static String openedPage(android.content.Intent view) throws java.io.IOException {
		// Opens the intent's data string as a real URL, so the page must be reachable over HTTP;
		// the whole body is read and decoded as UTF-8.
		try (java.io.InputStream page = new java.net.URL(view.getDataString()).openStream()) {
			return new String(page.readAllBytes(), "UTF-8");
		}
	}

	protected static String toast() {
		// Callers compare with "text".equals(toast()), so the check is simply false until a
		// matching toast appears.
		return ShadowToast.getTextOfLatestToast();
	}
}
