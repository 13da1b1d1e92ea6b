/*
 * Posts two service-card queries, a list by type and a detail by batch ID. Each is built as a
 * protobuf request and sent through Request.post with the caller's listener passed straight
 * through. The class keeps no state, so the calls can be made in any order.
 */
package com.jalneto.cbs.model.svr;

import android.content.Context;

import com.jalneto.cbs.proto.CardProtos;
import com.jalneto.cbs.proto.TransProtos.TransID;
import com.allelor.sdk.net.request.Request;
import com.allelor.sdk.net.request.RequestListener;

/**
 * 服务卡数据模型
 */
public class Svr {
    /**
     * 获取服务卡列表
     * @param context
     * @param type
     * @param resp
     */
    public void loadSvrPack(Context context, int type, RequestListener<CardProtos.GetPackBatchListRes> resp) {
        CardProtos.GetPackBatchListReq.Builder builder = CardProtos.GetPackBatchListReq.newBuilder();
        // type is passed through unchanged as the only filter on the pack batch list.
        builder.setType(type);
        Request.post(context, TransID.PACK_BATCH_LIST_VALUE, builder.build().toByteString(), CardProtos.GetPackBatchListRes.class, resp);
    }

    /**
     * 获取服务卡详情
     * @param context
     * @param batchID
     * @param resp
     */
    public void loadSvrDetail(Context context, int batchID, RequestListener<CardProtos.GetPackBatchInfoRes> resp) {
        CardProtos.GetPackBatchInfoReq.Builder builder = CardProtos.GetPackBatchInfoReq.newBuilder();
        builder.setBatchId(batchID);
        Request.post(context, TransID.PACK_BATCH_INFO_VALUE, builder.build().toByteString(), CardProtos.GetPackBatchInfoRes.class, resp);
    }
}
