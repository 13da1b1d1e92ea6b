/*
 * Sends coin card requests: paying by coin count or by pack, redeeming a code, and reading
 * balances. pay and convert build the request and hand the listener straight to Request.post.
 * property wraps the listener, so the response first updates the shared static Member.member and
 * only then reaches the caller.
 */
package com.jalneto.cbs.model.svr;

import android.content.Context;

import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.proto.CardProtos;
import com.jalneto.cbs.proto.MemberProtos;
import com.jalneto.cbs.proto.TransProtos.TransID;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.Request;
import com.allelor.sdk.net.request.RequestListener;

/**
 * 汽点卡数据模型
 */
public class Coin {
    /**
     * 汽点卡支付
     * @param context
     * @param payType
     * @param chanelType
     * @param coinCnt
     * @param packBatchId
     * @param resp
     */
    public void pay(Context context, int payType, int chanelType, Integer coinCnt, Integer packBatchId, RequestListener<CardProtos.CoinPayRes> resp) {
        CardProtos.CoinPayReq.Builder builder = CardProtos.CoinPayReq.newBuilder();
        builder.setPayType(payType);
        builder.setPayChannel(chanelType);

        // payType 1 sends coinCnt and ignores packBatchId; any other payType sends packBatchId and
        // ignores coinCnt. The value that matches payType must be non-null, because it is unboxed
        // here.
        if (payType == 1) {
            builder.setCoinCnt(coinCnt);
        } else {
            builder.setPackBatchId(packBatchId);
        }

        Request.post(context, TransID.COIN_PAY_VALUE, builder.build().toByteString(), CardProtos.CoinPayRes.class, resp);
    }

    /**
     * 卡密充值
     * @param context
     * @param code
     * @param conCodeVerify
     * @param resp
     */
    public void convert(Context context, String code, String conCodeVerify, RequestListener<CardProtos.ConvertRes> resp) {
        CardProtos.ConvertReq.Builder builder = CardProtos.ConvertReq.newBuilder();
        // code and conCodeVerify are sent as given, in the code and verification-code fields.
        builder.setConCode(code);
        builder.setVerCode(conCodeVerify);
        Request.post(context, TransID.PACK_CONVERT_VALUE, builder.build().toByteString(), CardProtos.ConvertRes.class, resp);
    }


    /**
     * 汽点 金额 获取，汽点体验值获取
     * @param context
     * @param resp
     */
    public void property(Context context, final RequestListener<CardProtos.PropertyRes> resp) {
        // The property request is sent with no fields set.
        CardProtos.PropertyReq.Builder builder = CardProtos.PropertyReq.newBuilder();
        Request.post(context, TransID.COIN_PROPERTY_VALUE, builder.build().toByteString(), CardProtos.PropertyRes.class, new RequestListener<CardProtos.PropertyRes>() {
            @Override
            public void onSuccess(int transID, CardProtos.PropertyRes res) {
                // Starts from the current Member.member, so that must already be set. Fields not
                // overwritten below keep their old values.
                MemberProtos.MemberBuf.Builder mBuilder = Member.member.toBuilder();
                // Response and member names differ: paint exp goes to paint value, coin count to
                // score balance, coupon count to card balance, paint count to paint balance, and
                // paint time limit to paint valid time.
                mBuilder.setPaintValue(res.getPaintExp());
                mBuilder.setScoreBalance(res.getCoinCnt());
                mBuilder.setCardBalance(res.getCouponCnt());
                mBuilder.setPaintBalance(res.getPaintCnt());
                mBuilder.setPaintValidTime(res.getPaintTimeLimit());
                Member.member = mBuilder.build();

                // Member.member is replaced before resp runs, so the caller already sees the new
                // values. A null resp is allowed here and on failure; a failure leaves
                // Member.member unchanged.
                if (resp != null) resp.onSuccess(transID, res);
            }

            @Override
            public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
                if (resp != null) resp.onFailed(transID, eRes);
            }
        });
    }
}
