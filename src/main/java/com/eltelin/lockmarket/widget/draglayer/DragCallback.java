/*
 * Lets views react when a layer's drag begins, told which view is dragged, and when it finishes.
 */
package com.eltelin.lockmarket.widget.draglayer;

import com.eltelin.lockmarket.drag.Draggable;

/**
 * Told by a layer when any of its drags starts and finishes.
 */
public interface DragCallback {
	void onDragStart(Draggable source);

	void onDragFinish();
}
