/*
 * Keeps the app's single shared state for the day/night map (the displayed moment, the image
 * configuration, display options and the last known position) and persists it in the private
 * "Settings" shared preferences. Callers get the one instance through getDataModel and call init,
 * which loads the preferences once, before using the time formats, location manager or image.
 * Observers are told through setChanged and notifyObservers whenever a method here changes the
 * displayed time or an accepted location arrives. Location goes from the permission check through
 * initLocationProviders to startGPS, which seeds the current place and requests updates.
 * onLocationChanged takes the first location with both coordinates nonzero, stops updates and
 * saves. save writes only dirty state, while widget and background colour settings are read and
 * written straight to the preferences.
 */
package com.welbelia.daynight;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welbelia.lunasolcallibrary.Base64;
import com.welbelia.lunasolcallibrary.CelestialCalculator;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.TimeZone;

/**
 * Extends Observable so views can redraw when the time or position changes, and is itself the
 * LocationListener passed to requestLocationUpdates and removeUpdates.
 */
public class DataModel extends Observable implements LocationListener {

    private static final String TAG = "DataModel";
    /**
     * Stored schema number: load compares it with prefsVersion and wipes all preferences on a
     * mismatch, including a missing value, which reads as 0.
     */
    private static final String PREFS_VERSION = "VERSION";
    private static final String CURRENT_PLACE = "CURRENT_PLACE";
    /**
     * Coordinates are stored as floats, so save narrows the double fields before writing them.
     */
    private static final String LAST_GPS_LATITUDE = "LASTGPSLAT";
    private static final String LAST_GPS_LONGITUDE = "LASTGPSLON";
    private static final String WIDGET_BACKGROUND = "WIDGET_BACKGROUND";
    private static final String WIDGET_UPDATE_ALARM_MINUTES = "WIDGET_UPDATE_ALARM_MIN";
    private static final String WIDGET_TEXT_COLOR = "WIDGET_TEXT_COLOR";
    private static final String WIDGET_TEXT_BGCOLOR = "WIDGET_TEXT_BGCOLOR";
    private static final String MAINSCREEN_BACKGROUND = "MAINSCREEN_BACKGROUND";
    private static final String FULLSCREEN_BACKGROUND = "FULLSCREEN_BACKGROUND";
    /**
     * Written under PREFS_VERSION on every save; changing it makes the next load discard all
     * stored settings.
     */
    private static final int prefsVersion = 1;
    private static final String LAUNCH_COUNT_APP_REVIEW = "LAUNCH_COUNT_APP_REVIEW";
    /**
     * canShowAppReviewPanel is true when the review count is a multiple of this, e.g. at 20 and
     * 40.
     */
    private final int LAUNCH_COUNT_APP_REVIEW_THRESHOLD = 20;
    private static final String SHOW_DATETIME = "SHOW_DATETIME";
    private static final String KEEP_SCREEN_ON = "KEEP_SCREEN_ON";
    private static final String LAUNCH_COUNT = "LAUNCH_COUNT";
    static final int MAX_FREE_LAUNCHES = 10;
    private static final String PRO_VERSION = "PRO_VERSION";

    // permission request codes
    final static int PERMISSION_REQUEST_LOCATION = 1;
    final static int PERMISSION_REQUEST_STORAGE = 2;

