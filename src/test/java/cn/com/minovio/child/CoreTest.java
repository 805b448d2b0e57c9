/*
 * Screen helpers for the job tests on top of AppTest. They type into EditTexts by id, click, and
 * read a field's error. They also flatten a ListView into plain text, one row a line, so tests can
 * assert with contains.
 */
package cn.com.minovio.child;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Helpers shared by the core job tests: typing into a screen's fields, clicking, and the texts
 * that a list shows.
 */
public abstract class CoreTest extends AppTest {

	/** Types the texts into the fields: id, text, id, text... */
	protected static void type(Activity activity, Object... idTexts) {
		// Steps through id/text pairs; with an odd length the last id has no text and is skipped.
		for (int i = 0; i + 1 < idTexts.length; i += 2) {
			((EditText) activity.findViewById((Integer) idTexts[i])).setText((String) idTexts[i + 1]);
		}
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static CharSequence error(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getError();
	}

	/** Every text of the list's rows, one row a line. */
	protected static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getCount and getView of the ListView's adapter include header and footer rows. Each
			// row is built fresh with a null convertView, so nothing is reused from what is on
			// screen.
			texts(list.getAdapter().getView(i, null, list), rows);
			rows.append('\n');
		}
		return rows.toString();
	}

	/**
	 * Depth-first, in child order; every TextView (Buttons and EditTexts included) adds its text
	 * and a space, while other leaf views add nothing.
	 */
	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
