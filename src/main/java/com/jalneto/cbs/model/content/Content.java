/*
 * Wraps three content requests as protobuf messages posted through Request.post: carousel ads for
 * a place id, the scrolling activity list, and the newest activity. Each reply goes to the
 * caller's listener. Only the newest-activity request keeps state, a static success counter shared
 * by every instance.
 */
package com.jalneto.cbs.model.content;

import android.content.Context;

import com.jalneto.cbs.proto.ContentProtos;
import com.jalneto.cbs.proto.TransProtos.TransID;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.Request;
import com.allelor.sdk.net.request.RequestListener;

public class Content {
	/**
	 * Counts successful newest-activity replies for the life of the process; it is only ever
	 * incremented here.
	 */
	public static int newActivityRequestCnt = 0;

	/**
	 * 加载轮播图片
	 */
	public void load(Context context, int id, RequestListener<ContentProtos.LoadAdRes> listener) {
		ContentProtos.LoadAdReq.Builder req = ContentProtos.LoadAdReq.newBuilder();
		req.setPlaceId(id);
		Request.post(context, TransID.AD_LOAD_VALUE, req.build().toByteString(), ContentProtos.LoadAdRes.class, listener);
	}

	/**
	 * 加载滚动信息
	 */
	public void loadActive(Context context, RequestListener<ContentProtos.GetActivityListRes> listener) {
		ContentProtos.GetActivityListReq.Builder req = ContentProtos.GetActivityListReq.newBuilder();
		Request.post(context, TransID.ACTIVITY_LIST_VALUE, req.build().toByteString(), ContentProtos.GetActivityListRes.class, listener);
	}

	/**
	 * 加载最新活动信息（每次启动后仅成功请求一次）
	 */
	public void loadNewActivity(Context context, final RequestListener<ContentProtos.NewActivityRes> listener) {
		// After one success the counter is 1, and later calls return without posting or calling
		// the listener. A failure leaves it at 0, so the next call retries. Calls made before the
		// first reply arrives all post.
		if (newActivityRequestCnt <= 0) {
			ContentProtos.NewActivityReq.Builder req = ContentProtos.NewActivityReq.newBuilder();
			Request.post(context, TransID.ACTIVITY_NEW_VALUE, req.build().toByteString(), ContentProtos.NewActivityRes.class, new RequestListener<ContentProtos.NewActivityRes>() {
				@Override
				public void onSuccess(int transID, ContentProtos.NewActivityRes res) {
					newActivityRequestCnt++;
					listener.onSuccess(transID, res);
				}

				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
					listener.onFailed(transID, eRes);
				}
			});
		}
	}
}
