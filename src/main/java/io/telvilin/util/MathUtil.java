package io.telvilin.util;

public class MathUtil {
    //地球半径，单位：米
    static double EARTH_RADIUS = 6378137;

    /**
     * 转化为弧度(rad)
     */
    public static double getRad(double d) {
        // e.g. 180 degrees gives PI and 90 gives about 1.5708.
        return d * Math.PI / 180.0;
    }


    /**
     * 基于地球半径计算出距离(m)
     *
     * @param lat1 纬度1 例如：32.78463
     * @param lng1 经度1 例如：112.662441
     * @param lat2 纬度2
     * @param lng2 经度2
     * @return 距离(m)
     */
    public static double getEarthDistance(double lat1, double lng1, double lat2, double lng2) {
        // f is the mean latitude, g is half the latitude difference and l is half the longitude
        // difference, all in radians.
        double f = getRad((lat1 + lat2) / 2.0);
        double g = getRad((lat1 - lat2) / 2.0);
        double l = getRad((lng1 - lng2) / 2.0);
        double sg = Math.sin(g);
        double sl = Math.sin(l);
        double sf = Math.sin(f);
        double a = EARTH_RADIUS;
        //扁率,约为1/298.257
        double fl = 0.0033528131778969143;
        sg *= sg;
        sl *= sl;
        sf *= sf;
        double s = sg * (1.0 - sl) + (1.0 - sf) * sl;
        double c = (1.0 - sg) * (1.0 - sl) + sf * sl;
        // Two identical points make s zero, so r and h2 below would divide by zero.
        if (s == 0.0) {
            return 0.0;
        }
        //球面上两点的半中心角
        double w = Math.atan(Math.sqrt(s / c));
        double r = Math.sqrt(s * c) / w;
        //球面距离
        double d = 2.0 * w * a;
        // h1 and h2 are the flattening correction weights; the return line scales them by fl.
        double h1 = (3.0 * r - 1.0) / 2.0 / c;
        double h2 = (3.0 * r + 1.0) / 2.0 / s;
        //按扁率修正球面距离
        return d * (1.0 + fl * (h1 * sf * (1.0 - sg) - h2 * (1.0 - sf) * sg));
    }
}
