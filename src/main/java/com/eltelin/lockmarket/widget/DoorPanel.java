/*
 * A plain ImageView subclass with no added behaviour, giving door panel images a type of their
 * own.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * A door panel image of the iron-door lock screen.
 */
public class DoorPanel extends ImageView {
	public DoorPanel(Context context) {
		super(context);
	}
}
