/*
 * An ImageView that slides right along x by translation, centred on the given point and never past
 * its resting left edge.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * A handle that slides along the x axis, centred under the finger and never left of its place.
 */
public class DragHandleView extends ImageView {
	public DragHandleView(Context context) {
		super(context);
	}

	public void setDragX(int x) {
		// With a handle 100 px wide, x 30 gives max(0, -20) = 0 and x 250 gives 200, so x is
		// measured from the handle's resting left edge.
		setTranslationX(Math.max(0, x - getWidth() / 2));
	}
}
