/*
 * Helpers for a Gaode AMap view. locationOnce turns on the map's own location layer in locate-once
 * mode. locationWristband replaces every overlay on the map with a single red marker at the
 * wristband's reported coordinates.
 */
package net.dramenix.xiaoxiao.support;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;

import net.dramenix.xiaoxiao.ui.health.WristbandDto;

public class GaodeConfig {
    public static void locationOnce(AMap aMap) {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.interval(2000);
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
    }

    public static void locationWristband(WristbandDto dto, AMap aMap) {
        // Coordinates arrive as strings, so a null or non-numeric value makes parseDouble throw
        // before the map is touched.
        double lat = Double.parseDouble(dto.wristband.lat);
        double lon = Double.parseDouble(dto.wristband.lon);
        LatLng latLng = new LatLng(lat, lon, true);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        // Anchor (0.5, 0.0) pins the middle of the icon's top edge to the coordinate.
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).draggable(false).anchor(0.5f, 0.0f).icon(bitmapDescriptor);
        ArrayList<MarkerOptions> optionsList = new ArrayList<>();
        optionsList.add(markerOptions);
        // Clearing first removes earlier markers, so repeated calls leave one marker; the true
        // flag lets addMarkers move the camera to it.
        aMap.clear();
        aMap.addMarkers(optionsList, true);
    }
}
