/*
 * Holds the logged-in member in a static field and wraps every account request. These cover code
 * sending, registration, password or code login, stored auto-login, channel update, logout,
 * profile and password changes, and the appointment and card lists. Each method builds a protobuf
 * message and posts it through Request.post. The wrapped listeners update member and the stored
 * login before passing the result on. A non-null member is what marks the user as logged in, so
 * checkToLogin and updChannelID only act after reg, login or autoLogin has succeeded.
 */
package com.jalneto.cbs.model.member;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jalneto.cbs.config.ExceptionType;
import com.jalneto.cbs.model.car.CarModel;
import com.jalneto.cbs.proto.MemberProtos;
import com.jalneto.cbs.proto.TransProtos.TransID;
import com.jalneto.cbs.view.MainActivity;
import com.jalneto.cbs.view.member.LoginActivity;
import com.google.protobuf.ByteString;
import com.allelor.sdk.config.BaseMember;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.Request;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.push.Push;
import com.allelor.sdk.utils.MD5;
import com.allelor.sdk.utils.Utils;

import java.util.Date;

public class Member extends BaseMember {
	/**
	 * Set from the server reply by reg, login and autoLogin. It is rebuilt in place by upd and
	 * findPwd, and set back to null by logout and by some password changes.
	 */
	public static MemberProtos.MemberBuf member = null;

	/**
	 * When no member is cached it opens LoginActivity and returns true, so callers can stop their
	 * action. When logged in it returns false with no side effects.
	 */
	public static boolean checkToLogin(Context context) {
		if (member != null) {
			return false;
		}
		context.startActivity(new Intent(context, LoginActivity.class));
		return true;
	}

	/**
	 * The reply is not inspected here; it goes straight to the caller's listener.
	 */
	public void getCode(Context context, String mobile, int type, RequestListener<MemberProtos.GetCodeRes> listener) {
		MemberProtos.GetCodeReq.Builder req = MemberProtos.GetCodeReq.newBuilder();
		req.setMobileNum(mobile);
		req.setType(type);
		Request.post(context, TransID.MEMBER_GETCODE_VALUE, req.build().toByteString(), MemberProtos.GetCodeRes.class, listener);
	}

	public void reg(Context context, final String mobile, String password, String code, final RequestListener<MemberProtos.RegRes> listener) {
		// The password is hashed with MD5 on the client before sending, and the same digest is
		// kept for storing after success.
		final String md5Password = MD5.encrypt(password);
		MemberProtos.RegReq.Builder req = MemberProtos.RegReq.newBuilder();
		req.setMobileNum(mobile);
		req.setPassword(md5Password);
		req.setCode(code);
		String mac = Utils.getMac(context);
		// Mac and channel id are optional: null or empty values leave the fields unset rather than
		// sending empty strings.
		if (mac != null && mac.length() > 0) {
			req.setMac(mac);
		}
		if (Push.channelId != null && Push.channelId.length() > 0) {
			req.setChannelId(Push.channelId);
		}
		Request.post(context, TransID.MEMBER_REG_VALUE, req.build().toByteString(), MemberProtos.RegRes.class, new RequestListener<MemberProtos.RegRes>() {
			@Override
			public void onSuccess(int transID, MemberProtos.RegRes res) {
				member = res.getMemberInfo();
				// The digest, not the plain password, is passed to autoLoginSet, matching what
				// autoLogin later sends without hashing again.
				autoLoginSet(mobile, md5Password, true, true);
				listener.onSuccess(transID, res);
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				listener.onFailed(transID, eRes);
			}
		});
	}

