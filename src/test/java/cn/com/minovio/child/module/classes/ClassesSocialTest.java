/*
 * Static helpers for the social-screen tests: they open screens as a caller would, read the
 * visible texts of lists, fields and dialogs, and feed results back the way a picker or a child
 * screen would. openModule taps a classes cell and hands its host to started; row and rows flatten
 * adapter rows through texts. pick and returned deliver results to screens whose started intents
 * Robolectric has recorded, so each must run before anything else reads that screen's queue. Texts
 * here end in a space, not '|', so tests match them with contains rather than whole strings.
 */
package cn.com.minovio.child.module.classes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.minovio.child.AppTest;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.Module;
import cn.com.minovio.child.fragment.ClassesAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Helpers of the class social job tests: opening screens as their callers do, the texts the
 * lists and dialogs show, and handing back pictures as the picture picker does.
 */
public abstract class ClassesSocialTest extends AppTest {

	/** Taps the classes tab's cell of the profile's module labelled text; returns the screen it opens. */
	protected static <T extends Activity> T openModule(int text) {
		// A bare activity is enough to host the adapter and to record what the tapped cell starts.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The list comes from the profile in the application field and from the session role, so a
		// test logs in, and sets that profile when it needs another, before calling.
		List<Module> modules = Session.getInstance().isTeacher() ? ChildApplication.education.getClassesTeacherModuleList()
				: ChildApplication.education.getClassesParentsModuleList();
		GridView grid = new GridView(host);
		ClassesAdapter adapter = new ClassesAdapter(host, grid, modules, modules);
		// Indexes the module list directly and keeps scanning after a match, so every cell with
		// that label is clicked, while started builds only the oldest recorded intent; with no
		// match nothing is started and started throws a NullPointerException.
		for (int i = 0; i < modules.size(); i++) {
			if (modules.get(i).getText() == text) {
				adapter.getView(i, null, grid).findViewById(R.id.image).performClick();
			}
		}
		return started(host);
	}

	/** Builds the screen that the activity started last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// Built with the recorded intent, so the screen sees the extras the cell put; setup
			// takes it to resumed.
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static AbsListView list(View view) {
		// Unwraps a pull-to-refresh view to its inner list; any other view must be an AbsListView
		// or the cast throws.
		return (AbsListView) (view instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) view).getRefreshableView() : view);
	}

	/** The texts each row of the list (a pull-to-refresh view's list included) shows, one row a line. */
	protected static String rows(View view) {
		AbsListView list = list(view);
		Adapter adapter = list.getAdapter();
		StringBuilder rows = new StringBuilder();
		// No adapter yet gives "", and each row is drawn fresh without a view to recycle.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// e.g. a row showing "A" and "B" adds "A B \n".
			rows.append(texts(adapter.getView(i, null, list))).append('\n');
		}
		return rows.toString();
	}

	protected static String rows(Activity activity, int id) {
		return rows(activity.findViewById(id));
	}

	/** The row of the list whose texts contain text. */
	protected static View row(View view, String text) {
		AbsListView list = list(view);
		// Rows are scanned from the top and the first whose texts contain the substring wins, so a
		// short text can match an earlier row than the one meant.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				return row;
			}
		}
		// The failure message lists every row, to show what the list held at that moment.
		throw new AssertionError("no row with " + text + " in\n" + rows(list));
	}

	/** The texts of the view and its children that are shown. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// A hidden or gone view adds nothing, and nothing under it is visited.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		} else if (view instanceof TextView) {
			// Each text is followed by a space.
			out.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	protected static String text(Activity activity, int id) {
		// The view under that id must be a TextView or the cast throws.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static CharSequence error(Activity activity, int id) {
		// The error a validation put on the field, or null when there is none.
		return ((TextView) activity.findViewById(id)).getError();
	}

	protected static AlertDialog dialog() {
		// The newest AlertDialog recorded in this test, or null when none has been shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the positive button of the latest dialog. */
	protected static void confirm() {
		// The click handler can post work to the main looper.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs that posted work, so the caller can check the outcome right after confirm
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The content of the popup shown last. */
	protected static View popup() {
		// The popup that the application shadow recorded last.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Null once it is dismissed, so a closed popup is not taken for an open one.
		return popup.isShowing() ? popup.getContentView() : null;
	}

	/** A small real JPEG picture in the app's cache. */
	protected static File picture(String name) {
		try {
			// The file name is the caller's, so two calls with the same name write the same file.
			File file = new File(context().getCacheDir(), name);
			// A 40 by 30 RGB image whose pixels are all zero, encoded as JPEG.
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
			return file;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the pictures back to the screen as the picker it started does (result 1, fileList). */
	protected static Intent pick(Activity activity, File... files) {
		// The files travel as an ArrayList under "fileList"; both ArrayList and File are
		// serializable, which an Intent extra needs.
		return pick(activity, new Intent().putExtra("fileList", new ArrayList<File>(Arrays.asList(files))));
	}

	/** Hands the result back to the screen from the picker it started; returns the picker's intent. */
	protected static Intent pick(Activity activity, Intent result) {
		// The picker intent must be the screen's next unread start; it is taken off the queue
		// here.
		Intent picker = shadowOf(activity).getNextStartedActivity();
		// Delivers result code 1 with the given data; Robolectric matches the picker intent to the
		// request code the screen used when it started it.
		shadowOf(activity).receiveResult(picker, 1, result);
		return picker;
	}

	/** Tells the screen that the one it started for a result closed with the result it set. */
	protected static void returned(Activity from, Activity closed) {
		// The closed screen's own intent lets Robolectric find the request code; the code and the
		// data are whatever that screen passed to setResult.
		shadowOf(from).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
	}
}
