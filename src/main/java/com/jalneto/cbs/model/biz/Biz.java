/*
 * Builds protobuf requests for car rental, insurance and self-drive route features. Each method
 * passes a TransID code, the serialized request bytes, the expected response class and the
 * listener to Request.post. Results reach the caller only through that RequestListener. Methods
 * are independent of each other except loadInsureInfo: it keeps the first successful
 * insurance-info reply in the static insure field, which every Biz instance shares, and answers
 * later calls from it without a network request.
 */
package com.jalneto.cbs.model.biz;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalneto.cbs.proto.BizProtos.AddCarRentReq;
import com.jalneto.cbs.proto.BizProtos.AddCarRentRes;
import com.jalneto.cbs.proto.BizProtos.AddDriveApplyReq;
import com.jalneto.cbs.proto.BizProtos.AddDriveApplyRes;
import com.jalneto.cbs.proto.BizProtos.AddInsureReq;
import com.jalneto.cbs.proto.BizProtos.AddInsureRes;
import com.jalneto.cbs.proto.BizProtos.GetRentCarListReq;
import com.jalneto.cbs.proto.BizProtos.GetRentCarListRes;
import com.jalneto.cbs.proto.BizProtos.GetRouteInfoReq;
import com.jalneto.cbs.proto.BizProtos.GetRouteInfoRes;
import com.jalneto.cbs.proto.BizProtos.GetRouteListReq;
import com.jalneto.cbs.proto.BizProtos.GetRouteListRes;
import com.jalneto.cbs.proto.ContentProtos.GetInsureInfoReq;
import com.jalneto.cbs.proto.ContentProtos.GetInsureInfoRes;
import com.jalneto.cbs.proto.TransProtos.TransID;
import com.jalneto.cbs.utils.BitmapUtils;
import com.google.protobuf.ByteString;
import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.Request;
import com.allelor.sdk.net.request.RequestListener;

public class Biz {
    public void loadCarRental(Context context, String key, RequestListener<GetRentCarListRes> listener) {
        GetRentCarListReq.Builder b = GetRentCarListReq.newBuilder();
        // The keyword is set only for a non-null key of length above zero; otherwise the request
        // goes out without one.
        if (key != null && key.length() > 0) {
            b.setKeyword(key);
        }
        Request.post(context, TransID.BIZ_RENT_CAR_LIST_VALUE, b.build().toByteString(), GetRentCarListRes.class, listener);
    }

    /**
     * id and modelId are sent as rentCarId and modelId; bt and et go into beginDay and endDay as
     * given, with no format check here.
     */
    public void addCarRental(Context context, int id, int modelId, String bt, String et, String mobile, RequestListener<AddCarRentRes> listener) {
        AddCarRentReq.Builder b = AddCarRentReq.newBuilder();
        b.setRentCarId(id);
        b.setModelId(modelId);
        b.setBeginDay(bt);
        b.setEndDay(et);
        b.setMobileNum(mobile);

        Request.post(context, TransID.BIZ_ADD_CAR_RENT_APPLY_VALUE, b.build().toByteString(), AddCarRentRes.class, listener);
    }

    /**
     * Written only when a network reply succeeds and never reset in this class, so once filled it
     * lasts for the life of the process; a failure leaves it null and the next call retries.
     */
    public static GetInsureInfoRes insure = null;

    public void loadInsureInfo(Context context, final RequestListener<GetInsureInfoRes> listener) {
        // The cached path calls listener.onSuccess directly from this method, reporting
        // ISSURE_INFO_VALUE as the transID.
        if (insure != null) listener.onSuccess(TransID.ISSURE_INFO_VALUE, insure);
        else {
            GetInsureInfoReq.Builder b = GetInsureInfoReq.newBuilder();
            // The wrapper stores the reply before forwarding it, so code run inside
            // listener.onSuccess already sees the cache; failures are passed on unchanged.
            Request.post(context, TransID.ISSURE_INFO_VALUE, b.build().toByteString(), GetInsureInfoRes.class, new RequestListener<GetInsureInfoRes>() {
                @Override
                public void onSuccess(int transID, GetInsureInfoRes res) {
                    insure = res;
                    listener.onSuccess(transID, res);
                }

                @Override
                public void onFailed(int transID, ExceptionRes eRes) {
                    listener.onFailed(transID, eRes);
                }
            });
        }
    }

    /**
     * isGuofu is sent as isTransfer and isDaikuan as isLoan; these flags and sex go through as
     * plain ints with no range check.
     */
    public void addInsure(Context context, String carNum, int companyId, int isGuofu, int isDaikuan, String name, String mobile, int sex, Bitmap travel, Bitmap idcard, RequestListener<AddInsureRes> listener) {
        AddInsureReq.Builder b = AddInsureReq.newBuilder();
        b.setCarNum(carNum);
        b.setCompanyId(companyId);
        b.setIsTransfer(isGuofu);
        b.setIsLoan(isDaikuan);
        b.setName(name);
        b.setMobileNum(mobile);
        b.setSex(sex);
        // Each picture is compressed by BitmapUtils.compressImage and copied into a ByteString; a
        // null Bitmap just leaves that field out of the request.
        if (travel != null)
            b.setDrivePic(ByteString.copyFrom(BitmapUtils.compressImage(travel)));
        if (idcard != null)
            b.setIdcardPic(ByteString.copyFrom(BitmapUtils.compressImage(idcard)));
        Request.post(context, TransID.BIZ_ADD_INSURE_VALUE, b.build().toByteString(), AddInsureRes.class, listener);
    }


    public void loadRouteList(Context context, String key, RequestListener<GetRouteListRes> listener) {
        GetRouteListReq.Builder b = GetRouteListReq.newBuilder();
        // Same keyword rule as loadCarRental: only a key of length above zero is sent.
        if (key != null && key.length() > 0) {
            b.setKeyword(key);
        }
        Request.post(context, TransID.BIZ_ROUTE_LIST_VALUE, b.build().toByteString(), GetRouteListRes.class, listener);
    }

    public void loadRouteDetail(Context context, int id, RequestListener<GetRouteInfoRes> listener) {
        GetRouteInfoReq.Builder b = GetRouteInfoReq.newBuilder();
        b.setRouteId(id);
        Request.post(context, TransID.BIZ_ROUTE_INFO_VALUE, b.build().toByteString(), GetRouteInfoRes.class, listener);
    }

    /**
     * id is sent as routeId; joinCnt and carCnt are not checked, so zero or negative counts go out
     * as given.
     */
    public void addDriveApply(Context context, int id, int joinCnt, int carCnt, String mobile, RequestListener<AddDriveApplyRes> listener) {
        AddDriveApplyReq.Builder b = AddDriveApplyReq.newBuilder();
        b.setRouteId(id);
        b.setJoinCnt(joinCnt);
        b.setCarCnt(carCnt);
        b.setMobileNum(mobile);
        Request.post(context, TransID.BIZ_ADD_DRIVE_APPLY_VALUE, b.build().toByteString(), AddDriveApplyRes.class, listener);
    }
}
