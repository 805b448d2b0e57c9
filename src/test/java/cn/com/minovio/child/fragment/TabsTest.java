/*
 * Base for the tab and home tests on top of AppTest: starts the launcher, follows the Intents that
 * taps start through Robolectric's shadow application, opens those intents as real activities, and
 * reads rows out of adapter-backed lists. List helpers accept plain AdapterViews, pull-to-refresh
 * wrappers and lists whose adapter is wrapped for headers. rows waits for an exact count before
 * reading, so subclasses can call it right after a load is started.
 */
package cn.com.minovio.child.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cn.com.minovio.child.AppTest;
import cn.com.minovio.child.MainActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the main-tab job tests: start screens, follow what a tap started, read list rows. */
public abstract class TabsTest extends AppTest {

	/** The launcher, as the user starts it. */
	protected static MainActivity main() {
		// setup runs create, start and resume, so the returned activity is visible and its
		// fragments attached.
		return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
	}

	/** What the last tap started (null if nothing). */
	protected static Intent next() {
		// getNextStartedActivity removes the intent it returns from the shadow's queue, so each
		// call sees the next start, and null once none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The screen the last tap started, asserted to be of that type. */
	protected static Intent started(Class<?> type) {
		Intent intent = next();
		// Class names are compared so a missing start fails on null against the expected name
		// instead of a NullPointerException.
		assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			// The activity is built from the same intent, so it sees the extras the tap put; an
			// unknown class fails the test as an AssertionError.
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static Adapter adapter(View list) {
		// A PullToRefreshBase wraps the real list, whose refreshable view is the AdapterView.
		AdapterView<?> view = (AdapterView<?>) (list instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) list).getRefreshableView() : list);
		Adapter adapter = view.getAdapter();
		// Lists with headers wrap their adapter in HeaderViewListAdapter; unwrapping makes
		// position 0 the first data row, not a header.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	protected static View row(View list, int position) {
		// Builds a new row view from the adapter with no convert view, so it reflects the
		// adapter's current data rather than a row on screen.
		return adapter(list).getView(position, null, (ViewGroup) list);
	}

	/** Waits for n rows, then gives each row's text of that view. */
	protected static List<String> rows(final View list, int textId, final int n) {
		// Waits for an adapter with exactly n items; a partial load, or one with more items, keeps
		// the wait going.
		waitFor(() -> adapter(list) != null && adapter(list).getCount() == n);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			texts.add(text(row(list, i), textId));
		}
		return texts;
	}
}
