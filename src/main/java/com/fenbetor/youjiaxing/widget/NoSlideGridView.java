package com.fenbetor.youjiaxing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that is as tall as all its rows, so it does not scroll by itself and can sit inside a
 * ScrollView.
 */
public class NoSlideGridView extends GridView {

	public NoSlideGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST height makes GridView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
		// MeasureSpec. Only the height is changed; the width spec passes through as given.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
