/*
 * Shared helpers for Robolectric UI tests that drive the app's screens the way its own code starts
 * them. `school` and `module` put the school tab into a bare host activity and tap its module
 * buttons. `start`, `open` and `next` build activities from explicit intents or from the intent
 * the app started last. `adapter`, `row`, `rows` and `text` render list rows off screen and
 * flatten them to text for comparison. Reads are preceded by `idle()`, so queued main-looper work
 * such as fragment transactions and click handlers has run first. The `school` field is set only
 * by `school(...)`, so `shown()` and `module(...)` need that call first.
 */
package cn.com.minovio.child.module.school;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import cn.com.minovio.child.AppTest;
import cn.com.minovio.child.R;
import cn.com.minovio.child.fragment.SchoolFragment;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Helpers of the school and user job tests: screens started as their callers start them, list
 * rows as the user reads them, dialogs, popups and picked pictures.
 */
public abstract class SchoolUserTest extends AppTest {
	/**
	 * Set by school(); shown() and module() dereference it, so they fail with a
	 * NullPointerException until school() has run.
	 */
	protected SchoolFragment school;
	protected FragmentActivity host;

	/** The school tab after logging in: it opens on the school summary. */
	protected View school(String username) {
		login(username);
		school = new SchoolFragment();
		host = show(school);
		// shown() idles before reading, so the summary child fragment is in place by the time its
		// view is returned.
		return shown();
	}

	protected View shown() {
		// Pending main-looper work runs first, so the child fragment the school tab commits is
		// looked up after it has been added and not before.
		idle();
		return school.getChildFragmentManager().findFragmentById(R.id.school_frag).getView();
	}

	/** Taps the school tab's module button at that position. */
	protected View module(int position) {
		// The list's first child holds the row of module buttons, and position is 0-based within
		// it, so module(3) taps the fourth button.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) school.getView().findViewById(R.id.list)).getChildAt(0);
		buttons.getChildAt(position).findViewById(R.id.button).performClick();
		return shown();
	}


