/*
 * Page turning runs as a chain of delayed messages on one handler: each message turns a page and
 * queues the next, and the chain ends when autoScroll is false or the queued message is removed.
 * The start and stop calls, touch handling, and window attach and detach all work through that
 * same flag and message, so at most one turn is ever pending.
 */
package cn.com.minovio.child.widget.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that turns to the next page every interval once startAutoScroll() is called.
 * With cycle on, the last page is followed by the first. A touch can pause the turning until
 * the finger is lifted (setStopScrollWhenTouch).
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int SCROLL_WHAT = 0;

	/**
	 * Delay between turns, in milliseconds; a change takes effect from the next queued turn.
	 */
	private long interval = 1500;
	private boolean cycle = true;
	private boolean stopScrollWhenTouch = true;
	private boolean borderAnimation = true;

	/**
	 * autoScroll records the caller's start or stop. stoppedByTouch records that a touch caused
	 * the pause, so only that kind of pause is undone when the finger lifts.
	 */
	private boolean autoScroll = false;
	private boolean stoppedByTouch = false;

	/**
	 * Built with no looper argument, the handler is bound to the thread that creates the view.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SCROLL_WHAT && autoScroll) {
				scrollOnce();
				// Queuing again after each turn keeps the chain going; a stop between messages
				// ends it, because the flag is checked first.
				sendScrollMessage(interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		autoScroll = true;
		sendScrollMessage(interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	/**
	 * Whether the jump from the last page back to the first (or the reverse) is animated.
	 */
	public void setBorderAnimation(boolean borderAnimation) {
		this.borderAnimation = borderAnimation;
	}

	private void sendScrollMessage(long delay) {
		// Removing first keeps a single pending turn, so calling startAutoScroll twice does not
		// double the pace.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delay);
	}

	/**
	 * Turns one page forward. At the last page it goes back to the first when cycling, and
	 * otherwise stays.
	 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With no adapter or only one page there is nothing to turn to.
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// Example with 3 pages on page 2: next is 3, so with cycle on the pager jumps to page 0
		// (animated per borderAnimation), and otherwise it stays on page 2.
		if (next >= count) {
			if (cycle) {
				setCurrentItem(0, borderAnimation);
			}
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch) {
			int action = ev.getActionMasked();
			// A press pauses only a scroll that is running; a press on a stopped pager leaves it
			// stopped after the lift.
			if (action == MotionEvent.ACTION_DOWN && autoScroll) {
				stoppedByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
				stoppedByTouch = false;
				// Restarting waits a full interval before the next turn.
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A pager that was scrolling when detached resumes on reattach, because detaching leaves
		// autoScroll set.
		if (autoScroll) {
			sendScrollMessage(interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dropping the pending turn on detach keeps the handler from turning a pager that is off
		// screen.
		handler.removeMessages(SCROLL_WHAT);
		super.onDetachedFromWindow();
	}
}
