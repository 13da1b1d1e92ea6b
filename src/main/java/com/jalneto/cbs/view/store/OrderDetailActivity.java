/*
 * Shows one order and carries it through creation, payment, cancelling, returning and paint-order
 * submission. onCreate reads every input from Intent extras. In state 1 it builds a new-order
 * screen, where addOrderView, setMoney and showCon work out the coupon and the amount to pay.
 * States 2 and 3 fetch the order from the server in onStart through getOrderDetail and render it
 * with showOrderView. A successful add stores the returned orderID, switches orderState to 2 and
 * re-fetches with toPay true, which opens the pay-password popup. Shared fields (orderDetail,
 * cardRes, checkCard, orderID, orderState) link these steps, and insufficient-balance errors lead
 * to the recharge dialog in toFailed.
 */
package com.jalneto.cbs.view.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.config.ExceptionType;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.model.order.Order;
import com.jalneto.cbs.proto.AddrProtos.AreaBuf;
import com.jalneto.cbs.proto.MemberProtos;
import com.jalneto.cbs.proto.MemberProtos.CardBuf;
import com.jalneto.cbs.proto.MemberProtos.GetMyCardRes;
import com.jalneto.cbs.proto.OrderProtos;
import com.jalneto.cbs.proto.OrderProtos.AddOrderRes;
import com.jalneto.cbs.proto.OrderProtos.CancelOrderRes;
import com.jalneto.cbs.proto.OrderProtos.OrderDetailBuf;
import com.jalneto.cbs.proto.OrderProtos.PaintSubmitRes;
import com.jalneto.cbs.proto.OrderProtos.PayOrderRes;
import com.jalneto.cbs.proto.OrderProtos.ReturnOrderRes;
import com.jalneto.cbs.proto.StoreProtos.StoreServiceBuf;
import com.jalneto.cbs.view.coin.CoinActivity;
import com.jalneto.cbs.view.member.OrderActivity;
import com.jalneto.cbs.view.member.OrderListFragment;
import com.jalneto.cbs.view.member.PwdUpdateActivity;
import com.jalneto.cbs.widget.PayPasswordPopupwindow;
import com.jalneto.cbs.widget.PayPasswordPopupwindow.OnSubmitListener;
import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.popupwindow.ListViewPopupwindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers pass the order inputs as extras under the REQ_ keys below; REQ_ORDER_STATE picks the
 * new-order flow (1) or a server-detail flow (2 for payment, 3 for viewing).
 */
public class OrderDetailActivity extends BaseActivity implements OnClickListener{

	public static final String REQ_TITLE = "title";
	public static final String REQ_ORDER_TYPE = "order_type";
	public static final String REQ_ORDER_STATE = "order_state";
	public static final String REQ_STORE_ID = "store_id";
	public static final String REQ_STORE_NAME = "store_name";
	public static final String REQ_CARMODEL_ID = "carmodel_id";
	public static final String REQ_APPOINT_TIME = "appoint_time";
	public static final String REQ_APPOINT_INTERIND = "appoint_interind";
	public static final String REQ_APPOINT_INTERVAL = "appoint_interval";
	public static final String REQ_SERVICE = "service";
	public static final String REQ_MONEY = "money";
	public static final String REQ_GET_TIME = "get_time";
	public static final String REQ_IS_GETANDGIVE = "is_getandgive";
	public static final String REQ_AREA_PRO = "area_pro";
	public static final String REQ_AREA_CITY = "area_city";
	public static final String REQ_AREA_DIST = "area_dist";
	public static final String REQ_GET_ADDR = "get_addr";
	public static final String REQ_GIVE_ADDR = "geiv_addr";
	public static final String REQ_IS_GETCAR_ALIKE = "is_getcar_alike";
	public static final String REQ_PAINT_CNT = "paint_cnt";
	public static final String REQ_PAINT_IMG1 = "img1";
	public static final String REQ_PAINT_IMG2 = "img2";
	public static final String REQ_PAINT_IMG3 = "img3";
	public static final String REQ_ORDER_ID = "order_id";
	public static final String REQ_WITH_RETURN = "with_return";
	
	public static final int RES_CODE = 10002;
	
