/*
 * An ImageView that starts a drag in its parent on touch down, shows selected while over a drop
 * target, and hides while any other item is dragged, showing again when that drag finishes. It
 * needs a parent that implements DragListener; in any other parent its touches get the normal
 * ImageView handling.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;

import com.eltelin.lockmarket.drag.DragListener;
import com.eltelin.lockmarket.drag.Draggable;
import com.eltelin.lockmarket.model.item.DragItemData;
import com.eltelin.lockmarket.widget.draglayer.DragCallback;

/**
 * An item the user drags. A press starts the drag in the layer it lies in; the layer moves it from
 * then on. Other items make way while it moves, and it shows selected over a drop target.
 */
public class DragItemView extends ImageView implements Draggable, DragCallback {
	/**
	 * The item's home position and line; null until whoever creates the item assigns it.
	 */
	public DragItemData itemData;

	public DragItemView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ViewParent parent = getParent();
		// Only the down event is taken, with the touch point in the view's own coordinates as the
		// grab offset; returning true claims the rest of the gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN && parent instanceof DragListener) {
			((DragListener) parent).onDragStart(this, (int) event.getX(), (int) event.getY());
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onDragActive(boolean dropped) {
		// Any drag end clears the selected look, whether the item was dropped or not.
		setSelected(false);
	}

	@Override
	public void onDragEnter() {
		setSelected(true);
	}

	@Override
	public void onDragExit() {
		setSelected(false);
	}

	@Override
	public void onDragStart(Draggable source) {
		// Every item registered as a callback hears every drag, so this test hides only the items
		// that are not being dragged.
		if (source != this) {
			setVisibility(INVISIBLE);
		}
	}

	@Override
	public void onDragFinish() {
		// A finished drag shows every item again, the dragged one included.
		setVisibility(VISIBLE);
	}
}
