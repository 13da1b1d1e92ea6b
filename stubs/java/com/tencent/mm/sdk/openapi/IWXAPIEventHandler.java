/* Stand-in for the WeChat SDK (no registry serves it): what the app's wxapi activities implement to hear WeChat. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    /** A request from WeChat; the stand-in sends none. */
    default void onReq(BaseReq req) {
    }

    void onResp(BaseResp resp);
}