	private String title;
	private int orderType;
	/**
	 * Starts from the extra (default 1) and is set to 2 after an order is added, so later onStart
	 * and submit calls treat it as an existing order.
	 */
	private int orderState;
	private int storeID;
	private String storeName;
	private int carModelID;
	private String appointTime;
	private int appointInterInd;
	private String appointInterval;
	private StoreServiceBuf service;
	/**
	 * Base price from the extras, before any coupon; setMoney derives the payable amount from it.
	 */
	private int money;
	private String getTime;
	private boolean isGetAndGive;
	private AreaBuf areaPro;
	private AreaBuf areaCity;
	private AreaBuf areaDist;
	private String getAddr;
	private String giveAddr;
	/**
	 * Defaults to true, meaning the return address is the pickup address and giveAddr is ignored.
	 */
	private boolean isGetCarAlike;
	private int paintCnt;
	private byte[] paintImg1;
	private byte[] paintImg2;
	private byte[] paintImg3;
	/**
	 * After a successful payment, true makes the screen just toast, flag the order list for
	 * refresh and finish; false shows a dialog offering to open the order list.
	 */
	private boolean isReturn;
	
	private LinearLayout orderNumLl;
	private TextView orderNumTv;
	private View orderNumLine;
	private LinearLayout orderCodeLl;
	private TextView orderCodeTv;
	private View orderCodeLine;
	private LinearLayout orderPaintLl;
	private TextView orderPaintTv;
	private View orderPaintLine;
	private TextView orderNameTv;
	private TextView orderSvrNameTv;
	private TextView orderMoneyTv;
	private LinearLayout orderCouponLl;
	private TextView orderCouponNameTv;
	private TextView orderCouponMoneyTv;
	private View orderCouponLine;
	private LinearLayout getGiveLl;
	private TextView getGiveTv;
	private View getGiveLine;
	private TextView channelBtn;
	private TextView submitBtn;
	
	/**
	 * Comes from the extras for existing orders and is replaced by the id in the add-order
	 * response.
	 */
	private int orderID;
	/**
	 * Rebuilt on every coupon load; index 0 is always the "不使用" (no coupon) placeholder with card
	 * id 0.
	 */
	private List<CardBuf> cardList = new ArrayList<CardBuf>();
	/**
	 * Null means no coupon; setMoney turns a selection of the id-0 placeholder back into null.
	 */
	private CardBuf checkCard;
	
	/**
	 * Holds the first coupon response so later showCon calls replay it without another request.
	 */
	private MemberProtos.GetMyCardRes cardRes;
	
	/**
	 * Null until getOrderDetail succeeds; showOrderView, the button handlers, toPay and the
	 * dialogs all read it.
	 */
	private OrderProtos.OrderDetailRes orderDetail;
	
	private ListViewPopupwindow<CardBuf> pop;
	private PayPasswordPopupwindow payPop;
	
