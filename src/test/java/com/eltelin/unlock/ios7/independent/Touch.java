/*
 * Helpers shared by the lock tests and StartApp. They start LockActivity with a named layer, find
 * the layer view, and expose the shadow of SoundPlayer's static SoundPool. They also send single
 * touch events and interpolated drags. Every event is followed by idle, which advances the main
 * looper in 16 ms slices and draws the decor view after each slice, so animations and scrollers
 * move with the clock.
 */
package com.eltelin.unlock.ios7.independent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.eltelin.lockmarket.util.SoundPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Sends a finger's gesture to an activity's window, and draws the window a frame each 16 ms, as the
 * screen would (Robolectric draws no frames of its own, and scrollers move only as views draw).
 */
final class Touch {
	/**
	 * Only static helpers; no instances.
	 */
	private Touch() {
	}

	/** Starts the launcher activity with the named layer. */
	static LockActivity start(String layer) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockActivity.class);
		// EXTRA_LAYER selects the layer, such as "move" or "sharp".
		intent.putExtra(LockActivity.EXTRA_LAYER, layer);
		return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
	}

	/** The layer the activity shows. */
	static View layer(Activity activity) {
		// The layer is the first child of the android.R.id.content frame.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** What the app's one SoundPool played. */
	static ShadowSoundPool sounds() throws ReflectiveOperationException {
		// soundPool is a private static field, so get(null) reads it; playbacks from every
		// activity started in one test therefore accumulate in the same shadow.
		Field pool = SoundPlayer.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(null));
	}

	static void send(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both "now", and the 0 is the meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		// The event is recycled once dispatch has returned.
		event.recycle();
		// Each event is followed by one 16 ms frame so views can react before the next one.
		idle(activity, 16);
	}

	/** Presses at the first point, moves through the others in 10 steps each, lifts at the last. */
	static void drag(Activity activity, float... xy) {
		send(activity, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			for (int step = 1; step <= 10; step++) {
				// Moves in ten equal steps from the previous point; 100 to 400 in x gives 130,
				// 160, ... 400.
				send(activity, MotionEvent.ACTION_MOVE, xy[i - 2] + (xy[i] - xy[i - 2]) * step / 10,
						xy[i - 1] + (xy[i + 1] - xy[i - 1]) * step / 10);
			}
		}
		// The release is at the last pair, after a down and 10 moves per segment.
		send(activity, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	/** Lets ms pass on the clock, which Robolectric also moves on for the frames it runs. */
	static void idle(Activity activity, long ms) {
		View window = activity.getWindow().getDecorView();
		// One bitmap is reused for every frame of this idle.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		long end = SystemClock.uptimeMillis() + ms;
		// The clock is re-read each pass, because idleFor moves it; 100 ms runs six 16 ms slices
		// and a final 4 ms slice, each followed by a draw.
		for (long now = SystemClock.uptimeMillis(); now < end; now = SystemClock.uptimeMillis()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, end - now)));
			// Drawing is what runs the views' per-frame work, such as scroller updates.
			window.draw(new Canvas(screen));
		}
	}
}
