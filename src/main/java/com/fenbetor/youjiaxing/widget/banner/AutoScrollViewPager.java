package com.fenbetor.youjiaxing.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that moves to the next page at a fixed interval once startAutoScroll is called. Past
 * the last page it goes back to the first.
 */
public class AutoScrollViewPager extends ViewPager {

	public static final int DEFAULT_INTERVAL = 2000;

	private int mInterval = DEFAULT_INTERVAL;
	private boolean mAutoScroll;
	private boolean mStopScrollWhenTouch = true;
	// Set while a touch has paused the scrolling, so it resumes when the finger is lifted.
	private boolean mStoppedByTouch;

	/**
	 * Bound to the main looper, so the page changes run on the UI thread wherever startAutoScroll
	 * is called from.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			// The task reposts itself and runs until stopAutoScroll removes it.
			mHandler.postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		startAutoScroll(mInterval);
	}

	public void startAutoScroll(int delayTimeInMills) {
		mInterval = delayTimeInMills;
		mAutoScroll = true;
		// Removing first keeps at most one task pending, even when start is called repeatedly.
		mHandler.removeCallbacks(mScrollTask);
		mHandler.postDelayed(mScrollTask, mInterval);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		mHandler.removeCallbacks(mScrollTask);
	}

	/**
	 * true pauses the scrolling while the pager is touched.
	 */
	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		mStopScrollWhenTouch = stopScrollWhenTouch;
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With zero or one page nothing moves, but the task keeps reposting itself.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= adapter.getCount()) {
			// The jump back to the first page is not animated, to avoid sliding back across every
			// page.
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mStopScrollWhenTouch) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN && mAutoScroll) {
				mStoppedByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mStoppedByTouch) {
				mStoppedByTouch = false;
				// Scrolling resumes with the current interval, so the first move comes one full
				// interval after the finger lifts.
				startAutoScroll();
			}
		}
		// The touch is still passed on, so the user can drag the pager by hand.
		return super.dispatchTouchEvent(ev);
	}
}
