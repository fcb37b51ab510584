/*
 * Robolectric tests for the iOS 7 layer, which the activity shows when no layer extra is given.
 * Each check drags with Touch, then reads finishing, the layer's scroll position, or the next
 * started activity.
 */
package com.eltelin.unlock.ios7.independent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The iOS 7 layer, the launcher's default, on a 720 x 1280 px screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IOS7LockTest {
	private LockActivity start() {
		// The intent carries no EXTRA_LAYER, so the activity picks its own default layer.
		return Robolectric.buildActivity(LockActivity.class).setup().get();
	}

	@Test
	public void swipeRightUnlocksAndCornerPullOpensCamera() {
		LockActivity activity = start();
		// A 300 px swipe to the right.
		Touch.drag(activity, 100, 600, 400, 600);
		Touch.idle(activity, 500);
		assertTrue(activity.isFinishing());

		activity = start();
		// Pulls 540 px up from near the bottom-right corner.
		Touch.drag(activity, 680, 1240, 680, 700);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shortSwipeAndShortCornerPullSlideBack() {
		LockActivity activity = start();
		// A 150 px swipe falls short of unlocking, and the 1000 ms idle lets the layer scroll back
		// to 0.
		Touch.drag(activity, 100, 600, 250, 600);
		Touch.idle(activity, 1000);
		assertFalse(activity.isFinishing());
		View layer = Touch.layer(activity);
		assertEquals(0, layer.getScrollX());

		// A 340 px corner pull is too short to open the camera.
		Touch.drag(activity, 680, 1240, 680, 900);
		Touch.idle(activity, 1000);
		assertEquals(0, layer.getScrollY());
		// A null here means no activity was started.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
