/*
 * A Robolectric test of findDropTarget on a 320 by 470 layer holding two overlapping drop zones, a
 * hidden one and a plain view. place adds each child as a square with left and top margins, and
 * the layer is measured and laid out by hand so each child's edges are fixed before the hit tests
 * run.
 */
package com.eltelin.lockmarket.widget.draglayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.widget.DropZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseDragLayerTest {
	/**
	 * The view's laid-out box runs from left to left + size - 1 and from top to top + size - 1.
	 */
	private static View place(BaseDragLayer layer, View view, int left, int top, int size) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		params.leftMargin = left;
		params.topMargin = top;
		layer.addView(view, params);
		return view;
	}

	@Test
	public void findDropTargetPicksTheTopmostVisibleTargetUnderThePoint() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BaseDragLayer layer = new BaseDragLayer(activity);
		DropZone lower = (DropZone) place(layer, new DropZone(activity), 10, 10, 100);
		DropZone upper = (DropZone) place(layer, new DropZone(activity), 60, 60, 100);
		DropZone hidden = (DropZone) place(layer, new DropZone(activity), 0, 200, 100);
		// A plain View at (0, 120) shows that a child that is not a target is skipped.
		place(layer, new View(activity), 0, 120, 50);
		hidden.setVisibility(View.INVISIBLE);
		// The asserted screen locations equal the margins, which holds with the layer at the
		// window origin.
		activity.setContentView(layer);
		layer.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		// Layout after measure fixes each child's edges from its margins.
		layer.layout(0, 0, 320, 470);

		int[] location = new int[2];
		// (20, 20) lies in lower only.
		assertSame(lower, layer.findDropTarget(20, 20, location));
		assertArrayEquals(new int[] {10, 10}, location);
		// (80, 80) lies in both zones; upper was added later, so it is found first.
		assertSame(upper, layer.findDropTarget(80, 80, location));
		assertArrayEquals(new int[] {60, 60}, location);
		// 159 is the last pixel inside upper (60 + 100 - 1), while 160 is its exclusive edge and
		// outside both zones.
		assertSame(upper, layer.findDropTarget(159, 159, location));
		assertNull(layer.findDropTarget(160, 160, location));
		// Only the plain view lies under (10, 130).
		assertNull(layer.findDropTarget(10, 130, location));
		// This point lies inside the hidden zone, which is skipped.
		assertNull(layer.findDropTarget(10, 250, location));
	}
}
