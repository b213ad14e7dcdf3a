package com.cyvator.WordlWeathrtForecast.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * The app's database (History_Table, Bookmark_Table), opened through one shared helper.
 */
public class DatabaseUtil {

	// One row per place name: a repeated visit replaces the row (the DAO inserts OR REPLACE), so
	// deleting a history entry by its _id removes the place.
	private static final String CREATE_HISTORY = "CREATE TABLE IF NOT EXISTS History_Table (_id INTEGER PRIMARY KEY AUTOINCREMENT, KEY_LOCATION_NAME TEXT UNIQUE, KEY_LONLAT TEXT)";
	private static final String CREATE_BOOKMARK = "CREATE TABLE IF NOT EXISTS Bookmark_Table (_id INTEGER PRIMARY KEY AUTOINCREMENT, KEY_LOCATION_NAME TEXT, KEY_LONLAT TEXT)";

	private static SQLiteOpenHelper helper;

	public static void init(Context context, String name, int version, SQLiteDatabase.CursorFactory factory) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), name, factory, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(CREATE_HISTORY);
				db.execSQL(CREATE_BOOKMARK);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Keeps the rows; only adds a table that is missing.
				onCreate(db);
			}
		};
	}

	public static SQLiteDatabase getDatabaseInstance() {
		return helper.getWritableDatabase();
	}

	/**
	 * Closes the statement and the cursor. The database stays open: it is the helper's single
	 * instance, shared by callers on several threads (activity, widgets, tasks).
	 */
	public static void closeResource(SQLiteDatabase database, SQLiteStatement statement, Cursor cursor) {
		if (statement != null) {
			statement.close();
		}
		if (cursor != null) {
			cursor.close();
		}
	}
}
