/*
 * Runs TimeZoneDBUpdater.checkAndUpdate against StatFs figures set in each test. It checks where
 * the tzdata.bin asset is copied, when it is copied again, and which version is stored under
 * tzdataVersion in default shared preferences. The first test walks the cache copy through four
 * starts in a fixed order: first copy, same version kept, emptied file replaced, new version
 * recopied. Each step depends on the file and preference left by the step before. The second test
 * fills the cache to the limit and shows the copy going to external storage only when that has
 * more room. hasUpdatedTimeZoneDB tells whether the last call copied.
 */
package com.welbelia.lunasolcallibrary.timezones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// L7: the tzdata.bin asset copied to writable storage and recopied on a new version
@RunWith(RobolectricTestRunner.class)
public class TimeZoneDBUpdaterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    // Exactly 600 KiB, the amount the updater does not accept as enough.
    private static final int LIMIT_BLOCKS = 600 * 1024 / ShadowStatFs.BLOCK_SIZE;

    private byte[] asset() throws IOException {
        try (InputStream is = context.getAssets().open("tzdata.bin")) {
            return is.readAllBytes();
        }
    }

    private String storedVersion() {
        // Gives null when no version was ever recorded, as the fallback test checks.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("tzdataVersion", null);
    }

    @Test
    public void copiesOncePerVersion() throws IOException {
        // 1000 free blocks of 4096 bytes is about 4 MB, well above the limit.
        ShadowStatFs.registerStats(context.getCacheDir(), 1000, 1000, 1000);
        byte[] db = asset();
        // Android's tzdata header: "tzdata" + version, NUL-padded to 12 bytes.
        String version = new String(db, 0, 12, StandardCharsets.US_ASCII).trim().substring(6);
        // The version comes from the 12-byte header. trim() removes the NUL padding, since it
        // strips every char up to U+0020, and substring(6) drops the six letters of tzdata,
        // leaving four digits and a letter.
        assertTrue(version.matches("\\d{4}[a-z]"));
        File copy = new File(context.getCacheDir(), "tzdata.bin");

        TimeZoneDBUpdater updater = new TimeZoneDBUpdater();
        // checkAndUpdate returns true in every case here, whether it copied or not;
        // hasUpdatedTimeZoneDB tells the two apart.
        assertTrue(updater.checkAndUpdate(context, version));
        assertTrue(updater.hasUpdatedTimeZoneDB());
        assertArrayEquals(db, Files.readAllBytes(copy.toPath()));
        assertEquals(version, storedVersion());

        // Same version on the next start: the existing copy is kept.
        Files.write(copy.toPath(), new byte[]{1});
        // The copy was overwritten with one byte, so any recopy would show as a changed length.
        updater = new TimeZoneDBUpdater();
        assertTrue(updater.checkAndUpdate(context, version));
        assertFalse(updater.hasUpdatedTimeZoneDB());
        assertEquals(1, copy.length());

        // An emptied copy is replaced even though the version is the same.
        Files.write(copy.toPath(), new byte[0]);
        // An empty copy is recopied even though the stored version is unchanged.
        assertTrue(new TimeZoneDBUpdater().checkAndUpdate(context, version));
        assertArrayEquals(db, Files.readAllBytes(copy.toPath()));

        // A new version copies again and is recorded.
        Files.write(copy.toPath(), new byte[]{1});
        // A version other than the stored one triggers a copy; the case shown uses a later one.
        updater = new TimeZoneDBUpdater();
        assertTrue(updater.checkAndUpdate(context, "2099z"));
        assertTrue(updater.hasUpdatedTimeZoneDB());
        assertArrayEquals(db, Files.readAllBytes(copy.toPath()));
        assertEquals("2099z", storedVersion());
    }

    @Test
    public void fullCacheFallsBackToExternalStorage() throws IOException {
        // Worked: with 4096-byte blocks, 600 × 1024 / 4096 = 150 blocks, so the cache reports
        // exactly 600 KiB free, which the updater treats as too little.
        ShadowStatFs.registerStats(context.getCacheDir(), 1000, LIMIT_BLOCKS, LIMIT_BLOCKS);
        // External storage is marked mounted so that the updater can fall back to it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = Environment.getExternalStorageDirectory();

        // External storage (measured through its parent) with no more room than the cache: nothing
        // is copied or recorded.
        ShadowStatFs.registerStats(external.getParentFile(), 1000, LIMIT_BLOCKS, LIMIT_BLOCKS);
        // With both stores at the limit, the call still returns true, but nothing is copied and no
        // version is stored.
        TimeZoneDBUpdater updater = new TimeZoneDBUpdater();
        assertTrue(updater.checkAndUpdate(context, "2024a"));
        assertFalse(updater.hasUpdatedTimeZoneDB());
        assertNull(storedVersion());

        // One more block (4096 bytes) on external storage is enough for the copy.
        ShadowStatFs.registerStats(external.getParentFile(), 1000, LIMIT_BLOCKS + 1, LIMIT_BLOCKS + 1);
        updater = new TimeZoneDBUpdater();
        assertTrue(updater.checkAndUpdate(context, "2024a"));
        assertTrue(updater.hasUpdatedTimeZoneDB());
        assertArrayEquals(asset(), Files.readAllBytes(new File(external, "tzdata.bin").toPath()));
        // When external storage is chosen, no copy is left in the cache.
        assertFalse(new File(context.getCacheDir(), "tzdata.bin").exists());
    }
}
