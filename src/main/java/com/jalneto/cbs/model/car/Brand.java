package com.jalneto.cbs.model.car;

import android.content.Context;

import com.jalneto.cbs.proto.BrandProtos.GetBrandListReq;
import com.jalneto.cbs.proto.BrandProtos.GetBrandListRes;
import com.jalneto.cbs.proto.TransProtos.TransID;
import com.allelor.sdk.net.request.Request;
import com.allelor.sdk.net.request.RequestListener;

public class Brand {
    /**
     * Posts a brand list request for the given level and pId, and the result arrives through
     * listener.
     */
    public void load(Context context, int lv, int pId, RequestListener<GetBrandListRes> listener) {
        GetBrandListReq.Builder req = GetBrandListReq.newBuilder();
        req.setLevel(lv);
        req.setPId(pId);
        Request.post(context, TransID.BRAND_LIST_VALUE, req.build().toByteString(), GetBrandListRes.class,listener);
    }
}
