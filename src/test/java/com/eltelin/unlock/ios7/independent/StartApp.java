/*
 * Runs a chosen lock layer and a scripted gesture under Robolectric, saving a PNG of the window
 * before the first step and after each step. Each step goes through Touch, so the timing matches
 * the tests. Afterwards it prints whether the activity is finishing and which activity, if any,
 * was started.
 */
package com.eltelin.unlock.ios7.independent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric on a 720 x 1280 px screen, not a test:
 * mvn -B test -Dtest=StartApp -Dlayer=move -Dgesture="down,40,640;move,500,640;up,500,640"
 * -Dlayer names the lock layer; -Dgesture is a finger's steps (down|move|up,x,y or wait,ms).
 * The screen is saved as target/screen-LAYER-N.png after each step; the outcome is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws IOException {
		// With no -Dlayer the "ios7" layer is used.
		String layer = System.getProperty("layer", "ios7");
		LockActivity activity = Touch.start(layer);
		// 500 ms lets the layer settle before the first screenshot.
		Touch.idle(activity, 500);
		save(activity, "target/screen-" + layer + "-0.png");
		int n = 1;
		// With no -Dgesture, "".split(";") yields one empty step; that step's split gives [""],
		// which is neither wait nor three fields, so no further screenshot is taken.
		for (String step : System.getProperty("gesture", "").split(";")) {
			String[] p = step.trim().split(",");
			if (p[0].equals("wait")) {
				Touch.idle(activity, Long.parseLong(p[1]));
			} else if (p.length == 3) {
				// Any word other than down or up is sent as a move.
				int action = p[0].equals("down") ? MotionEvent.ACTION_DOWN
						: p[0].equals("up") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				Touch.send(activity, action, Float.parseFloat(p[1]), Float.parseFloat(p[2]));
			} else {
				// Skipping here leaves n unchanged, so screenshot numbers count only the steps
				// that were run.
				continue;
			}
			save(activity, "target/screen-" + layer + "-" + n++ + ".png");
		}
		// Only the first started activity is reported.
		Intent started = shadowOf(activity).getNextStartedActivity();
		System.out.println("layer " + layer + ": finishing " + activity.isFinishing()
				+ ", started " + (started == null ? "nothing" : started.getAction() + " " + started.getData()));
	}

	private static void save(LockActivity activity, String path) throws IOException {
		View window = activity.getWindow().getDecorView();
		// The bitmap matches the decor view's size, so the whole window is captured.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality of 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
