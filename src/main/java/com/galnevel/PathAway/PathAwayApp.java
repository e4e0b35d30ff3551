package com.galnevel.PathAway;

import android.app.Application;

/**
 * The application object. It creates the one NativeLib of the process and hands it to every
 * screen through getNativeLib.
 */
public class PathAwayApp extends Application {

	private NativeLib nativeLib = null;

	public NativeLib getNativeLib() {
		if (nativeLib == null) nativeLib = new NativeLib();
		return nativeLib;
	}
}
