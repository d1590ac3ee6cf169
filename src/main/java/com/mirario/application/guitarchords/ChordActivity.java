/*
 * Shows a chord lookup screen: three scrolling columns pick a root note, a chord type and an
 * optional bass note, and the matching fingerings are read from one of two SQLite databases copied
 * from the app assets and drawn as bitmaps in a grid. onCreate reads preferences, resolves themed
 * drawables, prepares both databases through the inner helper classes, builds the three columns
 * and calls My_Draw_Chords. My_Draw_Chords defers the query and grid building to a one-shot layout
 * callback, so the column count can follow the measured width. The selection indexes
 * previous_chord, previous_type and previous_bass, plus global_columns, are shared by every click
 * handler, and zeroing global_columns forces the next rebuild. Tapping a diagram plays one asset
 * sound per unmuted string through six reusable MediaPlayers. Preference writes from the bottom
 * bar or settings come back through onSharedPreferenceChanged, which resizes labels, redraws the
 * grid or recreates the activity.
 */
package com.mirario.application.guitarchords;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ChordActivity extends SherlockActivity implements
SharedPreferences.OnSharedPreferenceChangeListener, ActionBar.TabListener {

	/**
	 * Helper for the "mysongs" database, used when current_db is 0; My_Draw_Chords replaces it
	 * with a new instance on every grid rebuild.
	 */
	DataBaseHelper myDbHelper;
	/**
	 * Handle that My_Draw_Chords queries; it is reassigned from the helper matching current_db and
	 * closed at the end of each rebuild.
	 */
	SQLiteDatabase myDb;

	/**
	 * Helper for the "ensongs" database, used when current_db is 1, handled the same way as
	 * myDbHelper.
	 */
	DataBaseHelperEN myDbHelperEN;
	SQLiteDatabase myDbEN;

	/**
	 * Note system from preferences: 0 selects the RU label arrays and the mysongs database, any
	 * other value selects the EN arrays, and My_Draw_Chords opens a database only for 0 or 1.
	 */
	int current_db = 0;
	/**
	 * Set by the helpers' createDataBase to the version string read from the database's env table,
	 * which is then compared with a string resource.
	 */
	String db_version;
	/**
	 * chord holds the query results in My_Draw_Chords; env is the version lookup cursor in the
	 * helpers; both are closed right after use.
	 */
	Cursor chord, env;

	/**
	 * Labels for the root column, twelve entries; an index here also indexes array_spinner_main,
	 * so both arrays must stay in the same order and length.
	 */
	String [] array_spinner_root;
	String [] array_spinner_root_RU = {"C", "C#\nDb", "D", "D#\nEb", "E", "F", "F#\nGb", "G", "G#\nAb", "A", "A#\nB", "H"};
	String [] array_spinner_root_EN = {"C", "C#\nDb", "D", "D#\nEb", "E", "F", "F#\nGb", "G", "G#\nAb", "A", "A#\nBb", "B"};

	/**
	 * Plain root names: bound into the chord query, shown in the title, replacing "~" in type
	 * labels, and compared with bass names to hide the bass equal to the root.
	 */
	String [] array_spinner_main;	
	String [] array_spinner_main_RU = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#" , "A" , "B", "H"};
	String [] array_spinner_main_EN = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#" , "A" , "A#", "B"};

	/**
	 * Points at the RU or EN bass table. Each pair holds the value bound into the query in [0] and
	 * the label and title suffix in [1]; entry 0 is the empty "no bass" choice.
	 */
	String [][] array_spinner_bass;
	/**
	 * Type column labels, where "~" is replaced by the current root name: with root "D",
	 * "~m\n~-\n~min" shows "Dm", "D-" and "Dmin" on three lines. Row i must describe the same type
	 * as row i of array_spinner_type, because a click stores i and the query reads
	 * array_spinner_type.
	 */
	String [][] array_spinner_type_labels = {{"", "~\n~maj"},  
			{"5", "~5\n~(no\u00a03rd)"} , 
			{"6", "~6\n~maj6"}, 
			{"7", "~7\n~dom\n~dom7"}, 
			{"maj7", "~maj7"}, 
			{"9", "~9"}, 
			{"maj9", "~maj9"}, 
			{"11", "~11"}, 
			{"13", "~13"}, 
			{"maj13", "~maj13"}, 
			{"m", "~m\n~-\n~min"}, 
			{"m6", "~m6"}, 
			{"m7","~m7\n~-7"}, 
			{"m9", "~m9"}, 
			{"m11", "~m11"}, 
			{"m13", "~m13"}, 
			{"m(maj7)", "~m(maj7)\n~m+7"}, 
			{"sus2", "~sus2"}, 
			{"sus4", "~sus4"}, 
			{"dim", "~dim"}, 
			{"aug", "~aug\n~+\n~+5\n~#5"},
			{"6/9", "~6/9\n~6add9"},  
			{"7sus4", "~7sus4"},  
			{"7b5", "~7b5\n~7-5"},  
			{"7b9", "~7b9\n~7-9"},  
			{"7#9", "~7#9\n~7+9"}, 
			{"9sus4", "~9sus4"}, 
			{"9b5", "~9b5\n~9-5\n~9dim5"},  
			{"add9", "~add9"},  
			{"add11+", "~add11+"},  
			{"aug9", "~aug9\n~+9"}};
	/**
	 * Bass entries for the RU system, ending in "B" and "H" to match array_spinner_main_RU, so the
	 * name comparison that hides the root's own bass works.
	 */
	String [][] array_spinner_bass_RU = {{"", ""} , {"C", "/C"}, {"C#", "/C#"}, {"D", "/D"}, {"D#", "/D#"}, {"E", "/E"}, {"F", "/F"}, {"F#", "/F#"}, {"G", "/G"}, {"G#", "/G#"}, {"A", "/A"}, {"B", "/B"}, {"H", "/H"}};
	String [][] array_spinner_bass_EN = {{"", ""} ,{"C", "/C"}, {"C#", "/C#"}, {"D", "/D"}, {"D#", "/D#"}, {"E", "/E"}, {"F", "/F"}, {"F#", "/F#"}, {"G", "/G"}, {"G#", "/G#"}, {"A", "/A"}, {"A#", "/A#"}, {"B", "/B"}} ;
	/**
	 * Type values: [0] is bound as the type in the chord query and appended to the title. Both
	 * this table and array_spinner_type_labels have 31 rows, and the type column arrays are sized
	 * from this one.
	 */
	String [][] array_spinner_type = {{"", "~maj"},  
			{"5", "~(no\u00a03rd)"} , 
			{"6", "~maj6"}, 
			{"7", "~dom, ~dom7"}, 
			{"maj7", ""}, 
			{"9", ""}, 
			{"maj9", ""}, 
			{"11", ""}, 
			{"13", ""}, 
			{"maj13", ""}, 
			{"m", "~-, ~min"}, 
			{"m6", ""}, 
			{"m7", "~-7"}, 
			{"m9", ""}, 
			{"m11", ""}, 
			{"m13", ""}, 
			{"m(maj7)", "~m+7"}, 
			{"sus2", ""}, 
			{"sus4", ""}, 
			{"dim", ""}, 
			{"aug", "~+, ~+5, ~#5"},
			{"6/9", "~6add9"},  
			{"7sus4", ""},  
			{"7b5", "~7-5"},  
			{"7b9", "~7-9"},  
			{"7#9", "~7+9"}, 
			{"9sus4", ""}, 
			{"9b5", "~9-5, ~9dim5"},  
			{"add9", ""},  
			{"add11+", ""},  
			{"aug9", "~+9"}};

	int numRows;
	int numRowsEN;

	/**
	 * One player per guitar string, index i matching position i of a chord_frets string; created
	 * once in onCreate, reused by every diagram's click handler, released in onDestroy.
	 */
	MediaPlayer [] mediaPlayers;

	int count = 0;
	int root_pos = 0;

	/**
	 * The ImageView currently being filled; my_Draw_Chord_Image draws into whatever this field
	 * points to, so My_Draw_Chords assigns a fresh view before each call.
	 */
	ImageView im_chord;

	/**
	 * Selected row in each column, starting at 0 (C, major, no bass); each also names the wrapper
	 * that carries the highlighted background, which click handlers clear before moving.
	 */
	int previous_chord = 0;
	int previous_type = 0;
	int previous_bass = 0;

	/**
	 * Root column: ll_chord is the vertical container in the scroll view, and each child is a
	 * wrapper LinearLayout whose child 0 is the TextView; onSharedPreferenceChanged depends on
	 * that nesting.
	 */
	TextView [] tv_chord;
	LinearLayout [] ll_chord_back;
	LinearLayout ll_chord;

	/**
	 * Type column, same wrapper structure; it is rebuilt whenever a different root is picked.
	 */
	TextView [] tv_type;
	LinearLayout [] ll_type_back;
	LinearLayout ll_type;

	/**
	 * Bass column, same wrapper structure; entries equal to the root are set GONE rather than
	 * removed, so indexes stay aligned with array_spinner_bass.
	 */
	TextView [] tv_bass;
	LinearLayout [] ll_bass_back;
	LinearLayout ll_bass;

	/**
	 * Drawable ids resolved by name in onCreate; getIdentifier returns 0 when no drawable of that
	 * name exists.
	 */
	int chord_base;
	int chord_base_unknown;
	int chord_sound;
	int string_x; 
	int string_o; 
	int zoom_plus;
	int zoom_minus;	
	int chord_plus;
	int chord_minus;
	int guitar_tuner;	
	/**
	 * theme_prefix names backgrounds and bottom bar icons, while theme_prefix_chord names diagram
	 * parts and is only ever the dark or light prefix.
	 */
	String theme_prefix;
	String theme_prefix_chord;	
	int theme_id;
	String versionName;
	int chord_background_type;
	public static String PACKAGE_NAME;
	/**
	 * Written by the helpers' createDataBase: true when the stored version differs from the
	 * resource and the asset copy is redone.
	 */
	public boolean dbUpdate = false;
	/**
	 * Label text size in sp, kept in preferences as a string such as "14.0".
	 */
	public float listview_fontsize;
	/**
	 * Diagram size step from 1 to 5; the bottom bar buttons keep it in that range and both drawing
	 * methods map it to pixel sizes.
	 */
	int chord_size;
	/**
	 * Extra key that carries current_db to TuneActivity.
	 */
	public static final String EXT_CURRENT_DB ="current_db";
	public static final String KEY_PREF_NOTE_SYSTEM = "note_system";
	public static final String KEY_PREF_FONT_SIZE = "font_chord_lists";
	public static final String KEY_PREF_CHORD_SIZE ="detect_chord_size";
	int prev_chord_size;
	/**
	 * Column count of the last built grid; 0 forces the next layout pass to rebuild even if the
	 * width gives the same count.
	 */
	int global_columns = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Preferences are read before super.onCreate and setContentView, because setTheme must be
		// called before the views are created.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Float.parseFloat turns "14.0" into 14f; a stored value that is not a number would throw
		// NumberFormatException here.
		String listview_fontsize_str =  prefs.getString(KEY_PREF_FONT_SIZE, "14.0");
		listview_fontsize = Float.parseFloat(listview_fontsize_str);

		// Default size step 3 gives 120 by 140 pixel diagrams.
		chord_size  = Integer.parseInt(prefs.getString(KEY_PREF_CHORD_SIZE , "3"));	
		prev_chord_size = chord_size;
		// Theme index 0 to 3, matching the values written by onOptionsItemSelected; unknown values
		// fall back to the dark theme.
		String theme_id_prefs = prefs.getString("theme", "0");
		theme_id = Integer.parseInt(theme_id_prefs);		
		switch (theme_id) {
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
			// Grunge paper and music themes use their own prefix for backgrounds and icons but
			// reuse the light or dark diagram drawables.
			setTheme(R.style.Theme_Grunge_Paper);	
			theme_prefix = "theme_grungepaper_";
			theme_prefix_chord = "theme_light_";
			break;
		case 3:
			setTheme(R.style.Theme_Music);	
			theme_prefix = "theme_music_";
			theme_prefix_chord = "theme_dark_";
			break;
		default:
			setTheme(R.style.Sherlock___Theme);
			theme_prefix = "theme_dark_";
			theme_prefix_chord = "theme_dark_";
		break;
		}
		// Note system preference, defaulting to R.string.db_default; it must parse as an integer.
		current_db  = Integer.parseInt(prefs.getString(KEY_PREF_NOTE_SYSTEM , getResources().getString(
				R.string.db_default)));

		//initialize some stuff (Drawables)
		chord_base = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"+theme_prefix_chord + "chord_base", null, null);
		// Names are built as package:drawable/prefix+name, so theme 2 resolves
		// "theme_light_chord_base_unknown" for the diagram but "theme_grungepaper_zoom_plus" for
		// the bottom bar.
		chord_base_unknown = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"+theme_prefix_chord + "chord_base_unknown", null, null);
		chord_sound = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"+theme_prefix_chord + "chord_sound", null, null);
		string_o = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"+theme_prefix_chord + "o", null, null);
		string_x = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"+theme_prefix_chord + "x", null, null);
		chord_background_type = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"+theme_prefix + "chordbackground_type", null, null);
		guitar_tuner = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"+theme_prefix + "guitar_tuner", null, null);
		zoom_plus = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"+theme_prefix + "zoom_plus", null, null);
		zoom_minus = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"+theme_prefix + "zoom_minus", null, null);
		chord_plus = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"+theme_prefix + "chord_plus", null, null);
		chord_minus = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"+theme_prefix + "chord_minus", null, null);

		// super.onCreate runs only after setTheme so the chosen theme applies to this activity's
		// views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chord_adv);	

		// Must follow setContentView, since my_Theme_Changer looks up views from the layout.
		my_Theme_Changer();

		//Ad layout
		LinearLayout.LayoutParams lp_bottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout ll_adv = (LinearLayout)findViewById(R.id.ll_adv);
		ll_adv.setLayoutParams(lp_bottom);
		ll_adv.setGravity(Gravity.CENTER);	
		ll_adv.setOrientation(LinearLayout.HORIZONTAL);
		// The ad strip background follows the theme, with no background set for unknown theme
		// values.
		switch (theme_id) {
		case 0:
			ll_adv.setBackgroundResource(R.drawable.bottom_transparent_dark_holo_ads); 
			break;
		case 1:
			ll_adv.setBackgroundResource(R.drawable.bottom_transparent_light_holo_ads);
			break;	
		case 2:
			ll_adv.setBackgroundResource(R.drawable.bottom_transparent_light_holo_ads); 
			break;
		case 3:
			ll_adv.setBackgroundResource(R.drawable.bottom_transparent_dark_holo_ads); 
			break;
	default:
		break;
		}
		// Loads a default banner request into the AdView declared in the layout.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Builds the bottom bar; it needs the themed icon ids resolved above.
		my_Bottom_bar();		
		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	 	
	 	//MediaPlayers for Chord images
		mediaPlayers = new MediaPlayer[6];
		// Players are created empty; each diagram tap resets them before setting a new data
		// source.
		mediaPlayers[0] = new MediaPlayer();
		mediaPlayers[1] = new MediaPlayer();
		mediaPlayers[2] = new MediaPlayer();
		mediaPlayers[3] = new MediaPlayer();
		mediaPlayers[4] = new MediaPlayer();
		mediaPlayers[5] = new MediaPlayer();

		//Songs database
		try {
			// The constructor checks for the database file and copies it from assets if missing;
			// createDataBase below then compares the stored version with R.string.mysongs and
			// copies again when they differ.
			myDbHelper = new DataBaseHelper(this);			
		} catch (IOException e) {
			e.printStackTrace();
		}		
		myDbHelper.close();		
		try {
			// Any IOException from the copy ends the activity with an Error, since the screen
			// cannot work without the data.
			myDbHelper.createDataBase();			
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}		
		try {
			// Opens the copied file read-write and keeps it in the helper's myDataBase field.
			myDbHelper.openDataBase();			
		}catch(SQLException sqle){
			throw sqle;
		}
		
		//EN Database Songs
		try {
			// Same preparation for the EN database, versioned against R.string.ensongs.
			myDbHelperEN = new DataBaseHelperEN(this);			
		} catch (IOException e) {
			e.printStackTrace();
		}		
		myDbHelperEN.close();		
		try {
			myDbHelperEN.createDataBase();			
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}		
		try {
			myDbHelperEN.openDataBase();			
		}catch(SQLException sqle){
			throw sqle;
		}			
		
		// The handles are fetched and closed at once; later queries open their own through a new
		// helper in My_Draw_Chords.
		myDb = myDbHelper.getReadableDatabase();
		myDbEN = myDbHelperEN.getReadableDatabase();
		myDbHelper.close();
		myDbHelperEN.close();
		myDb.close();
		myDbEN.close();

		
		// Picks the label set matching the note system; the type tables are shared by both
		// systems.
		if (current_db == 0) {
			array_spinner_root = array_spinner_root_RU;
			array_spinner_bass = array_spinner_bass_RU;
			array_spinner_main = array_spinner_main_RU;
		} else {
			array_spinner_root = array_spinner_root_EN;
			array_spinner_bass = array_spinner_bass_EN;
			array_spinner_main = array_spinner_main_EN;
		}

		
		//Create the vertical part with names of chord		
		count = 0;
		root_pos = 0;
		// Root column views are sized from the chosen label set, which has twelve entries.
		ll_chord_back = new LinearLayout[array_spinner_root.length];
		tv_chord = new TextView[array_spinner_root.length];
		// Widest label seen so far; after the loop every label is given this width so the
		// highlight backgrounds line up.
		int max_width = 0;

		LinearLayout.LayoutParams lp_chord = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ScrollView sv_chord = (ScrollView) findViewById(R.id.sv_chord);
		sv_chord.setBackgroundResource(R.drawable.scrollbackgrey_type);
		ll_chord = new LinearLayout(getApplicationContext());
		ll_chord.setOrientation(LinearLayout.VERTICAL);
		sv_chord.addView(ll_chord);
		sv_chord.setVerticalScrollBarEnabled(false);

		// Row 0 starts highlighted, matching the initial previous_chord of 0.
		for (int i = 0; i < array_spinner_root.length; i++) {
			ll_chord_back[i] = new LinearLayout(this);
			ll_chord_back[i].setOrientation(LinearLayout.VERTICAL);
			ll_chord.addView(ll_chord_back[i]);
			tv_chord[i] = new TextView(this);
			if (i == 0) {				
				ll_chord_back[i].setBackgroundResource(chord_background_type);
			} else {
				ll_chord_back[i].setBackgroundResource(R.drawable.chordbackgroundempty_type);
			}
			tv_chord[i].setText(array_spinner_root[i]);
			tv_chord[i].setTextSize(listview_fontsize);		
			// getTextViewWidth measures the label's natural width with no width limit.
			if (max_width < getTextViewWidth(tv_chord[i])) {
				max_width = getTextViewWidth(tv_chord[i]);
			}
			ll_chord_back[i].addView(tv_chord[i],lp_chord);
			// A final copy of the loop index for the click handler to capture.
			final int global_i = i;
			tv_chord[i].setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					// A click on the selected root does nothing. Otherwise the highlight moves,
					// the bass resets to entry 0, the grid is requested, the type column is
					// rebuilt with labels for the new root, and bass visibility is updated.
					if (previous_chord != global_i) {		
						// Cleared so the layout callback rebuilds the grid even when the column
						// count is unchanged.
						global_columns = 0;
						ll_chord_back[global_i].setBackgroundResource(chord_background_type);
						ll_chord_back[previous_chord].setBackgroundResource(R.drawable.chordbackgroundempty_type);
						previous_chord = global_i;

						// The bass selection returns to "no bass" before the redraw, so the title
						// and query do not use a bass that may be hidden for the new root.
						ll_bass_back[previous_bass].setBackgroundResource(R.drawable.chordbackgroundempty_type);
						previous_bass = 0;
						ll_bass_back[previous_bass].setBackgroundResource(chord_background_type);

						// My_Draw_Chords only registers a layout listener, so the query runs on
						// the next layout pass, after the type column rebuild below.
						My_Draw_Chords();
						int max_width = 0;
						tv_type = new TextView[array_spinner_type.length];
						ll_type_back = new LinearLayout[array_spinner_type.length];
						LinearLayout.LayoutParams lp_chord_type = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
						// The old type views are dropped and new arrays built; previous_type is
						// kept, so the same type stays highlighted.
						ll_type.removeAllViews();
						for (int i = 0; i < array_spinner_type.length; i++) {						
							ll_type_back[i] = new LinearLayout(ChordActivity.this);
							ll_type_back[i].setOrientation(LinearLayout.VERTICAL);
							ll_type.addView(ll_type_back[i]);
							tv_type[i] = new TextView(ChordActivity.this);
							if (i == previous_type) {
								ll_type_back[i].setBackgroundResource(chord_background_type);
							} else {
								ll_type_back[i].setBackgroundResource(R.drawable.chordbackgroundempty_type);
							}							
							// With previous_chord 2 ("D"), the label "~7\n~dom\n~dom7" becomes
							// "D7", "Ddom" and "Ddom7".
							tv_type[i].setText(array_spinner_type_labels[i][1].replace("~", array_spinner_main[previous_chord] ));
							tv_type[i].setTextSize(listview_fontsize);
							if (max_width < getTextViewWidth(tv_type[i])) {
								max_width = getTextViewWidth(tv_type[i]);
							}
							ll_type_back[i].addView(tv_type[i],lp_chord_type);
							final int global_i = i;					
							// These handlers repeat the onCreate type handlers but belong to the
							// rebuilt views.
							tv_type[i].setOnClickListener(new OnClickListener() {					
								@Override
								public void onClick(View v) {
									if (previous_type != global_i) {			
										global_columns = 0;
										ll_type_back[global_i].setBackgroundResource(chord_background_type);
										ll_type_back[previous_type].setBackgroundResource(R.drawable.chordbackgroundempty_type);
										previous_type = global_i;	

										ll_bass_back[previous_bass].setBackgroundResource(R.drawable.chordbackgroundempty_type);
										previous_bass = 0;
										ll_bass_back[previous_bass].setBackgroundResource(chord_background_type);

										My_Draw_Chords();
									}					
								}
							});
						}
						// Equalises widths in the rebuilt column, as onCreate does.
						for (int i = 0; i < array_spinner_type.length; i++) {
							tv_type[i].setWidth(max_width);
						}	

						// Hides the bass entry named like the new root and shows the rest; with
						// root "E", "/E" is hidden, and entry 0 ("") never matches a root.
						for (int i = 0; i < array_spinner_bass.length; i++) {
							if (!array_spinner_bass[i][0].equals(array_spinner_main[previous_chord])) {
								ll_bass_back[i].setVisibility(View.VISIBLE);
							} else {
								ll_bass_back[i].setVisibility(View.GONE);				
							}
						}


					}					
				}
			});
		}

		//Set the width of every TextView as max_width
		for (int i = 0; i < array_spinner_root.length; i++) {
			// Every root label takes the widest measured width.
			tv_chord[i].setWidth(max_width);
		}
         //Create the vertical part with type of chords
		tv_type = new TextView[array_spinner_type.length];
		// The type column is built here once with labels for root index 0; root clicks rebuild it.
		ll_type_back = new LinearLayout[array_spinner_type.length];		
		LinearLayout.LayoutParams lp_chord_type = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ScrollView sv_type = (ScrollView) findViewById(R.id.sv_chord_type);
		ll_type = new LinearLayout(getApplicationContext());
		ll_type.setOrientation(LinearLayout.VERTICAL);
		sv_type.addView(ll_type);
		sv_type.setVerticalScrollBarEnabled(false);
		sv_type.setBackgroundResource(R.drawable.scrollbackgrey_type);
		max_width = 0;
		for (int i = 0; i < array_spinner_type.length; i++) {
			ll_type_back[i] = new LinearLayout(this);
			ll_type_back[i].setOrientation(LinearLayout.VERTICAL);
			ll_type.addView(ll_type_back[i]);
			tv_type[i] = new TextView(this);
			if (i == 0) {
				ll_type_back[i].setBackgroundResource(chord_background_type);
			} else {
				ll_type_back[i].setBackgroundResource(R.drawable.chordbackgroundempty_type);
			}			
			// array_spinner_main[0] is "C" in both note systems, so initial labels read "C",
			// "Cmaj" and so on.
			tv_type[i].setText(array_spinner_type_labels[i][1].replace("~", array_spinner_main[0]));

			tv_type[i].setTextSize(listview_fontsize);
			if (max_width < getTextViewWidth(tv_type[i])) {
				max_width = getTextViewWidth(tv_type[i]);
			}
			ll_type_back[i].addView(tv_type[i],lp_chord_type);
			final int global_i = i;
			// A type click moves the highlight, resets the bass to entry 0 and redraws, but leaves
			// the root untouched.
			tv_type[i].setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					if (previous_type != global_i) {			
						global_columns = 0;
						ll_type_back[global_i].setBackgroundResource(chord_background_type);
						ll_type_back[previous_type].setBackgroundResource(R.drawable.chordbackgroundempty_type);
						previous_type = global_i;		

						ll_bass_back[previous_bass].setBackgroundResource(R.drawable.chordbackgroundempty_type);
						previous_bass = 0;
						ll_bass_back[previous_bass].setBackgroundResource(chord_background_type);

						My_Draw_Chords();
					}					
				}
			});
		}

		for (int i = 0; i < array_spinner_type.length; i++) {
			tv_type[i].setWidth(max_width);
		}	
		

		//Create the vertical part with bass
		tv_bass = new TextView[array_spinner_bass.length];
		// Bass column, built once; root clicks only change entry visibility.
		ll_bass_back = new LinearLayout[array_spinner_bass.length];
		LinearLayout.LayoutParams lp_chord_bass = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ScrollView sv_chord_bass = (ScrollView) findViewById(R.id.sv_chord_bass);
		sv_chord_bass.setBackgroundResource(R.drawable.scrollbackgrey2_type);
		ll_bass = new LinearLayout(getApplicationContext());
		ll_bass.setOrientation(LinearLayout.VERTICAL);
		sv_chord_bass.addView(ll_bass);
		sv_chord_bass.setVerticalScrollBarEnabled(false);
		max_width = 0;
		for (int i = 0; i < array_spinner_bass.length; i++) {
			ll_bass_back[i] = new LinearLayout(this);
			ll_bass_back[i].setOrientation(LinearLayout.VERTICAL);
			ll_bass.addView(ll_bass_back[i]);
			tv_bass[i] = new TextView(this);
			if (i == 0) {
				ll_bass_back[i].setBackgroundResource(chord_background_type);
			} else {
				ll_bass_back[i].setBackgroundResource(R.drawable.chordbackgroundempty_type);
			}
			// Shows the [1] label such as "/F#"; entry 0 shows an empty label used to pick "no
			// bass".
			tv_bass[i].setText(array_spinner_bass[i][1]);
			tv_bass[i].setTextSize(listview_fontsize);			
			if (max_width < getTextViewWidth(tv_bass[i])) {
				max_width = getTextViewWidth(tv_bass[i]);
			}
			ll_bass_back[i].addView(tv_bass[i],lp_chord_bass);
			final int global_i = i;
			tv_bass[i].setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					// A bass click changes only the bass selection and redraws; root and type stay
					// as they are.
					if (previous_bass != global_i) {
						global_columns = 0;
						ll_bass_back[global_i].setBackgroundResource(chord_background_type);
						ll_bass_back[previous_bass].setBackgroundResource(R.drawable.chordbackgroundempty_type);
						previous_bass = global_i;
						My_Draw_Chords();
					}
				}
			});
			// At creation previous_chord is 0, so the entry equal to "C" is hidden.
			if (array_spinner_bass[i][0].equals(array_spinner_main[previous_chord])) {
				ll_bass_back[i].setVisibility(View.GONE);				
			}
		}

		for (int i = 0; i < array_spinner_bass.length; i++) {
			tv_bass[i].setWidth(max_width);
		}	
		

		// First grid request, for the initial C major chord with no bass.
		My_Draw_Chords();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases all six players, which live for the whole activity.
		for (int i = 0; i < mediaPlayers.length; i++) {
			mediaPlayers[i].release();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recreating rebuilds all views from preferences; selection fields are not saved, so the
		// screen returns to C major with no bass.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			super.recreate();
		}
		else{
			startActivity(getIntent());
			finish();
		}

	}

	/**
	 * Lowers the text size one pixel at a time until the measured text bounds fit desiredWidth,
	 * then applies the size in pixels; text 130 px wide at size 40 with a 120 px target steps down
	 * until its width is 120 or less.
	 */
	public void correctWidth(TextView textView, int desiredWidth)
	{
		Paint paint = new Paint();
		Rect bounds = new Rect();
		paint.setTypeface(textView.getTypeface());
		float textSize = textView.getTextSize();
		paint.setTextSize(textSize);
		String text = textView.getText().toString();
		paint.getTextBounds(text, 0, text.length(), bounds);
		while (bounds.width() > desiredWidth)
		{
			textSize--;
			paint.setTextSize(textSize);
			paint.getTextBounds(text, 0, text.length(), bounds);
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	/**
	 * Measures the view's height with its width capped at the display width and its height
	 * unconstrained; API 13 and later use getSize, older releases use getWidth.
	 */
	public static int getTextViewHeight(TextView textView) {
		WindowManager wm = (WindowManager) textView.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int deviceWidth;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			deviceWidth = size.x;
		} else {
			deviceWidth = display.getWidth();
		}

		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth,
				View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredHeight();
	}

	/**
	 * Returns the natural width of a view's text: width unconstrained, height capped at the
	 * display height. The caller's labels are measured before any setWidth call, so the result is
	 * not the forced width.
	 */
	public static int getTextViewWidth(TextView textView) {
		WindowManager wm = (WindowManager) textView.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int deviceHeight;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			deviceHeight = size.y;
		} else {
			deviceHeight = display.getHeight();
		}

		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceHeight,
				View.MeasureSpec.AT_MOST);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredWidth();
	}


	//This is the function to draw chord on the ImageView
	public void my_Draw_Chord_Image(final String chord_frets, String fingers, String barre, String first) {
				
		// Draws one diagram into a new bitmap and installs it on im_chord with a click listener.
		// chord_frets holds six hex frets or 'x', fingers six digits where '0' means none, barre
		// is "0" or three hex digits, and first is the top fret as one hex digit. "000000" draws
		// the no-chord image.
		int x = 180, y = 210, density = 160;
		BitmapFactory.Options options = new BitmapFactory.Options();
			// Each size step sets the bitmap size and a density; positions below are scaled by
			// density/(inSampleSize*160), giving 0.3125 for step 3, 0.5 for step 4 and 1 for step
			// 5.
			switch (chord_size) {
			case 1: 
				x = 72; y = 84; density = 80;
				options.inSampleSize = 3; 
				options.outWidth = 72; options.outHeight = 84; 
				break;
			case 2: 
				x = 90; y = 105; density = 120; 				
				options.inSampleSize = 3; 
				options.outWidth = 90; options.outHeight = 105; 
				break;
			case 3: 
				x = 120; y = 140; density = 100; 			
				options.inSampleSize = 2; 
				options.outWidth = 120; options.outHeight = 140;
				break;
			case 4: 
				x = 180; y = 210; density = 160;
				options.inSampleSize = 2; 
				options.outWidth = 180; options.outHeight = 210;
				break;
			case 5: 
				x = 360; y = 420; density = 160; 			
				options.inSampleSize = 1; 
				options.outWidth = 360; options.outHeight = 420;
				break;
			default:
				x = 180; y = 210; density = 160;
				options.inSampleSize = 2; 
				options.outWidth = 180; options.outHeight = 210;
				break;
			}
		// The bitmap size must match the cell size My_Draw_Chords uses for the same step, such as
		// 120 by 140 for step 3.
		Bitmap drawnBitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);

		Bitmap layers;
		Canvas canvas = new Canvas(drawnBitmap);
		canvas.setDensity(density);



		// Any real voicing draws the full diagram; the all-zero string draws the placeholder
		// branch below.
		if (!chord_frets.equals("000000")) {
			// Layers go on in order: grid, sound icon, string markers, fret number, barre, then
			// notes and finger numbers on top.
			layers = BitmapFactory.decodeResource(getResources(), chord_base, options); 
			canvas.drawBitmap(layers, 0, 0, null);
			canvas.drawBitmap(layers, 0, 0, null);
			layers.recycle();
			
			layers = BitmapFactory.decodeResource(getResources(), chord_sound, options);               
			canvas.drawBitmap(layers, 0, 0, null);
			layers.recycle();
			
			 // chord_frets must hold at least six chars, one per string at index 0..5. Each is 'x'
			 // for a muted string or a single hex fret digit. The same index selects mediaPlayers[i] when
			 // playing.
			 for (int i = 0; i < 6; i++) {					
			    	// Each string gets an 'x' marker when muted and an 'o' marker otherwise.
			    	if (chord_frets.charAt(i) == 'x') {
						layers = BitmapFactory.decodeResource(getResources(), string_x, options);
			    	} else {
						layers = BitmapFactory.decodeResource(getResources(), string_o, options);
			    	}
		        	// Strings sit 50 units apart with index 5 at 300; for step 3, index 0 lands at
		        	// 50*0.3125, about 15.6 px, and index 5 at 93.75 px.
		        	canvas.drawBitmap(layers, (float) (300-(5-i) *50) *density/(options.inSampleSize*160) , 0, null);
					canvas.drawBitmap(layers, (float) (300-(5-i) *50) *density/(options.inSampleSize*160), 0, null);
					layers.recycle();			
				}

			// Parsed as hex, so "5" gives 5 and "a" gives 10; the fret drawable below uses the raw
			// character, such as "theme_dark_fret5".
			int first_fret = (Integer.parseInt(""+first.charAt(0), 16));       


			int res = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"+theme_prefix_chord + "fret"+first.charAt(0), null, null);
			layers = BitmapFactory.decodeResource(getResources(), res, options);
			canvas.drawBitmap(layers, 0, 0, null);
			canvas.drawBitmap(layers, 0, 0, null);
			layers.recycle();	


			// barre "0" means none. Otherwise the first digit is the barre fret and the next two
			// form the drawable name: barre "315" with first "1" uses "barre15" on row 3.
			if (!barre.equals("0")) {

				// Row is barre fret minus first fret plus 1; row 3 is drawn (3-1)*60 units down,
				// 37 px at step 3 after int truncation.
				int barre_row = (Integer.parseInt(""+barre.charAt(0), 16)) - (Integer.parseInt(""+first.charAt(0), 16)) + 1;  
				res = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"+theme_prefix_chord + "barre"+
						(Integer.parseInt(""+barre.charAt(1), 16))+(Integer.parseInt(""+barre.charAt(2), 16)), null, null);            
				layers = BitmapFactory.decodeResource(getResources(), res, options);
				canvas.drawBitmap(layers, 0, (barre_row-1) *60*density/(options.inSampleSize*160), null);	
				layers.recycle();
			}


			for (int i = 0; i < 6; i++) {					
				// Skips muted strings and strings whose fret character is one below first's: with
				// first "1", strings at '0' get no note dot.
				if ((chord_frets.charAt(i) != 'x' && chord_frets.charAt(i) != first.charAt(0)-1)) {										
					// A note at fret 3 with first fret 1 goes on row 3.
					int note_row = (Integer.parseInt(""+chord_frets.charAt(i), 16)) - first_fret + 1;                   
					int res1 = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"+theme_prefix_chord + "note", null, null);
					layers = BitmapFactory.decodeResource(getResources(), res1, options);            
					// The vertical offset is (note_row - 1) rows of 60 units, scaled by the same
					// factor. This part is int arithmetic and truncates: for size 3, row 2 lands
					// at 6000/320 = 18 px and row 3 at 37 px.
					canvas.drawBitmap(layers, (float) (300-(5-i) *50) *density/(options.inSampleSize*160), (note_row - 1) *60*density/(options.inSampleSize*160), null);
					layers.recycle();

					// A '0' finger gets no number; any other digit selects a drawable such as
					// "finger2" drawn over the note.
					if (fingers.charAt(i) != '0') {
						res1 = getResources().getIdentifier("com.mirario.application.guitarchords:drawable/"+theme_prefix_chord + "finger" + fingers.charAt(i), null, null);
						layers = BitmapFactory.decodeResource(getResources(), res1, options);                
						canvas.drawBitmap(layers, (float) (300-(5-i) *50) *density/(options.inSampleSize*160), (note_row - 1) *60 *density/(options.inSampleSize*160), null);
						layers.recycle();
					}
				}
			}
			// Click sounds are turned off so a tap only plays the chord.
			im_chord.setImageBitmap(drawnBitmap);			
			im_chord.setSoundEffectsEnabled(false);
			// The listener captures this diagram's chord_frets, so each image plays its own
			// voicing.
			im_chord.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Each player is stopped if playing and reset to idle, because setDataSource
					// is only allowed from the idle state.
					for (int i = 0; i<6;i++) {
						if (mediaPlayers[i].isPlaying()) {

							mediaPlayers[i].stop();         
							mediaPlayers[i].reset();							
						} else {
							mediaPlayers[i].reset();
						}
						if (chord_frets.charAt(i) != 'x') {

							// Note number is hex fret plus 1 plus a per-string offset: fret '2' on
							// index 3 gives 2+1+15 = 18, so "18.ogg" plays; index 0 with fret '0'
							// plays "1.ogg".
							int note_int =(Integer.parseInt(""+chord_frets.charAt(i), 16)) +1 ;
							switch (i) {
							case 0:
								break;
							case 1:
								note_int = note_int + 5;
								break;
							case 2:
								note_int = note_int + 10;
								break;
							case 3:
								note_int = note_int + 15;
								break;
							case 4:
								note_int = note_int + 19;
								break;
							case 5:
								note_int = note_int + 24;
								break;
							default:
								break;
							}
							

							    // The stream type is set while the player is still idle, before
							    // preparing.
							    mediaPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
					      
							    // Attach a SubtitleController through reflection where the platform has one
							    try {
							            // Any exception here is ignored so playback continues
							            // without it; an IllegalAccessException returns from
							            // onClick instead, so the remaining strings are not
							            // started.
							            Class<?> cMediaTimeProvider = Class.forName( "android.media.MediaTimeProvider" );
							            Class<?> cSubtitleController = Class.forName( "android.media.SubtitleController" );
							            Class<?> iSubtitleControllerAnchor = Class.forName( "android.media.SubtitleController$Anchor" );
							            Class<?> iSubtitleControllerListener = Class.forName( "android.media.SubtitleController$Listener" );

							            Constructor<?> constructor = cSubtitleController.getConstructor(Context.class, cMediaTimeProvider, iSubtitleControllerListener);

							            Object subtitleInstance = constructor.newInstance(getBaseContext(), null, null);

							            Field f = cSubtitleController.getDeclaredField("mHandler");

							            f.setAccessible(true);
							            try {
							                    f.set(subtitleInstance, new Handler());
							            }
							            catch (IllegalAccessException e) {return;}
							            finally {
							                    f.setAccessible(false);
							            }

							            // setSubtitleAnchor is looked up by reflection on the
							            // player and called with the new controller and a null
							            // anchor.
							            Method setsubtitleanchor = mediaPlayers[i].getClass().getMethod("setSubtitleAnchor",cSubtitleController, iSubtitleControllerAnchor );

							            setsubtitleanchor.invoke(mediaPlayers[i], subtitleInstance, null);
							    } catch (Exception e) {}


				
							    // Opens the note asset as a file descriptor; on an IOException the
							    // descriptor stays null.
							    AssetFileDescriptor descriptor = null;
								try {
									descriptor = getAssets().openFd(""+note_int+".ogg");
								} catch (IOException e) {
									e.printStackTrace();
								}
								try {
									// Offset and length select the asset's bytes inside the
									// package file; prepareAsync returns at once and the prepared
									// listener starts playback.
									mediaPlayers[i].setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());					
									mediaPlayers[i].prepareAsync();
								} catch (IllegalArgumentException e1) {
									e1.printStackTrace();
								} catch (IllegalStateException e1) {
									e1.printStackTrace();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								try {
									descriptor.close();
								} catch (IOException e) {
									e.printStackTrace();
								}



								// Volume is the music stream's level as a fraction: level 7 of a
								// maximum 15 gives about 0.47 on both channels.
								AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
								float volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
								mediaPlayers[i].setVolume(volume, volume);
								mediaPlayers[i].setLooping(false);
								// All six players prepare asynchronously and each starts as soon
								// as it is ready, so the strings sound almost together.
								mediaPlayers[i].setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

									@Override
									public void onPrepared(MediaPlayer mp) {						
										mp.start();
									}
								});
								// Stopping on completion leaves the player stopped; the next tap's
								// reset makes it reusable.
								mediaPlayers[i].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.stop();
									}
								}); 
							}
					}            	
				}
			}); 

		} else {
			// Placeholder diagram: the base grid with the unknown overlay, and a tap only shows a
			// toast.
			layers = BitmapFactory.decodeResource(getResources(), chord_base, options);
			canvas.drawBitmap(layers, 0, 0, null);
			canvas.drawBitmap(layers, 0, 0, null);
			layers.recycle();
			
			layers = BitmapFactory.decodeResource(getResources(), chord_base_unknown, options);               
			canvas.drawBitmap(layers, 0, 0, null);
			layers.recycle();
			
			im_chord.setImageBitmap(drawnBitmap);
			im_chord.setSoundEffectsEnabled(false);
			im_chord.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {					
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.chord_no_chord), Toast.LENGTH_SHORT).show();				
				}
			});
		}
	}

	/**
	 * Sets the bottom bar background for the theme; grunge paper and music also set the page
	 * background and pad its top by the action bar height.
	 */
	public void my_Theme_Changer() {
		LinearLayout ll_bottom_bar = (LinearLayout)findViewById(R.id.ll_chord_bottom_bar);
		LinearLayout ll_back = (LinearLayout)findViewById(R.id.ll_back); 
		int sdk = android.os.Build.VERSION.SDK_INT;
		switch (theme_id) {
		case 0:
			ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_dark_holo); 
			break;
		case 1:
			ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_light_holo);
			break;	
		case 2:
			ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_light_holo); 
	        // setBackgroundDrawable is used below API 16, where setBackground does not exist.
	        if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) { 
	        	ll_back.setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_grungepaper_background));
	        } else  {
	        	ll_back.setBackground(getResources().getDrawable(R.drawable.theme_grungepaper_background));
	        }
			my_Fixed_height();	      
			break;
		case 3:
			ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_dark_holo); 			
	        BitmapDrawable musicBackground;
			musicBackground = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
					R.drawable.theme_music_background));
			// The music background bitmap is tiled in both directions instead of stretched.
			musicBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT); 
	        if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) { 
	        	ll_back.setBackgroundDrawable(musicBackground);
	        } else  {
	        	ll_back.setBackground(musicBackground);
	        }
	        my_Fixed_height();	      
			break;
	default:
		break;
		}
	}

	/**
	 * Resolves the action bar height in pixels, or 0 if the attribute is not set, and applies it
	 * as top padding of ll_back so content starts below a bar of that height.
	 */
	public void my_Fixed_height() {
		TypedValue tv = new TypedValue();
		int actionBarHeight;
		// API 11 and later read the platform actionBarSize attribute; older releases read the
		// library's own attribute.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
			} else {
				actionBarHeight = 0;
			}
		} else {
			if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)){
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
			} else {
				actionBarHeight = 0;
			}
		}
		LinearLayout ll_back;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setPadding(0, actionBarHeight, 0, 0);
	}

	/**
	 * Starts a player once it is prepared.
	 */
	public void onPrepared(MediaPlayer player) {

		player.start();
	}	

