/* Stand-in for the Baidu Location SDK (no registry serves it): the listener a LocationClient reports fixes to. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