	Order order;
	/**
	 * Stays false during the silent coupon load started by addOrderView, so no spinner, toast or
	 * popup appears; a tap on the coupon row sets it true for the rest of the screen's life.
	 */
	boolean showCoupon = false;//是否需要显示优惠券
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);
		
		title = getIntent().getStringExtra(REQ_TITLE);
		// With no extras the screen defaults to a wash-type (1) new order (state 1).
		orderType = getIntent().getIntExtra(REQ_ORDER_TYPE, 1);
		orderState = getIntent().getIntExtra(REQ_ORDER_STATE, 1);
		storeID = getIntent().getIntExtra(REQ_STORE_ID, 0); 
		storeName = getIntent().getStringExtra(REQ_STORE_NAME);
		carModelID = getIntent().getIntExtra(REQ_CARMODEL_ID, 0);
		appointTime = getIntent().getStringExtra(REQ_APPOINT_TIME);
		appointInterInd = getIntent().getIntExtra(REQ_APPOINT_INTERIND, 0);
		appointInterval = getIntent().getStringExtra(REQ_APPOINT_INTERVAL);
		service = (StoreServiceBuf)getIntent().getSerializableExtra(REQ_SERVICE);
		money = getIntent().getIntExtra(REQ_MONEY, 0);
		getTime = getIntent().getStringExtra(REQ_GET_TIME);
		isGetAndGive = getIntent().getBooleanExtra(REQ_IS_GETANDGIVE, false);
		areaPro = (AreaBuf)getIntent().getSerializableExtra(REQ_AREA_PRO);
		areaCity = (AreaBuf)getIntent().getSerializableExtra(REQ_AREA_CITY);
		areaDist = (AreaBuf)getIntent().getSerializableExtra(REQ_AREA_DIST);
		getAddr = getIntent().getStringExtra(REQ_GET_ADDR);
		giveAddr = getIntent().getStringExtra(REQ_GIVE_ADDR);
		isGetCarAlike = getIntent().getBooleanExtra(REQ_IS_GETCAR_ALIKE, true);
		paintCnt = getIntent().getIntExtra(REQ_PAINT_CNT, 0);
		paintImg1 = getIntent().getByteArrayExtra(REQ_PAINT_IMG1);
		paintImg2 = getIntent().getByteArrayExtra(REQ_PAINT_IMG2);
		paintImg3 = getIntent().getByteArrayExtra(REQ_PAINT_IMG3);
		orderID = getIntent().getIntExtra(REQ_ORDER_ID,0);
		isReturn = getIntent().getBooleanExtra(REQ_WITH_RETURN, false);
		
		//订单号
		orderNumLl = (LinearLayout)findViewById(R.id.order_num_ll);
		orderNumTv = (TextView)findViewById(R.id.order_num_tv);
		orderNumLine = findViewById(R.id.order_num_line);
		//验证码
		orderCodeLl = (LinearLayout)findViewById(R.id.order_code_ll);
		orderCodeTv = (TextView)findViewById(R.id.order_code_tv);
		orderCodeLine = findViewById(R.id.order_code_line);
		//漆面检测
		orderPaintLl = (LinearLayout)findViewById(R.id.paint_ll);
		orderPaintTv = (TextView)findViewById(R.id.paint_tv);
		orderPaintLine = findViewById(R.id.paint_line);
		
		//洗车门店名
		orderNameTv = (TextView)findViewById(R.id.order_name_tv);
		//服务名
		orderSvrNameTv = (TextView)findViewById(R.id.order_sername_tv);
		//需支付金额
		orderMoneyTv = (TextView)findViewById(R.id.order_money_tv);
		//优惠卡
		orderCouponLl = (LinearLayout)findViewById(R.id.order_coupon_ll);
		orderCouponNameTv = (TextView)findViewById(R.id.order_coupon_name_tv);
		orderCouponMoneyTv = (TextView)findViewById(R.id.order_coupon_money_tv);
		orderCouponLine = findViewById(R.id.order_coupon_line);
		//取送车
		getGiveTv = (TextView)findViewById(R.id.get_give_tv);
		getGiveLl = (LinearLayout)findViewById(R.id.get_give_ll);
		getGiveLine = findViewById(R.id.get_give_line);
		
		//取消订单
		channelBtn = (TextView)findViewById(R.id.channel_btn);
		//提交订单
		submitBtn = (TextView)findViewById(R.id.submit_btn);
		// Order issues every order request on this screen: detail, add, cancel, return, pay and
		// paint submit.
		order = new Order();
		
		// Only the new-order screen is built here. States 2 and 3 load in onStart, so their detail
		// is fetched again each time the activity becomes visible, for example after returning
		// from recharge or password setup.
		if (orderState == 1) {
			if (title != null) {
				setTitle(title);
			}
			addOrderView();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Because a freshly added order moves to state 2, coming back to this screen after adding
		// also re-fetches its detail.
		if (orderState == 2) {
			setTitle("订单支付");
			getOrderDetail(false);
		} else if(orderState == 3) {
			setTitle("订单详情");
			getOrderDetail(false);
		}
	}

	//获取订单详情
	private void getOrderDetail(final boolean toPay){
		Loading.show(this,"获取订单");
		order.detail(this, orderID, new RequestListener<OrderProtos.OrderDetailRes>() {
			
			@Override
			public void onSuccess(int transID, OrderProtos.OrderDetailRes res) {
				Loading.close();
				orderDetail = res;
				showOrderView();
				if (toPay) {
					toPay(toPay);
				}
			}
			
			@Override
			public void onFailed(int transID, ExceptionRes eRes) {
				Loading.close();
				if (toPay && (eRes.getId() == ExceptionType.MONEY_NOT_ENOUGH_VALUE || eRes.getId() == ExceptionType.PAINT_NOT_ENOUGH_VALUE)) {
					toFailed(eRes.getId());
				} else {
					Toast.makeText(OrderDetailActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Runs only for new orders. A cached cardRes is fed straight into listener with transID 0;
	 * otherwise coupons of the current orderType are requested, with a spinner only when the user
	 * asked for them.
	 */
	private void showCon(){
		if (orderState == 1) {
			if (cardRes != null) {
				listener.onSuccess(0, cardRes);
			} else {
				if (showCoupon) {
					Loading.show(OrderDetailActivity.this);
				}
				new Member().loadCoupon(OrderDetailActivity.this, orderType, listener);
			}
		}
	}

	/**
	 * Shared by the silent load and user taps; it refreshes the coupon text and amount and, only
	 * when showCoupon is set, offers the coupon popup.
	 */
	RequestListener<GetMyCardRes> listener = new RequestListener<MemberProtos.GetMyCardRes>() {

		@Override
		public void onSuccess(int transID, GetMyCardRes res) {
			Loading.close();
			// Only the first response is cached; later responses still fill cardList but do not
			// replace cardRes.
			if (cardRes == null) {
				cardRes = res;
			}
			// Clearing before re-adding the placeholder keeps repeated taps from stacking
			// duplicate entries.
			cardList.clear();
			cardList.add(CardBuf.newBuilder().setCardId(0).setCardName("不使用").setMoney(0).setValidTime("").setCardType(0).build());
			// Called before the orderType branch, so the coupon text is updated even for other
			// order types, which return right after without filling the list or showing a popup.
			setMoney();
			if (orderType == 1) {
				cardList.addAll(res.getWashCardsList());
			} else if(orderType == 2) {
				cardList.addAll(res.getMaintainCardsList());
			} else {
				return;
			}
			if (showCoupon) {
				// A size of 1 means only the placeholder is present, so there is nothing to
				// choose.
				if (cardList.size() <= 1) {
					Toast.makeText(OrderDetailActivity.this, "没有可以用优惠券！", Toast.LENGTH_LONG).show();
				} else {
					// The popup object is created once and reused for later taps.
					if (pop == null) {
						pop = new ListViewPopupwindow<CardBuf>();
					}
					pop.show(OrderDetailActivity.this, cardList, new ListViewPopupwindow.Adapter() {

						@Override
						public View getView(View v, final int position, Object data,
								ViewGroup parent) {
							// Standard row reuse: a fresh row stores its Handler in the view tag,
							// and a recycled row reads it back instead of looking up its views
							// again.
							Handler handler = null;
							if (v == null) {
								handler = new Handler();
								v = getLayoutInflater().inflate(R.layout.jiyou_item, null);
								handler.nameTv = (TextView)v.findViewById(R.id.name_tv);
								handler.moneyTv = (TextView)v.findViewById(R.id.money_tv);
								v.setTag(handler);
							} else {
								handler = (Handler) v.getTag();
							}
							CardBuf card = (CardBuf)data;
							handler.nameTv.setText(card.getCardName());
							handler.moneyTv.setVisibility(View.VISIBLE);
							// The placeholder row hides the amount, type 2 cards show "免费" (free),
							// and other cards show their money value.
							if (card.getCardId() == 0) {
								handler.moneyTv.setVisibility(View.GONE);
							} else if(card.getCardType() == 2) {
								handler.moneyTv.setText(" 免费");
							} else {
								handler.moneyTv.setText(" "+card.getMoney());
							}
							return v;
						}
					}, new ListViewPopupwindow.onChangeItemListener() {
						
						@Override
						public void onClick(View v, int position, Object data) {
							// Picking the placeholder still goes through setMoney, which clears
							// checkCard and restores the available-count text.
							checkCard = (CardBuf)data;
							setMoney();
							
							pop.close();
						}
					});
				}
			}
		}

		@Override
		public void onFailed(int transID, ExceptionRes eRes) {
			// Failures from the silent load are swallowed; the message is shown only for a
			// user-requested load.
			Loading.close();
			if (showCoupon) {
				Toast.makeText(OrderDetailActivity.this, eRes.getMsg(), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	//优惠券
	private void setMoney(){
		if (checkCard == null || checkCard.getCardId() == 0) {
			checkCard = null;
			orderCouponMoneyTv.setVisibility(View.GONE);
			
			// Stays "0" until coupons have loaded, and for order types other than 1 and 2.
			String couponCnt = "0";
			if (cardRes != null) {
				if (orderType == 1) {
					couponCnt = String.valueOf(cardRes.getWashCardsCount());
				} else if(orderType == 2){
					couponCnt = String.valueOf(cardRes.getMaintainCardsCount());
				}
			}
			SpannableStringBuilder msg = new SpannableStringBuilder(couponCnt + " 张优惠券可用");
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			msg.setSpan(redSpan, 0, couponCnt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			orderCouponNameTv.setText(msg);
		} else {
			orderCouponMoneyTv.setVisibility(View.VISIBLE);
			orderCouponNameTv.setText(checkCard.getCardName());
			if (checkCard.getCardType() == 2) {
				orderCouponMoneyTv.setText(" 免费");
			} else {
				orderCouponMoneyTv.setText(" -"+checkCard.getMoney());
			}
		}
		
		//需支付的金额
		int mm = money;
		// Type 1 cards subtract their value; any other card type makes the order free. Example:
		// money 30 with a type 1 card worth 10 gives 20; with one worth 50 it gives -20, which is
		// shown as 0 below.
		if (checkCard != null) {
			if (checkCard.getCardType() == 1) {
				mm -= checkCard.getMoney();
			} else {
				mm = 0;
			}
		}
		String s = null;
		if (mm < 0) {
			s = " 0";
		} else {
			s = " "+mm;
		}
		orderMoneyTv.setText(s);
		// For example an amount of 20 gives "需支付 20巴适币，立即支付"; the leading space comes from s.
		submitBtn.setText("需支付"+s+"巴适币，立即支付");
		// Uses the sp_title_sub size for this longer text; showOrderView switches to
		// sp_title_small for its short labels.
		submitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_title_sub));
	}
	
	//添加订单
	private void addOrderView(){
		
		// Maintenance (2) and paint (3) orders show the pickup block; it reads "否" (no) when
		// pickup and return are not requested. Area parts are skipped when null, and the return
		// line repeats getAddr when isGetCarAlike.
		if (orderType == 2 || orderType == 3) {
			String addr = "否";
			if (isGetAndGive) {
				addr = "取车时间：" + getTime;
				addr += "\n取车地区：";
				if (areaPro != null) {
					addr += areaPro.getAreaName() + " ";
				}
				if (areaCity != null) {
					addr += areaCity.getAreaName() + " ";
				}
				if (areaDist != null) {
					addr += areaDist.getAreaName();
				}
				addr += "\n取车地址：" + getAddr;
				addr += "\n还车地址：" + (isGetCarAlike ? getAddr : giveAddr);
			}
			getGiveTv.setText(addr);
			getGiveLl.setVisibility(View.VISIBLE);
			getGiveLine.setVisibility(View.VISIBLE);
		}
		orderNameTv.setText(storeName);
		// A new order must carry the service extra; its item name is read here without a null
		// check.
		orderSvrNameTv.setText(service.getItemName());
		orderMoneyTv.setText(" "+money);
		orderCouponLl.setVisibility(View.VISIBLE);
		orderCouponMoneyTv.setVisibility(View.GONE);
		orderCouponLine.setVisibility(View.VISIBLE);
		orderCouponLl.setOnClickListener(addOrderListener);
		submitBtn.setOnClickListener(addOrderListener);
		submitBtn.setVisibility(View.VISIBLE);
		// setMoney first shows the full price and a 0 count; showCon then loads coupons quietly
		// and refreshes both.
		setMoney();
		showCon();
	}
	
	/**
	 * Wired only on the new-order screen; showOrderView later replaces the submit button's
	 * listener with orderListener.
	 */
	private OnClickListener addOrderListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit_btn:
				submitOrder();
				break;
			case R.id.order_coupon_ll:
				// Setting the flag before showCon is what makes the listener show the popup and
				// messages.
				showCoupon = true;
				showCon();
				break;
			default:
				break;
			}
		}
	};
	
	//提交订单
	private void submitOrder(){
		
		// tipPayPassword returns true after prompting when the member has no pay password, so
		// nothing is submitted or paid until one exists.
		if (!tipPayPassword()) {
			if (orderState == 2) {
				// An order that already exists is not added again; it is re-fetched and goes
				// straight to payment.
				getOrderDetail(true);
			} else {
				if (orderType == 1) {//洗车
					OrderDetailBuf.Builder od = OrderDetailBuf.newBuilder();
					od.setStoreServiceId(service.getStoreServiceId());
					Loading.show(this, "提交订单");
					// Wash orders send the literal type 1, the store, the chosen service and the
					// coupon id, or null when no coupon is chosen.
					order.addWashOrder(
							this, 
							1, 
							storeID, 
							od.build(), 
							checkCard == null ? null : checkCard.getCardId(), 
							new RequestListener<OrderProtos.AddOrderRes>() {

								@Override
								public void onSuccess(int transID,
										AddOrderRes res) {
									Loading.close();
									// The new id and state 2 make this screen an existing-order
									// screen; fetching with toPay true then opens the password
									// popup.
									orderID = res.getOrderId();
									orderState = 2;
									getOrderDetail(true);
								}

								@Override
								public void onFailed(int transID, ExceptionRes eRes) {
									Loading.close();
									Toast.makeText(OrderDetailActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
								}
							});
				} else if (orderType == 2) {//保养 
					OrderDetailBuf.Builder od = OrderDetailBuf.newBuilder();
					od.setStoreServiceId(service.getStoreServiceId());
					Loading.show(this);
					// Maintenance orders also send the car model, appointment slot and pickup
					// data; the return address collapses to getAddr when isGetCarAlike.
					order.addMainOrder(
							this, 
							orderType, 
							storeID, 
							od.build(), 
							checkCard == null ? null : checkCard.getCardId(), 
							carModelID, 
							appointTime, 
							appointInterInd, 
							isGetAndGive, 
							getTime, 
							areaPro, 
							areaCity, 
							areaDist, 
							getAddr, 
							isGetCarAlike, 
							isGetCarAlike ? getAddr : giveAddr, 
							new RequestListener<OrderProtos.AddOrderRes>() {

								@Override
								public void onSuccess(int transID,
										AddOrderRes res) {
									Loading.close();
									orderID = res.getOrderId();
									orderState = 2;
									getOrderDetail(true);
								}

								@Override
								public void onFailed(int transID, ExceptionRes eRes) {
									Loading.close();
									Toast.makeText(OrderDetailActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
								}
							});
				}
			} 
		}
	}
	
	/**
	 * Renders a server order. The code row appears only for server state 2 and the paint row only
	 * for type 3 orders. The bottom buttons are then chosen by state and routed to orderListener.
	 */
	private void showOrderView(){
		orderNumLl.setVisibility(View.VISIBLE);
		orderNumTv.setVisibility(View.VISIBLE);
		orderNumLine.setVisibility(View.VISIBLE);
		orderNumTv.setText(orderDetail.getOrderNum());
		orderNameTv.setText(orderDetail.getStoreName());
		orderSvrNameTv.setText(orderDetail.getSvrName());
		if (orderDetail.getOrderState() == 2) {
			orderCodeLl.setVisibility(View.VISIBLE);
			orderCodeTv.setVisibility(View.VISIBLE);
			orderCodeLine.setVisibility(View.VISIBLE);
			orderCodeTv.setText(orderDetail.getOrderCode());
		}
		if (orderDetail.getOrderType() == 3) {//漆面检测
			orderPaintLl.setVisibility(View.VISIBLE);
			orderPaintTv.setVisibility(View.VISIBLE);
			orderPaintLine.setVisibility(View.VISIBLE);
			String pm = " ";
			// A non-positive surcharge reads "未加价" (no surcharge); otherwise, for example, a
			// surcharge of 15 with a reason gives " 15(加价理由:reason)".
			if (orderDetail.getPaintAddMoney() <= 0) {
				pm = "未加价";
			} else {
				pm += orderDetail.getPaintAddMoney();
				if (orderDetail.getPaintDesc().trim().length() > 0) {
					pm += "(加价理由:"+orderDetail.getPaintDesc()+")";
				}
			}
			orderPaintTv.setText(pm);
		}
		if (orderDetail.getUseCard()) {
			orderCouponLl.setVisibility(View.VISIBLE);
			orderCouponMoneyTv.setVisibility(View.GONE);
			orderCouponNameTv.setText(orderDetail.getCouponName());
			// If Integer.valueOf accepts the order money, it is shown with a minus sign (" -20");
			// if it throws, the value is shown unsigned.
			try {
				Integer.valueOf(orderDetail.getOrderMoney());
				orderCouponMoneyTv.setText(" -"+orderDetail.getOrderMoney());
			} catch (Exception e) {
				orderCouponMoneyTv.setText(" "+orderDetail.getOrderMoney());
			}
			
		}
		
		//取送车
		if (orderDetail.getOrderType() == 2 || orderDetail.getOrderType() == 3) {
			// Uses the server's prebuilt area text, where the new-order screen assembles it from
			// three AreaBuf parts.
			String addr = "否";
			if (orderDetail.getIsGetAndGive()) {
				addr = "取车时间  " + orderDetail.getGetTime();
				addr += "\n取车地区  " + orderDetail.getGetArea();
				addr += "\n取车地址  " + orderDetail.getGetAddr();
				addr += "\n还车地址  " + orderDetail.getGiveAddr();
			}
			getGiveTv.setText(addr);
			getGiveLl.setVisibility(View.VISIBLE);
			getGiveLine.setVisibility(View.VISIBLE);
		}
		String m = " "+orderDetail.getOrderMoney();
		// For example money 20 and paint count 2 give " 20 + 油漆宝2".
		if (orderDetail.getPaintCnt() > 0) {
			m += " + 油漆宝"+orderDetail.getPaintCnt();
		}
		orderMoneyTv.setText(m);
		channelBtn.setOnClickListener(orderListener);
		submitBtn.setOnClickListener(orderListener);
		submitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_title_small));
		
		// Server state 1 offers cancel and pay, 2 offers return only, -2 offers cancel and paint
		// submission, 0 offers cancel only, and any other state hides both buttons; orderListener
		// follows the same mapping.
		if (orderDetail.getOrderState() == 1) {
			channelBtn.setVisibility(View.VISIBLE);
			submitBtn.setVisibility(View.VISIBLE);
			channelBtn.setText("取消订单");
			submitBtn.setText("立即付款");
		} else if(orderDetail.getOrderState() == 2){
			channelBtn.setVisibility(View.VISIBLE);
			submitBtn.setVisibility(View.GONE);
			channelBtn.setText("退单");
		} else if(orderDetail.getOrderState() == -2) {
			channelBtn.setVisibility(View.VISIBLE);
			submitBtn.setVisibility(View.VISIBLE);
			channelBtn.setText("取消订单");
			submitBtn.setText("提交订单");
		} else if(orderDetail.getOrderState() == 0) {
			channelBtn.setVisibility(View.VISIBLE);
			submitBtn.setVisibility(View.GONE);
			channelBtn.setText("取消订单");
		} else {
			channelBtn.setVisibility(View.GONE);
			submitBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Decides by the current orderDetail state at click time, so it stays consistent with the
	 * buttons showOrderView made visible.
	 */
	private OnClickListener orderListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.channel_btn) {
				if (orderDetail.getOrderState() == 1) {
					cancelOrder();
				} else if(orderDetail.getOrderState() == 2){
					returnOrder();
				} else if(orderDetail.getOrderState() == -2) {
					cancelOrder();
				} else if(orderDetail.getOrderState() == 0) {
					cancelOrder();
				}
			} else if(v.getId() == R.id.submit_btn){
				if (orderDetail.getOrderState() == 1) { //支付
					toPay(true);
				} else if(orderDetail.getOrderState() == -2) {//漆面提交订单
					submitPaintOrder();
				}
			}
		}
	};
	
	//取消订单
	private void cancelOrder(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("取消订单");
		builder.setMessage("您正在取消 “"+orderDetail.getStoreName()+" "+orderDetail.getSvrName()+"“ 订单。");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Loading.show(OrderDetailActivity.this, "正在取消");
				order.cancelOrder(OrderDetailActivity.this, orderDetail.getOrderID(), new RequestListener<OrderProtos.CancelOrderRes>() {
					
					@Override
					public void onSuccess(int transID, CancelOrderRes res) {
						Loading.close();
						Toast.makeText(OrderDetailActivity.this, "您已经成功取消 “"+orderDetail.getStoreName()+" "+orderDetail.getSvrName()+"“ 订单。", Toast.LENGTH_SHORT).show();
						OrderListFragment.toResresh = true;
						finish();
					}
					
					@Override
					public void onFailed(int transID, ExceptionRes eRes) {
						Loading.close();
						Toast.makeText(OrderDetailActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	//退单
	private void returnOrder(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("退单");
		builder.setMessage("您正在取消 “"+orderDetail.getStoreName()+" "+orderDetail.getSvrName()+"“ 订单。");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Loading.show(OrderDetailActivity.this, "正在取消");
				order.returnOrder(OrderDetailActivity.this, orderDetail.getOrderID(), new RequestListener<OrderProtos.ReturnOrderRes>() {
					
					@Override
					public void onSuccess(int transID, ReturnOrderRes res) {
						Loading.close();
						Toast.makeText(OrderDetailActivity.this, "您已经成功取消 “"+orderDetail.getStoreName()+" "+orderDetail.getSvrName()+"“ 订单。", Toast.LENGTH_SHORT).show();
						OrderListFragment.toResresh = true;
						finish();
					}
					
					@Override
					public void onFailed(int transID, ExceptionRes eRes) {
						Loading.close();
						Toast.makeText(OrderDetailActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	//去支付
	private void toPay(boolean topay){
		if(topay){
			if (tipPayPassword()) {
				return;
			}
			
			if (orderDetail.getPayState() == 2 || orderDetail.getPayState() == 3) {
				// With code 0, toFailed chooses its message from payState: 2 gives the coin
				// message and 3 the paint message.
				toFailed(0);
				return;
			} 
			
			// The popup and its listener are built once; each submit reads the orderDetail field
			// at that moment, so a re-fetched order is paid with its current id.
			if (payPop == null) {
				payPop = new PayPasswordPopupwindow(this);
				payPop.setOnSubmitListener(new OnSubmitListener() {
					
					@Override
					public void onSubmit(String password) {
						Loading.show(OrderDetailActivity.this, "正在支付");
						order.payOrder(OrderDetailActivity.this, orderDetail.getOrderID(), password, new RequestListener<PayOrderRes>() {

							@Override
							public void onSuccess(int transID, PayOrderRes res) {
								Loading.close();
								if (isReturn) {
									Toast.makeText(OrderDetailActivity.this, "支付成功！", Toast.LENGTH_LONG).show();
									OrderListFragment.toResresh = true;
									finish();
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
									builder.setTitle("支付成功");
									builder.setMessage("支付成功，去个人中心查看订单!");
									builder.setPositiveButton("去查看",new DialogInterface.OnClickListener() {//添加“YES”按钮
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											Intent i = new Intent(OrderDetailActivity.this, OrderActivity.class);
											// The order list tab is orderType minus one, so wash
											// (1) opens tab 0 and maintenance (2) opens tab 1.
											i.putExtra("type", orderType-1);
											startActivity(i);
											finish();
										}
									});
									builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {//添加取消
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											finish();
										}
									});
									builder.show();
								}
							}
							
							@Override
							public void onFailed(int transID, ExceptionRes eRes) {
								Loading.close();
								if(eRes.getId() == ExceptionType.MONEY_NOT_ENOUGH_VALUE || eRes.getId() == ExceptionType.PAINT_NOT_ENOUGH_VALUE) {
									toFailed(eRes.getId());
								} else {
									Toast.makeText(OrderDetailActivity.this, eRes.getMsg(), Toast.LENGTH_LONG).show();
								}
							}
						});
					}

					@Override
					public void onForgetPassword() {
						Intent i = new Intent(OrderDetailActivity.this, PwdUpdateActivity.class);
						i.putExtra("type", 2);
						startActivity(i);
					}

					@Override
					public void onClose() {
						
					}
				});
			}
			payPop.show();
		}
	}
	
	/**
	 * Shows a recharge prompt when an order is loaded or the code is one of the two
	 * insufficient-balance codes. The coin message wins when payState is 2 or the code is
	 * MONEY_NOT_ENOUGH_VALUE; otherwise the paint message is shown. For example, a paint-code
	 * failure with no order loaded shows the paint message.
	 */
	private void toFailed(int expceptionID){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (orderDetail != null || expceptionID == ExceptionType.MONEY_NOT_ENOUGH_VALUE || expceptionID == ExceptionType.PAINT_NOT_ENOUGH_VALUE) {
			String msg = null;
			if ((orderDetail != null && orderDetail.getPayState() == 2) || expceptionID == ExceptionType.MONEY_NOT_ENOUGH_VALUE) {
				msg = "巴适币不足，去充值";
			} else {
				msg = "油漆宝不足，去充值";
			}
			builder.setMessage(msg);
			builder.setPositiveButton("去充值",new DialogInterface.OnClickListener() {//添加“YES”按钮
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
					// Recharge opens CoinActivity on top of this screen, and onStart re-fetches
					// states 2 and 3 when the user comes back.
					startActivity(new Intent(OrderDetailActivity.this, CoinActivity.class));
				}
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {//添加取消
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}
	
	//提醒支付密码
	private boolean tipPayPassword(){
		if (Member.member == null || !Member.member.getHasPayPwd()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您还没有设置支付密码，现在去设置！");
			builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {//添加“YES”按钮
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
					Intent i = new Intent(OrderDetailActivity.this, PwdUpdateActivity.class);
					i.putExtra("type", 2);
					startActivity(i);
				}
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {//添加取消
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
				}
			});
			builder.show();
			return true;
		}
		return false;
	}
	
	//提交漆面订单
	private void submitPaintOrder(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提交订单");
		builder.setMessage("您正在提交 “"+orderDetail.getStoreName()+" "+orderDetail.getSvrName()+"“ 订单。");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Loading.show(OrderDetailActivity.this, "正在提交");
				order.submitPaintOrde(OrderDetailActivity.this, orderDetail.getOrderID(), new RequestListener<OrderProtos.PaintSubmitRes>() {

					@Override
					public void onSuccess(int transID, PaintSubmitRes res) {
						Loading.close();
						Toast.makeText(OrderDetailActivity.this, "您已经成功提交  “"+orderDetail.getStoreName()+" "+orderDetail.getSvrName()+"“ 订单。", Toast.LENGTH_SHORT).show();
						OrderListFragment.toResresh = true;
						finish();
					}

					@Override
					public void onFailed(int transID, ExceptionRes eRes) {
						Loading.close();
						if(eRes.getId() == ExceptionType.MONEY_NOT_ENOUGH_VALUE || eRes.getId() == ExceptionType.PAINT_NOT_ENOUGH_VALUE) {
							toFailed(eRes.getId());
						} else {
							Toast.makeText(OrderDetailActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();	
	}
	
	/**
	 * Row holder for the coupon popup, stored in each row's tag so recycled rows skip the view
	 * lookups.
	 */
	class Handler {
		TextView nameTv;
		TextView moneyTv;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected void setTitleFunc() {
		setTitle("订单详情");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());//设置左边按钮
		addRightButton(Config.homeBtn.clone());//设置右边按钮
	}
	
	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		// Any id other than back (0) and home (5) is ignored.
		switch (id) {
		case 0://返回
			finish();
			break;
		case 5://首页
			Config.goHome(this);
			break;
		default:
			break;
		}
	}

}
