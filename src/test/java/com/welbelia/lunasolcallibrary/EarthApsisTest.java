/*
 * Checks the Earth's next perihelion and aphelion for a given year, computed from the series
 * loaded by loadEarthPath, against almanac instants and distances. calcNextPerihelion and
 * calcNextAphelion take a year and return objects holding a Calendar date and a distance in km.
 * assertNear compares each date to an expected UTC instant within two minutes.
 */
package com.welbelia.lunasolcallibrary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

// L4: aphelion and perihelion from the VSOP87B.ear asset
@RunWith(RobolectricTestRunner.class)
public class EarthApsisTest {

    private static void assertNear(int month, int day, int hour, int minute, Calendar actual) {
        Calendar expected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        expected.clear();
        // month is a 0-based Calendar constant here, and clear() leaves seconds and milliseconds
        // at zero.
        expected.set(2025, month, day, hour, minute);
        // The library gives dynamical time cut to the minute; UT is about 69 s earlier and the
        // almanac rounds to the minute, so 2 minutes are allowed.
        assertEquals(0, (actual.getTimeInMillis() - expected.getTimeInMillis()) / 60000.0, 2);
    }

    @Test
    public void apsides2025MatchTheAlmanac() {
        CelestialCalculator calculator = new CelestialCalculator();
        calculator.loadEarthPath(RuntimeEnvironment.getApplication());

        // Published: perihelion Jan 4 13:28 UT, aphelion Jul 3 19:55 UT (USNO, Earth's Seasons and
        // Apsides 2025); distances 147,103,686 km and 152,087,738 km (timeanddate.com).
        Perihelion perihelion = calculator.calcNextPerihelion(2025);
        assertNear(Calendar.JANUARY, 4, 13, 28, perihelion.date);
        assertEquals(147103686, perihelion.distance, 10);

        Aphelion aphelion = calculator.calcNextAphelion(2025);
        assertNear(Calendar.JULY, 3, 19, 55, aphelion.date);
        assertEquals(152087738, aphelion.distance, 10);
    }
}
