/*
 * Stand-in for the Baidu Location SDK's LocationClient (no registry serves it). It has no
 * positioning engine: each fix comes from the system property "baidu.location" as
 * "lat,lng[,city]" (read at every fix), by default the app's own Chengdu fix
 * 30.663463,104.072227,成都市. Fixes reach the registered listeners on the main looper.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String SETTING = "baidu.location";
    private static final String DEFAULT_FIX = "30.663463,104.072227,成都市";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (started) deliver();
        }
    };

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            deliver();
            schedule();
        }
    };

    /**
     * The context is ignored; nothing here uses the device's location services.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** A new option takes effect at once, also on a started client. */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
        schedule();
    }

    public void start() {
        started = true;
        schedule();
    }

    /** Asks for one fix now; ignored until start(). */
    public void requestLocation() {
        if (started) handler.post(fix);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
        handler.removeCallbacks(scan);
    }

    private void schedule() {
        handler.removeCallbacks(scan);
        if (started && option.scanSpan >= 1000) handler.postDelayed(scan, option.scanSpan);
    }

    private void deliver() {
        String[] f = System.getProperty(SETTING, DEFAULT_FIX).split(",", 3);
        String city = f.length > 2 && option.needAddress && f[2].trim().length() > 0 ? f[2].trim() : null;
        // Radius is always 0 here, whereas the SDK reports the fix's accuracy. A malformed
        // property makes parseDouble throw NumberFormatException on the main looper.
        BDLocation location = new BDLocation(Double.parseDouble(f[0].trim()),
                Double.parseDouble(f[1].trim()), 0f, city);
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(location);
        }
    }
}
