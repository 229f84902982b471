package com.garmin.android.apps.gtu;

import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.garmin.android.apps.gtu.preference.SignalStatusPreference;

/**
 * Base of the status screens (StatusActivity, DiagnosticsActivity, PNDStatusActivity): a
 * preference screen whose rows show read-only values, filled by key.
 */
public abstract class AbsStatusActivity extends PreferenceActivity {

    /**
     * Shows text as the summary of the row with the given key. A SignalStatusPreference gets it
     * through its own setter; a key with no row is ignored.
     */
    protected void setSummaryText(String prefKey, String text) {
        Preference pref = findPreference(prefKey);
        if (pref instanceof SignalStatusPreference) {
            ((SignalStatusPreference) pref).setSummaryText(text);
        } else if (pref != null) {
            pref.setSummary(text);
        }
    }

    /**
     * Shows text as the title of the row with the given key, as setSummaryText does for the
     * summary.
     */
    protected void setTitleText(String prefKey, String text) {
        Preference pref = findPreference(prefKey);
        if (pref instanceof SignalStatusPreference) {
            ((SignalStatusPreference) pref).setTitleText(text);
        } else if (pref != null) {
            pref.setTitle(text);
        }
    }
}
