/*
 * Wraps the brand-model and car-model requests. load lists the models for a brand, and
 * loadCarModel fetches the car-model list. upd, del and def send an update, a delete or a default
 * choice for one car model. Only loadCarModel keeps state: it caches the last successful reply in
 * the static carList, which all instances share.
 */
package com.jalneto.cbs.model.car;

import android.content.Context;

import com.jalneto.cbs.proto.BrandProtos.GetModelListReq;
import com.jalneto.cbs.proto.BrandProtos.GetModelListRes;
import com.jalneto.cbs.proto.CarModelProtos.CarModelBuf;
import com.jalneto.cbs.proto.CarModelProtos.DefaultCarModelReq;
import com.jalneto.cbs.proto.CarModelProtos.DefaultCarModelRes;
import com.jalneto.cbs.proto.CarModelProtos.DeleteCarModelReq;
import com.jalneto.cbs.proto.CarModelProtos.DeleteCarModelRes;
import com.jalneto.cbs.proto.CarModelProtos.GetCarModelListReq;
import com.jalneto.cbs.proto.CarModelProtos.GetCarModelListRes;
import com.jalneto.cbs.proto.CarModelProtos.UpdateCarModelReq;
import com.jalneto.cbs.proto.CarModelProtos.UpdateCarModelRes;
import com.jalneto.cbs.proto.TransProtos.TransID;
import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.Request;
import com.allelor.sdk.net.request.RequestListener;

public class CarModel {
    /**
     * id is sent as brandId; no cache is used, so every call posts a new request.
     */
    public void load(Context context, int id, RequestListener<GetModelListRes> listener) {
        GetModelListReq.Builder req = GetModelListReq.newBuilder();
        req.setBrandId(id);

        Request.post(context, TransID.MODEL_LIST_VALUE, req.build().toByteString(), GetModelListRes.class, listener);
    }

    /**
     * Set only by a successful loadCarModel reply; a stored reply with no car models is kept but
     * never served from the cache.
     */
    public static GetCarModelListRes carList = null;

    public void loadCarModel(Context context, final RequestListener<GetCarModelListRes> listener) {
        // Both checks matter: a null cache or one holding zero car models falls through to a
        // network request, so an empty list is fetched again on every call.
        if (carList != null && carList.getCarModelsCount() > 0) {
            // Cached replies report transID 30000, the code the network reply comes for.
            listener.onSuccess(TransID.CAR_MODEL_LIST_VALUE, carList);
        } else {
            GetCarModelListReq.Builder b = GetCarModelListReq.newBuilder();
            Request.post(context, TransID.CAR_MODEL_LIST_VALUE, b.build().toByteString(), GetCarModelListRes.class, new RequestListener<GetCarModelListRes>() {
                @Override
                public void onSuccess(int transID, GetCarModelListRes res) {
                    // Stored before forwarding, replacing any earlier reply even when the new one
                    // is empty.
                    carList = res;
                    listener.onSuccess(transID,res);
                }

                @Override
                public void onFailed(int transID, ExceptionRes eRes) {
                    listener.onFailed(transID, eRes);
                }
            });
        }
    }

    public void upd(Context context, int id, String carNum, int mileage, int brandId, int pBrandId, int modelID, RequestListener<UpdateCarModelRes> listener) {
        CarModelBuf.Builder b = CarModelBuf.newBuilder();
        // Only a positive id is written into carModelId; with 0 or a negative id that field stays
        // unset, while every other field is always set.
        if (id > 0) b.setCarModelId(id);
        b.setCarNum(carNum);
        b.setMileage(mileage);
        b.setBrandId(brandId);
        b.setPBrandId(pBrandId);
        b.setModelId(modelID);
        // The CarModelBuf goes into the modelInfo field of UpdateCarModelReq and is not sent on
        // its own.
        UpdateCarModelReq.Builder req = UpdateCarModelReq.newBuilder();
        req.setModelInfo(b.build());
        Request.post(context, TransID.CAR_MODEL_UPDATE_VALUE, req.build().toByteString(), UpdateCarModelRes.class, listener);
    }

    /**
     * del and def each send only carModelId, under their own TransID.
     */
    public void del(Context context, int id, RequestListener<DeleteCarModelRes> listener) {
        DeleteCarModelReq.Builder b = DeleteCarModelReq.newBuilder();
        b.setCarModelId(id);
        Request.post(context, TransID.CAR_MODEL_DEL_VALUE, b.build().toByteString(), DeleteCarModelRes.class, listener);
    }

    public void def(Context context, int id, RequestListener<DefaultCarModelRes> listener) {
        DefaultCarModelReq.Builder b = DefaultCarModelReq.newBuilder();
        b.setCarModelId(id);
        Request.post(context, TransID.CAR_MODEL_DEFAULT_VALUE, b.build().toByteString(), DefaultCarModelRes.class, listener);
    }
}
