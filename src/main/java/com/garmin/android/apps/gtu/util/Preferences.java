package com.garmin.android.apps.gtu.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garmin.android.framework.garminonline.query.GcsUtil;

/**
 * Manages application's preferences.
 *
 */
public class Preferences {
	
	public static final String PREF_LOGIN = "loginmode";
	public static final String PREF_LOGIN_KEY_USERNAME = "username";
	public static final String PREF_LOGIN_KEY_PASSWORD = "password";
	public static final String PREF_LOGIN_KEY_REMEMBER_ME = "rememberme";
	public static final String PREF_LOGIN_KEY_USER_ID = "userid";
	
	public static final String PREF_SERVER = "server";
	public static final String PREF_SERVER_KEY_URL = "url";

	/**
	 * Returns the stored User Id.
	 * 
	 * @param context Context.
	 * @return User Id.
	 */
	public static String getUserId(Context context) {
		// Returns the string "0" when no user id has been stored.
		SharedPreferences prefs = context.getSharedPreferences(PREF_LOGIN,
				Context.MODE_PRIVATE);
		String userId = prefs.getString(PREF_LOGIN_KEY_USER_ID, "0");
		return userId;
	}

	/**
	 * Stores the User Id.
	 * 
	 * @param context Context.
	 * @param userId User Id.
	 */
	public static void setUserId(Context context, String userId) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_LOGIN,
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(PREF_LOGIN_KEY_USER_ID, userId);
		// commit writes synchronously before returning.
		edit.commit();
	}
	
	/**
	 * Sets Server URL and saves it to the shared preferences.
	 * @param context Context
	 * @param serverUrl Server URL.
	 */
	public static void setServerUrl(Context context, String serverUrl) {
    	GcsUtil.GARMIN_GCS_SERVER_URL = serverUrl;
    	
    	SharedPreferences prefs = context.getSharedPreferences(PREF_SERVER, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(PREF_SERVER_KEY_URL, serverUrl);
        editor.commit();
	}

	/**
	 * Changes Server URL to a saved value in shared preferences.
	 * @param context Context.
	 */
	public static void loadServerUrl(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences(PREF_SERVER, Context.MODE_PRIVATE);
    	// When nothing is saved, the current value of the static field is kept.
    	String url = prefs.getString(PREF_SERVER_KEY_URL, GcsUtil.GARMIN_GCS_SERVER_URL);
    	GcsUtil.GARMIN_GCS_SERVER_URL = url;
	}
}
