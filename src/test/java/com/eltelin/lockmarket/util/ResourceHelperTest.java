/*
 * Robolectric tests of ResourceHelper at xhdpi, density 2, where 1dp and 1sp each come to 2 px.
 * One checks parseDimension over units, spacing, signs and input that must give 0; the other
 * checks that names the app lacks, or a null Resources, give 0 or null, and that decoding an
 * absent file gives null.
 */
package com.eltelin.lockmarket.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class ResourceHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void parseDimensionReadsUnitsAndRefusesWhatIsNoDimension() {
		assertEquals(240, ResourceHelper.parseDimension(context, "120dp"));
		// dip and spaces around the value are accepted.
		assertEquals(240, ResourceHelper.parseDimension(context, " 120dip "));
		assertEquals(28, ResourceHelper.parseDimension(context, "14sp"));
		assertEquals(30, ResourceHelper.parseDimension(context, "30px"));
		// A bare number counts as px.
		assertEquals(30, ResourceHelper.parseDimension(context, "30"));
		assertEquals(-20, ResourceHelper.parseDimension(context, "-10dp"));
		assertEquals(0, ResourceHelper.parseDimension(context, "wide"));
		// Trailing text that is no unit makes the whole match fail.
		assertEquals(0, ResourceHelper.parseDimension(context, "10 apples"));
		assertEquals(0, ResourceHelper.parseDimension(context, null));
		// The empty string fails too, since the number needs at least one digit.
		assertEquals(0, ResourceHelper.parseDimension(context, ""));
	}

	@Test
	public void missingThemeResourcesAreZeroOrNull() {
		String pkg = context.getPackageName();
		// A null Resources takes the short-circuit in getIdentifier.
		assertEquals(0, ResourceHelper.getResourceId(null, null, "down"));
		assertEquals(0, ResourceHelper.getResourceId(context.getResources(), pkg, "no_such_sound"));
		assertNull(ResourceHelper.loadBitmap(context.getResources(), pkg, "no_such_image"));
		assertNull(ResourceHelper.getThemeDrawable(context.getResources(), pkg, "no_such_image"));
		assertNull(ResourceHelper.getThemeDrawable(null, null, "bt_unlock"));
		// Nothing in the test creates the wallpaper file, so decodeFile finds no file.
		assertNull(ResourceHelper.loadBitmap(context.getFilesDir() + "/wallpaper/0.jpg"));
	}
}
