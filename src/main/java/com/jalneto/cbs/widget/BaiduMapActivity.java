/*
 * Shows a Baidu map centred on a coordinate passed in the launching Intent, with a marker there.
 * When an address text is also passed, it adds an info window holding that address and a button
 * that hands the point to another map app. The map object is created once in onCreate and then
 * follows the activity through resume, pause and destroy.
 */
package com.jalneto.cbs.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.allelor.sdk.lbs.BaiduMap;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;

/**
 * 百度地图
 */
public class BaiduMapActivity extends BaseActivity {
	/** 百度地图 */
	BaiduMap map;
	/** 纬度&经度 */
	double lat, lng;
	/** 详细位置信息 */
	String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidumap_activity);
		map = new BaiduMap(this, (RelativeLayout) findViewById(R.id.baiduParent));
		// When the extras are absent the map falls back to 30.67, 104.06.
		lat = getIntent().getDoubleExtra("lat", 30.67);
		lng = getIntent().getDoubleExtra("lng", 104.06);
		msg = getIntent().getStringExtra("msg");
		map.setCenter(lat, lng);
		map.addMarker(lat, lng, R.drawable.location_o, null, null);
		View v = getLayoutInflater().inflate(R.layout.map_cusview, null);
		// The info window, with its address and navigation button, is only built when the Intent
		// carries "msg"; without it only the marker is shown.
		if (msg != null) {
			TextView addr = (TextView) v.findViewById(R.id.addr);
			addr.setText(msg);
			TextView locationBtn = (TextView) v.findViewById(R.id.locationBtn);
			locationBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// startActivity throws when no installed app handles a geo: URI; the catch
					// turns that into a toast asking the user to get a map app.
					try {
						// With lat 30.67, lng 104.06 and msg "A B" this gives
						// "geo:30.67,104.06?q=A%20B"; Uri.encode keeps spaces or commas in the
						// address from breaking the query.
						Uri mUri = Uri.parse("geo:" + lat + "," + lng + "?q=" + Uri.encode(msg));
						Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
						startActivity(mIntent);
					} catch (Exception e) {
						Toast.makeText(BaiduMapActivity.this, "请先下载三方地图进行导航！", Toast.LENGTH_LONG).show();
					}
				}
			});
			map.addInfoWindow(lat, lng, v);
		}
		map.setLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// map is set in onCreate, so these forwards rely on it having run; each one mirrors the
		// activity's own lifecycle step.
		map.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		map.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		map.onPause();
	}

	@Override
	protected void setTitleFunc() {
		setTitle("地图");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		// Only button id 0 is handled, and it closes the screen.
		switch (id) {
		case 0:
			finish();
			break;
		}
	}
}
