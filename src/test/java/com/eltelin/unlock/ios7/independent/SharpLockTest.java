/*
 * Robolectric tests for the "sharp" layer. bt_unlock and window_move rest with a translation of
 * 160. Pulling the button down unlocks. Pulling it up past the rest offset chooses a shortcut by
 * the finger's column, showing that column's top view and vibrating, and a release runs the
 * shortcut. A short pull animates everything back to rest.
 */
package com.eltelin.unlock.ios7.independent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The "sharp" layer on a 720 x 1280 px screen: bt_unlock rests centred at (360, 1184); pulled up
 * 160 px (window_translate) or more, the shortcut columns are sms 72-264, phone 264-456, camera
 * 456-648.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SharpLockTest {
	@Test
	public void pullingDownUnlocksAndPullingUpOverSmsOpensIt() {
		LockActivity activity = Touch.start("sharp");
		// An 81 px pull downward unlocks.
		Touch.drag(activity, 360, 1184, 360, 1265);
		assertTrue(activity.isFinishing());

		activity = Touch.start("sharp");
		Touch.send(activity, MotionEvent.ACTION_DOWN, 360, 1184);
		// After 184 px up, the button is past the 160 px needed for shortcuts; the second move
		// puts x 150 in the sms column (72 to 264).
		Touch.send(activity, MotionEvent.ACTION_MOVE, 200, 1000);
		Touch.send(activity, MotionEvent.ACTION_MOVE, 150, 990);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.unlock_sms_top).getVisibility());
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		Touch.send(activity, MotionEvent.ACTION_UP, 150, 990);
		// The release opens an ACTION_VIEW intent with an "sms:" uri.
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals(Uri.parse("sms:"), sms.getData());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aShortPullSlidesEverythingBack() {
		LockActivity activity = Touch.start("sharp");
		View window = activity.findViewById(R.id.window_move);
		View button = activity.findViewById(R.id.bt_unlock);
		Touch.send(activity, MotionEvent.ACTION_DOWN, 360, 1184);
		Touch.send(activity, MotionEvent.ACTION_MOVE, 400, 1100);
		// The window rests at 160 and follows the finger: an 84 px pull leaves 160 - 84 = 76.
		assertEquals(76f, window.getTranslationY(), 0f);
		Touch.send(activity, MotionEvent.ACTION_UP, 400, 1100);
		// 400 ms lets the slide-back finish.
		Touch.idle(activity, 400);
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Window and button are back at their rest translation of 160, with no sideways offset on
		// the button.
		assertEquals(160f, window.getTranslationY(), 0f);
		assertEquals(160f, button.getTranslationY(), 0f);
		assertEquals(0f, button.getTranslationX(), 0f);
	}
}
