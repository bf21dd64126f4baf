package com.welbelia.lunasolcallibrary.eclipse;

import static com.welbelia.lunasolcallibrary.eclipse.LunarCircumstance.Visibility.ABOVE_HORIZON;
import static com.welbelia.lunasolcallibrary.eclipse.LunarCircumstance.Visibility.NO_EVENT;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Lunar eclipse calculator.
 * 
 * Computes circumstances for Lunar eclipses visible from a given location.
 * An instance may be created as follows:
 * <pre class="prettyprint">
 * LunarEclipseCalculator eclipseCalculator = new LunarEclipseCalculator(context)
 * </pre>
 */
public class LunarEclipseCalculator {

	private static final String TAG = "LunarEclipseCalculator";
	/**
	 * Number of columns read per row; the right ascension and declination blocks hold three
	 * coefficients each, so indices 16..21 are used.
	 */
	private static final int ELEMENTS_COUNT = 22;

	// Indices in elements block
	private static final int ELEMENT_DATE = 0;
	private static final int ELEMENT_T0 = 1;
	private static final int ELEMENT_DELTA_T = 2;
	private static final int ELEMENT_D15 = 4;
	private static final int ELEMENT_TYPE = 5;
	private static final int ELEMENT_GST0 = 6;
	private static final int ELEMENT_PARALLAX = 7;
	private static final int ELEMENT_SEMIDIAMETER = 8;
	
	// Phases
	private static final int ELEMENT_PENUMBRAL_BEGIN = 9;
	private static final int ELEMENT_PARTIAL_BEGIN = 10;
	private static final int ELEMENT_TOTAL_BEGIN = 11;
	private static final int ELEMENT_MAX = 12;
	private static final int ELEMENT_TOTAL_END = 13;
	private static final int ELEMENT_PARTIAL_END = 14;
	private static final int ELEMENT_PENUMBRAL_END = 15;
	
	// Polynomial coefficients for right ascension & declination
	private static final int ELEMENT_RA = 16;
	private static final int ELEMENT_DEC = 19;

	/** Eclipse database */
	private final EclipseDatabase lunarEclipseDB;
	private boolean initialized = false;
	
	/** UTC time zone */
	private final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/**
	 * Constructor.
	 */
    public LunarEclipseCalculator(Context context) {
    	lunarEclipseDB = new LunarEclipseDatabase(context);
    }

	/**
     * Computes time, altitude and visibility of the eclipse phase stored at
     * the given index for the location (phi, lambda) in radians.
     */
	private LunarCircumstance createCircumstance(double[] elements, int index,
			double phi, double lambda) {
		LunarCircumstance circumstance = new LunarCircumstance();
		
		// Event time
		double t = elements[index];
		
		// Time in hours, read from the element row for this phase.
		circumstance.t = t; 

		// Calculate right ascension
		double alpha = (elements[ELEMENT_RA + 2] * t + elements[ELEMENT_RA + 1])
				* t + elements[ELEMENT_RA];
		// Calculate declination
		double decl = (elements[ELEMENT_DEC + 2] * t + elements[ELEMENT_DEC + 1])
				* t + elements[ELEMENT_DEC];

		// Converts declination from degrees to radians; alpha stays in degrees until after the
		// hour-angle step.
		decl = decl * Math.PI / 180d;

		// Calculate apparent sidereal time for Greenwich
		double ts = elements[ELEMENT_GST0] + (t - elements[ELEMENT_DELTA_T] / 3600d)
				* 1.00273791d;

		// Calculate local hour angle
		double tau = (ts * 15d) - alpha;

		// Convert to radians
		tau = tau * Math.PI / 180d;

		// Apply longitude (positive to the west)
		tau = tau - lambda;

		// Calculate the height of the Moon over the horizon
		double alt = Math
				.asin((Math.sin(phi) * Math.sin(decl))
						+ (Math.cos(phi) * Math.cos(decl) * Math.cos(tau)));

		// Parallax in altitude, from the Moon's horizontal parallax and the altitude, subtracted
		// before converting the altitude to degrees.
		double parallax = Math.asin(Math.sin(elements[ELEMENT_PARALLAX]
				* Math.PI / 180)
				* Math.cos(alt));
		alt = ((alt - parallax) * 180d / Math.PI);

		circumstance.altitude = alt;

		// Threshold is the Moon's semi-diameter minus 0.5667 degrees; values between it and 0
		// count as visible and are clamped to 0.
		if (alt < elements[ELEMENT_SEMIDIAMETER] - 0.5667) {
			circumstance.visibility = LunarCircumstance.Visibility.BELOW_HORIZON;
		} else if (alt < 0) {
			circumstance.altitude = 0;
			circumstance.visibility = LunarCircumstance.Visibility.ABOVE_HORIZON;
		} else {
			circumstance.visibility = LunarCircumstance.Visibility.ABOVE_HORIZON;
		}
		
		return circumstance;
	}
	
