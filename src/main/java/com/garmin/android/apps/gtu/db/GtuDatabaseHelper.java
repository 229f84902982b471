package com.garmin.android.apps.gtu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * Class that performs all the database operations on the SQLite Database.
 * 
 */
public class GtuDatabaseHelper extends SQLiteOpenHelper {

	// Tag used by the Log class.
	private static final String TAG = GtuDatabaseHelper.class.getSimpleName();

	// Database name.
	private static final String DB_NAME = "Gtu.db";

	// Database version.
	private static final int DB_VERSION = 3;

	// Context object.
	private Context mContext;

	// GTU database object.
	private static GtuDatabaseHelper sInstance = null;

	/**
	 * Return the instance of this class.
	 * 
	 * @param context
	 * @return
	 */
	public static GtuDatabaseHelper getInstance(Context context) {
		// Only the first context passed is kept; later calls return the same helper and ignore
		// their context.
		if (sInstance == null) {
			sInstance = new GtuDatabaseHelper(context);
		}
		return sInstance;
	}

	private GtuDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	/**
	 * Overridden : {@link SQLiteOpenHelper#onCreate(SQLiteDatabase)}
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "On create " + DB_NAME + "...");
		// Create the table.
		db.execSQL(SessionsTableInfo.getCreateTableSql());
	}

	/**
	 * Overridden : {@link SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)}
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every stored session id instead of migrating rows, whatever the old
		// version was.
		Log.w(TAG, "On upgrade " + DB_NAME + ".....");
		// Drop the old table.
		db.execSQL(SessionsTableInfo.getDropTableSql());
		// Then create the new table.
		onCreate(db);
	}

	/**
	 * Insert a row into the database by providing a session identifier.
	 * 
	 * @param sessionId
	 * @param db
	 */
	public boolean insert(String sessionId, SQLiteDatabase db) {
		boolean isInsertSuccessful = true;
		// This throw happens before the try block, so the IllegalArgumentException catch below
		// never sees it. Callers get the exception, not false.
		if (TextUtils.isEmpty(sessionId)) {
			Log.e(TAG, "Invalid arguments....");
			throw new IllegalArgumentException("Invalid arguments.....");
		}
		try {
			// Begin transaction.
			db.beginTransaction();
			// Create content values.
			ContentValues cv = new ContentValues();
			cv.put(SessionsTableInfo.TableColumns.SESSION_ID, sessionId);
			// Perform insertion.
			long id = db.insert(SessionsTableInfo.TABLE_NAME, SessionsTableInfo.TableColumns._ID, cv);
			// SQLiteDatabase.insert returns -1 on failure. Throwing sends control to the catch
			// without setTransactionSuccessful, so the transaction rolls back and the method
			// returns false.
			if (id < 0) {
				Log.e(TAG, "Failed to insert row.....");
				throw new SQLiteException("Insertion failure");
			}
			// End transaction on success.
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			Log.e(TAG, "SQLiteException thrown.....");
			e.printStackTrace();
			isInsertSuccessful = false;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException thrown.....");
			e.printStackTrace();
			isInsertSuccessful = false;
		} finally {
			// End transaction.
			db.endTransaction();
		}
		return isInsertSuccessful;
	}

	/**
	 * Insert multiple rows by providing a list of session identifiers.
	 * 
	 * @param sessionIds
	 * @param db
	 */
	public boolean bulkInsert(List<String> sessionIds, SQLiteDatabase db) {
		boolean isInsertSuccessful = true;
		// A null or empty list throws to the caller instead of returning false.
		if (sessionIds == null || sessionIds.size() == 0) {
			Log.e(TAG, "Invalid Arguments......");
			throw new IllegalArgumentException("Invalid Arguments..");
		}
		SQLiteStatement insertStmt = null;
		try {
			// Begin transaction.
			db.beginTransaction();
			// All rows share one transaction. One failed insert rolls back the whole batch, and
			// empty ids in the list are skipped silently.
			insertStmt = db.compileStatement(SessionsTableInfo.getInsertTableSql());
			// Loop through the session identifiers list and insert each one.
			for (String sessionId : sessionIds) {
				if (!TextUtils.isEmpty(sessionId)) {
					insertStmt.bindString(1, sessionId);
					if (insertStmt.executeInsert() < 0) {
						Log.e(TAG, "Could not insert some or all the rows.....");
						throw new SQLiteException("Insertion failure");
					}
					// After each row the statement is closed and compiled again. The finally block
					// closes whichever statement is current.
					insertStmt.close();
					insertStmt = db.compileStatement(SessionsTableInfo.getInsertTableSql());
				}
			}
			// End transaction on success.
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			Log.e(TAG, "SQLiteException thrown..");
			e.printStackTrace();
			isInsertSuccessful = false;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException thrown...");
			e.printStackTrace();
			isInsertSuccessful = false;
		} finally {
			// End transaction.
			insertStmt.close();
			db.endTransaction();
		}
		return isInsertSuccessful;
	}

