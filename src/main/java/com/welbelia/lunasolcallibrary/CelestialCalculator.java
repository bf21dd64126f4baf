/*
 * Computes Sun and Moon positions, sunrise, sunset and twilight times, moonrise and moonset, lunar
 * phases and ages, lunar perigee and apogee, and Earth's aphelion and perihelion from Calendar
 * inputs, using several separate low- and medium-precision series. Most public methods turn the
 * Calendar fields into a day number or Julian date, evaluate closed-form series, and return either
 * a fresh result object or one of two reused position objects that the next call overwrites. The
 * Moon position methods call the Sun position code to get the Sun's mean anomaly and mean
 * longitude. Aphelion and perihelion searches sum Earth series read from an asset file, so
 * loadEarthPath has to run before them. Converters between Julian dates and Calendars turn the
 * results back into dates for the caller.
 */
package com.welbelia.lunasolcallibrary;

import android.content.Context;
import android.util.Log;

import com.welbelia.lunasolcallibrary.meeus.MoonPosition;
import com.welbelia.lunasolcallibrary.meeus.SunPosition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public class CelestialCalculator {

    /**
     * Earth series used by the aphelion and perihelion searches. It stays null until loadEarthPath
     * runs, and it holds partly filled series if parsing stopped with an error.
     */
    private V87Planet planetEarth;

    private final double pi = Math.PI;
    /**
     * Degrees per radian and radians per degree; every degree-based trig helper below goes through
     * these two factors.
     */
    private final double RADEG = (180.0 / pi);
    private final double DEGRAD = (pi / 180.0);
    // length of a synodic month in days
    private final double synmonth = 29.53058868;
    /**
     * Rounded radians per degree, used by the moonrise and moonset path in sin_alt and
     * find_moonrise_set.
     */
    private final double rads = 0.0174532925;
    /**
     * Rounded full turn in radians; minimoon multiplies fractional revolutions by it to get
     * angles. PMod has a parameter with the same name that hides it.
     */
    private final double p2 = 6.283185307;
    /**
     * minimoon divides its arc-second perturbation sums by this value to get radians.
     */
    private final double arc = 206264.8062; // arc seconds per radian
    /**
     * Fixed values used by minimoon for its equatorial rotation, in place of the time-dependent
     * obliquity the other methods compute.
     */
    private final double coseps = 0.91748; // cosine of obliquity
    private final double sineps = 0.39778; // sine of obliquity

    // Cache for the last known calculated moon phases
    private final Calendar[] mMoonPhaseCandidates = new Calendar[9];

    /**
     * Zone given to the Calendars this class builds from Julian dates, so fields set from a Julian
     * date are read as UTC.
     */
    private final TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");

    /**
     * Character expected in column 17 of every VSOP header line; parse_lines rejects the series on
     * any other value.
     */
    private final char VSOPFileVersion = '2';
    /**
     * Seven-character body names matched against columns 22 to 28 of each header line, so the
     * trailing spaces are part of the match; loadEarthPath uses index 2.
     */
    private final String[] bodyNames = new String[]{
            "MERCURY",
            "VENUS  ",
            "EARTH  ",
            "MARS   ",
            "JUPITER",
            "SATURN ",
            "URANUS ",
            "NEPTUNE"
    };

    /**
     * Constant parts, in degrees, of the five periodic arguments in apsisJde. Entry i pairs with
     * ec_b[i] and with entry i of the aphelion or perihelion coefficient table there.
     */
    private final double[] ec_a = {
            328.41, 316.13, 346.20, 136.95, 249.52
    };

    /**
     * Rates, in degrees per unit of the apsis index k, of those five arguments; apsisJde evaluates
     * ec_a[i] + ec_b[i] * k.
     */
    private final double[] ec_b = {
            132.788585,
            584.903153,
            450.380738,
            659.306737,
            329.653368
    };

    /**
     * Factor that turns the lunar epoch index from snap into the time argument of createLA's
     * polynomials and of the time-dependent amplitudes in the apsis corrections.
     */
    private final double ck = 0.0007544038323714685;
    private final double p = 0.017453292519943295;

    // Used to return calculation results to the caller - caching to reduce allocations
    private final CelestialObjectPosition sunPosition = new CelestialObjectPosition();
    /**
     * Both objects are handed to callers and refilled in place on each call, so a position
     * returned earlier changes when the matching method runs again. The Moon position methods also
     * refill sunPosition through their Sun call.
     */
    private final CelestialObjectPosition moonPosition = new CelestialObjectPosition();

    /**
     * Logs the calendar's fields in its own time zone as day, month and year, then hour, minute,
     * second and the zone's display name; a null date logs nothing. For 5 March 2024 14:07:09 the
     * text reads 05032024 - 140709. The month is shifted by one because Calendar months count from
     * zero.
     */
    public static void DumpDate(String prefix, Calendar date) {
        if (date != null) {
            Log.i("CelestialCalculator", String.format("%s %02d%02d%d - %02d%02d%02d %s",
                    prefix, date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR),
                    date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND),
                    date.getTimeZone().getDisplayName()));
        }
    }

    // Places a quadratic through three equally spaced sets of 3 Y values
    private Len3 NewLen3(double x1, double x3, final double[] y) {
        // Extremum needs exactly three samples and a nonzero span, since xDiff and xSum map its
        // result from the -1..1 range back onto x1..x3. Anything else yields null, which
        // searchApsis reports as an error.
        if (y.length != 3 || x3 == x1) {
            return null;
        }
        Len3 l = new Len3();
        l.startX = x1;
        l.endX = x3;
        // The samples are copied, so the caller can keep shifting its window array after this call
        // without changing the fit.
        l.samples = Arrays.copyOf(y, y.length);

        // With samples y0, y1 and y2 at x1, the midpoint and x3, the fitted parabola in n from -1
        // to 1 is y1 + n(a+b)/2 + n²c/2, with a = y1 - y0, b = y2 - y1 and c = b - a. Extremum
        // reads only abSum, curvature, xSum, xDiff and samples.
        double y21 = y[1] - y[0];
        double y32 = y[2] - y[1];
        l.firstDiff = y21;
        l.secondDiff = y32;
        l.curvature = y32 - y21;
        l.abSum = y21 + y32;
        l.xSum = x3 + x1;
        l.xDiff = x3 - x1;

        return l;
    }

    // Return x and y values at the extremum of the parabola passed in via L3
    private ExtremumResult Extremum(Len3 l3) {
        // Zero curvature means the three samples lie on a line with no vertex; the result then has
        // jde and r of zero.
        if (l3.curvature == 0) {
            return new ExtremumResult(0, 0);
        }
        // Vertex in the normalised range, found by setting the derivative (a+b)/2 + n·c to zero.
        // For samples 1, 3, 3 the sums give a+b = 2 and c = -2, so n = 0.5.
        double xx = l3.abSum / (-2.0 * l3.curvature);
        // A vertex outside -1..1 lies beyond the sampled window, and the same zero result as for a
        // straight line comes back.
        if ((xx < -1.0) || (xx > 1.0)) {
            return new ExtremumResult(0, 0);
        }
        // Height at the vertex is y1 - (a+b)²/(8c); for the samples 1, 3, 3 this gives 3 - 4/(-16)
        // = 3.25.
        double yy = l3.samples[1] - l3.abSum * l3.abSum / (l3.curvature * 8);
        // Maps n back to x as the midpoint plus n half-widths. With x1 = 0 and x3 = 2 the example
        // vertex lands at x = 1.5, which matches the parabola -x² + 3x + 1 through the three
        // points.
        xx = 0.5 * (l3.xSum + (l3.xDiff * xx));
        return new ExtremumResult(xx, yy);
    }

    // The following is used for the 'calendar based calculation' functions
    private double convertDateToDayNumber(Calendar dt, boolean dateOnly) {
        // Hours come from the calendar's own fields, read in whatever zone the calendar carries;
        // nothing here converts to UTC. dateOnly drops the time, so the result falls on the start
        // of the day.
        double UT = dateOnly ? 0 : (dt.get(Calendar.HOUR_OF_DAY) + dt.get(Calendar.MINUTE) / 60.0 + dt.get(Calendar.SECOND) / 3600.0);
        // floor((MONTH + 10) / 12) is 0 for January and February and 1 from March on, because
        // MONTH counts from zero. This places the leap-day correction after February.
        double YMDPart = 367 * dt.get(Calendar.YEAR) - Math.floor((7 * (dt.get(Calendar.YEAR) + Math.floor((dt.get(Calendar.MONTH) + 10) / 12.0))) / 4.0) + Math.floor((275 * (dt.get(Calendar.MONTH) + 1)) / 9.0) + dt.get(Calendar.DAY_OF_MONTH);

        // The offset makes 1 January 2000 at 0h come out as 1.0: 367·2000 - 3500 + 30 + 1 =
        // 730531, less 730530. This zero differs from the Julian dates used elsewhere in the
        // class.
        return YMDPart - 730530 + UT / 24;
    }

    private double fixangle(double a) {
        // Wraps into 0 up to but not including 360 using floor, so negative input works: -30 gives
        // -30 + 360 = 330.
        return (a - 360.0 * (Math.floor(a / 360.0)));
    }

    private double sind(double d) {
        return Math.sin(d * DEGRAD);
    }

    private double cosd(double d) {
        return Math.cos(d * DEGRAD);
    }

    private double asind(double d) {
        return Math.asin(d) * RADEG;
    }

    private double acosd(double d) {
        return Math.acos(d) * RADEG;
    }

    private double atand(double d) {
        return Math.atan(d) * RADEG;
    }

    private double tand(double d) {
        return Math.tan(d * DEGRAD);
    }

    private double atan2d(double y, double x) {
        return Math.atan2(y, x) * RADEG;
    }

    private double normalizeDegrees(double degrees) {
        // Same wrap as fixangle; 725 gives 725 - 720 = 5.
        return degrees - 360 * Math.floor(degrees / 360);
    }

    private double normalizeDegrees180(double degrees) {
        // Wraps into -180 up to but not including 180. For 190, floor(0.528 + 0.5) = 1, so the
        // result is 190 - 360 = -170.
        return degrees - 360 * Math.floor((degrees / 360) + 0.5);
    }

    private double greenwichSiderealTime0(double dayNumber) {
        // Sidereal time at Greenwich at 0h of the day number, in degrees, growing by 0.985647352
        // degrees per day beyond whole turns.
        return normalizeDegrees(dayNumber * 0.985647352 + 818.9874);
    }

    /**
     * Solves Kepler's equation E - e·sin E = M by Newton's method in radians, starting from E = M.
     * The residual is measured before each update, so the loop stops one step after the error
     * falls to 1e-6 radians or less.
     */
    private double kepler(double meanAnomalyDegrees, double eccentricity) {
        double eccentricAnomalyRadians = meanAnomalyDegrees * DEGRAD, residual, derivative;

        do {
            residual = eccentricAnomalyRadians - eccentricity * Math.sin(eccentricAnomalyRadians)
                    - meanAnomalyDegrees * DEGRAD;
            derivative = 1 - eccentricity * Math.cos(eccentricAnomalyRadians);
            eccentricAnomalyRadians = eccentricAnomalyRadians - residual / derivative;
        } while (Math.abs(residual) > 1e-6);

        return eccentricAnomalyRadians;
    }

    public CelestialCoordinate calcSunPosition(Calendar date) {
        // The day number from 1 January 2000 drives the slowly drifting elements below, all in
        // degrees: argument of perihelion w, eccentricity e, mean anomaly M and obliquity Ob.
        double n = convertDateToDayNumber(date, false);
        double w = 4.70935E-5 * n + 282.9404, e = 0.016709 - 1.151E-9 * n;
        double M = normalizeDegrees(0.9856002585 * n + 356.047);
        double Ob = 23.4393 - n * 3.563E-7;

        double L = normalizeDegrees(w + M);
        // Eccentric anomaly in degrees from a single closed expression rather than the iterative
        // kepler solver.
        double E = M + RADEG * e * sind(M) * (1 + e * cosd(M));

        // x and y are the Sun's coordinates in its apparent orbital plane in units of the
        // semi-major axis; r is the distance and v the true longitude.
        double x = cosd(E) - e, y = sind(E) * Math.sqrt(1 - e * e);
        // Polar coordinates
        double r = Math.sqrt((x * x) + (y * y));
        // True Solar Longitude
        double v = normalizeDegrees(atan2d(y, x) + w);

        // Ecliptic rectangular coordinates; z is zero because the Sun's latitude is taken as zero.
        x = cosd(v) * r;
        y = sind(v) * r;

        // Ecliptical to Equatorial - the Sun has no ecliptic latitude
        double yEquat0 = cosd(Ob) * y;
        double zEquat0 = y * sind(Ob);
        double RA = normalizeDegrees(atan2d(yEquat0, x));
        double Decl = asind(zEquat0 / r);

        // In the hour angle below, L + 180 divided by 15 plays the role of sidereal time at 0h in
        // hours. Adding the clock hours and subtracting the right ascension gives the Greenwich
        // hour angle; no observer longitude enters here.
        double hours = date.get(Calendar.HOUR_OF_DAY) + date.get(Calendar.MINUTE) / 60.0 + date.get(Calendar.SECOND) / 3600.0;

        // Hour angle in degrees, limited to -180..180
        double HA = ((normalizeDegrees(L + 180.0) / 15.0 + hours) % 24.0 - RA / 15.0 % 24.0) * 15.0;
        // Folds values past ±180: 200 becomes 200 % 180 - 180 = -160 and -200 becomes -20 + 180 =
        // 160, because Java's % keeps the sign of the dividend.
        if (HA > 180.0) {
            HA = HA % 180.0 + -180.0;
        } else if (HA < -180.0) {
            HA = HA % 180.0 + 180.0;
        }

        // A new coordinate object is created on each call, unlike the shared sunPosition.
        CelestialCoordinate coordinate = new CelestialCoordinate();
        coordinate.HA = HA;
        coordinate.decl = Decl;
        return coordinate;
    }

    /**
     * Same solar theory as calcSunPosition. The hour angle also adds longitude / 15 and is left
     * unfolded, because only its sine and cosine are used. A horizon rotation then gives altitude
     * and azimuth in degrees for the given latitude.
     */
    public CelestialObjectPosition calcSunCelestialObjectPosition(Calendar date, double latitude, double longitude) {
        double n = convertDateToDayNumber(date, false);
        double w = 4.70935E-5 * n + 282.9404, e = 0.016709 - 1.151E-9 * n;
        double M = normalizeDegrees(0.9856002585 * n + 356.047);
        double Ob = 23.4393 - n * 3.563E-7;

        double L = normalizeDegrees(w + M);
        double E = RADEG * e * sind(M) * (cosd(M) * e + 1.0) + M;

        double x = cosd(E) - e, y = sind(E) * Math.sqrt(1 - e * e);
        // Polar coordinates
        double r = Math.sqrt((x * x) + (y * y));
        // True Solar Longitude
        double v = normalizeDegrees(atan2d(y, x) + w);

        x = cosd(v) * r;
        y = sind(v) * r;

        // Ecliptical to Equatorial - the Sun has no ecliptic latitude
        double yEquat0 = cosd(Ob) * y;
        double zEquat0 = y * sind(Ob);
        double RA = normalizeDegrees(atan2d(yEquat0, x));
        double Decl = asind(zEquat0 / r);

        // Transform from equatorial to horizontal coordinates
        double hours = date.get(Calendar.HOUR_OF_DAY) + date.get(Calendar.MINUTE) / 60.0 + date.get(Calendar.SECOND) / 3600.0;

        // Hour Angle from the local sidereal time
        double HA = (normalizeDegrees(L + 180.0) / 15.0 + hours + longitude / 15.0 - RA / 15.0) * 15.0;

        double sinlat = sind(latitude);
        double coslat = cosd(latitude);

        // Rotation about the east-west axis by the latitude turns the hour-angle and declination
        // unit vector into horizon coordinates, with zhor the sine of the altitude.
        double xhor = cosd(HA) * cosd(Decl);
        double yhor = sind(HA) * cosd(Decl);
        double zhor = sind(Decl);
        double xtmp = xhor;

        xhor = sinlat * xhor - coslat * zhor;
        zhor = xtmp * coslat + zhor * sinlat;

        // Adding 180 turns the angle measured from south into an azimuth measured from north,
        // wrapped to 0..360.
        double AZ = normalizeDegrees(atan2d(yhor, xhor) + 180);
        double El = asind(zhor);

        // Writes into the shared sunPosition and returns it; M and L feed the perturbation terms
        // in the lunar methods.
        sunPosition.ra = RA;
        sunPosition.decl = Decl;
        sunPosition.r = r;
        sunPosition.L = L;
        sunPosition.M = M;
        sunPosition.longitude = v;
        sunPosition.altitude = El;
        sunPosition.azimuth = AZ;

        return sunPosition;
    }

    /**
     * Returns the Moon's geocentric hour angle, folded to -180..180, and its declination in
     * degrees, in a new object. There is no observer longitude or parallax.
     */
    public CelestialCoordinate calcMoonPosition(Calendar date) {
        double n = convertDateToDayNumber(date, false);
        double Ob = 23.4393 - 3.563E-7 * n;
        // Lunar orbital elements in degrees come from the day number: node N, argument of perigee
        // w and mean anomaly M. Inclination i and eccentricity e are fixed, and the semi-major
        // axis a is in Earth radii.
        double N = normalizeDegrees(125.1228 - 0.0529538083 * n);
        double w = normalizeDegrees(0.1643573223 * n + 318.0634);
        double M = normalizeDegrees(n * 13.0649929509 + 115.3654);
        double i = 5.1454;
        double e = 0.0549;
        double a = 60.2666;

        // Eccentric anomaly, first guess
        double E = sind(M) * (RADEG * e) * (1.0549 + cosd(M)) + M;

        // Iterate until the eccentric anomaly changes by less than 0.00005 degrees
        boolean loopMore = true;
        while (loopMore) {
            // Newton step on E - e·RADEG·sin E = M in degrees; the loop exits once a step changes
            // E by no more than 0.00005 degrees.
            double nextE = E - (E - sind(E) * (RADEG * e) - M) / (1 - e * cosd(E));
            loopMore = Math.abs(nextE - E) > 0.00005;
            E = nextE;
        }

        double xv = (cosd(E) - e) * a;
        double yv = sind(E) * (a * Math.sqrt(1 - e * e));

        double r = Math.sqrt(xv * xv + yv * yv);
        double v = normalizeDegrees(atan2d(yv, xv));

        // Rotates the orbital position by node, argument of perigee and inclination into
        // geocentric ecliptic rectangular coordinates.
        double xh = r * (cosd(N) * cosd(v + w) - sind(N) * sind(v + w) * cosd(i));
        double yh = (sind(N) * cosd(v + w) + cosd(N) * sind(v + w) * cosd(i)) * r;
        double zh = r * sind(v + w) * sind(i);

        // Only M and L are read from this call, and the zero latitude and longitude do not affect
        // them. The call still refills the shared sunPosition.
        CelestialObjectPosition sunCoord = calcSunCelestialObjectPosition(date, 0, 0);

        double Ms = sunCoord.M;
        double Ls = sunCoord.L;

        // The Moon's mean longitude Lm, mean elongation D and argument of latitude F drive the
        // periodic corrections, in degrees, that follow.
        double Lm = normalizeDegrees(w + N + M);
        double D = normalizeDegrees(Lm - Ls);
        double F = Lm - N;

        // Periodic corrections in degrees to the ecliptic longitude, and then to the latitude,
        // built from the Moon's anomaly, the elongation, the argument of latitude and the Sun's
        // anomaly.
        double deltals = -1.274 * sind(M - 2 * D) + 0.658 * sind(2 * D) + -0.186 * sind(Ms) +
                -0.059 * sind(2 * M - 2 * D) + -0.057 * sind(M - 2 * D + Ms) + 0.053 * sind(M + 2 * D) + 0.046 * sind(2 * D - Ms) +
                0.041 * sind(M - Ms) + -0.035 * sind(D) + -0.031 * sind(Ms + M) + -0.015 * sind(2 * F - 2 * D) + 0.011 * sind(M - 4 * D);

        double deltab = -0.173 * sind(F - 2 * D) + -0.055 * sind(M - F - 2 * D) +
                -0.046 * sind(M + F - 2 * D) + 0.033 * sind(F + 2 * D) + 0.017 * sind(2 * M + F);

        double l = normalizeDegrees(atan2d(yh, xh));
        // Ecliptic latitude from the rectangular coordinates. The atan2 result can land outside
        // ±90, so the next checks fold it back by 180 degrees.
        double b = atan2d(sind(l) * zh, yh);

        if (b > 90.0) {
            b = b - 180.0;
        }

        if (b < -90.0) {
            b = b + 180.0;
        }

        // Perturbations are added after the fold, to the wrapped longitude and the folded
        // latitude.
        l = l + deltals;
        b = b + deltab;

        double xg = cosd(l) * cosd(b);
        double yg = sind(l) * cosd(b);
        double zg = sind(b);

        // Equatorial
        double ye = cosd(Ob) * yg - sind(Ob) * zg;
        double ze = yg * sind(Ob) + zg * cosd(Ob);

        double RA = normalizeDegrees(atan2d(ye, xg));
        double Dec = asind(ze);

        double hours = date.get(Calendar.HOUR_OF_DAY) + date.get(Calendar.MINUTE) / 60.0 + date.get(Calendar.SECOND) / 3600.0;

        // Local hour angle, limited to -180..180
        double LHA = normalizeDegrees((normalizeDegrees(Ls + 180.0) / 15.0 + hours) % 24.0 * 15.0 - RA);
        // LHA is already in 0..360 from normalizeDegrees, so only the upper fold acts here: 270
        // becomes 90 - 180 = -90.
        if (LHA > 180.0) {
            LHA = LHA % 180.0 + -180.0;
        } else if (LHA < -180.0) {
            LHA = LHA % 180.0 + 180.0;
        }

        CelestialCoordinate coordinate = new CelestialCoordinate();

        coordinate.HA = LHA;
        coordinate.decl = Dec;

        return coordinate;
    }

    /**
     * Julian date at 0h of the calendar's day from jdate, plus the day fraction when useTime is
     * set; 12:00:00 adds 43200 / 86400 = 0.5. The fields are read in the calendar's own zone.
     */
    public double calc_julian_date(Calendar dt, boolean useTime) {
        double ret;
        ret = jdate(dt.get(Calendar.YEAR), dt.get(Calendar.MONTH) + 1, dt.get(Calendar.DAY_OF_MONTH));
        if (useTime) {
            int hr = dt.get(Calendar.HOUR_OF_DAY);
            int min = dt.get(Calendar.MINUTE);
            int sec = dt.get(Calendar.SECOND);
            ret = ret + (hr * 60 * 60 + 60 * min + sec) / 86400.0;
        }
        return ret;
    }

    // ============== Moon position ===========================

    static class LunarArguments {
        /**
         * Time argument equal to epochIndex times ck; it also scales the slowly changing
         * amplitudes in the apsis corrections.
         */
        double centuries;
        /**
         * Lunation index picked by snap: an integer for perigee and an integer plus 0.5 for
         * apogee.
         */
        double epochIndex;
        /**
         * Mean elongation, Sun anomaly and argument of latitude, in radians; the apsis corrections
         * pass them straight to Math.sin.
         */
        double elongation;
        double sunAnomaly;
        double argOfLatitude;
    }

    static class ExtremumResult {
        /**
         * Abscissa of the fitted vertex, which is a Julian date in searchApsis.
         */
        final double jde;
        /**
         * Height of the fitted vertex. In searchApsis this is the radius series value, which the
         * aphelion and perihelion methods multiply by the astronomical unit in kilometres.
         */
        final double r;

        ExtremumResult(double jde, double r) {
            this.jde = jde;
            this.r = r;
        }
    }

    /**
     * Evaluates coeff[0] + coeff[1]·x + coeff[2]·x² + … from the highest term down; coeff must not
     * be empty. horner(2, {1, 2, 3}) goes 3·2 + 2 = 8, then 8·2 + 1 = 17, which is 1 + 4 + 12.
     */
    private double horner(double x, double[] coeff) {
        double y = coeff[coeff.length - 1];

        for (int i = coeff.length - 2; i >= 0; --i) {
            y = y * x + coeff[i];
        }

        return y;
    }

    private double snap(double y, double offset) {
        // Rounds the scaled lunation count to the nearest value ending in the offset: an integer
        // for offset 0 and a half-integer for offset 0.5. For y = 2024.5 the count is 24.53 ·
        // 13.2555 ≈ 325.16, giving 325 for perigee and 325.5 for apogee.
        return Math.floor((y - 1999.97) * 13.2555 - offset + .5) + offset;
    }

    private double mean(double c) {
        // Polynomial in the centuries argument that gives the mean Julian ephemeris date of the
        // apsis for the chosen index.
        double[] A = {
                2451534.6698,
                36524.9336066895,
                -.0006691,
                -.0000010980,
                .0000000052,
        };
        return horner(c, A);
    }

    private LunarArguments createLA(double y, double offset) {
        LunarArguments la = new LunarArguments();
        la.epochIndex = snap(y, offset);
        la.centuries = la.epochIndex * ck;

        final double[] elongationCoeff = {
                3.0005333981143596,
                7771.363016814572,
                -0.0001752013863029468,
                -2.017600615305445e-07,
                9.599310885968814e-10,
        };

        // Each argument is a polynomial in centuries whose coefficients are already in radians,
        // which is why the correction sums call Math.sin directly.
        la.elongation = horner(la.centuries, elongationCoeff);

        final double[] sunCoeff = {
                6.0623610142295075,
                628.3008122602706,
                -1.41895268187139e-05,
                -1.7453292519943295e-08,
        };

        la.sunAnomaly = horner(la.centuries, sunCoeff);

        final double[] argOfLatCoeff = {
                5.525902652702515,
                8433.450825680378,
                -0.0002182586589496469,
                -2.583087292951608e-07,
        };

        la.argOfLatitude = horner(la.centuries, argOfLatCoeff);
        return la;
    }

    // Correction in days to the mean time of apogee (arguments in radians)
    private double apogeeCorrection(LunarArguments a) {
        // Sum of periodic terms in days that calcApogee adds to mean(). The amplitudes with a
        // centuries factor change slowly over time.
        double C = 0;

        C = C + 0.4392 * Math.sin(2 * a.elongation);
        C = C + 0.0684 * Math.sin(4 * a.elongation);
        C = C + (0.0456 - 0.00011 * a.centuries) * Math.sin(a.sunAnomaly);
        C = C + (0.0426 - 0.00011 * a.centuries) * Math.sin(2 * a.elongation - a.sunAnomaly);
        C = C + 0.0212 * Math.sin(2 * a.argOfLatitude);
        C = C + -0.0189 * Math.sin(a.elongation);
        C = C + 0.0144 * Math.sin(6 * a.elongation);
        C = C + 0.0113 * Math.sin(4 * a.elongation - a.sunAnomaly);
        C = C + 0.0047 * Math.sin(2 * (a.elongation + a.argOfLatitude));
        C = C + 0.0036 * Math.sin(a.elongation + a.sunAnomaly);
        C = C + 0.0035 * Math.sin(8 * a.elongation);
        C = C + 0.0034 * Math.sin(6 * a.elongation - a.sunAnomaly);
        C = C + -0.0034 * Math.sin(2 * (a.elongation - a.argOfLatitude));
        C = C + 0.0022 * Math.sin(2 * (a.elongation - a.sunAnomaly));
        C = C + -0.0017 * Math.sin(3 * a.elongation);
        C = C + 0.0013 * Math.sin(4 * a.elongation + 2 * a.argOfLatitude);
        C = C + 0.0011 * Math.sin(8 * a.elongation - a.sunAnomaly);
        C = C + 0.001 * Math.sin(4 * a.elongation - 2 * a.sunAnomaly);
        C = C + 0.0009 * Math.sin(10 * a.elongation);
        C = C + 0.0007 * Math.sin(3 * a.elongation + a.sunAnomaly);
        C = C + 0.0006 * Math.sin(2 * a.sunAnomaly);
        C = C + 0.0005 * Math.sin(2 * a.elongation + a.sunAnomaly);
        C = C + 0.0005 * Math.sin(2 * (a.elongation + a.sunAnomaly));
        C = C + 0.0004 * Math.sin(6 * a.elongation + 2 * a.argOfLatitude);
        C = C + 0.0004 * Math.sin(6 * a.elongation - 2 * a.sunAnomaly);
        C = C + 0.0004 * Math.sin(10 * a.elongation - a.sunAnomaly);
        C = C + -0.0004 * Math.sin(5 * a.elongation);
        C = C + -0.0004 * Math.sin(4 * a.elongation - 2 * a.argOfLatitude);
        C = C + 0.0003 * Math.sin(2 * a.argOfLatitude + a.sunAnomaly);
        C = C + 0.0003 * Math.sin(12 * a.elongation);
        C = C + 0.0003 * Math.sin(2 * a.elongation + 2 * a.argOfLatitude - a.sunAnomaly);
        C = C + -0.0003 * Math.sin(a.elongation - a.sunAnomaly);

        return C;
    }

    // Correction in days to the mean time of perigee (arguments in radians)
    private double perigeeCorrection(LunarArguments a) {
        // Sum of periodic terms in days that calcPerigee adds to mean(), built on the same
        // arguments as the apogee series.
        double C = 0;
        C = C + -1.6769 * Math.sin(2 * a.elongation);
        C = C + 0.4589 * Math.sin(4 * a.elongation);
        C = C + -0.1856 * Math.sin(6 * a.elongation);
        C = C + 0.0883 * Math.sin(8 * a.elongation);
        C = C + (a.centuries * 0.00019 + -0.0773) * Math.sin(2 * a.elongation - a.sunAnomaly);
        C = C + (0.0502 - 0.00013 * a.centuries) * Math.sin(a.sunAnomaly);
        C = C + -0.046 * Math.sin(10 * a.elongation);
        C = C + (0.0422 - 0.00011 * a.centuries) * Math.sin(4 * a.elongation - a.sunAnomaly);
        C = C + -0.0256 * Math.sin(6 * a.elongation - a.sunAnomaly);
        C = C + 0.0253 * Math.sin(12 * a.elongation);
        C = C + 0.0237 * Math.sin(a.elongation);
        C = C + 0.0162 * Math.sin(8 * a.elongation - a.sunAnomaly);
        C = C + -0.0145 * Math.sin(14 * a.elongation);
        C = C + 0.0129 * Math.sin(2 * a.argOfLatitude);
        C = C + -0.0112 * Math.sin(3 * a.elongation);
        C = C + -0.0104 * Math.sin(10 * a.elongation - a.sunAnomaly);
        C = C + 0.0086 * Math.sin(16 * a.elongation);
        C = C + 0.0069 * Math.sin(12 * a.elongation - a.sunAnomaly);
        C = C + 0.0066 * Math.sin(5 * a.elongation);
        C = C + -0.0053 * Math.sin(2 * (a.elongation + a.argOfLatitude));
        C = C + -0.0052 * Math.sin(18 * a.elongation);
        C = C + -0.0046 * Math.sin(14 * a.elongation - a.sunAnomaly);
        C = C + -0.0041 * Math.sin(7 * a.elongation);
        C = C + 0.004 * Math.sin(2 * a.elongation + a.sunAnomaly);
        C = C + 0.0032 * Math.sin(20 * a.elongation);
        C = C + -0.0032 * Math.sin(a.elongation + a.sunAnomaly);
        C = C + 0.0031 * Math.sin(16 * a.elongation - a.sunAnomaly);
        C = C + -0.0029 * Math.sin(4 * a.elongation + a.sunAnomaly);
        C = C + 0.0027 * Math.sin(9 * a.elongation);
        C = C + 0.0027 * Math.sin(4 * a.elongation + 2 * a.argOfLatitude);
        C = C + -0.0027 * Math.sin(2 * (a.elongation - a.sunAnomaly));
        C = C + 0.0024 * Math.sin(4 * a.elongation - 2 * a.sunAnomaly);
        C = C + -0.0021 * Math.sin(6 * a.elongation - 2 * a.sunAnomaly);
        C = C + -0.0021 * Math.sin(22 * a.elongation);
        C = C + -0.0021 * Math.sin(18 * a.elongation - a.sunAnomaly);
        C = C + 0.0019 * Math.sin(6 * a.elongation + a.sunAnomaly);
        C = C + -0.0018 * Math.sin(11 * a.elongation);
        C = C + -0.0014 * Math.sin(8 * a.elongation + a.sunAnomaly);
        C = C + -0.0014 * Math.sin(4 * a.elongation - 2 * a.argOfLatitude);
        C = C + -0.0014 * Math.sin(6 * a.elongation + 2 * a.argOfLatitude);
        C = C + 0.0014 * Math.sin(3 * a.elongation + a.sunAnomaly);
        C = C + -0.0014 * Math.sin(5 * a.elongation + a.sunAnomaly);
        C = C + 0.0013 * Math.sin(13 * a.elongation);
        C = C + 0.0013 * Math.sin(20 * a.elongation - a.sunAnomaly);
        C = C + 0.0011 * Math.sin(3 * a.elongation + 2 * a.sunAnomaly);
        C = C + -0.0011 * Math.sin(2 * (2 * a.elongation + a.argOfLatitude - a.sunAnomaly));
        C = C + -0.001 * Math.sin(a.elongation + 2 * a.sunAnomaly);
        C = C + -0.0009 * Math.sin(22 * a.elongation - a.sunAnomaly);
        C = C + -0.0008 * Math.sin(4 * a.argOfLatitude);
        C = C + 0.0008 * Math.sin(6 * a.elongation - 2 * a.argOfLatitude);
        C = C + 0.0008 * Math.sin(2 * (a.elongation - a.argOfLatitude) + a.sunAnomaly);
        C = C + 0.0007 * Math.sin(2 * a.sunAnomaly);
        C = C + 0.0007 * Math.sin(2 * a.argOfLatitude - a.sunAnomaly);
        C = C + 0.0007 * Math.sin(2 * a.elongation + 4 * a.argOfLatitude);
        C = C + -0.0006 * Math.sin(2 * (a.argOfLatitude - a.sunAnomaly));
        C = C + -0.0006 * Math.sin(2 * (a.elongation - a.argOfLatitude + a.sunAnomaly));
        C = C + 0.0006 * Math.sin(24 * a.elongation);
        C = C + 0.0005 * Math.sin(4 * (a.elongation - a.argOfLatitude));
        C = C + 0.0005 * Math.sin(2 * (a.elongation + a.sunAnomaly));
        C = C + -0.0004 * Math.sin(a.elongation - a.sunAnomaly);

        return C;
    }

    // Approximate JDE of the Earth's aphelion (aphelion == true) or perihelion near the given year
    private double apsisJde(double year, boolean aphelion) {
        double y = year - 2000.01;

        // k counts orbits from 2000: floor gives an integer for perihelion, and 0.5 is added for
        // aphelion. For year 2024.1 and aphelion, y = 24.09 and k = 24.5; for year 2024.5 and
        // perihelion, floor(24.489 + 0.5) gives k = 24.
        double k = Math.floor(y * .99997 + (aphelion ? 0 : 0.5)) + (aphelion ? 0.5 : 0);

        double[] mcoeff = {
                2451547.507,
                365.2596358,
                .0000000156
        };

        // Mean Julian date of the apsis, linear in k with a tiny quadratic term.
        double m = horner(k, mcoeff);

        double[] coeffp = {1.278, -.055, -.091, -.056, -.045};
        double[] coeffa = {-1.352, .061, .062, .029, .031};

        double[] v = aphelion ? coeffa : coeffp;

        // Five periodic corrections in days; each angle is built in degrees and converted with pi
        // / 180.
        for (int i = 0; i < 5; i++) {
            m += v[i] * Math.sin((ec_a[i] + ec_b[i] * k) * pi / 180.0);
        }
        return m;
    }

    /**
     * Brackets an extremum of the radius vector with three samples spaced daySpan days apart, then
     * fits a parabola through them. For aphelion the middle sample must be the
     * largest of the three; for perihelion it must be the smallest. Until that holds, the window
     * slides one step towards the side with the larger radius (aphelion) or the smaller radius
     * (perihelion). The loop has no step limit. It ends only when the three samples bracket an
     * extremum.
     */
    private ExtremumResult searchApsis(double year, double daySpan, V87Planet p, boolean aphelion) {
        // The search starts at the mean-plus-periodic estimate and samples the radius one span on
        // either side; the spans are in Julian days.
        double jdeStart = apsisJde(year, aphelion);

        double lastJde = jdeStart - daySpan;
        double middleJde = jdeStart;
        double nextJde = jdeStart + daySpan;

        double r[] = new double[3];

        r[0] = Position2000(p, lastJde);
        r[1] = Position2000(p, middleJde);
        r[2] = Position2000(p, nextJde);

        while (true) {
            // The comparisons are strict, so equal neighbouring radii never end the search and the
            // window keeps moving.
            if ((aphelion && r[1] > r[0] && r[1] > r[2])
                    || (!aphelion && r[1] < r[0] && r[1] < r[2])) {
                Len3 l3 = NewLen3(lastJde, nextJde, r);
                if (l3 == null) {
                    System.out.println("Unexpected error calculating Len3");
                    return null;
                }

                // The vertex of the fitted parabola gives the apsis time and radius. A flat fit or
                // a fit outside the window yields zeros instead.
                return Extremum(l3);
            }

            // (r[0] < r[2]) == aphelion means the right sample is further along the search
            // direction, so the window moves forward in time. Otherwise it moves back. Both
            // branches reuse two of the old samples and compute only one new one.
            if ((r[0] < r[2]) == aphelion) {
                double newJde = nextJde + daySpan;
                r[0] = r[1];
                r[1] = r[2];
                r[2] = Position2000(p, newJde);
                lastJde = middleJde;
                middleJde = nextJde;
                nextJde = newJde;
            } else {
                double newJde = lastJde - daySpan;
                r[2] = r[1];
                r[1] = r[0];
                r[0] = Position2000(p, newJde);
                nextJde = middleJde;
                middleJde = lastJde;
                lastJde = newJde;
            }
        }
    }

    static class SeriesTerm {
        /**
         * One term A·cos(B + C·t), with t in thousands of Julian years as Position2000 computes
         * it.
         */
        double amplitude;
        double phase;
        double frequency;
    }

    class VsopSeries {
        /**
         * Six term lists, one per power of time from 0 to 5. parse_lines indexes them by the
         * header's time-power digit, and sum weights list i by t to the power i.
         */
        final ArrayList<ArrayList<SeriesTerm>> terms;

        VsopSeries() {
            terms = new ArrayList<>();
            for (int i = 0; i < 6; ++i) {
                terms.add(new ArrayList<SeriesTerm>());
            }
        }
    }

    class V87Planet {
        /**
         * Longitude, latitude and radius series, filled in that order by loadEarthPath.
         */
        final VsopSeries longitude = new VsopSeries();
        final VsopSeries latitude = new VsopSeries();
        final VsopSeries radius = new VsopSeries();
    }

    /**
     * For each power i, adds A·cos(B + C·y) into coeffsScratch[i], then evaluates the sums as a
     * polynomial in y with horner, giving S0 + S1·y + S2·y² and so on. coeffsScratch needs at
     * least as many slots as s has lists, and the copy trims it to that count. An empty list
     * contributes zero.
     */
    private double sum(double[] coeffsScratch, VsopSeries s, double y) {
        for (int i = 0; i < s.terms.size(); i++) {
            ArrayList<SeriesTerm> terms = s.terms.get(i);
            coeffsScratch[i] = 0;
            for (int j = terms.size() - 1; j >= 0; --j) {
                SeriesTerm t = terms.get(j);
                coeffsScratch[i] += t.amplitude * Math.cos(t.phase + t.frequency * y);
            }
        }

        return horner(y, Arrays.copyOfRange(coeffsScratch, 0, s.terms.size()));
    }

    // Heliocentric radius vector of the planet for the given JDE
    private double Position2000(V87Planet p, double jde) {
        // Thousands of Julian years from the epoch, that is (jde - 2451545) / 365250.
        double y = (jde - 2451545) / 36525.0 * 0.1;
        double coeffsScratch[] = new double[6];
        double r = sum(coeffsScratch, p.longitude, y);
        r = PMod(r, 2 * Math.PI);
        r = sum(coeffsScratch, p.latitude, y);
        r = sum(coeffsScratch, p.radius, y);

        // The value returned is the radius series sum, which searchApsis compares across its
        // samples.
        return r;
    }

    static class Len3 {
        double firstDiff;
        double abSum;
        double secondDiff;
        double curvature;
        double startX;
        double endX;
        double xDiff;
        double xSum;
        /**
         * Copy of the three sample heights; Extremum reads the middle one.
         */
        double[] samples;
    }

    /**
     * Moves the remainder into 0..p2: -1 with p2 = 2π gives -1 + 2π ≈ 5.283.
     */
    private double PMod(double y, double p2) {
        double v = y % p2;
        if (v < 0) {
            v += p2;
        }
        return v;
    }

    private int ipart(double x) {
        // Truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
        if (x > 0.0) {
            return ((int) Math.floor(x));
        } else {
            return ((int) Math.ceil(x));
        }
    }

    /**
     * Wraps degrees into 0..360 through the truncated turn count. For -30, b ≈ -0.083, a = 0 and c
     * = -30, which then becomes 330.
     */
    private double range(double x) {
        double b = x / 360.0;
        int a = ipart(b);
        double c = 360.0 * (b - a);

        if (c < 0) {
            c += 360.0;
        }

        return c;
    }

    private double frac(double x) {
        // Fractional part in 0 up to 1: 2.25 gives 0.25 and -0.25 gives 0.75.
        double y = x - Math.floor(x);
        return y < 0 ? y + 1.0 : y;
    }

    // ========== Altitude and Azimuth ============

    // Low precision lunar coordinates: returns declination (degrees) and right ascension (hours)
    private double[] minimoon(double t) {
        // t is in Julian centuries from the J2000 epoch, as sin_alt passes it. Each line turns a
        // mean motion into a fraction of a revolution; the last four are then scaled to radians.
        double l0 = frac(1336.855225 * t + 0.606433);
        double l = p2 * frac(1325.552410 * t + 0.374897);
        double ls = p2 * frac(99.997361 * t + 0.993133);
        double d = p2 * frac(1236.853086 * t + 0.827361);
        double f = p2 * frac(1342.227825 * t + 0.259086);

        // Perturbations in longitude (arc seconds)
        double dl = 22640.0 * Math.sin(l) + -4586.0 * Math.sin(l - 2 * d) +
                2370.0 * Math.sin(2 * d) + 769.0 * Math.sin(2 * l) + -668.0 * Math.sin(ls) +
                -412.0 * Math.sin(2 * f) + -212.0 * Math.sin(2 * l - 2 * d) + -206.0 * Math.sin(l + ls - 2 * d) +
                192.0 * Math.sin(l + 2 * d) + -165.0 * Math.sin(ls - 2 * d) + -125.0 * Math.sin(d) + -110.0 * Math.sin(l + ls) +
                148.0 * Math.sin(l - ls) + -55.0 * Math.sin(2 * f - 2 * d);

        // Argument of latitude corrected by the longitude perturbations, in radians, feeding the
        // main latitude term.
        double s = (dl + 412.0 * Math.sin(2 * f) + 541.0 * Math.sin(ls)) / arc + f;
        double h = f - 2 * d;

        double n = -526.0 * Math.sin(h) + 44.0 * Math.sin(l + h) + -31.0 * Math.sin(-l + h) +
                -23.0 * Math.sin(ls + h) + 11.0 * Math.sin(-ls + h) +
                -25.0 * Math.sin(-2 * l + f) + 21.0 * Math.sin(-l + f);

        // Ecliptic longitude and latitude in radians
        double lMoon = p2 * frac(l0 + dl / 1296000.0);
        double bMoon = (18520.0 * Math.sin(s) + n) / arc;

        // Equatorial coordinates
        double cb = Math.cos(bMoon);
        // The ecliptic unit vector is rotated into equatorial coordinates with the fixed obliquity
        // cosine and sine.
        double x = cb * Math.cos(lMoon);
        double v = cb * Math.sin(lMoon);
        double w = Math.sin(bMoon);
        double y = coseps * v - sineps * w;
        double z = sineps * v + coseps * w;
        // rho is the length of the vector's projection onto the equatorial plane, since x² + y² +
        // z² = 1.
        double rho = Math.sqrt(1.0 - z * z);

        double[] pd = {0, 0};

        // Declination in degrees from atan(z / rho).
        pd[0] = Math.atan(z / rho) * 57.29577951471995;
        // atan(y / (x + rho)) is half the right-ascension angle, because rho equals √(x² + y²).
        // The factor turns it into a full angle in hours in -12..12, and negative values are then
        // moved up by 24.
        double ra = Math.atan(y / (x + rho)) * 7.639437268629327;
        pd[1] = ra;

        if (ra < 0.0) {
            pd[1] = ra + 24.0;
        }
        return pd;
    }

    private double sin_alt(double mjd0, double hour, double glong, double cos_lat, double sin_lat) {
        // Sine of the Moon's geocentric altitude at the given number of hours after mjd0; T counts
        // Julian centuries from MJD 51544.5, the J2000 epoch.
        double mjd = mjd0 + hour / 24.0;
        double T = (mjd - 51544.5) / 36525.0;
        double[] pd = minimoon(T);
        // Hour angle in degrees, from local sidereal time minus right ascension, both in hours.
        double HA = (localMeanSiderealTime(mjd, glong) - pd[1]) * 15.0;
        double dec = pd[0] * rads;

        return sin_lat * Math.sin(dec) + cos_lat * Math.cos(dec) * Math.cos(HA * rads);
    }

    /**
     * Fits y = a·x² + b·x + c through (-1, ym), (0, y0) and (1, yp) and returns {root count in
     * -1..1, z1, z2, vertex x, vertex y}. With ym = -0.5, y0 = 0.1 and yp = 0.3 the fit has a =
     * -0.2, b = 0.4 and c = 0.1. The vertex is (1, 0.3), the roots are about -0.225 and 2.225, and
     * the count is 1.
     */
    private double[] quad(double ym, double y0, double yp) {
        double nz = 0;
        double z1 = 0;
        double z2 = 0;
        double a = 0.5 * (ym + yp) - y0;
        double b = 0.5 * (yp - ym);
        double c = y0;
        double xe = -b / (2.0 * a);
        double ye = (a * xe + b) * xe + c;
        double dis = b * b - 4.0 * a * c;
        if (dis > 0) {
            // Half the distance between the roots is √dis / (2|a|), so z1 is the smaller root.
            double dx = 0.5 * Math.sqrt(dis) / Math.abs(a);
            z1 = xe - dx;
            z2 = xe + dx;
            if (Math.abs(z1) <= 1.0)
                nz = nz + 1;
            if (Math.abs(z2) <= 1.0)
                nz = nz + 1;
            // When z1 lies left of the window, it takes z2's value, so a caller reading z1 for a
            // single crossing gets the root that can be in range.
            if (z1 < -1.0)
                z1 = z2;
        }

        return new double[]{nz, z1, z2, xe, ye};
    }

    /**
     * Scans one local day in two-hour steps. Each pass samples the altitude function at hour - 1,
     * hour and hour + 1, fits quad, and turns roots inside -1..1 into event hours. Subtracting
     * sinho makes a zero crossing mean the Moon's centre is at the rise or set altitude. Event
     * times are hours after local midnight.
     */
    private CelestialObjectRiseSet find_moonrise_set(double mjd, double zone, double lat_deg, double lon_deg) {
        CelestialObjectRiseSet result = new CelestialObjectRiseSet();

        double ym, y0, yp, hour;
        double rise_time, set_time;
        int rise_flag, set_flag, circ_flag;
        double[] pd;

        // sine of the altitude of the moon's centre at rise and set (8 arc minutes)
        double sinho = Math.sin(0.0023271056666666666);
        double lat = lat_deg * rads;
        double cos_lat = Math.cos(lat);
        double sin_lat = Math.sin(lat);
        // zone is a time zone offset in hours. Subtracting it moves the start to local midnight.
        mjd = mjd - zone / 24.0;

        rise_flag = 0;
        set_flag = 0;
        circ_flag = 0;

        // Window centres are hours 1, 3, …, 23. ym carries over from the previous yp, so each pass
        // needs only two new altitude samples.
        hour = 1;
        ym = sin_alt(mjd, hour - 1.0, lon_deg, cos_lat, sin_lat) - sinho;

        // Whether the Moon is above the rise and set altitude at local midnight; used only when no
        // crossing turns up, to choose all day above or all day below.
        if (ym > 0.0)
            circ_flag = 1;

        while (hour < 25) {
            y0 = sin_alt(mjd, hour, lon_deg, cos_lat, sin_lat) - sinho;
            yp = sin_alt(mjd, hour + 1, lon_deg, cos_lat, sin_lat) - sinho;
            pd = quad(ym, y0, yp);
            double nz = pd[0];
            double z1 = pd[1];
            double z2 = pd[2];
            double ye = pd[4];

            if (nz == 1) {
                // A single crossing that starts from below is a rise; otherwise the Moon was above
                // at the window start and the crossing is a set. With the quad example, ym = -0.5
                // gives a rise at hour - 0.225.
                if (ym < 0.0) {
                    rise_time = hour + z1;
                    rise_flag = 1;
                    result.events.addEvent(CelestialObjectRiseSet.EventType.RISE, rise_time);
                } else {
                    set_time = hour + z1;
                    set_flag = 1;
                    result.events.addEvent(CelestialObjectRiseSet.EventType.SET, set_time);
                }
            }
            if (nz == 2) {
                // Two crossings in one window: a vertex below the line means the curve dips, so
                // the earlier root z1 is the set and z2 the rise. A vertex above means rise first,
                // then set.
                if (ye < 0.0) {
                    rise_time = hour + z2;
                    set_time = hour + z1;
                } else {
                    rise_time = hour + z1;
                    set_time = hour + z2;
                }
                rise_flag = 1;
                set_flag = 1;
                result.events.addEvent(CelestialObjectRiseSet.EventType.RISE, rise_time);
                result.events.addEvent(CelestialObjectRiseSet.EventType.SET, set_time);
            }

            hour = hour + 2.0;
            ym = yp;
        }

        // At least one flag is set in this branch, so at most one of the two Invalid types can
        // apply.
        if ((rise_flag != 0) || (set_flag != 0)) {
            result.type = CelestialObjectRiseSet.RiseSetType.Normal;
            if (rise_flag == 0) {
                result.type = CelestialObjectRiseSet.RiseSetType.RiseInvalid;
            }
            if (set_flag == 0) {
                result.type = CelestialObjectRiseSet.RiseSetType.SetInvalid;
            }
        } else {
            result.type = (circ_flag != 0)
                    ? CelestialObjectRiseSet.RiseSetType.AllDayAboveHorizon
                    : CelestialObjectRiseSet.RiseSetType.AllDayBelowHorizon;
        }

        return result;
    }

    private double obliquity(double jd) {
        // t is in units of 10 000 Julian years from J2000. The polynomial gives arc seconds, which
        // are added to 23 degrees and returned in radians; at t = 0 that is 23 + 1581.448 / 3600 ≈
        // 23.439 degrees.
        double t = ((jd - 2451545.0) / 36525.0) / 100.0;
        final double[] v = {
                1581.448,
                -4680.93,
                -1.55,
                1999.25,
                -51.38,
                -249.67,
                -39.05,
                7.12,
                27.87,
                5.79,
                2.45
        };
        return (horner(t, v) / 3600.0 + 23.0) * DEGRAD;
    }

    private void phasehunt(double sdate, double[] phases) {
        // Find the times of the moon phases which surround the given date.
        // Nine phases are found, starting and ending with the new moons
        // which bound the current lunation.
        double adate, k1, k2;

        /* Search start 45 days prior.  */
        adate = sdate - 45;

        // The Julian date becomes a UTC calendar only so that year and month can be read for the
        // first lunation estimate.
        Calendar utc = Calendar.getInstance(utcTimeZone);
        setCalendarDate(adate, utc);

        // Lunations since 1900 at the start of the search, rounded down; k1 indexes mean new
        // moons.
        k1 = Math.floor((utc.get(Calendar.YEAR) + utc.get(Calendar.MONTH) * (1.0 / 12.0) - 1900.0) * 12.3685);
        double nt1 = meanphase(adate, k1);
        adate = nt1;

        boolean running = true;
        k2 = 0;
        // Steps forward one lunation at a time until mean new moon k1 is at or before sdate and k1
        // + 1 is after it. adate only feeds meanphase's small time-dependent terms.
        while (running) {
            adate = adate + synmonth;
            k2 = k1 + 1;
            double nt2 = meanphase(adate, k2);
            if (nt1 <= sdate && nt2 > sdate) {
                running = false;
            } else {
                k1 = k2;
                nt1 = nt2;
            }
        }

        // ========= Find Phases ==========
        phases[0] = truephase(k1, 0.0);
        // Fractions of a lunation added to k1. truephase adds extra corrections only within 0.01
        // of 0, 0.25, 0.5 or 0.75. Of these nine, only the 0.0 entries, the 0.5 entry and
        // 0.745005…, which lies within 0.01 of 0.75, get them; the rest keep the mean time.
        phases[1] = truephase(k1, 0.05);
        phases[2] = truephase(k1, 0.20318320352184220);
        phases[3] = truephase(k1, 0.27091093802912290);
        phases[4] = truephase(k1, 0.50);    // Full moon
        phases[5] = truephase(k1, 0.54182187605824580);
        phases[6] = truephase(k1, 0.74500507958008800);
        phases[7] = truephase(k1, 0.81273281408736870);
        phases[8] = truephase(k2, 0.0);
    }

    /**
     * sdate only sets t for the small correction terms; the main result is k synodic months after
     * the reference mean new moon.
     */
    private double meanphase(double sdate, double k) {
        double t, t2;

        // Time in Julian centuries from 1900 January 0.5
        t = (sdate - 2415020.0) / 36525;
        t2 = t * t;

        return k * synmonth + 2415020.75933 + 0.0001178 * t2 - t2 * t * 0.000000155 +
                sind(t * 132.87 + 166.56 - t2 * 0.009173) * 0.00033;
    }

    /**
     * Adds the phase fraction to the lunation index, builds the mean time, then adds periodic
     * terms in degrees from the Sun's anomaly m, the Moon's anomaly mprime and the argument of
     * latitude f.
     */
    private double truephase(double k, double phase) {
        double t, t2, t3, pt, m, mprime, f;

        k = k + phase;
        t = k / 1236.85;
        t2 = t * t;
        t3 = t2 * t;
        pt = synmonth * k + 2415020.75933 + 0.0001178 * t2 - 0.000000155 * t3
                + sind(132.87 * t + 166.56 - 0.009173 * t2) * 0.00033;

        m = 29.10535608 * k + 359.2242 - 0.0000333 * t2 - 0.00000347 * t3;
        mprime = 385.81691806 * k + 306.0253 + 0.0107306 * t2 + 0.00001236 * t3;
        f = k * 390.67050646 + 21.2964 - t2 * 0.0016528 - t3 * 0.00000239;

        // Windows of ±0.01 around each phase choose the correction set; any other fraction returns
        // the mean time unchanged.
        if (phase < 0.01 || Math.abs(phase - 0.5) < 0.01) {
			/*
			Corrections for New and Full Moon
			*/

            pt += (0.1734 - 0.000393 * t) * sind(m) + 0.0021 * sind(2 * m)
                    - 0.4068 * sind(mprime) + 0.0161 * sind(2 * mprime)
                    - 0.0004 * sind(3 * mprime)
                    + 0.0104 * sind(2.0 * f) - 0.0051 * sind(m + mprime)
                    - 0.0074 * sind(m - mprime) + 0.0004 * sind(2.0 * f + m)
                    - 0.0004 * sind(2.0 * f - m) - 0.0006 * sind(2.0 * f + mprime)
                    + 0.0010 * sind(2.0 * f - mprime) + 0.0005 * sind(m + 2.0 * mprime);
        } else if (Math.abs(phase - 0.25) < 0.01 || Math.abs(phase - 0.75) < 0.01) {
            pt += (0.1721 - 0.0004 * t) * sind(m)
                    + 0.0021 * sind(2 * m)
                    - 0.6280 * sind(mprime) + 0.0089 * sind(2.0 * mprime)
                    - 0.0004 * sind(3 * mprime)
                    + 0.0079 * sind(2 * f)
                    - 0.0119 * sind(m + mprime) - 0.0047 * sind(m - mprime)
                    + 0.0003 * sind(2 * f + m) - 0.0004 * sind(2 * f - m)
                    - 0.0006 * sind(2 * f + mprime) + 0.0021 * sind(2 * f - mprime)
                    + 0.0003 * sind(m + 2 * mprime) + 0.0004 * sind(m - 2 * mprime)
                    - 0.0003 * sind(2 * m + mprime);
            // The quarter branch covers both quarters; a phase below 0.5 selects the first-quarter
            // offset.
            if (phase < 0.5) {
				 /* First quarter correction.  */
				pt += 0.0028 - 0.0004 * cosd(m) + 0.0003 * cosd(mprime);
            } else		  /* Last quarter correction.  */ {
				pt += 0.0004 * cosd(m) + -0.0028 - 0.0003 * cosd(mprime);
            }
        }

        return pt;
    }

    /**
     * Takes the Sun's position once at local noon. Rise and set are the meridian transit minus and
     * plus the semi-diurnal arc for the requested altitude in degrees. Times are hours UT from 0h
     * of the date and can fall below 0 or above 24 for longitudes far from Greenwich. A sunRadius
     * above zero also lowers the target altitude by the apparent solar radius.
     */
    private CelestialObjectRiseSet doCalcSunRiseSet(Calendar date, double latitude, double longitude, double altitude, int sunRadius) {
        // Day number at local noon
        double dayNumber = convertDateToDayNumber(date, true) + 0.5 - longitude / 360.0;

        // Local sidereal time at this moment
        double SidTime = normalizeDegrees(greenwichSiderealTime0(dayNumber) + 180.0 + longitude);

        // Same simple solar theory as calcSunPosition, evaluated at the noon day number.
        double meanAnomaly = normalizeDegrees(0.9856002585 * dayNumber + 356.047);
        double eccentricity = 0.016709 - 1.151E-9 * dayNumber;

        // Eccentric anomaly
        double E = meanAnomaly + RADEG * eccentricity * sind(meanAnomaly) * (cosd(meanAnomaly) * eccentricity + 1.0);

        double xv = cosd(E) - eccentricity;
        double yv = sind(E) * Math.sqrt(1 - eccentricity * eccentricity);
        double distance = Math.sqrt(xv * xv + yv * yv);

        // True longitude of the sun
        double L = atan2d(yv, xv) + (4.70935E-5 * dayNumber + 282.9404);
        // atan2 gives -180..180 and w is near 283, so L lies above 0 and below 720, and one
        // subtraction wraps it.
        if (L >= 360.0) {
            L -= 360.0;
        }
        double xs = cosd(L) * distance;
        double ys = sind(L) * distance;

        double obliquity = 23.4393 - 3.563E-7 * dayNumber;
        double zequat = sind(obliquity) * ys;
        double yequat = ys * cosd(obliquity);
        double RightAscension = atan2d(yequat, xs);
        double Declination = atan2d(zequat, Math.sqrt(xs * xs + yequat * yequat));

        // Time of meridian transit
        double Meridian = 12.0 - normalizeDegrees180(SidTime - RightAscension) / 15.0;

        // Correct for the sun's apparent radius when requested
        double sunAltitude = sunRadius > 0 ? altitude - 0.2666 / distance : altitude;
        // Cosine of the hour angle at which the Sun's centre reaches sunAltitude. At latitude 0
        // with declination 0 and altitude 0 it is 0; acos gives 90 degrees, the arc is 6 hours,
        // and rise and set fall 6 hours on either side of transit.
        double cost = (sind(sunAltitude) - sind(latitude) * sind(Declination)) / (cosd(latitude) * cosd(Declination));

        double semiDiurnalArc;
        int scenario;

        // Values outside -1..1 have no hour angle, so the Sun stays below (cost ≥ 1) or above
        // (cost ≤ -1) the altitude circle all day. Only the transit is reported in the second
        // case.
        if (cost >= 1.0) {       // Always below the altitude circle
            semiDiurnalArc = 0.0;
            scenario = -1;
        } else if (cost <= -1.0) {       // Always above the altitude circle
            semiDiurnalArc = 12.0;
            scenario = 1;
        } else {
            semiDiurnalArc = acosd(cost) / 15.0;
            scenario = 0;
        }

        CelestialObjectRiseSet ret = new CelestialObjectRiseSet();
        ret.distance = distance;

        switch (scenario) {
            case -1:
                ret.type = CelestialObjectRiseSet.RiseSetType.AllDayBelowHorizon;
                break;
            case 0:
                ret.type = CelestialObjectRiseSet.RiseSetType.Normal;
                ret.events.addEvent(CelestialObjectRiseSet.EventType.RISE, Meridian - semiDiurnalArc);
                ret.events.addEvent(CelestialObjectRiseSet.EventType.SET, semiDiurnalArc + Meridian);
                ret.events.addEvent(CelestialObjectRiseSet.EventType.TRANSIT, Meridian);
                break;
            case 1:
                ret.type = CelestialObjectRiseSet.RiseSetType.AllDayAboveHorizon;
                ret.events.addEvent(CelestialObjectRiseSet.EventType.TRANSIT, Meridian);
                break;
        }

        return ret;
    }

    public double calcMoonAge(double jDate) {
        // Days from Julian date 2444238.5. The Sun's eccentric anomaly is solved with kepler, and
        // its true anomaly is added to a fixed perigee longitude to give lambdaSun.
        double daysSinceEpoch = jDate - 2444238.5;

        // Sun's mean anomaly and ecliptic longitude
        double M = fixangle(fixangle(0.9856473320990837 * daysSinceEpoch) + 278.83354 - 282.596403);
        double ec = kepler(M, 0.016718);
        double lambdaSun = fixangle(Math.atan(Math.sqrt(1.0340044870138985) * Math.tan(ec / 2.0)) * 2 * RADEG + 282.596403);

        // Moon's mean longitude and mean anomaly
        double ml = fixangle(13.1763966 * daysSinceEpoch + 64.975464);
        double MM = fixangle(ml - daysSinceEpoch * 0.1114041 - 349.383063);

        // Evection, annual equation and corrected anomaly
        double ev = Math.sin(((ml - lambdaSun) * 2.0 - MM) * DEGRAD) * 1.2739;
        double mRad = M * DEGRAD;
        double ae = Math.sin(mRad) * 0.1858;
        double mmP = MM + ev - ae - Math.sin(mRad) * 0.37;

        // Corrected longitude and variation
        double lP = ml + ev + Math.sin(mmP * DEGRAD) * 6.2886 - ae + Math.sin(mmP * 2 * DEGRAD) * 0.214;
        double lPP = lP + Math.sin((lP - lambdaSun) * 2.0 * DEGRAD) * 0.6583;

        // Age in days is the Moon-minus-Sun longitude as a fraction of a synodic month: 180
        // degrees gives 0.5 · 29.53058868 ≈ 14.77 days.
        return fixangle(lPP - lambdaSun) / 360.0 * synmonth;
    }

    /**
     * Local sidereal time in hours: GMST in degrees from days since MJD 51544.5, wrapped by range,
     * plus longitude / 15. The longitude term is added after wrapping, so the result can leave
     * 0..24; sin_alt only uses it inside a cosine.
     */
    private double localMeanSiderealTime(double mjd, double longitude) {
        double d = mjd - 51544.5;
        double T = d / 36525.0;
        return range(d * 360.98564736629 + 280.46061837 + 0.000387933 * T * T - T * T * T / 38710000.0) / 15.0
                + longitude / 15.0;
    }

    // Year plus the fraction of the year given by the day of the year
    private double date2YearFraction(Calendar date) {
        int year = date.get(Calendar.YEAR);
        double daysInYear = date.getActualMaximum(Calendar.DAY_OF_YEAR);
        // Day of year over the year's length: 1 January 2024 gives 2024 + 1/366.
        return year + date.get(Calendar.DAY_OF_YEAR) / daysInYear;
    }

    /**
     * Converts a Julian date to UTC calendar fields with the Gregorian algorithm: F is the
     * fraction of the day from midnight, alpha the century correction, and E selects the month.
     * Minutes are truncated and seconds set to zero. Julian date 2451545.0 yields 1 January 2000,
     * 12:00.
     */
    private Calendar JDToCalendarUTC(double jd) {
        double Z = Math.floor(jd + 0.5);
        double F = (jd + 0.5) - Z;
        double A = Z;

        double alpha = Math.floor((A - 1867216.25) / 36524.25);
        A = Z + 1 + alpha - Math.floor(alpha / 4);

        double B = A + 1524;
        double C = Math.floor((B - 122.1) / 365.25);
        double D = Math.floor(365.25 * C);
        double E = Math.floor((B - D) / 30.6001);

        double day = Math.floor((B - D) - Math.floor(30.6001 * E) + F);
        double month = (E < 14) ? E - 1 - 12 * Math.floor(E / 14) : E - 13;
        double year = C - 4715 - Math.floor((7 + month) / 10);

        double dblhours = Math.abs((F * 24));
        double hours = Math.floor(dblhours);
        double mins = Math.floor((dblhours - hours) * 60);

        if (mins == 60) {
            hours++;
            mins = 0;
        }

        // The zone is set before the fields, so the fields are taken as UTC.
        Calendar ret = Calendar.getInstance();
        ret.setTimeZone(utcTimeZone);
        ret.set(Calendar.YEAR, (int) year);
        ret.set(Calendar.MONTH, (int) month - 1);
        ret.set(Calendar.DAY_OF_MONTH, (int) day);
        ret.set(Calendar.HOUR_OF_DAY, (int) hours);
        ret.set(Calendar.MINUTE, (int) mins);
        ret.set(Calendar.SECOND, 0);

        return ret;
    }

    public CelestialObjectRiseSet calcSunRiseSet(Calendar dt, double latitude, double longitude) {
        // -0.58333 degrees is -35/60 of a degree, and sunRadius 1 also subtracts the apparent
        // radius for the Sun's distance.
        return this.doCalcSunRiseSet(dt, latitude, longitude, -0.5833333333333334, 1);
    }

    public CelestialObjectRiseSet calcCivilTwilight(Calendar date, double latitude, double longitude) {
        // Civil, nautical and astronomical twilight use the Sun's centre at -6, -12 and -18
        // degrees, with no radius term.
        return this.doCalcSunRiseSet(date, latitude, longitude, -6, 0);
    }

    public CelestialObjectRiseSet calcNauticalTwilight(Calendar date, double latitude, double longitude) {
        return this.doCalcSunRiseSet(date, latitude, longitude, -12, 0);
    }

    public CelestialObjectRiseSet calcAstronomicalTwilight(Calendar date, double latitude, double longitude) {
        return this.doCalcSunRiseSet(date, latitude, longitude, -18, 0);
    }

    public CelestialObjectRiseSet calcGoldenHour(Calendar date, double latitude, double longitude) {
        // Golden hour and the two blue-hour variants use the same solver with the centre at +6, -8
        // and -4 degrees; calcAltitude passes any altitude through.
        return this.doCalcSunRiseSet(date, latitude, longitude, 6, 0);
    }

    public CelestialObjectRiseSet calcBlueHour8(Calendar date, double latitude, double longitude) {
        return this.doCalcSunRiseSet(date, latitude, longitude, -8, 0);
    }

    public CelestialObjectRiseSet calcBlueHour4(Calendar date, double latitude, double longitude) {
        return this.doCalcSunRiseSet(date, latitude, longitude, -4, 0);
    }

    public CelestialObjectRiseSet calcAltitude(double altitude, Calendar date, double latitude, double longitude) {
        return doCalcSunRiseSet(date, latitude, longitude, altitude, 0);
    }

    /**
     * Appends the value to the list for eventName, creating the list on first use, so repeated
     * events of one type collect in order.
     */
    private void addEvent(Map<CelestialObjectRiseSet.EventType, ArrayList<Double>> dictionary, CelestialObjectRiseSet.EventType eventName, Double value) {
        ArrayList<Double> event = dictionary.get(eventName);
        if (event != null) {
            event.add(value);
        } else {
            event = new ArrayList<>();
            event.add(value);
            dictionary.put(eventName, event);
        }
    }

    /**
     * Logs each event type and time of rs. The date line joins year, zero-based month and day with
     * no separators, so 5 March 2024 prints as 202425.
     */
    private void dump(Calendar date, CelestialObjectRiseSet rs, String suffix) {
        Log.i("CALC", suffix);
        Log.i("CALC", "date: " + date.get(Calendar.YEAR) + date.get(Calendar.MONTH) + date.get(Calendar.DATE));
        for (CelestialObjectRiseSet.EventType type : rs.events.getTypes()) {
            ArrayList<Double> eventTimes = rs.events.getEventTimes(type);

            if (eventTimes != null) {
                for (Double val : eventTimes) {
                    Log.i("CALC", "type: " + type);
                    Log.i("CALC", "time: " + val);
                }
            }
        }
    }

    public void loadEarthPath(Context context) {
        // Reads the whole asset into lines, creates a fresh planetEarth, then parses the
        // longitude, latitude and radius series for body index 2 in that order, each starting
        // where the previous one stopped. A -1 from parse_lines ends loading early and leaves the
        // later series empty. If the asset cannot be opened, planetEarth keeps its previous value.
        try (InputStream is = context.getAssets().open("VSOP87B.ear");
             BufferedReader r = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder total = new StringBuilder();
            for (String line; (line = r.readLine()) != null; ) {
                total.append(line).append('\n');
            }
            planetEarth = new V87Planet();
            String[] lines = total.toString().split("\n");
            int pos = parse_lines(planetEarth.longitude, '1', 2, lines, 0, false);
            if (pos == -1)
                return;
            pos = parse_lines(planetEarth.latitude, '2', 2, lines, pos, false);
            if (pos == -1)
                return;
            parse_lines(planetEarth.radius, '3', 2, lines, pos, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads consecutive blocks of one series. Each header line gives the series character,
     * version, body, time power and the count of term lines after it. Parsing stops at the first
     * line shorter than 132 characters or carrying another series character, and returns that
     * index so the next series resumes there. A wrong version or body name, or a term count larger
     * than the lines left, returns -1.
     */
    private int parse_lines(VsopSeries s, char S, int planetIdx, String[] lines, int pos, boolean fillToTen) {
        String bodyNm;
        int termCount;
        int timePower;
        int actualCnt;
        SeriesTerm seriesTerm;
        String field;
        String[] terms;
        int idx;

        // Staging buffer; a block with more than 2047 terms throws an index exception.
        SeriesTerm[] parsedTerms = new SeriesTerm[2047];

        idx = pos;
        while (idx < lines.length) {
            if (lines[idx].length() < 132)
                break;
            if (lines[idx].charAt(41) != S)
                break;
            if (lines[idx].charAt(17) != VSOPFileVersion) {
                System.out.println("Incorrect version found: " + lines[idx].charAt(17));
                System.out.println("Expected: " + VSOPFileVersion);
                return -1;
            }
            bodyNm = lines[idx].substring(22, 29);
            if (bodyNm.compareTo(bodyNames[planetIdx]) != 0) {
                System.out.println("Incorrect body name found: " + bodyNm);
                System.out.println("Expected: " + bodyNames[planetIdx]);
                return -1;
            }

            // The time-power digit selects one of the six term lists; a digit outside 0..5 throws.
            timePower = lines[idx].charAt(59) - '0';
            termCount = Integer.parseInt(lines[idx].substring(60, 67).trim());
            // An empty block only advances to the next header.
            if (termCount == 0) {
                idx++;
                continue;
            }

            if (termCount > lines.length - idx) {
                System.out.println("Unexpected end of file.");
                return -1;
            }
            actualCnt = 0;
            idx++;
            terms = Arrays.copyOfRange(lines, idx, idx + termCount);
            for (String term : terms) {
                seriesTerm = new SeriesTerm();
                // Fixed columns hold the amplitude, phase and frequency of A·cos(B + C·t);
                // parseDouble throws on a blank or malformed field.
                field = term.substring(79, 97).trim();
                seriesTerm.amplitude = Double.parseDouble(field);
                field = term.substring(98, 111).trim();
                seriesTerm.phase = Double.parseDouble(field);
                field = term.substring(111, 131).trim();
                seriesTerm.frequency = Double.parseDouble(field);

                parsedTerms[actualCnt] = seriesTerm;
                actualCnt++;
            }
            s.terms.get(timePower).addAll(Arrays.asList(parsedTerms).subList(0, actualCnt));
            idx += termCount;
        }

        return idx;
    }

    public double calcSunDistance(Calendar dt) {
        // Julian date from the calendar's own fields, time included. The distance from SunPosition
        // is divided by the astronomical unit in kilometres.
        double julian_date = calc_julian_date(dt, true);

        SunPosition sunPath = new SunPosition();

        sunPath.init(julian_date);

        return sunPath.getDistance() / 1.49597870691e8;
    }

    public CelestialMoonDetails calcMoonDetails(Calendar dt) {
        CelestialMoonDetails moonDetails = new CelestialMoonDetails();
        double julianDate = calc_julian_date(dt, true);

        MoonPosition moonPath = new MoonPosition();
        moonPath.init(julianDate);

        SunPosition sunPath = new SunPosition();
        sunPath.init(julianDate);

        double moonDistance = moonPath.getDistance();
        double sunDistance = sunPath.getDistance();
        double moonB = moonPath.getLatitude();
        double moonL = moonPath.getLongitude();
        double sunL = sunPath.getLongitude();

        // Cosine of the Moon's elongation from its latitude and the longitude difference; the
        // angles go straight into Math.cos, so they are treated as radians.
        double cosElongation = Math.cos(moonB) * Math.cos(moonL - sunL);

        // Elongation of the Moon from the Sun as seen from the Earth
        double elongation = Math.acos(cosElongation);

        // Phase angle at the Moon; the illuminated fraction is (1 + cos i) / 2. At elongation 180
        // degrees the sine is 0 and the second argument positive, so i = 0 and the fraction is 1.
        // At elongation 0 the second argument is moonDistance - sunDistance, which is negative, so
        // i = π and the fraction is 0.
        double phaseAngle = Math.atan2(Math.sin(elongation) * sunDistance, (moonDistance - sunDistance * cosElongation));
        double visibilityOfMoon = (1 + Math.cos(phaseAngle)) * 0.5;

        // The age comes from the separate series in calcMoonAge, not from the elongation above.
        moonDetails.age = calcMoonAge(julianDate);
        moonDetails.visibility = visibilityOfMoon;
        moonDetails.distance = moonDistance;

        return moonDetails;
    }

    /**
     * Calculate and return the date and time when the Moon is at perigee (i.e. at it's closest position to
     * the Earth's center) that is at the supplied date or afterwards.
     * @param date The date to use when calculating the perigee
     * @return The date/time that the Moon's perigee occurs
     */
    public Calendar calcNextPerigee(Calendar date) {
        // calcPerigee returns the perigee for the lunation index nearest the date, which can lie
        // before the date; in that case one more try is made from 15 days later. before compares
        // instants, so the calendars' time zones do not matter.
        Calendar nextPerigee = calcPerigee(date);
        if (nextPerigee.before(date)) {
            Calendar checkNextMonthDate = (Calendar)date.clone();
            checkNextMonthDate.add(Calendar.DAY_OF_MONTH, 15);
            nextPerigee = calcPerigee(checkNextMonthDate);
        }
        return nextPerigee;
    }

    private Calendar calcPerigee(Calendar date) {
        // Offset 0 picks an integer index. The mean Julian date plus the periodic correction
        // becomes a UTC calendar, truncated to the minute.
        LunarArguments arguments = createLA(date2YearFraction(date), 0.0);
        return JDToCalendarUTC(mean(arguments.centuries) + perigeeCorrection(arguments));
    }

    /**
     * Calculate and return the date and time when the Moon is at apogee (i.e. at it's most distant position to
     * the Earth) that is at the supplied date or afterwards.
     * @param date The date to use when calculating the apogee
     * @return The date/time that the Moon's apogee occurs
     */
    public Calendar calcNextApogee(Calendar date) {
        Calendar nextApogee = calcApogee(date);
        if (nextApogee.before(date)) {
            Calendar checkNextMonthDate = (Calendar)date.clone();
            checkNextMonthDate.add(Calendar.DAY_OF_MONTH, 15);
            nextApogee = calcApogee(checkNextMonthDate);
        }
        return nextApogee;
    }

    private Calendar calcApogee(Calendar date) {
        // Offset 0.5 picks a half-integer index, which mean and the apogee terms evaluate as an
        // apogee.
        LunarArguments arguments = createLA(date2YearFraction(date), 0.5);
        return JDToCalendarUTC(mean(arguments.centuries) + apogeeCorrection(arguments));
    }

    public Aphelion calcNextAphelion(int year) {
        // Searches from the year plus 0.1 with window steps of 4e-4 days, about 35 seconds, and
        // needs planetEarth loaded by loadEarthPath. The radius is multiplied by the astronomical
        // unit in kilometres.
        ExtremumResult extremum = searchApsis(year + 0.1, 4e-4, planetEarth, true);

        if (extremum == null)
            return null;

        return new Aphelion(JDToCalendarUTC(extremum.jde), extremum.r * 1.49597870691e8);
    }

    public Perihelion calcNextPerihelion(int year) {
        // Same search for the smallest radius, starting from the year plus 0.5.
        ExtremumResult extremum = searchApsis(year + 0.5, 4e-4, planetEarth, false);

        if (extremum == null)
            return null;

        return new Perihelion(JDToCalendarUTC(extremum.jde), extremum.r * 1.49597870691e8);
    }

    /**
     * Calculate the position of the Moon for the specified date/time and geo-position.
     * The Sun position will also be calculated in this call giving detailed information about the position of the Moon.
     */
    public CelestialObjectPosition calcMoonCelestialObjectPosition(Calendar date, double latitude, double longitude) {
        // Same lunar theory as calcMoonPosition, extended with a distance correction, topocentric
        // parallax and conversion to altitude and azimuth for the given latitude and longitude in
        // degrees.
        double n = convertDateToDayNumber(date, false);

        // Obliquity of the ecliptic
        double Ob = 23.4393 - 3.563E-7 * n;

        // Longitude of the ascending node
        double N = normalizeDegrees(125.1228 - 0.0529538083 * n);

        // Inclination to the ecliptic
        double i = 5.1454;

        // Argument of perigee
        double w = normalizeDegrees(0.1643573223 * n + 318.0634);

        // Semi-major axis in Earth radii and eccentricity
        double a = 60.2666;
        double e = 0.0549;

        // Mean anomaly
        double M = normalizeDegrees(n * 13.0649929509 + 115.3654);

        // Eccentric anomaly, first guess
        double E = sind(M) * (RADEG * e) * (1.0549 + cosd(M)) + M;

        boolean loopMore = true;
        while (loopMore) {
            double nextE = E - (E - sind(E) * (RADEG * e) - M) / (1 - e * cosd(E));
            loopMore = Math.abs(nextE - E) > 0.00005;
            E = nextE;
        }

        // Moon's distance and true anomaly
        double xv = a * (cosd(E) - e);
        double yv = sind(E) * (a * Math.sqrt(1 - e * e));
        double r = Math.sqrt(xv * xv + yv * yv);
        double v = normalizeDegrees(atan2d(yv, xv));

        double xh = (cosd(N) * cosd(v + w) - sind(N) * sind(v + w) * cosd(i)) * r;
        double yh = r * (sind(N) * cosd(v + w) + cosd(N) * sind(v + w) * cosd(i));
        double zh = r * sind(v + w) * sind(i);

        // Refills the shared sunPosition as a side effect; only M and L are read.
        CelestialObjectPosition sunCoord = calcSunCelestialObjectPosition(date, latitude, longitude);
        double Ms = sunCoord.M;                // Sun's Mean Anomaly
        double Ls = sunCoord.L;                // Sun's Mean Longitude

        // Moon's mean longitude, mean elongation and argument of latitude
        double Lm = normalizeDegrees(w + N + M);
        double D = normalizeDegrees(Lm - Ls);
        double F = Lm - N;

        double deltal = -1.274 * sind(M - 2 * D) +
                0.658 * sind(2 * D) +
           -0.186 * sind(Ms) +
           -0.059 * sind(2 * M - 2 * D) +
           -0.057 * sind(M - 2 * D + Ms) +
            0.053 * sind(M + 2 * D) +
            0.046 * sind(2 * D - Ms) +
            0.041 * sind(M - Ms) +
           -0.035 * sind(D) +
           -0.031 * sind(Ms + M) +
           -0.015 * sind(2 * F - 2 * D) +
            0.011 * sind(M - 4 * D);

        double deltab = -0.173 * sind(F - 2 * D) +
           -0.055 * sind(M - F - 2 * D) +
           -0.046 * sind(M + F - 2 * D) +
            0.033 * sind(F + 2 * D) +
            0.017 * sind(2 * M + F);

        // Distance correction in Earth radii from the anomaly and the elongation.
        double deltar = -0.58 * cosd(M - 2 * D) +
           -0.46 * cosd(2 * D);

        // -------------- Latitude, longitude and Radius vector --------
        double longMoon = normalizeDegrees(atan2d(yh, xh));
        double latmoon = atan2d(zh * sind(longMoon), yh);

        if (latmoon > 90) {
            latmoon = latmoon - 180;
        }

        if (latmoon < -90) {
            latmoon = latmoon + 180;
        }

        // Distance recovered from the ecliptic z coordinate and the latitude before the
        // perturbations are added.
        r = zh / sind(latmoon);
        longMoon = longMoon + deltal;
        latmoon = latmoon + deltab;
        r = r + deltar;

        // Move to rectangular coordinates
        double xg = cosd(longMoon) * cosd(latmoon);
        double yg = sind(longMoon) * cosd(latmoon);
        double zg = sind(latmoon);

        double ye = cosd(Ob) * yg - sind(Ob) * zg;
        double ze = yg * sind(Ob) + zg * cosd(Ob);

        double RA = normalizeDegrees(atan2d(ye, xg));           // Right Ascension
        double Decl = asind(ze);                                // Declination

        // Topocentric correction: geocentric latitude and distance factor of the observer
        double gclat = latitude - 0.1924 * sind(2 * latitude);
        // gclat is the geocentric latitude in degrees, and rho is the Earth's radius at the
        // observer in units of the equatorial radius.
        double rho = 0.99833 + 0.00167 * cosd(2 * latitude);

        // Local hour angle
        double hours = date.get(Calendar.HOUR_OF_DAY) + date.get(Calendar.MINUTE) / 60.0 + date.get(Calendar.SECOND) / 3600.0;
        // Local hour angle in degrees, built as in the Sun methods plus the longitude and wrapped
        // to 0..360.
        double LHA = normalizeDegrees((normalizeDegrees(Ls + 180) / 15.0 + hours + longitude / 15.0) * 15.0 - RA);

        // Auxiliary angle for the declination parallax. The right ascension shift scales the
        // parallax by cos(gclat)·sin(LHA)/cos(Decl).
        double G = atand(tand(gclat) / cosd(LHA));
        // Horizontal parallax from the distance in Earth radii: at r = 60, asin(1/60) is about
        // 0.955 degrees.
        double mpar = asind(1.0 / r) * rho;       // parallax
        double Topo_RA = RA - cosd(gclat) * mpar * sind(LHA) / cosd(Decl);
        double Topo_Decl = Decl - mpar * sind(gclat) * sind(G - Decl) / sind(G);

        // A NaN topocentric declination, as when sind(G) is zero, keeps the geocentric value. The
        // horizon conversion below uses this declination with the geocentric hour angle.
        if (!Double.isNaN(Topo_Decl)) {
            Decl = Topo_Decl;
        }

        // Equatorial to horizontal coordinates
        double NPx = cosd(LHA) * cosd(Decl);
        double NPy = sind(LHA) * cosd(Decl);
        double NPz = sind(Decl);

        double CPx = sind(latitude) * NPx - cosd(latitude) * NPz;
        double CPz = NPx * cosd(latitude) + NPz * sind(latitude);

        double Taz = normalizeDegrees(atan2d(NPy, CPx) + 180);
        double h = asind(CPz);

        moonPosition.decl = Decl;
        moonPosition.L = Lm;
        moonPosition.M = M;
        // ra holds the topocentric value, while decl holds whichever declination was kept above.
        moonPosition.ra = Topo_RA;
        moonPosition.r = r;
        moonPosition.altitude = h;
        moonPosition.azimuth = Taz;

        return moonPosition;
    }

    public CelestialObjectRiseSet calcMoonRiseSet(Calendar date, double zone, double latitude, double longitude) {
        // MJD at 0h of the calendar's date from its own fields; find_moonrise_set shifts it by
        // zone to local midnight.
        int iyear = date.get(Calendar.YEAR);
        int imonth = date.get(Calendar.MONTH) + 1;
        int iday = date.get(Calendar.DAY_OF_MONTH);

        double mjd = modifiedJulianDate(iday, imonth, iyear);
        CelestialObjectRiseSet crs = find_moonrise_set(mjd, zone, latitude, longitude);

        // Subtracting zone turns hours after local midnight into hours after 0h UT of the date:
        // with zone = 2, a rise at 5.0 becomes 3.0.
        for (CelestialObjectRiseSet.EventType type : crs.events.getTypes()) {
            ArrayList<Double> eventTimes = crs.events.getEventTimes(type);
            if (eventTimes != null) {
                for (int i = 0; i < eventTimes.size(); ++i)
                    eventTimes.set(i, eventTimes.get(i) - zone);
            }
        }

        return crs;
    }

    /**
     * Return the next dates of the moon phases found by phasehunt, starting at the date specified.
     * The dates are calculated in UTC.
     */
    public Calendar[] calcNextFullNewMoonDates(Calendar date) {
        // dateDone[i] records which of the eight phase slots already has a time after the date.
        boolean[] dateDone = new boolean[8];
        int i;
        double calcJD;

        // Calculate Julian date
        calcJD = jdate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));

        // jdate gives 0h of the date, and findNextMoonPhaseDates adds 0.5 so the search starts
        // from noon.
        Calendar[] newDates = findNextMoonPhaseDates(date, calcJD, dateDone);

        // If any slot stayed empty, one more search 29 days later fills only the slots still
        // empty. The inner loop reuses i, and the break ends the outer loop after that single
        // retry.
        for (i = 0; i < 8; i++) {
            if (!dateDone[i]) {
                // Look one lunation later for the phases still missing
                boolean[] dateDone2 = new boolean[8];
                Calendar[] newDates2 = findNextMoonPhaseDates(date, calcJD + 29, dateDone2);
                for (i = 0; i < 8; ++i) {
                    if (!dateDone[i]) {
                        if (dateDone2[i])
                            newDates[i] = newDates2[i];
                    }
                }
                break;
            }
        }

        return newDates;
    }

    private Calendar[] findNextMoonPhaseDates(Calendar date, double calcJD, boolean[] dateDone) {
        int i;

        double[] phases = new double[9];
        // Nine phase times for the lunation that contains noon of calcJD's day.
        phasehunt(calcJD + 0.5, phases);

        for (i = 0; i < 9; ++i) {
            // New Calendar objects are created on each call, so arrays returned by earlier calls
            // keep their own instances.
            mMoonPhaseCandidates[i] = Calendar.getInstance(utcTimeZone);
            setCalendarDate(phases[i], mMoonPhaseCandidates[i]);
            setTimeOfDay(phases[i], mMoonPhaseCandidates[i]);
        }

        Calendar[] newDates = new Calendar[8];
        for (i = 0; i < 8; ++i) {
            // A slot takes its candidate only if it lies strictly after date. Slot 0 can instead
            // take candidate 8, the next new moon, when the lunation's opening new moon is already
            // past.
            if (!dateDone[i] && date.before(mMoonPhaseCandidates[i])) {
                newDates[i] = mMoonPhaseCandidates[i];
                dateDone[i] = true;
            }
            if (i == 0) {
                if (!dateDone[i] && date.before(mMoonPhaseCandidates[8])) {
                    newDates[i] = mMoonPhaseCandidates[8];
                    dateDone[i] = true;
                }
            }
        }

        return newDates;
    }

    /**
     * Calculate and return the date/time for the previous New Moon prior to the specified date time
     */
    public Calendar findPrevNewMoonDate(Calendar date) {
        // Returns phase 0 of the lunation that phasehunt finds around noon UT of the date,
        // converted to a UTC calendar.
        double calcJD = jdate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
        double[] phases = new double[9];

        phasehunt(calcJD + 0.5, phases);
        Calendar calendar = Calendar.getInstance(utcTimeZone);
        setCalendarDate(phases[0], calendar);
        setTimeOfDay(phases[0], calendar);
        return calendar;
    }

    // Sets year, month and day of the calendar from a Julian date
    private void setCalendarDate(double jd, Calendar calendar) {
        // The day count from a fixed origin is taken times four, then split into centuries, years
        // within the century, and months of a March-based year at 153 days per five months; m of
        // 10 or 11 maps to January or February of the next year. For jd 2451545.0 the steps give
        // century 19, year 99, m = 10 and day 1, so 1 January 2000.
        double j = (Math.floor(jd + 0.5) - 1721119.0) * 4.0;
        double century = Math.floor((j - 1.0) / 146097.0);
        double d = Math.floor((j - (146097.0 * century + 1.0)) / 4.0) * 4.0 + 3.0;
        double yearOfCentury = Math.floor(d / 1461.0);
        d = Math.floor((d - 1461.0 * yearOfCentury + 4.0) / 4.0) * 5.0;
        double m = Math.floor((d - 3.0) / 153.0);
        double dayOfMonth = Math.floor((d - (153.0 * m + 3.0) + 5.0) / 5.0);
        double year = century * 100.0 + yearOfCentury;
        double month;
        if (m < 10.0) {
            month = m + 3.0;
        } else {
            month = m - 9.0;
            year += 1.0;
        }

        calendar.set(Calendar.YEAR, (int) year);
        calendar.set(Calendar.MONTH, (int) month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, (int) dayOfMonth);
    }

    // Sets hour, minute and second of the calendar from a Julian date
    private void setTimeOfDay(double jd, Calendar calendar) {
        // Julian days begin at noon, so adding 0.5 makes the fraction count from midnight:
        // 2451545.0 gives 0.5, 43200 seconds and 12:00:00. Seconds are truncated.
        jd += 0.5;
        int secondsOfDay = (int) ((jd - Math.floor(jd)) * 86400.0);
        calendar.set(Calendar.HOUR_OF_DAY, secondsOfDay / 3600);
        calendar.set(Calendar.MINUTE, secondsOfDay / 60 % 60);
        calendar.set(Calendar.SECOND, secondsOfDay % 60);
    }

    // Julian date
    private double jdate(int y, int m, int d) {
        // Gregorian Julian date at 0h. January and February count as months 13 and 14 of the
        // previous year, and ja is the century leap correction; jdate(2000, 1, 1) gives 2451544.5.
        double ja, jm, aa;
        int iy;
        iy = y;

        if (m <= 2) {
            iy = y - 1;
            m = m + 12;
        }

        aa = Math.floor(iy / 100);
        ja = 2 - aa + Math.floor(aa / 4);
        jm = (iy + 4716);

        return Math.floor(jm * 365.25) + Math.floor(30.6001 * (m + 1)) + d + ja - 1524.5;
    }

    // Julian date including the time of day
    private double jtime(Calendar dt) {
        // jdate of the calendar's day minus half a day, plus the time of day as a fraction of
        // 86400 seconds.
        return jdate(dt.get(Calendar.YEAR), dt.get(Calendar.MONTH) + 1, dt.get(Calendar.DATE)) - 0.5
                + (dt.get(Calendar.SECOND) + (dt.get(Calendar.MINUTE) + dt.get(Calendar.HOUR_OF_DAY) * 60) * 60) / 86400.0;
    }

    /**
     * MJD at 0h, using a Gregorian formula after 4 October 1582 and a Julian-calendar formula on
     * or before it. For 1 January 2000 the year becomes 1999 and the month 13, b = 4 - 19 + 499 =
     * 484, and 729635 - 679004 + 484 + 428 + 1 gives 51544.
     */
    private double modifiedJulianDate(int d, int m, int y) {
        // Calculate Modified Julian Date from Gregorian
        double b, dy, dd;

        if (m <= 2) {
            m = m + 12;
            y = y - 1;
        }
        dy = y;
        dd = d;

        if (10000.0 * dy + m * 100.0 + dd <= 15821004) {
            b = Math.floor((4716 + dy) / 4) - 2 - 1179;
        } else {
            b = Math.floor(dy / 400) - Math.floor(dy / 100) + Math.floor(dy / 4);
        }

        m++;
        return dy * 365 - 679004 + b + Math.floor(m * 30.6001) + dd;
    }

    /**
     * Calculate the declination of the Sun and the 'EOT' for the specified date/time and time zone.
     */
    public CelestialSunDetails calcSunDetails(Calendar dt, double zone, double longitude) {
        CelestialSunDetails sunDetails = new CelestialSunDetails();

        int hour = dt.get(Calendar.HOUR_OF_DAY);
        int min = dt.get(Calendar.MINUTE);
        int sec = dt.get(Calendar.SECOND);

        // Get UT from local time
        double zoneMinutes = -60.0 * zone;
        // zoneMinutes is minus the zone offset in minutes, and a value of 1380 or more has 1440
        // subtracted. With zone = 2, zoneMinutes = -120 and UT = hour - 2.
        double UT = hour + (min + (zoneMinutes >= 1380.0 ? zoneMinutes - 1440.0 : zoneMinutes)) / 60.0 + sec / 3600.0;

        int iyear = dt.get(Calendar.YEAR);
        int imonth = dt.get(Calendar.MONTH) + 1;
        int iday = dt.get(Calendar.DAY_OF_MONTH);

        // Years below 100 are read as years of the 1900s.
        if (iyear < 100) {
            iyear += 1900;        // Correct for 2 digit year numbers
        }

        if (imonth <= 2) {
            imonth += 12;
            iyear -= 1;
        }

        double dy = iyear;
        // Same MJD arithmetic as modifiedJulianDate's Gregorian branch, plus UT, moved to Julian
        // centuries from J2000.
        double T1 = (dy * 365.0 - 679004.0 + (Math.floor(dy / 400.0) - Math.floor(dy / 100.0) + Math.floor(dy / 4.0))
                + Math.floor((imonth + 1) * 30.6001) + iday + UT / 24.0 + 2400000.5 - 2451545.0) / 36525.0;

        // Mean longitude of the sun
        double L0 = (36000.76983 * T1 + 280.46645 + 0.0003032 * T1 * T1) % 360.0;
        // Java's % keeps the sign, so a negative remainder is moved up by 360.
        if (L0 < 0.0) {
            L0 += 360.0;
        }

        // Mean longitude of the moon
        double Lmoon = 481267.8813 * T1 + 218.3165;

        // Mean obliquity of the ecliptic
        double eps0 = 23.43929111111111 - (46.815 * T1 + 0.00059 * T1 * T1 - 0.001813 * T1 * T1 * T1) / 3600.0;

        // Longitude of the moon's ascending node
        double omega = 125.04452 - 1934.136261 * T1 + 0.0020708 * T1 * T1 + T1 * T1 * T1 / 450000.0;
        double omegaRad = DEGRAD * omega;
        double twoL0Rad = 2 * DEGRAD * L0;
        // These three angles feed the nutation terms of the true obliquity below and of the
        // equation of time.
        double twoOmegaRad = omega * (2 * DEGRAD);

        // True obliquity of the ecliptic (nutation in obliquity)
        double epsa = eps0 + (9.2 * Math.cos(omegaRad) + 0.57 * Math.cos(twoL0Rad) + 0.1 * Math.cos(2 * DEGRAD * Lmoon)
                - 0.09 * Math.cos(twoOmegaRad)) / 3600.0;

        // Suns Mean Anomaly
        double M = (35999.0503 * T1 + 357.5291 - 0.0001559 * T1 * T1 - 0.00000048 * T1 * T1 * T1) % 360.0;
        if (M < 0.0) {
            M += 360.0;
        }

        // Suns true longitude
        double L = L0 + ((1.9146 - 0.004817 * T1 - 0.000014 * T1 * T1) * Math.sin(DEGRAD * M)
                + (0.019993 - 0.000101 * T1) * Math.sin((DEGRAD * 2) * M)
                + 0.00029 * Math.sin((DEGRAD * 3) * M));

        // g is a node angle in radians used for the small corrections to the apparent longitude
        // and obliquity.
        double g = (125.04 - T1 * 1934.136) * DEGRAD;
        double epsApparent = epsa + 0.00256 * Math.cos(g);
        double lambda = L - 0.00569 - 0.00478 * Math.sin(g);
        double lambdaRad = lambda * DEGRAD;

        // Apparent right ascension in degrees
        double alpha = Math.atan2(Math.cos(epsApparent * DEGRAD) * Math.sin(lambdaRad), Math.cos(lambdaRad)) / DEGRAD;
        if (alpha < 0.0) {
            alpha += 360.0;
        }

        double epsRad = epsa * DEGRAD;
        // The declination uses the true obliquity epsa, while the right ascension above uses the
        // apparent one.
        sunDetails.decl = Math.asin(Math.sin(epsRad) * Math.sin(lambdaRad)) / DEGRAD;

        double Lm = Lmoon % 360.0;
        if (Lm < 0.0) {
            Lm += 360.0;
        }

        // Mean longitude minus apparent right ascension, plus the nutation terms times
        // cos(obliquity), gives the equation of time in degrees. It becomes minutes at 4 per
        // degree, and a value above 5 degrees has 360 subtracted first, so 359.8 becomes -0.2,
        // which is -0.8 minutes.
        double eot = L0 - 0.0057183 - alpha + (-17.2 * Math.sin(omegaRad) - 1.32 * Math.sin(twoL0Rad)
                - 0.23 * Math.sin(2 * DEGRAD * Lm) + 0.21 * Math.sin(twoOmegaRad)) / 3600.0 * Math.cos(epsRad);

        // Equation of time in minutes
        sunDetails.eot = (eot > 5.0 ? eot - 360.0 : eot) * 4.0;
        return sunDetails;
    }
}
