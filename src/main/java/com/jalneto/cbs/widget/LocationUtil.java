/*
 * Keeps the user's current city in a static field and in shared preferences, and updates it from
 * Baidu location fixes. init() loads the saved city, falls back to a fixed default, then starts
 * the locator. Each fix either refreshes the city silently, when the name matches, or asks the
 * user before switching. The registered OnBackListener is told the city after every fix.
 */
package com.jalneto.cbs.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.jalneto.cbs.config.Config;
import com.allelor.sdk.lbs.BaiduLocation;
import com.allelor.sdk.utils.SerializeUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class LocationUtil {
	public static OnBackListener listener;

	public static CityEntity city;
	public static final double dfLat = 30.663463;
	public static final double dfLng = 104.072227;

	public static void init(final Context context) {
		// Memory is checked first, then preferences; a later init in the same process keeps the
		// city already held.
		if (city == null) {
			getCity();
		}
		if (city == null) {
			// First run stores a default city.
			saveCity(new CityEntity(dfLat, dfLng, "成都市"));
		}
		BaiduLocation.getInstence().setBDLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(final BDLocation bd) {
				if (bd != null && bd.getCity() != null) {
					// A matching city name only refreshes the coordinates; a different name opens
					// a dialog, and saving waits for its positive button.
					if (city == null) {
						saveCity(bd);
					} else if (bd.getCity().equals(city.getCity())) {
						saveCity(bd);
					} else {
						AlertDialog.Builder b = new AlertDialog.Builder(context);
						b.setTitle("城市定位");
						b.setMessage("定位城市：" + bd.getCity() + ", 是否切换?");
						b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						b.setPositiveButton("切换", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								saveCity(bd);
							}
						});
						b.show();
					}
					// The dialog does not block, so for a new city the listener receives the city
					// held before the user answers.
					if (listener != null) {
						listener.back(city);
					}
				} else {
					if (listener != null) {
						listener.back(city);
					}
				}
			}
		});
		BaiduLocation.getInstence().initLocation(LocationClientOption.LocationMode.Hight_Accuracy, BaiduLocation.CoorType.bd09ll, 0, true);
		BaiduLocation.getInstence().start();
	}

	private static void saveCity(BDLocation bd) {
		saveCity(new CityEntity(bd.getLatitude(), bd.getLongitude(), bd.getCity()));
	}

	private static void saveCity(CityEntity city) {
		LocationUtil.city = city;
		// 存储定位信息
		try {
			// The serialized bytes are stored as an ISO-8859-1 string because that charset maps
			// each byte 0–255 to one char and back, so getCity can recover the exact bytes.
			Config.spHelper.putString("city", new String(SerializeUtil.getInstence().toBateArray(city), "ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private static void getCity() {
		String cityStr = Config.spHelper.getString("city", null);
		if (cityStr != null) {
			try {
				city = (CityEntity) SerializeUtil.getInstence().toObject(cityStr.getBytes("ISO-8859-1"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置回退监听
	 * 
	 * @param bl
	 */
	public static void setOnBackListener(OnBackListener bl) {
		listener = bl;
	}

	/**
	 * Written to preferences through Java serialization, so changes to its fields affect reading
	 * data saved earlier.
	 */
	public static class CityEntity implements Serializable {
		public CityEntity(double lat, double lng, String city) {
			super();
			this.lat = lat;
			this.lng = lng;
			this.city = city;
		}

		public CityEntity() {
			super();
		}

		private double lat;// 纬度
		private double lng;// 经度
		private String city;

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLng() {
			return lng;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

	}

	public interface OnBackListener {
		public void back(LocationUtil.CityEntity locationData);
	}
}
