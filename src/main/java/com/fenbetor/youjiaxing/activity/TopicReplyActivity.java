/*
 * Lets the user write a reply to a topic, with text, emoji and one picture, and hands the result
 * back to the caller. The starting text, picture url and title come from intent extras. The
 * picture menu starts the camera or gallery, onActivityResult uploads the chosen image, and the
 * uploaded url is kept as the picture view's tag. The emoji panel and the soft keyboard take turns
 * on screen: isShowEmojiLayout records the panel state the user asked for, and the keyboard
 * callbacks show or hide the panel to match it.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiUpload;
import cn.com.renvetra.net.upload.UploadError;
import cn.com.renvetra.net.upload.UploadListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.util.ToastUtils;
import com.fenbetor.youjiaxing.util.Utils;
import com.fenbetor.youjiaxing.widget.SoftKeyboardStateHelper;
import com.fenbetor.youjiaxing.widget.TextWatcherLength;

import java.io.File;

public class TopicReplyActivity extends BaseActivity implements View.OnClickListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        EmojiconGridFragment.OnEmojiconClickedListener, SoftKeyboardStateHelper.SoftKeyboardStateListener {

    private TextView mTvTitle;
    private EmojiconEditText mEditContent;
    private ImageView mIvEmotion;
    private ImageView mIvSelect;
    private ImageMenuPopupView mMenu;
    private DisplayImageOptions mOptions;
    /**
     * The panel state chosen with the smiley button, kept apart from the panel's visibility; the
     * keyboard callbacks read it to decide whether the panel comes back when the keyboard closes.
     */
    private boolean isShowEmojiLayout = false;
    private FrameLayout mEmojiLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_reply);
        setUpView();
    }

    private void setUpView() {
        mMenu = new ImageMenuPopupView(this, getString(R.string.text_topic_photo_select));
        // Shared by the initial picture and every upload preview: a placeholder for an empty or
        // failing url, memory caching, and corners rounded with a radius of 5 pixels.
        mOptions = new DisplayImageOptions.Builder()
               .showImageForEmptyUri(R.mipmap.ic_picture)
               .showImageOnFail(R.mipmap.ic_picture)
               .cacheInMemory(true)
               .displayer(new RoundedBitmapDisplayer(5))
                .build();
        mIvSelect = (ImageView)findViewById(R.id.iv_pic_select);
        mIvSelect.setOnClickListener(this);
        // The picture view's tag carries the url sent on done; it starts from the draft extra,
        // which may be null, meaning no picture yet.
        String url = getIntent().getStringExtra("tempReplyUrls");
        mIvSelect.setTag(url);
        ImageLoader.getInstance().displayImage(url,mIvSelect, mOptions);
        mIvEmotion = (ImageView)findViewById(R.id.iv_emoji);
        mIvEmotion.setOnClickListener(this);
        findViewById(R.id.layout_transparent).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_done).setOnClickListener(this);
        mTvTitle = (TextView)findViewById(R.id.tv_title_content);
        mTvTitle.setText(getIntent().getStringExtra("replyTitle"));
        mEditContent = (EmojiconEditText)findViewById(R.id.edit_topic_reply_content);
        mEditContent.setText(getIntent().getStringExtra("tempReplyConent"));
        // The draft text is set before the watcher is attached, so that setText call does not pass
        // through the watcher.
        mEditContent.addTextChangedListener(new TextWatcherLength(mEditContent, 4000));
        mEmojiLayout = (FrameLayout) findViewById(R.id.layout_emoji);
        // The emoji grid lives in the layout_emoji container; this activity implements its click
        // and backspace listener interfaces.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_emoji, EmojiconsFragment.newInstance(false))
                .commit();
        // Watches the decor view so that onSoftKeyboardOpened and onSoftKeyboardClosed can keep
        // the panel and the keyboard from showing together.
        mKeyboardHelper = new SoftKeyboardStateHelper(getWindow().getDecorView());
        mKeyboardHelper.addSoftKeyboardStateListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.iv_emoji:
                // Second tap: raise the keyboard and drop the panel request; the panel itself is
                // then hidden in onSoftKeyboardOpened.
                if(isShowEmojiLayout) {
                    openInputMethod();
                } else {
                    //点击笑脸之后关闭键盘
                    colseInputMethod();
                    mEmojiLayout.setVisibility(View.VISIBLE);
                }
                isShowEmojiLayout = !isShowEmojiLayout;
                break;
            // The close button and the transparent backdrop both dismiss the screen without a
            // result and without a transition animation.
            case R.id.iv_close:
            case R.id.layout_transparent:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.iv_done:
                String text = mEditContent.getText().toString().trim();
                String urls = (String) mIvSelect.getTag();
                // A reply needs text or a picture; for example, input of only spaces trims to
                // empty, and with no url tag it only shows a toast and the screen stays open.
                if(TextUtils.isEmpty(text) && urls == null) {
                    ToastUtils.showToastShort(this, R.string.error_reply_null);
                    return;
                }

                // Result extras: the topicId passed through from the launching intent, the trimmed
                // text, and the url, which may be null when only text was written.
                Intent intent = new Intent();
                intent.putExtra("topicId", getIntent().getStringExtra("topicId"));
                intent.putExtra("content", text);
                intent.putExtra("urls", urls);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0,0);
                break;
            case R.id.iv_pic_select:
                // The keyboard and the emoji panel are both closed and the panel request is
                // cleared before the menu slides in.
                Utils.colseInputMethod(this, getWindow());
                mEmojiLayout.setVisibility(View.GONE);
                isShowEmojiLayout = false;
                mMenu.slideShowMenu(getWindow());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 0：拍照，9162：相册
        if(requestCode == ImageMenuPopupView.REQUEST_CAMERA && resultCode == RESULT_OK) {
            // REQUEST_CAMERA means a camera shot. The file is the one the menu created before
            // launching the camera.
            uploadPic(Uri.fromFile(mMenu.getCameraFile()));
        }else if(requestCode == ImageMenuPopupView.REQUEST_PICK && resultCode == RESULT_OK) {
            // REQUEST_PICK means gallery. The picked image comes from data.getData().
            uploadPic(data.getData());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // 拦截返回事件
        if (mEmojiLayout.getVisibility() == View.VISIBLE &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Back with the panel open only hides the panel; the event is consumed here so
                // onKeyDown does not close the screen, and a later back press finishes it.
                mEmojiLayout.setVisibility(View.GONE);
                isShowEmojiLayout = false;
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any other back press closes without setting a result, so the caller receives
        // RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            overridePendingTransition(0, 0);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void uploadPic(Uri imgUri) {
        showLoadingDialog(R.string.loading_upload_pic, false);
        String fileName = Utils.getPicFileName("\'topic\'_yyyyMMdd_HHmmss");
        ApiUpload apiUpload = new ApiUpload();
        apiUpload.uploadPic(true, this, imgUri, fileName, new UploadListener() {
            @Override
            public void onSuccess(String url, String tempLoaclUrl) {
                hideLoadingDialog();
                // The remote url goes into the tag for the done button, while the preview prefers
                // the local temp file when the uploader returns one.
                mIvSelect.setTag(url);
                ImageLoader.getInstance().displayImage(tempLoaclUrl != null ? Uri.fromFile(new File(tempLoaclUrl)).toString() : url, mIvSelect, mOptions);
            }

            @Override
            public void onError(UploadError error) {
                // On failure only the dialog is dismissed; the previous tag and preview stay, so
                // an earlier picture would still be sent.
                hideLoadingDialog();
            }
        });
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {

    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Emoji taps are dropped while the text field lacks focus.
        if(mEditContent.hasFocus()) {
            EmojiconsFragment.input(mEditContent, emojicon);
        }
    }

    /**
     * 软键盘状态监听
     */
    private SoftKeyboardStateHelper mKeyboardHelper;

    /**
     * 打开键盘的方法
     */
    private void openInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state; it opens here because the keyboard was
        // closed when the panel was shown.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 关闭键盘
     */
    public void colseInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        // An opening keyboard always hides the panel but leaves isShowEmojiLayout unchanged.
        mEmojiLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSoftKeyboardClosed() {
        // When the keyboard closes, the panel returns only if it is still requested, for example
        // after the smiley tap closed the keyboard to show it.
        if (isShowEmojiLayout) {
            mEmojiLayout.setVisibility(View.VISIBLE);
        } else {
            mEmojiLayout.setVisibility(View.GONE);
        }
    }
}
