package com.welbelia.lunasolcallibrary.eclipse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for a database that is shipped in the assets directory.
 */
abstract class Database extends SQLiteOpenHelper {
    private static final String TAG = "Database";
    
    /**
     * Threshold for copying into a location; an existing non-empty database file skips this check.
     */
    private static final long FREE_SPACE_REQUIRED = 1024L*1024L*8L; // 8MB

    /** Database asset name in assets directory. */
    private final String databaseAssetName;
    /** Database name, e.g. in cache directory. */
    private final String mDatabaseName;
    /** Application context. */
    final Context mContext;
    /** Database path. */
    private String mDatabasePath;
    /** Database. */
    SQLiteDatabase mSQLiteDatabase;
    
    /** Type of storage. */
    private enum Storage {
    	INTERNAL,
    	EXTERNAL,
    	NOT_AVAILABLE
    }
    
    /**
     * Constructor.
     * 
     * @param context application context.
     * @param databaseAssetName database asset name in assets directory.
     * @param databaseName  database name, e.g. in cache directory.
     * @param dbVersion database version.
     */
    Database(Context context, String databaseAssetName, String databaseName, int dbVersion) {
    	super(context, databaseName, null, dbVersion);
        this.mContext = context;
        this.databaseAssetName = databaseAssetName;
        this.mDatabaseName = databaseName; 
    }
    
    /**
     * @return true if database exists already in required path, false otherwise.
     */
    private boolean checkDataBase() {
    	boolean ret = false;

    	// A database counts as present only when the file exists and is non-empty, so a
    	// zero-length file left by a failed copy is copied again.
    	File dbFile = new File(mDatabasePath);
    	if (dbFile.exists() && (dbFile.length() > 0)) {
    		ret = true;
    	}
    	return ret;
    }
    
