/*
 * A RelativeLayout base for lock screen layers that holds what they share: the theme's Resources
 * and package name (the app's own by default), a main-looper handler, fields describing the
 * current drag, and two lists, one of DragCallback views and one of CallbackHolder touch targets.
 * Only findDropTarget and applyDragInfo act on the layer; the drag fields start empty and nothing
 * here writes to them.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.drag.Draggable;
import com.eltelin.lockmarket.drag.DropTarget;
import com.eltelin.lockmarket.widget.CallbackHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen layer every lock screen is drawn in. It holds the theme (its Resources and
 * package name, the app's own unless a layer sets another), the state of the current drag, and the
 * views that are told when a drag starts and ends.
 */
public class BaseDragLayer extends RelativeLayout {
	/** Feedback given when a drag starts and when it ends. */
	protected final int dragInfo = HapticFeedbackConstants.LONG_PRESS;
	protected final int resetInfo = HapticFeedbackConstants.VIRTUAL_KEY;

	protected Context context;
	protected Resources resources;
	protected String resourcePackage;
	/**
	 * Built on the main looper, so anything posted to it runs on the UI thread.
	 */
	protected final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Both lists keep the order of registration and allow duplicates; nothing here ever removes an
	 * entry.
	 */
	protected final List<DragCallback> dragCallbacks = new ArrayList<DragCallback>();
	protected final List<CallbackHolder> holders = new ArrayList<CallbackHolder>();

	protected boolean isDragging = false;
	protected Draggable draggable;
	/** Margins of the dragged view when its drag started. */
	protected int originLeft;
	protected int originTop;
	/** The drop target under the drag on the last move. */
	protected DropTarget activeTarget;
	protected int dragCenterX;
	protected int dragCenterY;

	public BaseDragLayer(Context context) {
		this(context, null);
	}

	public BaseDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.resources = context.getResources();
		this.resourcePackage = context.getPackageName();
		// Layers draw in onDraw, and take a gesture from its first event when no child does.
		setWillNotDraw(false);
		setClickable(true);
	}

	public void addDragCallback(DragCallback callback) {
		dragCallbacks.add(callback);
	}

	public void addTouchTarget(CallbackHolder holder) {
		holders.add(holder);
	}

	/**
	 * The visible DropTarget child under (x, y), the topmost first; location gets its position on
	 * the screen. Null when there is none.
	 */
	public DropTarget findDropTarget(int x, int y, int[] location) {
		// Walking from the last child down checks the topmost view first, since later children
		// draw over earlier ones.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			// Child edges are in layer coordinates with right and bottom exclusive, so x and y
			// must be in layer coordinates too; invisible and gone targets are skipped.
			if (child instanceof DropTarget && child.getVisibility() == VISIBLE
					&& x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				// location is written only on a hit, and in screen coordinates, which equal layer
				// coordinates only when the layer sits at the screen origin.
				child.getLocationOnScreen(location);
				return (DropTarget) child;
			}
		}
		return null;
	}

	protected void applyDragInfo(int feedback) {
		// performHapticFeedback returns whether the feedback was performed; the result is dropped
		// here.
		performHapticFeedback(feedback);
	}
}
