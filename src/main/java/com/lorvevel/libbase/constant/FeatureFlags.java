/*
 * One global, mutable switch held in a static field, false until some code sets it.
 */
package com.lorvevel.libbase.constant;

public class FeatureFlags {
    public static boolean enabled = false;
}
