/*
 * An ImageView that remembers the first drawable it is given and restores it when a drag ends, and
 * turns pressed while a layer's touch point is within its bounds. Drag messages go to a handler on
 * the main looper, so the view changes always run on the main thread whichever thread sends them.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

/**
 * An image that a layer positions, animates and tells about its drags: message 3001 when a drag
 * starts, 3003 when it ends. A drag end brings back the first image the holder was given.
 */
public class CallbackHolder extends ImageView {
	public static final int DRAG_STARTED = 3001;
	public static final int DRAG_ENDED = 3003;

	private Drawable normalDrawable;

	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only 3001 and 3003 change state; any other what value is ignored.
			if (msg.what == DRAG_STARTED) {
				setSelected(true);
			} else if (msg.what == DRAG_ENDED) {
				setSelected(false);
				// This goes through the override below, which leaves normalDrawable as it is once
				// set.
				setImageDrawable(normalDrawable);
			}
		}
	};

	public CallbackHolder(Context context) {
		super(context);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Only the first non-null drawable is kept; a null first call leaves the slot open for the
		// next one.
		if (normalDrawable == null) {
			normalDrawable = drawable;
		}
		super.setImageDrawable(drawable);
	}

	/**
	 * A touch point of the layer: the holder shows pressed while the finger is over it.
	 */
	public void handleTouch(int x, int y) {
		// The bounds are in the parent's coordinates, so x and y must be too, with right and
		// bottom exclusive: left 10 and width 100 press for x from 10 to 109.
		setPressed(x >= getLeft() && x < getRight() && y >= getTop() && y < getBottom());
	}
}
