/*
 * Stand-in for the Baidu Map SDK's MapView (no registry serves it): a plain view with no map tiles.
 * It draws its BaiduMap's markers and the user's location on a plain background, places the info
 * window's view at its position, and turns a tap on a marker icon into a marker click. Positions
 * are placed around the map status's centre at 256 * 2^zoom pixels per 360 degrees (no Mercator
 * stretch).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends FrameLayout {
    private static final double METRES_PER_DEGREE = 111320;

    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private InfoWindow infoWindow;

    public MapView(Context context) {
        super(context);
        SDKInitializer.getContext(); // fails when the SDK was not initialised
        map = new BaiduMap(this);
        setWillNotDraw(false);
        setBackgroundColor(0xFFEFEBE0);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing runs in the background here, so there is nothing to pause or resume. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    void refresh() {
        requestLayout();
        invalidate();
    }

    void showInfoWindow(InfoWindow window) {
        if (infoWindow != null) removeView(infoWindow.view);
        infoWindow = window;
        if (window != null) addView(window.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private double pxPerDegree() {
        return 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
    }

    private PointF toScreen(LatLng p) {
        LatLng centre = map.getMapStatus().target;
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        if (centre != null) {
            x += (p.longitude - centre.longitude) * pxPerDegree();
            y -= (p.latitude - centre.latitude) * pxPerDegree();
        }
        return new PointF(x, y);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (infoWindow != null) {
            PointF p = toScreen(infoWindow.position);
            int w = infoWindow.view.getMeasuredWidth();
            int h = infoWindow.view.getMeasuredHeight();
            int left = (int) p.x - w / 2;
            int top = (int) p.y + infoWindow.yOffset - h;
            infoWindow.view.layout(left, top, left + w, top + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker m : map.getMarkers()) {
            Bitmap icon = m.icon.bitmap;
            if (icon == null) continue;
            PointF p = toScreen(m.position);
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
        }
        if (map.myLocationEnabled && map.myLocation != null) {
            PointF p = toScreen(map.myLocation.position);
            paint.setColor(0x553385FF);
            // The halo grows by the accuracy in degrees times pixels per degree, with no Mercator
            // scaling as in the SDK. For example, at zoom 12 there are 256 * 4096 / 360 ≈ 2913 px
            // per degree, so 100 m of accuracy adds about 2.6 px to the 8 px dot.
            canvas.drawCircle(p.x, p.y, 8 + (float) (map.myLocation.accuracy / METRES_PER_DEGREE * pxPerDegree()), paint);
            paint.setColor(0xFF3385FF);
            canvas.drawCircle(p.x, p.y, 8, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP) {
            List<Marker> markers = map.getMarkers();
            // Markers are tried from last to first, so where icons overlap the one drawn on top
            // gets the tap.
            for (int i = markers.size() - 1; i >= 0; i--) {
                Bitmap icon = markers.get(i).icon.bitmap;
                PointF p = toScreen(markers.get(i).position);
                if (icon != null && Math.abs(e.getX() - p.x) <= icon.getWidth() / 2f
                        && e.getY() <= p.y && e.getY() >= p.y - icon.getHeight()) {
                    map.performMarkerClick(markers.get(i));
                    break;
                }
            }
        }
        // Every touch is consumed and only ACTION_UP is looked at, so this view never pans or
        // zooms by gesture, unlike the SDK's map.
        return true;
    }
}
