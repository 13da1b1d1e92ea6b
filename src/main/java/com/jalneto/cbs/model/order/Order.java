/*
 * Builds protobuf order requests and posts each through Request.post under its own transaction ID,
 * with the typed response going to a RequestListener. The paint, wash and maintenance add methods
 * each funnel into AddOrder and pass null for the arguments they do not use. AddOrder checks the
 * pickup details, then copies into one AddOrderReq only the fields that match orderType, so a
 * single builder serves every order kind. Only AddOrder shows a Loading indicator and wraps the
 * listener so it can close it; every other method hands the caller's listener straight to
 * Request.post. The class keeps no state, so its methods can be called in any order.
 */
package com.jalneto.cbs.model.order;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.jalneto.cbs.proto.AddrProtos;
import com.jalneto.cbs.proto.OrderProtos;
import com.jalneto.cbs.proto.TransProtos.TransID;
import com.jalneto.cbs.utils.BitmapUtils;
import com.google.protobuf.ByteString;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.Request;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.utils.MD5;

/**
 * Order data model
 * 美容 or 保养 的 订单模块
 */
public class Order {

    /**
     * 查询美容的参考价格
     * @param orderType
     * @param moneyGuide
     * @param resp
     */
    public void getPaintPrice(Context context, int orderType, String moneyGuide, RequestListener<OrderProtos.GetPaintPriceRes> resp) {
        // The orderType argument is written into the request's store-type field, and moneyGuide is
        // sent unchanged as the guide-money string.
        OrderProtos.GetPaintPriceReq.Builder builder = OrderProtos.GetPaintPriceReq.newBuilder();
        builder.setStoreType(orderType);
        builder.setGuideMoney(moneyGuide);
        Request.post(context, TransID.ORDER_GET_PAINT_PRICE_VALUE, builder.build().toByteString(), OrderProtos.GetPaintPriceRes.class, resp);
    }

    /**
     * 提交 美容 类型的的订单
     * @param context
     */
    public void addPaintOrder(Context context, int orderType, int storeID,
                              Integer carModelID, String mainTainDate, Integer mainTainPeriod,
                              Boolean isTakeCar, String takeCarTime, AddrProtos.AreaBuf areaBufPro, AddrProtos.AreaBuf areaBufCity, AddrProtos.AreaBuf areaBufDist,
                              String getAddress, Boolean isAlike, String backAddress, Integer paintCnt, Bitmap carPic1, Bitmap carPic2, Bitmap carPic3, RequestListener<OrderProtos.AddOrderRes> resp) {
        // Passes null for detail and cardID. AddOrder sends the car model, shop time and pickup
        // fields only when orderType is 2 or 3, and the paint count and pictures only when it is
        // 3.
        AddOrder(context, orderType, storeID, null, null, carModelID, mainTainDate, mainTainPeriod,
                isTakeCar, takeCarTime, areaBufPro, areaBufCity, areaBufDist,
                getAddress, isAlike, backAddress, paintCnt, carPic1, carPic2, carPic3, resp);
    }

    /**
     * 洗车业务，提交订单
     * @param context
     * @param orderType
     * @param storeID
     * @param detail
     * @param cardID
     * @param resp
     */
    public void addWashOrder(Context context, int orderType, int storeID, OrderProtos.OrderDetailBuf detail, Integer cardID, RequestListener<OrderProtos.AddOrderRes> resp) {
        // Only detail and cardID are given, and AddOrder sends them only when orderType is 1 or 2.
        // Because isTakeCar is null, AddOrder skips all the pickup checks.
        AddOrder(context, orderType, storeID, detail, cardID, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, resp);
    }

    /**
     * 保养业务，提交订单
     * @param context
     * @param orderType
     * @param storeID
     * @param detail
     * @param cardID
     * @param carModelID
     * @param maintainBegin
     * @param maintainPeriod
     * @param isTakeCar
     * @param takeCarTime
     * @param areaPro
     * @param areaCity
     * @param areaDist
     * @param getAddr
     * @param isAlike
     * @param giveAddr
     * @param resp
     */
    public void addMainOrder(Context context, int orderType, int storeID, OrderProtos.OrderDetailBuf detail, Integer cardID,
                         Integer carModelID, String maintainBegin, Integer maintainPeriod, Boolean isTakeCar, String takeCarTime,
                         AddrProtos.AreaBuf areaPro, AddrProtos.AreaBuf areaCity, AddrProtos.AreaBuf areaDist,
                         String getAddr,
                         Boolean isAlike, String giveAddr, RequestListener<OrderProtos.AddOrderRes> resp) {
        // Paint count and pictures are null. The pickup checks in AddOrder still apply when
        // isTakeCar is true.
        AddOrder(context, orderType, storeID, detail, cardID, carModelID, maintainBegin, maintainPeriod,
                isTakeCar, takeCarTime, areaPro, areaCity, areaDist,
                getAddr, isAlike, giveAddr, null, null, null, null, resp);
    }

