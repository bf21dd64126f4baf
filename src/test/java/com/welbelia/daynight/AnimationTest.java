/*
 * Robolectric tests drive AnimationActivity through its own views and dialogs: each test first
 * writes the animation settings into the "AnimationConfig" preferences and then builds the
 * activity, so the screen starts from those values. The tests cover playback, the step interval
 * and duration pickers, the start and end date and time pickers, and GIF export with its
 * permission prompt, cancelling and failure. Work on AsyncTask threads is awaited through
 * finishBackgroundWork or nextLabel, both of which idle the main looper so that what the worker
 * posts is applied to the views. One test changes the default time zone and restores it in a
 * finally block.
 */
package com.welbelia.daynight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.Element;

import java.io.File;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
    private static final long HOUR = 3600000L;

    /**
     * Returns epoch milliseconds for a whole hour in UTC, taking a 1-based month and passing month
     * - 1 to Calendar; utc(2024, 1, 1, 0) sets Calendar month 0 and yields 1704067200000. The
     * explicit UTC zone keeps the result fixed when a test changes the default zone.
     */
    private static long utc(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() resets every field, including seconds and milliseconds, which set(year, month,
        // day, hour, minute) leaves untouched; without it the result would carry the current
        // clock's seconds.
        c.clear();
        c.set(year, month - 1, day, hour, 0);
        return c.getTimeInMillis();
    }

    /** Stores the animation settings (shown in UTC), then starts the screen as Android does. */
    private static AnimationActivity launch(int stepHours, long start, long end) {
        // commit() writes synchronously, so the values are stored before the activity built below
        // reads them; the 500 ms step duration is what later shows as "0.5 s".
        RuntimeEnvironment.getApplication().getSharedPreferences("AnimationConfig", Context.MODE_PRIVATE).edit()
                .putBoolean("USE_UTC", true).putInt("STEP_INTERVAL_H", stepHours).putInt("STEP_DURATION_MS", 500)
                .putLong("START_DATE_TIME", start).putLong("END_DATE_TIME", end).commit();
        // setup() takes the activity through create, start and resume, so its views are filled in
        // before the test reads them.
        return Robolectric.buildActivity(AnimationActivity.class).setup().get();
    }

    /** Lets the background work queued so far finish and runs what it posted to the main thread. */
    private static void finishBackgroundWork() throws InterruptedException {
        // The latch opens only when a marker job, queued behind all earlier background jobs, has
        // run.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown); // AsyncTask.execute runs one job after the other
        // Main-looper messages are run every 20 ms during the wait, so results that jobs post to
        // the main thread are handled while they work and not only at the end.
        while (!done.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle runs anything posted between the final check and the latch opening.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AnimationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the world map's current bitmap; the cast assumes the image view holds a
     * BitmapDrawable.
     */
    private static Bitmap map(AnimationActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.WorldImageView)).getDrawable()).getBitmap();
    }

    /** Runs what the worker posts until the date label changes, and returns the new text. */
    private static String nextLabel(AnimationActivity activity, String shown) throws InterruptedException {
        // The worker runs on a real thread, so this waits in wall-clock time, polling every 50 ms
        // for up to 30 s and idling the main looper each round.
        for (long until = System.currentTimeMillis() + 30000; System.currentTimeMillis() < until; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            String now = text(activity, R.id.textViewDateTime);
            if (!now.equals(shown)) {
                return now;
            }
        }
        throw new AssertionError("no new frame after " + shown);
    }

    /** Sets a picker as a user's swipe does, telling its listener. */
    private static void pick(Dialog dialog, int pickerId, int value) {
        // setValueInternal(value, true) is NumberPicker's hidden setter with notification switched
        // on, so the dialog's value-change listener fires as it would on a swipe.
        ReflectionHelpers.callInstanceMethod(dialog.findViewById(pickerId), "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    @Test
    public void playShowsChangingFramesThenPauseAndStopReturnToSettings() throws Exception {
        // 6-hour steps across a year give many frames, enough for three distinct labels to appear
        // well before the run ends.
        AnimationActivity activity = launch(6, utc(2024, 1, 1, 0), utc(2025, 1, 1, 0));
        View play = activity.findViewById(R.id.startAnimation);
        View pause = activity.findViewById(R.id.pauseAnimation);
        // Kept to check below that playback changes the map and that stopping restores it.
        Bitmap first = map(activity);

        play.performClick();
        // While playing, the start button shows the stop icon, pause appears, and the settings and
        // action bar are hidden.
        assertEquals(activity.getString(R.string.icon_stop), text(activity, R.id.startAnimation));
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.animation_settings).getVisibility());
        assertFalse(activity.getActionBar().isShowing());
        Set<String> shown = new HashSet<>();
        // Collects distinct date labels until three have been seen or 30 s pass.
        for (long until = System.currentTimeMillis() + 30000; shown.size() < 3 && System.currentTimeMillis() < until; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown.add(text(activity, R.id.textViewDateTime));
        }
        assertTrue(shown.toString(), shown.size() >= 3);
        assertFalse(first.sameAs(map(activity)));

        // Stop is pressed while paused, to check that stopping works from the paused state.
        pause.performClick();
        assertEquals(activity.getString(R.string.icon_play), text(activity, R.id.pauseAnimation));
        play.performClick();
        // Waits for the worker to end before checking the restored screen.
        finishBackgroundWork();
        assertEquals(activity.getString(R.string.icon_play), text(activity, R.id.startAnimation));
        assertEquals(View.GONE, pause.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.animation_settings).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.createAnimatedGIF).getVisibility());
        assertTrue(activity.getActionBar().isShowing());
        // After stop the map is back to the very first frame.
        assertTrue(first.sameAs(map(activity)));
    }

    @Test
    public void stopAndPlayWithinAStepStartAgainFromTheStart() throws Exception {
        // 24-hour steps keep the labels of consecutive frames distinct.
        AnimationActivity activity = launch(24, utc(2024, 1, 1, 0), utc(2025, 1, 1, 0));
        activity.findViewById(R.id.stepDuration).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog, R.id.duration_picker, 7); // 2 s a frame
        dialog.findViewById(R.id.button_ok).performClick();
        View play = activity.findViewById(R.id.startAnimation);
        String start = text(activity, R.id.textViewDateTime);

        play.performClick();
        String second = nextLabel(activity, start); // the worker now sleeps for about 2 s
        play.performClick(); // stop
        play.performClick(); // and play again while it still sleeps
        // The frame after the restart is the start frame again, not the third frame, so the
        // sleeping worker's next step has no effect on the new run.
        assertEquals(start, nextLabel(activity, second));
        // Stops playback and waits so no worker keeps running after the test.
        play.performClick();
        finishBackgroundWork();
    }

    @Test
    public void intervalAndDurationPickersSetTheFields() {
        // 48 hours and 500 ms from launch appear as "2 days" and "0.5 s".
        AnimationActivity activity = launch(48, utc(2024, 1, 1, 0), utc(2025, 1, 1, 0));
        assertEquals("2 days", text(activity, R.id.stepInterval));
        assertEquals("0.5 s", text(activity, R.id.stepDuration));

        activity.findViewById(R.id.stepInterval).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the unit left at days, value 5 gives "5 days".
        pick(dialog, R.id.interval_value_picker, 5);
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals("5 days", text(activity, R.id.stepInterval));
        // OK applies the value and also closes the dialog.
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.stepInterval).performClick();
        dialog = ShadowDialog.getLatestDialog();
        pick(dialog, R.id.interval_unit_picker, 2); // hours
        pick(dialog, R.id.interval_value_picker, 3);
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals("3 hours", text(activity, R.id.stepInterval));

        activity.findViewById(R.id.stepDuration).performClick();
        dialog = ShadowDialog.getLatestDialog();
        pick(dialog, R.id.duration_picker, 6);
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals("1.5 s", text(activity, R.id.stepDuration));
    }

    @Test
    public void startDateAfterEndSwapsBothDatesAndTimes() {
        // Start is 10 May 08:00 and end is 20 May 18:00, both in UTC.
        AnimationActivity activity = launch(48, utc(2024, 5, 10, 8), utc(2024, 5, 20, 18));
        String startTime = text(activity, R.id.startTime);
        String endDate = text(activity, R.id.endDate);
        String endTime = text(activity, R.id.endTime);

        activity.findViewById(R.id.startDate).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // 25 May lies after the end date, which triggers the swap.
        dialog.updateDate(2024, Calendar.MAY, 25);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // dialog buttons answer through the main looper

        // The formatter is put in UTC to match the USE_UTC display stored at launch.
        DateFormat longDate = android.text.format.DateFormat.getLongDateFormat(activity);
        longDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Start takes the old end date and time (20 May 18:00), while end gets the picked 25 May
        // with the old start time 08:00.
        assertEquals(endDate, text(activity, R.id.startDate));
        assertEquals(endTime, text(activity, R.id.startTime));
        assertEquals(longDate.format(utc(2024, 5, 25, 8)), text(activity, R.id.endDate));
        assertEquals(startTime, text(activity, R.id.endTime));
    }

    @Test
    public void startDateIsPickedInTheLocalZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland")); // UTC+13 in January
        try {
            // 20:00 UTC on 10 January is 09:00 on 11 January in Auckland
            AnimationActivity activity = launch(48, utc(2024, 1, 10, 20), utc(2024, 5, 20, 18));
            // After this click the date dialog opens on 11 January, the Auckland date, as asserted
            // below.
            activity.findViewById(R.id.localTimeZone).performClick();
            String startTime = text(activity, R.id.startTime);

            activity.findViewById(R.id.startDate).performClick();
            DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
            assertEquals(11, dialog.getDatePicker().getDayOfMonth());
            // Picking 15 January keeps the local 09:00, which is 20:00 UTC on 14 January, the
            // instant asserted below in the default Auckland formatter.
            dialog.updateDate(2024, Calendar.JANUARY, 15);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            DateFormat longDate = android.text.format.DateFormat.getLongDateFormat(activity);
            assertEquals(longDate.format(utc(2024, 1, 14, 20)), text(activity, R.id.startDate));
            assertEquals(startTime, text(activity, R.id.startTime));

            // A new time of day keeps the local date, 15 January
            activity.findViewById(R.id.startTime).performClick();
            TimePickerDialog timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // 10:00 in Auckland on 15 January is 21:00 UTC on 14 January, yet the date dialog must
            // still open on 15.
            timeDialog.updateTime(10, 0);
            timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            activity.findViewById(R.id.startDate).performClick();
            assertEquals(15, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getDayOfMonth());
        } finally {
            // Restores the zone so later tests do not run in Auckland time.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void gifIsWrittenAfterAskingForStorageAndShared() throws Exception {
        // 6 h steps over 12 h: frames at 0, 6 and 12 h, then the closing frame
        AnimationActivity activity = launch(6, utc(2024, 6, 21, 0), utc(2024, 6, 21, 12));
        // Turns on repeating, checked below through the looping extension on the first frame.
        activity.findViewById(R.id.repeatGIF).performClick();
        activity.findViewById(R.id.createAnimatedGIF).performClick();
        // Without storage permission, the export button first shows this explanation dialog.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_storage_animation), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted and the result callback is called directly, standing for the
        // system's answer to the request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(DataModel.PERMISSION_REQUEST_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once permission is granted, the GIF creation panel is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.createGIFLayout).getVisibility());

        activity.findViewById(R.id.createGIF).performClick();
        finishBackgroundWork();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose stream extra is a content URI from the app's
        // file provider.
        Uri uri = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("com.welbelia.daynight.provider", uri.getAuthority());
        File gif = new File(uri.getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), gif.getParentFile());
        assertTrue(gif.getName().startsWith("daynightmap") && gif.getName().endsWith(".gif"));

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            // Three frames at 0, 6 and 12 hours plus the closing frame, each 640 by 320.
            assertEquals(4, reader.getNumImages(true));
            String[] delays = new String[4];
            for (int i = 0; i < 4; i++) {
                assertEquals(640, reader.read(i).getWidth());
                assertEquals(320, reader.read(i).getHeight());
                // The standard GIF metadata tree exposes each frame's graphic control and
                // application extensions.
                Element meta = (Element) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                // GIF delays are in hundredths of a second: the 500 ms step gives 50, and the
                // closing frame is held for 300, that is 3 s.
                delays[i] = ((Element) meta.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime");
                if (i == 0) {
                    Element loop = (Element) meta.getElementsByTagName("ApplicationExtension").item(0);
                    // The looping block is the application extension with ID "NETSCAPE" and code
                    // "2.0".
                    assertEquals("NETSCAPE2.0", loop.getAttribute("applicationID") + loop.getAttribute("authenticationCode"));
                }
            }
            assertEquals(Arrays.asList("50", "50", "50", "300"), Arrays.asList(delays));
        }
        // When writing ends, the progress panel is hidden and the map is visible again.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.WorldImageView).getVisibility());
    }

    @Test
    public void cancelledGifWritesNoFileAndSharesNothing() throws Exception {
        // With permission already granted, export opens the creation panel without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One-hour steps over January and February 2024 give about 1440 frames, so the job is
        // still running when cancel is clicked.
        AnimationActivity activity = launch(1, utc(2024, 1, 1, 0), utc(2024, 3, 1, 0));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Lists the folder before the export, to compare afterwards.
        List<String> before = Arrays.asList(pictures.list());

        activity.findViewById(R.id.createAnimatedGIF).performClick();
        activity.findViewById(R.id.createGIF).performClick();
        activity.findViewById(R.id.cancelAnimationCreation).performClick();
        finishBackgroundWork();
        // An unchanged listing means no partial GIF was left behind.
        assertEquals(before, Arrays.asList(pictures.list()));
        // No chooser was started, so nothing was shared.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.animation_settings).getVisibility());
    }

    @Test
    public void failedGifWriteReturnsToTheSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AnimationActivity activity = launch(6, utc(2024, 6, 21, 0), utc(2024, 6, 21, 12));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The folder is emptied first because File.delete fails on a directory that still has
        // entries.
        for (File file : pictures.listFiles()) {
            file.delete();
        }
        assertTrue(pictures.delete() && pictures.createNewFile()); // a file where the folder was: no GIF fits

        activity.findViewById(R.id.createAnimatedGIF).performClick();
        activity.findViewById(R.id.createGIF).performClick();
        finishBackgroundWork();
        // A failed write starts no share and returns the screen to the settings with the map
        // shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.animation_settings).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.WorldImageView).getVisibility());
    }
}
