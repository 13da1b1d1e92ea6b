/*
 * Shows a pageable list of orders of one type, filtered by state, and lets the user act on each
 * row. onCreate builds a PageListView whose adapter is backed by the shared list, then starts a
 * refresh. The list view calls back(RlState), which asks Order.load for a page starting at the
 * offset begin; each success appends the page and advances begin. Row buttons record the tapped
 * order in orderItem, then a dialog or password popup sends the cancel, return, submit or pay
 * request, and a success reloads the list from the top. A public static flag checked in onStart
 * lets the list reload when the fragment becomes visible again.
 */
package com.jalneto.cbs.view.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.config.ExceptionType;
import com.jalneto.cbs.model.order.Order;
import com.jalneto.cbs.proto.OrderProtos.CancelOrderRes;
import com.jalneto.cbs.proto.OrderProtos.GetOrderListRes;
import com.jalneto.cbs.proto.OrderProtos.OrderResBuf;
import com.jalneto.cbs.proto.OrderProtos.PaintSubmitRes;
import com.jalneto.cbs.proto.OrderProtos.PayOrderRes;
import com.jalneto.cbs.proto.OrderProtos.ReturnOrderRes;
import com.jalneto.cbs.view.coin.CoinActivity;
import com.jalneto.cbs.view.store.OrderDetailActivity;
import com.jalneto.cbs.widget.PayPasswordPopupwindow;
import com.jalneto.cbs.widget.PayPasswordPopupwindow.OnSubmitListener;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseFragment;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.listview.pulllistview.PageListView;
import com.allelor.sdk.widget.listview.pulllistview.PageListView.RlState;
import com.allelor.sdk.widget.listview.pulllistview.PageListView.onCallBackListener;
import com.allelor.sdk.widget.listview.pulllistview.ZrcListView;
import com.allelor.sdk.widget.listview.pulllistview.ZrcListView.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment takes its settings through a constructor with arguments rather than a no-argument
 * one, so the ValidFragment lint check is suppressed.
 */
