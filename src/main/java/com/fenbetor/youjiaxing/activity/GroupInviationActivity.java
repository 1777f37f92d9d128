/*
 * Shows a two-tab pager for inviting users to a group. The group id comes from the intent and is
 * given to the adapter. Each time a tab is selected, that tab's web fragment reloads a URL built
 * from the BaseParams code, the current user id and the group id.
 */
package com.fenbetor.youjiaxing.activity;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.widget.TextView;

import cn.com.renvetra.net.api.BaseParams;
import cn.com.renvetra.net.config.UrlConstant;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.adapter.GroupInviationAdapter;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.fragment.WebViewFragment;
import com.fenbetor.youjiaxing.widget.PagerSlidingTabStrip;

public class GroupInviationActivity extends BaseActivity {

	GroupInviationAdapter mAdapter;
	ViewPager mViewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_inviation);
		TextView title = ((TextView)findViewById(R.id.tv_title_content));
		title.setText(R.string.text_group_invitation);
        PagerSlidingTabStrip pageTab = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pageTab.setTextSize(getResources().getDimensionPixelSize(R.dimen.bbs_tab_text_size));
        pageTab.setTextColor(getResources().getColor(R.color.black));
        pageTab.setSelectTextColor(getResources().getColor(R.color.color_text_5));
        pageTab.setIndicatorColor(getResources().getColor(R.color.color_text_5));
        pageTab.setUnderlineEnable(false);
        pageTab.setShouldExpand(true);
        pageTab.setIndicatorHeight(4);
        // Falls back to -1 when the intent has no "groupId", and that value is passed unchanged to
        // the adapter and the URLs.
        final long groupId = getIntent().getLongExtra("groupId", -1);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new GroupInviationAdapter(getSupportFragmentManager(),this,groupId);
		mViewPager.setAdapter(mAdapter);
	    pageTab.setViewPager(mViewPager);
	    // Read once at creation, so every tab reload on this screen uses the same user id.
	    final long userId = UserManager.getInstance().getUser(this).getId();
	    pageTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
	        // ViewPager calls this only on a page change, so the first tab shown is not reloaded
	        // by this listener.
	        @Override  
	        public void onPageSelected(int position) {
	        	// 0-我关注的，1-我的粉丝
	            if(position==GroupInviationAdapter.FOLLOW_LIST){
		    	    // instantiateItem returns the adapter's fragment for that position, and the
		    	    // cast requires it to be a WebViewFragment.
		    	    WebViewFragment fragment = (WebViewFragment) mAdapter.instantiateItem(mViewPager, GroupInviationAdapter.FOLLOW_LIST);
		    	    // The arguments are code, userId, groupId in that order, and they must match
		    	    // the placeholders in the URL template.
		    	    fragment.refreshUI(String.format(UrlConstant.htmlUserFollowsInvite(), new BaseParams(GroupInviationActivity.this).getCode(), userId, groupId));
	            }else if(position==GroupInviationAdapter.FAN_LIST){
		    	    WebViewFragment fragment = (WebViewFragment) mAdapter.instantiateItem(mViewPager, GroupInviationAdapter.FAN_LIST);
		    	    fragment.refreshUI(String.format(UrlConstant.htmlUserFansInvite(), new BaseParams(GroupInviationActivity.this).getCode(), userId, groupId));
		    	}
	        }
	        
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {  
	        }
	        
	    });  
	}
}
