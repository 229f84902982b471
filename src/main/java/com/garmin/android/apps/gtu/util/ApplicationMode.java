/*
 * Holds a process-wide choice between demo and normal mode, decided from the stored account
 * credentials.
 */
package com.garmin.android.apps.gtu.util;

import android.text.TextUtils;

import com.garmin.android.apps.gtu.domain.MyGarminAccountManager;

public class ApplicationMode
{
	public enum Mode
	{
		DEMO,
		NORMAL,
	}

	private Mode mMode;
	private static ApplicationMode sInstance = null;
	
	private ApplicationMode()
	{
	}
	
	/**
	 * Creates the single instance lazily on the first call.
	 */
	public static ApplicationMode getInstance()
	{
		if (sInstance == null)
			sInstance = new ApplicationMode();
		
		return sInstance;
	}
	
	public void setApplicationMode(MyGarminAccountManager credentials)
	{
		String username = credentials.getUsername();
		String password = credentials.getPassword();
		
		// Demo mode is chosen only for one fixed username and password pair; empty or any other
		// credentials select normal mode.
		if (!TextUtils.isEmpty(username) && username.equals("*demo") && !TextUtils.isEmpty(password) && password.equals("tracker"))
		{
			mMode = Mode.DEMO;
		}
		else
		{
			mMode = Mode.NORMAL;
		}
	}
	
	public Mode getApplicationMode()
	{
		// Returns null until setApplicationMode has been called.
		return mMode;
	}
}