    /**
     * The one configuration object shared with the image code: it is never replaced, only loaded
     * into and changed. It keeps its own dirty flag, which save also checks.
     */
    private final ImageConfig mDayNightImageConfig = new ImageConfig();
    /**
     * True only while load is reading preferences, so a save triggered during that time returns
     * without writing.
     */
    private boolean mLoadingPreferences = false;
    /**
     * Set after the first successful load, so later init calls on the singleton keep the in-memory
     * state instead of rereading it.
     */
    private boolean mLoaded = false;
    /**
     * Marks state that save must write; set by load and the setters below, cleared after each
     * write.
     */
    private boolean mDirty = false;
    /**
     * Incremented once per load and persisted by save; reset to 1 when the stored version does not
     * match.
     */
    private int mLaunchCountAppReview;
    private boolean mShowDateTimeFullScreen = true;
    private boolean mKeepScreenOn = false;
    /**
     * Fallback coordinates used by startGPS when the provider has no last known location; 0 until
     * a location or stored value exists.
     */
    private double mLastGPSLatitude;
    private double mLastGPSLongitude;
    /**
     * Created lazily by the first startPositionCheckTimer call; Handler() binds to the looper of
     * the calling thread.
     */
    private Handler mPositionCheckHandler = null;
    /**
     * Keeps more than one "location off" dialog from stacking up; either dialog button clears it.
     */
    private boolean mShowingGPSAlert = false;
    /**
     * True from posting the check task until it runs or is removed; while true,
     * startPositionCheckTimer does nothing.
     */
    private boolean mPositionCheckTimerActive = false;
    private boolean mShowingPositionAlert = false;
    private Context mContext;
    /**
     * Context used to build the position dialog when the delayed task runs; replaced each time the
     * timer is actually started.
     */
    private Context mPositionCheckTimerContext;
    private LocationManager mLocationManager;
    /**
     * Both providers stay null until initLocationProviders finds them;
     * checkAndInitLocationServices treats "both null" as "setup still needed".
     */
    private LocationProvider mGPSProvider;
    private LocationProvider mNetworkProvider;
    /**
     * True once requestLocationUpdates succeeded for at least one provider; stopGPS calls
     * removeUpdates only when it is set.
     */
    private boolean mStartedGPS = false;
    /**
     * Snapshot of mStartedGPS taken by pause and consumed by resume.
     */
    private boolean mResumeGPS = false;
    private DayNightImage mDayNightImage;
    /**
     * The displayed moment, always held in a UTC calendar; local views are derived from it on
     * demand.
     */
    private Calendar mCurrentDateTimeUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private boolean mIsInitialized = false;
    private DateFormat mDateFormat;
    private DateFormat mTimeFormat;
    private boolean mIsProVersion = false;
    private Typeface symbolFont;

    /**
     * Lazily creates the single instance on the first call and returns that same object
     * afterwards; callers still need init before most methods work.
     */
    public static DataModel getDataModel() {

        if (theDataModel == null) {
            theDataModel = new DataModel();
        }

        return theDataModel;
    }

    /**
     * The static instance holds the Context passed to init, hence the lint suppression.
     */
    @SuppressLint("StaticFieldLeak")
    private static DataModel theDataModel;

