package com.fenbetor.youjiaxing.widget.banner;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter that works like a list adapter: pages come from getView, and views of destroyed
 * pages are kept and handed back as convertView.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final List<View> mScrapViews = new ArrayList<View>();

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view taken is the most recently destroyed one, whatever its page was, so getView
		// must set all of its content again.
		View convertView = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
		View view = getView(position, convertView, container);
		// A view handed out again while still on another page is moved here.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		mScrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page's key object.
		return view == object;
	}

	/**
	 * Returns the view for position; convertView is a view of an earlier page that may be reused,
	 * or null.
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);
}
