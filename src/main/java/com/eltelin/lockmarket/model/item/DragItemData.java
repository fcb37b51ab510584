/*
 * A plain mutable holder of one item's or zone's settings, filled in field by field after
 * construction; any field left unset keeps its Java default, null for the strings and 0 or false
 * for the rest.
 */
package com.eltelin.lockmarket.model.item;

/**
 * Configuration of a drag item or a drop zone.
 */
public class DragItemData {
	public String key;
	/** Home position in dp. */
	public int posX;
	public int posY;
	/** Travel along the item's line, a dimension such as "100dp". */
	public String distance;
	/** Direction of that line in degrees, counter-clockwise from the right. */
	public float angle;
	/** A dragged item entering a zone is centred on it. */
	public boolean snapToTarget;
	/** What a zone hands to the DragActionListener on a drop. */
	public int action;
}
