/*
 * Wraps a Baidu MapView added to a caller's RelativeLayout and offers centering, traffic and heat
 * layers, labelled markers, info windows and a location button that follows the device position.
 * Each added marker is kept in a list and in a map to a caller object. The map's marker click
 * handler looks that object up and passes it to the registered MarkerClickListener. startLocation
 * and its location listener share the last fix and a first-fix flag, so the view animates to the
 * position once per start. onResume, onPause and onDestroy forward lifecycle calls to the view.
 */
package com.allelor.sdk.lbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.allelor.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
@SuppressLint("UseSparseArrays")
public class BaiduMap {
	private Context context;
	private RelativeLayout parent;
	private MapView mMapView;
	private com.baidu.mapapi.map.BaiduMap mBaiduMap;
	private View locationBtn;
	/**
	 * Kept in insertion order so removeMarker(int) can address markers by index; entries leave it
	 * on removal, so indices shift.
	 */
	private List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Links each marker to the caller object handed back on click; it is updated together with
	 * markers.
	 */
	private Map<Marker, Object> markerMap = new HashMap<Marker, Object>();
	private MarkerClickListener markerClickListener;

	private BaiduLocation mLocation;
	/**
	 * Set back to true by every startLocation, so the first fix after each start recenters the
	 * map.
	 */
	private boolean isFirstLoc = true;
	private BDLocation location;

