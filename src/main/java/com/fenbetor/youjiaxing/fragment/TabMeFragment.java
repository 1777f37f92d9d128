/*
 * Shows the signed-in user's profile, counters, unread badges and background image on the "me"
 * tab, keeps them fresh from the server, and lets the user replace the avatar. On first creation
 * onCreateView schedules an auto refresh that shows the spinner and runs onRefresh, then loadData,
 * which fetches the user and the background image URL. Server data is copied into the User held by
 * UserManager, and initView draws the views from that stored User. The avatar flow runs
 * onUserAvatar, then onActivityResult (camera or pick, then crop), then uploadPic on a worker
 * thread, which posts to mHandler; on success mHandler calls updateUser. Requests carry TAG, so
 * onDestroyView can cancel them together.
 */
package com.fenbetor.youjiaxing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiConfigImgs;
import cn.com.renvetra.net.api.ApiUser;
import cn.com.renvetra.net.api.BaseParams;
import cn.com.renvetra.net.api.BaseResponse;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.activity.ChatAllHistoryActivity;
import com.fenbetor.youjiaxing.activity.ImageMenuPopupView;
import com.fenbetor.youjiaxing.activity.InformationCardAddActivity;
import com.fenbetor.youjiaxing.activity.InformationCardInfoActivity;
import com.fenbetor.youjiaxing.activity.LoginActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.MyNoticeListActivity;
import com.fenbetor.youjiaxing.activity.ServerDataMatcher;
import com.fenbetor.youjiaxing.activity.SettingActivity;
import com.fenbetor.youjiaxing.activity.UserGoldActivity;
import com.fenbetor.youjiaxing.activity.UserInfoActivity;
import com.fenbetor.youjiaxing.activity.UserLevelActivity;
import com.fenbetor.youjiaxing.activity.WebViewActivity;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.database.dao.MessageDao;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;
import com.fenbetor.youjiaxing.util.ToastUtils;
import com.fenbetor.youjiaxing.util.Utils;

import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Each profile entry checks login on its own and sends a signed-out user to LoginActivity;
 * pull-to-refresh arrives through onRefresh.
 */
public class TabMeFragment extends BaseFragment implements View.OnClickListener,SwipyRefreshLayout.OnRefreshListener {

    /**
     * Passed as the request tag to ApiUser and ApiConfigImgs and used with cancelAll in
     * onDestroyView, so it must stay the same in both places.
     */
    public static final String TAG = "TabMeFragment";

    /**
     * Stores the label under "label" in the arguments; this class never reads it back.
     */
    static TabMeFragment newInstance(CharSequence label) {
        TabMeFragment f = new TabMeFragment();
        Bundle b = new Bundle();
        b.putCharSequence("label", label);
        f.setArguments(b);
        return f;
    }

    /**
     * Its spinner is stopped by every getBBSUser outcome and by onPause.
     */
    private SwipyRefreshLayout mPullRefreshLayout;

    /**
     * Cached across onCreateView calls, so the layout is inflated and initView runs only once per
     * fragment instance.
     */
    private View rootView;

    /**
     * Created only in onUserAvatar; onActivityResult dereferences it for all three image request
     * codes, so those results depend on the menu having been opened first.
     */
    private ImageMenuPopupView mMenu;

    /**
     * Set by initView and reused by uploadPic to preview the cropped image before the upload
     * finishes.
     */
    private ImageView mIvAvatar;

    /**
     * Flipped to false right after the first auto refresh is scheduled, so it is already false by
     * the first onResume and every onResume fetches the user.
     */
    private boolean bFirstLoad=true;

