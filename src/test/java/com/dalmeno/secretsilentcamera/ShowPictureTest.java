/*
 * Checks the picture viewer under Robolectric by writing files into the app's folder on external
 * storage, seeding preferences and starting showPicture. The viewer lists only files with the
 * SecretSilentCamera prefix, in descending name order, and shows the current one as HTML in a
 * WebView. The tests read that HTML back to see which file is shown. Each screen start and button
 * click is followed by idle(), so that loads queued on the main thread run before the asserts.
 * Other tests cover delete, share, rotate and the click feedback.
 */
package com.dalmeno.secretsilentcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowPictureTest {

	/**
	 * The folder the viewer lists; every test file goes here.
	 */
	private static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "SecretSilentCamera");
	}

	/**
	 * Writes a single byte, which is enough for the file to be listed but cannot be decoded as an
	 * image; the rotate error test relies on this.
	 */
	private static File file(String name) throws IOException {
		folder().mkdirs();
		File file = new File(folder(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(1);
		}
		return file;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("DALMENO_SECRETSILENTCAMERA", 0);
	}

	/** Runs what the main thread has queued, up to the load that onResume posts 100 ms ahead. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Starts the screen as Android would. */
	private static showPicture open() {
		showPicture activity = Robolectric.buildActivity(showPicture.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * Returns the HTML most recently passed to loadDataWithBaseURL, which is the page for the
	 * current file.
	 */
	private static String shown(showPicture activity) {
		WebView web = activity.findViewById(R.id.webView_main);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static String src(File file) {
		return "src=\"file://" + file.getAbsolutePath() + "\"";
	}

	private static SeekBar seekBar(showPicture activity) {
		return activity.findViewById(R.id.seekBar_picture);
	}

	/**
	 * Idles after the click so the page load it triggers has run before the caller asserts.
	 */
	private static void click(showPicture activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	@Test
	public void opensOnSavedIndexInDescendingNameOrder() throws IOException {
		// The files sort as 3, 2, 1, and other.jpg is left out, so the maximum is 2 and saved
		// index 1 is file 2.
		file("SecretSilentCamera1.jpg");
		File second = file("SecretSilentCamera2.jpg");
		file("SecretSilentCamera3.jpg");
		file("other.jpg");
		prefs().edit().putString("SECRETSILENTCAMERA_RESIND", "1").commit();
		showPicture activity = open();

		assertEquals(2, seekBar(activity).getMax());
		assertEquals(1, seekBar(activity).getProgress());
		assertTrue(shown(activity), shown(activity).contains(src(second)));
		// The photo is placed at 80% width with some numeric height.
		assertTrue(shown(activity), shown(activity).matches("(?s).*<img width=\"80%\" height=\"\\d+\".*"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButton_rotate).getVisibility());
	}

	@Test
	public void savedIndexPastTheEndOpensOnLastFile() throws IOException {
		File last = file("SecretSilentCamera1.jpg");
		file("SecretSilentCamera2.jpg");
		// Index 9 is past the end of the two-file list, so the viewer falls back to index 1, which
		// in descending order is file 1.
		prefs().edit().putString("SECRETSILENTCAMERA_RESIND", "9").commit();
		showPicture activity = open();

		assertEquals(1, seekBar(activity).getProgress());
		assertTrue(shown(activity).contains(src(last)));
	}

	@Test
	public void showsVideoWithPosterAndSoundWithPreview() throws IOException {
		// "Video" sorts after "Audio", so the video comes first in descending order and Next moves
		// on to the sound.
		File video = file("SecretSilentCameraVideo1.mp4");
		File audio = file("SecretSilentCameraAudio1.wav");
		showPicture activity = open();

		assertTrue(shown(activity), shown(activity).contains("<video"));
		assertTrue(shown(activity).contains(src(video)));
		// The poster name is built from the number and extension: Video1.mp4 gives
		// preview1.mp4.jpg.
		assertTrue(shown(activity).contains("poster=\"file://" + new File(folder(), "preview1.mp4.jpg") + "\""));
		// The rotate button shows only for photos.
		assertEquals(View.GONE, activity.findViewById(R.id.imageButton_rotate).getVisibility());

		click(activity, R.id.imageButton_next);
		assertTrue(shown(activity), shown(activity).contains("<audio"));
		assertTrue(shown(activity).contains(src(audio)));
		assertTrue(shown(activity).contains(src(new File(folder(), "preview1.wav.jpg"))));
		assertEquals(View.GONE, activity.findViewById(R.id.imageButton_rotate).getVisibility());
	}

	@Test
	public void emptyFolderIsMadeAndClosesTheScreen() {
		// With no files written, opening the screen creates the folder and then finishes at once.
		showPicture activity = open();

		assertTrue(folder().isDirectory());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void previousAndNextWrapAroundAndSeekBarJumps() throws IOException {
		File first = file("SecretSilentCamera1.jpg");
		File second = file("SecretSilentCamera2.jpg");
		File third = file("SecretSilentCamera3.jpg");
		showPicture activity = open();

		// The list is 3, 2, 1 and opens at index 0, so Previous wraps to index 2 (file 1) and Next
		// from there wraps back to index 0 (file 3).
		click(activity, R.id.imageButton_previous);
		assertTrue(shown(activity).contains(src(first)));
		click(activity, R.id.imageButton_next);
		assertTrue(shown(activity).contains(src(third)));
		// No idle() is needed here: the assert reads the page straight after the progress change.
		seekBar(activity).setProgress(1);
		assertTrue(shown(activity).contains(src(second)));
	}

	/**
	 * Opens the delete confirmation, checks its message and presses the given button.
	 */
	private static void answerDelete(showPicture activity, int button) {
		click(activity, R.id.imageButton_deleteFile);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.deleteConfirm), shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void deleteOkRemovesVideoAndItsPreviewAndShowsTheRest() throws IOException {
		File photo = file("SecretSilentCamera1.jpg");
		// '1' sorts below 'V', so the video is at index 0 and is the file the delete removes; the
		// preview file is not in the list.
		File video = file("SecretSilentCameraVideo1.mp4");
		File preview = file("preview1.mp4.jpg");
		showPicture activity = open();

		answerDelete(activity, AlertDialog.BUTTON_POSITIVE);

		assertFalse(video.exists());
		assertFalse(preview.exists());
		assertTrue(shown(activity).contains(src(photo)));
		// Only the photo remains, so the seek bar's maximum drops to 0.
		assertEquals(0, seekBar(activity).getMax());
	}

	@Test
	public void deleteCancelKeepsTheFile() throws IOException {
		File photo = file("SecretSilentCamera1.jpg");
		showPicture activity = open();

		answerDelete(activity, AlertDialog.BUTTON_NEGATIVE);

		assertTrue(photo.exists());
	}

	@Test
	public void shareSendsFileWithTypeByExtension() throws IOException {
		// Written in descending name order (V, A, 1), so progress i selects files[i].
		File[] files = { file("SecretSilentCameraVideo1.mp4"), file("SecretSilentCameraAudio1.wav"),
				file("SecretSilentCamera1.jpg") };
		// MIME types chosen from the extension, in the same order as files.
		String[] types = { "video/mp4", "audio/wav", "image/jpeg" };
		showPicture activity = open();

		for (int i = 0; i < files.length; i++) {
			seekBar(activity).setProgress(i);
			click(activity, R.id.imageButton_shareFile);
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals(activity.getString(R.string.share_choose), chooser.getStringExtra(Intent.EXTRA_TITLE));
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(types[i], send.getType());
			assertEquals(Uri.fromFile(files[i]), send.getParcelableExtra(Intent.EXTRA_STREAM));
		}
	}

	/**
	 * NATIVE graphics mode gives real JPEG encoding and decoding, so the pixels can be read back
	 * after the rotate.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rotateTurnsPhotoClockwiseInItsFile() throws IOException {
		// Left half red, right half blue: turned clockwise, red comes on top.
		Bitmap bitmap = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 16; y++) {
				bitmap.setPixel(x, y, x < 16 ? Color.RED : Color.BLUE);
			}
		}
		File photo = new File(folder(), "SecretSilentCamera1.jpg");
		folder().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		showPicture activity = open();

		click(activity, R.id.imageButton_rotate);

		Bitmap turned = BitmapFactory.decodeFile(photo.getPath());
		// A 32×16 image turned a quarter turn becomes 16×32.
		assertEquals(16, turned.getWidth());
		assertEquals(32, turned.getHeight());
		// One sample from the top half and one from the bottom; the loose thresholds allow for
		// JPEG loss at the color edge.
		int top = turned.getPixel(8, 4), bottom = turned.getPixel(8, 28);
		assertTrue(Integer.toHexString(top), Color.red(top) > 200 && Color.blue(top) < 60);
		assertTrue(Integer.toHexString(bottom), Color.blue(bottom) > 200 && Color.red(bottom) < 60);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rotateOfUndecodableFileShowsError() throws IOException {
		file("SecretSilentCamera1.jpg");
		showPicture activity = open();

		// The one-byte file cannot be decoded, so rotate shows the file error toast.
		click(activity, R.id.imageButton_rotate);

		assertEquals(activity.getString(R.string.error_file), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backClosesTheScreen() throws IOException {
		file("SecretSilentCamera1.jpg");
		showPicture activity = open();

		click(activity, R.id.imageButton_back);

		assertTrue(activity.isFinishing());
	}

	private static Vibrator vibrator(showPicture activity) {
		// The shadow records the length of the last vibration; 0 means the device never vibrated.
		return (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
	}

	/** Lets MediaPlayer.create succeed here, and lists each player it makes. */
	private static List<ShadowMediaPlayer> recordPlayers() {
		// Gives every source empty media info so that MediaPlayer.create returns a player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}

	@Test
	public void buttonVibratesAndPlaysClickWhenSoundIsOn() throws IOException {
		file("SecretSilentCamera1.jpg");
		// Only sound is set; vibration is not saved yet still fires, so an unset vibrate
		// preference counts as on.
		prefs().edit().putString("SECRETSILENTCAMERA_SOUND", "true").commit();
		List<ShadowMediaPlayer> players = recordPlayers();
		showPicture activity = open();

		click(activity, R.id.imageButton_next);

		// Each button press vibrates for 50 ms and starts one player on the click sound.
		assertEquals(50, shadowOf(vibrator(activity)).getMilliseconds());
		assertEquals(1, players.size());
		assertEquals(R.raw.click, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void buttonIsSilentAndStillWhenBothAreOff() throws IOException {
		file("SecretSilentCamera1.jpg");
		// Sound is left unset here, and no player is made, so an unset sound preference counts as
		// off.
		prefs().edit().putString("SECRETSILENTCAMERA_VIBRATE", "false").commit();
		List<ShadowMediaPlayer> players = recordPlayers();
		showPicture activity = open();

		click(activity, R.id.imageButton_next);

		assertEquals(0, shadowOf(vibrator(activity)).getMilliseconds());
		assertTrue(players.isEmpty());
	}
}
