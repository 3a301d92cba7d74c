/*
 * Float math helpers. The static block loads the native code behind the trigonometric and square
 * root methods before any of them is used, while both clamp methods run in plain Java.
 */
package com.doodlemobile.basket.math;

import com.doodlemobile.basket.util.Util;

/**
 * A set of helper methods for math. The trigonometric functions and sqrt
 * are implemented in native code.
 * 
 */
public class MathUtil {
	static { Util.EnsureJNI(); }
	
	public static final float PI = 3.1415927f;
	public static native float sin(float x);
	public static native float cos(float x);
	public static native float tan(float x);
	public static native float atan(float x);
	public static native float asin(float x);
	public static native float acos(float x);
	public static native float atan2(float y, float x);
	public static native float sqrt(float x);

	/**
	 * Expects rangeA <= rangeB. If the bounds are reversed, rangeA wins first, so clamp(5, 10, 0)
	 * returns 10. A NaN clampee fails both tests and is returned unchanged.
	 */
	public static float clamp(float clampee, float rangeA, float rangeB) {
		return clampee < rangeA ? rangeA : clampee > rangeB ? rangeB : clampee;
	}

	public static int clamp(int clampee, int rangeA, int rangeB) {
		return clampee < rangeA ? rangeA : clampee > rangeB ? rangeB : clampee;
	}
}
