/*
 * Robolectric tests for the "powderbox" layer. Each drag item moves only along its own line, up to
 * 200 px toward its zone, and its drawable changes while it is dragged. A release at the end of
 * the line runs that item's action, while a release short of it puts the item back. The last test
 * moves the layer down 50 px and checks that a snapped item still lands at its zone's margins.
 */
package com.eltelin.unlock.ios7.independent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.widget.DragItemView;
import com.eltelin.lockmarket.widget.draglayer.PowderBoxDragLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The "powderbox" layer on a 720 x 1280 px screen: the items (100 px) start at y 1020, call at x
 * 160 (line at 135 degrees), unlock at 310 (90 degrees), sms at 460 (45 degrees); each travels 200
 * px to its zone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PowderBoxLockTest {
	@Test
	public void unlockItemSlidToItsZoneUnlocksAndStaysOnItsLine() {
		LockActivity activity = Touch.start("powderbox");
		PowderBoxDragLayer layer = (PowderBoxDragLayer) Touch.layer(activity);
		// Child 7 is the unlock item, and its params hold the margins the layer moves.
		RelativeLayout.LayoutParams item = (RelativeLayout.LayoutParams) layer.getChildAt(7).getLayoutParams();
		Drawable normal = layer.unlockButton.getDrawable();
		// (360, 1070) is the unlock item's centre: its margins (310, 1020) plus half of 100.
		Touch.send(activity, MotionEvent.ACTION_DOWN, 360, 1070);
		Touch.send(activity, MotionEvent.ACTION_MOVE, 360, 1040);
		// A first small move swaps the button to a different drawable.
		assertNotSame(normal, layer.unlockButton.getDrawable());
		// The finger has moved 240 right and 120 up, but the item keeps to its 90-degree line:
		// left stays 310 and top becomes 1020 - 120 = 900.
		Touch.send(activity, MotionEvent.ACTION_MOVE, 600, 950);
		assertEquals(310, item.leftMargin);
		assertEquals(900, item.topMargin);
		// The finger is now 570 px above the press, but travel is capped at 200 px, so top is 1020
		// - 200 = 820.
		Touch.send(activity, MotionEvent.ACTION_MOVE, 360, 500);
		assertEquals(310, item.leftMargin);
		assertEquals(820, item.topMargin);
		Touch.send(activity, MotionEvent.ACTION_UP, 360, 500);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shortSlideBringsTheItemBackAndCallItemStartsTheDialer() {
		LockActivity activity = Touch.start("powderbox");
		PowderBoxDragLayer layer = (PowderBoxDragLayer) Touch.layer(activity);
		RelativeLayout.LayoutParams item = (RelativeLayout.LayoutParams) layer.getChildAt(7).getLayoutParams();
		Drawable normal = layer.unlockButton.getDrawable();
		// A 90 px slide falls short, so the release returns the item to (310, 1020) and restores
		// the normal drawable.
		Touch.drag(activity, 360, 1070, 360, 980);
		assertFalse(activity.isFinishing());
		assertEquals(310, item.leftMargin);
		assertEquals(1020, item.topMargin);
		assertSame(normal, layer.unlockButton.getDrawable());

		// Starting at the call item's centre (210, 1070), the drag follows its 135-degree line up
		// and left; 170 px on each axis is about 240 px along the line, past the 200 px needed.
		Touch.drag(activity, 210, 1070, 100, 960, 40, 900);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertTrue(activity.isFinishing());
	}

	/** The unlock item snaps; the layer is attached again, 50 px down as below a status bar. */
	@Test
	public void aSnappedItemCentresOnItsZoneAndTheNextDragFollowsAtOnce() {
		LockActivity activity = Touch.start("powderbox");
		PowderBoxDragLayer layer = (PowderBoxDragLayer) Touch.layer(activity);
		ViewGroup content = (ViewGroup) layer.getParent();
		// Removing and re-adding the layer runs its detach and attach paths again.
		content.removeView(layer);
		content.addView(layer);
		// The 50 px top padding moves the layer down 50 px, so the item's centre is now at screen
		// y 1070 + 50 = 1120.
		content.setPadding(0, 50, 0, 0);
		Touch.idle(activity, 16);
		DragItemView unlock = (DragItemView) layer.getChildAt(7);
		// snapToTarget is switched on for the unlock item.
		unlock.itemData.snapToTarget = true;
		RelativeLayout.LayoutParams item = (RelativeLayout.LayoutParams) unlock.getLayoutParams();
		Touch.send(activity, MotionEvent.ACTION_DOWN, 360, 1120);
		Touch.send(activity, MotionEvent.ACTION_MOVE, 360, 1090);
		// The finger has risen only 190 px, yet the item snaps to the end of its travel; margins
		// are in layer coordinates, so its top is 820, not 870.
		Touch.send(activity, MotionEvent.ACTION_MOVE, 360, 930);
		assertEquals(310, item.leftMargin);
		assertEquals(820, item.topMargin);
		Touch.send(activity, MotionEvent.ACTION_UP, 360, 930);
		assertTrue(activity.isFinishing());

		// The same drag starts again after the unlock.
		Touch.send(activity, MotionEvent.ACTION_DOWN, 360, 1120);
		Touch.send(activity, MotionEvent.ACTION_MOVE, 360, 1090);
		Touch.send(activity, MotionEvent.ACTION_MOVE, 360, 1050);
		// Moving 70 px from the press lays the item out at 1020 - 70 = 950 in the very next frame,
		// rather than leaving it at the snapped 820.
		assertEquals(950, unlock.getTop());
	}
}
