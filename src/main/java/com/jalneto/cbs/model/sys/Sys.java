/*
 * Builds protobuf request messages for system calls (feedback, message list, message detail,
 * unread message count and URL settings) and posts each with its transaction ID and expected
 * response class through Request.post, which hands the reply to the caller's listener. loadUrl
 * also keeps the URL settings reply in a static field, so later calls from any Sys instance get
 * the stored reply without a network call.
 */
package com.jalneto.cbs.model.sys;

import android.content.Context;

import com.jalneto.cbs.proto.MemberProtos;
import com.jalneto.cbs.proto.SysSetProtos;
import com.jalneto.cbs.proto.TransProtos.TransID;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.Request;
import com.allelor.sdk.net.request.RequestListener;

public class Sys {

	public void feedBack(Context context, String content, final RequestListener<SysSetProtos.FeedBackRes> listener) {
		SysSetProtos.FeedBackReq.Builder builder = SysSetProtos.FeedBackReq.newBuilder();
		// Type is fixed at 1 here, and also in loadMsgList and loadMsgDetail; callers only choose
		// the content.
		builder.setType(1);
		builder.setContent(content);
		Request.post(context, TransID.SYS_FEEDBACK_VALUE, builder.build().toByteString(),
		        SysSetProtos.FeedBackRes.class, listener);
	}

	public void loadMsgList(Context context, int begin, final RequestListener<SysSetProtos.GetMsgListRes> listener) {
		SysSetProtos.GetMsgListReq.Builder builder = SysSetProtos.GetMsgListReq.newBuilder();
		builder.setType(1);
		builder.setBegin(begin);
		Request.post(context, TransID.SYS_MSG_LIST_VALUE, builder.build().toByteString(),
		        SysSetProtos.GetMsgListRes.class, listener);
	}

	public void loadMsgDetail(Context context, int id, final RequestListener<SysSetProtos.GetMsgInfoRes> listener) {
		SysSetProtos.GetMsgInfoReq.Builder builder = SysSetProtos.GetMsgInfoReq.newBuilder();
		builder.setType(1);
		builder.setMsgId(id);
		Request.post(context, TransID.SYS_MSG_INFO_VALUE, builder.build().toByteString(),
		        SysSetProtos.GetMsgInfoRes.class, listener);
	}

	public void loadMsgCnt(Context context, final RequestListener<MemberProtos.GetMyMsgRes> listener) {
		// The request message is built with no fields set, so only the transaction ID tells the
		// server what is asked.
		Request.post(context, TransID.MEMBER_MSG_CNT_VALUE, MemberProtos.GetMyMsgReq.newBuilder().build().toByteString(),
		        MemberProtos.GetMyMsgRes.class, listener);
	}

	public void loadUrl(Context context, final RequestListener<SysSetProtos.GetSetUrlRes> listener) {
		// With a stored reply the listener is called at once, before loadUrl returns, and it gets
		// SYS_URL_INFO_VALUE as the transaction ID just as a network reply would.
		if (url != null) listener.onSuccess(TransID.SYS_URL_INFO_VALUE, url);
		else {
			SysSetProtos.GetSetUrlReq.Builder builder = SysSetProtos.GetSetUrlReq.newBuilder();
			Request.post(context, TransID.SYS_URL_INFO_VALUE, builder.build().toByteString(),
			        SysSetProtos.GetSetUrlRes.class, new RequestListener<SysSetProtos.GetSetUrlRes>() {
						@Override
						public void onSuccess(int transID, SysSetProtos.GetSetUrlRes res) {
							// The reply is stored only on success, so a failed request leaves url
							// null and the next loadUrl call asks the server again.
							url = res;
							listener.onSuccess(transID, res);
						}

						@Override
						public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
							listener.onFailed(transID, eRes);
						}
					});
		}
	}

	/**
	 * Static, so every Sys instance shares it, including the new Sys created for each click in
	 * MainActivity; nothing here ever clears it.
	 */
	public static SysSetProtos.GetSetUrlRes url;
}
