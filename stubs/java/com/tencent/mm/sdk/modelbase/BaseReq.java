/* Stand-in for the WeChat SDK (no registry serves it): a request the app sends to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** Whether the request carries all WeChat needs. */
    public abstract boolean checkArgs();
}
