/*
 * Checks the static TimeZones lookups against the app's string resources: zone ID to list index,
 * index back to ID, index to city name, and the offset label of a zone at a date. city() chains
 * getTzIdx and getTimeZoneCity, so a wrong index shows up as a wrong city. The loop ties every
 * entry of selectedTimeZones to a string resource named after its ID.
 */
package com.welbelia.lunasolcallibrary;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.welbelia.lunasolcallibrary.timezones.TimeZones;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

// L7: time zone list, city names and offset strings
@RunWith(RobolectricTestRunner.class)
public class TimeZonesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String city(String zoneId) {
        return TimeZones.getTimeZoneCity(TimeZones.getTzIdx(zoneId), context);
    }

    @Test
    public void cityNamesLineUpWithZoneIds() {
        assertEquals("Brussels", city("Europe/Brussels"));
        assertEquals("Nuuk", city("America/Godthab"));
        // An all-lowercase ID still finds its zone, so the lookup ignores case.
        assertEquals("Buenos Aires", city("america/argentina/buenos_aires"));
        assertEquals("Cape Verde", city("Atlantic/Cape_Verde"));
        assertEquals("Azores", city("Atlantic/Azores"));

        // Every zone finds itself and its own <Zone_Id>_CY string.
        for (int i = 0; i < TimeZones.selectedTimeZones.length; i++) {
            String id = TimeZones.getTimeZoneId(i);
            assertEquals(id, i, TimeZones.getTzIdx(id));
            // Worked name: Europe/Brussels becomes Europe_Brussels_CY. A missing resource gives 0
            // from getIdentifier, and getString then throws.
            int resId = context.getResources().getIdentifier(id.replace('/', '_') + "_CY", "string", context.getPackageName());
            assertEquals(id, context.getString(resId), TimeZones.getTimeZoneCity(i, context));
        }
    }

    @Test
    public void unknownZonesAndBerlin() {
        assertEquals(-1, TimeZones.getTzIdx("Mars/Olympus_Mons"));
        assertEquals(-1, TimeZones.getTzIdx(null));
        assertEquals("Amsterdam", city("Europe/Berlin"));
    }

    @Test
    public void offsetStringWithHalfHoursAndDaylightTime() {
        TimeZone tz = TimeZone.getTimeZone("America/St_Johns");
        Calendar date = Calendar.getInstance(tz);
        // The Calendar keeps tz, so January falls in standard time at -3:30 and July in daylight
        // time at -2:30.
        date.set(2024, Calendar.JANUARY, 15, 12, 0, 0);
        assertEquals("GMT-03:30 NST", TimeZones.getOffset(tz, date));
        date.set(Calendar.MONTH, Calendar.JULY);
        assertEquals("GMT-02:30 NDT", TimeZones.getOffset(tz, date));
    }
}
