/*
 * Renders the map once per change. calc compares a string key of the config and the current minute
 * with the last call. On a change it fills a brightness table, precomputes hour-angle cosines and
 * art columns for every column, shades each art pixel by the Sun's altitude there, and draws
 * overlays on a new bitmap. init must run before calc, because calc samples the art array it
 * loads. The pixel, cosine and column buffers are reused across calls, and calc's synchronized
 * keeps calls from overlapping.
 */
package com.welbelia.daynight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import com.welbelia.lunasolcallibrary.CelestialCalculator;
import com.welbelia.lunasolcallibrary.CelestialCoordinate;
import com.welbelia.lunasolcallibrary.CelestialMoonDetails;

import java.util.Calendar;

/**
 * Draws the equirectangular world map for an instant: the night side darkened from the Sun's
 * position (with discrete or continuous twilight), the Sun, Moon and current place markers, the
 * equator and the tropics, the whole map shifted by the config's X screen offset.
 */
class DayNightImage {

    private static final String TAG = "DayNightImage";
    // Brightness of the night side relative to the day side.
    private static final double NIGHT_BRIGHTNESS = 0.35;
    // Sine of the Sun's altitude is looked up in steps of 1 / LUT_HALF.
    private static final int LUT_HALF = 2048;
    private static final double TROPIC_LATITUDE = 23.44;
    /**
     * Half the mean synodic month in days; a Moon age beyond it takes the waning branch.
     */
    private static final double HALF_SYNODIC_MONTH = 29.53058868 / 2.0;

    /**
     * Every size is 2:1, so a pixel covers the same angle across and down: 1280 by 640 gives
     * 0.28125° both ways.
     */
    enum ImageType {
        APP(1280, 640),
        WIDGET(800, 400),
        GIF_SMALL(640, 320),
        GIF_MEDIUM(1280, 640),
        GIF_LARGE(1920, 960);

        final int width;
        final int height;

        ImageType(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Draws around the origin; drawMarker translates the canvas there first.
     */
    private interface Marker {
        void draw(Canvas canvas);
    }

    private final int mWidth;
    private final int mHeight;
    private final CelestialCalculator mCalculator = new CelestialCalculator();
    /**
     * Reused buffer of mWidth × mHeight ARGB pixels, copied into a new Bitmap on each draw.
     */
    private final int[] mPixels;
    /**
     * Index i stands for sin(altitude) = i / LUT_HALF - 1, so index 0 is -1, 2048 is 0 and 4096 is
     * +1; the extra entry holds exactly +1.
     */
    private final int[] mLut = new int[2 * LUT_HALF + 1];
    private final double[] mCosHourAngle;
    private final int[] mArtColumn;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] mArt;
    private int mArtWidth;
    private int mArtHeight;
    private int mShift;
    /**
     * Each draw makes a new bitmap, so one returned earlier is not changed by later draws.
     */
    private Bitmap mBitmap;
    private Calendar mDate;
    /**
     * The config values of the last draw joined into one string; any difference in it forces a
     * redraw.
     */
    private String mConfigKey;

    DayNightImage(ImageType type) {
        mWidth = type.width;
        mHeight = type.height;
        mPixels = new int[mWidth * mHeight];
        mCosHourAngle = new double[mWidth];
        mArtColumn = new int[mWidth];
    }

    /**
     * Loads the base map art at its own size; calc samples it for every pixel.
     */
    void init(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the resource at its own pixel size instead of scaling it for the screen density,
        // so the art indices cover its real pixels.
        options.inScaled = false;
        Bitmap art = BitmapFactory.decodeResource(context.getResources(), R.drawable.world_map, options);
        mArtWidth = art.getWidth();
        mArtHeight = art.getHeight();
        mArt = new int[mArtWidth * mArtHeight];
        art.getPixels(mArt, 0, mArtWidth, 0, 0, mArtWidth, mArtHeight);
    }

    Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * The date of the last drawn map, for redrawing it with a changed config.
     */
    Calendar getDate() {
        return mDate;
    }

