/*
 * Application entry that, on start, sets up analytics, Config, push, image cache, location and
 * maps, then installs itself as the request filter. The push listener opens MainActivity when a
 * notification is tapped and refreshes the member channel id after a bind. The filter catches
 * error 10008 and tries an auto login with stored credentials, then resends the request; failing
 * that, it sends the user to the login screen.
 */
package com.jalneto.cbs.config;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.proto.MemberProtos;
import com.jalneto.cbs.view.MainActivity;
import com.jalneto.cbs.view.member.LoginActivity;
import com.allelor.sdk.analysis.Analysis;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.config.BaseApp;
import com.allelor.sdk.config.BaseMember;
import com.allelor.sdk.lbs.BaiduLocation;
import com.allelor.sdk.lbs.BaiduMap;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.Request;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.push.CallBackListener;
import com.allelor.sdk.push.Push;

import java.util.List;

public class MyApp extends BaseApp implements	Request.FilterResListener {
	@Override
	public void onCreate() {
		super.onCreate();
			
		/** 统计服务*/
		Analysis.init();
		/** 基本配置*/
		Config.init(getApplicationContext());
		/** 推送*/
		Push.setOnCallBackListener(pushListener);
		// Setting the listener first means it is in place before push starts.
		Push.init(getApplicationContext());
		/** 图片加载缓存*/
		ImageCache.init(getApplicationContext());
		/** 定位*/
		BaiduLocation.getInstence().init(getApplicationContext());
		/** 百度地图SDK初始化*/
		BaiduMap.init(getApplicationContext());
		/** 消息过滤器*/
		Request.setFileterListener(this);

		/** 清除首页的活动图片*/
		ImageCache.clear("http://www.carapp.example:81/index/lottery.png");
	}

	private static CallBackListener pushListener = new CallBackListener() {  
		@Override  
		public void onUnBind(Context context, int errorCode,String requestId) {

		}
		@Override
		public void onSetTags(Context context, int errorCode, List<String> sucessTags,
				List<String> failTags,String requestId) {

		}

		@Override
		public void onNotificationClicked(Context context, String title, String description,
				String customContentString) {
			Intent intent=new Intent();
			intent.setClass(context.getApplicationContext(), MainActivity.class);
			// The application context is not an activity, so Android requires
			// FLAG_ACTIVITY_NEW_TASK to start an activity from it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
			context.getApplicationContext().startActivity(intent);
		}  
		
		@Override
		public void onNotificationArrived(Context context, String title, String description,
				String customContentString) {
		}


		@Override
		public void onMessage(Context context, String message, String customContentString) {
			
		}


		@Override
		public void onListTags(Context context, int errorCode, List<String> tags,
				String requestId) {
			
		}


		@Override
		public void onDelTags(Context context, int errorCode, List<String> sucessTags,
				List<String> failTags,String requestId) {
			
		}


		@Override
		public void onBind(Context context, int errorCode, String appid,String userId, String channelId,
				String requestId) {
			// Runs whatever errorCode is, so a failed bind also triggers the channel-id update.
			new Member().updChannelID(context);
		}  
	}; 
	

	
	@Override
	public <T>boolean onFilterFailed(int transID, ExceptionProtos.ExceptionRes eRes,Request.RePostListener<T> listener) {
		// Returns true for every error id except 10008, which gets false.
		boolean flag=true;
		switch(eRes.getId()){
		case 10008:	
			flag=false;
			BaseMember.LoginEntry ld= Member.getDefaultLogin();
			// Auto login is tried only when both the stored user name and password are non-empty;
			// otherwise the login screen opens straight away.
			if(ld.getUserName().length()>0 && ld.getPassWord().length()>0){
				new Member().autoLogin(listener.getContext(),
						new RequestListener<MemberProtos.LoginRes>() {
							@Override
							public void onSuccess(int transID,
									MemberProtos.LoginRes res) {
								// After a successful auto login, the original request is posted
								// again through the same listener.
								listener.post();
							}
							@Override
							public void onFailed(int transID,
									ExceptionProtos.ExceptionRes eRes) {//自动登录失败
								// Clearing Member.member drops the cached member before the expiry
								// toast and the login screen.
								Member.member = null;
								Toast.makeText(listener.getContext(),
										"用户名已过期，请重新登录！", Toast.LENGTH_LONG)
										.show();
								listener.getContext().startActivity(
										new Intent(listener.getContext(),
												LoginActivity.class));
							}
						});
			}else{
				listener.getContext().startActivity(new Intent(listener.getContext(), LoginActivity.class));
			}
			break;
		}
		return flag ;
	}
	@Override
	public <T>boolean onFilterSuccess(int transID, T res,Request.RePostListener<T> listener) {
		// Always returns true for successful responses.
		return true;
	}
}
