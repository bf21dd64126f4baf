/*
 * Entry screen that first checks consent against the launch count, then hosts fragments in one
 * container; showFragment stacks them so Back returns. onResume and onPause pass the activity to
 * DataModel. Menu items switch fragments or start other activities. The share item goes to a
 * SharingHandler, whose permission answer comes back through onRequestPermissionsResult. As data
 * provider it saves the last drawn map as a PNG and takes the message from the fragment shown.
 */
package com.welbelia.daynight;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welbelia.privacymanager.ConsentActivity;
import com.welbelia.privacymanager.PrivacyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Launcher activity: shows the map, full screen and settings fragments, reaches the other screens
 * through its menu and provides the map image for sharing.
 */
public class MainActivity extends AppCompatActivity implements SharingHandler.DataProvider {

    /**
     * Created in onCreate only after the consent check, so it stays null on the path that finishes
     * early.
     */
    private SharingHandler mSharingHandler;

    private Fragment getShownFragment() {
        // Can be null before the first transaction commits; callers check with instanceof, which
        // is false for null.
        return getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Back returns to the fragment shown before.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    void updateFields(boolean updateMap) {
        Fragment fragment = getShownFragment();
        // Only fragments implementing UpdateableFragment are refreshed; for any other fragment
        // nothing happens.
        if (fragment instanceof UpdateableFragment) {
            ((UpdateableFragment) fragment).updateFields(updateMap);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A free user may launch the app MAX_FREE_LAUNCHES times without consent; after that the
        // consent screen comes first. hasConsent is always true for the pro version.
        DataModel dataModel = DataModel.getDataModel();
        // The comparison is strict, so a launch count equal to MAX_FREE_LAUNCHES still opens the
        // map.
        if (!PrivacyManager.getInstance().hasConsent(this)
                && dataModel.getLaunchCount(this) > DataModel.MAX_FREE_LAUNCHES) {
            Intent intent = new Intent(this, ConsentActivity.class);
            intent.putExtra("title", ((DayNightApp) getApplication()).getAppName());
            startActivity(intent);
            // finish and return skip the layout and the SharingHandler, so this instance shows no
            // map or menu.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        mSharingHandler = new SharingHandler(this, this);
        // Runs on every onCreate, including a recreated activity, and replaces whatever fragment
        // the container holds.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, new DayNightFragment())
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the pro name shows after an upgrade.
        setTitle(((DayNightApp) getApplication()).getAppName());
        // Checked on every resume, so a changed setting applies as soon as the screen returns.
        if (DataModel.getDataModel().keepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Paired with the pause call in onPause.
        DataModel.getDataModel().resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DataModel.getDataModel().pause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The share item's clicks go to the SharingHandler's listener rather than to
        // onOptionsItemSelected.
        menu.findItem(R.id.action_share).setOnMenuItemClickListener(mSharingHandler);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_now) {
            Fragment fragment = getShownFragment();
            if (fragment instanceof DayNightFragment) {
                ((DayNightFragment) fragment).now();
                // Refreshes the fields with updateMap false after the fragment's now call.
                updateFields(false);
            }
        } else if (id == R.id.action_set_time) {
            new TimePickerFragment().show(getSupportFragmentManager(), "timePicker");
        } else if (id == R.id.action_full_screen) {
            showFragment(new FullscreenFragment());
        } else if (id == R.id.action_settings) {
            showFragment(new SettingsFragment());
        } else if (id == R.id.action_animation) {
            startActivity(new Intent(this, AnimationActivity.class));
        } else if (id == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else {
            // Unhandled items go to the superclass, which returns its own result instead of true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == DataModel.PERMISSION_REQUEST_LOCATION) {
            if (granted) {
                DataModel dataModel = DataModel.getDataModel();
                // The providers are set up again once permission exists, before GPS starts.
                dataModel.initLocationProviders();
                dataModel.startGPS(this);
            }
        } else if (requestCode == DataModel.PERMISSION_REQUEST_STORAGE) {
            // The handler gets the flag whether granted or not.
            mSharingHandler.doShareIntent(granted);
        }
    }

    @Override
    public SharingHandler.SharedInfoType getSharedInfoType() {
        return SharingHandler.SharedInfoType.IMAGE;
    }

    /**
     * Writes the map last drawn as a PNG into the shared Pictures directory.
     */
    @Override
    public void createMediaFile(SharingHandler.MediaFileHandler mediaFileHandler) {
        // Takes whatever bitmap the shared DayNightImage drew last; nothing is redrawn here.
        Bitmap bitmap = DataModel.getDataModel().getDayNightImage().getBitmap();
        File imageFile;
        try {
            // createTempFile puts a unique number between prefix and suffix, so earlier shared
            // images are not overwritten.
            imageFile = File.createTempFile("daynightmap", ".png",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            // Any IOException ends in onError and an early return, so onMediaFileReady runs only
            // after the stream closed without error.
            Log.e(DayNightApp.TAG, "Failed to write the map image: " + e.getMessage());
            mediaFileHandler.onError();
            return;
        }
        mediaFileHandler.onMediaFileReady(imageFile);
    }

    @Override
    public String getMessage() {
        Fragment fragment = getShownFragment();
        // Fragments without a tweet give an empty string rather than null.
        return fragment instanceof UpdateableFragment ? ((UpdateableFragment) fragment).getTweet() : "";
    }
}
