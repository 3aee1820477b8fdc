/*
 * Draws a fence preview on an AMap: a marker plus a half-transparent circle of the given radius in
 * metres around a point. The two overloads differ only in where the centre comes from, either the
 * map's current camera target or a supplied CameraPosition. Neither clears earlier overlays, so
 * repeated calls stack markers and circles.
 */
package net.dramenix.xiaoxiao.func.wristband;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

public class SmartFenceAMapUtils {

    public static void setMarkerInCenter(AMap aMap, long meter ) {
        CameraPosition cameraPosition = aMap.getCameraPosition();
        LatLng target = cameraPosition.target;
        aMap.addMarker(new MarkerOptions().position(target).title("标题").snippet("内容"));
        // An alpha of 128 out of 255 makes both fill and stroke about half transparent.
        aMap.addCircle(new CircleOptions().center(target).radius(meter)
                .fillColor(Color.argb(128, 1, 1, 1))
                .strokeColor(Color.argb(128, 1, 1, 1))
                .strokeWidth(15));
    }

    public static void setMarkerInCenter(AMap aMap, CameraPosition cameraPosition, long meter ) {
        LatLng target = cameraPosition.target;
        aMap.addMarker(new MarkerOptions().position(target).title("标题").snippet("内容"));
        aMap.addCircle(new CircleOptions().center(target).radius(meter)
                .fillColor(Color.argb(128, 1, 1, 1))
                .strokeColor(Color.argb(128, 1, 1, 1))
                .strokeWidth(15));
    }

}
