/*
 * Lets the user compose a forum topic with a title, body and images, either editing a topic passed
 * in the intent extra "topic" or writing a new one, which may be pre-filled from a saved draft.
 * Images are uploaded one at a time as they are picked from the camera or gallery. Their server
 * URLs collect in mImgs and are sent as one comma-joined string. Leaving a non-empty new topic
 * offers a save-draft or discard menu. Sending checks title and content, calls update or publish,
 * then optionally shares to QQ or Sina Weibo before finishing. Keyboard-state callbacks and the
 * emoji button share one flag that decides whether the tool bar and emoji panel are shown.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiDraft;
import cn.com.renvetra.net.api.ApiTopic;
import cn.com.renvetra.net.api.ApiUpload;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.TopicDetail;
import cn.com.renvetra.net.model.User;
import cn.com.renvetra.net.thirdparty.ShareListener;
import cn.com.renvetra.net.thirdparty.api.qq.ApiQQ;
import cn.com.renvetra.net.thirdparty.api.sina.ApiSina;
import cn.com.renvetra.net.thirdparty.model.WebPageMsg;
import cn.com.renvetra.net.upload.UploadError;
import cn.com.renvetra.net.upload.UploadListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.fragment.PhotoSelectFragment;
import com.fenbetor.youjiaxing.listener.OnMenuClickListener;
import com.fenbetor.youjiaxing.util.ToastUtils;
import com.fenbetor.youjiaxing.util.Utils;
import com.fenbetor.youjiaxing.widget.SoftKeyboardStateHelper;
import com.fenbetor.youjiaxing.widget.TextWatcherLength;

import java.io.File;
import java.util.ArrayList;

public class TopicPublishActivity extends BaseActivity implements View.OnClickListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        EmojiconGridFragment.OnEmojiconClickedListener,SoftKeyboardStateHelper.SoftKeyboardStateListener, OnMenuClickListener {
    public static final String TAG = "TopicPublishActivity";
    /**
     * addImg compares this limit with mImgs before opening the picker menu, so once 12 URLs are
     * held the menu is no longer offered and a toast is shown instead.
     */
    public static final int IMGS_MAX_SIZE = 12;

    private ImageMenuPopupView mMenu;
    private CommonMenuPopupView mCommonMenu;

    private PhotoSelectFragment mPhotoFragment;
    private EmojiconEditText mEditTitle;
    private EmojiconEditText mEditContent;
    private FrameLayout mEmojiLayout;
    private View mEmojiButton;
    private View mToolLayout;
    private ImageView emtionView;
    private ImageView ivShareQQ;
    private ImageView ivShareSina;

    private SoftKeyboardStateHelper mKeyboardHelper;
    /**
     * 用于编辑帖子
     */
    private TopicDetail mTopic;
    /**
     * Holds the server URLs of the images in the order they were added, starting with any URLs
     * from the edited topic or draft. The first entry becomes the share image, and the whole list
     * is what imgsToString sends and what a saved draft stores.
     */
    private ArrayList<String> mImgs = new ArrayList<>();
    /**
     * Slot index remembered by addImg so that a later upload success tells the photo fragment
     * which slot to fill.
     */
    private int mPos;
    /**
     * True only when the intent carried a topic. It selects update instead of publish and turns
     * off all draft saving and clearing.
     */
    private boolean isEditState = false;
    /**
     * 是否显示表情布局
     */
    private boolean isShowEmojiLayout = false;
    
    /**
     * Holds one of the SHARE_ constants and starts as SHARE_NOT (0). The two share buttons toggle
     * it, so at most one target is ever selected, and topicSend passes it on for use after a
     * successful send.
     */
    private int shareType;
    private static final int SHARE_NOT = 0; // 不分享
    private static final int SHARE_QQ = 1; // 分享到qq
    private static final int SHARE_SINA = 2; // 分享到新浪微博

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_publish);
        initTitle();
        setUpView();
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.tv_title_content)).setText(R.string.text_topic_send);
        ImageView ivTopicSend = (ImageView) findViewById(R.id.iv_topic_send);
        ivTopicSend.setOnClickListener(this);
    }

    private void setUpView() {
        // A topic extra means edit mode. Without it, a stored draft is tried further down.
        mTopic = (TopicDetail) getIntent().getSerializableExtra("topic");
        if(mTopic != null)
            isEditState = true;
        mEmojiLayout = (FrameLayout) findViewById(R.id.emojicons);
        mEmojiButton = findViewById(R.id.iv_emoji);
        mToolLayout = findViewById(R.id.ll_intput);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(false))
                .commit();
        mEditTitle = (EmojiconEditText) findViewById(R.id.et_topic_title);
        mEditContent = (EmojiconEditText) findViewById(R.id.et_topic_content);
        // The title watcher is given 60 and the content watcher 4000, each bound to its own field.
        mEditTitle.addTextChangedListener(new TextWatcherLength(mEditTitle, 60));
        mEditContent.addTextChangedListener(new TextWatcherLength(mEditContent, 4000));
        
        ivShareSina = (ImageView) findViewById(R.id.iv_share_sina);
        ivShareSina.setOnClickListener(this);
        ivShareQQ = (ImageView) findViewById(R.id.iv_share_qq);
        ivShareQQ.setOnClickListener(this);
        emtionView = (ImageView) findViewById(R.id.iv_emoji);
        emtionView.setOnClickListener(this);
        // Only new topics load a draft. When one exists, mTopic becomes non-null and bindData
        // fills the fields from it, but isEditState stays false, so sending still publishes a new
        // topic.
        if (!isEditState)
            mTopic = new ApiDraft().getDraft(this);
        // The fragment starts with the existing topic's or draft's image URLs, or null when there
        // is neither.
        mPhotoFragment = PhotoSelectFragment.newInstance(mTopic == null ? null : mTopic.getResourceUrls());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.photo_container, mPhotoFragment).commit();

        mMenu = new ImageMenuPopupView(this, getString(R.string.text_topic_photo_select));

        mKeyboardHelper = new SoftKeyboardStateHelper(getWindow().getDecorView());
        mKeyboardHelper.addSoftKeyboardStateListener(this);

        // Exit menu for unsaved new topics. onMenuClick handles its first two positions: 0 saves a
        // draft and 1 discards.
        mCommonMenu = new CommonMenuPopupView(this, getString(R.string.text_exit_edit),
                getResources().getStringArray(R.array.menu_exit_edit_topic), this);
        
        bindData();
    }

    private void bindData() {
        // Runs for an edited topic and for a loaded draft alike, so both switch the title bar to
        // the edit string.
        if (mTopic != null) {
            ((TextView) findViewById(R.id.tv_title_content)).setText(R.string.text_topic_edit);
            mEditTitle.setText(mTopic.getTitle());
            // Puts the cursor at the end of the restored title.
            mEditTitle.setSelection(mTopic.getTitle().length());
            mEditContent.setText(mTopic.getContent());
            if (mTopic.getResourceUrls() != null && mTopic.getResourceUrls().size() > 0) {
                mImgs.addAll(mTopic.getResourceUrls());
            }
        }
    }


    /**
     * 添加图片
     */
    public void addImg(int pos) {
        // The keyboard is closed before the picker menu slides in.
        Utils.colseInputMethod(this, getWindow());
        if (mImgs.size() < IMGS_MAX_SIZE) {
            mPos = pos;
            mMenu.slideShowMenu(getWindow());
        } else
            ToastUtils.showToastShort(this, "最多添加" + TopicPublishActivity.IMGS_MAX_SIZE + "张图片");
    }

    /**
     * 删除图片
     * @param pos
     */
    public void removeImg(int pos) {
        mImgs.remove(pos);
    }
    
    /**
     * 获得当前的图片数量
     * @return
     */
    public int getImageCount() {
        return mImgs.size();
    }
    
    /**
     * 点击事件监听器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share_sina:
                // Pressing Sina selects it, or deselects it if it was already chosen. Either way
                // the QQ icon is reset, so the icons always match the single stored choice.
                shareType =  shareType != SHARE_SINA ? SHARE_SINA : SHARE_NOT;
                if(shareType == SHARE_SINA){
                    ivShareSina.setImageResource(R.mipmap.ic_share_sina_s);
                    ivShareQQ.setImageResource(R.mipmap.ic_share_qq);
                }else{// SHARE_NOT
                    ivShareSina.setImageResource(R.mipmap.ic_share_sina);
                    ivShareQQ.setImageResource(R.mipmap.ic_share_qq);
                }
                break;

            case R.id.iv_share_qq:
                // Same toggle for QQ, which always resets the Sina icon.
                shareType =  shareType != SHARE_QQ?  SHARE_QQ : SHARE_NOT;
                if(shareType == SHARE_QQ){
                    ivShareSina.setImageResource(R.mipmap.ic_share_sina);
                    ivShareQQ.setImageResource(R.mipmap.ic_share_qq_s);
                }else{//SHARE_NOT
                    ivShareSina.setImageResource(R.mipmap.ic_share_sina);
                    ivShareQQ.setImageResource(R.mipmap.ic_share_qq);
                }
            	break;
            case R.id.iv_emoji:// 点击表情控制器
                // Flip the flag before toggling the keyboard. When the keyboard then closes,
                // onSoftKeyboardClosed sees true and shows the emoji panel. If the keyboard opens
                // instead, onSoftKeyboardOpened resets the flag.
                isShowEmojiLayout = isShowEmojiLayout ? false : true;
                optionInputMethod();
                break;
            case R.id.iv_title_back:
                onClickBack(v);
                break;
            case R.id.iv_topic_send:
                topicSend(shareType);
                break;
        }
    }

    /**
     * 点击返回按钮
     */
    @Override
    public void onClickBack(View v) {
        Utils.colseInputMethod(this, getWindow());
        String topicTitle = mEditTitle.getText().toString().trim();
        String topicContent = mEditContent.getText().toString().trim();
        // The draft menu appears only for a new topic with at least one image or a non-blank title
        // or body. Edits always close directly without touching drafts.
        if (!isEditState && (mImgs.size() != 0 || !TextUtils.isEmpty(topicTitle)
                || !TextUtils.isEmpty(topicContent)))
            mCommonMenu.slideShowMenu(getWindow());
        else {
            // Leaving a new topic with everything empty also wipes any stored draft, so an emptied
            // draft does not come back next time.
            if (!isEditState && mImgs.size() == 0 && TextUtils.isEmpty(topicTitle)
                    && TextUtils.isEmpty(topicContent))
                new ApiDraft().clearDraft(this);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照上传
        if (requestCode == ImageMenuPopupView.REQUEST_CAMERA
                && resultCode == RESULT_OK)
            uploadPic(Uri.fromFile(mMenu.getCameraFile()));
            // 相册上传
        else if (requestCode == ImageMenuPopupView.REQUEST_PICK
                && resultCode == RESULT_OK)
            uploadPic(data.getData());
    }

    /**
     * 上传图片
     *
     * @param imgUri
     */
    private void uploadPic(Uri imgUri) {
        showLoadingDialog(R.string.loading_upload_pic, false);
        String fileName = Utils.getPicFileName("'topic'_yyyyMMdd_HHmmss");
        ApiUpload apiUpload = new ApiUpload();
        // On success the server URL is appended to mImgs. The fragment is shown the local temp
        // file as a file URI when one is given, otherwise the server URL. On failure only a toast
        // appears, and mImgs is unchanged.
        apiUpload.uploadPic(true, this, imgUri, fileName, new UploadListener() {
            @Override
            public void onSuccess(String serverUrl, String tempLoaclUrl) {
                hideLoadingDialog();
                mImgs.add(serverUrl);
                mPhotoFragment.updatePhoto(mPos, tempLoaclUrl != null ?
                        Uri.fromFile(new File(tempLoaclUrl)).toString() :
                        serverUrl);
            }

            @Override
            public void onError(UploadError error) {
                hideLoadingDialog();
                ToastUtils.showToastShort(TopicPublishActivity.this, R.string.error_upload_pic_failed);
            }
        });
    }

    /**
     * 切换软键盘
     */
    private void optionInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the keyboard; its open/close callbacks then set the panel visibility.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the tool bar is visible, back key events are consumed here and only hide the tool
        // bar and emoji panel, so onKeyDown and the exit logic are not reached.
        if (mToolLayout.getVisibility() == View.VISIBLE && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mEmojiLayout.setVisibility(View.GONE);
            mToolLayout.setVisibility(View.GONE);
            return true;
        }
        return super.dispatchKeyEvent(event);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // An active shake mode on the photo grid is ended first, and the press goes no
            // further.
            if (mPhotoFragment.isShaking())
                mPhotoFragment.endItemShake();
            else {
                String topicTitle = mEditTitle.getText().toString().trim();
                String topicContent = mEditContent.getText().toString().trim();
                // Same rule as onClickBack. When the menu is shown, the method returns false
                // without calling super, so this press does not close the activity.
                if (!isEditState && (mImgs.size() != 0 || !TextUtils.isEmpty(topicTitle)
                        || !TextUtils.isEmpty(topicContent)))
                    mCommonMenu.slideShowMenu(getWindow());
                else {
                    if (!isEditState && mImgs.size() == 0 && TextUtils.isEmpty(topicTitle)
                            && TextUtils.isEmpty(topicContent))
                        new ApiDraft().clearDraft(this);
                    return super.onKeyDown(keyCode, event);
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 发帖
     */
    private void topicSend(final int type) {
        // Falls back to -1 when the caller gave no group id. The id is only used when publishing.
        long groupId = getIntent().getLongExtra("groupId", -1);
        String topicTitle = mEditTitle.getText().toString().trim();
        String topicContent = mEditContent.getText().toString().trim();

        // Title and content are both required; images are optional.
        if (TextUtils.isEmpty(topicTitle)) {
            ToastUtils.showToastShort(this, R.string.error_topic_title);
            return;
        }
        if (TextUtils.isEmpty(topicContent)) {
            ToastUtils.showToastShort(this, R.string.error_topic_content);
            return;
        }
        showLoadingDialog(isEditState ? R.string.loading_update_topic : R.string.loading_publish_topic, false);
        ApiTopic apiTopic = new ApiTopic();
        // The update sends the existing topic id. On success the returned post is handed back to
        // the caller under "topic" in the result intent before any sharing.
        if (isEditState)
            apiTopic.topicUpdate(this, TAG, mTopic.getId(), topicTitle,
                    topicContent, imgsToString(), new Response.Listener<ApiTopic.TopicDetailResponse>() {
                        @Override
                        public void onResponse(ApiTopic.TopicDetailResponse response) {
                            hideLoadingDialog();
                            if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                // Replaces mTopic with the server copy, which the share messages
                                // then read.
                                mTopic = response.getPost();
                                Intent data = new Intent();
                                data.putExtra("topic", mTopic);
                                setResult(RESULT_OK, data);
                                shareToThirdParty(type);
                            } else {
                                serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideLoadingDialog();
                            volleyResponseHandle(error);
                        }
            });
        else {
            // On success the publish path adds one to the stored user's publish count, clears the
            // draft and sets RESULT_OK without data.
            apiTopic.publishTopic(this, TAG, groupId, topicTitle, topicContent,
                    imgsToString(), new Response.Listener<ApiTopic.TopicDetailResponse>() {
                        @Override
                        public void onResponse(ApiTopic.TopicDetailResponse response) {
                            hideLoadingDialog();
                            if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                mTopic = response.getPost();
                                User user = UserManager.getInstance().getUser(TopicPublishActivity.this);
                                user.setPublishTopicCount(user.getPublishTopicCount() + 1);
                                UserManager.getInstance().updateUser(TopicPublishActivity.this, user);
                                new ApiDraft().clearDraft(TopicPublishActivity.this);
                                setResult(RESULT_OK);
                                shareToThirdParty(type);
                            } else {
                                serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideLoadingDialog();
                            volleyResponseHandle(error);
                        }
                    });
        }
    }

    /**
     * 将数组转化为字符串
     *
     * @return
     */
    private String imgsToString() {
        // Joins the URLs with commas and no trailing separator. For example, ["a","b","c"] gives
        // "a,b,c", a single URL gives just that URL, and an empty list gives null rather than "".
        String result;
        if (mImgs.size() == 0)
            result = null;
        else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mImgs.size(); i++) {
                sb.append(mImgs.get(i));
                if (i != mImgs.size() - 1)
                    sb.append(",");
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Left empty, so the emoji panel's backspace does not delete anything.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // The emoji goes into whichever field has focus. If neither field is focused, it is
        // dropped.
        if(mEditTitle.hasFocus()) {
                EmojiconsFragment.input(mEditTitle, emojicon);
        } else if(mEditContent.hasFocus())
            EmojiconsFragment.input(mEditContent, emojicon);
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        // An open keyboard always shows the tool bar, hides the emoji panel and clears the flag,
        // so the next close hides both unless the emoji button sets the flag again.
        mToolLayout.setVisibility(View.VISIBLE);
        mEmojiLayout.setVisibility(View.GONE);

        isShowEmojiLayout = false;
    }

    @Override
    public void onSoftKeyboardClosed() {
        // The close callback shows or hides the tool bar and emoji panel together, based on the
        // flag.
        if (isShowEmojiLayout) {
            mToolLayout.setVisibility(View.VISIBLE);
            mEmojiLayout.setVisibility(View.VISIBLE);
        } else {
            mToolLayout.setVisibility(View.GONE);
            mEmojiLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onMenuClick(int pos, Bundle bundle) {
        // Position 0 saves a draft and closes. If title, content and images are all empty, it only
        // shows a toast and stays open. Position 1 clears any draft and closes.
        if (pos == 0) {
            String topicTitle = mEditTitle.getText().toString().trim();
            String topicContent = mEditContent.getText().toString().trim();
            if (TextUtils.isEmpty(topicTitle) && TextUtils.isEmpty(topicContent)
                    && (mImgs == null || mImgs.size() == 0))
                ToastUtils.showToastShort(this, R.string.text_draft_no);
            else {
                // 保存草稿
                TopicDetail detail = new TopicDetail();
                detail.setTitle(topicTitle);
                detail.setContent(topicContent);
                // The draft stores the current image URL list, so reopening restores the uploaded
                // images by URL.
                detail.setResourceUrls(mImgs);
                new ApiDraft().saveDraft(this, detail);
                ToastUtils.showToastShort(this, R.string.text_draft_save_success);
                finish();
            }
        } else if (pos == 1) {
            new ApiDraft().clearDraft(this);
            finish();
        }
    }
    
    /**
     * Builds the Sina message off the main thread because it may fetch the first image as a
     * bitmap. Sharing and finishing then run in onPostExecute on the UI thread.
     */
    private class SinaShareSyncTask extends AsyncTask<Void, Void, WebPageMsg> {
        @Override
        protected WebPageMsg doInBackground(Void... voids) {
            return getSinaShareMsg();
        }

        @Override
        protected void onPostExecute(WebPageMsg webPageMsg) {
            super.onPostExecute(webPageMsg);
            appShareSina(webPageMsg);
            finish();
        }
    }
    
    /**
     * 分享到第三方
     */
    private void shareToThirdParty(int type) {
        // If the response carried no post, mTopic is null here and nothing happens, so the
        // activity stays open even though the result was already set.
        if (mTopic != null) {
            if(SHARE_QQ == type){// QQ
                appShareQQ();
                // QQ sharing is started and the activity finishes right away. Sina finishes from
                // the async task after its message is built, and no share target means finishing
                // immediately.
                finish();
            }else if(SHARE_SINA == type){// sina
                new SinaShareSyncTask().execute();
            }else{
                finish();
            }
        }
    }
    
    /**
     * 分享到QQ
     */
    private void appShareQQ() {
        new ApiQQ(this).share(this, getQQShareMsg(), ApiQQ.SHARE_QQ, new ShareListener() {
            @Override
            public void onSuccess(int shareType) {
                ToastUtils.showToastShort(TopicPublishActivity.this, R.string.error_share_successed);
            }

            @Override
            public void onError(int shareType, String code, String msg) {
                ToastUtils.showToastShort(TopicPublishActivity.this, R.string.error_share_failed);
            }
        });
    }
    
    /**
     * 分享到新浪微博
     * @param webPageMsg
     *          the object of webPageMsg
     */
    private void appShareSina(WebPageMsg webPageMsg) {
        new ApiSina(this).share(this, webPageMsg, ApiSina.SHARE_SINA, new ShareListener() {
            /** 操作成功 */
            @Override
            public void onSuccess(int shareType) {
                ToastUtils.showToastShort(TopicPublishActivity.this, R.string.error_share_successed);
            }

            /** 操作失败 */
            @Override
            public void onError(int shareType, String code, String msg) {
                ToastUtils.showToastShort(TopicPublishActivity.this, R.string.error_share_failed);
            }
        });
    }
    
    /**
     * 获取新浪分享消息对象
     * @return
     */
    private WebPageMsg getSinaShareMsg() {
        // Called from doInBackground. The link is the share URL template formatted with the topic
        // id, and the bitmap is loaded from the first image URL, falling back to the launcher icon
        // when there are no images.
        final WebPageMsg webPage = new WebPageMsg();
        webPage.setAppName(getString(R.string.app_name));

        webPage.setTitle(mTopic.getTitle());
        webPage.setDesc(mTopic.getContent());
        webPage.setUrl(String.format(UrlConstant.topicShare(), mTopic.getId()));
        Bitmap bitmap;
        if(mImgs.size() != 0)
            bitmap = Utils.getBitmap(mImgs.get(0));
        else
            bitmap = ((BitmapDrawable)getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
        webPage.setBitmap(bitmap);
        return webPage;
    }
    
    /**
     * 获取QQ分享消息对象
     * @return
     */
    private WebPageMsg getQQShareMsg() {
        final WebPageMsg webPage = new WebPageMsg();
        webPage.setAppName(getString(R.string.app_name));

        webPage.setTitle(mTopic.getTitle());
        webPage.setDesc(mTopic.getContent());
        webPage.setUrl(String.format(UrlConstant.topicShare(), mTopic.getId()));
        // QQ gets the first image as a URL instead of a bitmap, or null when there are no images,
        // so no background work is needed.
        webPage.setImgUrl(mImgs.size() == 0 ? null : mImgs.get(0));
        return webPage;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels all requests tagged with TAG so that no publish or update callbacks run after
        // the activity is destroyed.
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

}
