/*
 * Shows a guitar tuner screen: a chord-diagram image sits above a row of six buttons, one per
 * string. onCreate reads the theme preference, resolves the themed drawable ids that
 * my_Draw_Chord_Image decodes, and builds the buttons. Each button's click listener toggles the
 * selected string in current_on, redraws the diagram with only that string marked open, and loads
 * a looping ogg asset into the shared mediaPlayer. The lifecycle callbacks and the menu actions
 * stop playback, and onDestroy releases the player. The themed ids must be resolved before the
 * first diagram is drawn, because drawing decodes them.
 */
package com.mirario.application.guitarchords;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TuneActivity extends SherlockActivity {

	/**
	 * A single player is shared by the click listeners, the menu and the lifecycle callbacks; it
	 * is created in onCreate and released and nulled in onDestroy.
	 */
	MediaPlayer mediaPlayer;
	
	/**
	 * theme_id comes from the "theme" preference (0 to 3); the other ints are drawable ids
	 * resolved in onCreate from theme_prefix_chord.
	 */
	int theme_id, string_o, string_x, chord_base, chord_base_unknown, chord_sound;
	/**
	 * theme_prefix_chord picks the drawable family for the diagram, so grunge paper draws light
	 * diagrams and music draws dark ones.
	 */
	String theme_prefix, theme_prefix_chord;
	
	Cursor songs, author, chord;
	/**
	 * Holds the index (0 to 5) of the string button that is switched on, or -1 when none is.
	 */
	int current_on = -1; 
	int count = 0;
	
	Object root1;
	int root_pos;
	
	/**
	 * The diagram view is replaced by a new ImageView on every click, and my_Draw_Chord_Image
	 * always draws into whichever one this field holds.
	 */
	ImageView im_chord;
	/**
	 * Index 0 is labelled with layout_desc_6, so the buttons run from that label down to
	 * layout_desc_1, left to right.
	 */
	TextView[] tv_string;
	
	/*
	 * EXTRA value, passed via an intent.
	 */
	public final static String EXT_SONGID = "selected_songid";
	public final static String EXT_AUTHOR = "selected_author";
	public final static String EXT_CURRENT_DB = "current_db";
	
	/**
	 * Read from the EXT_CURRENT_DB extra when the intent has extras; otherwise it stays 0.
	 */
	int current_db;
	
	@Override
    public void onStop() {
        // Stopping and resetting returns the player to its idle state, where the next click can
        // give it a new data source.
        super.onStop();
        if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
    }
	
	@Override
	public void onPause() {
        // Pausing the screen also silences a tone that is still looping.
        super.onPause();
        if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		// release frees the player's native resources, so the field is nulled and must not be used
		// afterwards.
		mediaPlayer.release();
		mediaPlayer = null;
	}
		
	//Create layout
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        // The theme is chosen before super.onCreate and setContentView, because setTheme has to
        // run before any view is inflated.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The preference is stored as a string; a value that is not a number makes parseInt throw.
		String theme_id_prefs = prefs.getString("theme", "0");
		theme_id = Integer.parseInt(theme_id_prefs);
		
		switch (theme_id) 
		{
			// An id outside 0 to 3 falls through to the dark case here, but the later switches on
			// theme_id have no default, so they set no button background or text colour for such
			// an id.
			default:
			case 0:
				setTheme(R.style.Sherlock___Theme);
				theme_prefix = "theme_dark_";
				theme_prefix_chord = "theme_dark_";
				break;
			case 1:
				setTheme(R.style.Theme_MyAppTheme);
				theme_prefix = "theme_light_";
				theme_prefix_chord = "theme_light_";
				break;
			case 2:
				setTheme(R.style.Theme_Grunge_Paper);
				theme_prefix = "theme_grungepaper_";
				theme_prefix_chord = "theme_light_";
				break;
			case 3:
				setTheme(R.style.Theme_Music);
				theme_prefix = "theme_music_";
				theme_prefix_chord = "theme_dark_";
				break;
		}
				
		// The fully qualified name form needs no type or package argument; for example, the light
		// theme resolves theme_light_chord_base. A missing drawable yields 0.
		chord_base = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"
				+ theme_prefix_chord + "chord_base", null, null);
		chord_base_unknown = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"
				+ theme_prefix_chord + "chord_base_unknown", null, null);
		chord_sound = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"
				+ theme_prefix_chord + "chord_sound", null, null);
		string_o = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"
				+ theme_prefix_chord + "o", null, null);
		string_x = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"
				+ theme_prefix_chord + "x", null, null);
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tune);
		
		// Runs after setContentView because it looks up ll_back in the inflated layout.
		my_Theme_Changer();

		LinearLayout.LayoutParams lp_bottom, lp_bottom_item;
		
		tv_string=new TextView[6];
		mediaPlayer = new MediaPlayer();
		
        //PARAMETR FOR TOP IMAGE
		lp_bottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
		// lp_bottom makes the two containers full width, while lp_bottom_item lets each string
		// button take only the width its label needs.
		lp_bottom_item = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout ll_image = (LinearLayout)findViewById(R.id.ll_image);
		ll_image.setLayoutParams(lp_bottom);
		ll_image.setGravity(Gravity.CENTER); 
		// The ImageView must exist before the draw call, because that method sets its bitmap on
		// the im_chord field.
		im_chord = new ImageView(this.getBaseContext());
		// All six strings marked 'x', no fingers, barre "0" and first fret "1": this draws the
		// empty base with six cross markers and the fret-1 label, and no notes.
		my_Draw_Chord_Image("xxxxxx","000000","0","1");
    	ll_image.addView(im_chord, lp_bottom); 

		//PARAMETERS FOR STRING
        LinearLayout ll_tune_bar = (LinearLayout)findViewById(R.id.ll_tune);
        ll_tune_bar.setLayoutParams(lp_bottom);
        ll_tune_bar.setGravity(Gravity.CENTER); 
        ll_tune_bar.setOrientation(LinearLayout.HORIZONTAL);
		
		for(int i=0; i<6; i++){

			tv_string[i] = new TextView(this.getBaseContext());
			
			switch (theme_id) 
    		{
	            case 0: //dark
	            case 2: //grungePaper
	            case 3: //music
	            	tv_string[i].setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
	            	tv_string[i].setTextColor(Color.WHITE);
	            	break;
	            case 1: //light
	            	tv_string[i].setBackgroundResource(R.drawable.btn_keyboard_key_normal_off_stone);
	                tv_string[i].setTextColor(Color.BLACK);
	                break;
    		}
			
			tv_string[i].setGravity(Gravity.CENTER);
			
			switch (i) 
			{
				case 0:
					tv_string[i].setText(R.string.layout_desc_6);
					break;
				case 1:
					tv_string[i].setText(R.string.layout_desc_5);
					break;
				case 2:
					tv_string[i].setText(R.string.layout_desc_4);
					break;
				case 3:
					tv_string[i].setText(R.string.layout_desc_3);
					break;
				case 4:
					tv_string[i].setText(R.string.layout_desc_2);
					break;
				case 5:
					tv_string[i].setText(R.string.layout_desc_1);
					break;
			}
			
			// Each button is made twice the height that its one-line label measures to.
			tv_string[i].setHeight(getTextViewHeight(tv_string[i])*2);
			
			ll_tune_bar.addView(tv_string[i], lp_bottom_item);
			// A final copy of the loop index lets the listener know which string it belongs to.
			final int global_i = i;
			tv_string[i].setOnClickListener(new View.OnClickListener() {
				
				@SuppressWarnings("rawtypes")
				@Override public void onClick(View v) {
					
					// Before any change, the current diagram is cleared to all-muted, the
					// previously lit button is switched off, and the sound is stopped.
					if(current_on != -1 ){//If a string is already selected
						LinearLayout.LayoutParams lp_bottom;
						lp_bottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						LinearLayout ll_image = (LinearLayout)findViewById(R.id.ll_image);
						ll_image.removeAllViews();
						ll_image.setLayoutParams(lp_bottom);
						im_chord = new ImageView(getBaseContext());
						my_Draw_Chord_Image("xxxxxx","000000","0","1");
				    	ll_image.addView(im_chord, lp_bottom);
				    	
				    	//Change old string
				    	
				    	switch (theme_id) 
				    	{
			                case 0: //dark
			                case 2: //grungePaper
			                case 3: //music
			                	tv_string[current_on].setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
			                	break;
			                case 1: //light
			                	tv_string[current_on].setBackgroundResource(R.drawable.btn_keyboard_key_normal_off_stone);
			                	break;
				    	}
			    		//End
				    	
				    	//Stop sound
			    		if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
			    		else
			    			mediaPlayer.reset();
			    		//End
					}
					
					// Clicking the string that is already on switches it off and leaves no string
					// selected.
					if (current_on == global_i)
					{
						LinearLayout.LayoutParams lp_bottom;
						lp_bottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						LinearLayout ll_image = (LinearLayout)findViewById(R.id.ll_image);
						ll_image.removeAllViews();
						ll_image.setLayoutParams(lp_bottom);
						im_chord = new ImageView(getBaseContext());
						my_Draw_Chord_Image("xxxxxx","000000","0","1");
				    	ll_image.addView(im_chord, lp_bottom);
				    	//Turn off clicked string
				    	switch (theme_id) 
				    	{
			                case 0: //dark
			                case 2: //grungePaper
			                case 3: //music
			                	v.setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
			                	break;
			                case 1: //light
			                	v.setBackgroundResource(R.drawable.btn_keyboard_key_normal_off_stone);
			                	break;
				    	}
			    		//End
			    		current_on = -1;
			    		if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
			    		else
			    			mediaPlayer.reset();
					}
					else{
						//EASY PROCEDURE
						LinearLayout.LayoutParams lp_bottom;
						// Clicking another string draws its diagram, lights its button and plays
						// its tone.
						lp_bottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						LinearLayout ll_image = (LinearLayout)findViewById(R.id.ll_image);
						ll_image.removeAllViews();
						ll_image.setLayoutParams(lp_bottom);
						im_chord = new ImageView(getBaseContext());
						
						// Only the clicked string gets '0' (open). For example, global_i 2 gives
						// "xx0xxx", which draws an 'o' marker on the third string and no note,
						// because the note loop skips '0' when first is "1".
						switch (global_i)
						{
						    case 0:
						    	my_Draw_Chord_Image("0xxxxx","000000","0","1");
								break;
							case 1:
								my_Draw_Chord_Image("x0xxxx","000000","0","1");
								break;
							case 2:
								my_Draw_Chord_Image("xx0xxx","000000","0","1");
								break;
							case 3:
								my_Draw_Chord_Image("xxx0xx","000000","0","1");
								break;
							case 4:
								my_Draw_Chord_Image("xxxx0x","000000","0","1");
								break;
							case 5:
								my_Draw_Chord_Image("xxxxx0","000000","0","1");
								break;
						}
						
						ll_image.addView(im_chord, lp_bottom);
						
						//Turn on clicked string
						switch (theme_id) 
				    	{
			                case 0: //dark
			                case 2: //grungePaper
			                case 3: //music
			                	v.setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_on_holo);
			                	break;
			                case 1: //light
			                	v.setBackgroundResource(R.drawable.btn_keyboard_key_normal_lock_stone);
			                	break;
				    	}
			    		//End
						current_on = global_i;
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
			    		else
			    			mediaPlayer.reset();
						
						//TUNE PROCEDURE
						Class mediaTimeProviderClass;
						// Hidden subtitle controller classes, looked up via reflection
				        Class subtitleControllerClass;
				        Class subtitleControllerAnchorClass;
				        Class subtitleControllerListenerClass;
				        
				        // The stream type is set before the data source and preparation, which is
				        // the order MediaPlayer accepts.
				        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				        AssetFileDescriptor descriptor = null;
				        
				        try {
				        	 // Attach a subtitle controller to the player; failures are ignored
				        	 mediaTimeProviderClass = Class.forName("android.media.MediaTimeProvider");
				             subtitleControllerClass = Class.forName("android.media.SubtitleController");
				             subtitleControllerAnchorClass = Class.forName("android.media.SubtitleController$Anchor");
				             subtitleControllerListenerClass = Class.forName("android.media.SubtitleController$Listener");

				             // The constructor takes a Context, a MediaTimeProvider and a
				             // Listener; both of the last two are passed as null.
				             Constructor constructor = subtitleControllerClass.
				                     getConstructor(new Class[]{Context.class, mediaTimeProviderClass, subtitleControllerListenerClass});

				             Object subtitleInstance = constructor.newInstance(getBaseContext(), null, null);

				             // The controller's private mHandler is replaced by a Handler bound to
				             // the thread running this click, which is the UI thread.
				             Field f = subtitleControllerClass.getDeclaredField("mHandler");

				             f.setAccessible(true);
				             // If the field cannot be written, onClick returns at this point, so
				             // no tone is loaded. The finally block restores the field's
				             // accessibility either way.
				             try {
				                 f.set(subtitleInstance, new Handler());
				             }
				             catch (IllegalAccessException e) {return;}
				             finally {f.setAccessible(false);}

				             // The anchor argument is passed as null.
				             Method setsubtitleanchor = mediaPlayer.getClass().getMethod("setSubtitleAnchor",
				                            subtitleControllerClass, subtitleControllerAnchorClass);
				             setsubtitleanchor.invoke(mediaPlayer, subtitleInstance, null);
				         } catch (Exception e) {}
	
						try { 
							// Each button maps to its own asset: 0→1.ogg, 1→6.ogg, 2→11.ogg,
							// 3→16.ogg, 4→20.ogg, 5→25.ogg.
							switch (global_i)
							{
							    case 0:
							    	descriptor = getAssets().openFd("1.ogg");
									break;
								case 1:
									descriptor = getAssets().openFd("6.ogg");
									break;
								case 2:
									descriptor = getAssets().openFd("11.ogg");
									break;
								case 3:
									descriptor = getAssets().openFd("16.ogg");
									break;
								case 4:
									descriptor = getAssets().openFd("20.ogg");
									break;
								case 5:
									descriptor = getAssets().openFd("25.ogg");
									break;
							}
						} 
						catch (IOException e) {
							e.printStackTrace();
						}
						
				        // The offset and length pick out the asset's bytes within the file that
				        // the descriptor refers to.
				        try {mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());} 
				        catch (IllegalArgumentException	 e) {e.printStackTrace();} 
				        catch (IllegalStateException e) {e.printStackTrace();} 
				        catch (IOException e) {e.printStackTrace();}
				        // The descriptor is closed only after setDataSource has been given its
				        // file descriptor.
				        try {descriptor.close();} 
				        catch (IOException e) {e.printStackTrace();}
	
				        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	
				        // The player volume follows the music stream level as a 0 to 1 ratio; for
				        // example, stream volume 9 of a maximum of 15 gives 0.6 for both channels.
				        float volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				        mediaPlayer.setVolume(volume, volume);			        
				        // Looping keeps the reference tone sounding until the string is switched
				        // off or the screen is left.
				        mediaPlayer.setLooping(true);
	
				        // Preparation runs in the background; the prepared callback is posted to
				        // the looper of the thread that created the player, so the listener set on
				        // the next line is in place before it arrives and starts playback.
				        mediaPlayer.prepareAsync();
				        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				            @Override
				            public void onPrepared(MediaPlayer mp) {
				                mp.start();
				            }
				        });					
					}					
				}
			});
		}
		
		Bundle extras = getIntent().getExtras();
		// The up button in the action bar is enabled only when extras were passed.
		if (extras != null) {
			current_db = extras.getInt(EXT_CURRENT_DB);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);      // Enable title activity button
		}
	}

	/*
	 * Menu stuff
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates menu_main, which supplies the menu_options item handled below.
		getSupportMenuInflater().inflate(R.menu.menu_main, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item)  {

        // Both handled items silence the tone before leaving; the options item opens
        // SettingsActivity with request code 14.
        Intent intent = new Intent();
	    switch (item.getItemId()) {
	        case android.R.id.home:     // Activity title button
	        	if (mediaPlayer.isPlaying()) {
    				mediaPlayer.stop();
    				mediaPlayer.reset();
    			}
	        	onBackPressed();
	            return true;
	        case R.id.menu_options:
	        	if (mediaPlayer.isPlaying()) {
    				mediaPlayer.stop();
    				mediaPlayer.reset();
    			}
	        	intent.setClass(this, SettingsActivity.class);
	        	startActivityForResult(intent, 14); 
	        	return true;
	        default:
	        	return super.onOptionsItemSelected(item);
	    }
		}


	/*
	 * Draw chord image procedure
	 */
	public void my_Draw_Chord_Image(String chord_frets, String fingers, String barre, String first) {
	    
		// chord_frets has six chars, one per string in button order: 'x' means muted, anything
		// else is a hex fret. fingers has a char per string, where '0' means none. barre is "0" or
		// at least three hex chars. first is the hex digit of the first fret shown. The finished
		// bitmap is set on im_chord.
		int x, y, density, first_fret, res;
		Bitmap bmOverlay;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// chord_size is a fixed local 4, so the switch always takes case 4: a 180×210 bitmap,
		// inSampleSize 2, density 160.
		int chord_size = 4;
		
		switch (chord_size)
		{
			case 1:
				x = 72;
				y = 84;
				
				bmOverlay = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
				options.outWidth = 72;
				options.outHeight = 84;
				options.inSampleSize = 3;
				
				density = 80;
				break;
			case 2:
				x = 90;
				y = 105;
				
				bmOverlay = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
				options.outWidth = 90;
				options.outHeight = 105;
				options.inSampleSize = 3;
				
				density = 120;
				break;
			case 3:
				x = 120;
				y = 140;
				
				bmOverlay = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
				options.inSampleSize = 2;
				options.outWidth = 120;
				options.outHeight = 140;
				
				density = 100;
				break;
			case 4:
				x = 180;
				y = 210;
				
				bmOverlay = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
				options.inSampleSize = 2;
				options.outWidth = 180;
				options.outHeight = 210;
				
				density = 160;
				break;
			case 5:
				x = 360;
				y = 420;
				
				bmOverlay = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
				options.inSampleSize = 1;
				options.outWidth = 360;
				options.outHeight = 420;
				
				density = 160;
				break;
			default:
				x = 180;
				y = 210;
				
				bmOverlay = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
				options.inSampleSize = 2;
				options.outWidth = 180;
				options.outHeight = 210;
				
				density = 160;
				break;
		}
		
		//set a canvas to the bitmap
		Canvas canvas = new Canvas(bmOverlay); 
		canvas.setDensity(density);
		
		if (!chord_frets.equals("000000"))
		{
			// Base chord for known chord
			Bitmap chord_add = BitmapFactory.decodeResource(getResources(), chord_base, options);
			canvas.drawBitmap(chord_add, 0, 0, null);
			canvas.drawBitmap(chord_add, 0, 0, null);
			// The decoded piece has already been painted onto bmOverlay, so it is recycled at once
			// to free its pixels.
			chord_add.recycle();
			
			//Draw o, x on base ( 6 sting ) 
			for (int i = 0; i < 6; i++) 
	        {
	        	// Any char other than 'x', including a fretted digit, gets the 'o' marker.
	        	if(chord_frets.charAt(i)=='x'){
	        		chord_add = BitmapFactory.decodeResource(getResources(), string_x, options);
	        	}
	        	else {
	        		chord_add = BitmapFactory.decodeResource(getResources(), string_o, options);
	        	}
	        	// Column positions are laid out on a 50-pixel grid and scaled by
	        	// density/(inSampleSize*160). In case 4 that factor is 160/320, so i=0 gives
	        	// (300-250)/2 = 25 and i=5 gives 150.
	        	canvas.drawBitmap(chord_add, (float) (300 - (5-i) * 50)*density/(options.inSampleSize*160) , 0, null);
	        	canvas.drawBitmap(chord_add, (float) (300 - (5-i) * 50)*density/(options.inSampleSize*160) , 0, null);
	        	chord_add.recycle();
	        }
			
			// first is read as one hex digit, for example "a" gives 10, but the label drawable
			// uses the raw char (fret + "a").
			first_fret = Integer.parseInt("" + first.charAt(0), 16);
			
			res = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"
					+ theme_prefix_chord + "fret" + first.charAt(0), null, null);
			chord_add = BitmapFactory.decodeResource(getResources(), res, options);
			canvas.drawBitmap(chord_add, 0, 0, null);
			canvas.drawBitmap(chord_add, 0, 0, null);
			chord_add.recycle();
			
			// IF BARRE CHORD
			if (!barre.equals("0")) 
			{
				// The barre row is counted from the first shown fret. Barre "316" with first "1"
				// gives row 3, drawn at (3-1)*60*160/320 = 60 px. The drawable name joins the next
				// two digits as decimals, giving "barre16"; an 'a' digit would add "10".
				int barre_row = Integer.parseInt("" + barre.charAt(0), 16) 
						- Integer.parseInt("" + first.charAt(0), 16) + 1; 
				res = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"
						+ theme_prefix_chord + "barre" 
						+ Integer.parseInt("" + barre.charAt(1), 16) 
						+ Integer.parseInt("" + barre.charAt(2), 16), null, null); 
				chord_add = BitmapFactory.decodeResource(getResources(), res, options);
				canvas.drawBitmap(chord_add, 0, (barre_row-1)*60*density/(options.inSampleSize*160), null);
				chord_add.recycle();
			}
			// END BARRE CHORD

			// Basic cycle for draw note and fingers       
			for (int i = 0; i < 6; i++) 
	        {
	            // The comparison works on character codes. With first "1", '1'-1 equals '0', so
	            // open strings get no note; muted strings are skipped too.
	            if (chord_frets.charAt(i)!='x' && chord_frets.charAt(i) != first.charAt(0)-1) 
	            {
	            	int fret = Integer.parseInt("" + chord_frets.charAt(i), 16);
	            	// Rows are counted from the first shown fret. For example, fret 3 with first
	            	// fret 1 gives row 3, drawn 60 px down in case 4.
	            	int note_row = fret-first_fret + 1;
	            	int res1 = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"
	            			+ theme_prefix_chord + "note", null, null);
	            	chord_add = BitmapFactory.decodeResource(getResources(), res1, options);
	            	canvas.drawBitmap(chord_add, (float) (300 - (5-i) * 50)*density/(options.inSampleSize*160) , (note_row-1)*60*density/(options.inSampleSize*160), null);
	            	chord_add.recycle();
	            	
	            	//Draw fingers
	            	if (fingers.charAt(i) != '0') 
	            	{
	                    res1 = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"
	                    		+ theme_prefix_chord + "finger" + fingers.charAt(i), null, null);
	                    chord_add = BitmapFactory.decodeResource(getResources(), res1, options);
	                    canvas.drawBitmap(chord_add, (float) (300 - (5-i) * 50)*density/(options.inSampleSize*160) , (note_row-1)*60*density/(options.inSampleSize*160), null);
	                    chord_add.recycle();
	            	}
	            }
	        }
			im_chord.setImageBitmap(bmOverlay);
		}
		else {
			// The "000000" pattern draws the base with the unknown-chord overlay on top, and no
			// markers or notes.
			Bitmap chord_add = BitmapFactory.decodeResource(getResources(), chord_base, options);
			canvas.drawBitmap(chord_add, 0, 0, null);
			canvas.drawBitmap(chord_add, 0, 0, null);
			chord_add.recycle();
			
			chord_add = BitmapFactory.decodeResource(getResources(), chord_base_unknown, options);
			canvas.drawBitmap(chord_add, 0, 0, null);
			chord_add.recycle();
			 
			im_chord.setImageBitmap(bmOverlay);
		
			// Only this branch adds a click listener, which shows the "no chord" toast.
			im_chord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.chord_no_chord), Toast.LENGTH_SHORT).show();
				}
			});
		}	
	}
	
	// Apply theme background
    public void my_Theme_Changer(){
    	
    	// Only themes 2 and 3 replace the background; for the other themes, the style's background
    	// stays.
    	LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		
	    int sdk = android.os.Build.VERSION.SDK_INT;
		
	    switch (theme_id) 
		{		
    	    case 2: //grungePaper
    	    	// setBackgroundDrawable is used below API 16, and setBackground from API 16 on.
    	    	if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) { 
    	    		ll_back.setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_grungepaper_background));
    	    	}
    	    	else { 
    	    		ll_back.setBackground(getResources().getDrawable(R.drawable.theme_grungepaper_background));      
    	    	}
    	    	//Pad layout below the action bar
				my_Fixed_height();
				//ENDFIXED
				break;
			case 3:
				// The music background is a bitmap tiled in both directions to fill ll_back.
				BitmapDrawable musicBackground = new BitmapDrawable(BitmapFactory.decodeResource(
						 getResources(), R.drawable.theme_music_background));
				 musicBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			       
				// Below API 16
			    if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			    	ll_back.setBackgroundDrawable(musicBackground);
			    }
			    // API 16 and greater
			    else {
			    	ll_back.setBackground(musicBackground);      
			    }
				
			    //Pad layout below the action bar
				my_Fixed_height();
				//ENDFIXED
				break;
		}
		//APPLY ENDS
    }
    
    //Fixed height of LL if activate actionBar or Ab
    public void my_Fixed_height(){
   	
    	// The height stays 0 if the attribute does not resolve, which leaves no top padding.
    	int actionBarHeight = 0;
    	TypedValue tv = new TypedValue();
		
    	// From API 11 the platform actionBarSize attribute is read; before that, the library's own
    	// R.attr.actionBarSize is used.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
    	{
    		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv,true)) 
    		{
    			// The dimension is converted with the display metrics; for example, a 48dp value
    			// at density 2.0 becomes 96 px.
    			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
    		}
    	}
    	else{
    		if (getTheme().resolveAttribute(R.attr.actionBarSize, tv,true)) 
    		{
    			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
    		}    		
    	}
    	
    	LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
    	// The other three paddings of ll_back are set to 0.
    	ll_back.setPadding(0, actionBarHeight, 0, 0);
    	//FIXEDend
    }
    
    /**
     * Measures the view outside any layout: the width is capped at the screen width and the height
     * is unbounded, so the result is the height the text needs when wrapped to fit the screen.
     */
    public static int getTextViewHeight(TextView textView) {
    	WindowManager wm = (WindowManager) textView.getContext().getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
		
		int deviceWidth;
		// Display.getSize exists from API 13; older versions use the deprecated getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
		    deviceWidth = size.x;
		} else {
		    deviceWidth = display.getWidth();
		}

		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredHeight();
	}
}
