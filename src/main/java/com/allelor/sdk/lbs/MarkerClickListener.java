/*
 * Callback given a clicked map marker and the object stored with it.
 */
package com.allelor.sdk.lbs;

import com.baidu.mapapi.map.Marker;

public interface MarkerClickListener {
	void onMarkerClick(Marker marker, Object obj);
}
