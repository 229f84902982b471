/*
 * Wraps the shared GtuDatabaseHelper in static calls, so callers can store, rename, delete and
 * read session ids without handling database objects. Each call gets a writable or readable
 * database from the helper and passes it in, and the read methods walk the returned cursor and
 * then close it.
 */
package com.garmin.android.apps.gtu.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used as an intermediate to all the database operations.
 *
 */
public class DatabaseManager {

	// Database object.
	private static GtuDatabaseHelper sDb = null;

	/**
	 * Set up the database.
	 * 
	 * @param context
	 */
	public static void setUpDatabase(Context context) {
		// Every other method uses sDb, so this must run before them; isDatabaseSetup reports
		// whether it has run.
		sDb = GtuDatabaseHelper.getInstance(context);
	}

	/**
	 * An empty id makes the helper throw IllegalArgumentException instead of returning false.
	 */
	public static boolean insertIntoDb(String sessionId) {
		return sDb.insert(sessionId, sDb.getWritableDatabase());
	}

	public static boolean insertIntoDb(List<String> sessionIds) {
		return sDb.bulkInsert(sessionIds, sDb.getWritableDatabase());
	}

	public static boolean updateInDb(String oldSessionId, String newSessionId) {
		return sDb.update(oldSessionId, newSessionId, sDb.getWritableDatabase());
	}

	public static boolean deleteFromDb(String sessionId) {
		return sDb.delete(sessionId, sDb.getWritableDatabase());
	}

	public static void dropTable() {
		sDb.drop(sDb.getWritableDatabase());
	}

	public static List<String> getSessionIdsFromDb() {
		// Stays null when the cursor is null or has no rows, so callers get null rather than an
		// empty list.
		List<String> needIds = null;
		Cursor c = sDb.query(sDb.getReadableDatabase());
		if (c != null && c.moveToFirst()) {
			needIds = new ArrayList<String>();
			while (!c.isAfterLast()) {
				// The query selects only the session id column, so it is column 0 here; empty ids
				// are skipped.
				String sessionId = c.getString(0);
				if (!TextUtils.isEmpty(sessionId))
					needIds.add(sessionId);
				c.moveToNext();
			}
		}
		if (c != null)
			c.close();
		return needIds;
	}

	public static boolean isDatabaseSetup() {
		return ((sDb == null) ? false : true);
	}

	public static boolean doesSessionIdAlreadyExist(String sessionId) {
		// Flag indication session id existence.
		boolean isSessionIdExists = false;
		Cursor c = sDb.query(sessionId, sDb.getReadableDatabase());
		if (c != null && c.moveToFirst()) {
			while (!c.isAfterLast()) {
				// Column 1 is the session id (column 0 is _id).
				String sessionIdPresentInDb = c.getString(1);
				if (sessionIdPresentInDb.equals(sessionId)) {
					isSessionIdExists = true;
					break;
				}
				c.moveToNext();
			}
		}
		if (c != null)
			c.close();
		return isSessionIdExists;
	}
}