    /**
     * Written by the upload thread before it posts message 0; mHandler reads it in case 0 and
     * passes it to updateUser.
     */
    private String mImgUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls skip inflation and return the cached view with its current contents.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_me, container, false);
            mPullRefreshLayout = (SwipyRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
            mPullRefreshLayout.setColorSchemeResources(R.color.bg_title_color);
            mPullRefreshLayout.setOnRefreshListener(this);

            initView();

            // Auto refresh is scheduled only once, so recreating the view does not restart the
            // spinner.
            if (bFirstLoad) {
                onAutoRefresh();
                bFirstLoad = false;
            }
        }

        // The cached view is passed to removeRootView before each return, because it may still
        // belong to the container of an earlier call.
        removeRootView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped only while bFirstLoad is true; the scheduled auto refresh handles that first
        // load.
        if (!bFirstLoad) {
            getBBSUser();
        }
        // Both calls return at once when no user is logged in, leaving the counts that initView
        // set.
        refreshEMessage();
        refreshJPushMessage();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Draws the whole header from the stored User, or placeholders when there is none; also called
     * after a failed upload or avatar update to bring back the saved photo.
     */
    public void initView() {
        User user = getUser();
        // A null user is the signed-out state: every counter shows 0 and the card shows as
        // unbound.
        if (user == null) {
            ((TextView) rootView.findViewById(R.id.tv_title_content)).setText(getString(R.string.desc_tab_me));
            mIvAvatar = ((ImageView) rootView.findViewById(R.id.iv_user_avatar));
            // A null URI makes ImageLoader use showImageForEmptyUri, which with false is
            // bg_default_login.
            ImageLoader.getInstance().displayImage(null, mIvAvatar, getAvatarImageOptions(false));
            ((TextView) rootView.findViewById(R.id.tv_user_points)).setText(R.string.desc_user_no_level);
            ((TextView) rootView.findViewById(R.id.tv_user_gold)).setText(String.format(getString(R.string.format_user_gold), 0));
            ((TextView) rootView.findViewById(R.id.tv_user_follow)).setText(String.format(getString(R.string.format_user_follow), 0));
            ((TextView) rootView.findViewById(R.id.tv_user_fans)).setText(String.format(getString(R.string.format_user_fans), 0));
            ((TextView) rootView.findViewById(R.id.tv_user_publish_topic_count)).setText(String.valueOf(0));
            ((TextView) rootView.findViewById(R.id.tv_user_reply_topic_count)).setText(String.valueOf(0));
            ((TextView) rootView.findViewById(R.id.tv_user_collection_topic_count)).setText(String.valueOf(0));
            ((TextView) rootView.findViewById(R.id.tv_user_notice_count)).setText(String.valueOf(0));
            ((TextView) rootView.findViewById(R.id.tv_user_message_count)).setText(String.valueOf(0));
            ((TextView) rootView.findViewById(R.id.tv_user_information_card)).setText(R.string.desc_user_information_card_unbound);
            ((TextView) rootView.findViewById(R.id.tv_user_information_card)).setTextColor(getResources().getColor(R.color.color_text_3));
        } else {
            // An empty nickname leaves whatever title the view already has.
            if (!TextUtils.isEmpty(user.getNickName())) {
                ((TextView) rootView.findViewById(R.id.tv_title_content)).setText(user.getNickName());
            }
            mIvAvatar = ((ImageView) rootView.findViewById(R.id.iv_user_avatar));
            // With true, an empty or failed photo falls back to bg_default_avatar instead of the
            // login image.
            ImageLoader.getInstance().displayImage(user.getPhoto(), mIvAvatar, getAvatarImageOptions(true));
            ((TextView) rootView.findViewById(R.id.tv_user_points)).setText(user.getLevelName());
            ((TextView) rootView.findViewById(R.id.tv_user_gold)).setText(String.format(getString(R.string.format_user_gold), user.getGold()));
            ((TextView) rootView.findViewById(R.id.tv_user_follow)).setText(String.format(getString(R.string.format_user_follow), user.getFavoriteCount()));
            ((TextView) rootView.findViewById(R.id.tv_user_fans)).setText(String.format(getString(R.string.format_user_fans), user.getFollowCount()));
            ((TextView) rootView.findViewById(R.id.tv_user_publish_topic_count)).setText(ServerDataMatcher.matchCount(user.getPublishTopicCount()));
            ((TextView) rootView.findViewById(R.id.tv_user_reply_topic_count)).setText(ServerDataMatcher.matchCount(user.getReplyTopicCount()));
            ((TextView) rootView.findViewById(R.id.tv_user_collection_topic_count)).setText(ServerDataMatcher.matchCount(user.getCollectionCount()));
            ((TextView) rootView.findViewById(R.id.tv_user_notice_count)).setText(ServerDataMatcher.matchCount(new MessageDao(getActivity()).loadUnReadNoticeCount(user.getId())));
            ((TextView) rootView.findViewById(R.id.tv_user_message_count)).setText(ServerDataMatcher.matchCount(EMChatManager.getInstance().getUnreadMsgsCount()));
            ((TextView) rootView.findViewById(R.id.tv_user_information_card)).setText(TextUtils.isEmpty(user.getCard()) ? R.string.desc_user_information_card_unbound : R.string.desc_user_information_card_bound);
            ((TextView) rootView.findViewById(R.id.tv_user_information_card)).setTextColor(TextUtils.isEmpty(user.getCard()) ? getResources().getColor(R.color.color_text_3) : getResources().getColor(R.color.color_text_5));
        }

        // Listeners are set in both branches, so the handlers check login themselves instead of
        // relying on initView.
        rootView.findViewById(R.id.iv_settings).setOnClickListener(this);
        rootView.findViewById(R.id.tv_user_points).setOnClickListener(this);
        rootView.findViewById(R.id.tv_user_gold).setOnClickListener(this);
        rootView.findViewById(R.id.iv_user_avatar).setOnClickListener(this);
        rootView.findViewById(R.id.tv_user_info_update).setOnClickListener(this);
        rootView.findViewById(R.id.tv_user_follow).setOnClickListener(this);
        rootView.findViewById(R.id.tv_user_fans).setOnClickListener(this);
        rootView.findViewById(R.id.layout_user_publish_topic).setOnClickListener(this);
        rootView.findViewById(R.id.layout_user_reply_topic).setOnClickListener(this);
        rootView.findViewById(R.id.layout_user_collection_topic).setOnClickListener(this);
        rootView.findViewById(R.id.layout_user_notice).setOnClickListener(this);
        rootView.findViewById(R.id.layout_user_message).setOnClickListener(this);
        rootView.findViewById(R.id.layout_user_information_card).setOnClickListener(this);

        // Runs on every initView so the background follows the cached preference.
        initBackground();
    }

    public void initBackground() {
        // The URL comes from the "img_user" preference that loadData fills; when absent, null
        // selects the bg_default_advert placeholder.
        String backgroundImgUrl = SharedPreferencesUtils.getStringPreference(getActivity(), "img_user", null);
        ImageView ivBackground = ((ImageView) rootView.findViewById(R.id.iv_me_info_background));
        ImageLoader.getInstance().displayImage(backgroundImgUrl, ivBackground, getBackgroundImageOptions());
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; any id not listed falls through and does nothing.
        switch (v.getId()) {
            case R.id.iv_user_avatar:
                onUserAvatar();
                break;

            case R.id.tv_user_gold:
                onUserGold();
                break;
            case R.id.layout_user_publish_topic:
                onUserPublishTopic();
                break;
            case R.id.layout_user_reply_topic:
                onUserReplyTopic();
                break;
            case R.id.tv_user_points:
                onUserLevel();
                break;
            case R.id.layout_user_collection_topic:
                onUserCollectionTopic();
                break;
            case R.id.layout_user_notice:
                onUserNotice();
                break;
            case R.id.layout_user_message:
                onUserMessage();
                break;
            case R.id.layout_user_information_card:
                onInformationCard();
                break;
            case R.id.iv_settings:
                onSetting();
                break;
            case R.id.tv_user_follow:
                onUserFollow();
                break;
            case R.id.tv_user_fans:
                onUserFans();
                break;
            case R.id.tv_user_info_update:
                onUserInfoUpdate();
                break;
        }
    }

    public void onSetting() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the image menu popup, whose camera, pick and crop results come back through
     * onActivityResult.
     */
    public void onUserAvatar(){
        if (UserManager.getInstance().isLogin(getActivity())) {
            mMenu = new ImageMenuPopupView(getActivity(), getString(R.string.desc_avatar_selection));
            mMenu.slideShowMenu(getActivity().getWindow());
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Passes level name and points as string extras; for example points 120 becomes "120".
     */
    public void onUserLevel() {
        if (UserManager.getInstance().isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), UserLevelActivity.class);
            intent.putExtra("levelName", getUser().getLevelName());
            intent.putExtra("points", String.valueOf(getUser().getPoints()));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Gold is sent as a string extra, such as 35 becoming "35".
     */
    public void onUserGold() {
        if (UserManager.getInstance().isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), UserGoldActivity.class);
            intent.putExtra("gold", String.valueOf(getUser().getGold()));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    public void onUserInfoUpdate() {
        if (UserManager.getInstance().isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The follow-list URL template is filled in order with the stored user's id, UserManager's
     * user id and the BaseParams code, then shown in WebViewActivity.
     */
    public void onUserFollow() {
        if (UserManager.getInstance().isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.desc_user_follow_list));
            // The first two arguments both come from UserManager, so for this tab they name the
            // same signed-in user.
            intent.putExtra("url", String.format(UrlConstant.htmlUserFollows(), getUser().getId(),
                    UserManager.getInstance().getUserId(getActivity()),
                    new BaseParams(getActivity()).getCode()));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    public void onUserFans() {
        if (UserManager.getInstance().isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.desc_user_fans_list));
            intent.putExtra("url", String.format(UrlConstant.htmlUserFans(), getUser().getId(),
                    UserManager.getInstance().getUserId(getActivity()),
                    new BaseParams(getActivity()).getCode()));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Publish, reply and collection lists all open WebViewActivity with a URL built from a
     * template.
     */
    public void onUserPublishTopic() {
        if (UserManager.getInstance().isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.desc_user_publish_topic));
            // This template takes only the user id.
            intent.putExtra("url", String.format(UrlConstant.htmlTopicPublish(), getUser().getId()));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    public void onUserReplyTopic() {
        if (UserManager.getInstance().isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.desc_user_reply_topic));
            intent.putExtra("url", String.format(UrlConstant.htmlTopicReply(), getUser().getId()));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    public void onUserNotice() {
        if (UserManager.getInstance().isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), MyNoticeListActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    public void onUserMessage() {
        if (UserManager.getInstance().isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), ChatAllHistoryActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Unlike the publish and reply lists, this template also takes the BaseParams code after the
     * user id.
     */
    public void onUserCollectionTopic() {
        if (UserManager.getInstance().isLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.desc_user_collection_topic));
            intent.putExtra("url", String.format(UrlConstant.htmlTopicCollection(), getUser().getId(), new BaseParams(getActivity()).getCode()));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Chooses the screen with the same empty-card test initView uses for the bound/unbound label.
     */
    public void onInformationCard() {
        if (UserManager.getInstance().isLogin(getActivity())) {
            // A null or empty card counts as unbound, so the add screen opens.
            if (TextUtils.isEmpty(getUser().getCard())) {
                Intent intent = new Intent(getActivity(), InformationCardAddActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), InformationCardInfoActivity.class);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for the three ImageMenuPopupView request codes are chained: camera or gallery
        // leads to crop, and crop leads to upload.
        if (requestCode == ImageMenuPopupView.REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote to the menu's own file, so the crop starts from that file
                // rather than from the returned intent.
                mMenu.beginCrop(Uri.fromFile(mMenu.getCameraFile()));
            }
        } else if (requestCode == ImageMenuPopupView.REQUEST_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                mMenu.beginCrop(data.getData());
            }
        } else if (requestCode == ImageMenuPopupView.REQUEST_CROP) {
            // The crop result code is not checked here; handleCrop receives it, and only a
            // non-null Uri is uploaded.
            Uri dataUri = mMenu.handleCrop(resultCode, data);
            if (dataUri != null) {
                uploadPic(dataUri);
            }
        }
    }

    /**
     * Called on the main thread with the cropped image Uri; the upload itself runs on a new
     * Thread.
     */
    private void uploadPic(Uri imgUri) {
        Log.d("test", imgUri.toString());
        // The local crop is shown at once; if the upload or update fails, initView restores the
        // saved photo.
        ImageLoader.getInstance().displayImage(imgUri.toString(), mIvAvatar, getAvatarImageOptions(true));
        // The thread keeps this activity: the user may leave the screen during the upload
        final Activity activity = getActivity();
        // Upload the cropped avatar over WebDAV, then report its URL to the server
        new Thread(){
            @Override
            public void run() {
                super.run();

                // A new WebDAV client is made for each upload.
                Sardine sardine = SardineFactory.begin("WEBDAV_USER", "WEBDAV_PASSWORD");

                InputStream is = null;

                try {
                    is = activity.getContentResolver().openInputStream(imgUri);

                    // The target is a fixed upload folder plus a name from Utils.getPicFileName;
                    // it is stored in the field so mHandler can hand it to updateUser.
                    mImgUrl = "http://203.0.113.10:800/caricon/" + Utils.getPicFileName("'user'_yyyyMMdd_HHmmss");

                    // Message 0 is sent only after this put returns without throwing.
                    sardine.put(mImgUrl, is);
                    Log.d("test11111","imgUrl = " + mImgUrl);
                    // mHandler was built on the main thread, so the follow-up runs there and may
                    // touch views.
                    mHandler.sendEmptyMessage(0);

                } catch (FileNotFoundException e) {
                    // FileNotFoundException extends IOException, so Java requires it to be caught
                    // before the broader clause; this branch only prints the trace.
                    e.printStackTrace();
                } catch (IOException e) {
                    // Any other I/O failure posts message 1, which redraws the saved avatar and
                    // shows a toast.
                    mHandler.sendEmptyMessage(1);
                } finally {
                    // The stream is closed whether or not the upload succeeded.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Message 0 means the file is uploaded and its URL is in mImgUrl; message 1 means the upload
     * failed.
     */
    protected Handler mHandler = new Handler() {
        // 此方法在ui线程运行

        public void handleMessage(Message msg) {
            // Nothing is done once the fragment has left its activity
            if (getActivity() == null) {
                return;
            }

            // Other codes are ignored.
            switch (msg.what) {
                case 0:
                    updateUser(mImgUrl);
                    break;
                case 1:
                    // upload failed: the saved avatar is shown again
                    initView();
                    ToastUtils.showToastShort(getActivity(), R.string.error_upload_pic_failed);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reports the uploaded URL as the new avatar; the three nulls leave the other profile fields
     * out of the request.
     */
    private void updateUser(final String avatar){
        ApiUser apiUser = new ApiUser();
        apiUser.updateBBSUser(getActivity(), TAG, avatar, null, null, null, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // Only an OK code writes the photo into the stored User, so later initView calls
                // show the new avatar.
                if (response.getRetCode() == ResponseCode.STATUS_OK) {
                    User user = UserManager.getInstance().getUser(getActivity());
                    user.setPhoto(avatar);
                    UserManager.getInstance().updateUser(getActivity(), user);
                } else {
                    // On a server refusal the views are redrawn from the stored User before the
                    // base class reports the code and message.
                    initView();
                    serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                initView();
                volleyResponseHandle(error);
            }
        });
    }

    /**
     * Fetches the user, then the background: the server is asked for the image URL only while no
     * URL is cached.
     */
    private void loadData() {
        getBBSUser();

        ApiConfigImgs apiImg = new ApiConfigImgs();
        String userBackgroundImgUrl = SharedPreferencesUtils.getStringPreference(getActivity(), "img_user", null);
        // Once a URL is saved, later refreshes reuse it and never ask the server again here.
        if (TextUtils.isEmpty(userBackgroundImgUrl)) {
            apiImg.getConfigImg(getActivity(), TAG, UrlConstant.getUserBg(), new Response.Listener<ApiConfigImgs.ConfigImgUrlResponse>() {
                @Override
                public void onResponse(ApiConfigImgs.ConfigImgUrlResponse response) {

                    if (response.getRetCode() == ResponseCode.STATUS_OK) {
                        // The URL is saved and drawn only when it is non-empty and the fragment is
                        // still attached.
                        if (!TextUtils.isEmpty(response.getUrl()) && getActivity() != null) {
                            SharedPreferencesUtils.setStringPreference(getActivity(), "img_user", response.getUrl());
                            initBackground();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // A failed request is ignored and the placeholder background stays.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } else {
            initBackground();
        }
    }

    /**
     * Refreshes the stored User from the server; the spinner is stopped on every path, including
     * the signed-out one.
     */
    private void getBBSUser() {
        // Signed out, nothing is requested and the spinner is simply stopped.
        if (!UserManager.getInstance().isLogin(getActivity())) {
            mPullRefreshLayout.setRefreshing(false);
        } else {
            ApiUser apiUser = new ApiUser();
            apiUser.getBBSUser(getActivity(), TAG, new Response.Listener<ApiUser.GetBBSUserResponse>() {
                @Override
                public void onResponse(ApiUser.GetBBSUserResponse response) {
                    // Stopped before the code check so both success and refusal end the spinner.
                    mPullRefreshLayout.setRefreshing(false);

                    // Copies the server fields into the stored User and saves it; the views show
                    // the new values on the next initView.
                    if (response.getRetCode() == ResponseCode.STATUS_OK) {
                        User user = getUser();
                        user.setNickName(response.getNickName());
                        user.setPhoto(response.getPhoto());
                        user.setMobile(response.getMobile());
                        user.setArea(response.getAddress());
                        user.setSex(response.getGender());
                        user.setCreatedGroupIds(response.getCreatedGroupIds());
                        user.setGroupIds(response.getGroupIds());
                        user.setPoints(response.getPoints());
                        user.setGold(response.getGold());
                        user.setLevelName(response.getLevelName());
                        user.setLevel(response.getLevel());
                        user.setAddTime(response.getAddTime());
                        // The server's favorite count feeds the "follow" label and its follow
                        // count feeds the "fans" label in initView.
                        user.setFavoriteCount(response.getFavoriteCount());
                        user.setFollowCount(response.getFollowCount());
                        // The server names emit, reply and collect posts; they map onto the
                        // publish, reply and collection counters.
                        user.setPublishTopicCount(response.getEmitPostCount());
                        user.setReplyTopicCount(response.getReplyPostCount());
                        user.setCollectionCount(response.getCollectPostCount());
                        UserManager.getInstance().updateUser(getActivity(), user);
                    } else {
                        serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mPullRefreshLayout.setRefreshing(false);
                    volleyResponseHandle(error);
                }
            });
        }
    }

    /**
     * Reads the stored User from UserManager on each call; initView treats a null result as signed
     * out.
     */
    private User getUser() {
        return UserManager.getInstance().getUser(getActivity());
    }

    /**
     * The flag picks one placeholder for both empty and failed loads: true gives
     * bg_default_avatar, false gives bg_default_login; the image is rounded with a 150 px corner
     * radius and cached in memory and on disk.
     */
    private DisplayImageOptions getAvatarImageOptions(boolean isLogin) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(isLogin ? R.mipmap.bg_default_avatar : R.mipmap.bg_default_login)
                .showImageOnFail(!isLogin ? R.mipmap.bg_default_login : R.mipmap.bg_default_avatar)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(150))
                .build();
    }

    /**
     * Background images use the advert placeholder for both empty and failed URLs.
     */
    private DisplayImageOptions getBackgroundImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_advert)
                .showImageOnFail(R.mipmap.bg_default_advert)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }

    /**
     * Updates the chat count and recomputes the main tab badge from unread notices plus unread
     * chat messages.
     */
    public void refreshEMessage() {
        if (UserManager.getInstance().isLogin(getActivity())) {
            ((TextView) rootView.findViewById(R.id.tv_user_message_count)).setText(ServerDataMatcher.matchCount(EMChatManager.getInstance().getUnreadMsgsCount()));

            //未读通知数
            int unreadNotice = new MessageDao(getActivity()).loadUnReadNoticeCount(getUser().getId());
            //未读消息数
            int emcount = EMChatManager.getInstance().getUnreadMsgsCount();

            // The cast requires this fragment to be hosted by MainActivity.
            MainActivity activity = (MainActivity) getActivity();
            // The badge shows when either count is non-zero, for example 0 notices and 3 messages
            // gives true.
            if (unreadNotice == 0 && emcount == 0) {
                activity.refreshUnReadUI(false);
            } else {
                activity.refreshUnReadUI(true);
            }
        }
    }

    /**
     * Updates the notice count and computes the same badge state as refreshEMessage.
     */
    public void refreshJPushMessage() {
        if (UserManager.getInstance().isLogin(getActivity())) {
            int unreadNotice = new MessageDao(getActivity()).loadUnReadNoticeCount(getUser().getId());
            ((TextView) rootView.findViewById(R.id.tv_user_notice_count)).setText(ServerDataMatcher.matchCount(unreadNotice));
            //未读消息数
            int emcount = EMChatManager.getInstance().getUnreadMsgsCount();

            MainActivity activity = (MainActivity) getActivity();
            if (unreadNotice == 0 && emcount == 0) {
                activity.refreshUnReadUI(false);
            } else {
                activity.refreshUnReadUI(true);
            }
        }
    }

    /**
     * Stops the spinner and hides its circle so a refresh still pending does not leave the
     * indicator showing while paused.
     */
    @Override
    public void onPause() {
        if (mPullRefreshLayout != null) {
            mPullRefreshLayout.setRefreshing(false);
            // Cancelling here means responses for this tag no longer reach listeners that use the
            // released view.
            mPullRefreshLayout.hiddenCircleView();
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here means responses for this tag no longer reach listeners that use the
        // released view.
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

    /**
     * Only a pull from the top loads data.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            // loadData starts 500 ms after the pull, posted on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have left its activity meanwhile
                    if (getActivity() != null) {
                        loadData();
                    }
                }
            }, 500);
        }
    }

    /**
     * Schedules the first refresh 100 ms after the view is built, so the request goes out about
     * 600 ms after creation (100 ms here plus 500 ms in onRefresh).
     */
    private void onAutoRefresh(){
        if (mPullRefreshLayout != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The spinner is shown by hand because this refresh did not come from a user
                    // pull.
                    mPullRefreshLayout.setRefreshing(true);
                    onRefresh(SwipyRefreshLayoutDirection.TOP);
                }
            }, 100);
        }
    }
}
