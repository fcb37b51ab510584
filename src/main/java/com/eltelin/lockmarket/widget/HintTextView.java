/*
 * A plain TextView subclass with no added behaviour, giving lock screen hints a type of their own.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * The hint text of a lock screen.
 */
public class HintTextView extends TextView {
	public HintTextView(Context context) {
		super(context);
	}
}
