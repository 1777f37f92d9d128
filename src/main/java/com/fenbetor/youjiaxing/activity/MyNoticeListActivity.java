/*
 * Shows the user's notices on two pager pages, private and public, under a sliding tab strip,
 * opening on the page given by the "tabIndex" extra (default 0). While it is in front, it cancels
 * the app's notification, listens for push events and refreshes the visible page. The delete
 * button opens a menu; any choice clears the current page's notices from the database and tells
 * that page's fragment. Page fragments are fetched through the adapter's instantiateItem for the
 * current position.
 */
package com.fenbetor.youjiaxing.activity;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.com.renvetra.chat.controller.HXSDKHelper;
import cn.com.renvetra.net.model.MessageType;
import cn.com.renvetra.push.model.JMessage;
import cn.com.renvetra.push.model.JPushEventListener;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXSDKHelper;
import com.fenbetor.youjiaxing.adapter.MyNoticeListAdapter;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.database.dao.MessageDao;
import com.fenbetor.youjiaxing.fragment.PrivateNoticeFragment;
import com.fenbetor.youjiaxing.fragment.PublicNoticeFragment;
import com.fenbetor.youjiaxing.listener.OnMenuClickListener;
import com.fenbetor.youjiaxing.notifier.YJXNotifier;
import com.fenbetor.youjiaxing.widget.PagerSlidingTabStrip;

public class MyNoticeListActivity extends BaseActivity implements JPushEventListener, OnMenuClickListener {

    private static final String TAG = "MyNoticeListActivity";
    private static final boolean DEBUG = false;

    MyNoticeListAdapter mAdapter;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notice_list);
        ((TextView) findViewById(R.id.tv_title_content)).setText(R.string.title_my_notice_list);

        int selectTabIndex = getIntent().getIntExtra("tabIndex",0);

        PagerSlidingTabStrip pageTab = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        //PageTab基本属性设置
        pageTab.setTextSize(getResources().getDimensionPixelSize(R.dimen.bbs_tab_text_size));
        pageTab.setTextColor(getResources().getColor(R.color.black));
        pageTab.setSelectTextColor(getResources().getColor(R.color.color_text_5));
        pageTab.setIndicatorColor(getResources().getColor(R.color.color_text_5));
        pageTab.setUnderlineEnable(false);
        pageTab.setShouldExpand(true);
        pageTab.setIndicatorHeight(4);
        //数据适配
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new MyNoticeListAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mAdapter);
        // setCurrentItem follows setAdapter because a ViewPager without an adapter ignores the
        // requested page. The tab strip is bound last so that it reads the pager's pages and
        // current item.
        mViewPager.setCurrentItem(selectTabIndex);
        pageTab.setViewPager(mViewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HXSDKHelper hxSDKHelper = HXSDKHelper.getInstance();
        YJXNotifier notifier = (YJXNotifier) hxSDKHelper.getNotifier();

        //this activity enter foreground ,so we cancel hx notification
        notifier.cancelYJXNotificaton();
        YJXSDKHelper sdkHelper = (YJXSDKHelper) YJXSDKHelper.getInstance();
        sdkHelper.pushActivity(this);
        sdkHelper.registerJPushEventListener(this);
        // Refreshing on every resume lets notices that arrived while this screen was away appear
        // without waiting for a new push.
        refreshUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        YJXSDKHelper sdkHelper = (YJXSDKHelper) YJXSDKHelper.getInstance();
        sdkHelper.popActivity(this);
        sdkHelper.unRegisterJPushEventListener(this);
    }

    /**
     * 清空消息
     *
     * @param view
     */
    public void onClickDelete(View view) {

        // The prompt text depends on the visible page: the private description on NOTICE_PRIVATE,
        // the public one on any other page.
        CommonMenuPopupView menu = new CommonMenuPopupView(this,
                (mViewPager.getCurrentItem() == MyNoticeListAdapter.NOTICE_PRIVATE) ? getString(R.string.desc_pri_notice_delete)
                         : getString(R.string.desc_pub_notice_delete),
                getResources().getStringArray(R.array.text_notice_delete_menu), this
        );
        menu.slideShowMenu(getWindow());
    }
    @Override
    public void onJPushEvent(JMessage event) {
        YJXSDKHelper sdkHelper = (YJXSDKHelper) YJXSDKHelper.getInstance();
        // The visible page is refreshed only after the helper finishes loading the push; a failed
        // load leaves the list as it was.
        sdkHelper.onNewJMsg(event, new YJXSDKHelper.onMessageLoadListener() {

            @Override
            public void onLoadFinish() {

                refreshUI();
            }

            @Override
            public void onLoadFailure() {
            }
        }, false);
    }

    @Override
    public void onCancel() {
        return;
    }

    @Override
    public void onMenuClick(int pos, Bundle bundle) {

            // pos and bundle are not read, so any menu choice clears the current page. Rows for
            // the current user and the page's message type are deleted before the fragment is
            // told, so its onMessageClear runs against the already-cleared store.
            MessageDao msgDao = new MessageDao(this);
            if (mViewPager.getCurrentItem() == MyNoticeListAdapter.NOTICE_PRIVATE) {
                msgDao.clearNotices(
                        UserManager.getInstance().getUser(this).getId(),
                        MessageType.PRI.value()
                );
                PrivateNoticeFragment fragment =
                        (PrivateNoticeFragment) mAdapter.instantiateItem(mViewPager, MyNoticeListAdapter.NOTICE_PRIVATE);
                fragment.onMessageClear();

            } else {
                msgDao.clearNotices(
                        UserManager.getInstance().getUser(this).getId(),
                        MessageType.PUB.value()
                );
                PublicNoticeFragment fragment =
                        (PublicNoticeFragment) mAdapter.instantiateItem(mViewPager, MyNoticeListAdapter.NOTICE_PUBLIC);
                fragment.onMessageClear();
            }
    }

    private void refreshUI() {

        // Only the page in view is refreshed; the other page is left as it was.
        if (mViewPager.getCurrentItem() == MyNoticeListAdapter.NOTICE_PRIVATE) {
            PrivateNoticeFragment fragment =
                    (PrivateNoticeFragment) mAdapter.instantiateItem(mViewPager, MyNoticeListAdapter.NOTICE_PRIVATE);
            // A fragment the pager has not attached yet is skipped, so refreshUI runs only on an
            // added fragment.
            if (fragment.isAdded()) {
                fragment.refreshUI();
            }
        } else {
            PublicNoticeFragment fragment =
                    (PublicNoticeFragment) mAdapter.instantiateItem(mViewPager, MyNoticeListAdapter.NOTICE_PUBLIC);
            if (fragment.isAdded()) {
                fragment.refreshUI();
            }
        }
    }
}
