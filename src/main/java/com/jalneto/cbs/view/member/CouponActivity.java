/*
 * Shows the user's coupons in an expandable list with five fixed groups; the last group holds
 * expired coupons and is drawn in grey. The names in group and the inner lists in list are matched
 * by index, and the five inner lists are created before the adapter is attached so group counts
 * are valid before any data arrives. Coupons are loaded once in onCreate, and each category from
 * the response fills the inner list at its index. Only one group stays expanded at a time. The
 * action-bar button with id 10 fetches the rules URL and opens it in WebViewActivity.
 */
package com.jalneto.cbs.view.member;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.model.sys.Sys;
import com.jalneto.cbs.proto.MemberProtos;
import com.jalneto.cbs.proto.SysSetProtos;
import com.jalneto.cbs.widget.browser.WebViewActivity;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.button.ImageTextButton;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity {

	/**
	 * The order of group names must match the fill order in onSuccess; the last entry is the
	 * expired group, found by the group.length - 1 checks.
	 */
	String[] group = { "洗车优惠券", "保养优惠券", "车险优惠券", "年审优惠券", "已过期优惠券" };
	/**
	 * One inner list per group, at the same index as in group.
	 */
	List<List<MemberProtos.CardBuf>> list = new ArrayList<List<MemberProtos.CardBuf>>();
	private ExpandableListView listview;
	private MyListAdapter adapter;

	private Member member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.coupon_activity);

		// Five empty lists are added before the adapter is set, so getChildrenCount can call
		// list.get for every group; their count must equal group.length.
		list.add(new ArrayList<MemberProtos.CardBuf>());
		list.add(new ArrayList<MemberProtos.CardBuf>());
		list.add(new ArrayList<MemberProtos.CardBuf>());
		list.add(new ArrayList<MemberProtos.CardBuf>());
		list.add(new ArrayList<MemberProtos.CardBuf>());
		listview = (ExpandableListView) findViewById(R.id.list_view);

		adapter = new MyListAdapter();
		listview.setAdapter(adapter);
		// 设置只展开一个
		listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every group except the one just opened, e.g. expanding group 2
				// collapses 0, 1, 3 and 4.
				int count = listview.getExpandableListAdapter().getGroupCount();
				int i;
				for (i = 0; i < count; i++) {
					if (groupPosition != i) {// 关闭其他分组
						listview.collapseGroup(i);
					}
				}
			}
		});

		member = new Member();
		Loading.show(this);
		// Loaded once per activity creation, not on resume, so the list is not refreshed when the
		// user comes back to this screen.
		member.loadCoupon(this, null, new RequestListener<MemberProtos.GetMyCardRes>() {

			@Override
			public void onSuccess(int transID, MemberProtos.GetMyCardRes res) {
				Loading.close();
				// Each inner list is cleared and then refilled in place: index 0 from wash cards
				// through index 4 from past cards, in the same order as group.
				list.get(0).clear();
				list.get(0).addAll(res.getWashCardsList());
				list.get(1).clear();
				list.get(1).addAll(res.getMaintainCardsList());
				list.get(2).clear();
				list.get(2).addAll(res.getIssureCardsList());
				list.get(3).clear();
				list.get(3).addAll(res.getYearVerifyCardsList());
				list.get(4).clear();
				list.get(4).addAll(res.getPastCardsList());
				// Refreshes the child rows and the count shown in each group header.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				Loading.close();
				Toast.makeText(CouponActivity.this, eRes.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void setTitleFunc() {
		setTitle("我的优惠券");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
		addRightButton(new ImageTextButton(CouponActivity.this, 10,
				"使用规则", null));
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		switch (id) {
		case 0:
			finish();
			break;
		case 10:
			Loading.show(this);
			// The rules URL is fetched on every tap; it is not cached.
			new Sys().loadUrl(this, new RequestListener<SysSetProtos.GetSetUrlRes>() {

				@Override
				public void onSuccess(int transID, SysSetProtos.GetSetUrlRes res) {
					Loading.close();
					Intent rpi = new Intent(CouponActivity.this,
							WebViewActivity.class);
					rpi.putExtra("url", res.getUrls()
							.getCardRule());
					startActivity(rpi);
				}

				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
					Loading.close();
					Toast.makeText(CouponActivity.this, eRes.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			});
			break;
		default:
			break;
		}
	}

	public class MyListAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int chiledPosition) {
			// Returns the CardBuf that getChildView casts back; indexes come from the list view
			// and stay within getChildrenCount.
			return list.get(groupPosition).get(chiledPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Every child id is 0; hasStableIds returns false, so the list does not rely on these
			// ids.
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean arg2, View v, ViewGroup arg4) {
			Handler handler = null;
			// Child rows use the view-holder pattern: views are found once when a row is inflated
			// and reused through the tag.
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.coupon_item, null);
				handler = new Handler();
				handler.bgLl = (LinearLayout) v.findViewById(R.id.bg_ll);
				handler.nameTv = (TextView) v.findViewById(R.id.name_tv);
				handler.timeTv = (TextView) v.findViewById(R.id.time_tv);
				handler.moneyTv = (TextView) v.findViewById(R.id.money_tv);
				v.setTag(handler);
			} else {
				handler = (Handler) v.getTag();
			}
			// Rows in the last (expired) group get a grey background; all others use the
			// order_item color.
			if (groupPosition == group.length - 1) {
				handler.bgLl.setBackgroundColor(Color.parseColor("#DDDDDD"));
			} else
				handler.bgLl.setBackgroundColor(getResources().getColor(
						R.color.order_item));
			MemberProtos.CardBuf c = (MemberProtos.CardBuf) getChild(groupPosition, childPosition);
			handler.nameTv.setText(c.getCardName());
			// Cards of type 2 show a fixed label instead of the money amount.
			if (c.getCardType() == 2) {
				handler.moneyTv.setText("免费");
			} else {
				handler.moneyTv.setText(String.valueOf(c.getMoney()));
			}
			// Period text is a fixed prefix followed by the card's valid time as sent by the
			// server.
			handler.timeTv.setText("使用期限  " + c.getValidTime());
			return v;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return list.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return group.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean arg1, View v,
				ViewGroup arg3) {
			GroupHandler handler = null;
			if (v == null) {
				v = getLayoutInflater()
						.inflate(R.layout.coupon_group_item, null);
				handler = new GroupHandler();
				handler.bgLl = (LinearLayout) v.findViewById(R.id.bg_ll);
				handler.nameTv = (TextView) v.findViewById(R.id.name_tv);
				handler.iconTv = (TextView) v.findViewById(R.id.icon_tv);
				v.setTag(handler);
			} else {
				handler = (GroupHandler) v.getTag();
			}
			// The expired group's header is darker grey than its rows; other headers use the
			// order_group color.
			if (groupPosition == group.length - 1) {
				handler.bgLl.setBackgroundColor(Color.parseColor("#BBBBBB"));
			} else
				handler.bgLl.setBackgroundColor(getResources().getColor(
						R.color.order_group));
			handler.nameTv.setText(getGroup(groupPosition).toString());
			// Header badge is the number of coupons in the group plus a suffix, e.g. 3 cards give
			// "3张".
			handler.iconTv.setText(getChildrenCount(groupPosition) + "张");
			return v;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			// Coupon rows are for display only; no child can be selected.
			return false;
		}

	}

	/**
	 * Holds a coupon row's views; stored as the row's tag.
	 */
	class Handler {
		LinearLayout bgLl;
		TextView nameTv;
		TextView timeTv;
		TextView moneyTv;
	}

	/**
	 * Holds a group header's views; stored as the header's tag.
	 */
	class GroupHandler {
		LinearLayout bgLl;
		TextView nameTv;
		TextView iconTv;
	}
}
