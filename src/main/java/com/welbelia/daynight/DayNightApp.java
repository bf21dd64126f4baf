/*
 * At startup, deletes week-old map GIFs from the public Pictures folder on a background thread. It
 * then initializes the shared DataModel, counts the launch, builds the billing object from the
 * model's pro flag and registers consent callbacks with the privacy manager. The billing object
 * sits in a static field that getIAB returns, and it stays null until onCreate has run. The app
 * name is taken from the pro flag each time it is requested.
 */
package com.welbelia.daynight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.welbelia.privacymanager.ActiveNetwork;
import com.welbelia.privacymanager.IConsentActions;
import com.welbelia.privacymanager.PrivacyManager;

import java.io.File;
import java.util.Calendar;

/**
 * Application wide configuration/startup
 */

public class DayNightApp extends Application {

    /**
     * Log tag shared by this class's error messages.
     */
    public static final String TAG = "DayNightApp";

    /**
     * Set once in onCreate and built from the application context, so holding it statically keeps
     * no activity alive.
     */
    @SuppressLint("StaticFieldLeak") // ok as it's the application context
    private static InAppBillingImpl mIAB;

    public static boolean DO_LOG = false;

    public static InAppBillingImpl getIAB() {
        return mIAB;
    }

    /**
     * Only files whose names start with "daynightmap" and end in ".gif" are checked. listFiles
     * returns null when the directory is missing or unreadable, and the null check covers that. A
     * failed delete is logged and not retried.
     */
    private void removeOldTempFiles() {
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] files = picturesDir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.startsWith("daynightmap") && name.endsWith(".gif")) {
                    // The age limit on the next check is 1000*60*60*24*7 = 604,800,000 ms, which
                    // still fits in an int before it is compared with the long difference.
                    long now = Calendar.getInstance().getTimeInMillis();
                    // delete temp file if more than 7 days old
                    if (now - file.lastModified() > 1000 * 60 * 60 * 24 * 7) {
                        boolean deleted = file.delete();
                        if (!deleted) {
                            Log.e(TAG, "Failed to delete temporary file: " + name);
                        }
                    }
                }
            }
        }
    }

    public String getAppName() {
        return getString(getAppNameId());
    }

    /**
     * The choice is made on every call, so the name follows the model's current pro flag.
     */
    public int getAppNameId() {
        return DataModel.getDataModel().isProVersion()
                ? R.string.app_name_pro
                : R.string.app_name;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs on AsyncTask's shared executor, at the same time as the rest of onCreate.
        AsyncTask.execute(this::removeOldTempFiles); // delete old temp files if necessary, do this in background

        // The model must be initialized before billing, because the billing object is built from
        // isProVersion().
        DataModel model = DataModel.getDataModel();
        model.init(this, false);
        model.incrementLaunchCount(this);

        mIAB = new InAppBillingImpl(model.isProVersion());
        mIAB.init(getApplicationContext());

        // The last argument is a lambda, so the privacy manager reads the pro flag each time it
        // asks rather than once here.
        PrivacyManager.getInstance().init("DayNightMap",
                true,
                new ActiveNetwork(),
                new IConsentActions() {
                    @Override
                    public void showPrivacyPolicy(Activity activity) {
                        // Each callback does nothing for a null activity.
                        if (activity != null) {
                            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                            intent.putExtra("tab_idx", 1);
                            activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void updateConsent(Activity activity, boolean consent) {
                        // Consent is stored whether it is granted or refused. Only a grant reopens
                        // MainActivity, and CLEAR_TOP brings an existing instance forward and
                        // removes the activities above it.
                        PrivacyManager.getInstance().setConsent(getApplicationContext(), consent);
                        if (consent && activity != null) {
                            Intent intent = new Intent(getApplicationContext(),
                                    MainActivity.class);
                            intent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void upgradeToProVersion(Activity activity) {
                        if (activity != null) {
                            Intent intent = new Intent(getApplicationContext(), UpgradeActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                },
                () -> DataModel.getDataModel().isProVersion());
    }
}
