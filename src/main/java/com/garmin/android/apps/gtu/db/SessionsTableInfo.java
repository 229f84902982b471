package com.garmin.android.apps.gtu.db;

import android.provider.BaseColumns;

/**
 * Actual database table info and schema.
 * 
 */
public class SessionsTableInfo {

	/**
	 * Fields/table-columns in the database.
	 * 
	 */
	public interface TableColumns extends BaseColumns {
		// Column for the session identifier.
		String SESSION_ID = "session_id";
	}

	// Name of the table.
	final public static String TABLE_NAME = "SessionInfo";

	/**
	 * Return the create table sql statement.
	 * 
	 * @return
	 */
	public static String getCreateTableSql() {
		// "if not exists" lets onCreate run safely after drop or onUpgrade. session_id has no
		// UNIQUE constraint, so the same id can be stored twice.
		String createTable = "create table if not exists " + TABLE_NAME + " (" + TableColumns._ID + " integer primary key autoincrement, " + TableColumns.SESSION_ID + " text);";
		return createTable;
	}

	/**
	 * Return the drop table sql statement.
	 * 
	 * @return
	 */
	public static String getDropTableSql() {
		String dropStatement = "drop table if exists " + TABLE_NAME;
		return dropStatement;
	}

	/**
	 * Return the insert table sql statement.
	 * 
	 * @return
	 */
	public static String getInsertTableSql() {
		// The single placeholder is bound at index 1 by bulkInsert.
		String insertStmt = "insert into " + TABLE_NAME + "(" + TableColumns.SESSION_ID + ") values(?);";
		return insertStmt;
	}
}
