/*
 * Handles sign-up with a phone number, a password and a verification code. Requesting a code
 * checks the agreement, phone and password and then calls registerVerify. On success it starts a
 * countdown that the Handler drives once a second, and the request button stays unclickable
 * meanwhile. Registering checks all four inputs, sends the MD5 of the password and stores the
 * returned user through UserManager. It then fetches the forum profile with getBBSUser, copies it
 * into the stored user and finishes with RESULT_OK. Every request is tagged with TAG, so onDestroy
 * can cancel them all along with any pending countdown tick.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiUser;
import cn.com.renvetra.net.api.BaseResponse;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.model.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.util.MD5;
import com.fenbetor.youjiaxing.util.ToastUtils;

public class RegisterActivity extends BaseActivity {
    public static final String TAG = "RegisterActivity";
    /**
     * The only message the Handler reacts to; each one advances the countdown by one second.
     */
    private static final int MSG_VERIFY_CODE = 1;
    private static final int REQUEST_CODE_USER_USE = 1;

    private EditText mEditName;
    private EditText mEditPsw;
    private EditText mEditVerifyCode;
    private TextView mTvVerifyCodeGet;
    private CheckBox mCheckAgreement;
    /**
     * Seconds left before a new code may be requested; set to 60 after a successful code request
     * and decremented on every tick.
     */
    private int mCountDownTime;

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * activity, the main thread, and may update views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_VERIFY_CODE) {
                verifyCodeCountDown();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ((TextView) findViewById(R.id.tv_title_content)).setText(R.string.title_register);
        mEditName = (EditText) findViewById(R.id.edit_register_name);
        mEditPsw = (EditText) findViewById(R.id.edit_register_psw);
        mEditVerifyCode = (EditText) findViewById(R.id.edit_verify_code);
        mTvVerifyCodeGet = (TextView) findViewById(R.id.tv_verify_code_get);
        mCheckAgreement = (CheckBox) findViewById(R.id.check_agreement);
        findViewById(R.id.tv_verify_code_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerVerifyCode();
            }
        });
        findViewById(R.id.tv_user_use_description).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, AgreementDescriptionActivity.class);
                intent.putExtra("type", "user_use");
                startActivityForResult(intent, REQUEST_CODE_USER_USE);
            }
        });
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown chain so no tick touches the views of a destroyed activity;
        // cancelAll(TAG) drops pending Volley requests so their listeners are not delivered
        // afterwards.
        mHandler.removeMessages(MSG_VERIFY_CODE);
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and, for a field,
     * moves focus to it. The agreement must be checked, the phone exactly 11 characters long and
     * the password 6 to 24 characters long. For example, a 5-character password fails and focuses
     * the password field, while 24 characters passes.
     */
    private boolean validateInput(boolean bAgreement, String phoneNum, String psw) {
        boolean isValid = false;
        if (!bAgreement) {
            ToastUtils.showToastShort(this, R.string.error_agreement_user_use_description);
        }else if (TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11) {
            ToastUtils.showToastShort(this, R.string.error_login_name);
            focusEditText(mEditName);
        } else if (TextUtils.isEmpty(psw) || psw.length() < 6 || psw.length() > 24) {
            ToastUtils.showToastShort(this, R.string.error_login_psw);
            focusEditText(mEditPsw);
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Adds a fourth rule: the verification code must be exactly 6 characters. It is checked only
     * when the first three rules pass, so at most one toast appears.
     */
    private boolean validateInput(boolean bAgreement, String phoneNum, String psw, String verifyCode) {
        boolean isValid = false;
        if (validateInput(bAgreement, phoneNum, psw)) {
            if (TextUtils.isEmpty(verifyCode) || verifyCode.length() != 6) {
                ToastUtils.showToastShort(this, R.string.error_verify_code);
                focusEditText(mEditVerifyCode);
            } else {
                isValid = true;
            }

        }
        return isValid;
    }

    /**
     * No code is needed yet, so this uses the three-argument check; inputs are trimmed first, so
     * surrounding spaces do not count toward the lengths.
     */
    private void registerVerifyCode() {
        boolean bAgreement = mCheckAgreement.isChecked();
        String phoneNum = mEditName.getText().toString().trim();
        String psw = mEditPsw.getText().toString().trim();

        if (validateInput(bAgreement, phoneNum, psw)) {
            ApiUser apiUser = new ApiUser();
            apiUser.registerVerify(this, TAG, phoneNum, new Response.Listener<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse baseResponse) {
                    if (baseResponse.getRetCode() == ResponseCode.STATUS_OK) {
                        // The immediate message below decrements before displaying, so the button
                        // first shows 59.
                        mCountDownTime = 60;
                        // Clearing any queued tick first means a second successful request
                        // restarts the countdown instead of running two chains at double speed.
                        mHandler.removeMessages(MSG_VERIFY_CODE);
                        mHandler.sendEmptyMessage(MSG_VERIFY_CODE);
                    } else {
                        // Return codes other than OK go to serviceResponseHandle with the server's
                        // message; transport failures go to volleyResponseHandle below.
                        serviceResponseHandle(baseResponse.getRetCode(), baseResponse.getRetInfo());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyResponseHandle(volleyError);
                }
            });
        }
    }

    private void register() {
        String phoneNum = mEditName.getText().toString().trim();
        String psw = mEditPsw.getText().toString().trim();
        String verifycode = mEditVerifyCode.getText().toString().trim();
        boolean bAgreement = mCheckAgreement.isChecked();

        if (validateInput(bAgreement, phoneNum, psw, verifycode)) {
            // Not cancelable, and it stays up across both requests; it is hidden on every failure
            // branch and when the getBBSUser response arrives.
            showLoadingDialog(R.string.loading_register, false);
            ApiUser apiUser = new ApiUser();
            apiUser.register(this, TAG, phoneNum, MD5.encodeMD5String(psw), verifycode,
                    new Response.Listener<ApiUser.LoginResponse>() {

                        @Override
                        public void onResponse(ApiUser.LoginResponse response) {
                            if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                // The user is stored before the profile request because getBBSUser
                                // reads it back from UserManager to fill in the remaining fields.
                                UserManager.getInstance().addUser(response.getAppUser(), RegisterActivity.this);
                                getBBSUser();
                            } else {
                                hideLoadingDialog();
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

    private void getBBSUser() {
        ApiUser apiUser = new ApiUser();
        apiUser.getBBSUser(this, TAG, new Response.Listener<ApiUser.GetBBSUserResponse>() {

                    @Override
                    public void onResponse(ApiUser.GetBBSUserResponse response) {
                        // Hidden before the return code is checked, so it closes on both success
                        // and failure.
                        hideLoadingDialog();
                        if (response.getRetCode() == ResponseCode.STATUS_OK) {
                            // The fields copied from the forum profile overwrite those on the
                            // stored user, which is then saved again through updateUser.
                            User user = UserManager.getInstance().getUser(RegisterActivity.this);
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
                            user.setFavoriteCount(response.getFavoriteCount());
                            user.setFollowCount(response.getFollowCount());
                            user.setPublishTopicCount(response.getEmitPostCount());
                            user.setReplyTopicCount(response.getReplyPostCount());
                            user.setCollectionCount(response.getCollectPostCount());

                            UserManager.getInstance().updateUser(RegisterActivity.this, user);
                            ToastUtils.showToastShort(RegisterActivity.this,
                                    response.getRetInfo() + "注册成功！");
                            setResult(RESULT_OK);
                            finish();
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
                }
        );
    }

    /**
     * Each tick decrements first. While time remains, it shows the seconds left, keeps the button
     * unclickable and schedules the next tick 1000 ms later. For example, after a reset to 60, the
     * ticks show 59 down to 1, and the 60th tick reaches 0 and restores the normal label.
     */
    private void verifyCodeCountDown() {
        mCountDownTime--;
        if (mCountDownTime > 0) {
            mTvVerifyCodeGet.setClickable(false);
            mTvVerifyCodeGet.setBackgroundResource(R.drawable.verify_code_get_focused);
            mTvVerifyCodeGet.setText(String.format(getString(R.string.format_verify_code_get), mCountDownTime));
            // Padding is set again after setBackgroundResource, since swapping the background
            // drawable can replace the view's padding with the drawable's own.
            mTvVerifyCodeGet.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.verify_code_get_padding),
                    0,
                    getResources().getDimensionPixelSize(R.dimen.verify_code_get_padding),
                    0
            );
            mHandler.sendEmptyMessageDelayed(MSG_VERIFY_CODE, 1000);
        } else {
            mTvVerifyCodeGet.setClickable(true);
            mTvVerifyCodeGet.setBackgroundResource(R.drawable.verify_code_get_normal);
            mTvVerifyCodeGet.setText(R.string.desc_verify_code_get);
            mTvVerifyCodeGet.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.verify_code_get_padding),
                    0,
                    getResources().getDimensionPixelSize(R.dimen.verify_code_get_padding),
                    0
            );
            // Drops any queued tick so the chain ends here.
            mHandler.removeMessages(MSG_VERIFY_CODE);
        }
    }
}
