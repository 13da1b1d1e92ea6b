/*
 * Runs the payment step for either a coin recharge or a package purchase, and reports the result.
 * onCreate reads the order from the intent and shows its name and amount. The user picks one of
 * three options through itemClick. The pay button sends the choice to the server through Coin.pay.
 * The channel in the response then picks the SDK WxPay or AliPay object, or starts
 * UnionPayActivity. Every route ends in the PayListener callbacks below, which show a toast or, on
 * success, a dialog that closes the screen.
 */
package com.jalneto.cbs.view.coin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.svr.Coin;
import com.jalneto.cbs.proto.CardProtos;
import com.jalneto.cbs.view.member.MemberActivity;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.pay.Pay;
import com.allelor.sdk.pay.PayListener;
import com.allelor.sdk.pay.PayType;
import com.allelor.sdk.pay.alipay.AliPay;
import com.allelor.sdk.pay.wxpay.WxPay;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayActivity extends BaseActivity implements View.OnClickListener, PayListener{

	/**
	 * Intent extra keys read in onCreate. Callers in this package send type 2 for a package
	 * purchase; type defaults to 1 and coin count to 0 when absent.
	 */
	public final static String REQ_TYPE="type";
	public final static String REQ_COIN_CNT="coin_cnt";
	public final static String REQ_COIN_PRICE="coin_price";
	public final static String REQ_SETMEAL="setmeal";

	private TextView nameTv;
	private TextView moneyTv;
	private TextView payBtn;

	/**
	 * Type 1 is a coin recharge; any other value takes the name and amount from setMeal. money is
	 * only displayed: the server request carries coin count and batch id, not this amount.
	 */
	private int type=1;
	private int coinCnt=0;
	private String price="0";
	private CardProtos.PackBatchBuf setMeal;
	private double money=0.0;

	/**
	 * One entry per payment option, in the order addItem is called. A list position must equal its
	 * row's tag index, because itemClick looks entries up by tag.
	 */
	private List<Handler> listhander=new ArrayList<Handler>();
	/**
	 * Zero-based selected option, 0 when the user never taps one. It is sent to the server plus
	 * one, so 0, 1 and 2 become channels 1, 2 and 3.
	 */
	private int channelIndex=0;

	Pay pay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity);

		type=getIntent().getIntExtra(REQ_TYPE, 1);
		coinCnt=getIntent().getIntExtra(REQ_COIN_CNT, 0);
		price=getIntent().getStringExtra(REQ_COIN_PRICE);
		setMeal=(CardProtos.PackBatchBuf) getIntent().getSerializableExtra(REQ_SETMEAL);

		nameTv=(TextView)findViewById(R.id.name_tv);
		moneyTv=(TextView)findViewById(R.id.money_tv);
		payBtn=(TextView)findViewById(R.id.pay_btn);
		payBtn.setOnClickListener(this);


		addItem(0, R.id.wx_ll, R.id.wx_ico);
		addItem(1, R.id.ali_ll, R.id.ali_ico);
		addItem(2, R.id.yl_ll, R.id.yl_ico);

		if (type == 1) {
			nameTv.setText("支付详情：充值巴适币" + coinCnt + "个");
			// BigDecimal keeps the product exact before it becomes a double: price "0.5" times 3
			// coins gives 1.5.
			BigDecimal b1 = new BigDecimal(price);
			BigDecimal b2 = new BigDecimal(coinCnt);
			money = b1.multiply(b2).doubleValue();
			moneyTv.setText("支付金额：￥" + money);
		} else {
			nameTv.setText("支付详情：" + setMeal.getBatchName());
			money = setMeal.getMoney();
			moneyTv.setText("支付金额：￥" + money);
		}

	}

	private void addItem(int index,int llResId,int icoResId){
		Handler h=new Handler();
		h.v=findViewById(llResId);
		h.icoIv=(ImageView) findViewById(icoResId);
		h.v.setTag(index);
		h.v.setOnClickListener(itemClick);

		listhander.add(h);
	}

	/**
	 * 支付方式点击
	 */
	private View.OnClickListener itemClick=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every icon is reset first, so only the tapped option shows as checked.
			for(Handler h:listhander){
				h.icoIv.setImageResource(R.drawable.guide_dot_blur);
			}
			listhander.get((Integer)v.getTag()).icoIv.setImageResource(R.drawable.radio_checked);
			channelIndex=(Integer) v.getTag();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_btn:

			Loading.show(this, "正在充值");

			// setMeal is null on a coin recharge, so no batch id is sent then.
			new Coin().pay(this, type, channelIndex+1, coinCnt,(setMeal==null?null:setMeal.getBatchId()), new RequestListener<CardProtos.CoinPayRes>() {

				@Override
				public void onSuccess(int transID, CardProtos.CoinPayRes res) {
					Loading.close();
					// The channel returned by the server decides the route, not channelIndex.
					// Channel 1 uses WxPay and 2 uses AliPay. Channel 3 opens a page in
					// UnionPayActivity, whose outcome comes back through onActivityResult.
					if(res.getPayChannel()==1){
						pay = Pay.newInstance(PayActivity.this, WxPay.class);
					}else if(res.getPayChannel()==2){
						pay=Pay.newInstance(PayActivity.this, AliPay.class);
					}else if(res.getPayChannel()==3){
						Intent i=new Intent(PayActivity.this, UnionPayActivity.class);
						i.putExtra(UnionPayActivity.REQ_URL, res.getPayValue());
						startActivityForResult(i, UnionPayActivity.REQ_CODE);
						return;
					}
					// Skipped when the response holds another channel and no earlier attempt has
					// assigned pay.
					if (pay != null) {
						pay.setPayListener(PayActivity.this);
						pay.pay(res.getPayValue());
					}
				}

				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
					Loading.close();
					Toast.makeText(PayActivity.this, eRes.getMsg(), Toast.LENGTH_LONG).show();
				}
			});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches on the result code that UnionPayActivity sets, not on the request code. RES_TYPE
		// 1 counts as success; any other value, including a missing extra, counts as failure. All
		// other results go to the SDK pay object so it can finish its own flow.
		if(UnionPayActivity.RES_CODE==resultCode){
			if(data.getIntExtra(UnionPayActivity.RES_TYPE, 0)==1){
				succes(PayType.UpPay);
			}else{

				failed(PayType.UpPay, "支付失败");
			}
		}else if(pay!=null)
			this.pay.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void setTitleFunc() {
		setTitle("订单支付");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		switch (id) {
		case 0:
			finish();
			break;
		}
	}

	@Override
	public void cancel(PayType arg0) {
		Toast.makeText(this, "已取消支付！", Toast.LENGTH_LONG).show();
	}

	@Override
	public void confirm(PayType arg0, String arg1) {
		Toast.makeText(this,arg1, Toast.LENGTH_LONG).show();
	}

	@Override
	public void failed(PayType arg0, String arg1) {
		Toast.makeText(this,arg1, Toast.LENGTH_LONG).show();
	}

	@Override
	public void noNetwork(PayType arg0) {
		Toast.makeText(this,"网络异常！", Toast.LENGTH_LONG).show();
	}

	/**
	 * Success callback spelled this way by PayListener; onActivityResult also calls it for the
	 * union route. Both dialog buttons finish this screen, and the positive one first opens
	 * MemberActivity.
	 */
	@Override
	public void succes(PayType arg0) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String text;
		if (type == 1) {
			builder.setTitle("充值成功");
			text = "成功充值巴适币" + coinCnt + "个!\n去个人中心查看！";
		} else {
			builder.setTitle("购买成功");
			text = "成功购买" + setMeal.getContent() + "!\n去个人中心查看";
		}
		builder.setMessage(text);
		builder.setPositiveButton("去查看", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent i = new Intent(PayActivity.this, MemberActivity.class);
				startActivity(i);
				finish();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		builder.show();
	}

	/**
	 * Holds one payment option's clickable row and its selection icon.
	 */
	class Handler{
		View v;
		ImageView icoIv;
	}
}