@SuppressLint("ValidFragment")
public class OrderListFragment extends BaseFragment implements
		OnItemClickListener, onCallBackListener {
	private PageListView listView;
	private MyAdapter<OrderResBuf> adapter;
	/**
	 * Indexed by titleIndex; the same index plus one is sent as the order type, so index 2 is
	 * order type 3, the type the adapter renders with paint fields.
	 */
	private String[] titles = {"洗车订单", "保养订单", "油漆订单"};
	/**
	 * Static, so one value is shared by every instance; when it is true in onStart the list
	 * scrolls to the top and reloads.
	 */
	public static boolean toResresh = false;
	private Order order;
	/**
	 * The same list object is handed to the adapter, so changing it and then calling
	 * notifyDataSetChanged updates the rows; click handlers also index into it by row position.
	 */
	private List<OrderResBuf> list = new ArrayList<OrderResBuf>();
	private int titleIndex;
	private int stateIndex;
	/**
	 * Paging offset sent to Order.load: reset to 0 on refresh and advanced by the number of orders
	 * each page returns.
	 */
	private int begin = 0;
	/**
	 * Set by a row button click before any dialog opens; the dialog and request callbacks read it
	 * later, so they act on whichever row was tapped last.
	 */
	private OrderResBuf orderItem;
	/**
	 * Created on the first payment and reused; its submit listener reads orderItem when it fires,
	 * so reuse always pays the current order.
	 */
	private PayPasswordPopupwindow payPop;
	public OrderListFragment(int type,int position){
		this.titleIndex = type;
		this.stateIndex = position;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(titles[titleIndex]);
		// Builds the list view, adapter and listeners only when no content view exists yet.
		if(getView() == null){
			order = new Order();
			listView = new PageListView(getActivity());
			listView.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
			setContentView(listView);
			adapter = new MyAdapter<OrderResBuf>(getActivity(), R.layout.order_item, list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setOnCallBackListener(this);
			// Cleared here because the refresh on the next line already loads fresh data.
			toResresh = false;
			listView.refresh();
		}
		
	}
	@Override
	public void back(RlState s) {
		// Maps the title index to the server order type, e.g. titleIndex 0 gives type 1.
		int orderType = titleIndex + 1;
		Integer orderState = null;
		// State index 0 sends null, meaning no state filter. For the paint list the tab index is
		// shifted down by one, e.g. stateIndex 2 sends state 1 when titleIndex is 2 and state 2
		// otherwise.
		if(stateIndex == 0){
			orderState = null;
		}else{
			orderState = stateIndex;
			if(titleIndex == 2){
				orderState = orderState - 1;
			}
		}
		// Both branches send the same request; refresh first resets begin to 0, while loading more
		// keeps the current offset. Example: a first page of 10 orders sets begin to 10, so the
		// next load asks from offset 10.
		if(s == RlState.REFRESH){
			begin = 0;
			order.load(getActivity(), 
					orderType, 
					orderState, begin, new RequestListener<GetOrderListRes>() {
				
				@Override
				public void onSuccess(int transID, GetOrderListRes res) {
					listView.success();
					// Old rows are dropped only when the request started at offset 0, which is
					// what a refresh does; a load-more after an empty first page also starts at 0.
					if(begin == 0){
						list.clear();
					}
					list.addAll(res.getOrdersList());
					begin += res.getOrdersCount();
					adapter.notifyDataSetChanged();
				}
				
				@Override
				public void onFailed(int transID, ExceptionRes eRes) {
					// Puts the list view back into its failed state and shows the server's error
					// message; list and begin stay as they were.
					listView.failed();
					Toast.makeText(getActivity(), eRes.getMsg(), Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			order.load(getActivity(), 
					orderType, 
					orderState, begin, new RequestListener<GetOrderListRes>() {
				
				@Override
				public void onSuccess(int transID, GetOrderListRes res) {
					listView.success();
					if(begin == 0){
						list.clear();
					}
					list.addAll(res.getOrdersList());
					begin += res.getOrdersCount();
					adapter.notifyDataSetChanged();
				}
				
				@Override
				public void onFailed(int transID, ExceptionRes eRes) {
					listView.failed();
					Toast.makeText(getActivity(), eRes.getMsg(), Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	}
	@Override
	protected void setTitleFunc() {
		
	}

	@Override
	protected void setActionBarButtonFunc() {
		// Adds the back button, which reaches actionBarButtonCallBack as id 0 and finishes the
		// host activity.
		addLeftButton(Config.backBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		switch (id) {
		case 0:
			getActivity().finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Row adapter that caches a row's child views in a Handler kept in the row's tag, so recycled
	 * rows skip the findViewById lookups.
	 */
	private class MyAdapter<T> extends ArrayAdapter<OrderResBuf> {
		private int resId;
		private LayoutInflater inflate;
		private Activity activity;
		public MyAdapter(Context context, int resource, List<OrderResBuf> objects) {
			super(context, resource, objects);
			resId = resource;
			// The inflater comes from the fragment's activity, not from the context argument.
			activity = getActivity();
			inflate = activity.getLayoutInflater();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderResBuf o = getItem(position);
			Handler handler;
			// Listeners are attached only when a row is first inflated; each reads its row
			// position from the button tag at click time, so a recycled row acts on the item it
			// currently shows.
			if(convertView == null){
				convertView = inflate.inflate(resId, null);
				handler = new Handler();
				handler.orderNumTv = (TextView)convertView.findViewById(R.id.order_num_tv);
				handler.orderStateTv = (TextView)convertView.findViewById(R.id.order_state_tv);
				handler.imgIv = (ImageView)convertView.findViewById(R.id.img_iv);
				handler.nameTv = (TextView)convertView.findViewById(R.id.name_tv);
				handler.svrNameTv = (TextView)convertView.findViewById(R.id.svr_name_tv);
				handler.priceTv = (TextView)convertView.findViewById(R.id.price_tv);
				handler.orderTimeTv = (TextView)convertView.findViewById(R.id.order_time_tv);
				handler.orderCntTv = (TextView)convertView.findViewById(R.id.order_cnt_tv);
				handler.orderMoneyTv = (TextView)convertView.findViewById(R.id.order_money_tv);
				handler.channelBtn = (TextView)convertView.findViewById(R.id.cannel_btn);
				handler.submitbtn = (TextView)convertView.findViewById(R.id.submit_btn);
				handler.btnLl = (LinearLayout)convertView.findViewById(R.id.btn_ll);
				handler.btnLine = convertView.findViewById(R.id.btn_line);
				handler.codeTv = (TextView)convertView.findViewById(R.id.code_tv);
				handler.channelBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The tag holds the adapter position written during binding.
						int postion = (Integer) v.getTag();
						orderItem = list.get(postion);
						// States -2, 0 and 1 cancel and state 2 returns, matching the button
						// labels chosen further down; other states do nothing.
						switch (orderItem.getOrderState()) {
						case -2:
						case 0:
						case 1:
							cancelOrder();
							break;
						case 2:
							returnOrder();
							break;
						default:
							break;
						}
					}
				});
				handler.submitbtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int postion = (Integer) v.getTag();
						orderItem = list.get(postion);
						// State -2 submits a paint order and state 1 opens payment; in other
						// states this button is hidden.
						switch (orderItem.getOrderState()) {
						case -2:
							submitPaintOrder();
							break;
						case 1:
							payOrder();
							break;
						default:
							break;
						}
					}
				});
				convertView.setTag(handler);
			}else{
				handler = (Handler)convertView.getTag();
			}
			ImageCache.displayImage(o.getStorePic(), handler.imgIv);
			handler.orderNumTv.setText("订单号  " + o.getOrderNum());
			handler.orderStateTv.setText(o.getOrderStateStr());
			handler.nameTv.setText(o.getStoreName());
			handler.svrNameTv.setText(o.getItemName());
			// The consumption code is shown only for state 2 and hidden otherwise, so a recycled
			// row does not keep a stale code.
			if(o.getOrderState() == 2){
				handler.codeTv.setVisibility(View.VISIBLE);
				handler.codeTv.setText("消费码  " + o.getOrderCode());
			}else{
				handler.codeTv.setVisibility(View.GONE);
			}
			// Paint orders (type 3) show the base price plus any surcharge and its reason.
			// Example: price 100, surcharge 20, empty description gives "100 + 20(加价)"; the paid
			// amount is followed by the paint count.
			if(o.getOrderType() == 3){
				String s = o.getSvrPrice() + "";
				if(o.getPaintAddMoney() > 0){
					s += " + " + o.getPaintAddMoney();
					if(o.getPaintDesc() != null && o.getPaintDesc().length() > 0){
						s += "(加价理由:"+o.getPaintDesc()+")";
					}else{
						s += "(加价)";
					}
				}
				handler.priceTv.setText(s);
				handler.orderCntTv.setText("实付  ");
				handler.orderMoneyTv.setText(o.getMoney()+" + 油漆宝"+o.getPaintCnt());
			}else{
				handler.orderCntTv.setText("共1件商品  实付 ");
				handler.priceTv.setText(o.getSvrPrice() + " x1");
				handler.orderMoneyTv.setText(o.getMoney()+"");
			}
			handler.orderTimeTv.setText("下单时间  " + o.getCreateTime());
			// Stores the current position on both buttons, which the click listeners read back.
			handler.channelBtn.setTag(position);
			handler.submitbtn.setTag(position);
			// Both button containers are made visible again first, because a recycled row may have
			// had them hidden for an earlier item.
			handler.btnLine.setVisibility(View.VISIBLE);
			handler.btnLl.setVisibility(View.VISIBLE);
			if(o.getOrderState() == 1){
				handler.channelBtn.setVisibility(View.VISIBLE);
				handler.submitbtn.setVisibility(View.VISIBLE);
				handler.channelBtn.setText("取消订单");
				handler.submitbtn.setText("立即付款");
			}else if(o.getOrderState() == 2){
				handler.channelBtn.setVisibility(View.VISIBLE);
				handler.submitbtn.setVisibility(View.GONE);
				handler.channelBtn.setText("退单");
			}else if(o.getOrderState() == -2){
				handler.channelBtn.setVisibility(View.VISIBLE);
				handler.submitbtn.setVisibility(View.VISIBLE);
				handler.channelBtn.setText("取消订单");
				handler.submitbtn.setText("提交订单");
			}else if(o.getOrderState() == 0){
				handler.channelBtn.setVisibility(View.VISIBLE);
				handler.submitbtn.setVisibility(View.GONE);
				handler.channelBtn.setText("取消订单");
			}else{
				handler.btnLine.setVisibility(View.GONE);
				handler.btnLl.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	
	/**
	 * View holder for one row's child views; it has no relation to android.os.Handler.
	 */
	class Handler{
		TextView orderNumTv;
		TextView orderStateTv;
		TextView nameTv;
		TextView codeTv;
		ImageView imgIv;
		TextView priceTv;
		TextView svrNameTv;
		TextView orderTimeTv;
		TextView orderCntTv;
		TextView orderMoneyTv;
		
		TextView channelBtn;
		TextView submitbtn;
		View btnLine;
		LinearLayout btnLl;
	}

	/**
	 * Opens the order detail for the tapped row, always passing state 2 and the with_return flag
	 * whatever the order's actual state.
	 */
	@Override
	public void onItemClick(ZrcListView parent, View view, int position,
			long id) {
		Intent i = new Intent(getActivity(), OrderDetailActivity.class);
		i.putExtra("order_state", 2);
		i.putExtra("order_id", list.get(position).getOrderID());
		i.putExtra("with_return", true);
		startActivity(i);
	}
	
	/**
	 * Reloads from the top when the static flag was set while the fragment was not started, then
	 * clears the flag.
	 */
	public void onStart() {
		super.onStart();
		if(toResresh){
			listView.setSelection(0);
			listView.refresh();
			toResresh = false;
		}
	};
	
	/**
	 * Asks for confirmation, then cancels orderItem's order under a loading indicator. Success
	 * scrolls to the top and refreshes; failure shows the server message.
	 */
	private void cancelOrder(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("取消订单");
		builder.setMessage("您正在取消 “"+orderItem.getStoreName() + " "+orderItem.getItemName()+"“ 订单。");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				Loading.show(getActivity(), "正在取消");
				order.cancelOrder(getActivity(), orderItem.getOrderID(), new RequestListener<CancelOrderRes>() {
					
					@Override
					public void onSuccess(int transID,
							CancelOrderRes res) {
						Loading.close();
						listView.setSelection(0);
						listView.refresh();
						// orderItem is read again when the response arrives, so the toast names
						// whichever order was selected last.
						Toast.makeText(getActivity(), "您已经成功取消 “"+orderItem.getStoreName() + " "+orderItem.getItemName()+"“ 订单。", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onFailed(int transID, ExceptionRes eRes) {
						Loading.close();
						Toast.makeText(getActivity(), eRes.getMsg(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Same confirm, request and refresh flow as cancelOrder, but sends a return request for the
	 * order.
	 */
	private void returnOrder(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("退单");
		builder.setMessage("您正在取消 “"+orderItem.getStoreName() + " "+orderItem.getItemName()+"“ 订单。");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				Loading.show(getActivity(), "正在取消");
				order.returnOrder(getActivity(), orderItem.getOrderID(), new RequestListener<ReturnOrderRes>() {
					
					@Override
					public void onSuccess(int transID,
							ReturnOrderRes res) {
						Loading.close();
						listView.setSelection(0);
						listView.refresh();
						Toast.makeText(getActivity(), "您已经成功取消 “"+orderItem.getStoreName() + " "+orderItem.getItemName()+"“ 订单。", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onFailed(int transID, ExceptionRes eRes) {
						Loading.close();
						Toast.makeText(getActivity(), eRes.getMsg(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Confirms, then submits the paint order. A failure for missing money or missing paint opens
	 * the top-up prompt; any other failure shows the server message.
	 */
	private void submitPaintOrder(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提交订单");
		builder.setMessage("您正在提交 “"+orderItem.getStoreName() + " "+orderItem.getItemName()+"“ 订单。");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				Loading.show(getActivity(), "正在提交");
				order.submitPaintOrde(getActivity(), orderItem.getOrderID(), new RequestListener<PaintSubmitRes>() {
					
					@Override
					public void onSuccess(int transID,
							PaintSubmitRes res) {
						Loading.close();
						listView.setSelection(0);
						listView.refresh();
						Toast.makeText(getActivity(), "您已经成功提交  “"+orderItem.getStoreName() + " "+orderItem.getItemName()+"“ 订单。", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onFailed(int transID, ExceptionRes eRes) {
						Loading.close();
						// Only these two error ids get the top-up dialog; toFailed ignores any
						// other id.
						if(eRes.getId() == ExceptionType.MONEY_NOT_ENOUGH_VALUE || eRes.getId() == ExceptionType.PAINT_NOT_ENOUGH_VALUE){
							toFailed(eRes.getId());
						}else{
							Toast.makeText(getActivity(), eRes.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Shows the payment password popup, creating it and its listener on the first call only.
	 */
	private void payOrder(){
		if(payPop == null){
			payPop = new PayPasswordPopupwindow(getActivity());
			payPop.setOnSubmitListener(new OnSubmitListener() {
				
				@Override
				public void onSubmit(String password) {
					// Sends the entered password with orderItem's id; on success the list reloads
					// from the top, and balance errors go to the same top-up prompt as paint
					// submission.
					Loading.show(getActivity(), "正在支付");
					order.payOrder(getActivity(), orderItem.getOrderID(), password, new RequestListener<PayOrderRes>() {
						
						@Override
						public void onSuccess(int transID, PayOrderRes res) {
							Loading.close();
							listView.setSelection(0);
							listView.refresh();
							Toast.makeText(getActivity(), "您已经成功支付  “"+orderItem.getStoreName() + " "+orderItem.getItemName()+"“ 订单。", Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onFailed(int transID, ExceptionRes eRes) {
							Loading.close();
							if(eRes.getId() == ExceptionType.MONEY_NOT_ENOUGH_VALUE || eRes.getId() == ExceptionType.PAINT_NOT_ENOUGH_VALUE){
								toFailed(eRes.getId());
							}else{
								Toast.makeText(getActivity(), eRes.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				
				@Override
				public void onForgetPassword() {
					Intent i = new Intent(getActivity(), PwdUpdateActivity.class);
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
	
	/**
	 * Builds a top-up prompt whose message depends on which balance ran short; any other id
	 * returns before a dialog is built.
	 */
	private void toFailed(int expceptionID){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String msg = null;
		switch (expceptionID) {
		case ExceptionType.MONEY_NOT_ENOUGH_VALUE:
			msg = "巴适币不足，去充值";
			break;
		case ExceptionType.PAINT_NOT_ENOUGH_VALUE:
			msg = "油漆宝不足，去充值";
			break;

		default:
			return;
		}
		builder.setMessage(msg);
		builder.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				// The confirm button opens the coin top-up screen.
				startActivity(new Intent(getActivity(),CoinActivity.class));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder.show();
	}
}
