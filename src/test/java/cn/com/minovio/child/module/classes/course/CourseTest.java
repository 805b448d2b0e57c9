/*
 * Shared helpers for the course, homework and timetable tests, built on AppTest's login, waiting
 * and stub server. Screens are built with Robolectric from the intent a real caller would send:
 * openModule taps a module cell, started() builds whatever was started next, and open() builds a
 * screen from extras. List helpers unwrap the app's adapter and flatten row views into "|"-joined
 * text that the tests compare as strings.
 */
package cn.com.minovio.child.module.classes.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.AppTest;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.Module;
import cn.com.minovio.child.fragment.ClassesAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Helpers of the course and homework job tests: open a class module cell or a screen with its
 * caller's extras, follow started screens, read list rows, answer dialogs.
 */
public abstract class CourseTest extends AppTest {

	/** Taps the class module cell with that label in the current profile, as the session's role sees it. */
	protected static <T extends Activity> T openModule(int label) {
		// ClassesAdapter needs a host activity as its context. Which module list is used depends
		// on the signed-in role.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		List<Module> modules = Session.getInstance().isTeacher() ? ChildApplication.education.getClassesTeacherModuleList()
				: ChildApplication.education.getClassesParentsModuleList();
		ClassesAdapter cells = new ClassesAdapter(host, new GridView(host), modules, modules);
		for (int i = 0; i < cells.getCount(); i++) {
			// The label is a string resource id, compared with each module's text id.
			if (((Module) cells.getItem(i)).getText() == label) {
				// A fresh cell is built with no convertView. Tapping its image starts the module's
				// screen, which started() then builds.
				cells.getView(i, null, null).findViewById(R.id.image).performClick();
				return started();
			}
		}
		// Reached when the role's module list has no cell with that label.
		throw new AssertionError("no such module cell");
	}

	/** The screen started last, created with the intent it was started with. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T started() {
		Intent intent = next();
		try {
			// Building from the started intent's component class means its extras reach onCreate;
			// setup() runs create, start and resume. A wrong T surfaces as a ClassCastException in
			// the caller.
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next screen started, once one is. */
	protected static Intent next() {
		// Peeking does not remove the intent and getting does, so each started intent is returned
		// only once.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The screen started as its caller does: extras given as name, value, name, value... */
	protected static <T extends Activity> T open(Class<T> activity, Object... extras) {
		Intent intent = new Intent(context(), activity);
		// Extras come in name/value pairs, and an odd count overruns the array. Each value's boxed
		// type decides the extra's type, so 440L arrives as a long.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
		}
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** The app's adapter of a list (a pull-to-refresh list or a plain one). */
	protected static ListAdapter adapter(View list) {
		// The pull-to-refresh view wraps a ListView. Header or footer rows wrap the adapter, which
		// is unwrapped here so positions count only the app's own rows.
		ListView view = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
		ListAdapter adapter = view.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	protected static View row(View list, int position) {
		// Each call inflates a new view with no convertView, so the row is never attached to the
		// list.
		return adapter(list).getView(position, null, (ViewGroup) list);
	}

	/** Every row's texts, one row a line. */
	protected static String rows(View list) {
		ListAdapter adapter = adapter(list);
		StringBuilder rows = new StringBuilder();
		// A list with no adapter yet gives an empty string, which lets callers keep polling.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.append(texts(row(list, i))).append('\n');
		}
		return rows.toString();
	}

	/** The texts of the view and its shown children, joined by '|'. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// A view that is not VISIBLE adds nothing, and neither do its children. For example, shown
		// texts 评论 and (2) give "评论|(2)|".
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// EditText and Button are TextViews too, so their text counts and their children are
			// not visited.
			out.append(((TextView) view).getText()).append('|');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Long-presses a row (a row that is in no list gets a parent first, as a list would give it);
	 * true if the press was consumed, so that no click follows it when the finger lifts.
	 */
	protected static boolean longPress(View row) {
		if (row.getParent() == null) {
			// The FrameLayout is discarded; only the parent link it gives the row matters.
			new FrameLayout(row.getContext()).addView(row);
		}
		return row.performLongClick();
	}

	/** Answers the dialog shown last with its positive button. */
	protected static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
