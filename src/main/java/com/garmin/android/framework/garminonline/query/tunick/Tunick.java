package com.garmin.android.framework.garminonline.query.tunick;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tunick data structure. Meant to abstract tunick record
 * types into more friendly components. It will encompass all specific subtypes
 * of tunick records.
 * 
 */
public class Tunick {

	private static String TAG = "Tunick";
	/**
	 * -1 means no error. Any other code set through setErrorCode makes isValid return false.
	 */
	private static final int ERROR_NONE =  (-1);

	private String[] mStringTable;
	private ArrayList<TunickRecord> mRecords;
	// flag for valid tunick
	private int mErrorCode = ERROR_NONE;
	/**
	 * This is an index into the string table. At -1 getErrorMessage returns null and logs an
	 * error.
	 */
	private int mErrorMessage = -1;

	public Tunick() {
	}

	/**
	 * @return all the records as an unmodifiable list. Not sure of instanceof
	 *         list, so these records are unnmodifiable. If you need to modify
	 *         the list specifically, copy the list into your own list. These
	 *         records are shared, so modifying them will modify the original
	 *         tunick.
	 */
	public List<TunickRecord> getRecords() {
		// The list is created on the first addRecord. Before that an empty list is returned.
		return mRecords == null ? Collections.<TunickRecord> emptyList() : Collections.unmodifiableList(mRecords);
	}

	public String getString(int id) {
		String str = null;
		// An out-of-range id, or any id before setStringTable, gives null and a log entry rather
		// than an exception.
		if ((mStringTable != null) && (id >= 0) && (id < mStringTable.length)) {
			str = mStringTable[id];
		} else {
			Log.e(TAG, "No id found in the string table: " + id);
		}
		return str;
	}

	public boolean isValid() {
		return (mErrorCode == ERROR_NONE);	
	}
	
	public String getErrorMessage() {
		return getString(mErrorMessage);
	}

	// sets the string table id of the error message
	public void setErrorMessage(int message) {
		mErrorMessage = message;
	}

	public void setErrorCode(int code) {
		mErrorCode = code;
	}
	
	
	public void addRecord(TunickRecord record) {
		if (mRecords == null) {
			mRecords = new ArrayList<TunickRecord>();
		}
		mRecords.add(record);
	}

	public void setStringTable(String[] strings) {
		mStringTable = strings;
	}
}
