/*
 * Shares the app's current state from a menu item. It builds an ACTION_SEND intent and asks a
 * DataProvider for a message and a media file. It then shows the system chooser with the file
 * exposed through a FileProvider URI. startSharing checks the storage permission first. If the
 * permission is missing, it shows an explaining dialog and requests the permission, and the
 * hosting activity is then expected to call doShareIntent with the result. The two methods share
 * one intent field, so startSharing must run before doShareIntent.
 */
package com.welbelia.daynight;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class SharingHandler implements MenuItem.OnMenuItemClickListener {

    /**
     * Callback through which the DataProvider reports whether the media file was produced.
     */
    public interface MediaFileHandler {
        void onMediaFileReady(File file);
        void onError();
        void onCancelled();
    }

    /**
     * Supplies what is shared: the kind of media, which picks the permission text, the file, built
     * asynchronously, and the accompanying text.
     */
    public interface DataProvider {
        SharedInfoType getSharedInfoType();

        void createMediaFile(MediaFileHandler mediaFileHandler);

        String getMessage();
    }

    private final Activity mActivity;
    private final DataProvider mDataProvider;
    /**
     * Created fresh by each startSharing call and then filled in by doShareIntent; it stays null
     * until startSharing has run.
     */
    private Intent mShareIntent;

    SharingHandler(Activity activity, DataProvider dataProvider) {
        mActivity = activity;
        mDataProvider = dataProvider;
    }

    /**
     * Puts the provider's current message in as EXTRA_TEXT, replacing any earlier one, and sets a
     * wildcard MIME type.
     */
    private void UpdateShareIntent() {
        mShareIntent.removeExtra(Intent.EXTRA_TEXT);
        mShareIntent.putExtra(Intent.EXTRA_TEXT, mDataProvider.getMessage());
        mShareIntent.setType("*/*");
    }

    /**
     * Does nothing when permission is false. Otherwise it asks the provider for the file and
     * builds the chooser once the file arrives. A null file, onError or onCancelled all end the
     * flow silently.
     */
    void doShareIntent(boolean permissionGranted) {
        if (permissionGranted) {
            mDataProvider.createMediaFile(new MediaFileHandler() {
                @Override
                public void onMediaFileReady(File tempFile) {
                    if (tempFile != null) {
                        // Build the share intent and show the chooser on the main thread
                        new Handler(Looper.getMainLooper()).post(() -> {
                            // The message is read again here, so text that changed while the file
                            // was being built is what gets shared.
                            String msg = mDataProvider.getMessage();
                            mShareIntent.removeExtra(Intent.EXTRA_TEXT);

                            mShareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                            mShareIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.app_name));

                            // The authority is the application package name plus ".provider", so
                            // it must match the FileProvider authority declared for the app.
                            Uri uriToImage = FileProvider.getUriForFile(
                                mActivity,
                                mActivity.getApplicationContext().
                                    getPackageName() + ".provider", tempFile);
                            mShareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                            // setFlags replaces every existing flag, which leaves only the read
                            // grant on the intent.
                            mShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            mShareIntent.setType("*/*");

                            Intent chooser = Intent.createChooser(mShareIntent, "Share with");
                            // Grants are given explicitly to each app the share intent resolves
                            // to, because the chooser intent itself may not pass the URI grant on.
                            grantUriPermissions(mShareIntent, uriToImage);
                            mActivity.startActivity(chooser);
                        });
                    }
                }

                @Override
                public void onError() {
                }

                @Override
                public void onCancelled() {
                }
            });
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        startSharing();
        return true;
    }

    /**
     * Entry point for both the menu click and direct callers. It always starts with a new intent,
     * so extras from a previous share do not carry over.
     */
    public void startSharing() {
        mShareIntent = new Intent();
        mShareIntent.setAction(Intent.ACTION_SEND);

        UpdateShareIntent();

        // Without the storage permission a dialog is shown first; the activity handles the
        // permission result under PERMISSION_REQUEST_STORAGE.
        boolean hasStoragePermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED;

        if (!hasStoragePermission) {
            // IMAGE selects the image wording; every other type, meaning ANIMATION, gets the
            // animation wording.
            int msgStringId = mDataProvider.getSharedInfoType() == SharedInfoType.IMAGE ?
                R.string.permission_storage_image : R.string.permission_storage_animation;

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mActivity);
            dlgBuilder.setMessage(msgStringId)
                .setPositiveButton(R.string.do_continue, (dialog, which) -> ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    DataModel.PERMISSION_REQUEST_STORAGE));
            dlgBuilder.show();
        } else {
            // With the permission already held, sharing proceeds at once without a dialog.
            doShareIntent(true);
        }
    }

    /**
     * Looks up every activity that can handle the share intent with MATCH_DEFAULT_ONLY and grants
     * each package both read and write access to the URI. An empty result grants nothing.
     */
    private void grantUriPermissions(Intent intent, Uri uri) {
        List<ResolveInfo> resInfoList =
            mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            mActivity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    public enum SharedInfoType {IMAGE, ANIMATION }
}
