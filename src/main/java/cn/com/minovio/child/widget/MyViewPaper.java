/*
 * A ViewPager that ignores all touch, leaving page changes to code.
 */
package cn.com.minovio.child.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The main pages. Swiping is off: the tabs switch the pages.
 */
public class MyViewPaper extends ViewPager {

	public MyViewPaper(Context context) {
		super(context);
	}

	public MyViewPaper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Never intercepting leaves touches to the current page's own children.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Not consuming any touch means a drag can't move the pager; setCurrentItem still does.
		return false;
	}
}
