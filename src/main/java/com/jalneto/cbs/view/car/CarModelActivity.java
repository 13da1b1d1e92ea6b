/*
 * Lets the user pick a car model for a brand and returns the choice to the calling activity.
 * onCreate reads the brand id from the launching intent, shows a ListView whose adapter wraps the
 * list field, and starts a load for that brand. A successful response replaces the list contents
 * and refreshes the adapter. Tapping a row puts that row's model id and name into a result intent
 * and finishes the activity.
 */
package com.jalneto.cbs.view.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.car.CarModel;
import com.jalneto.cbs.proto.BrandProtos.GetModelListRes;
import com.jalneto.cbs.proto.BrandProtos.ModelBuf;
import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;

import java.util.ArrayList;
import java.util.List;

public class CarModelActivity extends BaseActivity {
  //选择车型,请求代码
  public static final int REQ_CODE = 1003;
  //品牌ID，请求参数
  public static final String REQ_BRAND_ID = "brand_id";

  //车型Id，返回参数
  public static final String RES_MODEL_ID = "model_id";
  //车型名称，返回参数
  public static final String RES_MODEL_NAME = "model_name";
  private int id;
  private ListView listview;
  /**
   * Shared with the adapter: ArrayAdapter keeps this list reference, so clearing and refilling it
   * in place and then calling notifyDataSetChanged is what updates the rows.
   */
  private List<ModelBuf> list = new ArrayList<ModelBuf>();
  private MyAdapter<ModelBuf> adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Falls back to brand id 0 when the intent carries no brand extra.
    id = getIntent().getIntExtra(REQ_BRAND_ID, 0);
    listview = new ListView(this);
    listview.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
    adapter = new MyAdapter<ModelBuf>(this, R.layout.carmodel_item, list);
    listview.setAdapter(adapter);
    setContentView(listview);
    listview.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // position indexes list directly because the adapter is built on that same list.
        intent.putExtra(RES_MODEL_ID, list.get(position).getModelId());
        intent.putExtra(RES_MODEL_NAME, list.get(position).getModelName());
        setResult(REQ_CODE, intent);
        finish();
      }
    });

    Loading.show(this);
    new CarModel().load(this, id, new RequestListener<GetModelListRes>() {
      @Override
      public void onSuccess(int transID, GetModelListRes res) {
        Loading.close();
        // Clearing before addAll makes a repeated load replace the rows instead of appending to
        // them.
        list.clear();
        list.addAll(res.getModelsList());
        adapter.notifyDataSetChanged();
      }

      @Override
      public void onFailed(int transID, ExceptionRes eRes) {
        Loading.close();
        Toast.makeText(CarModelActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
      }
    });
  }

  @Override
  protected void setTitleFunc() {
    setTitle("选择车型");
  }

  @Override
  protected void setActionBarButtonFunc() {
    this.addLeftButton(Config.backBtn.clone());
  }

  @Override
  protected void actionBarButtonCallBack(int id, View v, Event e) {
    switch (id) {
      case 0:
        finish();
        break;

      default:
        break;
    }
  }

  private class MyAdapter<T> extends ArrayAdapter<ModelBuf> {
    private int resId;
    private List<ModelBuf> aList;

    public MyAdapter(Context context, int resource, List<ModelBuf> objects) {
      super(context, resource, objects);
      this.resId = resource;
      this.aList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Handler hander = null;
      if (convertView == null) {
        // On first use of a row view, the item layout is inflated and its two TextViews are cached
        // in a Handler stored as the view tag, so recycled views skip findViewById.
        convertView = getLayoutInflater().inflate(resId, null);
        hander = new Handler();
        hander.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
        hander.moneyTv = (TextView) convertView.findViewById(R.id.money_tv);
        convertView.setTag(hander);
      } else {
        hander = (Handler) convertView.getTag();
      }
      hander.nameTv.setText(aList.get(position).getModelName());
      // The guide price is shown with a fixed suffix appended.
      hander.moneyTv.setText(aList.get(position).getGuideMoney() + "万");

      return convertView;
    }

  }
  
  class Handler {
    TextView nameTv;
    TextView moneyTv;
  }
}
