/*
 * Binds an information card in two steps. informationCardVerify checks the agreement, card number
 * and phone, then asks the server to send an SMS code. On success it starts a 60-second countdown
 * on the get-code button, driven by mHandler messages. informationCardAdd checks the same input
 * plus a six-character code and sends the bind request. On success it updates the stored user and
 * returns RESULT_OK. Requests are tagged with TAG and pending ticks are queued as messages, so
 * onDestroy can cancel both.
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

import cn.com.renvetra.net.api.ApiInformationCard;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.model.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.util.Constant;
import com.fenbetor.youjiaxing.util.ToastUtils;

/**
 * 绑定信息卡：卡号和手机号先换取短信验证码，再用验证码完成绑定。绑定成功后卡号存入当前用户并以
 * RESULT_OK 返回。
 */
public class InformationCardAddActivity extends BaseActivity {
    /**
     * Also the Volley tag of every request here, so cancelAll(TAG) in onDestroy drops them
     * together.
     */
    public static final String TAG = "InformationCardAddActivity";

    /**
     * A Handler message code, separate from request codes, so sharing the value 1 with
     * REQUEST_CODE_AGREEMENT causes no clash.
     */
    private static final int MSG_VERIFY_CODE = 1;
    private static final int REQUEST_CODE_AGREEMENT = 1;

    private EditText mEditCardNumber;
    private EditText mEditMobile;
    private EditText mEditVerifyCode;
    private TextView mTvVerifyCodeGet;
    private CheckBox mCheckAgreement;

    /**
     * Seconds left before a new code may be requested: set to 60 on a sent code and lowered by
     * each tick.
     */
    private int mCountDownTime;

