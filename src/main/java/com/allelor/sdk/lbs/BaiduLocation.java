/*
 * Keeps one shared location client as a lazily created singleton and forwards its fixes to a
 * caller-supplied listener. init binds the client to a context and registers an inner listener,
 * initLocation builds and applies the options, and start begins updates and requests a fix.
 * initLocation uses the client without a null check, so init must run before it; start and stop do
 * nothing until init has run.
 */
package com.allelor.sdk.lbs;

import android.content.Context;
import android.os.Vibrator;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 *@Description 定位服务的接口
 **/

public class BaiduLocation {
    private static BaiduLocation self;
    private LocationClient mLocationClient;
    private MyLocationListener mMyLocationListener;
    private Vibrator mVibrator;
    private BDLocationListener lisLinsener;

    public static BaiduLocation getInstence() {
        if (self == null) self = new BaiduLocation();
        return self;
    }

    /**
     * Each call registers the same inner listener on the client again.
     */
    public void init(Context context) {
        if (this.mLocationClient == null) this.mLocationClient = new LocationClient(context);
        if (this.mMyLocationListener == null) this.mMyLocationListener = new MyLocationListener();

        this.mLocationClient.registerLocationListener(this.mMyLocationListener);

        this.mVibrator =(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public BaiduLocation initLocation() {
        // Defaults: high accuracy, gcj02 coordinates, a single fix and address details included.
        return initLocation(LocationClientOption.LocationMode.Hight_Accuracy,CoorType.gcj02,0,true);
    }

    public BaiduLocation initLocation(LocationClientOption.LocationMode locationMode,String coorType,
                                      int delay, boolean needAddress) {
        LocationClientOption option = new LocationClientOption();
        // locationMode 可选：Hight_Accuracy(普通高精度)|Device_Sensors(仅使用设备)|  Battery_Saving(省电模式)
        if (locationMode != null) option.setLocationMode(locationMode);
        if (coorType != null) {
            option.setCoorType(coorType); // 可选default："bd09ll"|"bd09"|"gcj02"
        } else {
            // A null coordinate type falls back to bd09ll, while a null mode leaves the option's
            // own default.
            option.setCoorType(CoorType.bd09ll);
        }
        option.setScanSpan(delay);  // delay为0，当只需要定位一次来获取当前位置时,delay大于0，多次定位  默认即为0
        option.setIsNeedAddress(needAddress); //设置是否需要地址信息
        option.setOpenGps(true); // open gps
        option.setIgnoreKillProcess(true);
        this.mLocationClient.setLocOption(option);
        // Returns the singleton so start can be chained on the result.
        return this.self;
    }

    public void start() {
        if (this.mLocationClient != null) {
            this.mLocationClient.start();
            // Asks for a fix right after starting rather than waiting for the first scan interval.
            this.mLocationClient.requestLocation();
        }
    }
    public void stop() {
        if (this.mLocationClient != null) this.mLocationClient.stop();
    }

    public void setBDLocationListener(BDLocationListener lisLinsener) {
        this.lisLinsener = lisLinsener;
    }
    /**
     * 实现实位回调监听
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // With no listener set, a fix is dropped; the listener may be set or swapped at any
            // time, even after start.
            if (BaiduLocation.this.lisLinsener != null) {
                BaiduLocation.this.lisLinsener.onReceiveLocation(location);
            }
        }
    }

    /**
     * Coordinate-type strings accepted by setCoorType in initLocation.
     */
    public interface CoorType {
        String bd09ll = "bd09ll";
        String gcj02 = "gcj02";
        String bd09 = "bd09";
    }
}
