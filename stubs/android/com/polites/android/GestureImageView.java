package com.polites.android;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the gesture-imageview library (not served by any registry): an ImageView that
 * keeps its zoom bounds. The app sets both bounds to 1, which turns zooming off.
 */
public class GestureImageView extends ImageView {
	/**
	 * The bounds are only stored: this view handles no touches, unlike the library's view.
	 */
	private float minScale = 1f;
	private float maxScale = 1f;

	public GestureImageView(Context context) {
		super(context);
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}
}
