/*
 * Third-party login screen. A QQ or Sina tap starts that SDK's login, and its profile is passed to
 * loginThirdParty, which posts it to the app server. On success the returned user is stamped with
 * the login type and stored, getBBSUser fetches the full profile, and a chat-server login runs
 * alongside. getBBSUser merges the profile into the stored user, updates groups, alias and SDK
 * helper, returns RESULT_OK and finishes. Every failure path logs out of whichever SDK client is
 * set. apiQQ and apiSina also route onActivityResult to the right SDK.
 */
package com.fenbetor.youjiaxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiUser;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.model.LoginType;
import cn.com.renvetra.net.model.User;
import cn.com.renvetra.net.thirdparty.LoginListener;
import cn.com.renvetra.net.thirdparty.api.qq.ApiQQ;
import cn.com.renvetra.net.thirdparty.api.sina.ApiSina;
import cn.com.renvetra.net.thirdparty.model.LoginInfo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.tencent.tauth.Tencent;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.YJXSDKHelper;
import com.fenbetor.youjiaxing.controller.GroupManager;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.util.ToastUtils;

/**
 * 功能描述：登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag for the requests made here; onDestroy cancels by it.
     */
    public static final String TAG = "LoginActivity";

    private static final int REQUEST_CODE_REGISTER = 1;

    /**
     * At most one of these two is non-null, because each login method clears the other before
     * creating its own. doLoginError and onActivityResult act on whichever one is set.
     */
    private ApiQQ apiQQ;
    private ApiSina apiSina;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((TextView) findViewById(R.id.tv_title_content)).setText(R.string.desc_button_login);

        findViewById(R.id.tv_login_qq).setOnClickListener(this);
        findViewById(R.id.tv_login_sina).setOnClickListener(this);
        findViewById(R.id.tv_login_weixin).setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // On stop, this cancels by the literal tag "ApiUser", which is separate from TAG; TAG is
        // cancelled only in onDestroy.
        YJXApplication.getRequestQueue().cancelAll("ApiUser");
    }

    private void saveUser(User user) {
        // The user must be stored first, because getBBSUser reads it back through getUser and
        // updates it.
        UserManager.getInstance().addUser(user, this);
        getBBSUser();
    }

    /**
     * 登陆环信
     */
    private void loginEM(String emName, String emPassword) {
        // Runs asynchronously. Its result is only logged, so a failure here does not stop the app
        // login.
        EMChatManager.getInstance().login(emName, emPassword, new EMCallBack() { //回调
            @Override
            public void onSuccess() {
                ((YJXSDKHelper) YJXSDKHelper.getInstance()).getContactList();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("main", "登陆聊天服务器成功！");
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                Log.d("main", "登陆聊天服务器失败！");
            }
        });
    }

    /**
     * 获取BBS用户
     */
    private void getBBSUser() {
        ApiUser api = new ApiUser();
        api.getBBSUser(this, TAG, new Response.Listener<ApiUser.GetBBSUserResponse>() {
            @Override
            public void onResponse(ApiUser.GetBBSUserResponse response) {
                // This hides the dialog that loginThirdParty left showing on its success path, so
                // the dialog stays up across both requests.
                hideLoadingDialog();
                if (response.getRetCode() == ResponseCode.STATUS_OK) {
                    // 更新用户信息
                    User user = UserManager.getInstance().getUser(LoginActivity.this);
                    user.setNickName(response.getNickName());
                    user.setPhoto(response.getPhoto());
                    user.setMobile(response.getMobile());
                    user.setArea(response.getAddress());
                    user.setSex(response.getGender());
                    user.setCreatedGroupIds(response.getCreatedGroupIds());
                    user.setGroupIds(response.getGroupIds());
                    user.setPoints(response.getPoints());   //积分
                    user.setGold(response.getGold());   //金币
                    user.setLevelName(response.getLevelName());
                    user.setLevel(response.getLevel()); //用户等级
                    user.setAddTime(response.getAddTime());

                    user.setFavoriteCount(response.getFavoriteCount());
                    user.setFollowCount(response.getFollowCount());

                    user.setPublishTopicCount(response.getEmitPostCount()); //发布话题数
                    user.setReplyTopicCount(response.getReplyPostCount());  //回复话题数
                    user.setCollectionCount(response.getCollectPostCount());    //收藏话题数

                    user.setEmName(response.getEmName());
                    // The merged user is persisted before the group flag, alias and SDK helper are
                    // updated, so those steps see the final user.
                    UserManager.getInstance().updateUser(LoginActivity.this, user);
                    GroupManager.getInstance().setFlag(GroupManager.FLAG_ALL_GROUP);
                    setJpushAlias();
                    ((YJXSDKHelper) YJXSDKHelper.getInstance()).saveUser(user);
                    ToastUtils.showToastShort(LoginActivity.this, R.string.error_login_successed);
                    // RESULT_OK tells a caller that started this screen for a result that login
                    // finished.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // On a non-OK code, this logs out of the active SDK so that the next attempt
                    // starts fresh, then shows the server's message.
                    doLoginError();
                    serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failure gets the same cleanup as a server error.
                doLoginError();
                hideLoadingDialog();
                volleyResponseHandle(error);
            }
        });
    }

    /**
     * 第三方登录
     *
     * @param nickName
     * @param loginType
     * @param uId
     */
    private void loginThirdParty(String nickName, String headerUrl, String uId, final String loginType, String gender, String province, String city) {
        // The dialog is not hidden on success here; getBBSUser hides it once the profile arrives.
        showLoadingDialog(R.string.loading_login, false);
        ApiUser api = new ApiUser();
        api.loginThirdParty(this, TAG, nickName, headerUrl, uId, loginType, gender, province, city, new Response.Listener<ApiUser.LoginResponse>() {
            @Override
            public void onResponse(ApiUser.LoginResponse response) {
                if (response.getRetCode() == ResponseCode.STATUS_OK) {
                    User user = response.getAppUser();
                    // loginType is final so that this listener can capture it; the server's user
                    // object does not come with it set.
                    user.setLoginType(loginType);
                    saveUser(user);
                    // The chat login uses credentials from this response and runs while getBBSUser
                    // is still in flight.
                    loginEM(response.getEmName(), response.getEmPassword());
                } else {
                    doLoginError();
                    hideLoadingDialog();
                    serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                doLoginError();
                hideLoadingDialog();
                volleyResponseHandle(error);
            }
        });
    }

    /**
     * QQ登录
     */
    private void loginQQ() {
        // Clears the Sina client so that only QQ is active for error cleanup and result routing.
        apiSina = null;
        apiQQ = new ApiQQ(this);
        apiQQ.login(this, new LoginListener() {
            @Override
            public void onSuccess(LoginInfo info) {
                loginThirdParty(info.getNickName(), info.getHeaderUrl(), info.getUid(), LoginType.QQ.value(), info.getGender(), info.getProvince(), info.getCity());
            }

            @Override
            public void onError(String error, String message) {
                // Guards against showing a dialog on an activity that is already closing.
                if (!isFinishing()) {
                    showConfirmDialog(R.string.error_login_failed);
                }
            }
        });
    }

    /**
     * 新浪登录
     */
    private void loginSina() {
        // Clears the QQ client so that only Sina is active for error cleanup and result routing.
        apiQQ = null;
        apiSina = new ApiSina(this);
        apiSina.login(this, new LoginListener() {
            @Override
            public void onSuccess(LoginInfo info) {
                loginThirdParty(info.getNickName(), info.getHeaderUrl(), info.getUid(), LoginType.SINA.value(), info.getGender(), info.getProvince(), info.getCity());
            }

            @Override
            public void onError(String error, String message) {
                if (!isFinishing()) {
                    showConfirmDialog(R.string.error_login_failed);
                }
            }
        });
    }

    /**
     * 微信登录
     */
    private void loginWeixin() {
        // The WeChat option opens UnRealizedActivity instead of a login flow.
        startActivity(UnRealizedActivity.class);
    }

    /**
     * 登录错误处理
     */
    private void doLoginError() {
        if (apiQQ != null) {
            apiQQ.logout(LoginActivity.this);
        }
        if (apiSina != null) {
            apiSina.logout(LoginActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_weixin:
                loginWeixin();
                break;
            case R.id.tv_login_qq:
                loginQQ();
                break;
            case R.id.tv_login_sina:
                loginSina();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When QQ is the active provider, the result is forwarded to the Tencent SDK with the QQ
        // login listener. Only when requestCode is 10100 and resultCode is 10101 is it also passed
        // to handleResultData.
        if (apiQQ != null) {
            apiQQ.getTecent();
            Tencent.onActivityResultData(requestCode, resultCode, data, apiQQ.getTecentLoginListener()); // QQ登录授权注册授权回调

            if (requestCode == 10100) {
                if (resultCode == 10101) {
                    Tencent.handleResultData(data, apiQQ.getTecentLoginListener());
                }
            }
        }

        // The result reaches the Sina SSO handler only if the client exists and has created one.
        if (apiSina != null && apiSina.getmSsoHandler() != null) {
            apiSina.getmSsoHandler().authorizeCallBack(requestCode, resultCode, data); // 新浪登录授权注册授权回调
        }
        // super runs last, after both SDKs have seen the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any requests still tagged TAG so that their listeners do not run after
        // destruction.
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }
}
