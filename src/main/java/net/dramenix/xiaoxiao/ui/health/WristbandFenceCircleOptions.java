/*
 * Builds AMap CircleOptions for drawing fence circles. All three use the same fill and stroke
 * colours and a stroke width of 5.
 */
package net.dramenix.xiaoxiao.ui.health;

import android.graphics.Color;

import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;

public class WristbandFenceCircleOptions {

    public static CircleOptions radiusBased(LatLng latLng, double radius) {
        return new CircleOptions().center(latLng)
                .radius(radius)
                .fillColor(Color.argb(100, 131, 175, 155))
                .strokeColor(Color.argb(100, 1, 1, 1)).strokeWidth(5);
    }

    /**
     * The radius is fixed at 5 metres, so this marks a point rather than an area.
     */
    public static CircleOptions target(LatLng latLng) {
        return new CircleOptions().center(latLng)
                .radius(5)
                .fillColor(Color.argb(100, 131, 175, 155))
                .strokeColor(Color.argb(100, 1, 1, 1)).strokeWidth(5);
    }

    /**
     * Same as radiusBased but with alpha 128 instead of 100, so the fill and outline are slightly
     * more opaque.
     */
    public static CircleOptions radiusBasedHard(LatLng latLng, double radius) {
        return new CircleOptions().center(latLng)
                .radius(radius)
                .fillColor(Color.argb(128, 131, 175, 155))
                .strokeColor(Color.argb(128, 1, 1, 1)).strokeWidth(5);
    }
}
