/*
 * Lays out every adapter item as a child one view-width wide, side by side, and shows page i by
 * scrolling its own content to i times the width. onInterceptTouchEvent decides when a horizontal
 * drag begins; onTouchEvent then moves the scroll with the finger and, on release, picks a page
 * from the fling velocity or the nearest page. snapToScreen starts a Scroller animation that
 * computeScroll advances frame by frame; when it ends, mNextScreen becomes mCurrentScreen and the
 * switch listener is told. Any adapter change rebuilds every page through resetPages.
 */
package com.fenbetor.youjiaxing.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontally paged AdapterView: each adapter item is one page as wide as the view. Dragging
 * moves between pages and snaps to the nearest one; the switch listener hears about every page
 * that becomes current.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Fling speed in pixels per second, since the tracker is read with 1000 ms units.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int INVALID_SCREEN = -1;

	/**
	 * Receives the page now shown and its adapter position.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	private ViewSwitchListener mViewSwitchListener;
	/**
	 * Mirrors the children in order, so resetPages still has the old views to offer after removing
	 * them.
	 */
	private final List<View> mPages = new ArrayList<View>();

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMaximumVelocity;
	private float mLastMotionX;
	private boolean mDragging;

	private int mCurrentScreen;
	/**
	 * Target of a pending snap; INVALID_SCREEN means no snap awaits committing in computeScroll.
	 */
	private int mNextScreen = INVALID_SCREEN;

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetPages();
		}

		@Override
		public void onInvalidated() {
			resetPages();
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mViewSwitchListener = listener;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			// The old adapter must stop calling resetPages once it is replaced.
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		mCurrentScreen = 0;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		resetPages();
	}

	@Override
	public View getSelectedView() {
		// Null when there are no pages.
		return mCurrentScreen < getChildCount() ? getChildAt(mCurrentScreen) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentScreen;
	}

	/**
	 * Shows the page at once, without scrolling, and reports it to the switch listener.
	 */
	@Override
	public void setSelection(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		mScroller.forceFinished(true);
		// Clearing the pending target stops computeScroll from later overwriting this position
		// with an earlier snap's page.
		mNextScreen = INVALID_SCREEN;
		mCurrentScreen = position;
		// Before layout the width is 0 and this scrolls to 0; onLayout then scrolls to the chosen
		// page once the width is known.
		scrollTo(position * getWidth(), 0);
		notifySwitched();
	}

	/**
	 * Asks the adapter again for every page, offering the old page at the same position for reuse.
	 */
	private void resetPages() {
		// Copied because mPages is cleared before the old views are offered for reuse.
		List<View> oldPages = new ArrayList<View>(mPages);
		mPages.clear();
		// The in-layout add and remove calls avoid a layout request per child; one requestLayout
		// follows at the end.
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View convertView = i < oldPages.size() ? oldPages.get(i) : null;
			View child = mAdapter.getView(i, convertView, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, params, true);
			mPages.add(child);
		}
		// If the list shrank past the current page, for example to 3 pages while on page 4, it
		// falls back to page 0.
		if (mCurrentScreen >= count) {
			mCurrentScreen = 0;
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every page is measured exactly as wide as this view.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
					child.getLayoutParams().height);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Height is the tallest page plus padding, limited by the parent's spec.
		int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i spans i·width to (i+1)·width; with width 720, page 2 spans 1440 to 2160.
			child.layout(i * width, getPaddingTop(), (i + 1) * width, getPaddingTop() + child.getMeasuredHeight());
		}
		// Keeps the current page in view after a size change or a reset.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		// While the snap runs, each redraw calls computeScroll again, which moves one step
		// further.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			// Clamped again because pages may have been reset during the animation.
			mCurrentScreen = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
			mNextScreen = INVALID_SCREEN;
			notifySwitched();
		}
	}

	private void notifySwitched() {
		if (mViewSwitchListener != null && mCurrentScreen < getChildCount()) {
			mViewSwitchListener.onSwitched(getChildAt(mCurrentScreen), mCurrentScreen);
		}
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mNextScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// Duration is 2 ms per pixel, so a 360 px snap takes 720 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	private void snapToDestination() {
		int width = getWidth();
		if (width > 0) {
			// Rounds to the nearest page: width 720 and scrollX 1100 give (1100 + 360) / 720 =
			// page 2.
			snapToScreen((getScrollX() + width / 2) / width);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				// A touch during a snap takes the pages over at once.
				mDragging = !mScroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(x - mLastMotionX) > mTouchSlop) {
					mDragging = true;
					mLastMotionX = x;
					// Stops an enclosing scroller from taking the gesture once a horizontal drag
					// has begun.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				break;
		}
		// Returning true takes the rest of the gesture from the pages and sends it to
		// onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!mScroller.isFinished()) {
					// Stopping the snap leaves mNextScreen set, so the next computeScroll still
					// commits that page as current.
					mScroller.abortAnimation();
				}
				mLastMotionX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(x - mLastMotionX) > mTouchSlop) {
					mDragging = true;
					mLastMotionX = x;
				}
				if (mDragging) {
					int maxScroll = (getChildCount() - 1) * getWidth();
					// A finger moving left raises scrollX: scrollX 700, last x 300, x 250 gives
					// 750.
					int target = (int) (getScrollX() + mLastMotionX - x);
					mLastMotionX = x;
					// Keeps the scroll between the first and the last page.
					scrollTo(Math.max(0, Math.min(target, maxScroll)), 0);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
					int velocityX = (int) mVelocityTracker.getXVelocity();
					// Positive velocity means the finger moved right, towards the previous page;
					// the step is taken from mCurrentScreen, not from the scroll position.
					if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
						snapToScreen(mCurrentScreen - 1);
					} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
						snapToScreen(mCurrentScreen + 1);
					} else {
						snapToDestination();
					}
				}
				// The tracker is recycled after every gesture; the next gesture obtains a new one.
				endDrag();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					snapToDestination();
				}
				endDrag();
				break;
		}
		// Keeps receiving the rest of the gesture.
		return true;
	}

	private void endDrag() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
