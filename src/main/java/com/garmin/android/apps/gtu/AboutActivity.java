/*
 * Shows an untitled about screen with the app's version, a library notice and a license text whose
 * links can be tapped, and closes when OK is pressed.
 */
package com.garmin.android.apps.gtu;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class AboutActivity extends Activity implements View.OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.about);
		
		this.setTitle(getString(R.string.about));
		
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		
		// The version is looked up for this app's own package; if that lookup fails, the version
		// field keeps whatever the layout defines.
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			((TextView)findViewById(R.id.version)).setText(String.format(getString(R.string.version), pi.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			// no need to set text.
		}
		((TextView)findViewById(R.id.jtslib)).setText(getString(R.string.jtslib));
		
		((TextView)findViewById(R.id.lgpllicense)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView)findViewById(R.id.lgpllicense)).setText(Html.fromHtml(getString(R.string.lgpllicense)));
		
		// onClick ignores which view was pressed, so the OK button simply closes the screen.
		findViewById(R.id.okbutton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
