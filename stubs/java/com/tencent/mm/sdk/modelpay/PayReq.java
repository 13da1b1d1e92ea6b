/* Stand-in for the WeChat SDK (no registry serves it): a payment request, signed by the app. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public boolean checkArgs() {
        for (String s : new String[] { appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign }) {
            if (s == null || s.length() == 0) return false;
        }
        return true;
    }
}
