/*
 * init turns a Julian Ephemeris Day into centuries T since J2000.0, evaluates the five fundamental
 * arguments and the three extra arguments A1 to A3 as polynomials in T, sums the periodic terms of
 * both tables, and adds the extra terms. It then stores longitude, latitude and distance. Each
 * call overwrites all three fields, so one instance holds only the result for the last date. The
 * getters return 0 until init has run.
 */
package com.welbelia.lunasolcallibrary.meeus;

/**
 * Geocentric position of the Moon after Meeus, Astronomical Algorithms, chapter 47: longitude and
 * latitude referred to the mean equinox of the date (about 10" and 4" accuracy) and the distance
 * between the centres of the Earth and the Moon.
 */
public class MoonPosition {
    // Table 47.A: multiples of D, M, M', F, then the sine coefficient of Σl (1e-6°) and the
    // cosine coefficient of Σr (1e-3 km).
    private static final int[] LR = {
            0, 0, 1, 0, 6288774, -20905355,
            2, 0, -1, 0, 1274027, -3699111,
            2, 0, 0, 0, 658314, -2955968,
            0, 0, 2, 0, 213618, -569925,
            0, 1, 0, 0, -185116, 48888,
            0, 0, 0, 2, -114332, -3149,
            2, 0, -2, 0, 58793, 246158,
            2, -1, -1, 0, 57066, -152138,
            2, 0, 1, 0, 53322, -170733,
            2, -1, 0, 0, 45758, -204586,
            0, 1, -1, 0, -40923, -129620,
            1, 0, 0, 0, -34720, 108743,
            0, 1, 1, 0, -30383, 104755,
            2, 0, 0, -2, 15327, 10321,
            0, 0, 1, 2, -12528, 0,
            0, 0, 1, -2, 10980, 79661,
            4, 0, -1, 0, 10675, -34782,
            0, 0, 3, 0, 10034, -23210,
            4, 0, -2, 0, 8548, -21636,
            2, 1, -1, 0, -7888, 24208,
            2, 1, 0, 0, -6766, 30824,
            1, 0, -1, 0, -5163, -8379,
            1, 1, 0, 0, 4987, -16675,
            2, -1, 1, 0, 4036, -12831,
            2, 0, 2, 0, 3994, -10445,
            4, 0, 0, 0, 3861, -11650,
            2, 0, -3, 0, 3665, 14403,
            0, 1, -2, 0, -2689, -7003,
            2, 0, -1, 2, -2602, 0,
            2, -1, -2, 0, 2390, 10056,
            1, 0, 1, 0, -2348, 6322,
            2, -2, 0, 0, 2236, -9884,
            0, 1, 2, 0, -2120, 5751,
            0, 2, 0, 0, -2069, 0,
            2, -2, -1, 0, 2048, -4950,
            2, 0, 1, -2, -1773, 4130,
            2, 0, 0, 2, -1595, 0,
            4, -1, -1, 0, 1215, -3958,
            0, 0, 2, 2, -1110, 0,
            3, 0, -1, 0, -892, 3258,
            2, 1, 1, 0, -810, 2616,
            4, -1, -2, 0, 759, -1897,
            0, 2, -1, 0, -713, -2117,
            2, 2, -1, 0, -700, 2354,
            2, 1, -2, 0, 691, 0,
            2, -1, 0, -2, 596, 0,
            4, 0, 1, 0, 549, -1423,
            0, 0, 4, 0, 537, -1117,
            4, -1, 0, 0, 520, -1571,
            1, 0, -2, 0, -487, -1739,
            2, 1, 0, -2, -399, 0,
            0, 0, 2, -2, -381, -4421,
            1, 1, 1, 0, 351, 0,
            3, 0, -2, 0, -340, 0,
            4, 0, -3, 0, 330, 0,
            2, -1, 2, 0, 327, 0,
            0, 2, 1, 0, -323, 1165,
            1, 1, -1, 0, 299, 0,
            2, 0, 3, 0, 294, 0,
            2, 0, -1, -2, 0, 8752
    };

    // Table 47.B: multiples of D, M, M', F, then the sine coefficient of Σb (1e-6°).
    private static final int[] B = {
            0, 0, 0, 1, 5128122,
            0, 0, 1, 1, 280602,
            0, 0, 1, -1, 277693,
            2, 0, 0, -1, 173237,
            2, 0, -1, 1, 55413,
            2, 0, -1, -1, 46271,
            2, 0, 0, 1, 32573,
            0, 0, 2, 1, 17198,
            2, 0, 1, -1, 9266,
            0, 0, 2, -1, 8822,
            2, -1, 0, -1, 8216,
            2, 0, -2, -1, 4324,
            2, 0, 1, 1, 4200,
            2, 1, 0, -1, -3359,
            2, -1, -1, 1, 2463,
            2, -1, 0, 1, 2211,
            2, -1, -1, -1, 2065,
            0, 1, -1, -1, -1870,
            4, 0, -1, -1, 1828,
            0, 1, 0, 1, -1794,
            0, 0, 0, 3, -1749,
            0, 1, -1, 1, -1565,
            1, 0, 0, 1, -1491,
            0, 1, 1, 1, -1475,
            0, 1, 1, -1, -1410,
            0, 1, 0, -1, -1344,
            1, 0, 0, -1, -1335,
            0, 0, 3, 1, 1107,
            4, 0, 0, -1, 1021,
            4, 0, -1, 1, 833,
            0, 0, 1, -3, 777,
            4, 0, -2, 1, 671,
            2, 0, 0, -3, 607,
            2, 0, 2, -1, 596,
            2, -1, 1, -1, 491,
            2, 0, -2, 1, -451,
            0, 0, 3, -1, 439,
            2, 0, 2, 1, 422,
            2, 0, -3, -1, 421,
            2, 1, -1, 1, -366,
            2, 1, 0, 1, -351,
            4, 0, 0, 1, 331,
            2, -1, 1, 1, 315,
            2, -2, 0, -1, 302,
            0, 0, 1, 3, -283,
            2, 1, 1, -1, -229,
            1, 1, 0, -1, 223,
            1, 1, 0, 1, 223,
            0, 1, -2, -1, -220,
            2, 1, -1, -1, -220,
            1, 0, 1, 1, -185,
            2, -1, -2, -1, 181,
            0, 1, 2, 1, -177,
            4, 0, -2, -1, 176,
            4, -1, -1, -1, 166,
            1, 0, 1, -1, -164,
            4, 0, 1, -1, 132,
            1, 0, -1, -1, -119,
            4, -1, 0, -1, 115,
            2, -2, 0, 1, 107
    };