    /**
     * 提交订单
     * @param orderType
     * @param storeID
     * @param detail
     * @param cardID
     * @param carModelID
     * @param maintainBegin
     * @param maintainPeriod
     * @param isTakeCar
     * @param takeCarDate
     * @param areaPro
     * @param areaCity
     * @param areaDist
     * @param getAddr
     * @param bIsTakeSame
     * @param backAddress
     * @param cnt
     * @param carPic1
     * @param carPic2
     * @param carPic3
     * @param resp
     */
    public void AddOrder(Context context, int orderType, int storeID, OrderProtos.OrderDetailBuf detail, Integer cardID,
                          Integer carModelID, String maintainBegin, Integer maintainPeriod, Boolean isTakeCar, String takeCarDate,
                          AddrProtos.AreaBuf areaPro, AddrProtos.AreaBuf areaCity, AddrProtos.AreaBuf areaDist, String getAddr,
                          Boolean bIsTakeSame, String backAddress, Integer cnt, Bitmap carPic1, Bitmap carPic2, Bitmap carPic3, final RequestListener<OrderProtos.AddOrderRes> resp) {
        // Stays null unless a pickup is requested, so orders without a pickup never carry an area
        // ID.
        Integer areaId = null;
        // The pickup fields are checked only when isTakeCar is true. Each failed check calls
        // Loading.close, shows a toast and returns before anything is posted. resp is not called
        // in that case, so the caller gets no callback.
        if (isTakeCar != null && isTakeCar) {
            if (takeCarDate == null || takeCarDate.length() <= 0) {
                Loading.close();
                Toast.makeText(context, "请设置取车时间", Toast.LENGTH_SHORT).show();
                return;
            }

            if (areaPro == null) {
                Loading.close();
                Toast.makeText(context, "请设置取车地区", Toast.LENGTH_SHORT).show();
                return;
            }

            if (getAddr == null || getAddr.length() <= 0) {
                Loading.close();
                Toast.makeText(context, "请输入您的取车地址", Toast.LENGTH_SHORT).show();
                return;
            }

            // When the return address is marked the same as the pickup address, an empty
            // backAddress is accepted.
            if (!bIsTakeSame && (backAddress == null || backAddress.length() <= 0)) {
                Loading.close();
                Toast.makeText(context, "请输入您的还车地址", Toast.LENGTH_SHORT).show();
                return;
            }

            // Takes the most specific area given: district over city over province. For example,
            // with province 51, city 5101 and no district, areaId ends as 5101.
            areaId = areaPro.getAreaId();
            if (areaCity != null) areaId = areaCity.getAreaId();
            if (areaDist != null) areaId = areaDist.getAreaId();
        }

        OrderProtos.AddOrderReq.Builder builder = OrderProtos.AddOrderReq.newBuilder();
        builder.setOrderType(orderType);
        builder.setStoreId(storeID);

        // Each block copies fields only for the order types it lists, and arguments sent with a
        // non-matching orderType are dropped. Type 1 uses only this block, type 2 uses this block
        // and the next, and type 3 uses the last two.
        if (orderType == 1 || orderType == 2) {
            if (detail != null) {
                builder.setOrderDetail(detail);
            }

            // A card ID of 0 is treated like null and left unset.
            if (cardID != null && cardID != 0) {
                builder.setCardId(cardID);
            }
        }

        // Each optional field is set only when it is non-null, because protobuf builder setters
        // throw NullPointerException on null and unboxing a null Integer or Boolean also throws.
        if (orderType == 2 || orderType == 3) {
            if (carModelID != null) {
                builder.setCarModelId(carModelID);
            }

            if (maintainBegin != null) {
                builder.setShopTime(maintainBegin);
            }

            if (maintainPeriod != null) {
                builder.setShopPeriod(maintainPeriod);
            }

            if (isTakeCar != null) {
                builder.setIsTakeCar(isTakeCar);
            }

            if (takeCarDate != null) {
                builder.setTakeTime(takeCarDate);
            }

            if (areaId != null) {
                builder.setAreaId(areaId);
            }

            if (getAddr != null) {
                builder.setGetAddr(getAddr);
            }

            if (backAddress != null) {
                builder.setGiveAddr(backAddress);
            }
        }

        if (orderType == 3) {
            if (cnt != null) {
                builder.setPaintCnt(cnt);
            }

            // Each picture is compressed by BitmapUtils.compressImage and its bytes are copied
            // into a ByteString. Pictures that are null are left out of the request.
            if (carPic1 != null) {
                builder.setCarPic1(ByteString.copyFrom(BitmapUtils.compressImage(carPic1)));
            }

            if (carPic2 != null) {
                builder.setCarPic2(ByteString.copyFrom(BitmapUtils.compressImage(carPic2)));
            }

            if (carPic3 != null) {
                builder.setCarPic3(ByteString.copyFrom(BitmapUtils.compressImage(carPic3)));
            }
        }

        // Both callbacks below close this indicator before forwarding the result, so resp runs
        // after the indicator is gone. resp is called without a null check.
        Loading.show(context, "正在提交");
        Request.post(context, TransID.ORDER_ADD_VALUE, builder.build().toByteString(), OrderProtos.AddOrderRes.class, new RequestListener<OrderProtos.AddOrderRes>() {
            @Override
            public void onSuccess(int transID, OrderProtos.AddOrderRes res) {
                Loading.close();
                resp.onSuccess(transID, res);
            }

            @Override
            public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
                Loading.close();
                resp.onFailed(transID, eRes);
            }
        });
    }

    /**
     * 获取订单详情
     * @param context
     * @param orderID
     * @param resp
     */
    public void detail(Context context, int orderID, RequestListener<OrderProtos.OrderDetailRes> resp) {
        OrderProtos.OrderDetailReq.Builder builder = OrderProtos.OrderDetailReq.newBuilder();
        builder.setOrderID(orderID);
        Request.post(context, TransID.ORDER_DETAIL_VALUE, builder.build().toByteString(), OrderProtos.OrderDetailRes.class, resp);
    }

    /**
     * 支付
     * @param context
     * @param orderID
     * @param pwd
     * @param resp
     */
    public void payOrder(Context context, int orderID, String pwd, RequestListener<OrderProtos.PayOrderRes> resp) {
        OrderProtos.PayOrderReq.Builder builder = OrderProtos.PayOrderReq.newBuilder();
        builder.setOrderId(orderID);
        // Only the MD5.encrypt result goes into the request, not the password as typed.
        builder.setPayPwd(MD5.encrypt(pwd));
        Request.post(context, TransID.ORDER_PAY_VALUE, builder.build().toByteString(), OrderProtos.PayOrderRes.class, resp);
    }

    /**
     * 取消订单
     * @param context
     * @param orderID
     * @param resp
     */
    public void cancelOrder(Context context, int orderID, RequestListener<OrderProtos.CancelOrderRes> resp) {
        OrderProtos.CancelOrderReq.Builder builder = OrderProtos.CancelOrderReq.newBuilder();
        builder.setOrderId(orderID);
        Request.post(context, TransID.ORDER_CANCEL_VALUE, builder.build().toByteString(), OrderProtos.CancelOrderRes.class, resp);
    }

    /**
     * 退单
     * @param context
     * @param orderID
     * @param resp
     */
    public void returnOrder(Context context, int orderID, RequestListener<OrderProtos.ReturnOrderRes> resp) {
        OrderProtos.ReturnOrderReq.Builder builder = OrderProtos.ReturnOrderReq.newBuilder();
        builder.setOrderId(orderID);
        Request.post(context, TransID.ORDER_RETURN_VALUE, builder.build().toByteString(), OrderProtos.ReturnOrderRes.class, resp);
    }


    /**
     * 订单列表
     * @param context
     * @param orderType
     * @param orderStatus
     * @param begin
     * @param resp
     */
    public void load(Context context, int orderType, Integer orderStatus, int begin, RequestListener<OrderProtos.GetOrderListRes> resp) {
        OrderProtos.GetOrderListReq.Builder builder = OrderProtos.GetOrderListReq.newBuilder();
        builder.setOrderType(orderType);
        // A null status is sent as -5 rather than left unset, so the state field is always present
        // in the list request.
        if (orderStatus != null) {
            builder.setOrderState(orderStatus);
        } else {
            builder.setOrderState(-5);
        }

        builder.setBegin(begin);

        Request.post(context, TransID.ORDER_LIST_VALUE, builder.build().toByteString(), OrderProtos.GetOrderListRes.class, resp);
    }

    /**
     * 提交美容订单
     * @param context
     * @param orderID
     * @param resp
     */
    public void submitPaintOrde(Context context, int orderID, RequestListener<OrderProtos.PaintSubmitRes> resp) {
        OrderProtos.PaintSubmitReq.Builder builder = OrderProtos.PaintSubmitReq.newBuilder();
        builder.setOrderID(orderID);
        Request.post(context, TransID.ORDER_PAINT_SUBMIT_VALUE, builder.build().toByteString(), OrderProtos.PaintSubmitRes.class, resp);
    }
}
