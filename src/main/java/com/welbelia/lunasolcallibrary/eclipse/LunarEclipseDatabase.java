/*
 * Adds no logic of its own: it passes the lunar file names, the preference key and the version
 * number to EclipseDatabase, which does the copying.
 */
package com.welbelia.lunasolcallibrary.eclipse;

import android.content.Context;

/**
 * Lunar eclipse elements database, copied from the assets into the cache directory.
 */
class LunarEclipseDatabase extends EclipseDatabase {

	private static final String DB_ASSET_NAME = "lunareclipses.db";
	/**
	 * The asset and the cached copy have the same file name.
	 */
	private static final String DB_NAME = "lunareclipses.db";
	private static final String PREF_DB_VERSION = "LUNAR_ECLIPSE_DB_VERSION";
	/**
	 * Passed to EclipseDatabase together with PREF_DB_VERSION, and EclipseDatabase decides how the
	 * two are compared.
	 */
	private static final int DB_VERSION = 1;

	LunarEclipseDatabase(Context context) {
		super(context, DB_ASSET_NAME, DB_NAME, PREF_DB_VERSION, DB_VERSION);
	}
}
