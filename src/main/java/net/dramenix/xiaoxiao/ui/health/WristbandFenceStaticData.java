/*
 * Lookup tables that match each allowed fence radius to a bound span in latitude/longitude units
 * by array index, so both arrays must stay the same length and order.
 */
package net.dramenix.xiaoxiao.ui.health;

public class WristbandFenceStaticData {
    public final static int[] FENCE_RADIUS = new int[]{
            300, 500, 800, 1000, 3000
    };

    public final static double[] BOUND_RADIUS_IN_LATLNG = new double[]{
            0.003, 0.005, 0.008, 0.01, 0.03
    };

    /**
     * Matches exactly only, so any radius not in the table, such as 400, gives -1.
     */
    public static int radiusIndex(int radius) {
        for (int i = 0; i < FENCE_RADIUS.length; i++) {
            if (radius == FENCE_RADIUS[i]) {
                return i;
            }
        }
        return -1;
    }

    public static double boundRadiusInLatlngByRadius(int radius) {
        int radiusIndex = radiusIndex(radius);
        // radiusIndex returns no negative value other than -1, so length + radiusIndex is 5 - 1 =
        // 4, which selects 0.03.
        if (radiusIndex < 0) {
            // unknown radius: fall back to the last (largest) bound
            return BOUND_RADIUS_IN_LATLNG[BOUND_RADIUS_IN_LATLNG.length + radiusIndex];
        } else {
            return BOUND_RADIUS_IN_LATLNG[radiusIndex];
        }
    }

}
