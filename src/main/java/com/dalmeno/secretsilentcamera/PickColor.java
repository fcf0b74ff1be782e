/*
 * Lets the user pick one of a fixed set of colours and saves it as either the text colour or the
 * date colour preference. onCreate calls findViews to build the ad banner, look up the views and
 * paint each colour button, then setListener to wire the buttons, then getPref to read which
 * preference is being edited and preview its stored colour. Clicking a colour only updates
 * returnColor and the preview through setColor. The done button writes returnColor to the key
 * chosen by colorInd and closes the activity.
 */
package com.dalmeno.secretsilentcamera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PickColor extends Activity {

	private static final String PREF = "DALMENO_SECRETSILENTCAMERA";
	private static final String PREF_COLORIND = "SECRETSILENTCAMERA_COLORIND";
	private static final String PREF_DATECOLOR = "SECRETSILENTCAMERA_DATECOLOR";
	private static final String PREF_TEXTCOLOR = "SECRETSILENTCAMERA_TEXTCOLOR";
	/**
	 * Opaque ARGB values where each of red, green and blue is 0x00, 0x7F or 0xFF, giving 3×3×3 =
	 * 27 entries; index i is painted on button_color[i].
	 */
	private static final int[] COLOR = { 0xFF000000, 0xFF00007F, 0xFF0000FF,
			0xFF007F00, 0xFF007F7F, 0xFF007FFF, 0xFF00FF00, 0xFF00FF7F,
			0xFF00FFFF, 0xFF7F0000, 0xFF7F007F, 0xFF7F00FF, 0xFF7F7F00,
			0xFF7F7F7F, 0xFF7F7FFF, 0xFF7FFF00, 0xFF7FFF7F, 0xFF7FFFFF,
			0xFFFF0000, 0xFFFF007F, 0xFFFF00FF, 0xFFFF7F00, 0xFFFF7F7F,
			0xFFFF7FFF, 0xFFFFFF00, 0xFFFFFF7F, 0xFFFFFFFF };

	/**
	 * color is the stored value loaded at start, returnColor is the choice saved by done, and
	 * colorInd picks the key: 1 means text colour, any other value means date colour.
	 */
	private int color, returnColor, colorInd;
	private Button button_colordone;
	/**
	 * One button for each entry of COLOR; the layout must hold as many button_color ids.
	 */
	private Button[] button_color = new Button[COLOR.length];
	private ImageView imageView_color;
	private TextView textView_color;
	private AdView adView;

	@Override
	public void onDestroy() {
		// adView is always created in findViews during onCreate.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.pick_color);

		findViews();

		setListener();

		getPref();
	}

	private void setListener() {

		for (int i = 0; i < COLOR.length; i++) {
			button_color[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds the button's index, set in the loop below before any click can
					// happen. For example, button 2 maps to COLOR[2], 0xFF0000FF.
					int ind = (Integer) v.getTag();
					setColor(COLOR[ind]);
				}
			});
			button_color[i].setTag(i);
		}

		button_colordone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);

				// The same switch as in getPref, so done writes back to the same key that was
				// loaded.
				switch (colorInd) {
				case 1:
					// The colour is stored as a signed decimal string, e.g. 0xFFFF0000 becomes
					// "-65536", which Integer.parseInt in getPref reads back.
					settings.edit().putString(PREF_TEXTCOLOR,
							String.valueOf(returnColor)).commit();
					break;
				default:
					settings.edit().putString(PREF_DATECOLOR,
							String.valueOf(returnColor)).commit();
					break;
				}

				// commit writes synchronously, so the value is saved before the activity closes.
				finish();

			}
		});
	}

	private void getPref() {
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);

		// A missing index defaults to "0" and takes the date branch; a non-numeric string makes
		// parseInt throw NumberFormatException.
		colorInd = Integer.parseInt(settings.getString(PREF_COLORIND, "0"));
		switch (colorInd) {
		case 1:
			// A missing colour yields 0, fully transparent, which is not one of the COLOR entries.
			color = Integer.parseInt(settings.getString(PREF_TEXTCOLOR, "0"));
			break;
		default:
			color = Integer.parseInt(settings.getString(PREF_DATECOLOR, "0"));
		}

		// Seeds returnColor with the stored value, so pressing done without picking rewrites the
		// same colour.
		setColor(color);
	}

	private void findViews() {
		// Ads
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);
		LinearLayout layout = findViewById(R.id.AdLayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());

		// View
		button_colordone = findViewById(R.id.button_colordone);
		imageView_color = findViewById(R.id.imageView_color);
		textView_color = findViewById(R.id.textView_color);
		// Array positions must match COLOR order, since setListener and the painting loop index
		// both arrays the same way.
		button_color[0] = findViewById(R.id.button_color0);
		button_color[1] = findViewById(R.id.button_color1);
		button_color[2] = findViewById(R.id.button_color2);
		button_color[3] = findViewById(R.id.button_color3);
		button_color[4] = findViewById(R.id.button_color4);
		button_color[5] = findViewById(R.id.button_color5);
		button_color[6] = findViewById(R.id.button_color6);
		button_color[7] = findViewById(R.id.button_color7);
		button_color[8] = findViewById(R.id.button_color8);
		button_color[9] = findViewById(R.id.button_color9);
		button_color[10] = findViewById(R.id.button_color10);
		button_color[11] = findViewById(R.id.button_color11);
		button_color[12] = findViewById(R.id.button_color12);
		button_color[13] = findViewById(R.id.button_color13);
		button_color[14] = findViewById(R.id.button_color14);
		button_color[15] = findViewById(R.id.button_color15);
		button_color[16] = findViewById(R.id.button_color16);
		button_color[17] = findViewById(R.id.button_color17);
		button_color[18] = findViewById(R.id.button_color18);
		button_color[19] = findViewById(R.id.button_color19);
		button_color[20] = findViewById(R.id.button_color20);
		button_color[21] = findViewById(R.id.button_color21);
		button_color[22] = findViewById(R.id.button_color22);
		button_color[23] = findViewById(R.id.button_color23);
		button_color[24] = findViewById(R.id.button_color24);
		button_color[25] = findViewById(R.id.button_color25);
		button_color[26] = findViewById(R.id.button_color26);

		for (int i = 0; i < COLOR.length; i++) {
			button_color[i].setBackgroundColor(COLOR[i]);
		}
	}

	/**
	 * Nothing is persisted here; the choice is saved only by the done button.
	 */
	private void setColor(int c) {
		returnColor = c;
		imageView_color.setBackgroundColor(c);
	}
}
