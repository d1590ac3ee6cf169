/*
 * Finds the launcher activity that the package manager resolves for the app, and starts it through
 * create, start and resume. It then prints the action bar title and the number of images in the
 * chord rows. It asserts only that a launcher exists, and the cast to SherlockActivity needs the
 * launcher to be one.
 */
package com.mirario.application.guitarchords;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app's launcher under Robolectric and prints what the chord screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.mirario.application.guitarchords");
		assertNotNull("no launcher activity", launch);
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		LinearLayout chords = (LinearLayout) activity.findViewById(R.id.ll_chords);
		// Counts the children of every row in ll_chords, the same two-level walk as
		// ChordActivityTest.diagrams, but without running the layout listener first.
		int diagrams = 0;
		for (int i = 0; i < chords.getChildCount(); i++) {
			diagrams += ((ViewGroup) chords.getChildAt(i)).getChildCount();
		}
		System.out.println("title: " + ((SherlockActivity) activity).getSupportActionBar().getTitle());
		System.out.println("diagrams: " + diagrams);
	}
}
