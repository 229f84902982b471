package com.garmin.android.apps.gtu.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.garmin.android.apps.gtu.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The fence colour picker: a tapped swatch's colour goes to the listener and the dialog closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until RetrieverApplication compiles
public class ColorPickerDialogTest {

	@Test
	public void tappedSwatchHandsItsColourToTheListener() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> picked = new ArrayList<Integer>();
		final ColorPickerDialog dialog = new ColorPickerDialog(activity,
				color -> picked.add(color), 0xffd7cb7e, "Pick a colour");

		dialog.show();
		dialog.findViewById(R.id.color3).performClick();
		assertArrayEquals(new Object[] { 0xff7ab6dc }, picked.toArray());
		assertFalse(dialog.isShowing());
	}
}
