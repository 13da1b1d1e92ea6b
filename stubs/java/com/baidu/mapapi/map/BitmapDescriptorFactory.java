/* Stand-in for the Baidu Map SDK (no registry serves it): makes marker icons from bitmaps or image resources. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }

    /** The resource must be a bitmap image (a PNG), as in the SDK. */
    public static BitmapDescriptor fromResource(int resId) {
        // decodeResource gives null for a resource that is not a bitmap, such as a vector
        // drawable, and MapView then skips that marker silently.
        return new BitmapDescriptor(BitmapFactory.decodeResource(
                SDKInitializer.getContext().getResources(), resId));
    }
}
