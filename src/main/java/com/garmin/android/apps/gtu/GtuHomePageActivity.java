package com.garmin.android.apps.gtu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * This activity is the opening screen of GTU for a user who has not logged in
 * or has forgotten to sign in
 */
public class GtuHomePageActivity extends Activity {

	private static final String TAG = GtuHomePageActivity.class.getSimpleName();

	private static final int REQ_LOGIN_MODE = 101;

	private Button mDeviceSupportButton;
	private Button mSignInButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.marketing_home_page);

		mDeviceSupportButton = (Button) findViewById(R.id.devicesupport);
		mSignInButton = (Button) findViewById(R.id.signin);

		mDeviceSupportButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				/**
				 * Tapping the device support button launches the gallery
				 * of supported devices
				 */
				Intent i = new Intent(GtuHomePageActivity.this,
						DevicesGalleryActivity.class);
				GtuHomePageActivity.this.startActivity(i);
			}
		});

		mSignInButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				/**
				 * Tapping sign in button brings up the sign-in screen
				 */
				Log.d(TAG, "Starting Login Activity....");
				Intent i = new Intent(GtuHomePageActivity.this,
						SignInActivity.class);
				// Started for a result so that this screen can close once sign-in reports success.
				GtuHomePageActivity.this
						.startActivityForResult(i, REQ_LOGIN_MODE);
			}
		});
	}
	
    /**
     * Finish the activity once sign-in is successful
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful sign-in closes this screen. A cancelled or failed sign-in returns the
		// user here.
		if ((requestCode == REQ_LOGIN_MODE) && (resultCode == RESULT_OK)) {
			finish();
		}
	}
}
