/*
 * Shows one package's description and lets the user buy it. onCreate reads the package and coin
 * price from the intent, shows a loading dialog and fetches details by batch id. On success the
 * description is formatted as HTML and loaded into the browser. On failure a toast appears and the
 * screen closes. The buy button hands the same package and price to PayActivity as a type 2
 * purchase.
 */
package com.jalneto.cbs.view.coin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.svr.Svr;
import com.jalneto.cbs.proto.CardProtos;
import com.jalneto.cbs.utils.HtmlUtils;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.browser.NSBrowser;

public class SvrDetailActivity extends BaseActivity implements View.OnClickListener{
	public final static String REQ_ITEM="item";
	public final static String REQ_COIN_PRICE="coin_price";

	private NSBrowser browser;
	private TextView buyBtn;

	private CardProtos.PackBatchBuf item;
	private String coinPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.svr_detail_activity);
		browser=(NSBrowser) findViewById(R.id.browser);
		buyBtn=(TextView)findViewById(R.id.buy_btn);
		buyBtn.setOnClickListener(this);

		// Both extras are set by SvrActivity's row click.
		item=(CardProtos.PackBatchBuf) getIntent().getSerializableExtra(REQ_ITEM);
		coinPrice=getIntent().getStringExtra(REQ_COIN_PRICE);
		Loading.show(this);
		new Svr().loadSvrDetail(this, item.getBatchId(), new RequestListener<CardProtos.GetPackBatchInfoRes>() {

			@Override
			public void onSuccess(int transID, CardProtos.GetPackBatchInfoRes res) {
				Loading.close();
				// The page content comes only from the formatted description; the base URL and the
				// third argument are passed as null.
				browser.loadDataWithBaseUrl(null, HtmlUtils.formatHtml(res.getDesc()), null);
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				Loading.close();
				Toast.makeText(SvrDetailActivity.this, eRes.getMsg(), Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_btn:
			Intent i=new Intent(SvrDetailActivity.this, PayActivity.class);
			i.putExtra(PayActivity.REQ_TYPE, 2);
			i.putExtra(PayActivity.REQ_COIN_CNT, 0);
			i.putExtra(PayActivity.REQ_COIN_PRICE, coinPrice);
			i.putExtra(PayActivity.REQ_SETMEAL, item);

			SvrDetailActivity.this.startActivity(i);
			break;

		}
	}

	@Override
	protected void setTitleFunc() {
		setTitle("套餐详情");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
		addRightButton(Config.homeBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		switch (id) {
		// Id 0 closes this screen and id 5 returns home through Config.goHome.
		case 0:
			finish();
			break;
		case 5:
			Config.goHome(this);
			break;
		}
	}

}