	/** The screen started with these extras (name, value, ...). */
	protected static <T extends Activity> T start(Class<T> type, Object... extras) {
		Intent intent = new Intent(context(), type);
		// Extras alternate name and value, so the loop steps by 2. An odd count makes extras[i +
		// 1] throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			Object value = extras[i + 1];
			// The extra's type follows the value's runtime class, so the screen can read it with
			// the matching getter. A Long goes in as a long, an Integer as an int, and anything
			// else is cast to String, so other types throw ClassCastException. For example,
			// start(UsernameActivity.class, "nums", TEACHER) puts a String extra.
			if (value instanceof Long) {
				intent.putExtra((String) extras[i], (Long) value);
			} else if (value instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) value);
			} else {
				intent.putExtra((String) extras[i], (String) value);
			}
		}
		// setup() drives the activity through create, start and resume, so its views and first
		// loads exist on return.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen the app started last, which must be of that type, now running. */
	protected static <T extends Activity> T open(Class<T> type) {
		// next() checks the component against type and consumes the intent; that same intent,
		// extras included, then builds the screen.
		return Robolectric.buildActivity(type, next(type)).setup().get();
	}

	protected static Intent next(Class<?> type) {
		idle();
		// getNextStartedActivity removes the intent it returns from the queue, so each call
		// consumes one started screen, and it returns null once none is left.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// With a null type nothing is checked and the caller inspects the intent itself, as with
		// ACTION_VIEW intents. With a type and no intent, the assertion compares the name against
		// null and fails with a readable message instead of a NullPointerException.
		if (type != null) {
			assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
		}
		return intent;
	}

	/** The fragment shown alone in a plain activity; it loads as soon as its view is made. */
	protected static FragmentActivity show(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Running the pending transactions makes the add synchronous, so the fragment's view
		// exists, and its load has been started, when this returns.
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows' adapter of a (pull-to-refresh) list or grid. */
	protected static ListAdapter adapter(View root, int id) {
		View view = root.findViewById(id);
		// The pull-to-refresh wrapper is not itself an AbsListView; the adapter lives on the list
		// it wraps.
		if (view instanceof PullToRefreshBase) {
			view = ((PullToRefreshBase<?>) view).getRefreshableView();
		}
		ListAdapter adapter = ((AbsListView) view).getAdapter();
		// A list with headers or footers hands back a WrapperListAdapter. Unwrapping it makes
		// positions count only the app's own rows, with no header offset.
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The row as the list would show it, in a parent (a long-press needs one). */
	protected static View row(ListAdapter adapter, int position) {
		// Each call inflates a fresh row with no recycled view. Inflating against a parent and
		// then adding the row gives it layout params and a parent.
		FrameLayout parent = new FrameLayout(context());
		View row = adapter.getView(position, null, parent);
		parent.addView(row);
		return row;
	}

	protected static List<String> rows(ListAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(text(row(adapter, i)));
		}
		return rows;
	}

	/** Waits until the list shows exactly these rows, each holding its text. */
	protected static void expectRows(final ListAdapter adapter, final String... texts) {
		try {
			// Passes only when the counts match and each row, in order, contains its expected
			// text. contains lets a row hold more, such as counts or names after the title.
			waitFor(() -> {
				List<String> rows = rows(adapter);
				boolean same = rows.size() == texts.length;
				for (int i = 0; same && i < texts.length; i++) {
					same = rows.get(i).contains(texts[i]);
				}
				return same;
			});
		} catch (AssertionError e) {
			// If the wait gives up with an AssertionError, the full lists are compared, so the
			// failure shows the expected texts against the rows actually shown.
			assertEquals(Arrays.asList(texts), rows(adapter));
		}
	}

	/** The visible texts under the view, each followed by a space. */
	protected static String text(View view) {
		// A hidden or gone view adds nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// The trailing space separates neighbouring texts; four tag views give "全部 课件 教案 习题 ".
			return ((TextView) view).getText() + " ";
		}
		StringBuilder text = new StringBuilder();
		// A list nested under the view is read through its adapter rather than its laid-out
		// children, so all of its rows count whether laid out or not.
		if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
			for (String row : rows(((AbsListView) view).getAdapter())) {
				text.append(row);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	protected static void waitText(final View view, final String part) {
		try {
			// On timeout the assertEquals fails with the whole text, which makes the failure show
			// what was there instead.
			waitFor(() -> text(view).contains(part));
		} catch (AssertionError e) {
			assertEquals(part, text(view));
		}
	}

	protected static void waitToast(final String text) {
		try {
			// Matches the latest toast's text exactly, not as a part.
			waitFor(() -> text.equals(toast()));
		} catch (AssertionError e) {
			assertEquals(text, toast());
		}
	}

	/** Taps the positive button of the dialog shown last. */
	protected static void confirm() {
		// Idling before lets the click that opens the dialog finish. Idling after lets the
		// positive button's handler finish its work. With no dialog shown, getLatestAlertDialog
		// gives null and this throws.
		idle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static View popup() {
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Answers the picture picker the screen started last with one picture ("file" or "fileList"). */
	protected static File pick(Activity activity, Class<?> picker, String extra) throws Exception {
		// The picker must be the screen started last. Its intent is consumed here and then
		// answered as that request.
		Intent request = next(picker);
		File file = File.createTempFile("pick", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		out.close();
		Intent data = new Intent();
		// "file" receives the File itself; any other extra name receives a one-element ArrayList
		// of it.
		data.putExtra(extra, "file".equals(extra) ? (Serializable) file : new ArrayList<File>(Arrays.asList(file)));
		// receiveResult matches the intent to the request code it was started with and delivers
		// the result with result code 1 to the activity's onActivityResult.
		shadowOf(activity).receiveResult(request, 1, data);
		idle();
		return file;
	}

	/** The store's newest object of the collection. */
	protected JsonObject newest(String collection) {
		// Takes the last element of store.all's list. An empty collection makes get(-1) throw.
		List<JsonObject> all = server.store.all(collection);
		return all.get(all.size() - 1);
	}
}
