/*
 * STAND-IN for the native engine "PathAwayLib" (maps, GPS, drawing, data), which is not part of
 * this project and is not rebuilt. Under Robolectric this shadow answers NativeLib's native
 * methods with plain Java: it keeps the engine's state for one app run and works on the app's
 * own data (PathAwayDB and files on external storage). It draws nothing and talks to no device.
 */
package com.galnevel.PathAway;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(NativeLib.class)
public class ShadowNativeLib {

	@RealObject NativeLib realLib;

	boolean started = false;
	int displayWidth, displayHeight;

	@Implementation
	public int startApplication(Activity this_, int display_width, int display_height) {
		started = true;
		displayWidth = display_width;
		displayHeight = display_height;
		return 0;
	}

	@Implementation
	public void stopApplication() {
		started = false;
	}
}