    private Calendar getDateTime(Calendar date, double tMax, double t,
            double[] elements, boolean isBegin) {
		// For both the maximum and this event convert times to hours/minutes
		// and correct the day if the event lies on another day

		// time of maximum
        int[] maxHourMinutes = getHourMinutes(tMax, elements);
		// event time
        int[] hourMinutes = getHourMinutes(t, elements);
        
        Calendar ret = Calendar.getInstance(UTC);
        ret.set(Calendar.YEAR, date.get(Calendar.YEAR));
        ret.set(Calendar.MONTH, date.get(Calendar.MONTH));
        ret.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
        ret.set(Calendar.HOUR_OF_DAY, hourMinutes[0]);
        ret.set(Calendar.MINUTE, hourMinutes[1]);
        ret.set(Calendar.SECOND, 0);        
        if (isBegin) {
            // Start phases later in the day than the maximum fall on the previous day; end phases
            // (isBegin false) earlier than it fall on the next day.
            if (hourMinutes[0] > maxHourMinutes[0]) {
            	ret.add(Calendar.DAY_OF_MONTH, -1);
            }
        } else {
            if (hourMinutes[0] < maxHourMinutes[0]) {
            	ret.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        
        return ret;
    }
    
	private int[] getHourMinutes(double t, double[] elements) {
        // Adds the ELEMENT_T0 offset and removes (ELEMENT_DELTA_T - 30) seconds, then wraps into
        // 0..24 h; one wrap assumes the input lies within one day either side.
        double hours = t + elements[ELEMENT_T0] - (elements[ELEMENT_DELTA_T] - 30d) / 3600d;
        if (hours<0) hours+=24d;
        if (hours>=24d) hours-=24d;

        int[] ret = new int[2];
        ret[0] = (int) Math.floor(hours);
        // Minutes from the fractional hour, e.g. 13.75 h -> 13:45.
        ret[1] = (int) Math.floor(60d*hours-60d*ret[0]);
        return ret;
	}

	private List<LunarEclipse> getNextEvents(double latitude, double longitude, Calendar date,
			int count, LunarEclipse.Type type) {
		List<LunarEclipse> ret = new ArrayList<>();
		LunarEclipse eclipseEvent;
		Calendar calendar;

		// All calculations internally are based on positive longitude values
		// to the west of the Greenwich.
		// Convert longitude coordinates to values used
		double phi = latitude * Math.PI / 180d;
		// Sign is flipped so that west is positive.
		double lambda = -longitude * Math.PI / 180d;

		double[] elements = new double[ELEMENTS_COUNT];

		// Julian day of the start date
		double startJulianDay = jdate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
		
		Cursor cursor = lunarEclipseDB.searchElements(startJulianDay);
		if (cursor != null) {
			// Stops after at most two matching rows even when count is larger.
			while (cursor.moveToNext() && ret.size() < 2) {
				for (int i = 0; i < elements.length; ++i) {
					elements[i] = cursor.getDouble(i);
				}

				LunarCircumstance penumbralBegin = createCircumstance(elements, ELEMENT_PENUMBRAL_BEGIN, phi, lambda);
				LunarCircumstance maximum = createCircumstance(elements, ELEMENT_MAX, phi, lambda);
				LunarCircumstance penumbralEnd = createCircumstance(elements, ELEMENT_PENUMBRAL_END, phi, lambda);
				
				LunarCircumstance partialBegin;
				LunarCircumstance partialEnd;
				LunarCircumstance totalBegin;
				LunarCircumstance totalEnd;
				// Thresholds on ELEMENT_TYPE decide which phases exist: below 3 has partial phases,
				// below 2 also total.
				if (elements[ELEMENT_TYPE] < 3.0d) {
					partialBegin = createCircumstance(elements, ELEMENT_PARTIAL_BEGIN, phi, lambda);
					partialEnd = createCircumstance(elements, ELEMENT_PARTIAL_END, phi, lambda);
					if (elements[ELEMENT_TYPE] < 2.0d) {
						totalBegin = createCircumstance(elements, ELEMENT_TOTAL_BEGIN, phi, lambda);
						totalEnd = createCircumstance(elements, ELEMENT_TOTAL_END, phi, lambda);
					} else {
						totalBegin = new LunarCircumstance();
						totalBegin.visibility = NO_EVENT;
						totalEnd = new LunarCircumstance();
						totalEnd.visibility = NO_EVENT;
					}
				} else {
					partialBegin = new LunarCircumstance();
					partialBegin.visibility = NO_EVENT;
					partialEnd = new LunarCircumstance();
					partialEnd.visibility = NO_EVENT;
					totalBegin = new LunarCircumstance();
					totalBegin.visibility = NO_EVENT;
					totalEnd = new LunarCircumstance();
					totalEnd.visibility = NO_EVENT;
				}
				
				// no phase above the horizon: eclipse not visible
				if (penumbralBegin.visibility != ABOVE_HORIZON
						&& partialBegin.visibility != ABOVE_HORIZON
						&& totalBegin.visibility != ABOVE_HORIZON
						&& maximum.visibility != ABOVE_HORIZON
						&& totalEnd.visibility != ABOVE_HORIZON
						&& partialEnd.visibility != ABOVE_HORIZON
						&& penumbralEnd.visibility != ABOVE_HORIZON) {
					// Marks the eclipse invisible so the check below skips it.
					maximum.visibility = NO_EVENT;
				}
			
				LunarEclipse.Type eclipseType = getType(totalBegin, partialBegin);
				// A null type accepts any eclipse type.
				if (maximum.visibility != NO_EVENT && (type == null || type == eclipseType)) {
					eclipseEvent = new LunarEclipse();
					eclipseEvent.setType(eclipseType);

					Calendar eventDate = getTime(maximum.t, elements);
					eclipseEvent.setDate(eventDate);
					
					calendar = getDateTime(eventDate, maximum.t, penumbralBegin.t, elements, true);
					eclipseEvent.setPenumbralBegin(calendar);
					calendar = getDateTime(eventDate, maximum.t, penumbralEnd.t, elements, false);
					eclipseEvent.setPenumbralEnd(calendar);
					if (partialBegin.visibility != NO_EVENT) {
						calendar = getDateTime(eventDate, maximum.t, partialBegin.t, elements, true);
						eclipseEvent.setPartialBegin(calendar);
					}
					if (partialEnd.visibility != NO_EVENT) {
						calendar = getDateTime(eventDate, maximum.t, partialEnd.t, elements, false);
						eclipseEvent.setPartialEnd(calendar);
					}
					if (totalBegin.visibility != NO_EVENT) {
						calendar =	getDateTime(eventDate, maximum.t, totalBegin.t, elements, true);
						eclipseEvent.setTotalBegin(calendar);
					}
					if (totalEnd.visibility != NO_EVENT) {
						calendar = getDateTime(eventDate, maximum.t, totalEnd.t, elements, false);
						eclipseEvent.setTotalEnd(calendar);
					}
					calendar = getTime(maximum.t, elements);
					eclipseEvent.setMid(calendar);
					eclipseEvent.setPenumbralBeginAlt(penumbralBegin.altitude);
					eclipseEvent.setPenumbralEndAlt(penumbralEnd.altitude);
					eclipseEvent.setPartialBeginAlt(partialBegin.altitude);
					eclipseEvent.setPartialEndAlt(partialEnd.altitude);
					eclipseEvent.setTotalBeginAlt(totalBegin.altitude);
					eclipseEvent.setTotalEndAlt(totalEnd.altitude);
					eclipseEvent.setMidAlt(maximum.altitude);
					ret.add(eclipseEvent);
					
					if (ret.size() == count) {
						break;
					}
				}
			}
			cursor.close();
		}
		
		return ret;
	}

	private Calendar getTime(double t, double[] elements) {
		// Calculate event time, with the same correction and rounding as the phases
		int[] hourMinutes = getHourMinutes(t, elements);

		// The calendar date comes from the ELEMENT_DATE Julian day; only hour, minute and second
		// are replaced.
		Calendar calendar = jd2Calendar(elements[ELEMENT_DATE]);
		calendar.set(Calendar.HOUR_OF_DAY, hourMinutes[0]);
		calendar.set(Calendar.MINUTE, hourMinutes[1]);
		calendar.set(Calendar.SECOND, 0);
		
		return calendar;
	}
	
	private LunarEclipse.Type getType(LunarCircumstance totalBegin, LunarCircumstance partialBegin) {
		LunarEclipse.Type type;
		if (totalBegin.visibility != NO_EVENT) {
			type = LunarEclipse.Type.TOTAL;
		} else if (partialBegin.visibility != NO_EVENT) {
			type = LunarEclipse.Type.PARTIAL;
		} else {
			type = LunarEclipse.Type.PENUMBRAL;
		}
		return type;
	}
	
	private Calendar jd2Calendar(double jd) {
		double w = Math.floor(jd);
		double f = jd-w;

		// Julian days from 2299161 on get the Gregorian correction.
		if (w>=2299161d) {
			double ww= Math.floor((w-1867216d -0.25d)/36524.25d);
			w= w+1d+ww-Math.floor(ww/4.0d);
		}

		// Julian days begin at noon, so 0.5 shifts the count to midnight; a fraction of 1 or more
		// rolls over into the next day.
		double l=(f+0.5d);
		if (l>=1d) {
			l=l-1;
			w=w+1d;
		}

		double xb=w+1524d;
		double xc=Math.floor((xb-2439870d-122.1d)/365.25d+6680d);
		double xd=Math.floor(365.25d*xc);
		double xe=Math.floor((xb-xd)/30.6001d);

		double xday=Math.floor(xb-xd-Math.floor(30.6001d*xe));

		double xmonth =Math.floor(xe-1d);
		if (xmonth>12d) xmonth=xmonth-12d;

		double xyear=Math.floor(xc-4715d);
		if (xmonth>2d) xyear=xyear-1d;
		// There is no year 0, so years at or below 0 shift back by one.
		if (xyear<=0) xyear=xyear-1d;

		double xhour=l*24;

		double xminute= (xhour-Math.floor(xhour))*60d;
		double xsecond= (xminute-Math.floor(xminute))*60d;
		xhour= Math.floor(xhour);
		xminute= Math.floor(xminute);
		if ((xsecond-Math.floor(xsecond)) > .5) xsecond=Math.floor(xsecond)+1d;
		else xsecond= Math.floor(xsecond);

		// The sign of years before the common era is lost here.
		if (xyear<0) xyear= -xyear;

	    Calendar ret = Calendar.getInstance(UTC);
	    ret.set(Calendar.YEAR, (int)xyear);
	    ret.set(Calendar.MONTH, (int)xmonth-1);
	    ret.set(Calendar.DAY_OF_MONTH, (int)xday);
	    ret.set(Calendar.HOUR_OF_DAY, (int)xhour);
	    ret.set(Calendar.MINUTE, (int)xminute);
	    ret.set(Calendar.SECOND, (int)xsecond);
	    return ret;
	}
	
	/**
	 * Month is 1-12; January and February count as months 10 and 11 of the previous year. For
	 * 2000-01-01 this gives 2451545.
	 */
	private int jdate(int y, int m, int d) {
	    int c;
	    int ja;
	    int jy;
	    int jm;
	    int ww;
	    int xx;
	    int ret;

	    if (m > 2)  {
	        jy = y;
	        jm = m - 3;
	    }
	    else  {
	        jy = y - 1;
	        jm = m + 9;
	    }

	    c = jy / 100;
	    xx = jy - 100 * c;
	    ww = jm * 153 + 2;
	    ja = 146097 * c / 4;
	    ret = ( 1461 * xx / 4 + ww / 5 + d + ja + 1721119);
	    
	    return ret;
	}

	public LunarEclipse getNextEvent(double latitude, double longitude, Calendar date, LunarEclipse.Type type) {
		LunarEclipse ret = null;
		
		// Returns null until init has completed successfully.
		if (initialized) {
			List<LunarEclipse> eclipses = getNextEvents(latitude, longitude, date, 1, type);
			if (eclipses != null && eclipses.size() > 0) {
				ret = eclipses.get(0);
			}
		}
		return ret;
	}
	
	/**
	 * Initializes database. Copies database to chosen location.
	 * 
	 */
	public void init() {
		// Must run before getNextEvent; it may copy the database asset, so it can take time.
		initialized = lunarEclipseDB.init(false);
	}
}
