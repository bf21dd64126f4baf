/*
 * Exercises the app start and MainActivity under Robolectric. It covers launch counting and the
 * removal of old GIFs, the consent gate, setting and resetting the time, full screen, location
 * permission and fixes, and sharing the map as a PNG. DataModel lives in a static field, so
 * tearDown drops it and each test starts with a new model; the static helpers are shared with
 * AdBannerTest. launch idles the main looper after setup, so work the activity posted has run
 * before the checks. Permissions are granted on the shadow app, and their results are delivered by
 * calling onRequestPermissionsResult directly.
 */
package com.welbelia.daynight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welbelia.privacymanager.ConsentActivity;
import com.welbelia.privacymanager.PrivacyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The app of the running test (each test gets its own). */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** DataModel is a process singleton: drop it, so the next test's app start makes a fresh one. */
    static void resetDataModel() {
        ReflectionHelpers.setStaticField(DataModel.class, "theDataModel", null);
    }

    @After
    public void tearDown() {
        resetDataModel();
    }

    /** Starts MainActivity from the launcher intent, as Android does after DayNightApp.onCreate. */
    static ActivityController<MainActivity> launch() {
        // The launcher intent is what the home screen sends, so MainActivity receives the same
        // intent as on a real start.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an options menu item through the window (item listener first, then the activity). */
    static void clickMenu(MainActivity activity, int id) {
        // performPanelIdentifierAction reports whether the item was handled, so a menu id nobody
        // handles fails here.
        assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
        idle();
    }

    static void clickButton(AlertDialog dialog, int which) {
        // Dialog buttons answer through the main looper, hence the idle.
        dialog.getButton(which).performClick();
        idle();
    }

    private static File pictures() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the public Pictures folder when it is missing, so files can be placed in it.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        return dir;
    }

    private static void setLaunchCount(int count) {
        // Writes LAUNCH_COUNT straight into the Settings preferences;
        // consentGateAfterTheFreeLaunches relies on the next launch seeing this value.
        app().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("LAUNCH_COUNT", count).commit();
    }

    @Test
    public void startUpCountsLaunchRemovesOldGifsAndTitlesTheScreen() throws Exception {
        DataModel model = DataModel.getDataModel();
        // The app's own start has already run when the test begins, so the model is ready and this
        // counts as launch 1.
        assertTrue(model.isInitialized());
        assertNotNull(DayNightApp.getIAB());
        assertEquals(1, model.getLaunchCount(app()));

        long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
        File old = new File(pictures(), "daynightmap1.gif");
        File recent = new File(pictures(), "daynightmap2.gif");
        File otherOld = new File(pictures(), "holiday.gif");
        // All three files are aged eight days, and recent is then set back to six days.
        for (File file : new File[]{old, recent, otherOld}) {
            file.createNewFile();
            assertTrue(file.setLastModified(now - 8 * day));
        }
        assertTrue(recent.setLastModified(now - 6 * day));

        ((DayNightApp) app()).onCreate(); // the next start of the app
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown); // runs after the clean-up, one job after the other
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Of the three files, the clean-up deletes just the eight-day-old daynightmap file. The
        // six-day-old one and the file with another name stay, and the launch count rises to 2.
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertTrue(otherOld.exists());
        assertEquals(2, model.getLaunchCount(app()));

        ActivityController<MainActivity> controller = launch();
        assertEquals("Day Night Map", controller.get().getTitle().toString());
        // The title changes to the pro name after a pause and resume.
        model.setProVersion(true);
        controller.pause().resume();
        assertEquals("Day Night Map Pro", controller.get().getTitle().toString());
    }

    @Test
    public void consentGateAfterTheFreeLaunches() {
        // At exactly MAX_FREE_LAUNCHES the screen opens normally. One launch more without stored
        // consent finishes it and starts ConsentActivity, passing the app title.
        setLaunchCount(DataModel.MAX_FREE_LAUNCHES);
        MainActivity activity = launch().get();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        setLaunchCount(DataModel.MAX_FREE_LAUNCHES + 1);
        activity = launch().get();
        assertTrue(activity.isFinishing());
        Intent consent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConsentActivity.class.getName(), consent.getComponent().getClassName());
        assertEquals("Day Night Map", consent.getStringExtra("title"));

        // Once consent is stored, the same over-limit count no longer diverts the start.
        PrivacyManager.getInstance().setConsent(app(), true);
        activity = launch().get();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void timePickerSetsTheTimeAndNowResetsIt() {
        MainActivity activity = launch().get();
        DataModel model = DataModel.getDataModel();

        clickMenu(activity, R.id.action_set_time);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 05:30 sets the model's local time and moves the time seek bar to 330, the minutes since
        // midnight.
        dialog.updateTime(5, 30);
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        Calendar local = model.getCurrentDateTimeLocal();
        assertEquals(5, local.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, local.get(Calendar.MINUTE));
        assertEquals(5 * 60 + 30, ((SeekBar) activity.findViewById(R.id.seekBarTime)).getProgress());
        assertEquals(android.text.format.DateFormat.getTimeFormat(activity).format(local.getTime()),
                ((TextView) activity.findViewById(R.id.textViewTime)).getText().toString());

        clickMenu(activity, R.id.action_now);
        // Now clears the changed state and puts the seek bar back on the current local time.
        assertTrue(model.isCurrentTimeUnchanged());
        local = model.getCurrentDateTimeLocal();
        assertEquals(local.get(Calendar.HOUR_OF_DAY) * 60 + local.get(Calendar.MINUTE),
                ((SeekBar) activity.findViewById(R.id.seekBarTime)).getProgress());
    }

    @Test
    public void fullScreenShowsTheChangedTimeAndATapResetsToNow() {
        MainActivity activity = launch().get();
        DataModel model = DataModel.getDataModel();
        // Moves the time 90 minutes back, so full screen has a changed time to show.
        model.currentDateTimeAddMinutes(-90);

        clickMenu(activity, R.id.action_full_screen);
        TextView dateTime = activity.findViewById(R.id.textViewDateTime);
        // Entering full screen with a changed time shows the toast about no automatic updates and
        // paints the label yellow.
        assertEquals(app().getString(R.string.noAutoUpdate), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.YELLOW, dateTime.getCurrentTextColor()); // changed time on black
        String changed = dateTime.getText().toString();
        assertTrue(changed, changed.contains(android.text.format.DateFormat.getTimeFormat(activity)
                .format(model.getCurrentDateTimeUTC().getTime())));

        // A tap on the label returns to now: the model counts as unchanged, and the label turns
        // white with new text.
        dateTime.performClick();
        assertTrue(model.isCurrentTimeUnchanged());
        assertEquals(Color.WHITE, dateTime.getCurrentTextColor());
        assertNotEquals(changed, dateTime.getText().toString());

        // Back leaves full screen; the normal layout has the seek bar but no date-time label.
        activity.onBackPressed();
        assertNull(activity.findViewById(R.id.textViewDateTime));
        assertNotNull(activity.findViewById(R.id.seekBarTime));
    }

    @Test
    public void grantedLocationGivesTheCentredPlaceAndTheNoPositionAlertComesBack() {
        MainActivity activity = launch().get();
        ShadowActivity shadow = shadowOf(activity);
        LocationManager lm = app().getSystemService(LocationManager.class);
        // Location and GPS are on, so after the grant the screen waits for a fix instead of
        // offering the settings.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // denied once before: Android would show a rationale, and the app must still ask
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);

        clickMenu(activity, R.id.action_settings);
        // Ticking the current-place box requests the location permission with
        // PERMISSION_REQUEST_LOCATION, even though a rationale would be shown.
        activity.findViewById(R.id.showCurrentPlaceCheckBox).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(DataModel.PERMISSION_REQUEST_LOCATION, request.requestCode);
        shadowOf(app()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        int[] granted = {PackageManager.PERMISSION_GRANTED};

        // no fix within 5 s: the alert asks; cancel must not keep it from showing the next time
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Idling for six seconds passes the five-second wait for a fix, so the no-position alert
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.noPositionFromGPS), shadowOf(alert).getMessage().toString());
        clickButton(alert, DialogInterface.BUTTON_POSITIVE);
        // A second grant must raise a new alert that is showing, so dismissing the first one does
        // not suppress later ones.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotSame(alert, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2);
        fix.setLongitude(90.0);
        fix.setTime(System.currentTimeMillis());
        // A fix at 90° east is a quarter of 360°, so the map offset becomes 0.25 of its width; the
        // place is stored and shown.
        shadowOf(lm).simulateLocation(fix);
        idle();
        ImageConfig config = DataModel.getDataModel().getImageConfig();
        assertTrue(config.hasValidPosition());
        assertTrue(config.isShowCurrentPlace());
        assertEquals(48.2, config.getCurrentPlace().getLatitude(), 1e-9);
        assertEquals(0.25, config.getXScreenOffsetPercent(), 1e-6);
    }

    @Test
    public void withPositioningOffTheLocationSettingsAreOffered() {
        MainActivity activity = launch().get();
        LocationManager lm = app().getSystemService(LocationManager.class);
        // With both providers off, the grant leads to an offer of the system location settings
        // instead of a wait.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        activity.onRequestPermissionsResult(DataModel.PERMISSION_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.GPSreceiverOFF), shadowOf(alert).getMessage().toString());
        clickButton(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void shareAsksForStorageThenSendsThePngAndTheTweet() throws Exception {
        MainActivity activity = launch().get();
        File dir = pictures();

        clickMenu(activity, R.id.action_share);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.permission_storage_image), shadowOf(ask).getMessage().toString());
        // Without the permission, a dialog giving the storage reason comes first; its positive
        // button sends the request.
        clickButton(ask, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(DataModel.PERMISSION_REQUEST_STORAGE, request.requestCode);
        shadowOf(activity).clearNextStartedActivities(); // the permission request itself

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, the PNG is written and the chooser is started.
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.welbelia.daynight.provider", uri.getAuthority());
        File png = new File(uri.getPath());
        assertEquals(dir, png.getParentFile());
        assertTrue(png.getName(), png.getName().startsWith("daynightmap") && png.getName().endsWith(".png"));
        // PNG is lossless, so the written file must match the shown bitmap; the width and the
        // centre pixel are compared.
        Bitmap shown = DataModel.getDataModel().getDayNightImage().getBitmap();
        byte[] bytes = Files.readAllBytes(png.toPath());
        Bitmap written = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(shown.getWidth(), written.getWidth());
        assertEquals(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2),
                written.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the app name and the local date and time as the model
        // formats them.
        assertTrue(text, text.startsWith("Day Night Map:\n" + DataModel.getDataModel().getFormattedCurrentDateTimeLocal()));

        // with the permission already granted, share goes straight to the chooser
        clickMenu(activity, R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