    /**
     * Checks available storage on internal and external memory.
     * 
     * @return internal or external storage if database already exists or there is enough 
     * internal or external memory, NOT_AVAILABLE otherwise.
     */
    private Storage checkStorage() {
    	Storage ret = Storage.NOT_AVAILABLE;
    	
        // check internal memory
    	File dbFile = new File(mContext.getCacheDir() + "/" + mDatabaseName);
    	// The cache path is set first so checkDataBase tests the internal location; a later
    	// external branch overwrites it.
    	mDatabasePath = dbFile.getAbsolutePath();
    	if (checkDataBase()) {
    		ret = Storage.INTERNAL;
    		return ret;
    	}
    	else {
        	// Internal storage accepts exactly 8MB free (>=), while the external check below needs
        	// strictly more.
        	long bytesAvailable = getFreeSpace(dbFile);
    		if (bytesAvailable >= FREE_SPACE_REQUIRED) {
    			ret = Storage.INTERNAL;
    			return ret;
    		}
    	}

    	// check external memory
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    		File path = Environment.getExternalStorageDirectory();
    		if (path != null) {
    			mDatabasePath = path.getAbsolutePath() + "/" + mDatabaseName;
    			if (checkDataBase()) {
    				ret = Storage.EXTERNAL;
    				return ret;
    			}
    			else {
    				long bytesAvailable = getFreeSpace(new File(mDatabasePath));
    				if (bytesAvailable > FREE_SPACE_REQUIRED) {
    					ret = Storage.EXTERNAL;
    					return ret;
    				}
    				else {
    					// Clears the path when neither location has room, so no later step points
    					// at the external file.
    					mDatabasePath = "";
    				}
    			}
    		}
    	} 
    	else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
    	    // Can't write to external memory
    	}
    	else {
    	    // Can't read or write to external memory
    	}
    	
    	return ret;
    }
    
    /*
     * Copies local database from the asset folder of the app to the local storage.
     * 
     * return true if successful, false otherwise.
     */
    private boolean copyDatabase() throws IOException {
    	boolean ret = true;

    	File dbFile = new File(mDatabasePath);
    	if (dbFile.exists()) {
    		// Any previous file is removed so createNewFile below can succeed; createNewFile
    		// returns false for an existing file.
    		dbFile.delete();
    	}

    	String dbDir = dbFile.getParent();
    	if (dbDir != null) {
            File outputDir = new File(dbDir);
            // Fails when the directory cannot be made or the file cannot be created; nothing is
            // written then and false is returned.
            if ((outputDir.exists() || outputDir.mkdirs()) && dbFile.createNewFile()) {
            	try (FileOutputStream dbOut = new FileOutputStream(dbFile)) {
            		copyDatabaseFile(databaseAssetName, dbOut);
            		dbOut.flush();
            	}
            }
            else {
            	Log.e(TAG, "Failed to create file for database " + mDatabaseName + " to path: " + mDatabasePath);
            	ret = false;
            }
    	}
    	else {
    		ret = false;
    	}
    	return ret;
    }
    
    /**
     * Copies database from the asset folder to the output stream.
     * @param assetName database asset name.
     * @param outputStream target output stream.
     */
    private void copyDatabaseFile(String assetName, OutputStream outputStream) throws IOException {
		try (InputStream inputStream = mContext.getAssets().open(assetName)) {
			byte[] buffer = new byte[1024 * 100];
			int count;

			// Copies in 100 KB chunks until read reports end of stream (-1).
			while ((count = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, count);
			}
		}
    }
    
    /**
     * @return free bytes in the directory containing the given file.
     */
    private long getFreeSpace(File file) {
    	long ret = 0;
    	
    	// Measures the parent of the given path, so callers pass the database file or the
    	// directory whose parent holds it.
    	String dbDir = file.getParent();
    	if (dbDir != null) {
            File outputDir = new File(dbDir);
            if (!outputDir.exists() && !outputDir.mkdirs()) {
            	// If the directory cannot be created, the full required amount is reported so the
            	// location is still chosen and the copy itself reports the failure.
            	return FREE_SPACE_REQUIRED;
            }

            StatFs stats = new StatFs(dbDir);
            // Free bytes = block size * available blocks, e.g. 4096 * 2048 = 8MB, which just meets
            // the internal threshold.
            ret = stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
    	}
    	return ret;
    }
    
    /*
     * Opens the database. Tries to open the database in read only mode,
     * if this fails because of the read only flag, tries to open
     * the database in read/write mode.
     * 
     * return true if successful, false otherwise.
     */
    private boolean openDataBase() {
    	boolean ret;
    	
        try {
            // Open the database readonly
        	ret = openDataBase(SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);            
        } catch (SQLiteReadOnlyDatabaseException ex) {
            // readonly flag is an issue, open the database read/write
        	try {
        		ret = openDataBase(SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        	}
        	catch (Exception e) {
        		Log.e(TAG, "Failed to open read/write database: " + mDatabaseName);
         		Log.e(TAG, "Exception: " + e.getMessage());
        		ret = false;
        	}            	
        }
        catch (Exception e) {
        	Log.e(TAG, "Failed to open read-only database: " + mDatabaseName);
        	Log.e(TAG, "Exception: " + e.getMessage());
            ret = false;
        }
        return ret;
    }
    
    /**
     * Removes database.
     */
    private void removeDataBase() {
    	File dbFile = new File(mDatabasePath);
    	if (dbFile.exists()) {
    		dbFile.delete();
    	}
    }
    
    @Override 
    public void close() {
    	// Closes the directly opened database as well as any the helper opened itself.
    	if (mSQLiteDatabase != null) {
    		mSQLiteDatabase.close();
    	}
		super.close();
    }
    
    /**
     * Opens database in the required mode.
     * @param openFlags open flags, e.g. readonly.
     * @return true if database successfully opened, false otherwise.
     */
    private boolean openDataBase(int openFlags) {
    	boolean ret = true;
    	
    	mSQLiteDatabase = SQLiteDatabase.openDatabase(mDatabasePath, null, openFlags);
    	if ((mSQLiteDatabase == null)) {
    		ret = false;
    	}
    	return ret;
    }
    
    /** 
     * Checks if database is new or upgraded. 
     *  
     * @return true if database is not installed or upgraded, false otherwise.
     */
    abstract boolean isNew();
    
    /**
     * Initializes database. Copies database to chosen location.
     * @param forceCopy force db copy even if db exists.
     * @return true if database was successfully initialized, false otherwise.
     */
    boolean init(boolean forceCopy) {
    	boolean ret = false;

    	// Must run first: it sets mDatabasePath, which checkDataBase, removeDataBase, copyDatabase
    	// and openDataBase all rely on.
    	Storage storage = checkStorage();
    	if (storage != Storage.NOT_AVAILABLE) {
    		// Copies again when forced, when the stored version differs, or when the file is
    		// missing or empty.
    		if (forceCopy || isNew() || !checkDataBase()) {
    			try {
    				removeDataBase();
    				ret = copyDatabase();
    				// Closes any earlier handle before opening the freshly copied file.
    				close();
    				if (ret) {
    					ret = openDataBase();
    				}
    			} catch (IOException e) {
            		Log.e(TAG, "Caught exception copying database: " + e.getMessage());
    			}
    		}
    		else {
    			ret = openDataBase();
    		}
    	}
    	return ret;
    }
    
    // empty, not used
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
    
    // called by Android
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Deletes the file at mDatabasePath; init then finds it missing and copies the asset
        // again.
        removeDataBase();
    }
}
