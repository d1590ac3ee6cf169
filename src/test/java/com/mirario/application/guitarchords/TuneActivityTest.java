/*
 * Tests TuneActivity started with note system 0. Tapping a string key toggles it, swaps its key
 * art, draws the open-string mark over that string and loops its sound on the one media player.
 * Setup installs the sound fakes from ChordActivityTest before building, and the helpers read
 * state back through Robolectric shadows.
 */
package com.mirario.application.guitarchords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class TuneActivityTest {

	ActivityController<TuneActivity> controller;
	TuneActivity tuner;

	@Before
	public void startTuner() {
		// Sources later set on the player are keyed by asset offset, so assertPlaying can compare
		// them with ChordActivityTest.sound.
		ChordActivityTest.fakeSounds();
		Intent intent = new Intent().putExtra(TuneActivity.EXT_CURRENT_DB, 0);
		controller = Robolectric.buildActivity(TuneActivity.class, intent).setup();
		tuner = controller.get();
	}

	void tap(int string) {
		tuner.tv_string[string].performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	int keyArt(int string) {
		// The shadow remembers which drawable resource the key's background was created from,
		// which tells the on art from the off art.
		return shadowOf(tuner.tv_string[string].getBackground()).getCreatedFromResId();
	}

	String diagram() {
		return shadowOf(((BitmapDrawable) tuner.im_chord.getDrawable()).getBitmap()).getDescription();
	}

	void assertPlaying(String sound) throws Exception {
		assertEquals(ChordActivityTest.sound(tuner, sound), shadowOf(tuner.mediaPlayer).getDataSource());
		assertTrue(tuner.mediaPlayer.isPlaying());
		assertTrue(tuner.mediaPlayer.isLooping());
	}

	@Test
	public void tappingStringsLightsMarksAndLoopsTheirNotes() throws Exception {
		assertEquals("E (6)", tuner.tv_string[0].getText().toString());
		assertEquals("E (1)", tuner.tv_string[5].getText().toString());
		// String 0 puts the mark at x 25 and loops 1.ogg. A second tap turns it off and stops
		// playback.
		tap(0);
		assertEquals(R.drawable.btn_keyboard_key_dark_normal_on_holo, keyArt(0));
		assertTrue(diagram().contains("theme_dark_o with options inSampleSize=2 at (25,0)"));
		assertPlaying("1.ogg");

		tap(0);
		assertEquals(R.drawable.btn_keyboard_key_dark_normal_off_holo, keyArt(0));
		assertFalse(diagram().contains("theme_dark_o"));
		assertFalse(tuner.mediaPlayer.isPlaying());

		// Only one string sounds at a time: tapping 5 turns 1 off again, moving the mark to x 150
		// and the sound to 25.ogg.
		tap(1);
		tap(5);
		assertEquals(R.drawable.btn_keyboard_key_dark_normal_off_holo, keyArt(1));
		assertEquals(R.drawable.btn_keyboard_key_dark_normal_on_holo, keyArt(5));
		assertTrue(diagram().contains("theme_dark_o with options inSampleSize=2 at (150,0)"));
		assertPlaying("25.ogg");

		// Pausing stops the loop, and destroying releases the player, which leaves its shadow in
		// END.
		controller.pause();
		assertFalse(tuner.mediaPlayer.isPlaying());
		MediaPlayer player = tuner.mediaPlayer;
		controller.stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void upGoesBackAndMenuOpensSettings() {
		shadowOf(tuner).clickMenuItem(R.id.menu_options);
		Intent settings = shadowOf(tuner).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		shadowOf(tuner).clickMenuItem(android.R.id.home);
		assertTrue(tuner.isFinishing());
	}
}
