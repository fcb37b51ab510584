/*
 * Callbacks a layer sends to the view it drags: the drag's end, and entering or leaving a drop
 * target.
 */
package com.eltelin.lockmarket.drag;

/**
 * A view that a layer can drag.
 */
public interface Draggable {
	/**
	 * Called when the drag ends; true when the view was dropped on a target.
	 */
	void onDragActive(boolean dropped);

	void onDragEnter();

	void onDragExit();
}
