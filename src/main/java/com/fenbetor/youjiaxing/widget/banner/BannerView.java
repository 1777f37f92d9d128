/*
 * Builds a banner by inflating view_banner into this layout, which holds an AutoScrollViewPager
 * and a row of small indicator dots. The dots exist only after setBannerAdapter runs. That method
 * creates one dot per adapter view, hooks a page listener and starts auto scroll. On each page
 * change the listener maps the pager index onto a dot by modulo, so pager positions may exceed the
 * view count. The start and stop methods pass straight to the pager, with the no-argument start
 * using a two-second delay.
 */
package com.fenbetor.youjiaxing.widget.banner;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.adapter.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends RelativeLayout {

	/**自动切换时间*/
	private static final int DELAY_TIME_INMILLS = 2000;
	private AutoScrollViewPager mViewPager;
	private LinearLayout mIndicateLayout;
	private List<View> mIndicater;
	private Context mContext;

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView(context);
	}

	public BannerView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	public AutoScrollViewPager getViewPager() {
		return mViewPager;
	}

	public void startAutoScroll() {
		mViewPager.startAutoScroll(DELAY_TIME_INMILLS);
	}
	
	public void startAutoScroll(int delayTimeInMills) {
		mViewPager.startAutoScroll(delayTimeInMills);
	}
	
	public void stopAutoScroll() {
		mViewPager.stopAutoScroll();
	}

	private void initView(Context context) {
		// Inflating with this as root attaches the layout's children here, so the lookups below
		// search the inflated tree.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_banner, this);
		mViewPager = (AutoScrollViewPager) view.findViewById(R.id.viewPager);
		mIndicateLayout = (LinearLayout) view
				.findViewById(R.id.indicateLayout);
	}

	public void setBannerAdapter(BannerAdapter pagerAdapter) {
		// Clearing first keeps old dots from piling up when a new adapter replaces an earlier one.
		mIndicateLayout.removeAllViews();
		mIndicater = new ArrayList<View>(pagerAdapter.getViewCount());
		// One square dot per adapter view, sized and given equal left and right margins from
		// dimension resources.
		for (int i = 0; i < pagerAdapter.getViewCount(); i++) {
			View indicate = new View(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					getResources().getDimensionPixelSize(
							R.dimen.banner_indicate_size),
					getResources().getDimensionPixelSize(
							R.dimen.banner_indicate_size));
			lp.leftMargin = getResources().getDimensionPixelSize(
					R.dimen.banner_indicate_margin);
			lp.rightMargin = getResources().getDimensionPixelSize(
					R.dimen.banner_indicate_margin);
			indicate.setLayoutParams(lp);
			indicate.setBackgroundResource(R.drawable.page_indicator_normal1);
			mIndicater.add(indicate);
			mIndicateLayout.addView(indicate);
		}
		// Highlights the first dot directly to match the page set as current below, instead of
		// relying on a page-change callback for the initial page.
		if (mIndicateLayout.getChildCount() > 0) {
			mIndicateLayout.getChildAt(0).setBackgroundResource(
					R.drawable.page_indicator_focused1);
		}
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new BannerChangeListener());
		mViewPager.setCurrentItem(0);
		
		// Turns on the pager's stop-on-touch setting, then starts it through its own no-argument
		// method rather than with DELAY_TIME_INMILLS.
		mViewPager.setStopScrollWhenTouch(true);
		mViewPager.startAutoScroll();
	}

	/**
	 * Only page selection matters here; the scroll callbacks are left empty.
	 */
	class BannerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			updateIndicater(index);
		}
	}

	private void updateIndicater(int index) {
		// Example: with 3 dots, a pager index of 7 gives 7 % 3 = 1, so the second dot is focused
		// and every other dot is reset to normal.
		int realIndex = index%mIndicater.size();
		for (int i = 0; i < mIndicater.size(); i++) {
			mIndicater.get(i).setBackgroundResource(i==realIndex?R.drawable.page_indicator_focused1:R.drawable.page_indicator_normal1);
		}
	}
}