	/**
	 * The MapView fills parent. parent is a RelativeLayout because the location button is placed
	 * with RelativeLayout rules.
	 */
	public BaiduMap(Context context, RelativeLayout parent, int mapType) {
		this.context = context;
		this.parent = parent;
		mMapView = new MapView(context);
		parent.addView(mMapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(mapType);
		mBaiduMap
				.setOnMarkerClickListener(new com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker m) {
						if (markerClickListener != null)
							markerClickListener.onMarkerClick(m,
									markerMap.get(m));
						// Reports the click as not consumed, after the listener (if any) has been
						// told.
						return false;
					}
				});
	}

	public static void init(Context context) {
		SDKInitializer.initialize(context);
	}

	public BaiduMap(Context context, RelativeLayout parent) {
		this(context, parent, com.baidu.mapapi.map.BaiduMap.MAP_TYPE_NORMAL);
	}

	public void setCenter(double lati, double longi) {
		// Uses a default zoom level of 15.
		setCenter(lati, longi, 15);
	}

	public void setCenter(double lati, double longi, int zoom) {
		LatLng centerLocation = new LatLng(lati, longi);
		MapStatus mMapStatus = new MapStatus.Builder().target(centerLocation)
				.zoom(zoom).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	public void setLocation() {
		View v = LayoutInflater.from(context).inflate(R.layout.location_btn,
				null);
		setLocation(v);
	}

	public void setLocation(View v) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Puts the button 100 pixels from the bottom and left edges of parent.
		lp.bottomMargin = 100;
		lp.leftMargin = 100;
		setLocation(v, lp);
	}

	@SuppressLint("NewApi")
	public void setLocation(View v, RelativeLayout.LayoutParams lp) {
		// Detaches the previous button, so only the latest view is attached and wired to
		// startLocation.
		if (locationBtn != null && locationBtn.getParent() != null) {
			((ViewGroup) locationBtn.getParent())
					.removeView(locationBtn);
		}
		locationBtn = v;
		parent.addView(locationBtn, lp);
		locationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLocation();
			}
		});
	}

	public void startLocation() {
		mBaiduMap.setMyLocationEnabled(true);
		// location is only set by the listener created here, so a non-null fix means mLocation
		// already exists and is reused with its listener.
		if (location == null) {
			mLocation = BaiduLocation.getInstence().initLocation(null, null,
					1000, true);
			mLocation.setBDLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation data) {
					location = data;
					if (location != null && mMapView != null) {
						// Direction is fixed at 100, and accuracy comes from the fix radius.
						MyLocationData locData = new MyLocationData.Builder()
								.accuracy(location.getRadius())
								.direction(100)
								.latitude(location.getLatitude())
								.longitude(location.getLongitude()).build();
						mBaiduMap.setMyLocationData(locData);
						if (isFirstLoc) {
							isFirstLoc = false;
							LatLng latlng = new LatLng(
									location.getLatitude(), location
											.getLongitude());
							MapStatusUpdate u = MapStatusUpdateFactory
									.newLatLng(latlng);
							mBaiduMap.animateMapStatus(u);
						}
					}
				}
			});
		}
		// Reset before each start so that the next fix animates the map to it.
		isFirstLoc = true;
		mLocation.start();
	}

	public void stopLocation() {
		// Stops a started client also when no fix has arrived yet.
		if (mLocation != null)
			mLocation.stop();
		// Turns the location layer off even when no client was ever created.
		mBaiduMap.setMyLocationEnabled(false);
	}

	public BDLocation getLocation() {
		return location;
	}

	public void setTrafficEnabled(boolean enable) {
		mBaiduMap.setTrafficEnabled(enable);
	}

	public void setBaiduHeatMapEnabled(boolean enable) {
		mBaiduMap.setBaiduHeatMapEnabled(enable);
	}

	public void addMarker(Double lati, Double longi, String name, Object obj) {
		addMarker(lati, longi, R.drawable.location_r, name, obj);
	}

	public Marker addMarker(Double lati, Double longi, int icoResid,
			String name, Object obj) {
		LatLng point = new LatLng(lati, longi);
		BitmapDescriptor bitmap;
		// A null or blank name gives the plain icon; otherwise the icon is drawn with the name
		// above it.
		if (name != null && name.trim().length() > 0) {
			bitmap = BitmapDescriptorFactory.fromBitmap(createBitmap(
					BitmapFactory.decodeResource(context.getResources(),
							icoResid), name));
		} else {
			bitmap = BitmapDescriptorFactory.fromResource(icoResid);
		}
		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmap);
		// Recorded in both collections so that index removal and click lookup see the same
		// markers.
		Marker marker = (Marker) mBaiduMap.addOverlay(option);
		markers.add(marker);
		markerMap.put(marker, obj);
		return marker;
	}

	/**
	 * Draws letter above the icon in a new bitmap. The cast needs context to be an Activity. Text
	 * is 42 px on screens taller than 1280 px, else 25 px. For example, "ABC" measuring 60 px
	 * gives txtHeight 20; a 40×50 icon then gives a 60×80 bitmap, with the icon at x 10, y 30.
	 */
	private Bitmap createBitmap(Bitmap bitmap, String letter) {
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(Color.rgb(105, 105, 105));
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.heightPixels > 1280) {
			textPaint.setTextSize(42f);
		} else {
			textPaint.setTextSize(25f);
		}
		float txtWidth = textPaint.measureText(letter);
		// Uses the average glyph width as the line height for the label.
		float txtHeight = txtWidth / letter.length();
		// 处理bitmap宽度
		txtWidth = bitmap.getWidth() > txtWidth ? bitmap.getWidth() : txtWidth;
		// 构建bitmap
		int width = (int) txtWidth;
		int height = (int) (bitmap.getHeight() + 10 + txtHeight);

		Bitmap imgTemp = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(imgTemp);
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, txtHeight + 10, paint);
		// The text baseline sits at txtHeight and starts at x 0, so the label is left-aligned over
		// a wider icon.
		canvas.drawText(String.valueOf(letter), 0, txtHeight, textPaint);

		canvas.save();
		canvas.restore();
		BitmapDrawable pic = new BitmapDrawable(context.getResources(), imgTemp);
		return pic.getBitmap();
	}

	public void removeMarker(int index) {
		// The index follows markers' current order, and an index out of range throws from
		// List.get.
		removeMarker(markers.get(index));
	}

	public void removeMarker(Marker marker) {
		if (marker != null) {
			marker.remove();
			markers.remove(marker);
			markerMap.remove(marker);
		}
	}

	public void removeAllMarker() {
		if (mBaiduMap != null) {
			// Clears the map's overlays, then empties both collections so that no stale entries
			// remain.
			mBaiduMap.clear();
			markers.clear();
			markerMap.clear();
		}
	}

	public void addInfoWindow(Double lati, Double longi, View v) {
		LatLng pt = new LatLng(lati, longi);
		// The vertical offset is minus half of v's width, which is 0 if v has not been laid out
		// yet.
		InfoWindow mInfoWindow = new InfoWindow(v, pt, -v.getWidth() / 2);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	public void setMarkerClickListener(MarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void onDestroy() {
		if (mMapView != null) {
			// Stops location updates before the view is destroyed, because stopLocation still
			// calls into the map.
			stopLocation();
			mMapView.onDestroy();
		}
	}

	public void onResume() {
		if (mMapView != null)
			mMapView.onResume();
	}

	public void onPause() {
		if (mMapView != null)
			mMapView.onPause();
	}

}
