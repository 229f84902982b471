package com.garmin.android.apps.gtu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
