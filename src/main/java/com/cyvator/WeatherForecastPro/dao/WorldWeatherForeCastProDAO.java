/*
 * Static helpers that store, list and delete history and bookmark rows, each holding a location
 * name and a lon/lat string, in History_Table and Bookmark_Table. Every method gets a database
 * from DatabaseUtil.getDatabaseInstance and runs one compiled statement or raw query. In finally
 * it passes the database, with the statement or cursor, to DatabaseUtil.closeResource, so each
 * call opens and releases its own resources. Failures are caught and printed rather than thrown.
 * The add methods report them through their boolean result, the remove methods stay silent, and
 * the list methods return whatever rows were read before the failure.
 */
package com.cyvator.WeatherForecastPro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cyvator.WordlWeathrtForecast.storage.DatabaseUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class WorldWeatherForeCastProDAO {

	/**
	 * INSERT OR REPLACE makes SQLite delete and re-insert when the new row collides with an
	 * existing unique or primary key value; with no such conflict it is a plain insert.
	 */
	private static final String INSERT_HISTORY_DATA = "INSERT OR REPLACE INTO History_Table (KEY_LOCATION_NAME,KEY_LONLAT) values(?,?)";

	/**
	 * GROUP BY collapses rows that share a location name into one, so a place recorded several
	 * times is listed once; the _id and KEY_LONLAT shown for it come from one row of the group,
	 * with no ordering that picks which.
	 */
	private static final String GET_HISTORY = "SELECT * FROM History_Table GROUP BY KEY_LOCATION_NAME";

	private static String REMOVE_ITEM_FROM_HISTORY = "DELETE FROM History_Table WHERE _id = ?";

	private static String REMOVE_ITEM_FROM_BOOKMARK = "DELETE FROM Bookmark_Table WHERE KEY_LOCATION_NAME = ? AND KEY_LONLAT = ?";

	private static String REMOVE_ITEM_FROM_BOOKMARKSCREEN = "DELETE FROM Bookmark_Table WHERE KEY_LOCATION_NAME = ? ";

	public static boolean addHistoryData(String locationName, String lonLat) {

		// Starts true and is cleared only in the catch block, so the result is false exactly when
		// getting the database, compiling, binding or executing threw.
		boolean isDataAdded = true;
		SQLiteDatabase database = null;
		SQLiteStatement sqliteStatement = null;
		try {
			database = DatabaseUtil.getDatabaseInstance();

			sqliteStatement = database.compileStatement(INSERT_HISTORY_DATA);
			// bindString rejects null, so a null locationName or lonLat ends up in the catch and
			// the method returns false.
			sqliteStatement.bindString(1, locationName);
			sqliteStatement.bindString(2, lonLat);
			sqliteStatement.execute();
		} catch (Exception e) {
			e.printStackTrace();
			isDataAdded = false;
		} finally {
			DatabaseUtil.closeResource(database, sqliteStatement, null);
		}
		return isDataAdded;
	}

	public static ArrayList<HashMap<String, String>> getHistoryData() {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		// Created before the try so the method never returns null; an empty table gives an empty
		// list and a failure midway gives the rows read so far.
		ArrayList<HashMap<String, String>> historyList = new ArrayList<HashMap<String, String>>();
		try {
			database = DatabaseUtil.getDatabaseInstance();

			cursor = database.rawQuery(GET_HISTORY, null);
			while (cursor.moveToNext()) {
				HashMap<String, String> historyRow = new HashMap<String, String>();

				// Each row becomes a map keyed by the column names; getString returns the numeric
				// _id as text, so an id of 7 is stored as "7".
				historyRow.put("_id",
						cursor.getString(cursor
								.getColumnIndex("_id")));
				historyRow
						.put("KEY_LOCATION_NAME",
								cursor.getString(cursor
										.getColumnIndex("KEY_LOCATION_NAME")));
				historyRow.put("KEY_LONLAT", cursor
						.getString(cursor
								.getColumnIndex("KEY_LONLAT")));
				historyList.add(historyRow);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed here, so callers receive only plain maps and hold no database
			// resource.
			DatabaseUtil.closeResource(database, null, cursor);
		}

		return historyList;

	}

	/**
	 * Deletes the history rows whose _id equals itemId; an id with no match deletes nothing and
	 * raises no error.
	 */
	public static void removeFromHistory(String itemId) {

		SQLiteStatement sqliteStatement = null;
		SQLiteDatabase database = null;
		try {
			database = DatabaseUtil.getDatabaseInstance();

			sqliteStatement = database
					.compileStatement(REMOVE_ITEM_FROM_HISTORY);
			sqliteStatement.bindString(1, String.valueOf(itemId));
			sqliteStatement.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(database, sqliteStatement, null);
		}
	}

	// //////////////////BOOKMARK CHANGES//////////////////////////////////

	private static final String INSERT_BOOKMARK_DATA = "INSERT OR REPLACE INTO Bookmark_Table (KEY_LOCATION_NAME,KEY_LONLAT) values(?,?)";

	/**
	 * Unlike GET_HISTORY there is no grouping, so every bookmark row is returned, repeated names
	 * included.
	 */
	private static final String GET_BOOKMARK = "SELECT * FROM Bookmark_Table";

	public static boolean addBookmarkData(String locationName, String lonLat) {

		boolean isDataAdded = true;
		SQLiteDatabase database = null;
		SQLiteStatement sqliteStatement = null;
		try {
			database = DatabaseUtil.getDatabaseInstance();

			sqliteStatement = database.compileStatement(INSERT_BOOKMARK_DATA);
			sqliteStatement.bindString(1, locationName);
			sqliteStatement.bindString(2, lonLat);
			sqliteStatement.execute();
		} catch (Exception e) {
			e.printStackTrace();
			isDataAdded = false;
		} finally {
			DatabaseUtil.closeResource(database, sqliteStatement, null);
		}
		return isDataAdded;
	}

	public static ArrayList<HashMap<String, String>> getBookmarkData() {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		ArrayList<HashMap<String, String>> bookmarkList = new ArrayList<HashMap<String, String>>();
		try {
			database = DatabaseUtil.getDatabaseInstance();

			cursor = database.rawQuery(GET_BOOKMARK, null);
			while (cursor.moveToNext()) {
				HashMap<String, String> bookmarkRow = new HashMap<String, String>();

				bookmarkRow.put("_id",
						cursor.getString(cursor
								.getColumnIndex("_id")));
				bookmarkRow
						.put("KEY_LOCATION_NAME",
								cursor.getString(cursor
										.getColumnIndex("KEY_LOCATION_NAME")));
				bookmarkRow.put("KEY_LONLAT", cursor
						.getString(cursor
								.getColumnIndex("KEY_LONLAT")));
				bookmarkList.add(bookmarkRow);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(database, null, cursor);
		}

		return bookmarkList;
	}

	/**
	 * Deletes only bookmarks matching both name and lon/lat, so a different place with the same
	 * name is kept.
	 */
	public static void removeFromBookmark(String searchLocationName, String latLon) {

		SQLiteStatement sqliteStatement = null;
		SQLiteDatabase database = null;
		try {
			database = DatabaseUtil.getDatabaseInstance();

			sqliteStatement = database
					.compileStatement(REMOVE_ITEM_FROM_BOOKMARK);
			sqliteStatement.bindString(1, searchLocationName);
			sqliteStatement.bindString(2, latLon);
			sqliteStatement.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(database, sqliteStatement, null);
		}
	}

	/**
	 * Matches on name alone, so every bookmark with that name is removed whatever its lon/lat.
	 */
	public static void removeFromBookmarkscreen(String searchLocationName) {

		SQLiteStatement sqliteStatement = null;
		SQLiteDatabase database = null;
		try {
			database = DatabaseUtil.getDatabaseInstance();

			sqliteStatement = database
					.compileStatement(REMOVE_ITEM_FROM_BOOKMARKSCREEN);
			sqliteStatement.bindString(1, searchLocationName);
			sqliteStatement.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(database, sqliteStatement, null);
		}
	}

}
