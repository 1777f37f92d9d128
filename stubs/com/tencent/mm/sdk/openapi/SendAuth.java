/* Stand-in for the WeChat SDK's SendAuth: the sign-in request and its answer (the token). */
package com.tencent.mm.sdk.openapi;

public final class SendAuth {
    /** WeChat's command type of a sign-in. */
    static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public String token;
    }
}
