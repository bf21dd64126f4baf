/*
 * Keeps a writable copy of the bundled "tzdata.bin" asset and refreshes it when the file is
 * missing or empty, or when the version stored in the default shared preferences differs from the
 * one passed in. checkAndUpdate drives the flow. checkStorage picks the location and sets
 * mTimeZoneDatabasePath, hasTzDataFile and isNew decide whether to copy, and copyTimeZoneDatabase
 * rewrites the file. The new version is saved only after a successful copy, and updatedTimeZoneDB
 * records that a copy happened on this instance.
 */
package com.welbelia.lunasolcallibrary.timezones;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TimeZoneDBUpdater {
    private final String prefVersionKey = "tzdataVersion";
    /**
     * Free space must be strictly greater than 600 * 1024 = 614400 bytes for a location to be
     * chosen.
     */
    private static final long FREE_SPACE_REQUIRED = 600 * 1024;   // 600kb
    private boolean updatedTimeZoneDB = false;

    private String mTimeZoneDatabasePath;

    private enum Storage {
        INTERNAL,
        EXTERNAL,
        NOT_AVAILABLE
    };

    /**
     * The cache directory is tried first and the external storage root second.
     * mTimeZoneDatabasePath is set as a side effect, so this must run before hasTzDataFile or
     * copyTimeZoneDatabase read it. When external storage is not mounted, the result is
     * NOT_AVAILABLE while the path still points into the cache directory.
     */
    private Storage checkStorage(Context context) {
        File cacheDir = context.getCacheDir();
        Storage storage = Storage.NOT_AVAILABLE;
        File timeZoneDBFile = new File(cacheDir + "/tzdata.bin");
        mTimeZoneDatabasePath = timeZoneDBFile.getAbsolutePath();
        // A parent directory that cannot be created reports exactly FREE_SPACE_REQUIRED, which
        // fails the strict test below and falls through to external storage.
        long freeSpace = getFreeSpace(timeZoneDBFile);
        if (freeSpace > FREE_SPACE_REQUIRED) {
            storage = Storage.INTERNAL;
        }
        else {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File externalStorageDir = Environment.getExternalStorageDirectory();
                if (externalStorageDir != null) {
                    mTimeZoneDatabasePath = externalStorageDir.getAbsolutePath() + "/tzdata.bin";
                    freeSpace = getFreeSpace(new File(mTimeZoneDatabasePath));
                    if (freeSpace > FREE_SPACE_REQUIRED) {
                        storage = Storage.EXTERNAL;
                    }
                    else {
                        mTimeZoneDatabasePath = "";
                    }
                }
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            }
        }

        return storage;
    }

    // Returns the free space on the file's volume, or FREE_SPACE_REQUIRED if its parent directory can't be created.
    private long getFreeSpace(File file) {
        String path = file.getParent();
        File parentFile = new File(path);
        boolean exists = parentFile.exists();
        if (!exists) {
            boolean createdDirs = parentFile.mkdirs();
            if (!createdDirs)
                return FREE_SPACE_REQUIRED;
        }
        StatFs statFs = new StatFs(path);
        // Bytes free is block size times available blocks. For example, 4096 * 200 = 819200 bytes
        // passes the 614400-byte threshold.
        return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
    }

    // Checks if the time zone database file exists and its size is larger than 0
    private boolean hasTzDataFile() {
        boolean hasTzDataFile = false;
        // The path is null only if checkStorage has not run yet.
        if (mTimeZoneDatabasePath != null) {
            File db = new File(mTimeZoneDatabasePath);
            if (db.exists()) {
                long fileSize = db.length();
                if (fileSize > 0)
                    hasTzDataFile = true;
            }
        }
        return hasTzDataFile;
    }

    /**
     * When no version has been saved, the default empty string is compared, so any non-empty
     * version counts as new and triggers a copy.
     */
    private boolean isNew(Context context, String newVersion) {
        boolean newerDB = true;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String oldVersion = preferences.getString(prefVersionKey, "");
        if (oldVersion != null) {
            newerDB = !oldVersion.equals(newVersion);
        }
        return newerDB;
    }

    private void copyDatabaseFile(Context context, OutputStream os) throws IOException {
        // Only the asset stream is closed here; the caller owns and closes the output stream. The
        // loop ends when read returns 0 or -1.
        try (InputStream is = context.getAssets().open("tzdata.bin")) {
            int bufferSize = 100 * 1024;
            byte[] buffer = new byte[bufferSize];
            int bytesRead = 0;
            while((bytesRead = is.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }
        }
    }

    private void copyTimeZoneDatabase(Context context) throws IOException {
        File timeZoneDBFile = new File(mTimeZoneDatabasePath);
        // An existing file must go first, because createNewFile returns false for a file that
        // already exists, and that would raise the IOException below.
        if (timeZoneDBFile.exists()) {
            timeZoneDBFile.delete();
        }

        String parentPath = timeZoneDBFile.getParent();
        File parentFile = new File(parentPath);
        boolean exists = parentFile.exists();
        if (!exists) {
            boolean createdDir = parentFile.mkdirs();
            if (!createdDir) {
                throw new IOException("Failed to copy DB: " + mTimeZoneDatabasePath);
            }
        }
        // If creation fails the caller gets an IOException and keeps the old version.
        boolean created = timeZoneDBFile.createNewFile();
        if (!created) {
            throw new IOException("Failed to copy DB: " + mTimeZoneDatabasePath);
        }
        // The file stream is flushed and then closed by try-with-resources, even when the copy
        // throws.
        try (FileOutputStream fos = new FileOutputStream(timeZoneDBFile)) {
            copyDatabaseFile(context, fos);
            fos.flush();
        }
    }

    /**
     * Returns false only when the copy fails with an IOException. It returns true when no storage
     * is available or the existing file is current, so true does not mean a copy happened; use
     * hasUpdatedTimeZoneDB for that.
     */
    public boolean checkAndUpdate(Context context, String zoneTabVersion) {
        Storage storage = checkStorage(context);
        if (storage != Storage.NOT_AVAILABLE) {
            boolean hasTzDataFile = hasTzDataFile();
            if (!hasTzDataFile || isNew(context, zoneTabVersion)) {
                try {
                    copyTimeZoneDatabase(context);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(prefVersionKey, zoneTabVersion);
                    // apply writes the preference asynchronously, after the file has already been
                    // written.
                    editor.apply();
                    updatedTimeZoneDB = true;
                } catch (IOException ex) {
                    if (mTimeZoneDatabasePath != null) {
                        Log.e("ZoneInfoDB", "Error (" + ex.getMessage() + ") copying database to: " + mTimeZoneDatabasePath);
                    }
                    else {
                        Log.e("ZoneInfoDB", "Error (" + ex.getMessage() + ") copying database");
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True once any checkAndUpdate call on this instance has copied the file; it is never reset to
     * false.
     */
    public boolean hasUpdatedTimeZoneDB() {
        return updatedTimeZoneDB;
    }
}
