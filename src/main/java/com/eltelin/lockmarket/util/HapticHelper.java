/*
 * A single static call that vibrates the device for the given number of milliseconds through the
 * system vibrator service.
 */
package com.eltelin.lockmarket.util;

import android.content.Context;
import android.os.Vibrator;

public final class HapticHelper {
	private HapticHelper() {
	}

	public static void vibrate(Context context, long ms) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
	}
}
