/*
 * Holds two integer constants that name the create and open selection modes.
 */
package com.galnevel.PathAway;

public class SelectionMode {
	
	public static final int MODE_CREATE = 0;
	public static final int MODE_OPEN = 1;

}
