/*
 * Robolectric tests for the "finger" lock layer, each starting a fresh LockActivity through
 * Touch.start. The hold helper presses and keeps the finger on the image. The tests then read
 * three things: the sounds played through SoundPlayer's shared pool, the fill count of the
 * FingerProgress bar that is the layer's first child, and whether the activity is finishing.
 */
package com.eltelin.unlock.ios7.independent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.eltelin.lockmarket.widget.draglayer.FingerProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/** The "finger" layer on a 720 x 1280 px screen: the finger image is 180 px wide at the centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FingerLockTest {
	/** A finger pressed at (x, y) that trembles a pixel every 100 ms, as a held finger does. */
	private static void hold(LockActivity activity, int x, int y, int ms) {
		// The press itself idles 16 ms, so the trembles that follow start just after it.
		Touch.send(activity, MotionEvent.ACTION_DOWN, x, y);
		// The loop runs ms / 100 times, so 2000 ms gives 20 moves.
		for (int t = 0; t < ms; t += 100) {
			// Adding send's own 16 ms idle to these 84 ms makes each pass last exactly 100 ms of
			// clock.
			Touch.idle(activity, 84);
			// t / 100 % 2 alternates the x offset between 0 and 1, so the finger wobbles between x
			// and x + 1.
			Touch.send(activity, MotionEvent.ACTION_MOVE, x + t / 100 % 2, y);
		}
	}

	@Test
	public void holdingTheFingerOpensTheDoorAndUnlocks() throws Exception {
		LockActivity activity = Touch.start("finger");
		hold(activity, 360, 640, 2000);
		assertTrue(Touch.sounds().wasResourcePlayed(R.raw.unlock_scan));
		// get(0) is the first recorded playback of the success sound, and a loop of 0 means it was
		// played once with no repeat.
		assertEquals(0, Touch.sounds().getResourcePlaybacks(R.raw.unlock_succeed).get(0).loop);
		// Waits 1500 ms so the door animation can run to its end before finishing is checked.
		Touch.idle(activity, 1500);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void releasingEarlyDrainsTheBarAndAPressBesideStartsNothing() throws Exception {
		LockActivity activity = Touch.start("finger");
		FingerProgress progress = (FingerProgress) ((ViewGroup) Touch.layer(activity)).getChildAt(0);
		hold(activity, 360, 640, 800);
		int filled = progress.getPlusCount();
		// After about 800 ms of holding, the bar is expected to be partly filled, so the test
		// accepts any count from 3 to 8.
		assertTrue("filled " + filled, filled > 2 && filled < 9);
		Touch.send(activity, MotionEvent.ACTION_UP, 360, 640);
		assertTrue(Touch.sounds().wasResourcePlayed(R.raw.unlock_fail));
		// Allows 100 ms per filled step plus one spare step; for example, 6 filled steps wait 700
		// ms.
		Touch.idle(activity, 100 * filled + 100);
		assertEquals(0, progress.getPlusCount());

		// x 200 lies outside the 180 px image centred at 360, which spans 270 to 450.
		hold(activity, 200, 640, 2000);
		Touch.send(activity, MotionEvent.ACTION_UP, 200, 640);
		Touch.idle(activity, 1500);
		assertEquals(0, progress.getPlusCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theBarStopsWhenDetachedAndFillsAgainWhenAttachedAgain() throws Exception {
		LockActivity activity = Touch.start("finger");
		ViewGroup layer = (ViewGroup) Touch.layer(activity);
		FingerProgress progress = (FingerProgress) layer.getChildAt(0);
		// animHandler is private, so reflection is the only way to inspect its queue.
		Field handler = FingerProgress.class.getDeclaredField("animHandler");
		handler.setAccessible(true);
		layer.removeView(progress);
		// Once the bar is detached, no message with what 0 may remain queued.
		assertFalse(((Handler) handler.get(progress)).hasMessages(0));
		// Re-adding at index 0 keeps getChildAt(0) pointing at the bar.
		layer.addView(progress, 0);
		hold(activity, 360, 640, 2000);
		Touch.idle(activity, 1500);
		assertTrue(activity.isFinishing());
	}
}
