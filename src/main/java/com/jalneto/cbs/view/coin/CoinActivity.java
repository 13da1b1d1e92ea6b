/*
 * Builds a coin recharge screen: the current member's avatar, name and masked mobile number, a
 * count field adjusted by plus and minus buttons, and a radio-style list of recharge packages
 * loaded from the server. Selection state lives in coinIndex and listhander, where index 0 is the
 * count option and index i+1 is the i-th loaded package. Row tags carry these indexes, so one
 * click listener serves all rows. The pay button needs the loaded response in data and then hands
 * the type, count, coin price and chosen package to PayActivity. The right action bar button loads
 * the recharge agreement URL and opens it in WebViewActivity.
 */
package com.jalneto.cbs.view.coin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.model.svr.Svr;
import com.jalneto.cbs.model.sys.Sys;
import com.jalneto.cbs.proto.CardProtos.GetPackBatchListRes;
import com.jalneto.cbs.proto.CardProtos.PackBatchBuf;
import com.jalneto.cbs.proto.MemberProtos;
import com.jalneto.cbs.proto.SysSetProtos.GetSetUrlRes;
import com.jalneto.cbs.widget.browser.WebViewActivity;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.button.ImageTextButton;
import com.allelor.sdk.widget.imageview.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class CoinActivity extends BaseActivity implements OnClickListener {
  private RoundImageView headIv;
  private TextView nameTv;
  private TextView mobileTv;
  private EditText numEt;
  private ImageView addBtn;
  private ImageView subBtn;
  private TextView payBtn;
  /**
   * Stays null until the package request succeeds, and the pay button refuses to proceed while it
   * is null.
   */
  private GetPackBatchListRes data = null;
  private List<PackBatchBuf> list = new ArrayList<PackBatchBuf>();
  private LinearLayout coinLl;
  /**
   * Row holders in selection order: position 0 is numHandler, then one per package, matching the
   * view tags that itemClick reads.
   */
  private List<Handler> listhander = new ArrayList<CoinActivity.Handler>();
  private Handler numHandler;
  private int coinIndex = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.coin_activity);
    headIv = (RoundImageView) this.findViewById(R.id.head_iv);
    nameTv = (TextView) this.findViewById(R.id.name_tv);
    mobileTv = (TextView) this.findViewById(R.id.mobile_tv);
    addBtn = (ImageView) this.findViewById(R.id.add_btn);
    subBtn = (ImageView) this.findViewById(R.id.sub_btn);
    numEt = (EditText) this.findViewById(R.id.num_et);
    coinLl = (LinearLayout) this.findViewById(R.id.coin_ll);
    numEt.setText("50");
    numEt.setSelection(numEt.length());
    addBtn.setOnClickListener(this);
    subBtn.setOnClickListener(this);
    payBtn = (TextView) this.findViewById(R.id.pay_btn);
    payBtn.setOnClickListener(this);
    numHandler = new Handler();
    numHandler.v = findViewById(R.id.num_ll);
    numHandler.icoIv = (ImageView) findViewById(R.id.ico_num);
    numHandler.v.setTag(0);
    numHandler.v.setOnClickListener(itemClick);
    coinIndex = 0;

    MemberProtos.MemberBuf memberData = Member.member;
    // The profile display and the package request only run when a member is loaded; otherwise the
    // page keeps just the count option.
    if (memberData != null) {
      ImageCache.displayImage(Member.member.getHeadPic(), headIv);
      // An empty or missing name shows a placeholder text instead.
      if (memberData.getTrueName() == null || memberData.getTrueName().length() <= 0) {
        nameTv.setText("暂无设置昵称");
      } else {
        nameTv.setText(memberData.getTrueName().trim());
      }
      String mobile = memberData.getMobileNum();
      // Keeps the first three characters and everything from index 8 on, hiding the five in
      // between, e.g. 13812345678 becomes 138*****678.
      mobile = mobile.substring(0, 3) + "*****" + mobile.substring(8);
      mobileTv.setText(mobile);

      Loading.show(this);
      new Svr().loadSvrPack(this, 2, new RequestListener<GetPackBatchListRes>() {

        @Override
        public void onSuccess(int transID, GetPackBatchListRes res) {
          Loading.close();
          data = res;
          list.clear();
          list.addAll(res.getBatchsList());
          addItems();
        }

        @Override
        public void onFailed(int transID, ExceptionRes eRes) {
          Loading.close();
          Toast.makeText(CoinActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
        }
      });
      addItems();
    }
  }

  // 选中点击的项，标记为 0 的是按数量充值，其余对应套餐
  private OnClickListener itemClick = new OnClickListener() {
    @Override
    public void onClick(View v) {
      for (Handler h : listhander) {
        h.icoIv.setImageResource(R.drawable.guide_dot_blur);
      }
      // The tag is the listhander index of the tapped row. Every icon is reset first so only this
      // one shows as checked, and the same index becomes coinIndex.
      listhander.get((Integer) v.getTag()).icoIv.setImageResource(R.drawable.radio_checked);
      coinIndex = (Integer) v.getTag();
    }
  };

  private void addItems() {
    // Rebuilds the holders from scratch so their positions line up with tags 0 through
    // list.size().
    listhander.clear();
    listhander.add(numHandler);
    for (int i = 0; i < list.size(); i++) {
      View v = getLayoutInflater().inflate(R.layout.coin_item, null);
      Handler handler = new Handler();
      handler.line = v.findViewById(R.id.line);
      handler.icoIv = (ImageView) v.findViewById(R.id.ico_iv);
      handler.titleTv = (TextView) v.findViewById(R.id.title_tv);
      handler.descTv = (TextView) v.findViewById(R.id.desc_tv);
      listhander.add(handler);
      v.setTag(i + 1);
      v.setOnClickListener(itemClick);
      // The first package row hides its divider line, and later rows show it.
      if (i == 0) {
        handler.line.setVisibility(View.GONE);
      } else {
        handler.line.setVisibility(View.VISIBLE);
      }
      handler.titleTv.setText(list.get(i).getBatchName());
      handler.descTv.setText(list.get(i).getContent());
      coinLl.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
  }

  @Override
  public void onClick(View v) {
    Intent payIntent;
    switch (v.getId()) {
      case R.id.pay_btn:
        if (data == null) {
          Toast.makeText(this, "充值信息获取失败，请重试！", Toast.LENGTH_LONG).show();
          break;
        }
        int coinCnt = 0;
        if (numEt.getText() != null && numEt.getText().toString().trim().length() > 0) {
          coinCnt = Integer.valueOf(numEt.getText().toString().trim());
        }
        payIntent=new Intent(this, PayActivity.class);
        // coinIndex 0 sends type 1 with the typed count and no package. Any other index sends type
        // 2, count 0 and the package at coinIndex - 1, e.g. index 2 sends list element 1.
        payIntent.putExtra("type", coinIndex == 0?1:2);
        payIntent.putExtra("coin_cnt", coinIndex == 0?coinCnt:0);
        payIntent.putExtra("coin_price", data.getCoinPrice());
        payIntent.putExtra("setmeal", coinIndex == 0?null:list.get(coinIndex - 1));
        startActivity(payIntent);
        break;
      case R.id.sub_btn:
        // The minus and plus buttons read the field the same way, treating an empty one as 0, and
        // let setTimeLongView clamp the result.
        int subNum = 0;
        if (numEt.getText() != null && numEt.getText().toString().trim().length() > 0) {
          subNum = Integer.valueOf(numEt.getText().toString().trim());
        }
        setTimeLongView(true, subNum - 1);
        break;
      case R.id.add_btn:
        int addNum = 0;
        if (numEt.getText() != null && numEt.getText().toString().trim().length() > 0) {
          addNum = Integer.valueOf(numEt.getText().toString().trim());
        }
        setTimeLongView(true, addNum + 1);
        break;
    }
  }

  public void setTimeLongView(boolean setText, int num) {
    // Values below 1 are raised to 1 and always written back, so pressing minus on 1 or on an
    // empty field leaves 1 in the field.
    if (num < 1) {
      setText = true;
      num = 1;
    }
    if (setText)
      numEt.setText(num + "");
  }

  class Handler {
    View v;
    View line;
    TextView titleTv;
    TextView descTv;
    ImageView icoIv;
  }

  @Override
  protected void setTitleFunc() {
    setTitle("巴适币充值");
  }

  @Override
  protected void setActionBarButtonFunc() {
    this.addLeftButton(Config.backBtn.clone());
    // The id 10 given here is the id matched in actionBarButtonCallBack to open the agreement.
    this.addRightButton(new ImageTextButton(this, 10, "充值协议", null));
  }

  @Override
  protected void actionBarButtonCallBack(int id, View v, Event e) {
    switch (id) {
      case 0:
        finish();
        break;
      case 10:
        Loading.show(this);
        new Sys().loadUrl(this, new RequestListener<GetSetUrlRes>() {
          @Override
          public void onSuccess(int transID, GetSetUrlRes res) {
            Loading.close();
            Intent rpi = new Intent(CoinActivity.this, WebViewActivity.class);
            rpi.putExtra("title", "充值协议");
            // The agreement page URL comes from the recharge entry of the server's URL set.
            rpi.putExtra("url", res.getUrls().getRecharge());
            startActivity(rpi);
          }

          @Override
          public void onFailed(int transID, ExceptionRes eRes) {
            Loading.close();
            Toast.makeText(CoinActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
          }
        });
        break;
    }
  }
}
