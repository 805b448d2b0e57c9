/*
 * Recomputes a remaining-characters label after every edit to the watched field, turning it red
 * and changing its wording once the limit is passed.
 */
package cn.com.minovio.child.util.edittextwatcher;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Keeps a counter label beside a text field: how many characters may still be typed, or by how
 * many the text is over the limit (the label then contains "超出", which the forms check before
 * submitting).
 */
public class MyTextWatcher implements TextWatcher {
	private EditText editText;
	private TextView counter;
	private int maxLength;

	/**
	 * The label changes only after the first edit, so its starting text is left to the caller.
	 */
	public MyTextWatcher(EditText editText, TextView counter, int maxLength) {
		this.editText = editText;
		this.counter = counter;
		this.maxLength = maxLength;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Counts the field's whole text in chars: with a limit of 10, 12 chars show 已超出2字 in red
		// and 7 chars show 还可输入3字 in grey.
		int length = editText.getText().length();
		if (length > maxLength) {
			counter.setText("已超出" + (length - maxLength) + "字");
			counter.setTextColor(Color.RED);
		} else {
			counter.setText("还可输入" + (maxLength - length) + "字");
			counter.setTextColor(Color.GRAY);
		}
	}
}