	public void login(final Context context, final String mobile, String password, final String code, final boolean isPassword, final RequestListener<MemberProtos.LoginRes> listener) {
		// isPassword picks one of two requests. True sends LoginReq with the hashed password, and
		// false sends CodeLoginReq with the code; the argument the chosen path does not use is
		// ignored.
		if (isPassword) {
			final String md5Password = MD5.encrypt(password);
			MemberProtos.LoginReq.Builder b = MemberProtos.LoginReq.newBuilder();
			b.setMobileNum(mobile);
			b.setPassword(md5Password);
			String mac = Utils.getMac(context);
			if (mac != null && mac.length() > 0) {
				b.setMac(mac);
			}
			if (Push.channelId != null && Push.channelId.length() > 0) {
				b.setChannelId(Push.channelId);
			}
			Request.post(context, TransID.MEMBER_LOGIN_VALUE, b.build().toByteString(), MemberProtos.LoginRes.class, new RequestListener<MemberProtos.LoginRes>() {
				@Override
				public void onSuccess(int transID, MemberProtos.LoginRes res) {
					member = res.getMemberInfo();
					autoLoginSet(mobile, md5Password, true, true);
					// The caller's listener gets null instead of the reply, so the member info is
					// only available through the static field.
					listener.onSuccess(transID, null);
				}

				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
					// 清空本机记录的登录数据
					if (eRes.getId() == ExceptionType.BIZ_VALUE) {
						// Only BIZ_VALUE errors clear the stored password; other failures keep it,
						// so a later autoLogin can still try.
						autoLoginSet(mobile, "", false, false);
					}
					listener.onFailed(transID, eRes);
				}
			});
		} else {
			MemberProtos.CodeLoginReq.Builder b = MemberProtos.CodeLoginReq.newBuilder();
			b.setMobileNum(mobile);
			b.setCode(code);
			b.setMac(Utils.getMac(context));
			if (Push.channelId != null && Push.channelId.length() > 0) {
				b.setChannelId(Push.channelId);
			}
			Request.post(context, TransID.MEMBER_CODELOGIN_VALUE, b.build().toByteString(), MemberProtos.CodeLoginRes.class, new RequestListener<MemberProtos.CodeLoginRes>() {
				@Override
				public void onSuccess(int transID, MemberProtos.CodeLoginRes res) {
					// This path makes no autoLoginSet call, so the stored login entry stays as it
					// was before the code login.
					member = res.getMemberInfo();
					listener.onSuccess(transID, null);
				}

				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
					listener.onFailed(transID, eRes);
				}
			});
		}
	}

	public void autoLogin(final Context context, final RequestListener<MemberProtos.LoginRes> listener) {
		final LoginEntry e = getDefaultLogin();
		// Both a stored name and a stored password are needed; if either is empty, nothing is
		// posted and the listener is never called.
		if (e.getUserName().length() > 0 && e.getPassWord().length() > 0) {
			MemberProtos.LoginReq.Builder b = MemberProtos.LoginReq.newBuilder();
			b.setMobileNum(e.getUserName());
			// Sent as stored, without MD5, because reg and login already store the digest.
			b.setPassword(e.getPassWord());
			String mac = Utils.getMac(context);
			if (mac != null && mac.length() > 0) {
				b.setMac(mac);
			}
			if (Push.channelId != null && Push.channelId.length() > 0) {
				b.setChannelId(Push.channelId);
			}
			Request.post(context, TransID.MEMBER_LOGIN_VALUE, b.build().toByteString(), MemberProtos.LoginRes.class, new RequestListener<MemberProtos.LoginRes>() {
				@Override
				public void onSuccess(int transID, MemberProtos.LoginRes res) {
					member = res.getMemberInfo();
					listener.onSuccess(transID, res);
				}

				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
					// 清空本机记录的登录数据
					if (eRes.getId() == ExceptionType.BIZ_VALUE) {
						autoLoginSet(e.getUserName(), "", false, false);
					}
					listener.onFailed(transID, eRes);
				}
			});
		}
	}

	public void updChannelID(final Context context) {
		// Skipped silently unless a member is logged in and a push channel id is known.
		if (member != null) {
			if (Push.channelId != null && Push.channelId.length() > 0) {
				MemberProtos.UpdateChannelReq.Builder req = MemberProtos.UpdateChannelReq.newBuilder();
				req.setChannelId(Push.channelId);
				Request.post(context, TransID.MEMBER_UPDATECHANNEL_VALUE, req.build().toByteString(), MemberProtos.UpdateChannelRes.class, new RequestListener<MemberProtos.UpdateChannelRes>() {
					@Override
					public void onSuccess(int transID, MemberProtos.UpdateChannelRes res) {
						// Request.stop runs on success and on failure alike, and no result reaches
						// any caller.
						Request.stop(context);
					}

					@Override
					public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
						Request.stop(context);
					}
				});
			}
		}
	}

	public void logout(final Context context, final RequestListener<MemberProtos.LogoutRes> listener) {
		MemberProtos.LogoutReq.Builder b = MemberProtos.LogoutReq.newBuilder();
		Request.post(context, TransID.MEMBER_LOGOUT_VALUE, b.build().toByteString(), MemberProtos.LogoutRes.class, new RequestListener<MemberProtos.LogoutRes>() {
			@Override
			public void onSuccess(int transID, MemberProtos.LogoutRes res) {
				if (listener != null) {
					listener.onSuccess(transID, res);
				}
				// The listener runs first, while member is still set. Only then are the stored
				// password, member and both caches cleared.
				autoLoginSet(member.getMobileNum(), "", false, false);
				member = null;
				// The cached cars and addresses were this member's.
				CarModel.carList = null;
				Addr.list = null;
				Toast.makeText(context, "注销成功", Toast.LENGTH_SHORT).show();
				Intent i = new Intent(context, MainActivity.class);
				// CLEAR_TOP finishes the activities above an existing MainActivity in the task,
				// returning the user to it.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				if (listener != null) {
					listener.onFailed(transID, eRes);
				}
			}
		});
	}

	/**
	 * Sends only the arguments that are non-null, hashing each given password with MD5. On success
	 * the cached member is patched according to type.
	 */
	public void upd(final Context context, final int type, byte[] head, final String trueName, String oldLoginPwd, String newLoginPwd, String oldPayPwd, String newPayPwd, final RequestListener<MemberProtos.UpdateInfoRes> listener) {
		MemberProtos.UpdateInfoReq.Builder b = MemberProtos.UpdateInfoReq.newBuilder();
		b.setUpdateType(type);
		if (head != null) {
			b.setHeadPic(ByteString.copyFrom(head));
		}
		if (trueName != null) {
			b.setTrueName(trueName);
		}
		if (oldLoginPwd != null) {
			b.setOldLoginPwd(MD5.encrypt(oldLoginPwd));
		}
		if (newLoginPwd != null) {
			b.setNewLoginPwd(MD5.encrypt(newLoginPwd));
		}
		if (oldPayPwd != null) {
			b.setOldPayPwd(MD5.encrypt(oldPayPwd));
		}
		if (newPayPwd != null) {
			b.setNewPayPwd(MD5.encrypt(newPayPwd));
		}
		Request.post(context, TransID.MEMBER_UPDATEINFO_VALUE, b.build().toByteString(), MemberProtos.UpdateInfoRes.class, new RequestListener<MemberProtos.UpdateInfoRes>() {
			@Override
			public void onSuccess(int transID, MemberProtos.UpdateInfoRes res) {
				// Type 1 sets updateTime to now, 2 copies the new true name, 3 clears the stored
				// password and logs out locally, and 4 sets hasPayPwd. Any other type leaves
				// member untouched.
				if (type == 1) {
					member = member.toBuilder().setUpdateTime(new Date().getTime()).build();
				} else if (type == 2) {
					member = member.toBuilder().setTrueName(trueName).build();
				} else if (type == 3) {
					autoLoginSet(member.getMobileNum(), "", false, false);
					member = null;
				} else if (type == 4) {
					member = member.toBuilder().setHasPayPwd(true).build();
				}
				listener.onSuccess(transID, res);
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				listener.onFailed(transID, eRes);
			}
		});
	}

	public void findPwd(final Context context, final int type, String mobile, String code, String pwd, final RequestListener<MemberProtos.FindPwdRes> listener) {
		MemberProtos.FindPwdReq.Builder b = MemberProtos.FindPwdReq.newBuilder();
		b.setCode(code);
		b.setMsgType(type);
		b.setMobileNum(mobile);
		b.setNewPwd(MD5.encrypt(pwd));
		Request.post(context, TransID.MEMBER_FINDPWD_VALUE, b.build().toByteString(), MemberProtos.FindPwdRes.class, new RequestListener<MemberProtos.FindPwdRes>() {
			@Override
			public void onSuccess(int transID, MemberProtos.FindPwdRes res) {
				// Type 3 logs out locally only when someone is logged in, and type 4 sets
				// hasPayPwd on the cached member.
				if (type == 3) {
					// 未登录时找回登录密码不清除本机登录数据
					if (member != null) {
						autoLoginSet(member.getMobileNum(), "", false, false);
						member = null;
					}
				} else if (type == 4) {
					member = member.toBuilder().setHasPayPwd(true).build();
				}
				listener.onSuccess(transID, res);
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				listener.onFailed(transID, eRes);
			}
		});
	}

	public void loadAppoint(Context context, RequestListener<MemberProtos.GetMyAppointRes> listener) {
		MemberProtos.GetMyAppointReq.Builder b = MemberProtos.GetMyAppointReq.newBuilder();
		Request.post(context, TransID.MEMBER_APPOINT_LIST_VALUE, b.build().toByteString(), MemberProtos.GetMyAppointRes.class, listener);
	}

	public void loadCoupon(Context context, Integer type, RequestListener<MemberProtos.GetMyCardRes> listener) {
		MemberProtos.GetMyCardReq.Builder b = MemberProtos.GetMyCardReq.newBuilder();
		// A null type leaves cardType unset, so the request carries no card type.
		if (type != null) {
			b.setCardType(type);
		}
		Request.post(context, TransID.MEMBER_CARD_LIST_VALUE, b.build().toByteString(), MemberProtos.GetMyCardRes.class, listener);
	}

	/**
	 * 分享后通知后台
	 */
	public void share(Context context, int channel, int type, RequestListener<MemberProtos.ShareRes> listener) {
		MemberProtos.ShareReq.Builder b = MemberProtos.ShareReq.newBuilder();
		b.setChannel(channel);
		b.setType(type);
		Request.post(context, TransID.MEMBER_SHARE_VALUE, b.build().toByteString(), MemberProtos.ShareRes.class, listener);
	}
}
