package com.eltelin.unlock.ios7.independent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The "shatter" and "square" layers on a 720 x 1280 px screen: a release needs 288 px of drag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShatterSquareLockTest {
	private static void longDragUnlocksAndShortOneDoesNot(String layer) {
		LockActivity activity = Touch.start(layer);
		Touch.drag(activity, 360, 640, 560, 920);
		Touch.idle(activity, 1000);
		assertTrue(activity.isFinishing());

		activity = Touch.start(layer);
		Touch.drag(activity, 360, 640, 460, 800);
		Touch.idle(activity, 1500);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void shatter() {
		longDragUnlocksAndShortOneDoesNot("shatter");
	}

	@Test
	public void square() {
		longDragUnlocksAndShortOneDoesNot("square");
	}
}
