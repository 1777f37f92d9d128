/*
 * Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app behind it: a SendAuth.Req is
 * answered at once with the account of signin.properties (wechat.result complete, cancel or error;
 * wechat.token), by starting the app's <package>.wxapi.WXEntryActivity with the answer in the
 * Intent, as WeChat does; handleIntent reads it back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import standin.SignInService;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "standin_wx_type";
    private static final String EXTRA_ERR_CODE = "standin_wx_errCode";
    private static final String EXTRA_TOKEN = "standin_wx_token";

    /**
     * appId and checkSignature are ignored here, while the WeChat SDK keeps the appId and, when
     * checkSignature is true, checks the signature of the installed WeChat app.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext());
    }

    private static class WXApi implements IWXAPI {
        private final Context context;
        private boolean registered;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            registered = appId != null;
            return registered;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered || !(req instanceof SendAuth.Req)) {
                return false;
            }
            String result = SignInService.setting("wechat.result");
            Intent answer = new Intent();
            answer.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            answer.putExtra(EXTRA_TYPE, req.getType());
            if ("cancel".equals(result)) {
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            } else if ("error".equals(result)) {
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
            } else {
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                answer.putExtra(EXTRA_TOKEN, SignInService.setting("wechat.token"));
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
            resp.token = intent.getStringExtra(EXTRA_TOKEN);
            // Only a sign-in answer reaches the handler in this stub, and onReq is never called.
            handler.onResp(resp);
            return true;
        }
    }
}
