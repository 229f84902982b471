/*
 * Stores rendered tile images in a single SQLite table and serves them back as Bitmaps.
 * getInstance creates one shared instance lazily, and every query, insert and delete runs under
 * the same static lock, so database access is serialised across threads. Each row carries the
 * tile's key and coordinates, a serial number, an expiration and a last-used time. getImage
 * refreshes the last-used time on each hit, and clearStaleImages and clearOldSerialNumbers delete
 * rows by those columns.
 */
package com.garmin.android.framework.maps.tiled;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;

import java.io.ByteArrayInputStream;

public class TileDbAdapter {
	/**
	 * Guards both creation of the singleton and every database call.
	 */
	private static Object mLock = new Object();
	private static TileDbAdapter mInstance;

	private static final String DATABASE_NAME = "tiles.db";
	private static final String TABLE_NAME = "tiles";
	private static final int DATABASE_VERSION = 4;

	static final String COLUMN_KEY = "key";
	static final String COLUMN_X = "x";
	static final String COLUMN_Y = "y";
	static final String COLUMN_Z = "z";
	static final String COLUMN_EXPIRATION = "expiration";
	static final String COLUMN_IMAGE = "image";
	static final String COLUMN_SERIAL = "serialNumber";
	static final String COLUMN_LAST_USED = "lastUsed";

	private DatabaseHelper mHelper;

	public static TileDbAdapter getInstance(final Context context) {
		synchronized (mLock) {
			if (mInstance == null) {
				mInstance = new TileDbAdapter(context);
			}
			return mInstance;
		}
	}

	private TileDbAdapter(final Context context) {
		if (mHelper == null) {
			mHelper = new DatabaseHelper(context);

		}
	}

	/**
	 * Deletes every row whose serial number is below latestSerial; returns false when nothing was
	 * deleted and true otherwise.
	 */
	public boolean clearOldSerialNumbers(final int latestSerial) {
		final boolean result = true;
		synchronized (mLock) {
			final SQLiteDatabase db = mHelper.getReadableDatabase();
			final int count = db.delete(TABLE_NAME, "serialNumber<?",
					new String[] { Integer.toString(latestSerial) });
			if (count <= 0) {
				return false;
			}
		}
		return result;
	}

	public int clearStaleImages(final long acceptableStaleness) {
		// Cutoff in epoch milliseconds: with acceptableStaleness 1000 and the current time T, rows
		// last used before T - 1000 are deleted, and their count is returned.
		final long oldestAcceptable = System.currentTimeMillis()
				- acceptableStaleness;

		synchronized (mLock) {
			final SQLiteDatabase db = mHelper.getReadableDatabase();
			final int count = db.delete(TABLE_NAME, "lastUsed<?",
					new String[] { Long.toString(oldestAcceptable) });
			return count;
		}
	}

	/**
	 * Matches on key and x, y, z together with a serial number of at least serialNumber, and reads
	 * only the first matching row.
	 */
	public Bitmap getImage(final Tile t, final int serialNumber) {
		synchronized (mLock) {
			final SQLiteDatabase db = mHelper.getReadableDatabase();
			db.beginTransaction();
			final String[] selectionArgs = new String[] {
					Integer.toString(t.key), Integer.toString(t.x),
					Integer.toString(t.y), Integer.toString(t.z),
					Integer.toString(serialNumber), };
			final Cursor cursor = db
					.query(TABLE_NAME,
							new String[] { BaseColumns._ID, COLUMN_IMAGE },
							"key=? AND x=? AND y=? AND z=? AND serialNumber>=?",
							selectionArgs, null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				if (cursor.moveToFirst()) {
					final byte[] data = cursor.getBlob(1);

					if (data == null) {
						return null;
					}
					// On a hit, the row's lastUsed is refreshed inside the transaction so that
					// clearStaleImages keeps recently read tiles; only this path marks the
					// transaction successful, so the other paths roll back.
					final ContentValues values = new ContentValues();
					final int id = cursor.getInt(0);
					values.put(COLUMN_LAST_USED, System.currentTimeMillis());
					db.update(TABLE_NAME, values, BaseColumns._ID + "=?",
							new String[] { Integer.toString(id) });
					db.setTransactionSuccessful();

					final ByteArrayInputStream stream = new ByteArrayInputStream(
							data);

					return BitmapFactory.decodeStream(stream);
				}
			} finally {
				// Runs on every return inside the try, ending the transaction and releasing the
				// cursor.
				db.endTransaction();
				cursor.close();
			}
		}
		return null;
	}

	public long insert(final ContentValues values) {
		synchronized (mLock) {
			final SQLiteDatabase db = mHelper.getWritableDatabase();
			// Returns the new row id, or -1 when SQLite rejects the insert; values are keyed by
			// the COLUMN_ names.
			final long result = db.insert(TABLE_NAME, null, values);

			return result;
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			// The _ID column is the INTEGER PRIMARY KEY, which getImage uses to update exactly the
			// row it read.
			final StringBuilder sql = new StringBuilder();
			sql.append("CREATE TABLE ").append(TABLE_NAME);
			sql.append("(");
			sql.append(BaseColumns._ID + " INTEGER PRIMARY KEY, ");
			sql.append(COLUMN_KEY + " INTEGER, ");
			sql.append(COLUMN_X + " INTEGER, ");
			sql.append(COLUMN_Y + " INTEGER, ");
			sql.append(COLUMN_Z + " INTEGER, ");
			sql.append(COLUMN_SERIAL + " INTEGER, ");
			sql.append(COLUMN_EXPIRATION + " INTEGER, ");
			sql.append(COLUMN_LAST_USED + " INTEGER, ");
			sql.append(COLUMN_IMAGE + " BLOB");
			sql.append(")");

			db.execSQL(sql.toString());
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
				final int newVersion) {
			// Any version change drops the table, and every cached image with it, then recreates
			// the table empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
