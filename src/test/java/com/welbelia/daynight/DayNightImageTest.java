/*
 * Renders day-night world maps with DayNightImage under various ImageConfig settings. Pixels are
 * checked against the unshaded world_map art at places computed with CelestialCalculator. at turns
 * a longitude and latitude into a pixel of a map of any size, and sum gives a brightness for
 * comparing shaded pixels with unshaded ones. The tests cover night and twilight shading, the Sun
 * and Moon markers and the Moon phase, the horizontal offset, output sizes, when calc hands back
 * its old bitmap, and dragging in TouchImageView. image always calls init before the first calc.
 */
package com.welbelia.daynight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.welbelia.lunasolcallibrary.CelestialCalculator;
import com.welbelia.lunasolcallibrary.CelestialCoordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DayNightImageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    // June solstice 2024, 18:00 UTC: the Sun stands over 90° W; the Moon is almost full, far from it
    private final Calendar solstice = utc(5, 21, 18, 0);

    /**
     * Unlike the helper in AnimationTest, month here is Calendar's 0-based index, so 5 is June;
     * the year is fixed at 2024.
     */
    private static Calendar utc(int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(2024, month, day, hour, minute);
        return c;
    }

    private DayNightImage image(DayNightImage.ImageType type) {
        DayNightImage image = new DayNightImage(type);
        image.init(context);
        return image;
    }

    private Bitmap draw(Calendar date, ImageConfig config) {
        // The last argument true forces a fresh drawing, as sizesAndRedrawRule shows, so every
        // call reflects the config as it is at that moment.
        return image(DayNightImage.ImageType.APP).calc(context, date, config, true);
    }

    /** Config with no markers and no lines. */
    private static ImageConfig plain() {
        ImageConfig config = new ImageConfig();
        config.setShowSunPosition(false);
        config.setShowMoonPosition(false);
        return config;
    }

    private static int at(Bitmap b, double lon, double lat) {
        // Longitude -180 maps to x 0, and +180 wraps back to 0 through floorMod; on a 1280-wide
        // map, lon 0 gives x 640. Latitude 90 is row 0, and -90 would land one past the last row,
        // so the row is clamped.
        int x = Math.floorMod((int) Math.floor((lon + 180.0) / 360.0 * b.getWidth()), b.getWidth());
        return b.getPixel(x, Math.min(b.getHeight() - 1, (int) ((90.0 - lat) / 180.0 * b.getHeight())));
    }

    /** The unshaded placeholder art at lon/lat. */
    private int art(double lon, double lat) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the art at its stored pixel size instead of scaling it to the
        // screen density.
        options.inScaled = false;
        return at(BitmapFactory.decodeResource(context.getResources(), R.drawable.world_map, options), lon, lat);
    }

    private static int sum(int c) {
        // Adds red, green and blue into a value from 0 to 765; darker shading lowers it.
        return ((c >> 16) & 0xFF) + ((c >> 8) & 0xFF) + (c & 0xFF);
    }

    @Test
    public void nightSideFollowsTheSun() {
        CelestialCoordinate sun = new CelestialCalculator().calcSunPosition(solstice);
        Bitmap map = draw(solstice, plain());
        // -HA is taken as the longitude and decl as the latitude of the point under the Sun; the
        // map keeps the art's exact colour there.
        assertEquals(art(-sun.HA, sun.decl), at(map, -sun.HA, sun.decl));
        // The opposite point, 180° away with negated latitude, lies in night and must be darker
        // than the art.
        int antipode = at(map, 180 - sun.HA, -sun.decl);
        assertTrue(sum(antipode) < sum(art(180 - sun.HA, -sun.decl)));
        // polar day in the Arctic, polar night in the Antarctic
        assertEquals(art(0, 80), at(map, 0, 80));
        assertTrue(sum(at(map, 0, -85)) < sum(art(0, -85)));
    }

    @Test
    public void civilTwilightDependsOnMode() {
        // On the equator 93° east of the Sun, the Sun stands about 2.8° below the horizon.
        CelestialCoordinate sun = new CelestialCalculator().calcSunPosition(solstice);
        double lon = 93 - sun.HA;
        ImageConfig config = plain();
        int discrete = at(draw(solstice, config), lon, 0);
        config.setTwilightMode(ImageConfig.TWILIGHT_MODE.CONTINUOUS);
        int continuous = at(draw(solstice, config), lon, 0);
        config.setShowTwilight(false);
        int night = at(draw(solstice, config), lon, 0);
        int day = art(lon, 0);
        // Discrete and continuous twilight give different pixels. Both must lie in brightness
        // between night with twilight off and the unshaded art.
        assertNotEquals(discrete, continuous);
        for (int twilight : new int[]{discrete, continuous}) {
            assertTrue(sum(night) < sum(twilight) && sum(twilight) < sum(day));
        }
    }

    @Test
    public void markersFollowTheirOptions() {
        CelestialCalculator calculator = new CelestialCalculator();
        CelestialCoordinate sun = calculator.calcSunPosition(solstice);
        CelestialCoordinate moon = calculator.calcMoonPosition(solstice);
        ImageConfig config = plain();
        Bitmap none = draw(solstice, config);
        config.setShowSunPosition(true);
        Bitmap withSun = draw(solstice, config);
        // Each marker changes only its own place: turning on the Sun marker alters the subsolar
        // pixel but leaves the Moon's pixel as it was.
        assertNotEquals(at(none, -sun.HA, sun.decl), at(withSun, -sun.HA, sun.decl));
        assertEquals(at(none, -moon.HA, moon.decl), at(withSun, -moon.HA, moon.decl));
        config.setShowMoonPosition(true);
        assertNotEquals(at(none, -moon.HA, moon.decl), at(draw(solstice, config), -moon.HA, moon.decl));

        // First quarter: only the right (east) half of the Moon marker is lit when the phase shows.
        Calendar quarter = utc(5, 14, 5, 18);
        moon = calculator.calcMoonPosition(quarter);
        double d = 3.0 * 360.0 / 1280;   // three pixels of the APP map, inside the marker
        Bitmap phase = draw(quarter, config);
        config.setShowMoonPhase(false);
        Bitmap full = draw(quarter, config);
        // Without phase shading, the two sides of the Moon marker match. With it, the east side at
        // +d keeps that colour and the west side at -d is darker.
        assertEquals(at(full, -moon.HA - d, moon.decl), at(full, -moon.HA + d, moon.decl));
        assertEquals(at(full, -moon.HA + d, moon.decl), at(phase, -moon.HA + d, moon.decl));
        assertTrue(sum(at(phase, -moon.HA - d, moon.decl)) < sum(at(phase, -moon.HA + d, moon.decl)));
    }

    @Test
    public void offsetShiftsTheWholeMap() {
        ImageConfig config = new ImageConfig();
        config.setShowEquator(true);
        DayNightImage image = image(DayNightImage.ImageType.GIF_SMALL);
        int[] plainMap = new int[640 * 320];
        image.calc(context, solstice, config, true).getPixels(plainMap, 0, 640, 0, 0, 640, 320);
        // 0.2 of the 640-pixel width is 128 pixels, so at column x the shifted map shows the plain
        // map's column x + 128, wrapped; column 600 shows column 88.
        config.setXScreenOffsetPercent(0.2f);
        int[] shifted = new int[640 * 320];
        image.calc(context, solstice, config, true).getPixels(shifted, 0, 640, 0, 0, 640, 320);
        int[] expected = new int[640 * 320];
        for (int i = 0; i < expected.length; i++) {
            // i - i % 640 is the start of the row and i % 640 the column within it.
            expected[i] = plainMap[i - i % 640 + (i % 640 + 128) % 640];
        }
        assertArrayEquals(expected, shifted);
    }

    @Test
    public void sizesAndRedrawRule() {
        int[][] sizes = {{640, 320}, {1280, 640}, {1920, 960}};
        DayNightImage.ImageType[] gifs = {DayNightImage.ImageType.GIF_SMALL,
                DayNightImage.ImageType.GIF_MEDIUM, DayNightImage.ImageType.GIF_LARGE};
        for (int i = 0; i < gifs.length; i++) {
            // GIF_SMALL, GIF_MEDIUM and GIF_LARGE give 640 × 320, 1280 × 640 and 1920 × 960.
            Bitmap b = image(gifs[i]).calc(context, solstice, new ImageConfig(), true);
            assertArrayEquals(sizes[i], new int[]{b.getWidth(), b.getHeight()});
        }
        DayNightImage image = image(DayNightImage.ImageType.WIDGET);
        ImageConfig config = new ImageConfig();
        Bitmap first = image.calc(context, solstice, config, false);
        // The WIDGET size itself is not checked, only its 2:1 shape.
        assertEquals(first.getWidth(), 2 * first.getHeight());
        // With redraw false, an equal instant and an unchanged config return the very same Bitmap
        // object; with true, a new one is made even though nothing changed.
        assertSame(first, image.calc(context, utc(5, 21, 18, 0), config, false));
        assertNotSame(first, image.calc(context, solstice, config, true));
        Bitmap second = image.getBitmap();
        // An instant one minute later, or a changed config, also gives a new bitmap; getBitmap
        // fetches the current one before each of these checks.
        assertNotSame(second, image.calc(context, utc(5, 21, 18, 1), config, false));
        second = image.getBitmap();
        config.setShowEquator(true);
        assertNotSame(second, image.calc(context, utc(5, 21, 18, 1), config, false));
    }

    @Test
    public void dragMovesTheMap() {
        DayNightImage image = image(DayNightImage.ImageType.APP);
        ImageConfig config = new ImageConfig();
        TouchImageView view = new TouchImageView(context);
        view.setDayNightImage(image, config);
        Bitmap before = image.calc(context, solstice, config, true);
        // Measuring and laying out at 640 × 320 gives the view its shown size before the touch
        // events arrive.
        view.setImageBitmap(before);
        // the 1280 px map shown 640 px wide: a 64 px drag to the right is a tenth of the map
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 320);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        // 64 view pixels to the right are 128 pixels of the 1280-wide map, a tenth of its width,
        // which is stored as an offset of -0.1.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 364, 100, 0));
        assertEquals(-0.1f, config.getXScreenOffsetPercent(), 1e-5f);
        Bitmap after = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertNotSame(before, after);
        // The pixel at x 500 moves 128 map pixels to the right, to x 628.
        assertEquals(before.getPixel(500, 200), after.getPixel(628, 200));
    }
}
