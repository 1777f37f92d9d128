/*
 * Shows one tab per page title of a ViewPager and keeps it in step with the pager. setViewPager
 * reads the pager's adapter, so the adapter must be set first, and it builds TextView tabs in a
 * horizontal LinearLayout inside this scroll view. An inner PageListener registered on the pager
 * is the only writer of the scroll position and offset, which onDraw reads to place the indicator
 * and scrollToChild uses to move the strip; it also records the selected page, which sets the tab
 * text colours. Each pager callback is then passed on to the delegate listener.
 */
package com.fenbetor.youjiaxing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs, one per page title of a ViewPager, with an indicator bar under the current tab
 * that follows the pager while it scrolls. Tapping a tab shows its page. Page changes are passed
 * on to the listener set with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Holds one TextView per page at the index of that page, so onDraw and scrollToChild can look
	 * a tab up by page position.
	 */
	private final LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegatePageListener;

	/**
	 * Page left of the viewport and the fraction (0 to below 1) scrolled towards the next page, as
	 * last reported by onPageScrolled.
	 */
	private int mCurrentPosition;
	private float mCurrentPositionOffset;
	/**
	 * Selected page, used only for text colour; during a drag it can differ from mCurrentPosition.
	 */
	private int mSelectedPosition;

	/**
	 * Text size in pixels; the constructor turns 14 sp into pixels for the current display.
	 */
	private int mTextSize;
	private int mTextColor = Color.BLACK;
	private int mSelectTextColor = Color.BLACK;
	private int mIndicatorColor = Color.BLACK;
	private int mIndicatorHeight;
	private int mUnderlineHeight;
	private int mTabPadding;
	private boolean mUnderlineEnable = true;
	private boolean mShouldExpand;

	private final Paint mRectPaint = new Paint();

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Stretches the tab container to the strip's width when the tabs are narrower, so weighted
		// tabs in expand mode fill the whole row.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this the indicator and underline would
		// never be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mTabsContainer);

		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		mUnderlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		mTabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		mRectPaint.setAntiAlias(true);
		mRectPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Builds one tab per page title and follows the pager from now on.
	 */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	private void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		mCurrentPosition = mPager.getCurrentItem();
		// Both positions start at the pager's current page, so indicator and text colour agree
		// before any scroll event arrives.
		mSelectedPosition = mCurrentPosition;
		updateTabStyles();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setPadding(mTabPadding, 0, mTabPadding, 0);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(position);
			}
		});
		// Width 0 with weight 1 gives every tab the same share of the container.
		LinearLayout.LayoutParams params = mShouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mTabsContainer.addView(tab, position, params);
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setTextColor(i == mSelectedPosition ? mSelectTextColor : mTextColor);
		}
	}

	private void scrollToChild(int position, int offset) {
		// No tab exists for this page, so there is nothing to scroll to.
		if (position >= mTabsContainer.getChildCount()) {
			return;
		}
		// Brings the tab's left edge to the strip's left edge, shifted by offset; a tab at left
		// 300 with offset 100 scrolls to 400, and HorizontalScrollView clamps the value to its
		// content.
		int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no tabs getChildAt would return null, so nothing is drawn.
		if (isInEditMode() || mTabsContainer.getChildCount() == 0) {
			return;
		}
		int height = getHeight();

		// The indicator slides from the current tab towards the next one as the page scrolls.
		View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// The last tab has no next tab, so its offset is ignored and the bar stays under it.
		if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
			View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
			// Linear blend between the two tabs: current 0..200, next 200..350, offset 0.25 gives
			// left 50 and right 237.5.
			lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
			lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
		}
		mRectPaint.setColor(mIndicatorColor);
		canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);

		if (mUnderlineEnable) {
			mRectPaint.setColor(mIndicatorColor);
			// setColor replaces the alpha with the colour's own, so the faint alpha is applied
			// after it.
			mRectPaint.setAlpha(0x1A);
			canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);
			mRectPaint.setAlpha(0xFF);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			if (mTabsContainer.getChildCount() > position) {
				// Scrolls the strip by the same fraction of the tab's width, so it moves smoothly
				// with the page.
				scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once the pager settles, the strip lines up exactly on the current page's tab.
				scrollToChild(mPager.getCurrentItem(), 0);
			}
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mSelectedPosition = position;
			// Text colours change only when a page is selected, not while pages scroll.
			updateTabStyles();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setTextSize(int textSizePx) {
		mTextSize = textSizePx;
		// Restyles the tabs already built; tabs built later get the style in notifyDataSetChanged.
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		mTextColor = textColor;
		updateTabStyles();
	}

	public void setSelectTextColor(int selectTextColor) {
		mSelectTextColor = selectTextColor;
		updateTabStyles();
	}

	public void setIndicatorColor(int indicatorColor) {
		mIndicatorColor = indicatorColor;
		// The indicator is painted in onDraw, so a redraw is enough.
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		mIndicatorHeight = indicatorHeightPx;
		invalidate();
	}

	/**
	 * false leaves out the thin line under the whole strip.
	 */
	public void setUnderlineEnable(boolean underlineEnable) {
		mUnderlineEnable = underlineEnable;
		invalidate();
	}

	/**
	 * true gives every tab an equal share of the width; set it before setViewPager.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		// Only addTab reads this, so tabs that already exist keep their widths.
		mShouldExpand = shouldExpand;
	}
}
