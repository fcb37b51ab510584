/*
 * Robolectric tests for the "multipoints" drum layer. Each tap plays a zone's sound, and three
 * counted hits in unlock mode finish the activity after a short delay. Other taps switch between
 * game and unlock mode, game mode plays without counting, and a screen-on broadcast resets the
 * count. The receiver for that broadcast lives only while the layer is attached.
 */
package com.eltelin.unlock.ios7.independent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

/** The "multipoints" layer on a 720 x 1280 px screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MultiPointsLockTest {
	/**
	 * A tap: down and up at one point, each followed by send's 16 ms frame.
	 */
	private static void press(LockActivity activity, float x, float y) {
		Touch.send(activity, MotionEvent.ACTION_DOWN, x, y);
		Touch.send(activity, MotionEvent.ACTION_UP, x, y);
	}

	private static void pressDrums(LockActivity activity) {
		press(activity, 150, 350); // gu_lt
		press(activity, 570, 350); // gu_rt
		press(activity, 360, 510); // gu_center
	}

	@Test
	public void threeDrumHitsUnlock() throws Exception {
		LockActivity activity = Touch.start("multipoints");
		pressDrums(activity);
		// The third hit does not finish at once; the unlock comes after a delay of at most 300 ms.
		assertFalse(activity.isFinishing());
		Touch.idle(activity, 300);
		assertTrue(activity.isFinishing());
		ShadowSoundPool sounds = Touch.sounds();
		assertTrue(sounds.wasResourcePlayed(R.raw.gu_lt));
		assertTrue(sounds.wasResourcePlayed(R.raw.gu_rt));
		assertTrue(sounds.wasResourcePlayed(R.raw.gu_center));
		// Only drum zones were hit, so the qia sound must not have played.
		assertFalse(sounds.wasResourcePlayed(R.raw.qia_left));
	}

	@Test
	public void gameModePlaysWithoutCountingAndUnlockModeCountsFromZero() throws Exception {
		LockActivity activity = Touch.start("multipoints");
		// One drum hit is counted before the mode switch.
		press(activity, 150, 350);
		press(activity, 500, 840); // state_game
		// In game mode these three drum hits, plus the qia tap, play sounds without unlocking.
		pressDrums(activity);
		press(activity, 130, 170); // qia_left
		Touch.idle(activity, 400);
		assertFalse(activity.isFinishing());
		assertTrue(Touch.sounds().wasResourcePlayed(R.raw.qia_left));

		// Back in unlock mode the count starts at 0, so it takes three fresh hits to unlock.
		press(activity, 220, 840); // state_unlock
		press(activity, 150, 350);
		press(activity, 570, 350);
		// A tap outside every zone neither counts as a hit nor clears the two hits already made.
		press(activity, 360, 1100); // no zone
		Touch.idle(activity, 400);
		assertFalse(activity.isFinishing());
		// gu_lb is the third hit in unlock mode, so the unlock follows within 300 ms.
		press(activity, 150, 670); // gu_lb
		Touch.idle(activity, 300);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hintFadesAfterThreeSecondsAndScreenOnResetsTheCount() {
		LockActivity activity = Touch.start("multipoints");
		ViewGroup layer = (ViewGroup) Touch.layer(activity);
		Touch.idle(activity, 3000);
		// The last child is the hint, and its alpha reaches 0 within 3000 ms.
		assertEquals(0f, layer.getChildAt(layer.getChildCount() - 1).getAlpha(), 0f);

		press(activity, 150, 350);
		press(activity, 570, 350);
		// The screen-on broadcast clears the two hits just made.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// The 16 ms idle runs the main looper, which delivers the broadcast before the next tap.
		Touch.idle(activity, 16);
		// After the reset, this is hit 1 of 3, so nothing unlocks; the next two taps bring the
		// count to 3.
		press(activity, 360, 510);
		Touch.idle(activity, 400);
		assertFalse(activity.isFinishing());
		press(activity, 150, 350);
		press(activity, 570, 350);
		Touch.idle(activity, 300);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theScreenReceiverGoesWithADetachAndComesBackWithAnAttach() {
		LockActivity activity = Touch.start("multipoints");
		ViewGroup layer = (ViewGroup) Touch.layer(activity);
		ViewGroup content = (ViewGroup) layer.getParent();
		Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);
		content.removeView(layer);
		// With the layer detached, the application has no receiver left for SCREEN_ON.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(screenOn));
		content.addView(layer);
		// Attaching the layer again registers the receiver anew.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(screenOn));
	}
}
