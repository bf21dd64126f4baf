/*
 * Supplies a fixed list of time zone IDs with parallel city-name string resources, and maps
 * between a zone name and its index in both directions. getTzIdx finds an index by a
 * case-insensitive name match, and getTimeZoneId and getTimeZoneCity turn an index back into an ID
 * or a localized city. getOffset formats a zone's offset at a given date as "GMT±hh:mm" followed
 * by a short zone name, using formatOffset and getName.
 */
package com.welbelia.lunasolcallibrary.timezones;

import android.content.Context;

import com.welbelia.lunasolcallibrary.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeZones {
    /**
     * A position in this array is the tzIdx used by every lookup in this class, and it pairs with
     * the same position in selectedTimeZoneCityResId. Inserting or reordering entries here must be
     * mirrored there.
     */
    public static final String[] selectedTimeZones = {
            "Pacific/Midway",
            "Pacific/Honolulu",
            "America/Anchorage",

            "America/Los_Angeles",
            "America/Tijuana",

            "America/Phoenix",
            "America/Denver",
            "America/Chihuahua",

            "America/Guatemala",
            "America/Tegucigalpa",
            "America/Mexico_City",
            "America/Regina",
            "America/Chicago",

            "America/Bogota",
            "America/New_York",
            "America/Detroit",

            "America/Caracas",
            "America/Puerto_Rico",
            "America/Manaus",

            "America/St_Johns",
            "America/Santiago",
            "America/Recife",
            "America/Godthab",
            "America/Argentina/Buenos_Aires",
            "America/Montevideo",

            "Atlantic/South_Georgia",
            "Atlantic/Cape_Verde",
            "Atlantic/Azores",

            "GMT",
            "Africa/Casablanca",

            "Europe/London",
            "Africa/Lagos",
            "Africa/Windhoek",

            "Europe/Amsterdam",
            "Europe/Belgrade",
            "Europe/Brussels",
            "Europe/Sarajevo",

            "Asia/Amman",
            "Europe/Athens",
            "Asia/Beirut",
            "Africa/Cairo",
            "Europe/Helsinki",
            "Asia/Jerusalem",
            "Europe/Minsk",
            "Africa/Harare",

            "Asia/Baghdad",
            "Europe/Moscow",
            "Asia/Kuwait",
            "Africa/Nairobi",

            "Asia/Tehran",

            "Asia/Tbilisi",
            "Asia/Baku",
            "Asia/Yerevan",
            "Asia/Dubai",

            "Asia/Kabul",

            "Asia/Karachi",
            "Asia/Oral",
            "Asia/Yekaterinburg",

            "Asia/Calcutta",
            "Asia/Colombo",

            "Asia/Katmandu",

            "Asia/Thimphu",

            "Asia/Rangoon",

            "Asia/Krasnoyarsk",
            "Asia/Bangkok",

            "Asia/Shanghai",
            "Asia/Hong_Kong",
            "Asia/Irkutsk",
            "Asia/Kuala_Lumpur",
            "Australia/Perth",
            "Asia/Taipei",

            "Asia/Seoul",
            "Asia/Tokyo",
            "Asia/Yakutsk",

            "Australia/Darwin",

            "Australia/Brisbane",
            "Asia/Vladivostok",
            "Pacific/Guam",

            "Australia/Adelaide",

            "Australia/Hobart",
            "Australia/Sydney",
            "Asia/Magadan",
            "Pacific/Majuro",

            "Pacific/Fiji",

            "Pacific/Auckland",

            "Pacific/Tongatapu"
    };

    /**
     * Read by the same index as selectedTimeZones, so both arrays must have the same length and
     * order.
     */
    private static final int selectedTimeZoneCityResId[] = {
            R.string.Pacific_Midway_CY,
            R.string.Pacific_Honolulu_CY,
            R.string.America_Anchorage_CY,
            R.string.America_Los_Angeles_CY,
            R.string.America_Tijuana_CY,
            R.string.America_Phoenix_CY,
            R.string.America_Denver_CY,
            R.string.America_Chihuahua_CY,
            R.string.America_Guatemala_CY,
            R.string.America_Tegucigalpa_CY,
            R.string.America_Mexico_City_CY,
            R.string.America_Regina_CY,
            R.string.America_Chicago_CY,
            R.string.America_Bogota_CY,
            R.string.America_New_York_CY,
            R.string.America_Detroit_CY,
            R.string.America_Caracas_CY,
            R.string.America_Puerto_Rico_CY,
            R.string.America_Manaus_CY,
            R.string.America_St_Johns_CY,
            R.string.America_Santiago_CY,
            R.string.America_Recife_CY,
            R.string.America_Godthab_CY,
            R.string.America_Argentina_Buenos_Aires_CY,
            R.string.America_Montevideo_CY,
            R.string.Atlantic_South_Georgia_CY,
            R.string.Atlantic_Cape_Verde_CY,
            R.string.Atlantic_Azores_CY,
            R.string.GMT_CY,
            R.string.Africa_Casablanca_CY,
            R.string.Europe_London_CY,
            R.string.Africa_Lagos_CY,
            R.string.Africa_Windhoek_CY,
            R.string.Europe_Amsterdam_CY,
            R.string.Europe_Belgrade_CY,
            R.string.Europe_Brussels_CY,
            R.string.Europe_Sarajevo_CY,
            R.string.Asia_Amman_CY,
            R.string.Europe_Athens_CY,
            R.string.Asia_Beirut_CY,
            R.string.Africa_Cairo_CY,
            R.string.Europe_Helsinki_CY,
            R.string.Asia_Jerusalem_CY,
            R.string.Europe_Minsk_CY,
            R.string.Africa_Harare_CY,
            R.string.Asia_Baghdad_CY,
            R.string.Europe_Moscow_CY,
            R.string.Asia_Kuwait_CY,
            R.string.Africa_Nairobi_CY,
            R.string.Asia_Tehran_CY,
            R.string.Asia_Tbilisi_CY,
            R.string.Asia_Baku_CY,
            R.string.Asia_Yerevan_CY,
            R.string.Asia_Dubai_CY,
            R.string.Asia_Kabul_CY,
            R.string.Asia_Karachi_CY,
            R.string.Asia_Oral_CY,
            R.string.Asia_Yekaterinburg_CY,
            R.string.Asia_Calcutta_CY,
            R.string.Asia_Colombo_CY,
            R.string.Asia_Katmandu_CY,
            R.string.Asia_Thimphu_CY,
            R.string.Asia_Rangoon_CY,
            R.string.Asia_Krasnoyarsk_CY,
            R.string.Asia_Bangkok_CY,
            R.string.Asia_Shanghai_CY,
            R.string.Asia_Hong_Kong_CY,
            R.string.Asia_Irkutsk_CY,
            R.string.Asia_Kuala_Lumpur_CY,
            R.string.Australia_Perth_CY,
            R.string.Asia_Taipei_CY,
            R.string.Asia_Seoul_CY,
            R.string.Asia_Tokyo_CY,
            R.string.Asia_Yakutsk_CY,
            R.string.Australia_Darwin_CY,
            R.string.Australia_Brisbane_CY,
            R.string.Asia_Vladivostok_CY,
            R.string.Pacific_Guam_CY,
            R.string.Australia_Adelaide_CY,
            R.string.Australia_Hobart_CY,
            R.string.Australia_Sydney_CY,
            R.string.Asia_Magadan_CY,
            R.string.Pacific_Majuro_CY,
            R.string.Pacific_Fiji_CY,
            R.string.Pacific_Auckland_CY,
            R.string.Pacific_Tongatapu_CY
    };

    /**
     * Integer division truncates toward zero, so hours and mins share the offset's sign and are
     * printed through Math.abs. For -12600 s: hours = -3, mins = (-12600 + 10800) / 60 = -30,
     * giving "GMT-03:30". For 19800 s: 5 and 30, giving "GMT+05:30". A zero offset prints "+".
     */
    private static String formatOffset(Calendar date, int offset_sec, TimeZone tz) {
        int hours = offset_sec / 3600;
        int mins = (offset_sec - (hours * 3600)) / 60;
        String sign = offset_sec < 0 ? "-" : "+";

        return String.format(Locale.getDefault(), "GMT%s%02d:%02d %s", sign, Math.abs(hours), Math.abs(mins), TimeZones.getName(date, tz));
    }

    /**
     * The daylight flag is taken at the given date, so the short name follows the season that
     * applies on that day.
     */
    private static String getName(Calendar date, TimeZone tz) {
        String name = tz.getDisplayName(tz.inDaylightTime(date.getTime()), TimeZone.SHORT);
        // Fall back to the English short name when the localized one is only a GMT offset.
        if (name.startsWith("GMT")) {
            // The English name is returned as is, even if it also begins with "GMT".
            name = tz.getDisplayName(tz.inDaylightTime(date.getTime()), TimeZone.SHORT, Locale.ENGLISH);
        }
        return name;
      }

    /**
     * TimeZone.getOffset at an instant includes any daylight saving in effect then. For example,
     * -14400000 ms becomes -14400 s and formats as "GMT-04:00" followed by the name.
     */
    public static String getOffset(TimeZone tz, Calendar date) {
        int offset_sec = tz.getOffset(date.getTimeInMillis()) / 1000;
        return formatOffset(date, offset_sec, tz);
    }

    /**
     * tzIdx must be a valid index; the -1 returned by getTzIdx for an unknown zone would throw
     * ArrayIndexOutOfBoundsException here.
     */
    public static String getTimeZoneCity(int tzIdx, Context context) {
        return context.getString(selectedTimeZoneCityResId[tzIdx]);
    }

    /**
     * Same index rule as getTimeZoneCity; -1 or an index past the end throws.
     */
    public static String getTimeZoneId(int tzIdx) {
        return selectedTimeZones[tzIdx];
    }

    /**
     * Returns -1 for a null name or a name with no match, so callers must check before passing the
     * result to the index lookups.
     */
    public static int getTzIdx(String timeZoneName) {
        int tzIdx = -1;

        if (timeZoneName != null) {
            int i = 0;
            String tzName = timeZoneName.toLowerCase();

            // Europe/Berlin is not in the list, so it resolves to the Europe/Amsterdam entry,
            // index 33.
            if (tzName.compareTo("europe/berlin") == 0) {
                tzName = "europe/amsterdam";
            }

            // Both sides are lower-cased and the first match wins. The for-each loop has no index,
            // so i counts positions by hand. For example, "AMERICA/NEW_YORK" matches at i = 14.
            for (String tz: TimeZones.selectedTimeZones) {
                if (tz.toLowerCase().compareTo(tzName) == 0) {
                    tzIdx = i;
                    break;
                }
                i++;
            }
        }
        return tzIdx;
    }
}
