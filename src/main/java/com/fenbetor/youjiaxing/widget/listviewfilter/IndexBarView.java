package com.fenbetor.youjiaxing.widget.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Vertical bar of section letters drawn by its PinnedHeaderListView at the list's right edge.
 * Touching or dragging over a letter asks the list to jump to that section. It receives the list's
 * touch events, so coordinates are in the list's space.
 */
public class IndexBarView extends View {

	private PinnedHeaderListView mListView;
	private final ArrayList<String> mSections = new ArrayList<String>();
	private final ArrayList<Integer> mSectionPositions = new ArrayList<Integer>();

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mIsIndexing;

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setColor(Color.parseColor("#666666"));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	/**
	 * items holds the list rows, sections included; sectionPositions the rows that are section
	 * headers. The letters shown are the header rows' texts.
	 */
	public void setData(PinnedHeaderListView listView, ArrayList<String> items, ArrayList<Integer> sectionPositions) {
		mListView = listView;
		mSections.clear();
		mSectionPositions.clear();
		for (Integer position : sectionPositions) {
			// Each position must be a valid index in items. Its text becomes the letter shown.
			mSections.add(items.get(position));
			mSectionPositions.add(position);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
		// The bar is at least 24dp wide, or wider if a "W" plus the padding needs more.
		int textWidth = (int) mTextPaint.measureText("W") + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(Math.max(minWidth, textWidth), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSections.isEmpty()) {
			return;
		}
		// Each letter is centred in an equal share of the height.
		float slot = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mSections.size();
		float x = getWidth() / 2f;
		// The baseline is shifted by half the text height. With an ascent of -11 and a descent of
		// 3, the offset is -4, so the baseline sits 4 px below the slot's centre.
		float textOffset = (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		for (int i = 0; i < mSections.size(); i++) {
			// With a usable height of 260 and 26 letters, each slot is 10 px, and letter 0 is
			// centred at 5.
			float y = getPaddingTop() + slot * i + slot / 2f - textOffset;
			canvas.drawText(mSections.get(i), x, y, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Events come in the list's coordinates, so the hit test uses the bar's frame
				// within the list rather than 0..width.
				if (ev.getX() >= getLeft() && ev.getX() < getRight() && ev.getY() >= getTop() && ev.getY() < getBottom()) {
					mIsIndexing = true;
					filterListItem(ev.getY());
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (mIsIndexing) {
					filterListItem(ev.getY());
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsIndexing) {
					mIsIndexing = false;
					return true;
				}
				return false;
			default:
				// Other actions, such as a second pointer, are consumed only while indexing.
				return mIsIndexing;
		}
	}

	private void filterListItem(float y) {
		if (mSections.isEmpty() || mListView == null || getHeight() == 0) {
			return;
		}
		// The fraction is clamped, so dragging above or below the bar picks the first or last
		// letter. With top 0, height 500 and y 260, yPerc is 0.52.
		float yPerc = Math.max(0f, Math.min(1f, (y - getTop()) / getHeight()));
		// yPerc * size picks the letter, so 0.52 * 26 gives 13. The min keeps yPerc 1.0 from going
		// past the last letter.
		int sectionIndex = Math.min((int) (yPerc * mSections.size()), mSections.size() - 1);
		mListView.filterList(yPerc, mSectionPositions.get(sectionIndex), sectionIndex, mSections.get(sectionIndex));
	}
}