    private double longitude;
    private double latitude;
    private double distance;

    /**
     * @param julianDate Julian Ephemeris Day; a UT Julian date is off by ΔT, about a minute
     */
    public void init(double julianDate) {
        // Julian centuries from the epoch JDE 2451545.0; for example, JDE 2451545.0 + 36525 gives
        // T = 1, and earlier dates give a negative T.
        double T = (julianDate - 2451545.0) / 36525.0;
        // Mean longitude, mean elongation, the Sun's and the Moon's mean anomaly, argument of
        // latitude (degrees)
        double Lp = 218.3164477 + T * (481267.88123421 + T * (-0.0015786 + T * (1 / 538841.0 - T / 65194000.0)));
        // Each argument is in degrees and grows by hundreds of thousands of degrees per century,
        // so it is never reduced before the sines below.
        double D = 297.8501921 + T * (445267.1114034 + T * (-0.0018819 + T * (1 / 545868.0 - T / 113065000.0)));
        double M = 357.5291092 + T * (35999.0502909 + T * (-0.0001536 + T / 24490000.0));
        double Mp = 134.9633964 + T * (477198.8675055 + T * (0.0087414 + T * (1 / 69699.0 - T / 14712000.0)));
        double F = 93.2720950 + T * (483202.0175233 + T * (-0.0036539 + T * (-1 / 3526000.0 + T / 863310000.0)));
        // A1 to A3 are in degrees and appear only in the extra terms added after the two loops.
        double A1 = 119.75 + 131.849 * T;
        double A2 = 53.09 + 479264.290 * T;
        double A3 = 313.45 + 481266.484 * T;
        // Decreasing eccentricity of the Earth's orbit, applied to the terms with M
        double E = 1 - T * (0.002516 + T * 0.0000074);

        // sl and sb add up in millionths of a degree and sr in thousandths of a kilometre, which
        // are the units of the table coefficients.
        double sl = 0, sr = 0, sb = 0;
        // Each LR row has six ints, four multiples and two coefficients, so i moves in steps of 6.
        for (int i = 0; i < LR.length; i += 6) {
            // The argument is the integer combination of D, M, M' and F from the row, converted to
            // radians once for both the sine and the cosine.
            double arg = Math.toRadians(LR[i] * D + LR[i + 1] * M + LR[i + 2] * Mp + LR[i + 3] * F);
            // The power is the absolute multiple of M, so rows with ±M are scaled by E and rows
            // with ±2M by E²; for example, the row 2, -1, -1, 0 gets E, and rows without M get 1.
            double f = Math.pow(E, Math.abs(LR[i + 1]));
            sl += f * LR[i + 4] * Math.sin(arg);
            // Rows whose Σr coefficient is 0 add nothing here but still add to sl; the last row
            // adds only to sr.
            sr += f * LR[i + 5] * Math.cos(arg);
        }
        // B rows have five ints, the four multiples and one coefficient, so i moves in steps of 5
        // and the same E scaling applies.
        for (int i = 0; i < B.length; i += 5) {
            double arg = Math.toRadians(B[i] * D + B[i + 1] * M + B[i + 2] * Mp + B[i + 3] * F);
            sb += Math.pow(E, Math.abs(B[i + 1])) * B[i + 4] * Math.sin(arg);
        }
        // Action of Venus, Jupiter and the flattening of the Earth
        sl += 3958 * sind(A1) + 1962 * sind(Lp - F) + 318 * sind(A2);
        sb += -2235 * sind(Lp) + 382 * sind(A3) + 175 * sind(A1 - F) + 175 * sind(A1 + F)
                + 127 * sind(Lp - Mp) - 115 * sind(Lp + Mp);

        // Both the mean longitude and the periodic sum go into degrees before reduction. The
        // double modulo handles negative values; for example, -10 % 360 = -10, plus 360 gives 350,
        // and % 360 keeps 350.
        longitude = Math.toRadians(((Lp + sl / 1e6) % 360 + 360) % 360);
        // Latitude is only converted and never wrapped, because it comes from periodic sums alone
        // and has no mean term that grows with T.
        latitude = Math.toRadians(sb / 1e6);
        // The mean distance in km plus sr divided by 1000, which turns its thousandths of a
        // kilometre into kilometres.
        distance = 385000.56 + sr / 1000;
    }

    /**
     * A sine of an angle in degrees, for the extra terms whose arguments are kept in degrees.
     */
    private static double sind(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    // Ecliptic longitude in radians, 0..2π
    public double getLongitude() {
        return longitude;
    }

    // Ecliptic latitude in radians
    public double getLatitude() {
        return latitude;
    }

    // Distance between the centres of the Earth and the Moon in km
    public double getDistance() {
        return distance;
    }
}