    /**
     * Runs when no usable position arrived within the timer delay. It clears the active flag first
     * so a retry can start, then lets the user give up or wait again.
     */
    private final Runnable mPositionCheckTimeTask = new Runnable() {
        @Override
        public void run() {
            mPositionCheckTimerActive = false;

            if (!mShowingPositionAlert) {
                mShowingPositionAlert = true;

                try {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mPositionCheckTimerContext);
                    builder.setMessage(R.string.noPositionFromGPS);

                    // Cancel ends positioning altogether by removing the location updates.
                    builder.setPositiveButton(R.string.cancel, (dialog, which) -> {
                        mShowingPositionAlert = false;
                        stopGPS();
                    });
                    // Try again waits another 10 seconds with the same context before asking
                    // again.
                    builder.setNegativeButton(R.string.tryAgain, (dialog, which) -> {
                        mShowingPositionAlert = false;
                        startPositionCheckTimer(10, mPositionCheckTimerContext);
                    });

                    builder.setTitle(R.string.NotificationTitle);
                    builder.show();
                } catch (Exception e) {
                    // If building or showing the dialog throws, the flag is reset so a later timer
                    // run can show it again.
                    mShowingPositionAlert = false;
                    Log.e(TAG, String.format(Locale.getDefault(), "exception in position alert dialog - %s", e.getMessage()));
                }
            }
        }
    };

    /**
     * False while the provider was never obtained; otherwise asks the location manager whether
     * that provider is switched on.
     */
    private boolean isGPSProviderEnabled() {

        return mGPSProvider != null && mLocationManager.isProviderEnabled(mGPSProvider.getName());
    }

    private boolean isNetworkProviderEnabled() {

        return mNetworkProvider != null && mLocationManager.isProviderEnabled(mNetworkProvider.getName());
    }

    /**
     * Positioning counts as available when either provider is on; startGPS shows the settings
     * dialog only when both are off.
     */
    private boolean isPositioningEnabled() {
        return isGPSProviderEnabled() || isNetworkProviderEnabled();
    }

    /**
     * Reads the settings into memory once per process. A version mismatch wipes the file and
     * installs defaults; otherwise each value is restored, with the given defaults for missing
     * keys. Both paths set mDirty, so the next save writes everything back, including
     * PREFS_VERSION and the updated review count.
     */
    private void load(Context context) {
        if (DayNightApp.DO_LOG)
            Log.i("DayNightApp", "DataModel load()");
        try {
            if (!mLoaded) {
                if (DayNightApp.DO_LOG)
                    Log.i("DayNightApp", "DataModel loading");
                final SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                mLoadingPreferences = true;

                // A fresh install reads 0 here, so it takes the reset path as well.
                if (prefs.getInt(PREFS_VERSION, 0) != prefsVersion) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.clear();
                    // apply clears the file asynchronously; the defaults below live only in memory
                    // until save runs.
                    edit.apply();

                    mDayNightImageConfig.setShowCurrentPlace(false);
                    mDayNightImageConfig.setShowSunPosition(true);
                    mDayNightImageConfig.setShowMoonPosition(true);
                    mDayNightImageConfig.setShowEquator(false);
                    mDayNightImageConfig.setShowTropics(false);
                    mDayNightImageConfig.setTwilightMode(ImageConfig.TWILIGHT_MODE.CONTINUOUS);
                    mDayNightImageConfig.setCenterMap(true);

                    // Starts at 1 on a reset; each later load adds one to the stored value.
                    mLaunchCountAppReview = 1;

                    mShowDateTimeFullScreen = true;
                    mKeepScreenOn = false;
                    mDirty = true;
                } else {
                    mDayNightImageConfig.load(prefs);

                    mShowDateTimeFullScreen = prefs.getBoolean(SHOW_DATETIME, true);
                    mKeepScreenOn = prefs.getBoolean(KEEP_SCREEN_ON, false);

                    mIsProVersion = prefs.getBoolean(PRO_VERSION, false);

                    // Missing coordinates read as 0, which startGPS then uses as the fallback
                    // place.
                    mLastGPSLatitude = prefs.getFloat(LAST_GPS_LATITUDE, 0);
                    mLastGPSLongitude = prefs.getFloat(LAST_GPS_LONGITUDE, 0);
                    String sPlace = prefs.getString(CURRENT_PLACE, "");

                    // An empty string means no place was stored, and the config keeps its current
                    // place. A string that cannot be decoded is only printed, with the same
                    // result.
                    if (sPlace != null && sPlace.length() > 0) {
                        try {
                            mDayNightImageConfig.setCurrentPlace((Place) Base64.decodeToObject(sPlace));
                        } catch (IOException | ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // Stored count plus one for this load, e.g. a stored 19 becomes 20, which
                    // canShowAppReviewPanel accepts.
                    mLaunchCountAppReview = prefs.getInt(LAUNCH_COUNT_APP_REVIEW, 0);
                    mLaunchCountAppReview++;

                    mDirty = true;
                }

                mLoadingPreferences = false;
                mLoaded = true;
            }
        } catch (Exception e) {
            // A failed load must not keep save() from writing later.
            mLoadingPreferences = false;
            if (DayNightApp.DO_LOG)
                Log.e("DayNightApp", String.format(Locale.getDefault(), "exception in restorePreferences() - %s", e.getMessage()));
        }
    }

    /**
     * Copies the instant into a UTC calendar: the wall-clock fields change, the moment does not.
     * E.g. 14:00 in UTC+2 becomes 12:00 UTC.
     */
    private Calendar localTz2utc(Calendar local) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(local.getTimeInMillis());

        return utc;
    }

    /**
     * Posts the position check to run once after timeSeconds, e.g. 5 gives a 5000 ms delay. It is
     * ignored while a check is already pending, so the first caller's delay and context win.
     */
    private void startPositionCheckTimer(int timeSeconds, Context context) {
        if (!mPositionCheckTimerActive) {
            if (DayNightApp.DO_LOG)
                Log.i(TAG, "startPositionCheckTimer()");

            if (mPositionCheckHandler == null) {
                mPositionCheckHandler = new Handler();
            }

            // Removing first keeps at most one pending copy of the task on the handler.
            mPositionCheckHandler.removeCallbacks(mPositionCheckTimeTask);
            mPositionCheckHandler.postDelayed(mPositionCheckTimeTask, timeSeconds * 1000);
            mPositionCheckTimerActive = true;
            mPositionCheckTimerContext = context;
        }
    }

    /**
     * Unregisters this listener from every provider in one call. It does nothing unless updates
     * were started, so it may be called more than once.
     */
    private void stopGPS() {
        if (DayNightApp.DO_LOG)
            Log.i(TAG, "stopGPS");

        if (mStartedGPS) {
            try {
                mLocationManager.removeUpdates(this);
            } catch (SecurityException e) {
                Log.e(TAG, "Failed to stop GPS: " + e.getMessage());
            }
            // The flag is cleared even when removeUpdates threw, so a later startGPS registers
            // again.
            mStartedGPS = false;
        }

        if (DayNightApp.DO_LOG)
            Log.i(TAG, "stopGPS - done");
    }

    /**
     * Cancels a pending position check; without a handler no task can be pending, so nothing is
     * done.
     */
    private void stopPositionCheckTimer() {
        if (mPositionCheckHandler != null) {
            if (DayNightApp.DO_LOG)
                Log.i(TAG, "stopPositionCheckTimer()");

            mPositionCheckHandler.removeCallbacks(mPositionCheckTimeTask);
            mPositionCheckTimerActive = false;
        }
    }

    /**
     * Converts to a calendar in the device's default time zone with the same instant; returns null
     * for null input.
     */
    private Calendar utc2localTz(Calendar utc) {
        Calendar local = null;

        if (utc != null) {
            local = Calendar.getInstance();
            local.setTimeInMillis(utc.getTimeInMillis());
        }

        return local;
    }

    /**
     * Uses the per-load review counter, not the LAUNCH_COUNT preference. E.g. 40 % 20 == 0 gives
     * true, 41 gives false.
     */
    public boolean canShowAppReviewPanel() {
        return (mLaunchCountAppReview % LAUNCH_COUNT_APP_REVIEW_THRESHOLD) == 0;
    }

    /**
     * Returns true when there is nothing to set up, that is, no activity was given or a provider
     * was already obtained. Otherwise it either requests the permission and returns false, leaving
     * the caller to retry after the permission result, or obtains the providers and returns
     * whether any exists.
     */
    boolean checkAndInitLocationServices(Activity activity) {

        if (activity != null && mGPSProvider == null && mNetworkProvider == null) {
            // check whether location access is granted
            boolean locationPermissionIsGranted =
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED;

            if (!locationPermissionIsGranted) {
                // request the permissions, also after an earlier denial, when Android would show a
                // rationale: the system still asks until the user chooses not to be asked again
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_LOCATION);
            } else {
                return initLocationProviders();
            }

            // The permission answer arrives later with PERMISSION_REQUEST_LOCATION, so no provider
            // is available yet.
            return false;
        }

        return true;
    }

    /**
     * Moves the displayed moment by whole days in UTC, carrying into adjacent years as needed,
     * then notifies observers; negative values go backwards.
     */
    void currentDateTimeAddDays(int days) {
        mCurrentDateTimeUTC.add(Calendar.DAY_OF_YEAR, days);
        setChanged();
        this.notifyObservers();
    }

    void currentDateTimeAddMinutes(int minutes) {
        mCurrentDateTimeUTC.add(Calendar.MINUTE, minutes);
        setChanged();
        this.notifyObservers();
    }

    /**
     * Sets the UTC day of year directly, keeping year and time of day, then notifies observers.
     */
    void currentDateTimeSetDays(int days) {
        mCurrentDateTimeUTC.set(Calendar.DAY_OF_YEAR, days);
        setChanged();
        this.notifyObservers();
    }

    /**
     * Returns a new local-zone calendar on each call, so changes to it do not touch the model.
     */
    Calendar getCurrentDateTimeLocal() {
        return utc2localTz(mCurrentDateTimeUTC);
    }

    /**
     * Returns the model's own calendar object, not a copy; changing it alters the displayed time
     * without notifying observers.
     */
    Calendar getCurrentDateTimeUTC() {
        return mCurrentDateTimeUTC;
    }

    DayNightImage getDayNightImage() {
        return mDayNightImage;
    }

    /**
     * Builds text of the form "<long date> - <time> (<zone name>)" using the formats set in init,
     * so it must not run before init. If the zone's display name throws, the parentheses stay
     * empty.
     */
    String getFormattedCurrentDateTimeLocal() {
        final Calendar local = getCurrentDateTimeLocal();
        final TimeZone tz = local.getTimeZone();
        String tzName = "";

        try {
            tzName = tz.getDisplayName();
        } catch (Exception ignored) {
        }

        return mDateFormat.format(local.getTime()) + " - " + mTimeFormat.format(local.getTime()) + " (" + tzName + ")";
    }

    /**
     * Colour settings are read straight from the preferences on each call, independent of load and
     * the dirty flag; the default applies when the key is missing.
     */
    int getFullScreenBackground(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getInt(FULLSCREEN_BACKGROUND, 0xFF000000);
        }

        return 0xFFFFFFFF;
    }

    ImageConfig getImageConfig() {
        return mDayNightImageConfig;
    }

    /**
     * A separate counter from the review count. It grows only through incrementLaunchCount, and
     * this class clears it only when load wipes the file on a version mismatch.
     */
    int getLaunchCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getInt(LAUNCH_COUNT, 0);
        }

        return 0;
    }

    int getMainScreenBackground(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getInt(MAINSCREEN_BACKGROUND, 0xFFFFFFFF);
        }

        return 0xFFFFFFFF;
    }

    public Typeface getSymbolFont() {
        return symbolFont;
    }

    int getWidgetBackground(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getInt(WIDGET_BACKGROUND, 0xFFFFFFFF);
        }

        return 0xFFFFFFFF;
    }

    int getWidgetTextBackgroundColor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getInt(WIDGET_TEXT_BGCOLOR, 0xFFFFFFFF);
        }

        return 0xFFFFFFFF;
    }

    int getWidgetTextColor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getInt(WIDGET_TEXT_COLOR, 0xFF000000);
        }

        return 0xFF000000;
    }

    /**
     * Defaults to 5 minutes when no value was stored.
     */
    int getWidgetUpdateAlarmMinutes(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getInt(WIDGET_UPDATE_ALARM_MINUTES, 5);
        }

        return 5;
    }

    /**
     * Reads, increments and writes back the preference. apply writes to disk asynchronously, but
     * the in-memory preferences already hold the new value for the next read.
     */
    void incrementLaunchCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (prefs != null) {
            int launchCount = prefs.getInt(LAUNCH_COUNT, 0);
            launchCount++;

            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt(LAUNCH_COUNT, launchCount);
                edit.apply();
            }
        }
    }

    /**
     * Must run before the formats, location manager and image are used. The first call loads the
     * settings; later calls rebuild the image and formats for the new context but keep the loaded
     * state. The widget path skips the symbol font.
     */
    void init(Context context, boolean forWidget) {
        // Stored before anything else because save reads the preferences through this context.
        mContext = context;
        load(context);

        if (!forWidget) {
            setSymbolFont(Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf"));
        }

        mDayNightImage = new DayNightImage(forWidget ? DayNightImage.ImageType.WIDGET : DayNightImage.ImageType.APP);
        mDayNightImage.init(context);

        mDateFormat = android.text.format.DateFormat.getLongDateFormat(context);
        mTimeFormat = android.text.format.DateFormat.getTimeFormat(context);

        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        mIsInitialized = true;
    }

    /**
     * Looks up both providers separately, so a security failure on one still leaves the other.
     * Returns true when at least one was found.
     */
    boolean initLocationProviders() {

        try {
            mGPSProvider = mLocationManager.getProvider(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            Log.e(TAG, "Failed to create GPS provider: " + e.getMessage());
        }

        try {
            mNetworkProvider = mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            Log.e(TAG, "Failed to create network location provider: " + e.getMessage());
        }

        return (mGPSProvider != null || mNetworkProvider != null);
    }

    /**
     * True when the displayed UTC moment falls in the current minute, comparing year, day of year,
     * hour and minute. Seconds are ignored, so 12:30:05 and 12:30:59 match.
     */
    boolean isCurrentTimeUnchanged() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        return calendar.get(Calendar.YEAR) == mCurrentDateTimeUTC.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == mCurrentDateTimeUTC.get(Calendar.DAY_OF_YEAR) &&
                calendar.get(Calendar.HOUR_OF_DAY) == mCurrentDateTimeUTC.get(Calendar.HOUR_OF_DAY) &&
                calendar.get(Calendar.MINUTE) == mCurrentDateTimeUTC.get(Calendar.MINUTE);
    }

    boolean isInitialized() {
        return mIsInitialized;
    }

    boolean isProVersion() {
        return mIsProVersion;
    }

    boolean keepScreenOn() {
        return mKeepScreenOn;
    }

    /**
     * Replaces the displayed moment with a fresh UTC calendar for the current instant and notifies
     * observers.
     */
    void now() {
        mCurrentDateTimeUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        setChanged();
        this.notifyObservers();
    }

    /**
     * Takes the first location whose coordinates are both nonzero and writes it into the current
     * place and the fallback fields. It then stops the check timer and location updates, saves and
     * notifies observers. A location with either coordinate exactly 0 is ignored, and updates keep
     * running.
     */
    @Override
    public void onLocationChanged(Location location) {

        try {
            double lat = location.getLatitude();
            double lon = location.getLongitude();

            if (DayNightApp.DO_LOG)
                Log.i(TAG, "Latitude: " + lat + "   Longitude: " + lon);

            if (lat != 0 && lon != 0) {

                mDayNightImageConfig.setShowCurrentPlace(true);
                // Changes the config's existing place object; if there is none, the exception is
                // caught below and the location is dropped.
                Place currentPlace = mDayNightImageConfig.getCurrentPlace();
                currentPlace.setLatitude(lat);
                currentPlace.setLongitude(lon);
                mLastGPSLatitude = lat;
                mLastGPSLongitude = lon;

                if (mDayNightImageConfig.centerMap()) {
                    // Maps longitude to a horizontal offset fraction, lon * 50 / 180 / 100: 90
                    // gives 0.25, -180 gives -0.5 and 0 centres the map.
                    mDayNightImageConfig.setXScreenOffsetPercent((float) lon * 50.0f / 180.0f / 100.0f);
                }

                mDirty = true;
                // The timer is stopped first so the "no position" dialog cannot appear after a
                // location has arrived.
                stopPositionCheckTimer();
                stopGPS();
                save();

                setChanged();
                this.notifyObservers();

                if (DayNightApp.DO_LOG)
                    Log.i(TAG, "onLocationChanged( ): lat = " + lat + " lon = " + lon);
            }
        } catch (Exception e) {
            if (DayNightApp.DO_LOG)
                Log.e(TAG, String.format(Locale.getDefault(), "exception in onLocationChanged() - %s", e.getMessage()));
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Positioning that still waits for a fix stops with the screen; resume starts it again.
     */
    void pause() {
        // Captured before stopGPS clears mStartedGPS; swapping these lines would make resume never
        // restart.
        mResumeGPS = mStartedGPS;
        stopPositionCheckTimer();
        stopGPS();
        save();
    }

    /**
     * Restarts only if updates were running at the last pause; the flag is reset so a second
     * resume does nothing.
     */
    void resume(Context context) {
        if (mResumeGPS) {
            mResumeGPS = false;
            startGPS(context);
        }
    }

    /**
     * Writes all in-memory settings in one editor when the model or the image config is dirty. It
     * is skipped while load runs, so defaults set mid-read cannot overwrite stored values. It
     * needs init first, because it reads preferences through mContext.
     */
    void save() {
        if (mLoadingPreferences) {
            if (DayNightApp.DO_LOG)
                Log.i("DayNightApp", "not saving because loading in progress");
            return;
        }

        try {
            if (DayNightApp.DO_LOG)
                Log.i("DayNightApp", "save");

            if (mDirty || mDayNightImageConfig.isDirty()) {
                if (DayNightApp.DO_LOG)
                    Log.i("DayNightApp", "saving");

                SharedPreferences prefs = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();

                // Errors while filling the editor are logged, but what was put so far is still
                // applied below, and both dirty flags are cleared.
                try {
                    edit.putInt(PREFS_VERSION, prefsVersion);
                    edit.putBoolean(PRO_VERSION, mIsProVersion);
                    mDayNightImageConfig.save(edit);

                    edit.putBoolean(SHOW_DATETIME, mShowDateTimeFullScreen);
                    edit.putBoolean(KEEP_SCREEN_ON, mKeepScreenOn);

                    edit.putFloat(LAST_GPS_LATITUDE, (float) mLastGPSLatitude);
                    edit.putFloat(LAST_GPS_LONGITUDE, (float) mLastGPSLongitude);

                    Place currentPlace = mDayNightImageConfig.getCurrentPlace();

                    // Without a place, the previously stored CURRENT_PLACE string stays as it was.
                    if (currentPlace != null) {
                        edit.putString(CURRENT_PLACE, Base64.encodeObject(currentPlace));
                    }

                    edit.putInt(LAUNCH_COUNT_APP_REVIEW, mLaunchCountAppReview);
                } catch (Exception e) {
                    if (DayNightApp.DO_LOG)
                        Log.e("DayNightApp", String.format(Locale.getDefault(), "exception in savePreferences() - %s", e.getMessage()));
                }

                edit.apply();
                mDayNightImageConfig.setDirty(false);
                mDirty = false;
            }
        } catch (Exception e) {
            if (DayNightApp.DO_LOG)
                Log.e("DayNightApp", String.format(Locale.getDefault(), "exception in savePreferences() - %s", e.getMessage()));
        }
    }

    /**
     * Accepts a calendar in any time zone and stores the same instant as UTC, then notifies
     * observers.
     */
    void setCurrentDateTimeLocal(Calendar local) {
        this.mCurrentDateTimeUTC = localTz2utc(local);
        setChanged();
        this.notifyObservers();
    }

    void setFullScreenBackground(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt(FULLSCREEN_BACKGROUND, value);
                edit.apply();
            }
        }
    }

    /**
     * Marks the model dirty but does not save; the value is written at the next save, e.g. from
     * pause.
     */
    void setKeepScreenOn(boolean value) {
        this.mKeepScreenOn = value;
        mDirty = true;
    }

    void setMainScreenBackground(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt(MAINSCREEN_BACKGROUND, value);
                edit.apply();
            }
        }
    }

    /**
     * Unlike the other setters, this one saves immediately.
     */
    void setProVersion(boolean isProVersion) {
        this.mIsProVersion = isProVersion;
        mDirty = true;
        save();
    }

    void setShowDateTimeFullScreen(boolean value) {
        this.mShowDateTimeFullScreen = value;
        mDirty = true;
    }

    public void setSymbolFont(Typeface symbolFont) {
        this.symbolFont = symbolFont;
    }

    void setWidgetBackground(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt(WIDGET_BACKGROUND, value);
                edit.apply();
            }
        }
    }

    void setWidgetTextBackgroundColor(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt(WIDGET_TEXT_BGCOLOR, value);
                edit.apply();
            }
        }
    }

    void setWidgetTextColor(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt(WIDGET_TEXT_COLOR, value);
                edit.apply();
            }
        }
    }

    void setWidgetUpdateAlarmMinutes(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt(WIDGET_UPDATE_ALARM_MINUTES, value);
                edit.apply();
            }
        }
    }

    boolean showDateTimeFullScreen() {
        return mShowDateTimeFullScreen;
    }

    /**
     * If both providers are off and a context is given, it asks the user to open the location
     * settings instead of starting. Otherwise, if not yet started, it seeds the current place from
     * the provider's last known location or the stored fallback. It then registers for updates
     * from each obtained provider and starts a 5-second check when the config still lacks a valid
     * position.
     */
    void startGPS(Context context) {
        if (DayNightApp.DO_LOG)
            Log.i(TAG, "startGPS");

        // With a null context no dialog can be built, so the code goes on to the start branch even
        // when positioning is off.
        if (!isPositioningEnabled() && context != null) {
            // no location provider enabled
            if (!mShowingGPSAlert) {
                mShowingGPSAlert = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.GPSreceiverOFF)
                        .setPositiveButton(R.string.YES, (dialog, which) -> {
                            try {
                                mShowingGPSAlert = false;
                                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            } catch (Exception e) {
                                Log.e(TAG, String.format("exception in AlertDialog::onClick() - %s", e.getMessage()));
                            }
                        });
                builder.setNegativeButton(R.string.NO, (dialog, which) -> mShowingGPSAlert = false);
                builder.show();
            }
        } else {
            if (!mStartedGPS && mLocationManager != null) {

                // GPS is preferred for the last known location; network is used only when the GPS
                // provider was not obtained.
                String providerName = null;
                if (mGPSProvider != null) {
                    providerName = mGPSProvider.getName();
                } else if (mNetworkProvider != null) {
                    providerName = mNetworkProvider.getName();
                }

                if (providerName != null) {
                    try {
                        // A new Place replaces the config's place, so any earlier place object is
                        // dropped before updates arrive.
                        Place currentPlace = new Place();

                        Location lastKnownLocation = mLocationManager.getLastKnownLocation(providerName);
                        if (lastKnownLocation != null) {
                            double lat = lastKnownLocation.getLatitude();
                            double lon = lastKnownLocation.getLongitude();

                            currentPlace.setLatitude(lat);
                            currentPlace.setLongitude(lon);
                            mLastGPSLatitude = lat;
                            mLastGPSLongitude = lon;
                        } else {
                            currentPlace.setLatitude(mLastGPSLatitude);
                            currentPlace.setLongitude(mLastGPSLongitude);
                        }

                        mDayNightImageConfig.setCurrentPlace(currentPlace);

                        if (mGPSProvider != null) {
                            // Updates come at most every 60,000 ms and 100 m, and both providers
                            // report to this same listener.
                            mLocationManager.requestLocationUpdates(mGPSProvider.getName(), 60_000, 100.0f, this);
                            mStartedGPS = true;
                        }
                        if (mNetworkProvider != null) {
                            mLocationManager.requestLocationUpdates(mNetworkProvider.getName(), 60_000, 100.0f, this);
                            mStartedGPS = true;
                        }
                    } catch (SecurityException e) {
                        Log.e(TAG, "Failed to get position due to a security exception: " + e.getMessage());
                    }

                    // Checked after the try, so the timer still starts after a security failure
                    // when no valid position exists.
                    if (!mDayNightImageConfig.hasValidPosition()) {
                        startPositionCheckTimer(5, context);
                    }
                }
            }
        }

        if (DayNightApp.DO_LOG)
            Log.i(TAG, "startGPS - done");
    }

    /**
     * Renders with the model's own time and config; appSettingsChanged is passed through to the
     * image calculation.
     */
    Bitmap updateDayNightImage(Context context, boolean appSettingsChanged) {
        return mDayNightImage.calc(context, getCurrentDateTimeUTC(), mDayNightImageConfig, appSettingsChanged);
    }

    /**
     * Renders for an arbitrary date and config, always passing true for the settings-changed flag,
     * after logging the date through the calculator library.
     */
    Bitmap updateDayNightImage(Context context, Calendar date, ImageConfig config) {
        CelestialCalculator.DumpDate("updateDayNightImage2", date);

        return mDayNightImage.calc(context, date, config, true);
    }
}
