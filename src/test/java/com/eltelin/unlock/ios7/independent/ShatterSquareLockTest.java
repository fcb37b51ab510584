/*
 * Robolectric tests for the "shatter" and "square" layers. The shared helper drives a long drag
 * and a short drag, one on each side of the 288 px release distance. The last test builds both
 * layers over Resources that report no "frame" identifiers, and checks by drawing that pieces
 * still cover every cell.
 */
package com.eltelin.unlock.ios7.independent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.eltelin.lockmarket.widget.draglayer.ShatterDragLayer;
import com.eltelin.lockmarket.widget.draglayer.SquareDragLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The "shatter" and "square" layers on a 720 x 1280 px screen: a release needs 288 px of drag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShatterSquareLockTest {
	/**
	 * The long drag moves (200, 280), about 344 px, which is past 288; the short drag moves (100,
	 * 160), about 189 px, which is not.
	 */
	private static void longDragUnlocksAndShortOneDoesNot(String layer) {
		LockActivity activity = Touch.start(layer);
		Touch.drag(activity, 360, 640, 560, 920);
		// 1000 ms lets the break-up animation run before finishing is checked.
		Touch.idle(activity, 1000);
		assertTrue(activity.isFinishing());

		activity = Touch.start(layer);
		Touch.drag(activity, 360, 640, 460, 800);
		// The longer 1500 ms wait makes sure no late unlock follows the short drag.
		Touch.idle(activity, 1500);
		assertFalse(activity.isFinishing());
	}

	/** A press and a short drag on the layer, then the pieces are seen at every cell's centre. */
	private static void piecesCoverEveryCell(Activity activity, View layer, int columns, int rows) {
		// The layer becomes the whole content view, so the touch coordinates land on it directly.
		activity.setContentView(layer);
		Touch.idle(activity, 16);
		Touch.send(activity, MotionEvent.ACTION_DOWN, 360, 640);
		// A 10 px drag starts the break into pieces without unlocking.
		Touch.send(activity, MotionEvent.ACTION_MOVE, 370, 650);
		Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		layer.draw(new Canvas(screen));
		// Samples each cell's centre by integer division: for 6 x 10 that is x 60, 180, ... and y
		// 64, 192, ...; for 4 x 7 it is x 90, 270, ... and y 91, 273, ..., up to 1183.
		for (int x = 360 / columns; x < 720; x += 720 / columns) {
			for (int y = 640 / rows; y < 1280; y += 1280 / rows) {
				// A non-zero alpha means some piece was drawn at that centre.
				assertNotEquals(x + "," + y, 0, Color.alpha(screen.getPixel(x, y)));
			}
		}
		// Swapping in an empty view detaches the layer before the next one is set.
		activity.setContentView(new View(activity));
	}

	@Test
	public void shatter() {
		longDragUnlocksAndShortOneDoesNot("shatter");
	}

	@Test
	public void square() {
		longDragUnlocksAndShortOneDoesNot("square");
	}

	@Test
	public void aThemeWithoutFramesBreaksIntoPlainPieces() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Resources app = activity.getResources();
		// The subclass shares the app's assets, metrics and configuration.
		Resources theme = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String pkg) {
				// Names starting with "frame" resolve to 0, which is not found, so the theme
				// offers no frame resources; every other name resolves as usual.
				return name.startsWith("frame") ? 0 : super.getIdentifier(name, type, pkg);
			}
		};
		String pkg = activity.getPackageName();
		piecesCoverEveryCell(activity, new ShatterDragLayer(activity, pkg, theme), 6, 10);
		piecesCoverEveryCell(activity, new SquareDragLayer(activity, pkg, theme), 4, 7);
	}
}
