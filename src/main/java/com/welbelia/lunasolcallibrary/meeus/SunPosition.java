/*
 * init turns a Julian Ephemeris Day into centuries T since J2000.0 and computes the mean
 * longitude, the mean anomaly and the eccentricity. It adds the equation of the centre to get the
 * true longitude and the true anomaly, and then finds the distance from the orbit's eccentricity.
 * Each call overwrites both fields, and the getters return 0 until init has run.
 */
package com.welbelia.lunasolcallibrary.meeus;

/**
 * Geocentric position of the Sun after Meeus, Astronomical Algorithms, chapter 25 (the method of
 * lower accuracy, about 0.01°): true geometric longitude referred to the mean equinox of the date
 * and the radius vector. The Sun's ecliptic latitude (below 1.2") is taken as 0.
 */
public class SunPosition {
    /**
     * Kilometres per astronomical unit, which converts the radius vector from AU to km.
     */
    private static final double KM_PER_AU = 1.49597870691e8;

    private double longitude;
    private double distance;

    /**
     * @param julianDate Julian Ephemeris Day; a UT Julian date is off by ΔT, about a minute
     */
    public void init(double julianDate) {
        double T = (julianDate - 2451545.0) / 36525.0;
        double L0 = 280.46646 + T * (36000.76983 + T * 0.0003032);
        double M = Math.toRadians(357.52911 + T * (35999.05029 - T * 0.0001537));
        double e = 0.016708634 - T * (0.000042037 + T * 0.0000001267);
        // Equation of the centre
        double C = (1.914602 - T * (0.004817 + T * 0.000014)) * Math.sin(M)
                + (0.019993 - T * 0.000101) * Math.sin(2 * M) + 0.000289 * Math.sin(3 * M);
        // The true anomaly in radians: M is already in radians, but C is in degrees and is
        // converted before the two are added.
        double v = M + Math.toRadians(C);

        // Java's % keeps the sign of the dividend, so a negative longitude for early dates is
        // moved into 0..2π below.
        longitude = Math.toRadians(L0 + C) % (2 * Math.PI);
        if (longitude < 0) {
            longitude += 2 * Math.PI;
        }
        // The radius vector 1.000001018 (1 − e²) / (1 + e cos v) in AU, converted to km. For
        // example, v = 0 with e ≈ 0.0167 gives about 0.9833 AU, the perihelion distance.
        distance = 1.000001018 * (1 - e * e) / (1 + e * Math.cos(v)) * KM_PER_AU;
    }

    // Ecliptic longitude in radians, 0..2π
    public double getLongitude() {
        return longitude;
    }

    // Distance from the Earth's centre in km
    public double getDistance() {
        return distance;
    }
}
