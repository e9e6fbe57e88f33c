package com.fenlerel.business.car.common.utils;

/**
 * 经纬度工具. Coordinates are stored as degrees times SCALE in whole numbers.
 */
public class GeoUtilEx {

    /**
     * 经纬度存储倍数 (integral, so callers add a 1.0 factor to divide in floating point)
     */
    public static final int SCALE = 1000000;

    /**
     * 地球平均半径，单位：米
     */
    private static final double EARTH_RADIUS = 6371000.0;

    /**
     * Great-circle distance in metres between two points given as scaled lat/lng (haversine).
     * A null argument gives 0.
     */
    public static double computeDistance(Long lat1, Long lng1, Long lat2, Long lng2) {
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) {
            return 0;
        }
        double radLat1 = Math.toRadians(lat1 * 1.0 / SCALE);
        double radLat2 = Math.toRadians(lat2 * 1.0 / SCALE);
        double dLat = radLat2 - radLat1;
        double dLng = Math.toRadians(lng2 * 1.0 / SCALE) - Math.toRadians(lng1 * 1.0 / SCALE);

        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
