/*
 * Callbacks a layer sends to a target as a dragged view comes over it, leaves it or is dropped on
 * it.
 */
package com.eltelin.lockmarket.drag;

/**
 * A view that a Draggable can be dropped on.
 */
public interface DropTarget {
	void onDrop(Draggable source, boolean snapToTarget);

	void onDragEnter();

	void onDragExit();
}
