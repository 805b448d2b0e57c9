/*
 * Static helpers that drive the class screens under Robolectric without the real home screen.
 * openModule builds the cell adapter for the logged-in role and taps a cell, and started turns the
 * intent that the host recorded into a built activity. host attaches a fragment to a bare
 * activity, and texts, row and rows flatten what lists draw into '|'-joined strings that tests
 * compare whole. The helpers share only the application's education profile and the session's
 * role, so the role must already be in the session when openModule runs.
 */
package cn.com.minovio.child.module.classes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import cn.com.minovio.child.AppTest;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.Education;
import cn.com.minovio.child.education.Module;
import cn.com.minovio.child.fragment.ClassesAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Helpers of the class screens' job tests (messages, timetables, electives, extracurricular
 * activities, attendance, files): open a module cell, follow a started activity, read what rows
 * show.
 */
public abstract class ClassesOtherTest extends AppTest {

	/** Taps the class module cell with that label of the profile, as the logged-in role sees it. */
	protected static Activity openModule(Education profile, int label) {
		// The adapter and the screen it opens read the profile from this application-wide field,
		// so it is set before either is built, and it stays set after the call returns.
		ChildApplication.education = profile;
		Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		List<Module> modules = Session.getInstance().isTeacher() ? profile.getClassesTeacherModuleList()
				: profile.getClassesParentsModuleList();
		// The same list is passed as both lists, and cells are then read back through getItem, so
		// the adapter's own order decides which index matches.
		ClassesAdapter cells = new ClassesAdapter(host, new GridView(host), modules, modules);
		for (int i = 0; i < cells.getCount(); i++) {
			// Labels are string resource ids, so == compares ints, not texts.
			if (((Module) cells.getItem(i)).getText() == label) {
				// Clicking the cell's image, not the cell, is what starts the module's screen; the
				// cell is inflated with no parent because it is never attached.
				cells.getView(i, null, null).findViewById(R.id.image).performClick();
				// Returns on the first match, so a second cell with the same label is never
				// tapped.
				return started(host);
			}
		}
		// Reached when the role's module list has no cell with that label.
		throw new AssertionError("no such module cell");
	}

	/** The activity that this one started last, created with the extras it was given. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T started(Activity from) {
		// Robolectric records started intents instead of launching them, and this call takes the
		// oldest unread one off the queue; with none, intent is null and the next line throws a
		// NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The class is loaded by the name in the intent's component and built with that same
			// intent, so the new screen reads the extras its caller put; setup takes it through
			// create, start and resume.
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static <T extends Activity> T open(Class<T> activity) {
		// An explicit intent with no extras, for screens that need none.
		return Robolectric.buildActivity(activity, new Intent(context(), activity)).setup().get();
	}

	/** A fragment on a plain screen, for the pages that no screen of the app shows to this role. */
	protected static FragmentActivity host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// commit only queues the transaction; executing it now makes the fragment's views exist
		// before the caller looks them up.
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	/** The texts shown in the view and its shown children, joined by '|'. */
	protected static String texts(View view) {
		// A hidden or gone view adds nothing, and neither does anything under it, so the string
		// holds only what a user could see.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// Every text is followed by '|', e.g. a row with the labels "A" and "B" gives "A|B|",
			// and an empty label still adds "|".
			return ((TextView) view).getText() + "|";
		}
		StringBuilder text = new StringBuilder();
		// The instanceof check in the loop condition makes a view that is neither text nor group
		// give "".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	/** Row i of the list as its adapter draws it. */
	protected static View row(View list, int i) {
		if (list == null) {
			return null;
		}
		// A pull-to-refresh wrapper is unwrapped to the list inside it; any other view must itself
		// be an AdapterView or the cast throws.
		AdapterView<?> view = (AdapterView<?>) (list instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) list).getRefreshableView() : list);
		Adapter adapter = view.getAdapter();
		// Lists with header or footer views wrap their adapter; the inner adapter is used so that
		// index 0 is the first data row, not a header.
		if (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		// Null past the last row or when no adapter is set, which is what stops rows; each call
		// asks the adapter for a fresh view with no view to recycle.
		return adapter == null || i >= adapter.getCount() ? null : adapter.getView(i, null, view);
	}

	/** What the rows of the list show, one line a row. */
	protected static String rows(View list) {
		StringBuilder text = new StringBuilder();
		View row;
		// Walks indices from 0 until row gives null, so a null or empty list gives "".
		for (int i = 0; (row = row(list, i)) != null; i++) {
			// e.g. two rows showing "A","B" and "C" give "A|B|\nC|\n".
			text.append(texts(row)).append('\n');
		}
		return text.toString();
	}

	/** A small picture file (30 px square), as the capture screen hands one back. */
	protected static File picture() {
		try {
			// A new temporary file on every call, so no two tests write the same file.
			File file = File.createTempFile("capture", ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				// The same fixed bytes are written every time.
				out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAB4AAAAeCAIAAAC0Ujn1AAAAJ0lEQVR42mM4YWNDI8QwavSo0aNGjxo9avSo0aNGjxo9avSo0eQjAN95ZT03Z0IRAAAAAElFTkSuQmCC"));
			}
			return file;
		} catch (Exception e) {
			// Checked exceptions are rethrown as assertion errors so callers need no throws
			// clause.
			throw new AssertionError(e);
		}
	}
}