    /**
     * Created while the activity is constructed on the main thread, so it runs there and the
     * countdown can touch views directly.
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
        setContentView(R.layout.activity_information_card_add);
        ((TextView) findViewById(R.id.tv_title_content)).setText(R.string.title_information_card_info);

        mEditCardNumber = (EditText) findViewById(R.id.edit_information_card_number);
        mEditMobile = (EditText) findViewById(R.id.edit_information_card_mobile);
        mEditVerifyCode = (EditText) findViewById(R.id.edit_information_card_verify_code);
        mTvVerifyCodeGet = (TextView) findViewById(R.id.tv_information_card_verify_code_get);
        mCheckAgreement = (CheckBox) findViewById(R.id.check_information_card_agreement);

        // During a countdown the button is made unclickable, so this cannot start a second request
        // until it ends.
        mTvVerifyCodeGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                informationCardVerify();
            }
        });
        findViewById(R.id.tv_information_card_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InformationCardAddActivity.this, AgreementDescriptionActivity.class);
                intent.putExtra("type", Constant.AgreementType.INFORMATION_CARD_BUNDLE);
                startActivityForResult(intent, REQUEST_CODE_AGREEMENT);
            }
        });
        findViewById(R.id.btn_information_card_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                informationCardAdd();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued tick, so the countdown does not touch the views of a destroyed
        // activity.
        mHandler.removeMessages(MSG_VERIFY_CODE);
        // Cancels pending requests, so their listeners do not run after the screen is gone.
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Agreeing on the agreement screen ticks the box here.
        if (requestCode == REQUEST_CODE_AGREEMENT && resultCode == RESULT_OK) {
            mCheckAgreement.setChecked(true);
        }
    }

    /**
     * Checks in a fixed order: agreement, then card number, then phone. The first failure shows
     * its toast, focuses the field where there is one, and returns false.
     */
    private boolean validateInput(String cardNumber, String mobile) {
        boolean isValid = false;
        if (!mCheckAgreement.isChecked()) {
            ToastUtils.showToastShort(this, R.string.error_agree_information_card_agreement);
        } else if (TextUtils.isEmpty(cardNumber)) {
            ToastUtils.showToastShort(this, R.string.error_information_card_number);
            focusEditText(mEditCardNumber);
        } else if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            // Reuses the login screen's error text for a bad phone number.
            ToastUtils.showToastShort(this, R.string.error_login_name);
            focusEditText(mEditMobile);
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * 卡号和手机号验证，成功后服务端发送短信验证码
     */
    private void informationCardVerify() {
        String cardNumber = mEditCardNumber.getText().toString().trim();
        String mobile = mEditMobile.getText().toString().trim();
        if (validateInput(cardNumber, mobile)) {
            ApiInformationCard api = new ApiInformationCard();
            api.informationCardVerify(this, TAG, cardNumber, mobile,
                    new Response.Listener<ApiInformationCard.InformationCardVerifyResponse>() {
                        @Override
                        public void onResponse(ApiInformationCard.InformationCardVerifyResponse response) {
                            // Sends the first tick at once; it lowers 60 to 59, so the button
                            // shows 59 immediately.
                            if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                mCountDownTime = 60;
                                mHandler.sendEmptyMessage(MSG_VERIFY_CODE);
                            } else {
                                // Any other code, with the server's message, goes to the shared
                                // handler in the base activity.
                                serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            volleyResponseHandle(error);
                        }
                    });
        }
    }

    /**
     * 用短信验证码绑定信息卡
     */
    private void informationCardAdd() {
        // Final because the response listener reads it as a fallback card number.
        final String cardNumber = mEditCardNumber.getText().toString().trim();
        String mobile = mEditMobile.getText().toString().trim();
        String verifyCode = mEditVerifyCode.getText().toString().trim();
        if (!validateInput(cardNumber, mobile)) {
            return;
        }
        // The code must be exactly six characters; digits are not checked.
        if (TextUtils.isEmpty(verifyCode) || verifyCode.length() != 6) {
            ToastUtils.showToastShort(this, R.string.error_verify_code);
            focusEditText(mEditVerifyCode);
            return;
        }
        // The loading dialog is hidden in both the response and error listeners below.
        showLoadingDialog(R.string.loading_add, false);
        ApiInformationCard api = new ApiInformationCard();
        // Only the verification code is sent; the card number and phone are checked here but are
        // not part of this request.
        api.informationCardAdd(this, TAG, verifyCode, new Response.Listener<ApiInformationCard.InformationCardAddResponse>() {
            @Override
            public void onResponse(ApiInformationCard.InformationCardAddResponse response) {
                hideLoadingDialog();
                if (response.getRetCode() == ResponseCode.STATUS_OK) {
                    // The server's card number wins; the typed one is used when it sends none.
                    User user = UserManager.getInstance().getUser(InformationCardAddActivity.this);
                    user.setCard(TextUtils.isEmpty(response.getKh()) ? cardNumber : response.getKh());
                    // The driver number changes only when the server sends one; otherwise the
                    // stored value stays.
                    if (!TextUtils.isEmpty(response.getDriverNo())) {
                        user.setDriverNo(response.getDriverNo());
                    }
                    // Saves the updated user before returning, so the caller reads the new card at
                    // once.
                    UserManager.getInstance().updateUser(InformationCardAddActivity.this, user);
                    // Only a successful bind gives RESULT_OK; leaving any other way keeps the
                    // default cancelled result.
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
        });
    }

    /**
     * Called once per tick from mHandler. While time is left, it keeps the button disabled, shows
     * the seconds and queues the next tick 1000 ms later. At zero it restores the button. From 60,
     * the button shows 59 at once, 1 after 58 seconds, and resets after 59.
     */
    private void verifyCodeCountDown() {
        mCountDownTime--;
        int padding = getResources().getDimensionPixelSize(R.dimen.verify_code_get_padding);
        if (mCountDownTime > 0) {
            mTvVerifyCodeGet.setClickable(false);
            mTvVerifyCodeGet.setBackgroundResource(R.drawable.verify_code_get_focused);
            mTvVerifyCodeGet.setText(String.format(getString(R.string.format_verify_code_get), mCountDownTime));
            // Padding is set again after the background change, because a new background drawable
            // can replace the view's padding.
            mTvVerifyCodeGet.setPadding(padding, 0, padding, 0);
            mHandler.sendEmptyMessageDelayed(MSG_VERIFY_CODE, 1000);
        } else {
            mTvVerifyCodeGet.setClickable(true);
            mTvVerifyCodeGet.setBackgroundResource(R.drawable.verify_code_get_normal);
            mTvVerifyCodeGet.setText(R.string.desc_verify_code_get);
            mTvVerifyCodeGet.setPadding(padding, 0, padding, 0);
            // Clears any tick still queued, so the countdown ends here.
            mHandler.removeMessages(MSG_VERIFY_CODE);
        }
    }
}
