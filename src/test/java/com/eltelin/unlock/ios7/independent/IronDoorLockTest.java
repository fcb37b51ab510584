/*
 * Robolectric tests for the "irondoor" layer. Moving the key upward makes the layer shift its door
 * and lock params away from their base margins. Dropping the key in the lock zone finishes the
 * activity, while dropping it anywhere else restores every margin.
 */
package com.eltelin.unlock.ios7.independent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.widget.draglayer.IronDoorDragLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The "irondoor" layer on a 720 x 1280 px screen: the key (100 px) rests at (310, 1060), the lock
 * and its zone (180 px) at (270, 460).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IronDoorLockTest {
	@Test
	public void draggingTheKeyOntoTheLockOpensTheDoorsAndUnlocks() throws Exception {
		LockActivity activity = Touch.start("irondoor");
		IronDoorDragLayer layer = (IronDoorDragLayer) Touch.layer(activity);
		// Child 5 of the layer is the key, and its RelativeLayout params hold the margins the
		// layer moves.
		RelativeLayout.LayoutParams key = (RelativeLayout.LayoutParams) layer.getChildAt(5).getLayoutParams();
		// (360, 1110) is the key's centre, which is its rest margins (310, 1060) plus half of 100.
		Touch.send(activity, MotionEvent.ACTION_DOWN, 360, 1110);
		assertTrue(Touch.sounds().wasResourcePlayed(R.raw.down));
		Touch.send(activity, MotionEvent.ACTION_MOVE, 360, 1000);
		Touch.send(activity, MotionEvent.ACTION_MOVE, 360, 800);
		assertTrue(layer.leftDoorParams.leftMargin < 0);
		assertTrue(layer.rightDoorParams.leftMargin > layer.baseLeftMargin);
		assertTrue(layer.lockParams.topMargin < layer.baseTopMargin);
		// The lock zone, 180 px at (270, 460), is centred on (360, 550), so a key inside it is
		// centred there: left 360 - 50 = 310 and top 550 - 50 = 500, whatever the finger's x.
		Touch.send(activity, MotionEvent.ACTION_MOVE, 380, 600);
		assertEquals(310, key.leftMargin);
		assertEquals(500, key.topMargin);
		assertFalse(activity.isFinishing());
		Touch.send(activity, MotionEvent.ACTION_UP, 380, 600);
		// Only send's 16 ms has passed since the release, so a drop in the zone unlocks at once.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void droppingTheKeyElsewherePutsItAndTheDoorsBack() {
		LockActivity activity = Touch.start("irondoor");
		IronDoorDragLayer layer = (IronDoorDragLayer) Touch.layer(activity);
		RelativeLayout.LayoutParams key = (RelativeLayout.LayoutParams) layer.getChildAt(5).getLayoutParams();
		// The drag rises to 750 and then swings away to (150, 900), ending outside the lock zone.
		Touch.drag(activity, 360, 1110, 360, 750, 150, 900);
		assertFalse(activity.isFinishing());
		assertEquals(310, key.leftMargin);
		assertEquals(1060, key.topMargin);
		// The left door returns to 0, the right door to baseLeftMargin, the camera to 0 and the
		// lock to baseTopMargin.
		assertEquals(0, layer.leftDoorParams.leftMargin);
		assertEquals(layer.baseLeftMargin, layer.rightDoorParams.leftMargin);
		assertEquals(0, layer.cameraParams.topMargin);
		assertEquals(layer.baseTopMargin, layer.lockParams.topMargin);
	}
}
