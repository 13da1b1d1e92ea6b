/* Stand-in for the Baidu Map SDK (no registry serves it): something drawn on a BaiduMap until removed. */
package com.baidu.mapapi.map;

public abstract class Overlay {
    final BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
