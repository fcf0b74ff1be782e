/*
 * Activity that browses the files in a SecretSilentCamera folder on external storage, showing each
 * one in a WebView page built from HTML. onCreate reads the preferences (screen size, saved index,
 * sound and vibrate flags), makes the folder, binds the views and wires the listeners. onResume
 * rebuilds the sorted file list with getData and, 100 ms later, renders the current entry with
 * loadPicture. The seek bar holds the current position: previous and next only change its
 * progress, and its listener copies that into fileInd and reloads. Delete, share and rotate all
 * act on fileName[fileInd].
 */
package com.dalmeno.secretsilentcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class showPicture extends Activity
{	
	/**
	 * Holds at most one player: playSound releases the old one before creating the next, and
	 * onDestroy releases the last.
	 */
	private MediaPlayer mpSound = null;
	private boolean bSound;
	private boolean bVibrate;
	private static final String PREF = "DALMENO_SECRETSILENTCAMERA";
	private static final String PREF_RESIND = "SECRETSILENTCAMERA_RESIND";
	private static final String PREF_FILEDIR = "SECRETSILENTCAMERA_FILEDIR";	
	private static final String PREF_SOUND = "SECRETSILENTCAMERA_SOUND";
	private static final String PREF_VIBRATE = "SECRETSILENTCAMERA_VIBRATE";
	private static final int VIBRATE_TIME = 50;
	/**
	 * Count of matching files found by getData; fileName may be longer, with unused trailing slots
	 * left null.
	 */
	private int fileNum;
	private int screenWidth;
	private int screenHeight;
	private WebView webView_main;
	private SeekBar seekBar_picture;
	private ImageButton imageButton_previous;
	private ImageButton imageButton_next;
	private ImageButton imageButton_delete;
	private ImageButton imageButton_share;
	private ImageButton imageButton_back;
	private ImageButton imageButton_rotate;
	
	private AdView adView;
	private Vibrator vibrator;	
	private String htmlStr;
	private File[] filesData = null;
	private String[] fileName;
	/**
	 * Index into fileName of the shown file, kept in 0..fileNum-1 by getData and changed by the
	 * seek bar listener.
	 */
	private int fileInd = 0;
	private File folder = null;
	
	private void getPref()
	{		
		// Get screen width and height
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// 50 dp converted to pixels for this display, e.g. 100 px at density 2.0; subtracting it
		// from the screen height leaves room for the banner, and the result sets the image height
		// in loadPicture.
		int adview_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				50, getResources().getDisplayMetrics());
		screenHeight -= adview_height;
		
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		// The index is stored as a string; an empty value means start at 0, and any other value
		// must parse as an integer or parseInt throws. getData clamps it later.
		String ResIndStr = settings.getString(PREF_RESIND, "");
		if("".equals(ResIndStr)){
			fileInd = 0;
		}else{
			fileInd = Integer.parseInt(ResIndStr);
		}
		// Sound defaults to off and vibration to on; only the exact stored string "true" turns
		// either on.
		if(settings.getString(PREF_SOUND, "false").equals("true")){
			bSound = true;
		}else{
			bSound = false;
		}
		if(settings.getString(PREF_VIBRATE, "true").equals("true")){
			bVibrate = true;
		}else{
			bVibrate = false;
		}
		
		createFolder();
	}
	
	/**
	 * Uses SecretSilentCamera under the external storage root when that root exists, otherwise a
	 * path relative to the working directory; the result of mkdirs is not checked.
	 */
	private void createFolder()
	{
		// Create Folder
		if(Environment.getExternalStorageDirectory().exists())
		{
			folder = new File(Environment.getExternalStorageDirectory(), "SecretSilentCamera");
			if(!folder.exists()){
				folder.mkdirs();
			}
		}else{
			folder = new File("SecretSilentCamera");
			if(!folder.exists()){
				folder.mkdirs();
			}
		}
	}
	
	private boolean checkMP4()
	{
		// Compares the last four characters case-sensitively, so a ".MP4" name falls through to
		// the image branch; the name must have at least four characters or substring throws.
		return ".mp4".equals(fileName[fileInd].substring(fileName[fileInd].length() - 4));
	}
	
	private boolean checkWAV()
	{
		return ".wav".equals(fileName[fileInd].substring(fileName[fileInd].length() - 4));
	}
	
	private void loadPicture()
	{		
		// Only the first fileNum entries of fileName hold matching files
		if(fileName != null && fileNum > 0)
		{
			webView_main.getSettings().setJavaScriptEnabled(true);
			webView_main.getSettings().setAllowFileAccess(true);
			
			if(checkMP4())
			{
				imageButton_rotate.setVisibility(View.GONE);
				htmlStr = "<html><body>";
				htmlStr += "<video id=\"video\" width=\"80%\" height=\"80%\" controls autobuffer preload=\"none\" ";
				// The poster path swaps "SecretSilentCameraVideo" for "preview" and appends
				// ".jpg", e.g. .../SecretSilentCamera/SecretSilentCameraVideo_1.mp4 becomes
				// .../SecretSilentCamera/preview_1.mp4.jpg; the folder name itself has no "Video"
				// suffix, so only the file name changes.
				htmlStr += "src=\"file://"+fileName[fileInd]+"\" type=\"video/mp4\" poster=\"file://"+
						fileName[fileInd].replace("SecretSilentCameraVideo", "preview")+".jpg\"/>";
				htmlStr += "</body></html>";
				webView_main.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null);
				webView_main.setBackgroundColor(0);
			}else if(checkWAV()){
				imageButton_rotate.setVisibility(View.GONE);
				htmlStr = "<html>";
				htmlStr += "<audio controls ";
				htmlStr += "src=\"file://"+fileName[fileInd]+"\" type=\"audio/wav\">";
				htmlStr += "</audio><br>";
				htmlStr += "<img width=\"80%\" height=\"70%\" ";
				htmlStr += "src=\"file://"+fileName[fileInd].replace("SecretSilentCameraAudio", "preview")+".jpg\">";
				htmlStr += "</img></html>";
				webView_main.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null);
				webView_main.setBackgroundColor(0);
			}else{
				// Only still images can be rotated, so the rotate button is shown here and hidden
				// in the video and audio branches.
				imageButton_rotate.setVisibility(View.VISIBLE);				
				htmlStr = "<html>";
				// Width is relative but height is the pixel value from getPref, so a tall image is
				// fitted to the space above the banner.
				htmlStr += "<img width=\"80%\" height=\""+screenHeight+"\" ";
				htmlStr += " src=\"file://"+fileName[fileInd]+"\"/>";
				htmlStr += "</html>";
				
				webView_main.loadDataWithBaseURL("", htmlStr, "text/html", "UTF-8", "");
				webView_main.getSettings().setBuiltInZoomControls(true);
				// Initial scale 1 with a wide viewport shows the page zoomed out, and the built-in
				// controls let the user zoom in.
				webView_main.setInitialScale(1);
				webView_main.setBackgroundColor(0);
				webView_main.setPadding(0, 0, 0, 0);
				webView_main.getSettings().setUseWideViewPort(true);
			}
		}
	}
	
	private void findView()
	{
		webView_main = findViewById(R.id.webView_main);
		seekBar_picture = findViewById(R.id.seekBar_picture);
		imageButton_previous = findViewById(R.id.imageButton_previous);
		imageButton_next = findViewById(R.id.imageButton_next);
		imageButton_delete = findViewById(R.id.imageButton_deleteFile);
		imageButton_share = findViewById(R.id.imageButton_shareFile);
		imageButton_back = findViewById(R.id.imageButton_back);
		imageButton_rotate = findViewById(R.id.imageButton_rotate);
		
		// The banner is built in code and placed in AdLayout; onDestroy destroys it.
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = findViewById(R.id.AdLayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}
	
    @Override
    public void onDestroy()
    {    	
    	// The banner and the last sound player are released before the activity tears down.
    	adView.destroy();    	
    	if(mpSound!=null){
    		mpSound.release();
    		mpSound = null;
    	}
        super.onDestroy();
    }
	
	private void getData()
	{		
		// listFiles returns null if the folder can't be listed, in which case fileNum stays 0.
		filesData = folder.listFiles();

		fileNum = 0;
		if(filesData != null){
			fileName = new String[filesData.length];
			// Sorting ascending and walking from the end fills fileName in reverse path order;
			// preview files start with "preview", so the name filter leaves them out.
			Arrays.sort(filesData);
			for (int i=filesData.length-1; i >= 0; i--)
			{
				File file = filesData[i];
				if(!file.isDirectory()){
					if( file.getName().startsWith("SecretSilentCamera") )						
					{		
						fileName[fileNum] = file.getAbsolutePath();
						fileNum++;
					}
				}
			}
		}
		
		// finish only schedules the close, so the method still runs to the clamping and seek bar
		// setup below.
		if(fileNum == 0 || filesData.length == 0)
		{
			finish();
		}
		// Clamps to the last entry, e.g. fileNum 3 and a saved index 5 give 2; with fileNum 0 the
		// next check lifts -1 back to 0.
		if(fileInd >= fileNum-1){
			fileInd = fileNum-1;
		}
		if(fileInd < 0){
			fileInd = 0;
		}
		// A new max fires onProgressChanged with the current progress, which overwrites fileInd, so
		// the clamped index is kept first. Setting the progress fires it again only if the value
		// changes, which then loads that file.
		int ind = fileInd;
		seekBar_picture.setMax(fileNum-1);
		seekBar_picture.setProgress(ind);
	}
	
	/**
	 * resInd picks the sound: 1 click, 2 and 3 the other clips, anything else the camera click;
	 * every call in this activity passes 1.
	 */
	private void playSound(int resInd)
	{
		if(bVibrate){
			vibrator.vibrate(VIBRATE_TIME);
		}
		
		if(bSound)
		{
			if(mpSound!=null){
				mpSound.stop();
				mpSound.release();
				mpSound = null;
			}
			
			// MediaPlayer.create returns null when it can't prepare the clip, which is why start
			// is guarded below.
			switch(resInd)
			{
				case 1:
					mpSound = MediaPlayer.create(showPicture.this, R.raw.click);					
					break;
				case 2:
					mpSound = MediaPlayer.create(showPicture.this, R.raw.deleteme);
					break;
				case 3:
					mpSound = MediaPlayer.create(showPicture.this, R.raw.rotate2);
					break;
				default:
					mpSound = MediaPlayer.create(showPicture.this, R.raw.cameraclick);					
					break;
			}
			
			if(mpSound!=null){
				mpSound.start();
			}
		}
	}
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Full screen plus keep-screen-on, so the display stays lit while browsing.
        getWindow().setFlags(
    			WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		vibrator = (Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE);		
        setContentView(R.layout.showpicture);
        
        // getPref must run before findView and the listeners, since loadPicture relies on
        // screenHeight and the folder it sets; findView must run before anything touches the seek
        // bar.
        getPref();
        findView();
        
        seekBar_picture.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {				
				// Fires for programmatic setProgress calls as well as drags, so every index change
				// is funnelled through here.
				fileInd = progress;
				loadPicture();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}        	
        });
        imageButton_previous.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				playSound(1);
				// Adding fileNum-1 before the modulo wraps backwards without going negative, e.g.
				// fileNum 4 and progress 0 give 3.
				seekBar_picture.setProgress((seekBar_picture.getProgress()+fileNum-1)%fileNum);
			}        	
        });
        imageButton_next.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				playSound(1);
				// Wraps forward, e.g. fileNum 4 and progress 3 give 0.
				seekBar_picture.setProgress((seekBar_picture.getProgress()+1)%fileNum);
			}        	
        });
        imageButton_delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				playSound(1);
        	    
        	    AlertDialog.Builder dialog = new AlertDialog.Builder(showPicture.this);
        	    dialog.setMessage(getString(R.string.deleteConfirm));
        	    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        	    		public void onClick(DialogInterface dialog, int which) {
        	    		// After deleting, getData rebuilds the list and clamps the index, e.g.
        	    		// removing the last of three files moves to index 1.
        	    		if(fileName!=null && fileInd < fileName.length)
                    	{	
                    		try{
                    			File file= new File(fileName[fileInd]);
                    			file.delete();
	                    		// The preview name is built as in the video and audio branches of loadPicture.
	                    		file= new File(fileName[fileInd].replace("SecretSilentCameraVideo", "preview").replace("SecretSilentCameraAudio", "preview")+".jpg");
	                    		file.delete();
	                    		
	                    		// loadPicture is called explicitly because setProgress fires no
	                    		// change when the clamped index equals the old progress, e.g.
	                    		// deleting index 1 of 3 leaves progress at 1 but now points at a
	                    		// different file.
	                    		getData();                    		
	                    		loadPicture();
                    		}catch(Exception e){
        	    				Toast.makeText(getApplicationContext(), getString(R.string.error_file),Toast.LENGTH_SHORT).show();
                    		}
                    	}else{
        	    			Toast.makeText(getApplicationContext(), getString(R.string.error_file),Toast.LENGTH_SHORT).show();
                    	}
        	    		}
        	    });

        	    dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
        	    		public void onClick(DialogInterface dialog, int which) {
        	    		}
        	    });
        	    dialog.show();				
			}        	
        });
        imageButton_share.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				playSound(1);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
	            sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_title));
	            // The stream is a plain file Uri; the MIME type follows the same extension test as
	            // loadPicture, and anything neither .mp4 nor .wav is sent as image/jpeg.
	            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName[fileInd])));
	            if(checkMP4()){
	            	sendIntent.setType("video/mp4");
	            }else if(checkWAV()){
	            	sendIntent.setType("audio/wav");
	            }else{
	            	sendIntent.setType("image/jpeg");
	            }
	            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_choose)));
			}        	
        });
        imageButton_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				playSound(1);
				finish();
			}        	
        });
        imageButton_rotate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				playSound(1);
				File file = new File(fileName[fileInd]);
				// decodeFile returns null for unreadable or non-image files, which shows the error
				// toast instead of rotating.
				Bitmap tempBmp = BitmapFactory.decodeFile(file.toString());

				if(tempBmp == null){
					Toast.makeText(getApplicationContext(), getString(R.string.error_file),Toast.LENGTH_LONG).show();
				}else{
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					// Rotates by 90 degrees with filtering, and the result overwrites the original
					// file as JPEG at quality 100.
					Bitmap rotatedBitmap = Bitmap.createBitmap(tempBmp , 0, 0, tempBmp.getWidth(), tempBmp.getHeight(), matrix, true);
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(file);
						rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
						
						// The WebView cache is cleared so the reload reads the rewritten file
						// rather than the copy it already holds.
						webView_main.clearCache(true);
			            
						loadPicture();
					} catch (Exception e) {
						if(out!=null){
							try { out.close(); } catch (IOException e2) { }
						}
						Toast.makeText(getApplicationContext(), getString(R.string.error_file),Toast.LENGTH_LONG).show();
	    			}
				}
			}        	
        });
    }
    
    @Override
    public void onResume()
    {    	
    	super.onResume();
    	
    	// The list is rebuilt on every resume, so files added or removed while the activity was
    	// away are picked up.
    	getData();
    	
    	final Handler handler = new Handler();
		// Renders again 100 ms later on the main thread, which also covers resumes where
		// setProgress kept the same value and did not fire the listener.
		handler.postDelayed(new Runnable() {
		  @Override
		  public void run() {
			loadPicture();
		  }
		}, 100);  	
    }
}
