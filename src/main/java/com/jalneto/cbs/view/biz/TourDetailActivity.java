/*
 * Shows the detail page of a self-drive route passed in the intent. It fetches the route's HTML
 * content through Biz.loadRouteDetail, wraps it with createHTMLContent and renders it in an
 * NSBrowser. One button opens CarRentalActivity, and the other opens TourAppointActivity with the
 * same route under that screen's REQ_DATA key. Without a route the screen finishes at once and
 * sends no request.
 */
package com.jalneto.cbs.view.biz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.biz.Biz;
import com.jalneto.cbs.proto.BizProtos;
import com.jalneto.cbs.widget.browser.JSInterface;
import com.jalneto.cbs.widget.browser.UrlInterface;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.utils.Tel;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.browser.NSBrowser;

/**
 * 自驾游详情
 */
public class TourDetailActivity extends BaseActivity implements View.OnClickListener{
	// 每次请求数据的标识
	public static final String REQ_DATA = "data";
	/**
	 * Route from the caller; when it is null, onCreate finishes the screen before any request.
	 */
	BizProtos.RouteBuf data;
	private NSBrowser nb;
	private TextView zjBtn,yyBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tourdetail_activity);
		
		data = (BizProtos.RouteBuf) getIntent().getSerializableExtra(REQ_DATA);
		
		nb = (NSBrowser) findViewById(R.id.webview);
		// The browser hooks are attached before any content is loaded into it.
		nb.setJavascriptInterface(new JSInterface(this, null, null));
		nb.setUrlInterface(new UrlInterface(this));
		
		zjBtn = (TextView) findViewById(R.id.zj_btn);
		yyBtn = (TextView) findViewById(R.id.yy_btn);
		zjBtn.setOnClickListener(this);
		yyBtn.setOnClickListener(this);
		// The buttons are wired before this check, and finish() does not cut onCreate short; it
		// only makes the screen close once onCreate returns.
		if(data==null){
			finish();
		}else{
			setTitle(data.getRouteName());
			Loading.show(this);
			new Biz().loadRouteDetail(this, data.getRouteId(), new RequestListener<BizProtos.GetRouteInfoRes>() {
				
				@Override
				public void onSuccess(int transID, BizProtos.GetRouteInfoRes res) {
					Loading.close();
					// The base URL and the fail URL are null. The body is wrapped by
					// createHTMLContent first.
					nb.loadDataWithBaseUrl(null, createHTMLContent(res.getContent()),null);
				}
				
				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
					Loading.close();
					Toast.makeText(TourDetailActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	
	}
	
	/**
	 * 生成HTML
	 */
	protected String createHTMLContent(String content) {
		// The content is inserted as raw HTML, unescaped, inside a div 94% wide with a 3% left
		// margin, which leaves about 3% on each side. Images are capped at the div's width and
		// horizontal overflow is hidden. A null content becomes the text "null" through string
		// concatenation.
		StringBuffer buff = new StringBuffer();
		buff.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />");
		buff.append("<style type=\"text/css\">img{max-width:100%;}body{overflow-x:hidden;}</style></head>");
		buff.append("<body style=\"padding-bottom:10px;background-color:#e8e8e8;\">");
		buff.append("<div style=\"width:94%;margin-left:3%;\">" + content
				+ "</div>");
		buff.append("</body>");
		buff.append("</html>");
		return buff.toString();
	}
	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.zj_btn:
			i = new Intent(this, CarRentalActivity.class);
			startActivity(i);
			break;
		case R.id.yy_btn:
			if(data!=null){
				i = new Intent(this, TourAppointActivity.class);
				// Passes the same RouteBuf on, so the booking screen takes its title and route id
				// from it.
				i.putExtra(TourAppointActivity.REQ_DATA, data);
				startActivity(i);
			}
			break;
		}
	}
	@Override
	protected void setTitleFunc() {
		setTitle("自驾游详情");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
		addRightButton(Config.callBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		// Only ids 0 and 4 are handled; any other id does nothing.
		switch (id) {
		// 返回
		case 0:
			finish();
			break;
		// 电话
		case 4:
			Tel.getInstence().dial(this, Config.Phone);
			break;
		}
	}
	
}
