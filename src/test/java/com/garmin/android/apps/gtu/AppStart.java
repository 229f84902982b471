package com.garmin.android.apps.gtu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;


import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import com.garmin.android.apps.gtu.util.Preferences;

import standin.server.StandInServer;

/**
 * The start: runs the app in its host, Robolectric, the way the platform starts it. It starts the
 * service stand-in (stubs/server) on 127.0.0.1 and points the app's server setting at it, gives the
 * phone an IMEI, resolves the MAIN/LAUNCHER activity from the manifest, launches it, follows each
 * activity it hands on to (letting the app's background queries finish first and ending the splash
 * video, which has no player here), prints the activity shown and its visible texts (and those of
 * a dialog it shows), and saves a PNG of the screen to target/screen.png. With -Dapp.data=URL the
 * app is opened from that link, as the launcher's VIEW filter does; the agreement is then accepted
 * on its screen as the user does. Not a test: surefire leaves it out; the README's start command
 * runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** How many hand-overs between activities are followed. */
	private static final int MAX_HOPS = 8;
	/** How long one screen's background work may take. */
	private static final long SETTLE_MS = 15000;
	/** The phone's IMEI, the host's part: Robolectric's telephony has none of its own. */
	private static final String IMEI = "358240051111110";

	@Test
	public void start() throws Exception {
		final Application context = RuntimeEnvironment.getApplication();
		final StandInServer server = StandInServer.start(0, new File(StandInServer.DEFAULT_DATA));
		System.out.println("Service stand-in: " + server.getUrl());
		Preferences.setServerUrl(context, server.getUrl());
		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		final List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
		Intent intent = main.setClassName(context, launchers.get(0).activityInfo.name);
		final String data = System.getProperty("app.data");
		if (data != null && !data.isEmpty()) {
			intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(data));
		}
		Activity activity = null;
		for (int hop = 0; hop < MAX_HOPS && intent != null; hop++) {
			activity = launch(intent);
			if (data != null && !data.isEmpty() && activity instanceof EulaActivity && !activity.isFinishing()) {
				// A link opens the app only past the agreement: accept it as the user does.
				System.out.println("Agreement: box ticked, Next pressed");
				((CheckBox) activity.findViewById(R.id.eulaCheckbox)).setChecked(true);
				activity.findViewById(R.id.btn_next).performClick();
			}
			endSplash(activity);
			intent = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("Activity shown: " + activity.getClass().getName());
		final View root = activity.getWindow().getDecorView();
		printTexts(root);
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// A dialog has its own window: print its texts and draw it over the screen's middle.
			final View window = dialog.getWindow().getDecorView();
			System.out.println("Dialog shown:");
			printTexts(window);
			canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		final File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: " + png.getAbsolutePath());
		server.stop();
	}

	private static Activity launch(final Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		final Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		final Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
		settle();
		return activity;
	}

	/**
	 * The host's part: the splash video has no player here, so a VideoView that is playing with a
	 * completion listener is told that it has ended, as a phone's player tells it.
	 */
	private static void endSplash(final Activity activity) throws InterruptedException {
		final View video = activity.findViewById(R.id.tracker_animation);
		if (video instanceof VideoView && !activity.isFinishing()) {
			final ShadowVideoView player = shadowOf((VideoView) video);
			if (player.getCurrentVideoState() == ShadowVideoView.START && player.getOnCompletionListener() != null) {
				player.getOnCompletionListener().onCompletion(null);
				settle();
			}
		}
	}

	/** Runs the main looper until the app's AsyncTasks (its queries to the stand-in) are done. */
	private static void settle() throws InterruptedException {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		final long end = System.currentTimeMillis() + SETTLE_MS;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		} while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle())
				&& System.currentTimeMillis() < end);
	}

	private static void printTexts(final View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
