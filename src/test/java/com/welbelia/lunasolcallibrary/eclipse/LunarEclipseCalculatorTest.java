/*
 * Runs LunarEclipseCalculator.getNextEvent from a fixed UTC start at two sites, with and without a
 * type filter, and once without init(). initCalculator constructs the calculator and then calls
 * init(); a calculator used before init() returns null. The same total eclipse is found from New
 * York but skipped from New Delhi, where the next total eclipse is returned instead. Phase
 * instants are compared within three minutes by assertNear.
 */
package com.welbelia.lunasolcallibrary.eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class LunarEclipseCalculatorTest {

	private static final double NEW_YORK_LAT = 40.71, NEW_YORK_LON = -74.01;
	private static final double NEW_DELHI_LAT = 28.61, NEW_DELHI_LON = 77.21;

	/**
	 * Worked: 4096 blocks at ShadowStatFs's 4096-byte block size is 16 MiB, twice the 8 MB needed.
	 */
	@Before
	public void giveCacheFreeSpace() {
		// Robolectric's StatFs reports no free space unless told, and Database needs 8 MB to copy.
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 4096, 4096, 4096);
	}

	private static Calendar utc(int y, int m, int d, int h, int min) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(y, m - 1, d, h, min);
		return c;
	}

	private static void assertNear(Calendar expected, Calendar actual) {
		long diff = Math.abs(expected.getTimeInMillis() - actual.getTimeInMillis());
		// 3 * 60000L ms is three minutes; the message gives the difference in whole minutes,
		// rounded down.
		assertTrue("off by " + diff / 60000 + " min", diff <= 3 * 60000L);
	}

	private static LunarEclipseCalculator initCalculator() {
		LunarEclipseCalculator calculator = new LunarEclipseCalculator(RuntimeEnvironment.getApplication());
		calculator.init();
		return calculator;
	}

	@Test
	public void findsTotalEclipseOfMarch2025FromNewYork() {
		// A null type accepts any eclipse type.
		LunarEclipse e = initCalculator().getNextEvent(NEW_YORK_LAT, NEW_YORK_LON, utc(2025, 3, 1, 0, 0), null);
		assertEquals(LunarEclipse.Type.TOTAL, e.getType());
		assertNear(utc(2025, 3, 14, 6, 59), e.getDate());
		assertNear(utc(2025, 3, 14, 6, 59), e.getMid());
		assertEquals(59, e.getMid().get(Calendar.MINUTE)); // 06:58:42 rounds to the nearest minute, as the phases do
		assertNear(utc(2025, 3, 14, 3, 57), e.getPenumbralBegin());
		assertNear(utc(2025, 3, 14, 6, 26), e.getTotalBegin());
		assertNear(utc(2025, 3, 14, 7, 31), e.getTotalEnd());
		assertNear(utc(2025, 3, 14, 10, 0), e.getPenumbralEnd());
		assertTrue(e.getMidAlt() > 30);
	}

	@Test
	public void skipsEclipseBelowTheHorizon() {
		// No phase of the March eclipse is above the horizon in New Delhi.
		LunarEclipse e = initCalculator().getNextEvent(NEW_DELHI_LAT, NEW_DELHI_LON, utc(2025, 3, 1, 0, 0), null);
		assertEquals(LunarEclipse.Type.TOTAL, e.getType());
		// The eclipse that cannot be seen is skipped, and the result is the next total one, about
		// six months later.
		assertNear(utc(2025, 9, 7, 18, 12), e.getMid());
	}

	@Test
	public void typeFilterSkipsOtherTypes() {
		LunarEclipseCalculator calculator = initCalculator();
		// With the PARTIAL filter the total eclipses are skipped; the first partial one comes well
		// over a year after the start.
		LunarEclipse partial = calculator.getNextEvent(NEW_YORK_LAT, NEW_YORK_LON, utc(2025, 3, 1, 0, 0), LunarEclipse.Type.PARTIAL);
		assertEquals(LunarEclipse.Type.PARTIAL, partial.getType());
		assertNear(utc(2026, 8, 28, 4, 13), partial.getMid());
		assertNotNull(partial.getPartialBegin());
		// A partial eclipse has partial phase times but null total ones.
		assertNull(partial.getTotalBegin());

		LunarEclipse penumbral = calculator.getNextEvent(NEW_YORK_LAT, NEW_YORK_LON, utc(2025, 3, 1, 0, 0), LunarEclipse.Type.PENUMBRAL);
		assertEquals(LunarEclipse.Type.PENUMBRAL, penumbral.getType());
		assertNear(utc(2027, 2, 20, 23, 13), penumbral.getMid());
		// A penumbral eclipse has neither partial nor total phase times.
		assertNull(penumbral.getPartialBegin());
	}

	@Test
	public void returnsNullBeforeInit() {
		LunarEclipseCalculator calculator = new LunarEclipseCalculator(RuntimeEnvironment.getApplication());
		// Without init() the call gives null instead of throwing.
		assertNull(calculator.getNextEvent(NEW_YORK_LAT, NEW_YORK_LON, utc(2025, 3, 1, 0, 0), null));
	}
}
