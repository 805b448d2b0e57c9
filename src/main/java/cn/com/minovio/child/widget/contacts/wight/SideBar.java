/*
 * A vertical index strip of 26 letters. onDraw paints each letter in its slot and highlights the
 * one in choose. dispatchTouchEvent maps the finger's height to a slot, updates choose and calls
 * the listener. A touch tints the background; lifting the finger clears the tint along with the
 * highlight.
 */
package cn.com.minovio.child.widget.contacts.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧的字母导航条: draws A to Z top to bottom in equal slots. Touching or sliding over a slot
 * reports its letter to the listener, once per change of letter.
 */
public class SideBar extends View {
	/**
	 * The slot count comes from this array's length, both in drawing and in touch mapping.
	 */
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** The slot touched last, -1 when none is touched. */
	private int choose = -1;
	private Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer slot height: a 520 px bar gives 20 px slots and a 13 px text size, with 10 px as
		// the smallest text size.
		int singleHeight = height / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.rgb(33, 65, 98));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(Math.max(10, singleHeight * 2 / 3));
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// The text baseline sits at the bottom edge of the letter's slot.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
			// Resetting after each letter clears colour and style, so every pass sets all paint
			// options again.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		// The slot under the finger, e.g. on a 260 px bar a touch at y 25 is slot 2, "C".
		final int slot = (int) (event.getY() / getHeight() * letters.length);
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			// Clearing choose on lift means the next press reports its letter even when it is the
			// same one.
			choose = -1;
			invalidate();
			break;
		default:
			setBackgroundColor(Color.parseColor("#40000000"));
			// A letter is reported only when the slot changes and lies on the bar; dragging above
			// or below the bar reports nothing and keeps the last highlight.
			if (oldChoose != slot && slot >= 0 && slot < letters.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[slot]);
				}
				choose = slot;
				invalidate();
			}
			break;
		}
		// Returning true for every event keeps the move and lift events coming to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
