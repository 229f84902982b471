package com.garmin.android.apps.gtu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host, Robolectric, the way the platform starts it. It resolves the
 * MAIN/LAUNCHER activity from the manifest, launches it, follows each activity it hands on to,
 * prints the activity shown and its visible texts, and saves a PNG of the screen to
 * target/screen.png. Not a test: surefire leaves it out; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** How many hand-overs between activities are followed. */
	private static final int MAX_HOPS = 8;

	@Test
	public void start() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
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
			intent = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("Activity shown: " + activity.getClass().getName());
		final View root = activity.getWindow().getDecorView();
		printTexts(root);
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		final File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: " + png.getAbsolutePath());
	}

	private static Activity launch(final Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		final Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		final Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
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
