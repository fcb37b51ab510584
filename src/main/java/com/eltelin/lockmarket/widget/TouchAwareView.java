/*
 * An ImageView that a layer can move by translation so its centre sits on a given point; it also
 * stores a mode for the layer to read.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image that a layer hands touch points. In mode 2 it follows them, centred on each.
 */
public class TouchAwareView extends ImageView {
	public static final int MODE_FOLLOW = 2;

	private final int mode;

	public TouchAwareView(Context context, int mode) {
		super(context);
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void handleTouch(int x, int y) {
		// Translation counts from the laid-out position, so left and half the size are taken off:
		// left 100, width 40 and x 300 give 180, which puts the centre at 300.
		setTranslationX(x - getLeft() - getWidth() / 2);
		setTranslationY(y - getTop() - getHeight() / 2);
	}
}
