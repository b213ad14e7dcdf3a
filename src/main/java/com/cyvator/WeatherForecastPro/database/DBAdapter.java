/*
 * Wraps a SQLiteOpenHelper for weatherforecast.db, which holds a bookmark table and a history
 * table of locations with lon/lat strings. A caller builds the adapter with a Context and calls
 * open() to load the writable database into db. It then uses the insert, update, query and delete
 * methods, and finally calls close(). Any method that touches db before open() fails with a
 * NullPointerException. Returned cursors belong to the caller. History rows gain a text timestamp
 * when updated, and getTop1DataTable2 sorts on it to find the latest row.
 */
package com.cyvator.WeatherForecastPro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.Timestamp;
import java.util.Calendar;

public class DBAdapter
{
    /**
     * Column names used by both CREATE statements and by the queries below; _id is the
     * autoincrement integer key in each table.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_LOCATION_NAME	= "locationname";
    public static final String KEY_NAME = "name";

    public static final String KEY_LONLAT 	= "lonlat";
    public static final String KEY_DEF = "defcityname";
    public static final String KEY_TEMP = "temp";

    public static final String KEY_ISUSA = "isusa";
    public static final String KEY_TIMEZONE  = "timezone";
    public static final String KEY_TIME  = "time";
    public static final String KEY_ISBOOKMARKED  = "isbookmarked";

    public static final String KEY_TIMESTAMP  = "timestamp";


    public static final String TAG = "DBAdapter";
    public static final String DATABASE_NAME = "weatherforecast.db";
    public static final String DATABASE_TABLE1 = "bookmark";
    public static final String DATABASE_TABLE2 = "history";

    /**
     * Changing this value makes the helper run onUpgrade on devices that hold a file created under
     * an older version.
     */
    public static final int DATABASE_VERSION = 2;

    private static final String CREATE_TABLE_1 =
            "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE1 + " (" +
                    KEY_ROWID + " integer primary key autoincrement, " +
                    KEY_LOCATION_NAME + " text not null, " +
                    KEY_LONLAT + " text not null, " +
                    KEY_ISUSA + " int," +
                    KEY_TIMEZONE + " text," +
                    KEY_TIME + " text," +
                    KEY_TEMP + " text"
                    + ")";

    private static final String CREATE_TABLE_2 =
            "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE2 + " (" +
                    KEY_ROWID + " integer primary key autoincrement, " +
                    KEY_LOCATION_NAME + " text not null, " +
                    KEY_LONLAT + " text not null, " +
                    KEY_ISUSA + " int, " +
                    KEY_ISBOOKMARKED + " int," +
                    KEY_TIMEZONE + " text," +
                    KEY_TIME + " text," +
                    KEY_TIMESTAMP + " text"
                    + ")";

    private final Context context;

    private DatabaseHelper DBHelper;
    /**
     * Null until open() assigns it; every data method below reads it directly.
     */
    private SQLiteDatabase db;

    public DBAdapter(Context ctx)
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the database file does not exist yet; IF NOT EXISTS keeps a repeated run
         * harmless.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(CREATE_TABLE_1);
            db.execSQL(CREATE_TABLE_2);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Both tables are dropped and rebuilt through onCreate, so an upgrade discards all
            // bookmarks and history instead of migrating them.
            db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE1);
            db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE2);

