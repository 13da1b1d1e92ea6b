/*
 * Posts address-book requests for area lookup, listing, add or edit, and delete, and keeps the
 * last fetched list in a static cache. load answers from that cache when it holds at least one
 * address. edit and del set it to null on success so the next load asks the server again, and
 * Member.logout clears it too.
 */
package com.jalneto.cbs.model.member;

import android.content.Context;

import com.jalneto.cbs.proto.AddrProtos;
import com.jalneto.cbs.proto.TransProtos.TransID;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.Request;
import com.allelor.sdk.net.request.RequestListener;

public class Addr {
	/**
	 * Shared across instances, and null means nothing is cached. A cached list with zero addresses
	 * counts the same as null, so an empty book is fetched again on every load.
	 */
	public static AddrProtos.GetAddrListRes list = null;

	public void loadArea(Context context, RequestListener<AddrProtos.GetAreaRes> listener) {
		AddrProtos.GetAreaReq.Builder b = AddrProtos.GetAreaReq.newBuilder();
		// The parent id is fixed at 0, and callers cannot choose another.
		b.setPId(0);
		Request.post(context, TransID.AREA_LIST_VALUE, b.build().toByteString(), AddrProtos.GetAreaRes.class, listener);
	}

	public void load(final Context context, final RequestListener<AddrProtos.GetAddrListRes> listener) {
		if (list != null && list.getAddrsCount() > 0) {
			// On a cache hit the listener is called synchronously, with ADDR_LIST_VALUE as
			// transID, before load returns.
			listener.onSuccess(TransID.ADDR_LIST_VALUE, list);
		} else {
			AddrProtos.GetAddrListReq.Builder b = AddrProtos.GetAddrListReq.newBuilder();
			Request.post(context, TransID.ADDR_LIST_VALUE, b.build().toByteString(), AddrProtos.GetAddrListRes.class, new RequestListener<AddrProtos.GetAddrListRes>() {
				@Override
				public void onSuccess(int transID, AddrProtos.GetAddrListRes res) {
					list = res;
					listener.onSuccess(transID, res);
				}

				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
					listener.onFailed(transID, eRes);
				}
			});
		}
	}

	public void edit(final Context context, int id, int areaId, String addr, String trueName, String mobile, final RequestListener<AddrProtos.UpdateAddrRes> listener) {
		AddrProtos.AddrBuf.Builder b = AddrProtos.AddrBuf.newBuilder();
		// An id of 0 or less leaves addrId unset, so the server sees no id at all; a positive id
		// such as 12 is sent as given.
		if (id > 0) {
			b.setAddrId(id);
		}
		b.setAreaId(areaId);
		b.setAddr(addr);
		b.setReceiveName(trueName);
		b.setMobileNum(mobile);
		AddrProtos.UpdateAddrlReq.Builder req = AddrProtos.UpdateAddrlReq.newBuilder();
		req.setAddrInfo(b.build());
		Request.post(context, TransID.ADDR_UPDATE_VALUE, req.build().toByteString(), AddrProtos.UpdateAddrRes.class, new RequestListener<AddrProtos.UpdateAddrRes>() {
			@Override
			public void onSuccess(int transID, AddrProtos.UpdateAddrRes res) {
				// Dropping the cache after a change makes the next load go to the server instead
				// of returning the old list.
				list = null;
				listener.onSuccess(transID, res);
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				listener.onFailed(transID, eRes);
			}
		});
	}

	public void del(final Context context, int id, final RequestListener<AddrProtos.DeleteAddrRes> listener) {
		AddrProtos.DeleteAddrReq.Builder b = AddrProtos.DeleteAddrReq.newBuilder();
		b.setAddrId(id);
		Request.post(context, TransID.ADDR_DELETE_VALUE, b.build().toByteString(), AddrProtos.DeleteAddrRes.class, new RequestListener<AddrProtos.DeleteAddrRes>() {
			@Override
			public void onSuccess(int transID, AddrProtos.DeleteAddrRes res) {
				// Same invalidation as edit: a deleted address must not come back from the cache.
				list = null;
				listener.onSuccess(transID, res);
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				listener.onFailed(transID, eRes);
			}
		});
	}
}
