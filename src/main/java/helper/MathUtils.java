/*
 * Computes the great-circle distance between two latitude/longitude points with the spherical law
 * of cosines, in statute miles or kilometres, rounded to the given number of decimals.
 */
package helper;

public class MathUtils {
    public static final int MILES = 778;
    public static final int KM = 8877;
    public MathUtils(){ }

    public static double getDistance(double lat1, double lng1, double lat2, double lng2, int unit, int decimalPoints) {
        double theta = lng1 - lng2 ;
        double cosProduct = Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + cosProduct;
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Degrees of arc times 60 gives nautical miles, and times 1.1515 gives statute miles; any
        // unit other than KM stays in miles.
        dist = dist * 60 * 1.1515;

        if (unit == KM) {
            dist = dist * 1.609344;
        }

        return roundUp(dist, decimalPoints);
    }

    public static double roundUp(double d, int e) {
        // For e=2, j=100: 3.14159 becomes 314.159, rounds to 314, and gives 3.14.
        int j = (int) Math.pow(10, e);
        return Math.round(d * j) / (double) j;
    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
