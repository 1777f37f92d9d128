/*
 * Draws three extra views over the rows without adding them as children: a pinned section header,
 * the index bar at the right edge and a centred preview. This list measures and places them
 * itself, in onLayout and filterList, and paints them after the rows in dispatchDraw. The header's
 * state and content come from the adapter only when it implements IPinnedHeader. Touches are
 * offered to the index bar first; the bar calls filterList, which fills the preview and jumps the
 * list to the chosen section, and lifting the finger hides the preview.
 */
package com.fenbetor.youjiaxing.widget.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that keeps the current section's header pinned at the top (pushed up by the next
 * header, as IPinnedHeader describes), draws an index bar at its right edge, and shows a preview
 * of the section letter while the bar is touched.
 */
public class PinnedHeaderListView extends ListView implements IIndexBarFilter {

	/**
	 * Null when the adapter does not implement IPinnedHeader; configureHeaderView then does
	 * nothing.
	 */
	private IPinnedHeader mAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible;

	private IndexBarView mIndexBarView;
	private boolean mIndexBarVisibility = true;

	private View mPreviewView;
	private boolean mShowPreview;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof IPinnedHeader ? (IPinnedHeader) adapter : null;
		// Hidden until the next layout works out the header for the new rows.
		mHeaderVisible = false;
	}

	/**
	 * Sets the view pinned at the top; its content is filled in by the adapter's
	 * configurePinnedHeader.
	 */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	public void setIndexBarView(IndexBarView indexBarView) {
		mIndexBarView = indexBarView;
		requestLayout();
		invalidate();
	}

	public void setPreviewView(View previewView) {
		mPreviewView = previewView;
		requestLayout();
	}

	public void setIndexBarVisibility(boolean visibility) {
		mIndexBarVisibility = visibility;
		invalidate();
	}

	/**
	 * Places the pinned header for the first visible row, as the adapter's state for that row
	 * says.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
			case IPinnedHeader.PINNED_HEADER_GONE:
				mHeaderVisible = false;
				break;
			case IPinnedHeader.PINNED_HEADER_VISIBLE:
				mAdapter.configurePinnedHeader(mHeaderView, position);
				measureHeader();
				mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
				mHeaderVisible = true;
				break;
			case IPinnedHeader.PINNED_HEADER_PUSHED_UP:
				mAdapter.configurePinnedHeader(mHeaderView, position);
				measureHeader();
				View firstView = getChildAt(0);
				int headerHeight = mHeaderView.getMeasuredHeight();
				int y = 0;
				// The next section's row is pushing in: a header 60 high over a first row ending
				// at 40 gets y = -20 and spans -20 to 40.
				if (firstView != null && firstView.getBottom() < headerHeight) {
					y = firstView.getBottom() - headerHeight;
				}
				mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), headerHeight + y);
				mHeaderVisible = true;
				break;
		}
		// The header is drawn in dispatchDraw, so the list must redraw.
		invalidate();
	}

	@Override
	public void filterList(float yPerc, int index, int sectionIndex, String sectionText) {
		if (mPreviewView instanceof TextView) {
			((TextView) mPreviewView).setText(sectionText);
		}
		if (mPreviewView != null) {
			layoutPreview();
			mShowPreview = true;
		}
		// index is the list row of the section header, so the list jumps to that section.
		setSelection(index);
		invalidate();
	}

	private void measureHeader() {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), heightSpec);
	}

	/**
	 * A positive size is exact, MATCH_PARENT is exactly max, and any other value, such as
	 * WRAP_CONTENT, is at most max.
	 */
	private static int specFor(int size, int max) {
		if (size > 0) {
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}
		return size == ViewGroup.LayoutParams.MATCH_PARENT
				? MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
	}

	private void layoutIndexBar() {
		ViewGroup.LayoutParams lp = mIndexBarView.getLayoutParams();
		// The bar is as wide as it asks to be unless its layout gives a fixed width.
		int widthSpec = specFor(lp != null && lp.width > 0 ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT, getWidth());
		mIndexBarView.measure(widthSpec, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		int barWidth = mIndexBarView.getMeasuredWidth();
		// The bar is placed at the right edge at full height, in the list's coordinates, which is
		// where IndexBarView's hit test expects it.
		mIndexBarView.layout(getWidth() - barWidth, 0, getWidth(), getHeight());
	}

	private void layoutPreview() {
		ViewGroup.LayoutParams lp = mPreviewView.getLayoutParams();
		int widthSpec = specFor(lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT, getWidth());
		int heightSpec = specFor(lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT, getHeight());
		mPreviewView.measure(widthSpec, heightSpec);
		// Centred over the list.
		int left = (getWidth() - mPreviewView.getMeasuredWidth()) / 2;
		int top = (getHeight() - mPreviewView.getMeasuredHeight()) / 2;
		mPreviewView.layout(left, top, left + mPreviewView.getMeasuredWidth(), top + mPreviewView.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mIndexBarView != null) {
			layoutIndexBar();
		}
		if (mPreviewView != null) {
			layoutPreview();
		}
		// Runs after the rows are laid out, so getChildAt(0) matches the first visible position.
		configureHeaderView(getFirstVisiblePosition());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Overlays come after the rows so they sit on top; the preview is drawn last and covers
		// the rest.
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawOverlay(canvas, mHeaderView);
		}
		if (mIndexBarVisibility && mIndexBarView != null) {
			drawOverlay(canvas, mIndexBarView);
		}
		if (mShowPreview && mPreviewView != null) {
			drawOverlay(canvas, mPreviewView);
		}
	}

	private void drawOverlay(Canvas canvas, View view) {
		canvas.save();
		// view.draw paints from the view's own origin, so the canvas is moved to the spot its
		// layout gave it.
		canvas.translate(view.getLeft(), view.getTop());
		view.draw(canvas);
		canvas.restore();
	}

	private boolean isIndexBarTouch(MotionEvent ev) {
		// The bar's onTouchEvent does the hit test and also moves the list; a hidden bar gets no
		// touches.
		return mIndexBarVisibility && mIndexBarView != null && mIndexBarView.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A touch starting on the bar is kept from the rows and handled in onTouchEvent.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isIndexBarTouch(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isIndexBarTouch(ev)) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// The preview stays only while the bar is being dragged.
				mShowPreview = false;
				invalidate();
			}
			return true;
		}
		// Touches outside the bar scroll and select rows as usual.
		return super.onTouchEvent(ev);
	}
}
