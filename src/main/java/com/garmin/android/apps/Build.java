/*
 * Exposes a fixed build type, initialised to the release code, through getBuildType.
 */
package com.garmin.android.apps;

public class Build {
	public static final int BUILD_TYPE = 1;
	public static final int DEV = 0x0;
	public static final int RELEASE = 0x1;
	
	private static int mBuildType = BUILD_TYPE;
	
	public static int getBuildType() {
		return mBuildType;
	}
}
