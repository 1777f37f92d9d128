/*
 * Shows guide pages, one for each string in text_guide_pages, each a full-size TextView built in
 * code on its own background colour. The start button shows only on the last page: through
 * onPageSelected while paging, and set directly for the first page shown. Tapping it opens
 * MainActivity unless the useHelp extra is true. In both cases the screen then finishes.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenbetor.youjiaxing.R;

/**
 * Guide pages shown on the first launch (from the splash screen, then on to MainActivity) and as
 * help from the settings (extra useHelp=true, then it just closes).
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Background colour for each page, picked by the page's index.
	 */
	private static final int[] GUIDE_COLORS = { 0xFF3A8FD9, 0xFF4CAF7A, 0xFFF08A3C };

	private String[] mPages;
	/**
	 * True when opened as help from the settings; the start button then only closes the screen.
	 */
	private boolean mUseHelp;
	private View mBtnStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		mPages = getResources().getStringArray(R.array.text_guide_pages);
		mUseHelp = getIntent().getBooleanExtra("useHelp", false);

		mBtnStart = findViewById(R.id.btn_guide_start);
		mBtnStart.setOnClickListener(this);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_guide);
		viewPager.setAdapter(new GuideAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The start button appears on the last page only.
				mBtnStart.setVisibility(position == mPages.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		// onPageSelected is not called for the page shown first, so visibility is set here. With a
		// single page, that page is also the last, so the button shows at once.
		mBtnStart.setVisibility(mPages.length == 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_guide_start) {
			// In help mode no new screen is started, so finishing returns to the caller.
			if (!mUseHelp) {
				startActivity(new Intent(this, MainActivity.class));
			}
			finish();
		}
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity is the whole
			// test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TextView page = new TextView(GuideActivity.this);
			page.setText(mPages[position]);
			page.setTextColor(Color.WHITE);
			page.setTextSize(24);
			page.setGravity(Gravity.CENTER);
			page.setBackgroundColor(GUIDE_COLORS[position]);
			container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view instantiateItem added.
			container.removeView((View) object);
		}
	}
}
