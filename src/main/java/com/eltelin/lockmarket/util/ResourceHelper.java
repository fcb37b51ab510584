/*
 * Turns names from a theme package into resource ids, bitmaps, drawables and animations, giving 0
 * or null when a name is missing; reads the display size; and converts dp and dimension strings to
 * pixels. Every theme lookup goes through getIdentifier, so a null Resources behaves exactly like
 * an unknown name. The public static fields are shared by everything in the process and have no
 * locking.
 */
package com.eltelin.lockmarket.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks up a theme's resources by name, and holds the drag state that the layers share.
 */
public final class ResourceHelper {
	/** 1 while a layer drags, 0 otherwise. */
	public static int dragState = 0;
	/** Home position of the dragged item in px plus the grab offset. */
	public static int dragOffsetX = 0;
	public static int dragOffsetY = 0;
	/** Folder of the user's wallpapers, 0.jpg .. 4.jpg. */
	public static String wallpaperDir;

	/**
	 * Group 1 is a signed decimal such as 12, -3.5 or .5, group 2 an optional unit, and spaces may
	 * surround either; the whole string must match, so "10 apples" and "5." both fail.
	 */
	private static final Pattern DIMENSION = Pattern.compile("\\s*(-?[0-9]*\\.?[0-9]+)\\s*(dp|dip|sp|px|pt|in|mm)?\\s*");

	private ResourceHelper() {
	}

	private static int getIdentifier(Resources resources, String packageName, String name, String type) {
		// Resources.getIdentifier returns 0 for an unknown name, so every caller treats 0 as
		// absent; a null Resources short-circuits to the same 0.
		return resources == null ? 0 : resources.getIdentifier(name, type, packageName);
	}

	/**
	 * The id of the theme's sound with this name, 0 when it has none.
	 */
	public static int getResourceId(Resources resources, String packageName, String name) {
		return getIdentifier(resources, packageName, name, "raw");
	}

	public static Bitmap loadBitmap(Resources resources, String packageName, String name) {
		int id = getIdentifier(resources, packageName, name, "drawable");
		// Null for an unknown name; decodeResource can still return null when the resource is not
		// a decodable image.
		return id == 0 ? null : BitmapFactory.decodeResource(resources, id);
	}

	/**
	 * Decodes an image file, null when it is absent.
	 */
	public static Bitmap loadBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Drawable getThemeDrawable(Resources resources, String packageName, String name) {
		int id = getIdentifier(resources, packageName, name, "drawable");
		return id == 0 ? null : resources.getDrawable(id);
	}

	public static Animation loadAnimation(Context context, Resources resources, String packageName, String name) {
		int id = getIdentifier(resources, packageName, name, "anim");
		// The id comes from resources but is loaded through context, so both must refer to the
		// same package for the id to name the same animation.
		return id == 0 ? null : AnimationUtils.loadAnimation(context, id);
	}

	public static int getScreenWidth() {
		// Metrics come from the system Resources rather than a theme's, so this is always the
		// display size in px.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static int dpToPx(Context context, float dp) {
		// Uses the context's density and truncates: at xhdpi, density 2, 30dp gives 60, and a
		// result of 1.5 px becomes 1.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Pixels of a dimension such as "120dp", "14sp" or "30px" (a bare number is px); 0 when it
	 * cannot be read.
	 */
	public static int parseDimension(Context context, String value) {
		// A null value returns 0 without touching the pattern.
		Matcher matcher = value == null ? null : DIMENSION.matcher(value);
		if (matcher == null || !matcher.matches()) {
			return 0;
		}
		// No unit means px, so "30" gives 30.
		String unit = matcher.group(2) == null ? "px" : matcher.group(2);
		int type = TypedValue.COMPLEX_UNIT_PX;
		// startsWith("d") covers both dp and dip, the only units in the pattern that begin with d.
		if (unit.startsWith("d")) {
			type = TypedValue.COMPLEX_UNIT_DIP;
		} else if (unit.equals("sp")) {
			type = TypedValue.COMPLEX_UNIT_SP;
		} else if (unit.equals("pt")) {
			type = TypedValue.COMPLEX_UNIT_PT;
		} else if (unit.equals("in")) {
			type = TypedValue.COMPLEX_UNIT_IN;
		} else if (unit.equals("mm")) {
			type = TypedValue.COMPLEX_UNIT_MM;
		}
		// Group 1 always parses, since the pattern lets through only digits, one dot and a leading
		// minus; at xhdpi "-10dp" is -10 * 2 = -20, and the cast drops any fraction toward zero.
		return (int) TypedValue.applyDimension(type, Float.parseFloat(matcher.group(1)),
				context.getResources().getDisplayMetrics());
	}
}
