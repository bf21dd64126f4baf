/*
 * Holds the user-changeable display settings for the day/night image: the no-argument constructor
 * sets defaults, and the copy constructor duplicates an existing set. Every setter except
 * setCurrentPlace and setDirty raises the dirty flag. load reads each value from SharedPreferences
 * through those setters and then clears the flag; save writes all values plus HAS_SAVED_CONFIG to
 * an editor only while the flag is raised, then clears it, and leaves committing the editor to the
 * caller. The current place sits alongside the settings, but neither load nor save touches it.
 */
package com.welbelia.daynight;

import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * ImageConfig stores all configuration parameters which the user can change.
 */

class ImageConfig {

    /**
     * Preference keys; renaming one makes load miss the stored value and fall back to its default.
     */
    private static final String SHOW_EQUATOR = "SHOW_EQUATOR";
    private static final String SHOW_TROPICS = "SHOW_TROPICS";
    private static final String SHOW_SUN_POSITION = "SHOW_SUN";
    private static final String SHOW_MOON_POSITION = "SHOW_MOON";
    private static final String SHOW_MOON_PHASE = "SHOW_MOON_PHASE";
    private static final String SHOW_TWILIGHT = "SHOW_TWILIGHT";
    private static final String TWILIGHT_MODE_ID = "TWILIGHT_MODE";
    private static final String SHOW_CURRENT_PLACE = "SHOW_CURRENT_PLACE";
    private static final String SHOW_DATE = "SHOW_DATE";
    private static final String SHOW_TIME = "SHOW_TIME";
    private static final String CENTER_MAP = "CENTER_MAP";
    private static final String X_SCREEN_OFFSET_PERCENT = "X_SCREEN_OFFSET_PERCENT";
    /**
     * Package-visible, unlike the other keys; load never reads it, while save writes true under it
     * each time it writes the settings.
     */
    static final String HAS_SAVED_CONFIG = "HAS_SAVED_CONFIG";

    private boolean showEquator;
    private boolean showTropics;
    private boolean showSunPosition;
    private boolean showMoonPosition;
    private boolean showMoonPhase;
    private boolean showTwilight;
    private TWILIGHT_MODE twilightMode;
    private boolean showCurrentPlace;
    private boolean showDate;
    private boolean showTime;
    /**
     * Not assigned in the no-argument constructor, so a fresh instance starts uncentred with a
     * zero offset.
     */
    private boolean centerMap = false;
    private float XScreenOffsetPercent = 0.0f;

    /**
     * Raised by the setters and cleared by load and save; the copy constructor does not copy it,
     * so a copy always starts clean.
     */
    private boolean dirty = false;

    private Place currentPlace;

    /**
     * The integer value, not the enum name, is what save stores and load reads back.
     */
    public enum TWILIGHT_MODE {
        CONTINUOUS(0),
        DISCRETE(1);

        private final int value;
        /**
         * Reverse lookup from stored integer to constant, filled once by the static block below.
         */
        private static final HashMap<Integer, TWILIGHT_MODE> map = new HashMap<>();

        TWILIGHT_MODE(int value) {
            this.value = value;
        }

        static {
            for (TWILIGHT_MODE twilightMode : TWILIGHT_MODE.values()) {
                map.put(twilightMode.value, twilightMode);
            }
        }

        public int getValue() {
            return value;
        }

        /**
         * Overloads the built-in valueOf(String) with an integer lookup; an unknown integer such
         * as 2 yields null.
         */
        public static TWILIGHT_MODE valueOf(int twilightModeValue) {
            return map.get(twilightModeValue);
        }
    }

    /**
     * Constructor. Set default configuration parameters.
     */

    ImageConfig() {
        showEquator = false;
        showTropics = false;
        showSunPosition = true;
        showMoonPosition = true;
        showMoonPhase = true;
        showTwilight = true;
        // load falls back to CONTINUOUS instead when no mode is stored.
        twilightMode = TWILIGHT_MODE.DISCRETE;
        showCurrentPlace = false;
        showDate = true;
        showTime = true;
    }

    /**
     * Copy constructor.
     *
     * @param source Instance of ImageConfig to copy from.
     */

    ImageConfig(ImageConfig source) {
        showEquator = source.showEquator;
        showTropics = source.showTropics;
        showSunPosition = source.showSunPosition;
        showMoonPosition = source.showMoonPosition;
        showMoonPhase = source.showMoonPhase;
        showTwilight = source.showTwilight;
        twilightMode = source.twilightMode;
        showCurrentPlace = source.showCurrentPlace;
        showDate = source.showDate;
        showTime = source.showTime;
        centerMap = source.centerMap;
        XScreenOffsetPercent = source.XScreenOffsetPercent;

        // Shares the same Place object with the source instead of copying it.
        currentPlace = source.currentPlace;
    }


    boolean isDirty() {
        return dirty;
    }

    boolean isShowCurrentPlace() {
        return showCurrentPlace;
    }

    boolean isShowDate() {
        return showDate;
    }

    Place getCurrentPlace() {
        return currentPlace;
    }

    boolean isShowEquator() {
        return showEquator;
    }

    boolean isShowMoonPhase() {
        return showMoonPhase;
    }

    boolean isShowMoonPosition() {
        return showMoonPosition;
    }

    boolean isShowSunPosition() {
        return showSunPosition;
    }

    boolean isShowTime() {
        return showTime;
    }

    boolean isShowTropics() {
        return showTropics;
    }

    boolean isShowTwilight() {
        return showTwilight;
    }


    TWILIGHT_MODE getTwilightMode() {
        return twilightMode;
    }

    boolean centerMap() {
        return centerMap;
    }

