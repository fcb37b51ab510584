/*
 * Robolectric tests for the "move" layer. A drag that starts on the handle at the left either
 * unlocks, with a sound and a 100 ms vibration, or scrolls back. ResourceHelper.dragState is
 * static shared state, and it reads 0 when no drag is active.
 */
package com.eltelin.unlock.ios7.independent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.eltelin.lockmarket.util.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The "move" layer on a 720 x 1280 px screen: the handle rests at the left, 580 to 700 px down. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoveLockTest {
	@Test
	public void longSlideUnlocksAndShortSlideScrollsBack() throws Exception {
		LockActivity activity = Touch.start("move");
		// The press at x 40 is within the left third (below 240 px) and the drag covers 460 px.
		Touch.drag(activity, 40, 640, 500, 640);
		assertTrue(activity.isFinishing());
		assertTrue(Touch.sounds().wasResourcePlayed(R.raw.move));
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// shadowOf(vibrator) reports the duration of the last vibrate call.
		assertEquals(100, shadowOf(vibrator).getMilliseconds());

		activity = Touch.start("move");
		ViewGroup layer = (ViewGroup) Touch.layer(activity);
		// A 310 px drag is not far enough to unlock.
		Touch.drag(activity, 40, 640, 350, 640);
		assertFalse(activity.isFinishing());
		// 1200 ms gives the scroll-back time to return the first child to a translation of 0.
		Touch.idle(activity, 1200);
		assertEquals(0f, layer.getChildAt(0).getTranslationX(), 0f);
		// The second child has an animation set on it after the scroll-back.
		assertNotNull(layer.getChildAt(1).getAnimation());
		assertEquals(0, ResourceHelper.dragState);
	}

	@Test
	public void pressOutsideTheLeftThirdStartsNothing() {
		LockActivity activity = Touch.start("move");
		ViewGroup layer = (ViewGroup) Touch.layer(activity);
		// x 300 lies beyond the left third (240 px of 720), so no drag begins and dragState stays
		// 0.
		Touch.send(activity, MotionEvent.ACTION_DOWN, 300, 640);
		assertEquals(0, ResourceHelper.dragState);
		// Because no drag began, even a move to the right edge and a release leave the handle in
		// place.
		Touch.send(activity, MotionEvent.ACTION_MOVE, 700, 640);
		Touch.send(activity, MotionEvent.ACTION_UP, 700, 640);
		assertFalse(activity.isFinishing());
		assertEquals(0f, layer.getChildAt(0).getTranslationX(), 0f);
	}
}
