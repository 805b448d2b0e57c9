/*
 * Shared helpers of the education-bureau tests. intent() and open() build and launch a screen from
 * name-value extras. next() and started() read the screen a tap launched, and started()'s intent
 * is usually passed on to open(Intent) to drive that screen. row(), rows() and tap() read list
 * rows through the adapter, unwrapping pull-to-refresh views and header adapters first.
 */
package cn.com.minovio.child.module.education;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.com.minovio.child.AppTest;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Helpers of the education-bureau job tests: open a screen with its caller's extras, read and tap
 * list rows, follow the screen a tap started.
 */
abstract class EduTest extends AppTest {

	/** An intent for the screen with extras as name, value pairs (String, Long, Integer). */
	static Intent intent(Class<?> type, Object... extras) {
		Intent intent = new Intent(context(), type);
		// Extras are read in pairs, so a trailing name without a value is dropped; three arguments
		// give one extra. Every value goes through the Serializable overload of putExtra.
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
		}
		return intent;
	}

	static <T extends Activity> T open(Class<T> type, Object... extras) {
		return open(intent(type, extras));
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) {
		try {
			// The class comes from the intent's component, so that must be set. A class that
			// cannot be loaded becomes an AssertionError.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The intent the last tap started, or null. */
	static Intent next() {
		// It reads the application's shadow, which takes the next recorded start off its queue, so
		// each start is seen once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Asserts the last tap started that screen, and returns its intent. */
	static Intent started(Class<?> type) {
		Intent intent = next();
		if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return intent;
	}

	static AdapterView<?> listView(View list) {
		return (AdapterView<?>) (list instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) list).getRefreshableView() : list);
	}

	static ListAdapter adapter(View list) {
		ListAdapter adapter = (ListAdapter) listView(list).getAdapter();
		// Using the wrapped adapter skips header rows, so positions count data rows only.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static View row(View list, int position) {
		// Each call builds a new view with no convertView, not one the list is showing.
		return adapter(list).getView(position, null, (ViewGroup) listView(list));
	}

	/** Waits for at least n rows, then gives the text of each row's textId view. */
	static List<String> rows(final View list, int textId, final int n) {
		// Once at least n rows exist, every row present is returned, which may be more than n.
		waitFor(() -> adapter(list) != null && adapter(list).getCount() >= n);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter(list).getCount(); i++) {
			texts.add(text(row(list, i), textId));
		}
		return texts;
	}

	static void tap(View list, int position) {
		row(list, position).performClick();
	}

	/** Waits for the screen's first load to fill that text view, and gives its text. */
	static String loaded(final Activity activity, final int id) {
		waitFor(() -> text(activity, id).length() > 0);
		return text(activity, id);
	}

	static String text(Activity activity, int id) {
		// Searching from the decor view finds the id anywhere in the window.
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
