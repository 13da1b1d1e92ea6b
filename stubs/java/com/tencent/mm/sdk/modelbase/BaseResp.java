/* Stand-in for the WeChat SDK (no registry serves it): WeChat's answer to a request; errCode 0 ok, -1 error, -2 cancelled by the user. */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
    public String errStr;
}