//ActionBar menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Theme items use style resource ids as item ids, which onOptionsItemSelected matches to
		// pick the theme.
		getSupportMenuInflater().inflate(R.menu.menu_main, menu);
		SubMenu sub = menu.addSubMenu(getResources().getString(R.string.theme));
		sub.add(0, R.style.Theme_Sherlock, 0, getResources().getString(R.string.theme_dark));
		sub.add(0, R.style.Theme_Sherlock_Light, 0, getResources().getString(R.string.theme_light));	
		sub.add(0, R.style.Theme_Grunge_Paper, 0, getResources().getString(R.string.theme_grungepaper));	
		sub.add(0, R.style.Theme_Music, 0, getResources().getString(R.string.theme_music));
		sub.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back, options opens settings with request code 14, and theme items store the
		// theme and restart this activity; an item id of 0 returns false unhandled.
		boolean result = false;
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		case R.id.menu_options:
			intent.setClass(this, SettingsActivity.class);
			startActivityForResult(intent, 14);
			result = true;
			break;
		default:
			if (item.getItemId() == android.R.id.home || item.getItemId() == 0) {
				return false;
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			
			switch (item.getItemId()) {
			case R.style.Theme_Sherlock: 
			    prefs.registerOnSharedPreferenceChangeListener(this);
				// The stored value is the theme index onCreate switches on: "0" dark, "1" light,
				// "2" grunge paper, "3" music; commit writes synchronously before the restart.
				prefs.edit().putString("theme", "0").commit();
				prefs.edit().putString("chords_color", "#FFFF00").commit();
				// The current instance finishes and a new one starts, whose onCreate reads the new
				// theme before creating views.
				finish();
	            Intent intent0 = new Intent(this,ChordActivity.class);
	            intent0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent0);
                break;
			case R.style.Theme_Sherlock_Light: 
			    prefs.registerOnSharedPreferenceChangeListener(this);
				prefs.edit().putString("theme", "1").commit();
				prefs.edit().putString("chords_color", "#0099cc").commit();
				finish();
	            Intent intent1 = new Intent(this,ChordActivity.class);
	            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent1);
                break;
			case R.style.Theme_Grunge_Paper: 
			    prefs.registerOnSharedPreferenceChangeListener(this);
				prefs.edit().putString("theme", "2").commit();
				prefs.edit().putString("chords_color", "#865038").commit();
				finish();
	            Intent intent2 = new Intent(this,ChordActivity.class);
	            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent2);
				break;
			case R.style.Theme_Music: 
			    prefs.registerOnSharedPreferenceChangeListener(this);
				prefs.edit().putString("theme", "3").commit();
				prefs.edit().putString("chords_color", "#b2a8e4").commit();
				finish();
	            Intent intent3 = new Intent(this,ChordActivity.class);
	            intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent3);
				break;
			}				
			// Unknown items, and theme items after the restart is requested, are also passed to
			// the superclass.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}


	
	/**
	 * Updates the title and registers a one-shot layout listener that queries the selected chord
	 * and rebuilds the grid. Work waits for layout because the column count needs the measured
	 * width of ll_place_for_chord.
	 */
	public void My_Draw_Chords() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);		
		chord_size  = Integer.parseInt(prefs.getString(KEY_PREF_CHORD_SIZE , "3"));		
		// With root "D", type "m7" and bass "/F#" the title is the chord_chord string, a space,
		// then "Dm7/F#".
		getSupportActionBar().setTitle(getResources().getString(R.string.chord_chord)+" "+array_spinner_main[previous_chord]+array_spinner_type[previous_type][0]+array_spinner_bass[previous_bass][1].replace(" ", "")); 		
		final LinearLayout ll_place_for_chord = (LinearLayout)findViewById(R.id.ll_place_for_chord); 

		// Each call adds a new listener; it removes itself at the end of its first pass.
		final ViewTreeObserver vto = ll_place_for_chord.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {                
				// Width is read inside the callback, after the container has been measured.
				final int width = ll_place_for_chord.getMeasuredWidth();
				LinearLayout ll_chords = (LinearLayout)findViewById(R.id.ll_chords); 
				LinearLayout.LayoutParams imParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				imParams.gravity = Gravity.CENTER_HORIZONTAL;
				LinearLayout.LayoutParams imParams1;
				// Cell sizes for steps 1 to 5 match the bitmap sizes my_Draw_Chord_Image creates
				// for those steps.
				switch (chord_size) {
				case 1:imParams1 = new LinearLayout.LayoutParams(72,84);break;
				case 2:imParams1 = new LinearLayout.LayoutParams(90,105);break;
				case 3:imParams1 = new LinearLayout.LayoutParams(120,140);break;
				case 4:imParams1 = new LinearLayout.LayoutParams(180,210);break;
				case 5:imParams1 = new LinearLayout.LayoutParams(360,420);break;

				default: imParams1 = new LinearLayout.LayoutParams(120,140); break;
				}
				
				float scale = getResources().getDisplayMetrics().density;
				// Columns = (width minus 20 dp in px) / cell width: width 720 at density 2 gives
				// (720-40)/120 = 5 columns at step 3.
				int columns = ( width - (int) (20 * scale + 0.5f) ) / imParams1.width;
				// A container narrower than one cell still gets a single column.
				if (columns == 0) {
					columns  = 1;
				}
				// The grid is rebuilt only when the column count changes or a handler has cleared
				// global_columns; otherwise the pass just removes the listener.
				if (columns != global_columns) {
					//Go to the database and get all data					
				    switch (current_db){
				    case 0:
				    	try {
				    		// A new helper is built for each rebuild; its constructor opens the
				    		// database file, and getReadableDatabase supplies myDb.
				    		myDbHelper = new DataBaseHelper(ChordActivity.this);			
				    	} catch (IOException e) {
				    		e.printStackTrace();
				    	}	
				    	myDb = myDbHelper.getReadableDatabase(); 
				    	break;
				    case 1:
				    	try {
				    		myDbHelperEN = new DataBaseHelperEN(ChordActivity.this);			
				    	} catch (IOException e) {
				    		e.printStackTrace();
				    	}	
				    	myDb = myDbHelperEN.getReadableDatabase(); 
					    break;
					default:
						break;
					}
				    
					// Root name, type value and bass value: C major with no bass binds {"C", "",
					// ""}, matching rows whose bass is an empty string.
					String[] bindArgsSongs = {array_spinner_main[previous_chord], array_spinner_type[previous_type][0],array_spinner_bass[previous_bass][0]};	
					
					// Counts matching rows first, so the rows and cells can be laid out before
					// reading them.
					chord = myDb.rawQuery("SELECT count (*) FROM chords WHERE root=? and type=? and bass=?", bindArgsSongs);
					chord.moveToFirst();
					int total_chords = chord.getInt(0);
					chord.close();
					// Columns come back in the order of my_Draw_Chord_Image's parameters: frets,
					// fingers, barre, first fret.
					chord = myDb.rawQuery("SELECT chord, fingers, barre, first FROM chords WHERE root=? and type=? and bass=?", bindArgsSongs);
					chord.moveToFirst();

					// total_chords/columns + 1 rows: 7 chords in 3 columns give 3 rows, 6 chords
					// in 3 columns also give 3, with the last one holding no cells.
					int rows = total_chords/columns + 1;
					if (total_chords/columns == rows) {
						rows = total_chords/columns;
					}

					// Remembers the count so a later layout pass with the same width skips the
					// rebuild.
					global_columns = columns;
					ll_chords.setOrientation(LinearLayout.VERTICAL);
					ll_chords.removeAllViews();

					for (int i = 0 ; i < rows; i++) {	    		
						LinearLayout.LayoutParams lParams_select;
						lParams_select = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						LinearLayout ll_row = new LinearLayout(getApplicationContext());	    		
						ll_chords.addView(ll_row,lParams_select);

						// Row i covers cursor rows i*columns to i*columns+columns-1, clamped to
						// the last chord: with 3 columns and 7 chords, row 2 covers only row 6.
						int start_j = i*columns;
						int end_j = i*columns + (columns - 1);
						if (end_j >= total_chords) {
							end_j = total_chords - 1;
						}


						for (int j = start_j; j <= end_j; j++) {
							// A fresh view goes into im_chord before drawing, because
							// my_Draw_Chord_Image draws into that field.
							im_chord = new ImageView(getBaseContext());

							// Draws the cursor's current row, then advances, so cells follow query
							// order left to right and top to bottom.
							my_Draw_Chord_Image(chord.getString(0), chord.getString(1),chord.getString(2), chord.getString(3));
							if (j !=total_chords) {
								chord.moveToNext();
							}
							ll_row.addView(im_chord,imParams1);			
						}

					}
					// With no matching chord, no cells were drawn, so one placeholder image is
					// shown instead.
					if (total_chords==0) {
						LinearLayout.LayoutParams lParams_select;
						lParams_select = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						LinearLayout ll_row = new LinearLayout(getApplicationContext());	    		
						ll_chords.addView(ll_row,lParams_select);
						
							im_chord = new ImageView(getBaseContext());

							// "000000" takes the no-chord branch of my_Draw_Chord_Image. first "1" is
							// still passed because that branch ignores the other arguments.
							my_Draw_Chord_Image("000000", "000000","0","1");
							ll_row.addView(im_chord,imParams1);
						

					}
					// Cursor, helper and database are closed after every rebuild; the next rebuild
					// opens them again.
					chord.close();

					//Close the database
					switch (current_db){
					case 0:
					    myDbHelper.close ();	
					    break;
					case 1:
					    myDbHelperEN.close ();	
					    break;
					}
				    
					myDb.close();
				}

				// API 16 renamed the removal method; the older name is used below that level.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				    ll_place_for_chord.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else{
				    ll_place_for_chord.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}            
			}
		});


	}

	//When we change the preference - we catch it here
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A note system change recreates the activity so the label sets, bass table and database
		// are chosen again.
		if ( key.equals(KEY_PREF_NOTE_SYSTEM)) {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
				super.recreate();
			}
			else{
				startActivity(getIntent());
				finish();
			}
		}
		// Font size changes, such as those from the zoom buttons, resize all three columns in
		// place without rebuilding them.
		if (key.equals(KEY_PREF_FONT_SIZE)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefs.registerOnSharedPreferenceChangeListener(this);
			String listview_fontsize_str =  prefs.getString(KEY_PREF_FONT_SIZE, "14.0");
			listview_fontsize = Float.parseFloat(listview_fontsize_str);
			int max_width = 0;
			LinearLayout ll_label_back;
			TextView tv_label;
			TextView tv_for_size;
			for (int i  = 0; i < ll_chord.getChildCount(); i++) {
				ll_label_back  = (LinearLayout)ll_chord.getChildAt(i);
				tv_label = (TextView) ll_label_back.getChildAt(0);
				tv_label.setTextSize(listview_fontsize);
				// A detached copy of the label is measured, because the on-screen label already
				// has a fixed width from setWidth and would report that width.
				tv_for_size = new TextView(this);
				tv_for_size.setText(tv_label.getText().toString());
				tv_for_size.setTextSize(listview_fontsize);
				if (max_width < getTextViewWidth(tv_for_size)) {
					max_width = getTextViewWidth(tv_for_size);
				}
			}
			// Second pass over the same column applies the widest new width to every label.
			for (int i  = 0; i < ll_chord.getChildCount(); i++) {
				ll_label_back  = (LinearLayout)ll_chord.getChildAt(i);
				tv_label = (TextView) ll_label_back.getChildAt(0);
				tv_label.setWidth(max_width);
			}
			max_width = 0;
			for (int i  = 0; i < ll_type.getChildCount(); i++) {
				ll_label_back  = (LinearLayout)ll_type.getChildAt(i);
				tv_label = (TextView) ll_label_back.getChildAt(0);
				tv_label.setTextSize(listview_fontsize);
				tv_for_size = new TextView(this);
				tv_for_size.setText(tv_label.getText().toString());
				tv_for_size.setTextSize(listview_fontsize);
				if (max_width < getTextViewWidth(tv_for_size)) {
					max_width = getTextViewWidth(tv_for_size);
				}
			}
			for (int i  = 0; i < ll_type.getChildCount(); i++) {
				ll_label_back  = (LinearLayout)ll_type.getChildAt(i);
				tv_label = (TextView) ll_label_back.getChildAt(0);
				tv_label.setWidth(max_width);
			}
			max_width = 0;
			for (int i  = 0; i < ll_bass.getChildCount(); i++) {
				ll_label_back  = (LinearLayout)ll_bass.getChildAt(i);
				tv_label = (TextView) ll_label_back.getChildAt(0);
				tv_label.setTextSize(listview_fontsize);
				tv_for_size = new TextView(this);
				tv_for_size.setText(tv_label.getText().toString());
				tv_for_size.setTextSize(listview_fontsize);
				if (max_width < getTextViewWidth(tv_for_size)) {
					max_width = getTextViewWidth(tv_for_size);
				}
			}
			for (int i  = 0; i < ll_bass.getChildCount(); i++) {
				ll_label_back  = (LinearLayout)ll_bass.getChildAt(i);
				tv_label = (TextView) ll_label_back.getChildAt(0);
				tv_label.setWidth(max_width);
			}
			// global_columns is left as is, so the grid is rebuilt only if the width now gives a
			// different column count.
			My_Draw_Chords();
		}
		// My_Draw_Chords re-reads chord_size from preferences, so this picks up the new size.
		// global_columns is cleared because the column count may stay the same at the new size.
		if (key.equals(KEY_PREF_CHORD_SIZE)) {
			global_columns = 0;
			My_Draw_Chords();
		}
	}
	
	/**
	 * Tab callbacks do nothing; this activity adds no tabs.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {	
		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
			

	/**
	 * Fills the bottom bar with five buttons in this order: tuner, text larger, text smaller,
	 * diagram larger, diagram smaller. The size buttons only write preferences, and the registered
	 * listener reacts through onSharedPreferenceChanged.
	 */
	public void my_Bottom_bar () {
	
	LinearLayout.LayoutParams lp_bottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	LinearLayout.LayoutParams lp_bottom_item = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	// bottom layout
	LinearLayout ll_bottom_bar = (LinearLayout)findViewById(R.id.ll_chord_bottom_bar);

	ll_bottom_bar.setLayoutParams(lp_bottom);
	ll_bottom_bar.setGravity(Gravity.CENTER);
	ll_bottom_bar.setOrientation(LinearLayout.HORIZONTAL);
	switch (theme_id) {
	case 0:
		ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_dark_holo); 
		break;
	case 1:
		ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_light_holo);
		break;	
	case 2:
		ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_light_holo); 
		break;
	case 3:
		ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_dark_holo); 
		break;
	default:
		break;
	}


	//guitar tune button
	LinearLayout ll_bottom_item_guitar_tuner = new LinearLayout(getBaseContext());
	// Each button is a wrapper LinearLayout holding a themed icon; the click listeners are set on
	// the wrapper.
	ll_bottom_item_guitar_tuner.setBackgroundResource(R.drawable.bottom_transparent);			
	ImageView im_item_guitar_tuner = new ImageView(getBaseContext());
	im_item_guitar_tuner.setImageResource(guitar_tuner);
	ll_bottom_item_guitar_tuner.addView(im_item_guitar_tuner,lp_bottom_item);
	ll_bottom_bar.addView(ll_bottom_item_guitar_tuner);

	//zoom plus button
	LinearLayout ll_bottom_item_zoom_plus = new LinearLayout(getBaseContext());
	ll_bottom_item_zoom_plus.setBackgroundResource(R.drawable.bottom_transparent);			
	ImageView im_item_zoom_plus = new ImageView(getBaseContext());
	im_item_zoom_plus.setImageResource(zoom_plus);
	ll_bottom_item_zoom_plus.addView(im_item_zoom_plus,lp_bottom_item);
	ll_bottom_bar.addView(ll_bottom_item_zoom_plus);

	//zoom minus button
	LinearLayout ll_bottom_item_zoom_minus = new LinearLayout(getBaseContext());
	ll_bottom_item_zoom_minus.setBackgroundResource(R.drawable.bottom_transparent);			
	ImageView im_item_zoom_minus = new ImageView(getBaseContext());
	im_item_zoom_minus.setImageResource(zoom_minus);
	ll_bottom_item_zoom_minus.addView(im_item_zoom_minus,lp_bottom_item);
	ll_bottom_bar.addView(ll_bottom_item_zoom_minus);

	//chord plus button
	LinearLayout ll_bottom_item_chord_plus = new LinearLayout(getBaseContext());
	ll_bottom_item_chord_plus.setBackgroundResource(R.drawable.bottom_transparent);			
	ImageView im_item_chord_plus = new ImageView(getBaseContext());
	im_item_chord_plus.setImageResource(chord_plus);
	ll_bottom_item_chord_plus.addView(im_item_chord_plus,lp_bottom_item);
	ll_bottom_bar.addView(ll_bottom_item_chord_plus);

	//chord minus button
	LinearLayout ll_bottom_item_chord_minus = new LinearLayout(getBaseContext());
	ll_bottom_item_chord_minus.setBackgroundResource(R.drawable.bottom_transparent);			
	ImageView im_item_chord_minus = new ImageView(getBaseContext());
	im_item_chord_minus.setImageResource(chord_minus);
	ll_bottom_item_chord_minus.addView(im_item_chord_minus,lp_bottom_item);
	ll_bottom_bar.addView(ll_bottom_item_chord_minus);

	// Opens TuneActivity with request code 14, passing the current note system as an extra.
	ll_bottom_item_guitar_tuner.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			intent = new Intent();
			intent.setClass(ChordActivity.this, TuneActivity.class);
			intent.putExtra(EXT_CURRENT_DB, current_db);
			startActivityForResult(intent, 14);
		}
	});

	ll_bottom_item_zoom_plus.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChordActivity.this);
			prefs.registerOnSharedPreferenceChangeListener(ChordActivity.this);		
			// Text grows by one sp per tap: 14.0 becomes 15.0, stored as "15.0", and the write
			// triggers the label resize.
			listview_fontsize =  listview_fontsize + 1;
			prefs.edit().putString(KEY_PREF_FONT_SIZE, Float.toString( listview_fontsize)).commit();			
		}
	});

	ll_bottom_item_zoom_minus.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences prefs_minus = PreferenceManager.getDefaultSharedPreferences(ChordActivity.this);
			prefs_minus.registerOnSharedPreferenceChangeListener(ChordActivity.this);		
			listview_fontsize =  listview_fontsize - 1;
			prefs_minus.edit().putString(KEY_PREF_FONT_SIZE, Float.toString(listview_fontsize)).commit();			

		}
	});

	// Each step commits the new value, and onSharedPreferenceChanged clears global_columns and
	// redraws at the new size.
	ll_bottom_item_chord_plus.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChordActivity.this);
			prefs.registerOnSharedPreferenceChangeListener(ChordActivity.this);	
			// Keeps chord_size within 1..5, the sizes handled in my_Draw_Chord_Image and My_Draw_Chords.
			if (chord_size != 5) {
				chord_size++;			
				prefs.edit().putString(KEY_PREF_CHORD_SIZE, Integer.toString(chord_size)).commit();
			}
		}
	});

	ll_bottom_item_chord_minus.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChordActivity.this);
			prefs.registerOnSharedPreferenceChangeListener(ChordActivity.this);	
			// Keeps chord_size at 1 or above; the stored string is read back by My_Draw_Chords.
			if (chord_size != 1) {
				chord_size--;
				prefs.edit().putString(KEY_PREF_CHORD_SIZE, Integer.toString(chord_size)).commit();
			}
		}
	});
	}

	/**
	 * Prepares the "mysongs" database by copying it from assets into the app's databases directory
	 * and opens it directly. Its onCreate and onUpgrade are empty, so the schema and data come
	 * only from the copied file, and versioning uses the env table rather than the helper version
	 * number.
	 */
	public class DataBaseHelper extends SQLiteOpenHelper{

		 private static final String DB_NAME = "mysongs";
		 public SQLiteDatabase myDataBase; 
	 
		 private Context mycontext;
	 
		 /**
		  * If the file exists it is opened into myDataBase; otherwise it is copied from assets.
		  */
		 public DataBaseHelper(Context context) throws IOException {

		 	  super(context, DB_NAME, null, 1);
		 	
		      this.mycontext=context;
		      boolean dbexist = checkDataBase();
		      if(dbexist){
		            openDataBase();
		      }else{
		            createDataBase();
		      }
	 	}	
 
		 /**
		  * For an existing file, reads the env row named "version" and copies the asset over the
		  * file when it differs from R.string.mysongs. For a missing file, opens the helper once
		  * so the databases directory exists, closes it, then copies.
		  */
		 public void createDataBase() throws IOException{
		      boolean dbExist = checkDataBase();
		 	  if(dbExist){
		    		dbUpdate = false;
		    		SQLiteDatabase checkDb = this.getReadableDatabase();
					// The file must have an env row named "version"; with no row, moveToFirst
					// returns false and getString throws.
					env = checkDb.query("env", new String[] {"value"}, "name='version'", null, null, null, null);
					env.moveToFirst();
					int EnvValueColumn = env.getColumnIndex("value");
					db_version = env.getString(EnvValueColumn);
					env.close();
					checkDb.close();
					versionName = getResources().getString(R.string.mysongs);
					if (!db_version.equals(versionName)) {
						dbUpdate = true;						
					}
					
					if (dbUpdate) {	        		
						// The helper is opened and then closed before copying, so the file is not
						// held open while it is overwritten.
						this.getReadableDatabase();
						try {
							this.close();
							copyDataBase();
		 	    		} catch (IOException e) {
		        		throw new Error("Error copying database");
		        		}
		        }
		      }else{
		    		this.getReadableDatabase();
		 	
		    		 try {
		         		this.close();
		         		copyDataBase();
		     		} catch (IOException e) {
		        		throw new Error("Error copying database");
		        		}
		      }
		 }
 
		 /**
		  * Checks only that the file exists; it does not open or validate the database.
		  */
		 private boolean checkDataBase(){
		 	  boolean checkdb = false;

		      // The path is the databases folder inside the app data directory, joined with
		      // DB_NAME.
		      String DB_PATH =  getFilesDir().getParent() +"/databases/"; 
			  if (android.os.Build.VERSION.SDK_INT >= 4.2) {
				  DB_PATH =  getApplicationInfo().dataDir+"/databases/";  	
			  }
		 
		      try{
		 		String myPath = DB_PATH + DB_NAME;		            
		 		File dbfile = new File(myPath);
		            checkdb = dbfile.exists();
		      } catch(SQLiteException e){
		    	 
		      }
	 	
		      return checkdb;
		 }
 
		  /**
		   * Copies the asset in 1 KB chunks until read returns no more bytes; FileOutputStream
		   * replaces any existing file content.
		   */
		  private void copyDataBase() throws IOException{
			  //Open your local db as the input stream

		    	 InputStream myInput = mycontext.getAssets().open(DB_NAME);
		 
		    	 String DB_PATH =  getFilesDir().getParent() +"/databases/";
				  if (android.os.Build.VERSION.SDK_INT >= 4.2) {
					  DB_PATH =  getApplicationInfo().dataDir+"/databases/";  	
				  }
				  String outFileName = DB_PATH + DB_NAME;
		 
		    	 OutputStream myOutput = new FileOutputStream(outFileName);
		 
		    	 byte[] buffer = new byte[1024];
		    	 int length;
		    	 // read returns -1 at the end of the asset, which ends the loop.
		    	 while ((length = myInput.read(buffer))>0){
		 		myOutput.write(buffer, 0, length);
		    	 }
		 
		    	 myOutput.flush();
		    	 myOutput.close();
		    	 myInput.close();
		  }
		 
		  /**
		   * Opens the file read-write at the same path copyDataBase writes to and keeps the handle
		   * in myDataBase.
		   */
		  public void openDataBase() throws SQLException{

			  String DB_PATH =  getFilesDir().getParent() +"/databases/";    
			  if (android.os.Build.VERSION.SDK_INT >= 4.2) {
				  DB_PATH =  getApplicationInfo().dataDir+"/databases/";  	
			  }  
		      String myPath = DB_PATH + DB_NAME;
		   	  myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE); 	
		 }
	 
		 /**
		  * Closes the directly opened handle as well as any database the helper itself opened.
		  */
		 @Override
		 public synchronized void close() {
	 	  		if(myDataBase != null)
	 		    myDataBase.close();	 
	 	  		super.close();
		 
		}

		/**
		 * Empty because the tables come from the copied asset file.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
 
	}

	/**
	 * Same steps as DataBaseHelper for the "ensongs" asset, checking its version against
	 * R.string.ensongs.
	 */
	public class DataBaseHelperEN extends SQLiteOpenHelper{

		 private static final String DB_NAME = "ensongs";
		 public SQLiteDatabase myDataBase; 
	 
		 private Context mycontext;
	 
		 public DataBaseHelperEN(Context context) throws IOException {

		 	  super(context, DB_NAME, null, 1);
		 	
		      this.mycontext=context;
		      boolean dbexist = checkDataBase();
		      if(dbexist){
		            openDataBase();
		      }else{
		 			// Logs to standard output when the file is missing, before copying it.
		 			System.out.println("Database doesn't exist");
		            createDataBase();
		      }
	 	}	 
		 /**
		  * Same version check and copy as DataBaseHelper.createDataBase, and it writes the same
		  * outer fields dbUpdate, db_version and versionName.
		  */
		 public void createDataBase() throws IOException{
		      boolean dbExist = checkDataBase();
		 	  if(dbExist){
		    		dbUpdate = false;
		    		SQLiteDatabase checkDb = this.getReadableDatabase();
					env = checkDb.query("env", new String[] {"value"}, "name='version'", null, null, null, null);
					env.moveToFirst();
					int EnvValueColumn = env.getColumnIndex("value");
					db_version = env.getString(EnvValueColumn);
					env.close();
					checkDb.close();
					versionName = getResources().getString(R.string.ensongs);
					if (!db_version.equals(versionName)) {
						dbUpdate = true;						
					}
					
					if (dbUpdate) {	        		
						this.getReadableDatabase();
						try {
							this.close();
							copyDataBase();
		 	    		} catch (IOException e) {
		        		throw new Error("Error copying database");
		        		}
		        }
	      }else{
	    		this.getReadableDatabase();
	 	
	    		 try {
	         		this.close();
	         		copyDataBase();
	     		} catch (IOException e) {
	        		throw new Error("Error copying database");
	        		}
		      
		      }

		}
 
		 private boolean checkDataBase(){
		 	  boolean checkdb = false;

		      String DB_PATH =  getFilesDir().getParent() +"/databases/"; 
			  if (android.os.Build.VERSION.SDK_INT >= 4.2) {
				  DB_PATH =  getApplicationInfo().dataDir+"/databases/";  	
			  }
		 
		      try{
		 		String myPath = DB_PATH + DB_NAME;		            
		 		File dbfile = new File(myPath);
		            checkdb = dbfile.exists();
		      } catch(SQLiteException e){
		    	 
		      }
	 	
		      return checkdb;
		 }
 
		  private void copyDataBase() throws IOException{
			  //Open your local db as the input stream

		    	 InputStream myInput = mycontext.getAssets().open(DB_NAME);
		 
		    	 String DB_PATH =  getFilesDir().getParent() +"/databases/";
				  if (android.os.Build.VERSION.SDK_INT >= 4.2) {
					  DB_PATH =  getApplicationInfo().dataDir+"/databases/";  	
				  }
				  String outFileName = DB_PATH + DB_NAME;
		 
		    	 OutputStream myOutput = new FileOutputStream(outFileName);
		 
		    	 byte[] buffer = new byte[1024];
		    	 int length;
		    	 while ((length = myInput.read(buffer))>0){
		 		myOutput.write(buffer, 0, length);
		    	 }
		 
		    	 myOutput.flush();
		    	 myOutput.close();
		    	 myInput.close();
		  }
		 
		  public void openDataBase() throws SQLException{

		      String DB_PATH =  getFilesDir().getParent() +"/databases/";    
			  if (android.os.Build.VERSION.SDK_INT >= 4.2) {
				  DB_PATH =  getApplicationInfo().dataDir+"/databases/";  	
			  }
			  String myPath = DB_PATH + DB_NAME;
		   	  myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE); 	
		  }

		 @Override
		 public synchronized void close() {
	 	  		if(myDataBase != null)
	 		    myDataBase.close();	 
	 	  		super.close();
		 
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
 
	}

}
