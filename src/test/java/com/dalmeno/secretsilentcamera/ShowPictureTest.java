package com.dalmeno.secretsilentcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowPictureTest {

	private static File file(String name) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), "SecretSilentCamera");
		folder.mkdirs();
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(1);
		}
		return file;
	}

	/** Starts the screen as Android would and runs the load that onResume posts. */
	private static showPicture open() {
		showPicture activity = Robolectric.buildActivity(showPicture.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	private static String shown(showPicture activity) {
		WebView web = (WebView) activity.findViewById(R.id.webView_main);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void opensOnPhotoInCameraFolder() throws IOException {
		File photo = file("SecretSilentCamera1.jpg");
		showPicture activity = open();

		assertTrue(shown(activity), shown(activity).contains("<img width=\"80%\""));
		assertTrue(shown(activity).contains("src=\"file://" + photo.getAbsolutePath() + "\""));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButton_rotate).getVisibility());
	}
}
