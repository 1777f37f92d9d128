/* Stand-in for the WeChat SDK's IWXAPI: the app's link to WeChat (see WXAPIFactory). */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /** Hands the answer WeChat put in intent to handler; false when the intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
