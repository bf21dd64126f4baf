/*
 * Adds a version check to the asset-copying base class, using the app's default shared
 * preferences. isNew compares the int stored under prefVersionKey with dbVersion, which makes the
 * base init recopy the asset when they differ. init then stores dbVersion whatever the outcome.
 * searchElements reads the "elements" table through the open handle.
 */
package com.welbelia.lunasolcallibrary.eclipse;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Base class for eclipse database.
 */
abstract class EclipseDatabase extends Database {

	private static final String TAG = "EclipseDatabase";
	private final int dbVersion;
	private final String prefVersionKey;
	
	EclipseDatabase(Context context, String assetName, String dbName, String prefVersionKey, int dbVersion) {
		super(context, assetName, dbName, dbVersion);
		this.prefVersionKey = prefVersionKey;
		this.dbVersion = dbVersion;
	}

	@Override
	public boolean init(boolean forceCopy) {
		// The base init must run before the version is written, because it calls isNew; writing
		// first would make isNew return false and skip the copy.
		boolean ret = super.init(forceCopy);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(prefVersionKey, dbVersion);
		editor.apply();
		return ret;
	}

	@Override
	protected boolean isNew() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// A missing key reads as 0, so a fresh install counts as new: stored 0 and dbVersion 3
		// gives true.
		int version = prefs.getInt(prefVersionKey, 0);
		return version != dbVersion;
	}
	
	/**
	 * Gets all relevant eclipse elements since given date.
	 * 
	 * @param julianDate julian date.
	 * @return cursor containing all relevant eclipse elements since given date.
	 */
	Cursor searchElements(double julianDate) {
		Cursor ret = null;
		
		try {
			// Stays null when init failed or was never called, and the method then returns null.
			if (mSQLiteDatabase != null) {
				// Selects every row whose e0 is at or after julianDate; the caller owns the cursor
				// and must close it.
				ret = mSQLiteDatabase.query("elements", null, "e0 >= ?", new String[] { (String.valueOf(julianDate)) }, null, null, null);
			}
		} catch (Exception e) {
			Log.e(TAG, "search elements: Failed to search: " + e.getMessage());
		}
		return ret;
	}
}
