/*
 * Adds nothing to QuestionAdapter; the user's own questions get the same rows and taps.
 */
package cn.com.minovio.child.module.education.question;

import android.content.Context;

/**
 * The user's own questions, drawn like the others.
 */
public class QuestionSelfAdapter extends QuestionAdapter {

	public QuestionSelfAdapter(Context context) {
		super(context);
	}
}
