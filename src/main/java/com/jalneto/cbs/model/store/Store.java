/*
 * Builds store queries as protobuf requests and posts each through Request.post, passing the
 * caller's listener straight through. The list query also adds the device position from the shared
 * LocationUtil.city and falls back to fixed coordinates when that is null. The detail and picture
 * queries are keyed by store ID.
 */
package com.jalneto.cbs.model.store;

import android.content.Context;

import com.jalneto.cbs.proto.StoreProtos;
import com.jalneto.cbs.proto.TransProtos.TransID;
import com.jalneto.cbs.widget.LocationUtil;
import com.allelor.sdk.net.request.Request;
import com.allelor.sdk.net.request.RequestListener;

/**
 * 商家相关的数据模型
 */
public class Store {
    /**
     * 查询美容 或者 保养 商家列表
     * @param context
     * @param orderType
     * @param storeType
     * @param carModelID
     * @param provinceCode
     * @param key
     * @param begin
     * @param resp
     */
    public void load(Context context, int orderType, int storeType,
                     Integer carModelID, String provinceCode, String key, int begin,
                     RequestListener<StoreProtos.GetStoreListRes> resp) {
        StoreProtos.GetStoreListReq.Builder builder = StoreProtos.GetStoreListReq.newBuilder();
        builder.setBegin(begin);
        // orderType goes into the service-type field and storeType into the store-type field.
        builder.setServiceType(orderType);
        builder.setStoreType(storeType);
        if (carModelID != null) {
            builder.setCarModelId(carModelID);
        }

        // provinceCode is sent in the ID-path field; a null leaves that field unset.
        if (provinceCode != null) {
            builder.setIdPath(provinceCode);
        }

        // LocationUtil.city is read at call time. When it is null, both coordinates use fixed
        // default strings; otherwise its latitude and longitude are converted with String.valueOf.
        builder.setLatitude(LocationUtil.city == null ? "30.663463" : String.valueOf(LocationUtil.city.getLat()));
        builder.setLongitude(LocationUtil.city == null ? "104.072227" : String.valueOf(LocationUtil.city.getLng()));

        // An empty keyword is treated like null and is not sent.
        if (key != null && key.length() > 0) {
            builder.setKeyWord(key);
        }
        Request.post(context, TransID.STORE_LIST_VALUE, builder.build().toByteString(), StoreProtos.GetStoreListRes.class, resp);
    }

    /**
     * 获取商家详情
     * @param context
     * @param orderType
     * @param carModelID
     * @param storeID
     * @param resp
     */
    public void loadDetail(Context context, int orderType, Integer carModelID,
                            int storeID, RequestListener<StoreProtos.GetStoreInfoRes> resp) {
        StoreProtos.GetStoreInfoReq.Builder builder = StoreProtos.GetStoreInfoReq.newBuilder();
        builder.setStoreId(storeID);
        builder.setServiceType(orderType);

        // carModelID is optional; a null leaves the car model unset.
        if (carModelID != null) {
            builder.setCarModelId(carModelID);
        }

        Request.post(context, TransID.STORE_INFO_VALUE, builder.build().toByteString(), StoreProtos.GetStoreInfoRes.class, resp);
    }

    /**
     * 获取商家的图片list
     * @param context
     * @param storeID
     * @param resp
     */
    public void loadPic(Context context, int storeID, RequestListener<StoreProtos.GetStorePicRes> resp) {
        StoreProtos.GetStorePicReq.Builder builder = StoreProtos.GetStorePicReq.newBuilder();
        builder.setStoreId(storeID);
        Request.post(context, TransID.STORE_PIC_INFO_VALUE, builder.build().toByteString(), StoreProtos.GetStorePicRes.class, resp);
    }
}
