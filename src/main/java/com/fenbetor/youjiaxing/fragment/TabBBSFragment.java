/*
 * Shows the forum tab: a ViewPager of child pages from BBSHomeAdapter under a styled
 * PagerSlidingTabStrip, plus a search icon that opens GroupSearchActivity. The root view is
 * inflated once and cached. Each call to onCreateView passes it to removeRootView and builds a new
 * ApiGroup and new rounded-avatar image options, and getmApiGroup and getmOptions return these to
 * other code. onDestroyView cancels every request on the application request queue tagged
 * ApiGroup.TAG.
 */
package com.fenbetor.youjiaxing.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.renvetra.net.api.ApiGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.activity.GroupSearchActivity;
import com.fenbetor.youjiaxing.adapter.BBSHomeAdapter;
import com.fenbetor.youjiaxing.widget.PagerSlidingTabStrip;

public class TabBBSFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cached across view recreation, so the pager, adapter and listeners made in initView are
     * kept.
     */
    private View rootView;
    private DisplayImageOptions mOptions;

    private ViewPager mViewPager;
    private BBSHomeAdapter mAdapter;
    private ApiGroup mApiGroup;

    static TabBBSFragment newInstance(CharSequence label) {
        TabBBSFragment f = new TabBBSFragment();

        Bundle b = new Bundle();
        b.putCharSequence("label", label);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and runs initView; later calls reuse the cached view as it
        // is.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_tab_bbs, container, false);
            initView(rootView);
        }
        removeRootView(rootView);
        // Both objects are rebuilt on every onCreateView, so the getters return null until the
        // first view is created.
        initApi();
        initOptions();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tag is the shared ApiGroup.TAG constant, so this cancels every request carrying that
        // tag in the queue, not only ones started here.
        YJXApplication.getRequestQueue().cancelAll(ApiGroup.TAG);
    }

    private void initApi() {
        mApiGroup = new ApiGroup();
    }

    private void initOptions() {
        // Avatars fall back to the default image for an empty URI or a failed load, are cached in
        // memory and drawn with a 150-pixel corner radius.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_avatar)
                .showImageOnFail(R.mipmap.bg_default_avatar)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .displayer(new RoundedBitmapDisplayer(150))// 设置成圆角图片
                .build();
    }

    private void initView(View view) {
        PagerSlidingTabStrip pageTab = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pageTab.setTextSize(getResources().getDimensionPixelSize(R.dimen.bbs_tab_text_size));
        pageTab.setTextColor(getResources().getColor(R.color.black));
        pageTab.setSelectTextColor(getResources().getColor(R.color.color_text_5));
        pageTab.setIndicatorColor(getResources().getColor(R.color.color_text_5));
        pageTab.setUnderlineEnable(false);
        pageTab.setShouldExpand(true);
        pageTab.setIndicatorHeight(4);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // Uses the child fragment manager so the pages are nested fragments owned by this
        // fragment.
        mAdapter = new BBSHomeAdapter(getChildFragmentManager(), getActivity());
        mViewPager.setAdapter(mAdapter);
        // The pager gets its adapter first, so the strip has the pages to build tabs from.
        pageTab.setViewPager(mViewPager);
        ImageView ivSearch = (ImageView) view.findViewById(R.id.group_search);
        ivSearch.setOnClickListener(this);
    }


    public ApiGroup getmApiGroup() {
        return mApiGroup;
    }

    public DisplayImageOptions getmOptions() {
        return mOptions;
    }

    @Override
    public void onClick(View v) {
        // Only the search icon is registered with this listener.
        switch (v.getId()) {
            case R.id.group_search:
                Intent intent = new Intent(getActivity(), GroupSearchActivity.class);
                startActivity(intent);
                break;
        }
    }
}
