/*
 * An ImageView that is selected while a drag hovers over it and, on a drop, hands its config's
 * action to its listener.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.widget.ImageView;

import com.eltelin.lockmarket.drag.Draggable;
import com.eltelin.lockmarket.drag.DropTarget;
import com.eltelin.lockmarket.listener.DragActionListener;
import com.eltelin.lockmarket.model.item.DragItemData;

/**
 * A zone of the lock screen. A drop on it hands its config's action to the lock screen.
 */
public class DropZone extends ImageView implements DropTarget {
	/**
	 * Must be set before any drop, because onDrop reads its action.
	 */
	public DragItemData config;
	/**
	 * Set through setListener; onDrop calls it with no other check.
	 */
	private DragActionListener listener;

	public DropZone(Context context) {
		super(context);
	}

	public void setListener(DragActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDrop(Draggable source, boolean snapToTarget) {
		// The source and snapToTarget go unused here; only the action reaches the listener, after
		// the selection is cleared.
		setSelected(false);
		listener.onAction(config.action);
	}

	@Override
	public void onDragEnter() {
		setSelected(true);
	}

	@Override
	public void onDragExit() {
		setSelected(false);
	}
}
