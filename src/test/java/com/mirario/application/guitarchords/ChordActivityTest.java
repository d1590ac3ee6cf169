/*
 * Drives ChordActivity under Robolectric and checks what each user action leaves on screen, in the
 * default preferences, in the database files and in the media players. The static helpers are
 * shared across tests. diagrams lets the pending layout work run before the chord images are
 * collected. art names what a bitmap was drawn from. fakeSounds and sound let a player's data
 * source be compared with an asset, and TuneActivityTest reuses both. Each test builds a fresh
 * activity with setup, which runs create, start and resume, before acting on it.
 */
package com.mirario.application.guitarchords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChordActivityTest {

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static String title(ChordActivity activity) {
		return activity.getSupportActionBar().getTitle().toString();
	}

	/** Runs the global-layout listener that My_Draw_Chords leaves, as the next layout pass would. */
	static List<ImageView> diagrams(Activity activity) {
		// Requesting layout and then idling the main looper is what lets the pending global-layout
		// listener run before the rows are read.
		activity.findViewById(R.id.ll_place_for_chord).requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		// ll_chords is read two levels deep: its children are row groups, and each of their
		// children is cast to a diagram image.
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.ll_chords);
		List<ImageView> found = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				found.add((ImageView) row.getChildAt(j));
			}
		}
		return found;
	}

	static String art(ImageView diagram) {
		// Robolectric's shadow bitmap keeps a description of how it was made, including the
		// drawable names it was decoded or drawn from, so tests match chord art by substring.
		return shadowOf(((BitmapDrawable) diagram.getDrawable()).getBitmap()).getDescription();
	}

	/** Lets ShadowMediaPlayer play any sound and names an asset's data source by its offset. */
	static void fakeSounds() {
		// Every asset descriptor handed to a player becomes the key asset@offset, so two players
		// given the same asset compare equal.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// Each source is reported as 1000 ms long with no preparation delay, so preparing any file
		// succeeds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static DataSource sound(Context context, String name) throws IOException {
		AssetFileDescriptor file = context.getAssets().openFd(name);
		// The start offset is the value the fakeSounds transform keys on, so this builds the same
		// data source a player given this asset would hold.
		long offset = file.getStartOffset();
		file.close();
		return DataSource.toDataSource("asset@" + offset);
	}

	/**
	 * Bottom-bar children by index, as the tests use them: 0 opens the tuner, 1 and 2 raise and
	 * lower the text size, 3 and 4 raise and lower the diagram size.
	 */
	static View bottomButton(Activity activity, int index) {
		return ((ViewGroup) activity.findViewById(R.id.ll_chord_bottom_bar)).getChildAt(index);
	}

	@Test
	public void firstStartCopiesBothDatabasesAndShowsC() {
		// No database files exist in a fresh test app, so both are copied before the default chord
		// C is shown.
		ChordActivity activity = Robolectric.buildActivity(ChordActivity.class).setup().get();
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app.getDatabasePath("mysongs").exists());
		assertTrue(app.getDatabasePath("ensongs").exists());
		assertEquals("Chord C", title(activity));
		// Index 11 reads H under the default note system. In settingsChangesReachTheChordScreen,
		// note system 1 labels index 10 A# and Bb.
		assertEquals("H", activity.tv_chord[11].getText().toString());
		assertEquals("C\nCmaj", activity.tv_type[0].getText().toString());
		// The bass entry at the root's index plus one is hidden. C at index 0 hides entry 1, and D
		// at index 2 hides entry 3.
		assertEquals(View.GONE, activity.ll_bass_back[1].getVisibility());
		List<ImageView> shown = diagrams(activity);
		// The default C shows two diagrams, and the first is drawn on the dark theme's chord base.
		assertEquals(2, shown.size());
		assertTrue(art(shown.get(0)).contains("theme_dark_chord_base"));
	}

	/**
	 * Builds a database with the two tables the activity queries, one version row in env and no
	 * chords, so a kept file (empty chords) can be told from a copied one.
	 */
	static void writeDatabase(File file, String version) {
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE env(name TEXT, value TEXT)");
		db.execSQL("CREATE TABLE chords(root TEXT, type TEXT, bass TEXT, chord TEXT, fingers TEXT, barre TEXT, first TEXT)");
		db.execSQL("INSERT INTO env VALUES('version', ?)", new Object[] {version});
		db.close();
	}

	/**
	 * Reads the first column of the first row through a read-only connection. On an empty result,
	 * moveToFirst fails and getString throws.
	 */
	static String firstValue(File file, String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		String value = cursor.getString(0);
		cursor.close();
		db.close();
		return value;
	}

	@Test
	public void databaseIsCopiedAgainOnlyWhenItsVersionDiffers() {
		Application app = RuntimeEnvironment.getApplication();
		String current = app.getString(R.string.ensongs);
		// mysongs gets a version that cannot match the bundled one, while ensongs gets the current
		// value of R.string.ensongs.
		writeDatabase(app.getDatabasePath("mysongs"), "old");
		writeDatabase(app.getDatabasePath("ensongs"), current);
		ChordActivity activity = Robolectric.buildActivity(ChordActivity.class).setup().get();
		// The mismatched mysongs was replaced, so its version now equals R.string.mysongs.
		assertEquals(app.getString(R.string.mysongs),
				firstValue(app.getDatabasePath("mysongs"), "SELECT value FROM env WHERE name='version'"));
		assertEquals(2, diagrams(activity).size());
		// ensongs was kept, because its chords table is still the empty one written above. C still
		// showed two diagrams with that empty table in place.
		assertEquals("0", firstValue(app.getDatabasePath("ensongs"), "SELECT count(*) FROM chords"));
	}

	@Test
	public void tappingRootTypeAndBassLooksUpTheChord() {
		ChordActivity activity = Robolectric.buildActivity(ChordActivity.class).setup().get();
		// Choosing root D changes the title, rebuilds the type labels for D, and moves the hidden
		// bass entry from 1 to 3.
		activity.tv_chord[2].performClick();
		assertEquals("Chord D", title(activity));
		assertEquals(2, diagrams(activity).size());
		assertEquals("Dm\nD-\nDmin", activity.tv_type[10].getText().toString());
		assertEquals(View.GONE, activity.ll_bass_back[3].getVisibility());
		assertEquals(View.VISIBLE, activity.ll_bass_back[1].getVisibility());

		// Choosing the minor type narrows the result to one diagram, drawn with the finger-3 mark.
		activity.tv_type[10].performClick();
		assertEquals("Chord Dm", title(activity));
		List<ImageView> shown = diagrams(activity);
		assertEquals(1, shown.size());
		assertTrue(art(shown.get(0)).contains("theme_dark_finger3"));

		// Type 0 returns to the major, then bass 7 gives the slash chord D/F#, which has one
		// diagram.
		activity.tv_type[0].performClick();
		activity.tv_bass[7].performClick();
		assertEquals("Chord D/F#", title(activity));
		assertEquals(1, diagrams(activity).size());
	}

	@Test
	public void chordMissingFromTheDatabaseShowsUnknownDiagramThatToasts() {
		ChordActivity activity = Robolectric.buildActivity(ChordActivity.class).setup().get();
		// Type 4 on root C has no row in the database, so a single unknown diagram is drawn, and
		// tapping it shows the no-chord message.
		activity.tv_type[4].performClick();
		List<ImageView> shown = diagrams(activity);
		assertEquals(1, shown.size());
		assertTrue(art(shown.get(0)).contains("chord_base_unknown"));
		shown.get(0).performClick();
		assertEquals(activity.getString(R.string.chord_no_chord), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingDiagramPlaysEachSoundingString() throws Exception {
		// Set up before the tap, so every setDataSource call gets an asset@offset key and a
		// playable media info.
		fakeSounds();
		ChordActivity activity = Robolectric.buildActivity(ChordActivity.class).setup().get();
		diagrams(activity).get(0).performClick();
		// Idling the main looper lets any posted preparation or start run before the players are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		// String 0 is not played for this C shape: its player never leaves IDLE and gets no
		// source.
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(activity.mediaPlayers[0]).getState());
		// Index 0 is never read. Strings 1 to 5 expect these asset files in order.
		String[] sounds = {null, "9.ogg", "13.ogg", "16.ogg", "21.ogg", "25.ogg"};
		for (int i = 1; i < 6; i++) {
			assertEquals(sound(activity, sounds[i]), shadowOf(activity.mediaPlayers[i]).getDataSource());
			assertTrue(activity.mediaPlayers[i].isPlaying());
		}
	}

	@Test
	public void textSizeButtonsWriteTheSizeAndResizeAllColumns() {
		ChordActivity activity = Robolectric.buildActivity(ChordActivity.class).setup().get();
		// Button 1 stores 15.0 as a string and sets every column's text to 15 sp. From there, two
		// presses of button 2 leave 13.0, one unit per press.
		bottomButton(activity, 1).performClick();
		assertEquals("15.0", prefs().getString(ChordActivity.KEY_PREF_FONT_SIZE, null));
		// Text sizes are set in sp, so the expected pixel size is the value times scaledDensity.
		float px = activity.getResources().getDisplayMetrics().scaledDensity;
		assertEquals(15 * px, activity.tv_chord[0].getTextSize(), 0.01);
		assertEquals(15 * px, activity.tv_type[0].getTextSize(), 0.01);
		assertEquals(15 * px, activity.tv_bass[0].getTextSize(), 0.01);
		bottomButton(activity, 2).performClick();
		bottomButton(activity, 2).performClick();
		assertEquals("13.0", prefs().getString(ChordActivity.KEY_PREF_FONT_SIZE, null));
		assertEquals(13 * px, activity.tv_type[5].getTextSize(), 0.01);
	}

	@Test
	public void diagramSizeButtonsRedrawWithinOneToFive() {
		// With size 4 stored before start, the first diagram is 180 px wide.
		prefs().edit().putString(ChordActivity.KEY_PREF_CHORD_SIZE, "4").commit();
		ChordActivity activity = Robolectric.buildActivity(ChordActivity.class).setup().get();
		assertEquals(180, diagrams(activity).get(0).getLayoutParams().width);
		// Two presses of button 3 starting from 4 stop at 5, the upper bound, where the width is
		// 360.
		bottomButton(activity, 3).performClick();
		bottomButton(activity, 3).performClick();
		assertEquals("5", prefs().getString(ChordActivity.KEY_PREF_CHORD_SIZE, null));
		assertEquals(360, diagrams(activity).get(0).getLayoutParams().width);
		// Five presses of button 4 step 5 down to 4, 3, 2 and 1, and the fifth press stays at 1,
		// the lower bound, which is 72 px wide.
		for (int i = 0; i < 5; i++) {
			bottomButton(activity, 4).performClick();
		}
		assertEquals("1", prefs().getString(ChordActivity.KEY_PREF_CHORD_SIZE, null));
		assertEquals(72, diagrams(activity).get(0).getLayoutParams().width);
	}

	@Test
	public void tunerButtonOpensTunerWithTheNoteSystem() {
		// Note system 1 is stored as a string but reaches the tuner as the int extra
		// EXT_CURRENT_DB.
		prefs().edit().putString(ChordActivity.KEY_PREF_NOTE_SYSTEM, "1").commit();
		ChordActivity activity = Robolectric.buildActivity(ChordActivity.class).setup().get();
		bottomButton(activity, 0).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TuneActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra(ChordActivity.EXT_CURRENT_DB, -1));
	}

	@Test
	public void themeMenuSavesTheThemeAndRestartsInIt() {
		// The three arrays are paired by index: menu item t should save theme t plus 2 and its
		// chord color, then draw light or dark chord art.
		int[] items = {R.style.Theme_Grunge_Paper, R.style.Theme_Music};
		String[] colors = {"#865038", "#b2a8e4"};
		String[] chordArt = {"theme_light_chord_base", "theme_dark_chord_base"};
		for (int t = 0; t < 2; t++) {
			ChordActivity activity = Robolectric.buildActivity(ChordActivity.class).setup().get();
			// The menu item saves the theme, finishes the activity and starts a restart intent.
			// Building an activity from that intent shows whether the theme took effect.
			shadowOf(activity).clickMenuItem(items[t]);
			assertEquals(Integer.toString(t + 2), prefs().getString("theme", null));
			assertEquals(colors[t], prefs().getString("chords_color", null));
			assertTrue(activity.isFinishing());
			Intent restart = shadowOf(activity).getNextStartedActivity();
			ChordActivity themed = Robolectric.buildActivity(ChordActivity.class, restart).setup().get();
			View back = themed.findViewById(R.id.ll_back);
			// Both themes give ll_back top padding and a bitmap background.
			assertTrue(back.getPaddingTop() > 0);
			assertTrue(back.getBackground() instanceof BitmapDrawable);
			assertTrue(art(diagrams(themed).get(0)).contains(chordArt[t]));
		}
	}

	@Test
	public void settingsChangesReachTheChordScreen() {
		ActivityController<ChordActivity> chords = Robolectric.buildActivity(ChordActivity.class).setup();
		ChordActivity first = chords.get();
		// Options opens SettingsActivity. The chord screen is paused and stopped so it sits behind
		// the settings screen while they are edited.
		shadowOf(first).clickMenuItem(R.id.menu_options);
		Intent intent = shadowOf(first).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		chords.pause().stop();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

		((ListPreference) settings.findPreference(ChordActivity.KEY_PREF_NOTE_SYSTEM)).setValue("1");
		// Changing the note system makes the chord screen be replaced. Once the looper has run,
		// the controller's get returns the new instance.
		shadowOf(Looper.getMainLooper()).idle();
		ChordActivity english = chords.get();
		assertNotSame(first, english);
		// Under note system 1, index 10 is labelled A# and Bb, and tapping it finds a real diagram
		// rather than the unknown one.
		assertEquals("A#\nBb", english.tv_chord[10].getText().toString());
		english.tv_chord[10].performClick();
		assertEquals("Chord A#", title(english));
		assertFalse(art(diagrams(english).get(0)).contains("chord_base_unknown"));

		((ListPreference) settings.findPreference(ChordActivity.KEY_PREF_CHORD_SIZE)).setValue("5");
		// The chord size change reaches the same instance without replacing it: size 5 gives 360
		// px.
		assertEquals(360, diagrams(english).get(0).getLayoutParams().width);
	}

	@Test
	public void rotationRebuildsTheScreen() throws Exception {
		ActivityController<ChordActivity> controller = Robolectric.buildActivity(ChordActivity.class).setup();
		ChordActivity before = controller.get();
		// The manifest declares orientation and screen-size changes as handled, yet the controller
		// still ends with a new instance.
		ActivityInfo info = before.getPackageManager().getActivityInfo(before.getComponentName(), 0);
		assertNotEquals(0, info.configChanges & ActivityInfo.CONFIG_ORIENTATION);
		assertNotEquals(0, info.configChanges & ActivityInfo.CONFIG_SCREEN_SIZE);
		before.tv_chord[2].performClick();
		Configuration landscape = new Configuration(before.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		shadowOf(Looper.getMainLooper()).idle();
		ChordActivity after = controller.get();
		assertNotSame(before, after);
		// The new screen starts from C again, so the D chosen before rotation is not kept.
		assertEquals("Chord C", title(after));
		assertEquals(2, diagrams(after).size());
	}
}