	/**
	 * Update a record or row in the database by providing a session identifier and an appropriate id to be replaced with.
	 * 
	 * @param oldSessionId
	 * @param newSessionId
	 * @param db
	 */
	public boolean update(String oldSessionId, String newSessionId, SQLiteDatabase db) {
		boolean isUpdateSuccessful = true;
		if (TextUtils.isEmpty(oldSessionId) || TextUtils.isEmpty(newSessionId)) {
			Log.e(TAG, "Invalid Arguments......");
			throw new IllegalArgumentException("Invalid Arguments..");
		}
		try {
			// Begin transaction.
			db.beginTransaction();
			// Create content values.
			ContentValues cv = new ContentValues();
			cv.put(SessionsTableInfo.TableColumns.SESSION_ID, newSessionId);
			// Construct "where" statement.
			String whereClause = SessionsTableInfo.TableColumns.SESSION_ID + "=?";
			// Perform update.
			long result = db.update(SessionsTableInfo.TABLE_NAME, cv, whereClause, new String[] { oldSessionId });
			// update returns the number of rows changed. Zero matches is not treated as a failure
			// and still returns true.
			if (result < 0) {
				Log.e(TAG, "Failed to update row.....");
				throw new SQLiteException("Updation failure");
			}
			// End transaction on success.
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			Log.e(TAG, "SQLiteException thrown..");
			e.printStackTrace();
			isUpdateSuccessful = false;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException thrown...");
			e.printStackTrace();
			isUpdateSuccessful = false;
		} finally {
			// End transaction.
			db.endTransaction();
		}
		return isUpdateSuccessful;
	}

	/**
	 * Delete a row/record from the database by providing a session identifier.
	 * 
	 * @param sessionId
	 * @param db
	 */
	public boolean delete(String sessionId, SQLiteDatabase db) {
		boolean isDeleteSuccessful = true;
		if (TextUtils.isEmpty(sessionId)) {
			Log.e(TAG, "Invalid Arguments......");
			throw new IllegalArgumentException("Invalid Arguments..");
		}
		// The number of deleted rows is not checked, so deleting an id that is not stored still
		// returns true.
		try {
			// Begin transaction.
			db.beginTransaction();
			// Construct "where" statement.
			String whereClause = SessionsTableInfo.TableColumns.SESSION_ID + "=?";
			// Perform deletion.
			db.delete(SessionsTableInfo.TABLE_NAME, whereClause, new String[] { sessionId });
			// End transaction on success.
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			Log.e(TAG, "SQLiteException thrown..");
			e.printStackTrace();
			isDeleteSuccessful = false;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException thrown...");
			e.printStackTrace();
			isDeleteSuccessful = false;
		} finally {
			// End transaction.
			db.endTransaction();
		}
		return isDeleteSuccessful;
	}

	/**
	 * Return a cursor of all the identifiers stored in the database.
	 * 
	 * @param db
	 */
	public Cursor query(SQLiteDatabase db) {
		// Only session_id is selected, so callers read the id at column 0.
		String[] cols = new String[] { SessionsTableInfo.TableColumns.SESSION_ID };
		Cursor c = db.query(SessionsTableInfo.TABLE_NAME, cols, null, null, null, null, null);
		return c;
	}

	/**
	 * Return a cursor after searching the database for a particular identifier.
	 * 
	 * @param sessionId
	 * @param db
	 */
	public Cursor query(String sessionId, SQLiteDatabase db) {
		String selection = SessionsTableInfo.TableColumns.SESSION_ID + "=?";
		// All columns are selected here: _id is column 0 and session_id is column 1.
		// String.valueOf turns a null id into the text "null".
		Cursor c = db.query(SessionsTableInfo.TABLE_NAME, null, selection, new String[] { String.valueOf(sessionId) }, null, null, null);
		return c;
	}

	/**
	 * Delete the entire table.
	 * 
	 * @param db
	 */
	public void drop(SQLiteDatabase db) {
		// The table is recreated empty right away, so the helper stays usable after a drop.
		Log.w(TAG, "Dropping table " + SessionsTableInfo.TABLE_NAME);
		db.execSQL(SessionsTableInfo.getDropTableSql());
		// Then create the new table.
		onCreate(db);
	}
}