            onCreate(db);
        }
    }


    public DBAdapter open() throws SQLException
    {
        // getWritableDatabase creates or upgrades the file on first use, so this may run onCreate
        // or onUpgrade; returning this allows new DBAdapter(ctx).open() in one expression.
        db = DBHelper.getWritableDatabase();
        return this;
    }


    public void close()
    {
        // Closing the helper closes the database that db points to; db keeps the reference, so
        // data calls after close() fail until open() runs again.
        DBHelper.close();
    }

    public String DataBasePath()
    {
        return db.getPath();
    }


    public boolean removeEntry(String tableName, long rowId)
    {
        // The long id is concatenated into the WHERE clause; true means at least one row was
        // deleted, so an id that does not exist gives false.
        return db.delete(tableName, KEY_ROWID + "=" + rowId, null) > 0;
    }


    public boolean clearTable(String tableName)
    {
        // A null WHERE clause deletes every row; an already empty table returns false because zero
        // rows were affected.
        return db.delete(tableName, null, null) > 0;
    }


    public long insertTable1(String locationname, String latlon, int isUSA)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_LOCATION_NAME, locationname);
        initialValues.put(KEY_LONLAT, latlon);
        initialValues.put(KEY_ISUSA, isUSA);

        // Returns the new row id, or -1 when the insert fails, for example when a null name or
        // lon/lat breaks a NOT NULL column; timezone, time and temp stay NULL.
        return db.insert(DATABASE_TABLE1, null, initialValues);
    }


    public boolean updateTable1(long rowId, String temp)
    {
        ContentValues args = new ContentValues();
        args.put(KEY_TEMP, temp);
        // Changes only temp, a bookmark column no insert sets; returns false if no row has that
        // id.
        return db.update(DATABASE_TABLE1, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public Cursor getAllDataTable1()
    {
        Cursor mCursor = db.query(DATABASE_TABLE1,
                new String[]{KEY_ROWID, KEY_LOCATION_NAME,KEY_LONLAT,KEY_ISUSA},
                null,
                null,
                null,
                null,
                null);

        // The cursor is already on its first row, or past the end when empty, so callers should
        // read before calling moveToNext, and they must close it.
        mCursor.moveToFirst();
        return mCursor;
    }



    public long insertTable2(String locationname, String latlon, int isUSA, int isBookmarked)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_LOCATION_NAME, locationname);
        initialValues.put(KEY_LONLAT, latlon);
        initialValues.put(KEY_ISUSA, isUSA);
        initialValues.put(KEY_ISBOOKMARKED, isBookmarked);
        // No timestamp is set here, so a new history row keeps a NULL timestamp until
        // updateTable2, updateTable2withLatLong or addupdateTable2 stamps it.
        return db.insert(DATABASE_TABLE2, null, initialValues);
    }


    public boolean updateTable2(long rowId)
    {
        // Timestamp.toString gives local time as yyyy-mm-dd hh:mm:ss followed by a fraction of up
        // to nine digits; that fixed-width layout makes text comparison follow time order, which
        // getTop1DataTable2 relies on.
        Timestamp time = new Timestamp(Calendar.getInstance().getTimeInMillis());
        String timeStamp=time.toString();
        ContentValues args = new ContentValues();
        args.put(KEY_TIMESTAMP, timeStamp);

        return db.update(DATABASE_TABLE2, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean updateTable2withLatLong(String LongLat)
    {
        Timestamp time = new Timestamp(Calendar.getInstance().getTimeInMillis());
        String timeStamp=time.toString();
        ContentValues args = new ContentValues();
        args.put(KEY_TIMESTAMP, timeStamp);

        // Stamps every history row with this lon/lat, not just one; the value is bound as an
        // argument, and false means no row matched.
        return db.update(DATABASE_TABLE2, args, KEY_LONLAT + "=?", new String[]{LongLat}) > 0;
    }

    /**
     * Looks up the ids of history rows whose lon/lat equals LongLat and stamps each one through a
     * separate updateTable2 call. It never inserts, and it returns true whenever it finishes,
     * including when nothing matched.
     */
    public boolean addupdateTable2(String Name,String LongLat)
    {
        Cursor cursor=db.query(DATABASE_TABLE2,
                new String[]{KEY_ROWID},
                KEY_LONLAT + "=?",
                new String[]{LongLat},
                null,
                null,
                null);

        try
        {
            if(cursor.getCount()>0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        // _id is parsed as an int, so ids beyond Integer range throw
                        // NumberFormatException; the cursor is still closed below.
                        updateTable2(Integer.parseInt(cursor.getString(0)));

                    }
                    while (cursor.moveToNext());
                }
            }
        }
        finally
        {
            // Closing in finally releases the cursor even when parsing an id or an update throws.
            if (cursor != null)
            {
                cursor.deactivate();
                cursor.close();
            }
        }
        return true;
    }



    public Cursor getAllDataTable2()
    {
        Cursor mCursor = db.query(DATABASE_TABLE2,
                new String[]{KEY_ROWID, KEY_LOCATION_NAME,KEY_LONLAT,KEY_ISUSA, KEY_ISBOOKMARKED},
                null,
                null,
                null,
                null,
                null);
        // As in getAllDataTable1, the cursor comes back on its first row and the caller must close
        // it.
        mCursor.moveToFirst();
        return mCursor;
    }


    /**
     * Sorts by the timestamp text, newest first, with a limit of one to give the most recently
     * stamped history row; SQLite sorts NULL lowest, so an unstamped row is returned only when no
     * row has a timestamp.
     */
    public Cursor getTop1DataTable2()
    {
        Cursor mCursor = db.query(DATABASE_TABLE2,
                new String[]{KEY_ROWID,KEY_LOCATION_NAME,KEY_LONLAT,KEY_TIMESTAMP},
                null,
                null,
                null,
                null,
                KEY_TIMESTAMP + " DESC ",
                "1"
        );
        // Unlike the other queries, this cursor is not moved first, so the caller must call
        // moveToFirst before reading it and close it afterwards.
        return mCursor;
    }
}
