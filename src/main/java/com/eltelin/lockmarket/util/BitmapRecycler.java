/*
 * Static helpers for bitmaps: freeing one at most once, and scaling one to the full display size.
 */
package com.eltelin.lockmarket.util;

import android.graphics.Bitmap;

public final class BitmapRecycler {
	private BitmapRecycler() {
	}

	public static void recycle(Bitmap bitmap) {
		// A null bitmap is ignored, and the isRecycled check turns a second call on the same
		// bitmap into a no-op.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * The background scaled to the screen-sized snapshot it is drawn into.
	 */
	public static Bitmap prepare(Bitmap source) {
		// The target is the whole display in px with filtering on, whatever the source's aspect: a
		// 1080x1920 display always gives a 1080x1920 copy.
		return Bitmap.createScaledBitmap(source, ResourceHelper.getScreenWidth(),
				ResourceHelper.getScreenHeight(), true);
	}
}