    float getXScreenOffsetPercent() {
        return XScreenOffsetPercent;
    }

    void setCurrentPlace(Place p) {
        currentPlace = p;
    }

    boolean hasValidPosition() {
        // A place whose latitude or longitude is exactly 0.0 counts as having no position, e.g.
        // any point on the equator.
        return (currentPlace != null && currentPlace.getLatitude() != 0.0 && currentPlace.getLongitude() != 0.0);
    }

    void setDirty(boolean d) {
        dirty = d;
    }

    void setShowCurrentPlace(boolean showCurrentPlace) {
        this.showCurrentPlace = showCurrentPlace;
        setDirty(true);
    }

    void setShowDate(boolean showDate) {
        this.showDate = showDate;
        setDirty(true);
    }

    void setShowEquator(boolean showEquator) {
        this.showEquator = showEquator;
        setDirty(true);
    }

    void setShowMoonPhase(boolean showMoonPhase) {
        this.showMoonPhase = showMoonPhase;
        setDirty(true);
    }

    void setShowMoonPosition(boolean showMoonPosition) {
        this.showMoonPosition = showMoonPosition;
        setDirty(true);
    }

    void setShowSunPosition(boolean showSunPosition) {
        this.showSunPosition = showSunPosition;
        setDirty(true);
    }

    void setShowTime(boolean showTime) {
        this.showTime = showTime;
        setDirty(true);
    }

    void setShowTropics(boolean showTropics) {
        this.showTropics = showTropics;
        setDirty(true);
    }

    void setShowTwilight(boolean showTwilight) {
        this.showTwilight = showTwilight;
        setDirty(true);
    }

    void setTwilightMode(TWILIGHT_MODE mode) {
        this.twilightMode = mode;
        setDirty(true);
    }

    void setCenterMap(boolean centerMap) {
        // The offset is recomputed only when centering is switched on and a place is known;
        // otherwise the previous offset stays. Longitude 90 gives 90 * 50 / 180 / 100 = 0.25, and
        // longitude -180 gives -0.5.
        if (currentPlace != null && centerMap) {
            XScreenOffsetPercent = (float) currentPlace.getLongitude() * 50.0f / 180.0f / 100.0f;
        }
        this.centerMap = centerMap;
        setDirty(true);
    }

    void setXScreenOffsetPercent(float XScreenOffsetPercent) {
        this.XScreenOffsetPercent = XScreenOffsetPercent;
        setDirty(true);
    }

    /**
     * Read configuration parameters from the SharedPreferences.
     *
     * @param sp Instance of SharedPreferences.
     */
    void load(SharedPreferences sp) {
        // Each value goes through its setter, which raises the dirty flag; the flag is cleared at
        // the end. Missing keys fall back to the constructor defaults, except the twilight mode
        // (CONTINUOUS) and centering (true).
        setShowSunPosition(sp.getBoolean(SHOW_SUN_POSITION, true));
        setShowMoonPosition(sp.getBoolean(SHOW_MOON_POSITION, true));
        setShowMoonPhase(sp.getBoolean(SHOW_MOON_PHASE, true));
        setShowEquator(sp.getBoolean(SHOW_EQUATOR, false));
        setShowTropics(sp.getBoolean(SHOW_TROPICS, false));
        setShowTwilight(sp.getBoolean(SHOW_TWILIGHT, true));
        setTwilightMode(TWILIGHT_MODE.valueOf(sp.getInt(TWILIGHT_MODE_ID, TWILIGHT_MODE.CONTINUOUS.getValue())));
        setShowCurrentPlace(sp.getBoolean(SHOW_CURRENT_PLACE, false));
        setShowDate(sp.getBoolean(SHOW_DATE, true));
        setShowTime(sp.getBoolean(SHOW_TIME, true));
        // The stored offset must be set before setCenterMap: when centering is on and a place is
        // already set, the offset is then recomputed from the place's longitude and replaces the
        // stored value.
        setXScreenOffsetPercent(sp.getFloat(X_SCREEN_OFFSET_PERCENT, 0.0f));
        setCenterMap(sp.getBoolean(CENTER_MAP, true));
        // Clearing the flag keeps freshly loaded values from being written straight back by the
        // next save.
        setDirty(false);
    }

    /**
     * Write configuration parameters to the SharedPreference Editor.
     *
     * @param editor Instance of SharedPreferences Editor.
     */
    void save(SharedPreferences.Editor editor) {
        // With no change since the last load or save, nothing is put into the editor.
        if (isDirty()) {
            editor.putBoolean(SHOW_SUN_POSITION, isShowSunPosition());
            editor.putBoolean(SHOW_MOON_POSITION, isShowMoonPosition());
            editor.putBoolean(SHOW_MOON_PHASE, isShowMoonPhase());
            editor.putBoolean(SHOW_EQUATOR, isShowEquator());
            editor.putBoolean(SHOW_TROPICS, isShowTropics());
            editor.putBoolean(SHOW_TWILIGHT, isShowTwilight());
            editor.putInt(TWILIGHT_MODE_ID, getTwilightMode().getValue());
            editor.putBoolean(SHOW_CURRENT_PLACE, isShowCurrentPlace());
            editor.putBoolean(SHOW_DATE, isShowDate());
            editor.putBoolean(SHOW_TIME, isShowTime());
            editor.putFloat(X_SCREEN_OFFSET_PERCENT, getXScreenOffsetPercent());
            editor.putBoolean(CENTER_MAP, centerMap());

            // Written together with the settings, so any stored value set under this key comes
            // from a save.
            editor.putBoolean(HAS_SAVED_CONFIG, true);

            // Clearing the flag means a second save with no changes in between writes nothing.
            setDirty(false);
        }
    }
}
