/*
 * Lets a view hand the start of its drag, with its grab point, to the layer that will move it.
 */
package com.eltelin.lockmarket.drag;

/**
 * The layer that moves a Draggable. offsetX/offsetY is the touch point inside the view.
 */
public interface DragListener {
	void onDragStart(Draggable source, int offsetX, int offsetY);

	void onDragEnd();
}
