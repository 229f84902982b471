/*
 * Lets the user rename a device held in DeviceCache, found by the "deviceInfo" extra. The name is
 * edited in a text field and saved by a background task, which runs the demo or the live nickname
 * query according to the application mode. A progress dialog covers the save, and cancelling that
 * dialog cancels the task. On success the cached device's name is updated and the screen closes;
 * otherwise a toast reports the error.
 */
package com.garmin.android.apps.gtu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.garmin.android.apps.gtu.domain.Device;
import com.garmin.android.apps.gtu.domain.DeviceCache;
import com.garmin.android.apps.gtu.query.QueryManager;
import com.garmin.android.apps.gtu.util.ApplicationMode;
import com.garmin.android.apps.gtu.util.ApplicationMode.Mode;
import com.garmin.android.apps.gtu.util.DemoQueryManager;

public class SetNicknameActivity extends Activity implements OnClickListener {

	private static final int PROGRESS_DIALOG = 1001;

	private Device mDeviceInfo;

	private EditText mNickname;

	private ProgressDialog mProgressDialog;

	private SetNicknameTask mTask;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_alias);

		final String deviceId = getIntent().getStringExtra("deviceInfo");
		mDeviceInfo = DeviceCache.getInstance().get(deviceId);
		if (mDeviceInfo == null) {
			// the device is no longer cached, nothing to edit
			finish();
			return;
		}

		mNickname = (EditText) findViewById(R.id.nickname);
		mNickname.setText(mDeviceInfo.getName());
		final View okButton = findViewById(R.id.ok);
		okButton.setOnClickListener(this);

		final View cancelButton = findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// nothing to edit once the device cache is empty
		if (DeviceCache.getInstance().size() == 0) {
			finish();
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.ok:
			showDialog(PROGRESS_DIALOG);
			// Cancelling an earlier save means its onPostExecute never runs, so only the newest
			// nickname's result updates the device.
			if (mTask != null && !mTask.isCancelled()) {
				mTask.cancel(true);
			}
			mTask = new SetNicknameTask(mDeviceInfo.getDeviceId(), mNickname.getText().toString());
			mTask.execute();
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG:
			// Any old progress dialog still showing is dismissed before a new one replaces it.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.saving_nickname));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(final DialogInterface dialog) {
					// cancel(true) interrupts doInBackground, so a demo-mode sleep ends early, and
					// onPostExecute is then not called.
					if (mTask != null && mTask.getStatus() != Status.FINISHED) {
						mTask.cancel(true);
					}

				}
			});
			dialog = mProgressDialog;
			break;
		}
		return dialog;
	}

	private class SetNicknameTask extends AsyncTask<Void, Void, Boolean> {

		private String mDeviceId;

		private String mNickname;

		public SetNicknameTask(final String deviceId, final String newNickname) {
			mDeviceId = deviceId;
			mNickname = newNickname;
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			final Mode mode = ApplicationMode.getInstance().getApplicationMode();
			final com.garmin.android.framework.util.AsyncTask<Boolean> queryTask;
			if (mode.equals(Mode.DEMO)) {
				// sleep for the demo purpose
				try {
					// An interrupt here, such as one from cancel(true), returns false without
					// running the query.
					Thread.sleep(3000);
				} catch (final InterruptedException e) {
					e.printStackTrace();
					return false;
				}
				queryTask = DemoQueryManager.setDeviceNickname(SetNicknameActivity.this, mDeviceId, mNickname);
			} else {
				queryTask = QueryManager.setDeviceNickname(SetNicknameActivity.this, mDeviceId, mNickname);
			}
			boolean status = false;
			try {
				// Any failure in the query, including a null or non-Boolean result that fails the
				// cast or unboxing, leaves status false.
				status = (Boolean) QueryManager.manageQuery(SetNicknameActivity.this, queryTask);
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// The dialog is only dismissed, not removed, so showDialog reuses this cached instance
			// on the next save.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result != null && result) {
				// Renames the cached Device object in place, so anything else reading it from
				// DeviceCache sees the new name.
				mDeviceInfo.setName(mNickname);
				finish();
			} else {
				Toast.makeText(SetNicknameActivity.this, getString(R.string.save_nickname_error), Toast.LENGTH_LONG).show();
			}
		}
	}
}
