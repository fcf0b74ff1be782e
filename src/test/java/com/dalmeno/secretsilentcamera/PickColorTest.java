/*
 * Checks the color picker screen under Robolectric: each test seeds the app's shared preferences,
 * starts PickColor, and then reads swatch and preview backgrounds or taps views and reads what
 * Done wrote back. The color index preference decides which color is worked on: "1" shows and
 * saves the text color, while "0" or no index uses the date color.
 */
package com.dalmeno.secretsilentcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickColorTest {

	/**
	 * Channel levels for the 27 swatches: red, green and blue each take one of these three values,
	 * giving 3 × 3 × 3 colors.
	 */
	private static final int[] LEVEL = { 0x00, 0x7F, 0xFF };

	/**
	 * The same preference file the screen reads; colors are stored as decimal strings of signed
	 * ARGB ints.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("DALMENO_SECRETSILENTCAMERA", 0);
	}

	/**
	 * The cast assumes each swatch and the preview have a plain ColorDrawable background; any
	 * other background makes it throw.
	 */
	private static int colorOf(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void opensWithSwatchesAndSavedDateColor() {
		prefs().edit().putString("SECRETSILENTCAMERA_DATECOLOR", "-65536").commit();
		PickColor activity = Robolectric.buildActivity(PickColor.class).setup().get();

		for (int i = 0; i < 27; i++) {
			int id = activity.getResources().getIdentifier("button_color" + i, "id", activity.getPackageName());
			// Reads i as three base-3 digits for red, green and blue: for i = 5, red is LEVEL[0] =
			// 0x00, green LEVEL[1] = 0x7F and blue LEVEL[2] = 0xFF, giving 0xFF007FFF.
			int expected = 0xFF000000 | LEVEL[i / 9] << 16 | LEVEL[i / 3 % 3] << 8 | LEVEL[i % 3];
			assertEquals("swatch " + i, expected, colorOf(activity.findViewById(id)));
		}
		// The saved "-65536" is 0xFFFF0000 as a signed int, so with no index saved the preview
		// opens on the date color.
		assertEquals(0xFFFF0000, colorOf(activity.findViewById(R.id.imageView_color)));
		LinearLayout banner = activity.findViewById(R.id.AdLayout);
		assertTrue(banner.getChildAt(0) instanceof AdView);
	}

	@Test
	public void opensOnSavedTextColorWhenIndexIsOne() {
		prefs().edit().putString("SECRETSILENTCAMERA_COLORIND", "1")
				.putString("SECRETSILENTCAMERA_TEXTCOLOR", "-16711936")
				.putString("SECRETSILENTCAMERA_DATECOLOR", "-65536").commit();
		PickColor activity = Robolectric.buildActivity(PickColor.class).setup().get();

		// "-16711936" is 0xFF00FF00, so index "1" picks the text color over the date color saved
		// beside it.
		assertEquals(0xFF00FF00, colorOf(activity.findViewById(R.id.imageView_color)));
	}

	@Test
	public void tapOnSwatchShowsItsColor() {
		PickColor activity = Robolectric.buildActivity(PickColor.class).setup().get();

		activity.findViewById(R.id.button_color5).performClick();

		assertEquals(0xFF007FFF, colorOf(activity.findViewById(R.id.imageView_color)));
	}

	@Test
	public void doneSavesPickedColorAsDateColorAndCloses() {
		prefs().edit().putString("SECRETSILENTCAMERA_COLORIND", "0").commit();
		PickColor activity = Robolectric.buildActivity(PickColor.class).setup().get();

		activity.findViewById(R.id.button_color5).performClick();
		activity.findViewById(R.id.button_colordone).performClick();

		// Index 0 sends the tapped 0xFF007FFF to the date color, saved via String.valueOf in its
		// negative decimal form, and leaves the text color unwritten.
		assertEquals(String.valueOf(0xFF007FFF), prefs().getString("SECRETSILENTCAMERA_DATECOLOR", null));
		assertFalse(prefs().contains("SECRETSILENTCAMERA_TEXTCOLOR"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void doneWithoutTapWritesLoadedTextColorBack() {
		prefs().edit().putString("SECRETSILENTCAMERA_COLORIND", "1").commit();
		PickColor activity = Robolectric.buildActivity(PickColor.class).setup().get();

		activity.findViewById(R.id.button_colordone).performClick();

		// With no text color saved and no tap, Done still writes "0" to the text color and leaves
		// the date color unwritten.
		assertEquals("0", prefs().getString("SECRETSILENTCAMERA_TEXTCOLOR", null));
		assertFalse(prefs().contains("SECRETSILENTCAMERA_DATECOLOR"));
		assertTrue(activity.isFinishing());
	}
}
