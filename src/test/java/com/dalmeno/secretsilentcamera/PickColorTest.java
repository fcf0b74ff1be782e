package com.dalmeno.secretsilentcamera;

import static org.junit.Assert.assertEquals;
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

	private static final int[] LEVEL = { 0x00, 0x7F, 0xFF };

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("DALMENO_SECRETSILENTCAMERA", 0);
	}

	private static int colorOf(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void opensWithSwatchesAndSavedDateColor() {
		prefs().edit().putString("SECRETSILENTCAMERA_DATECOLOR", "-65536").commit();
		PickColor activity = Robolectric.buildActivity(PickColor.class).setup().get();

		for (int i = 0; i < 27; i++) {
			int id = activity.getResources().getIdentifier("button_color" + i, "id", activity.getPackageName());
			int expected = 0xFF000000 | LEVEL[i / 9] << 16 | LEVEL[i / 3 % 3] << 8 | LEVEL[i % 3];
			assertEquals("swatch " + i, expected, colorOf(activity.findViewById(id)));
		}
		assertEquals(0xFFFF0000, colorOf(activity.findViewById(R.id.imageView_color)));
		LinearLayout banner = (LinearLayout) activity.findViewById(R.id.AdLayout);
		assertTrue(banner.getChildAt(0) instanceof AdView);
	}
}
