/*
 * Checks one CelestialCalculator against reference values for Sun and Moon positions, rise, set
 * and twilight hours, moon phases, lunar apsides, equation of time and Julian dates. Instants are
 * built in UTC by utc() and passed straight to the calculator. Results come back in one of two
 * forms: decimal UT hours, compared with tolerances in multiples of MIN, or Calendars, compared as
 * whole minutes by assertTime. Rise and set results are read through event(), which first insists
 * that the event type occurs exactly once on the day. No test here loads an asset, unlike the
 * Earth apsis test.
 */
package com.welbelia.lunasolcallibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welbelia.lunasolcallibrary.CelestialObjectRiseSet.EventType;
import com.welbelia.lunasolcallibrary.CelestialObjectRiseSet.RiseSetType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * L1-L5 against published figures: Meeus, Astronomical Algorithms (2nd ed.), examples 7.a, 25.a,
 * 28.a, 47.a, 48.a, 50.a; the almanacs' moon phases and London sun times of 2024/2025. The
 * minutes of twilight, moon rise/set, Moon altitude and perigees are PyEphem 4.1.4 figures (which
 * match the almanacs' phase times). Times are UTC; MIN is one minute in hours.
 */
@RunWith(RobolectricTestRunner.class)
public class CelestialCalculatorTest {
    /**
     * Event times are decimal hours, so 2 * MIN is a two-minute tolerance: 2 / 60 = 0.0333 h.
     */
    private static final double MIN = 1 / 60.0;
    private static final double LONDON_LAT = 51.5074, LONDON_LON = -0.1278;

    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh calculator.
     */
    private final CelestialCalculator calc = new CelestialCalculator();

    private static Calendar utc(int y, int m, int d, int h, int min, int s) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() is needed because getInstance starts at the current time, and set() with six
        // fields leaves MILLISECOND alone. Without it, every instant would carry the milliseconds
        // of now.
        c.clear();
        // Months are 1-based in this helper and 0-based in Calendar, hence m - 1; utc(1992, 10,
        // 13, ...) sets Calendar.OCTOBER.
        c.set(y, m - 1, d, h, min, s);
        return c;
    }

    private static void assertTime(Calendar expected, Calendar actual, int toleranceMinutes) {
        // Both sides become minutes since the epoch before comparing, so the tolerance is in
        // minutes: a result 4 minutes off passes with 5 and fails with 2.
        assertEquals(expected.getTimeInMillis() / 60000.0, actual.getTimeInMillis() / 60000.0, toleranceMinutes);
    }

    private static double event(CelestialObjectRiseSet rs, EventType type) {
        // Fails when the day has two events of the type or none. With none, getEventTimes can give
        // null (as the Tromsø test expects for RISE), so size() throws instead of asserting.
        assertEquals(1, rs.events.getEventTimes(type).size());
        return rs.events.getEventTimes(type).get(0);
    }

    @Test
    public void sunAndMoonPositionsAtKnownInstants() {
        // Meeus 25.a, 1992 Oct 13 0h: α 198.38083°, δ -7.78507°, R 0.99766 AU; E = +13m42.7s puts
        // the Sun's Greenwich hour angle at -180° + 3.43°.
        Calendar sunDate = utc(1992, 10, 13, 0, 0, 0);
        // Latitude and longitude are 0 because only right ascension, declination and distance are
        // checked on this result.
        CelestialObjectPosition sun = calc.calcSunCelestialObjectPosition(sunDate, 0, 0);
        assertEquals(198.38083, sun.ra, 0.01);
        assertEquals(-7.78507, sun.decl, 0.01);
        assertEquals(0.99766, sun.r, 1e-4);
        CelestialCoordinate sunHa = calc.calcSunPosition(sunDate);
        // E of 13m42.7s is 13.712 min, which at 0.25° per minute is 3.428°. Added to the -180°
        // hour angle of 0h UT, it gives -176.572°, within 0.05° of the expected value.
        assertEquals(-176.575, sunHa.HA, 0.05);
        assertEquals(-7.78507, sunHa.decl, 0.01);

        // Meeus 47.a, 1992 Apr 12 0h: δ 13.768368°, α 134.688470° with sidereal time 200.4465°.
        CelestialCoordinate moon = calc.calcMoonPosition(utc(1992, 4, 12, 0, 0, 0));
        assertEquals(13.768368, moon.decl, 0.05);
        // At longitude 0 the hour angle is sidereal time minus right ascension: 200.4465 -
        // 134.68847 = 65.758°.
        assertEquals(200.4465 - 134.688470, moon.HA, 0.1);

        // London at the June 2024 solstice transit: altitude 90° - 51.51° + 23.44°, due south.
        sun = calc.calcSunCelestialObjectPosition(utc(2024, 6, 21, 12, 2, 26), LONDON_LAT, LONDON_LON);
        // With the solstice declination of about 23.44°: 90 - 51.5074 + 23.44 = 61.93°.
        assertEquals(61.93, sun.altitude, 0.05);
        // Azimuth counts from north, so 180 is due south, where the Sun stands at transit.
        assertEquals(180, sun.azimuth, 0.5);

        // Topocentric Moon over London, 2024 Apr 23 22:00: altitude 19.02°, azimuth 150.75°.
        CelestialObjectPosition m = calc.calcMoonCelestialObjectPosition(utc(2024, 4, 23, 22, 0, 0), LONDON_LAT, LONDON_LON);
        // The topocentric Moon gets a 0.5° tolerance on both angles, ten times the 0.05° allowed
        // on the Sun's altitude.
        assertEquals(19.02, m.altitude, 0.5);
        assertEquals(150.75, m.azimuth, 0.5);
    }

    @Test
    public void sunRiseSetAndCivilTwilightInLondon() {
        // 2024 Jun 21: sunrise 04:43, sunset 21:21 BST (03:43:14 and 20:21:36 UTC), transit
        // 12:02:26; civil twilight 02:55:26 to 21:09:24.
        Calendar date = utc(2024, 6, 21, 0, 0, 0);
        CelestialObjectRiseSet sun = calc.calcSunRiseSet(date, LONDON_LAT, LONDON_LON);
        assertEquals(RiseSetType.Normal, sun.type);
        // 43.2 / 60 = 0.72, so sunrise is expected at 3.72 h UT, within 0.033 h.
        assertEquals(3 + 43.2 / 60, event(sun, EventType.RISE), 2 * MIN);
        assertEquals(20 + 21.6 / 60, event(sun, EventType.SET), 2 * MIN);
        assertEquals(12 + 2.4 / 60, event(sun, EventType.TRANSIT), MIN);
        // distance on the rise/set result is the Sun's distance in AU, near its yearly maximum at
        // the June solstice.
        assertEquals(1.0162, sun.distance, 1e-3); // AU

        // Civil twilight comes back as a CelestialObjectRiseSet whose RISE is morning twilight and
        // whose SET is evening twilight, read with the same event() helper.
        CelestialObjectRiseSet civil = calc.calcCivilTwilight(date, LONDON_LAT, LONDON_LON);
        assertEquals(2 + 55.4 / 60, event(civil, EventType.RISE), 2 * MIN);
        assertEquals(21 + 9.4 / 60, event(civil, EventType.SET), 2 * MIN);
    }

    @Test
    public void midnightSunAndPolarNightInTromso() {
        // Tromsø lies above the Arctic Circle. Worked transit: 18.9553 / 15 = 1.2637 h east of
        // Greenwich, so 12 - 1.2637 + 0.03 = 10.767 h, about 10:46 UT.
        CelestialObjectRiseSet summer = calc.calcSunRiseSet(utc(2024, 6, 21, 0, 0, 0), 69.6492, 18.9553);
        assertEquals(RiseSetType.AllDayAboveHorizon, summer.type);
        // With the Sun up all day there is no RISE entry at all: getEventTimes gives null, not an
        // empty list, while TRANSIT is still present.
        assertNull(summer.events.getEventTimes(EventType.RISE));
        // Transit 10:46:03: local mean noon less the equation of time (-1.8 min).
        assertEquals(12 - 18.9553 / 15 + 1.8 / 60, event(summer, EventType.TRANSIT), 2 * MIN);

        CelestialObjectRiseSet winter = calc.calcSunRiseSet(utc(2024, 12, 21, 0, 0, 0), 69.6492, 18.9553);
        assertEquals(RiseSetType.AllDayBelowHorizon, winter.type);
        // In polar night the result holds no event type at all, not even the transit found in
        // summer.
        assertTrue(winter.events.getTypes().isEmpty());
    }

    @Test
    public void moonRiseAndSetInLondon() {
        // 2024 Apr 23: moonset 04:30:04, moonrise 18:58:50 UTC.
        CelestialObjectRiseSet moon = calc.calcMoonRiseSet(utc(2024, 4, 23, 0, 0, 0), 0, LONDON_LAT, LONDON_LON);
        // The second argument is the zone offset; 0 asks for UT directly.
        assertEquals(RiseSetType.Normal, moon.type);
        assertEquals(18 + 58.8 / 60, event(moon, EventType.RISE), 3 * MIN);
        assertEquals(4 + 30.1 / 60, event(moon, EventType.SET), 3 * MIN);

        // Times come back in UT hours whatever the zone: the zone is taken off the stored times.
        CelestialObjectRiseSet zoned = calc.calcMoonRiseSet(utc(2024, 4, 23, 0, 0, 0), 2, LONDON_LAT, LONDON_LON);
        // The tolerance of 0.01 h is 36 s, so the zone-2 call must give the same UT hour, not one
        // shifted by 2 h.
        assertEquals(event(moon, EventType.RISE), event(zoned, EventType.RISE), 0.01);

        // 2024 Apr 27 has no moonrise (the next is Apr 28 00:02), only the set at 05:48:58.
        moon = calc.calcMoonRiseSet(utc(2024, 4, 27, 0, 0, 0), 0, LONDON_LAT, LONDON_LON);
        // RiseInvalid marks a day with a set but no rise; event() still finds exactly one SET.
        assertEquals(RiseSetType.RiseInvalid, moon.type);
        assertEquals(5 + 49.0 / 60, event(moon, EventType.SET), 3 * MIN);
    }

    @Test
    public void nextFullAndNewMoons() {
        // 2025: full moon Mar 14 06:55 (lunar eclipse), new moon Mar 29 10:58.
        Calendar[] phases = calc.calcNextFullNewMoonDates(utc(2025, 3, 1, 0, 0, 0));
        // Only indexes 0 (next new moon) and 4 (next full moon) of the returned array are
        // asserted.
        assertTime(utc(2025, 3, 29, 10, 58, 0), phases[0], 5);
        assertTime(utc(2025, 3, 14, 6, 55, 0), phases[4], 5);

        // After the full moon of 2024 Apr 23 the next one comes from the following lunation:
        // new moon May 8 03:22, full moon May 23 13:53.
        phases = calc.calcNextFullNewMoonDates(utc(2024, 4, 25, 0, 0, 0));
        // Starting two days after a full moon, index 4 moves on to the next lunation and so falls
        // after index 0, not before it as in the first case.
        assertTime(utc(2024, 5, 8, 3, 22, 0), phases[0], 5);
        assertTime(utc(2024, 5, 23, 13, 53, 0), phases[4], 5);

        // New moon of the total solar eclipse, 2024 Apr 8 18:21.
        assertTime(utc(2024, 4, 8, 18, 21, 0), calc.findPrevNewMoonDate(utc(2024, 4, 20, 0, 0, 0)), 5);
    }

    @Test
    public void moonAgeDetailsAndSunDistance() {
        // Meeus 48.a and 47.a, 1992 Apr 12 0h: illuminated fraction 0.6786, distance 368409.7 km.
        CelestialMoonDetails details = calc.calcMoonDetails(utc(1992, 4, 12, 0, 0, 0));
        // visibility is the illuminated fraction, from 0 to 1.
        assertEquals(0.6786, details.visibility, 0.001);
        assertEquals(368409.7, details.distance, 1);

        // At the full moon of 2024 Apr 23 23:49 the Moon is half a synodic month old.
        details = calc.calcMoonDetails(utc(2024, 4, 23, 23, 49, 0));
        // Age is in days: 29.530589 / 2 = 14.765 d, and the 0.05 d tolerance is 72 minutes.
        assertEquals(29.530589 / 2, details.age, 0.05);
        assertTrue(details.visibility > 0.999);

        // Meeus 25.a: R = 0.99766 AU on 1992 Oct 13 0h.
        assertEquals(0.99766, calc.calcSunDistance(utc(1992, 10, 13, 0, 0, 0)), 1e-5);
    }

    @Test
    public void perigeeAndApogee() {
        // Meeus 50.a: apogee 1988 Oct 7 20:30.
        assertTime(utc(1988, 10, 7, 20, 30, 0), calc.calcNextApogee(utc(1988, 10, 1, 0, 0, 0)), 2);
        // Perigee of 2024 Oct 17 00:48 (357,174 km); the next one after it is Nov 14 11:09.
        assertTime(utc(2024, 10, 17, 0, 48, 0), calc.calcNextPerigee(utc(2024, 10, 10, 0, 0, 0)), 15);
        // Starting one day after the first perigee must skip it and give the next one, about 28
        // days later.
        assertTime(utc(2024, 11, 14, 11, 9, 0), calc.calcNextPerigee(utc(2024, 10, 18, 0, 0, 0)), 15);
    }

    @Test
    public void sunDeclinationAndEquationOfTime() {
        // Meeus 28.a, 1992 Oct 13 0h: E = 13m42.7s; δ -7.78507°. 02:00 in zone +2 is the same instant.
        for (CelestialSunDetails sun : new CelestialSunDetails[]{
                calc.calcSunDetails(utc(1992, 10, 13, 0, 0, 0), 0, 0),
                calc.calcSunDetails(utc(1992, 10, 13, 2, 0, 0), 2, 0)}) {
            // eot is in minutes: 13 + 42.7 / 60 = 13.712.
            assertEquals(13 + 42.7 / 60, sun.eot, 0.05);
            assertEquals(-7.78507, sun.decl, 0.005);
        }
    }

    @Test
    public void julianDate() {
        // The flag true keeps the time of day, while false gives the JD of the day's 0h. Noon adds
        // 0.5, so 2451544.5 + 0.5 = 2451545.0. In the next check, 19:26:24 is 0.81 of a day.
        assertEquals(2451545.0, calc.calc_julian_date(utc(2000, 1, 1, 12, 0, 0), true), 1e-9);
        assertEquals(2451544.5, calc.calc_julian_date(utc(2000, 1, 1, 12, 0, 0), false), 1e-9);
        // Meeus 7.a: 1957 Oct 4.81 (Sputnik 1) = JD 2436116.31.
        assertEquals(2436116.31, calc.calc_julian_date(utc(1957, 10, 4, 19, 26, 24), true), 1e-6);
    }
}
