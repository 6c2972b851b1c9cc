package com.dorsatix.android.utils;

/**
 * This enum is help managing the animation between fragment
 * 
 */
public enum AnimationDirection {
	/**
	 * TO_CHILD and TO_PARENT select the transition direction between fragments.
	 */
	TO_CHILD, TO_PARENT;
}