    /**
     * Draws the map for dateUtc (a UTC calendar). Without appSettingsChanged the previous bitmap is
     * returned while neither the minute nor the config changed since.
     */
    synchronized Bitmap calc(Context context, Calendar dateUtc, ImageConfig config, boolean appSettingsChanged) {
        Place place = config.getCurrentPlace();
        String key = config.isShowEquator() + " " + config.isShowTropics() + " " + config.isShowSunPosition()
                + " " + config.isShowMoonPosition() + " " + config.isShowMoonPhase() + " " + config.isShowTwilight()
                + " " + config.getTwilightMode() + " " + config.isShowCurrentPlace() + " " + config.getXScreenOffsetPercent()
                + (place == null ? "" : " " + place.getLatitude() + " " + place.getLongitude());
        // Minutes are compared as epoch minutes, so 12:00:01 and 12:00:59 reuse the bitmap, but
        // 12:00:59 and 12:01:00 do not.
        if (!appSettingsChanged && mBitmap != null && key.equals(mConfigKey)
                && mDate.getTimeInMillis() / 60000 == dateUtc.getTimeInMillis() / 60000) {
            return mBitmap;
        }
        long start = System.currentTimeMillis();
        mConfigKey = key;
        // Cloned so that later changes to the caller's calendar do not change what getDate
        // returns.
        mDate = (Calendar) dateUtc.clone();

        CelestialCoordinate sun = mCalculator.calcSunPosition(dateUtc);
        // Rebuilt on every draw, because the twilight switch and mode are part of the key.
        fillLut(config);
        // Output column x shows the map column x + mShift, so that an offset of
        // longitude * 0.5 / 180 brings that longitude to the middle.
        mShift = Math.round(config.getXScreenOffsetPercent() * mWidth);
        for (int x = 0; x < mWidth; x++) {
            // floorMod keeps the column in 0..mWidth-1 for negative offsets too: x 0 with shift
            // -320 gives 960.
            int column = Math.floorMod(x + mShift, mWidth);
            // Longitude of the column's centre: column 0 of 1280 is about -179.86°.
            double lon = (column + 0.5) * 360.0 / mWidth - 180.0;
            // The sub-solar longitude is minus the Sun's Greenwich hour angle.
            mCosHourAngle[x] = Math.cos(Math.toRadians(lon + sun.HA));
            // Integer division rounds down: with an art width of 2048, column 1279 of 1280 takes
            // art column 2046.
            mArtColumn[x] = column * mArtWidth / mWidth;
        }
        double sinDecl = Math.sin(Math.toRadians(sun.decl));
        double cosDecl = Math.cos(Math.toRadians(sun.decl));
        for (int y = 0; y < mHeight; y++) {
            // Latitude of the row's centre, so row 0 sits just under +90° and the last row just
            // above -90°.
            double lat = Math.toRadians(90.0 - (y + 0.5) * 180.0 / mHeight);
            // sin(altitude) = sin(lat) sin(decl) + cos(lat) cos(decl) cos(hour angle)
            double sinLatSinDecl = Math.sin(lat) * sinDecl;
            double cosLatCosDecl = Math.cos(lat) * cosDecl;
            // The art row is picked by integer division first and then turned into the offset of
            // that row's first pixel.
            int artRow = y * mArtHeight / mHeight * mArtWidth;
            int row = y * mWidth;
            for (int x = 0; x < mWidth; x++) {
                int color = mArt[artRow + mArtColumn[x]];
                // sin(altitude) lies in -1..1, so the index runs from 0 to 4096; the Sun straight
                // overhead gives exactly 4096.
                int shade = mLut[(int) ((sinLatSinDecl + cosLatCosDecl * mCosHourAngle[x] + 1.0) * LUT_HALF)];
                // At full brightness the art colour is kept as it is. Otherwise each channel is
                // scaled by shade/256 with alpha forced opaque, so red 200 at the night shade 90
                // becomes 70.
                mPixels[row + x] = shade == 256 ? color : 0xFF000000
                        | (((color >> 16) & 0xFF) * shade >> 8) << 16
                        | (((color >> 8) & 0xFF) * shade >> 8) << 8
                        | ((color & 0xFF) * shade >> 8);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        // Overlays are drawn after the pixels are set, so they are never darkened.
        drawOverlays(new Canvas(bitmap), dateUtc, config, sun);
        mBitmap = bitmap;

        if (DayNightApp.DO_LOG)
            Log.i(TAG, "calc " + mWidth + "x" + mHeight + ": " + (System.currentTimeMillis() - start) + " ms");
        return mBitmap;
    }

    /**
     * Brightness (0..256) by the sine of the Sun's altitude: 1 by day, NIGHT_BRIGHTNESS below
     * -18°, between them civil, nautical and astronomical twilight in steps or as a ramp.
     */
    private void fillLut(ImageConfig config) {
        boolean discrete = config.getTwilightMode() == ImageConfig.TWILIGHT_MODE.DISCRETE;
        for (int i = 0; i < mLut.length; i++) {
            // Altitude for the index: index 1024 gives sine -0.5, which is -30°.
            double altitude = Math.toDegrees(Math.asin((double) i / LUT_HALF - 1.0));
            double darkness;
            if (altitude >= 0) {
                darkness = 0;
            } else if (!config.isShowTwilight()) {
                darkness = 1;
            } else if (discrete) {
                // Each started 6° below the horizon adds a quarter: -7° gives ceil(1.17) = 2,
                // darkness 0.5; -18° still gives 0.75, and full night begins below that.
                darkness = Math.min(4.0, Math.ceil(-altitude / 6.0)) / 4.0;
            } else {
                // Linear from the horizon down to -18°: -9° gives darkness 0.5.
                darkness = Math.min(1.0, -altitude / 18.0);
            }
            // Darkness 0 gives exactly 256, which lets calc skip the multiply; darkness 1 gives
            // 89.6, rounded to 90.
            mLut[i] = (int) Math.round(256 * (1.0 - darkness * (1.0 - NIGHT_BRIGHTNESS)));
        }
    }

    private void drawOverlays(Canvas canvas, Calendar dateUtc, ImageConfig config, CelestialCoordinate sun) {
        // Sizes follow the image: the marker radius is 1% of the width (12.8 px at 1280), and the
        // line width is 2 px at 640 rows, never below 1.
        final float r = mWidth / 100f;
        mPaint.setStrokeWidth(Math.max(1f, mHeight / 320f));
        if (config.isShowEquator()) {
            mPaint.setColor(0xFFE03030);
            canvas.drawLine(0, mHeight / 2f, mWidth, mHeight / 2f, mPaint);
        }
        if (config.isShowTropics()) {
            mPaint.setColor(0xFFFF9900);
            for (double lat : new double[]{TROPIC_LATITUDE, -TROPIC_LATITUDE}) {
                // Row from latitude, so 23.44° at height 640 lies near y 236.7.
                float y = (float) ((90.0 - lat) / 180.0 * mHeight);
                canvas.drawLine(0, y, mWidth, y, mPaint);
            }
        }
        if (config.isShowSunPosition()) {
            // Longitude -HA puts the Sun marker at the point where the shading in calc is
            // brightest.
            drawMarker(canvas, -sun.HA, sun.decl, c -> {
                disc(c, r, 0xFFFFEE00, Paint.Style.FILL);
                disc(c, r, 0xFFFF8800, Paint.Style.STROKE);
            });
        }
        if (config.isShowMoonPosition()) {
            CelestialCoordinate moon = mCalculator.calcMoonPosition(dateUtc);
            // Details are computed only when the phase is shown; null selects the plain light
            // disc.
            CelestialMoonDetails details = config.isShowMoonPhase() ? mCalculator.calcMoonDetails(dateUtc) : null;
            drawMarker(canvas, -moon.HA, moon.decl, c -> {
                if (details == null) {
                    disc(c, r, 0xFFF0F0F0, Paint.Style.FILL);
                } else {
                    // A dark full disc first, so the unlit part shows wherever the lit path does
                    // not cover it.
                    disc(c, r, 0xFF404040, Paint.Style.FILL);
                    // Lit on the right while waxing, as seen from the north. The terminator is a
                    // half ellipse bulging into the lit half when gibbous, into the dark when not.
                    if (details.age > HALF_SYNODIC_MONTH) {
                        // Mirrors around the marker centre to put the lit side on the left;
                        // drawMarker's restore undoes the mirror for the next copy.
                        c.scale(-1, 1);
                    }
                    // Half-width of the terminator ellipse: visibility 0.5 gives 0, a straight
                    // edge; 0 or 1 gives r; 0.75 gives r/2.
                    float rx = (float) Math.abs(1.0 - 2.0 * details.visibility) * r;
                    Path lit = new Path();
                    // The path runs down the right rim and then back up along the ellipse: sweep
                    // +180 passes its left side for a gibbous shape, -180 its right side for a
                    // crescent.
                    lit.arcTo(new RectF(-r, -r, r, r), -90, 180);
                    lit.arcTo(new RectF(-rx, -r, rx, r), 90, details.visibility > 0.5 ? 180 : -180);
                    lit.close();
                    mPaint.setColor(0xFFF0F0F0);
                    mPaint.setStyle(Paint.Style.FILL);
                    c.drawPath(lit, mPaint);
                }
                disc(c, r, 0xFF808080, Paint.Style.STROKE);
            });
        }
        // hasValidPosition is checked before the place's coordinates are read.
        if (config.isShowCurrentPlace() && config.hasValidPosition()) {
            Place place = config.getCurrentPlace();
            drawMarker(canvas, place.getLongitude(), place.getLatitude(), c -> {
                disc(c, r * 0.6f, 0xFFFF00FF, Paint.Style.FILL);
                disc(c, r * 0.6f, 0xFFFFFFFF, Paint.Style.STROKE);
            });
        }
    }

    /**
     * Draws at the origin, so it relies on drawMarker's translation; it also changes the shared
     * paint's colour and style.
     */
    private void disc(Canvas canvas, float r, int color, Paint.Style style) {
        mPaint.setColor(color);
        mPaint.setStyle(style);
        canvas.drawCircle(0, 0, r, mPaint);
    }

    /**
     * Draws the marker centred at lon/lat of the shifted map, repeated one width to either side
     * so that a marker at the edge shows on both.
     */
    private void drawMarker(Canvas canvas, double lon, double lat, Marker marker) {
        // Works in sixteenths of a pixel so the wrap can use integer floorMod while keeping
        // sub-pixel precision. Longitude 0 at width 1280 with shift 320 gives 640 - 320 = 320,
        // where calc shades that longitude.
        double x = Math.floorMod(Math.round((lon + 180.0) / 360.0 * mWidth * 16) - mShift * 16L, mWidth * 16L) / 16.0;
        float y = (float) ((90.0 - lat) / 180.0 * mHeight);
        // Copies at -width, 0 and +width; copies off the canvas draw nothing, and a marker within
        // r of an edge shows partly on both sides.
        for (int k = -1; k <= 1; k++) {
            // save and restore undo the translate and any scale the marker applies.
            canvas.save();
            canvas.translate((float) (x + k * mWidth), y);
            marker.draw(canvas);
            canvas.restore();
        }
    }
}
