/*
 * Keeps the app from starting until the user accepts the license agreement. Next is enabled only
 * while the checkbox is checked. Pressing it stores an acceptance flag in the "eula" preferences
 * and then launches GarminTrackerLaunchActivity. Each onResume reads that flag, so once it is
 * stored the screen skips straight to the launch. Exit only finishes this activity.
 */
package com.garmin.android.apps.gtu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * EndUser Licencing Agreement activity
 *
 */
public class EulaActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{

    /**
     * The preferences file name and key are shared by onResume and saveAcceptance. Changing either
     * one makes earlier acceptances be forgotten.
     */
    private static final String PREFS_KEY = "eula";
    private static final String EULA_ACCEPTED_KEY = "eulaAccepted";

    /**
     * Kept in a field so that onCheckedChanged can enable or disable it.
     */
    private Button mNext;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.gtu_setup_agreement);

        mNext = (Button) findViewById(R.id.btn_next);

        final CheckBox checkBox = (CheckBox) findViewById(R.id.eulaCheckbox);
        final Button exitButton = (Button) findViewById(R.id.btn_exit);

        findViewById(R.id.eula_button).setOnClickListener(this);
        mNext.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);

        // Initially disabled
        mNext.setEnabled(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // If the user has already agreed start the application
        final SharedPreferences prefs = getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
        // Defaults to false, so the agreement screen is shown until acceptance has been saved.
        final boolean eulaAccepted = prefs.getBoolean(EULA_ACCEPTED_KEY, false);

        // onResume also runs right after onCreate, so this check covers the first start as well as
        // returns to the screen.
        if (eulaAccepted)
        {
            startApplication();
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        mNext.setEnabled(isChecked);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View view)
    {
        final int viewId = view.getId();

        switch (viewId)
        {
            case R.id.eula_button:
                showEula();
                break;

            case R.id.btn_next:
                // Saving before launching means later starts skip this screen. commit() writes
                // synchronously.
                saveAcceptance();
                startApplication();
                break;

            case R.id.btn_exit:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Displays the EULA
     */
    private void showEula()
    {
        final Intent i = new Intent(this, WebViewActivity.class);
        // The URL and title are passed to WebViewActivity as extras under these keys.
        i.putExtra("com.garmin.android.apps.URL", getString(R.string.eula));
        i.putExtra("com.garmin.android.apps.TITLE", getString(R.string.txt_end_user_license_agreement_header));
        startActivity(i);
    }

    /**
     * Saves the user's EULA acceptence to preferences
     */
    private void saveAcceptance()
    {
        final SharedPreferences prefs = getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(EULA_ACCEPTED_KEY, true);
        editor.commit();
    }

    /**
     * Starts the application
     */
    private void startApplication()
    {
        final Intent launchIntent = getIntent();
        // The launch data is forwarded so a URI that opened this screen still reaches the launch
        // activity. It is null when the app was started without data.
        final String data = launchIntent.getDataString();

        final Intent intent = new Intent(this, GarminTrackerLaunchActivity.class);
        if(data != null) {
            intent.setData(Uri.parse(data));
        }
        startActivity(intent);

        // Finishing means Back from the launched activity does not return to the agreement.
        finish();
    }
}
