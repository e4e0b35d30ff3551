/*
 * STAND-IN for the native engine "PathAwayLib" (maps, GPS, drawing, data), which is not part of
 * this project and is not rebuilt. Under Robolectric this shadow answers NativeLib's native
 * methods with plain Java: it keeps the engine's state for one app run and works on the app's
 * own data (PathAwayDB and files on external storage). It draws nothing and talks to no device.
 */
package com.galnevel.PathAway;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystem;

@Implements(NativeLib.class)
public class ShadowNativeLib {

	@RealObject NativeLib realLib;

	static final int TRIAL_DAYS = 14;
	static final long DAY_MS = 24L * 60 * 60 * 1000;

	boolean started = false;
	int displayWidth, displayHeight;

	/** The one queued message. */
	boolean messageWaiting = false;
	String messageTitle = "", messageText = "";

	Context context() {
		return realLib.getActiveActivity().getApplicationContext();
	}

	/** What outlives an app run: the trial's first-start date. */
	SharedPreferences storage() {
		return context().getSharedPreferences("PathAwayEngine", Context.MODE_PRIVATE);
	}

	long firstStartMillis() {
		SharedPreferences prefs = storage();
		if (!prefs.contains("firstStart")) prefs.edit().putLong("firstStart", ShadowSystem.currentTimeMillis()).commit();
		return prefs.getLong("firstStart", 0);
	}

	void queueMessage(int titleID, int textID) {
		messageTitle = context().getString(titleID);
		messageText = context().getString(textID);
		messageWaiting = true;
	}

	@Implementation
	public int startApplication(Activity this_, int display_width, int display_height) {
		started = true;
		displayWidth = display_width;
		displayHeight = display_height;
		firstStartMillis();
		return 0;
	}

	@Implementation
	public void stopApplication() {
		started = false;
	}

	@Implementation
	public boolean isRegistered() {
		return false;
	}

	@Implementation
	public int getTotalTrialDays() {
		return TRIAL_DAYS;
	}

	@Implementation
	public int getDaysUsed() {
		return (int)((ShadowSystem.currentTimeMillis() - firstStartMillis()) / DAY_MS);
	}

	@Implementation
	public String getCurrentRegKey() {
		return "";
	}

	/** Stands in for the licence server: every key is refused. */
	@Implementation
	public int register(String regNumber) {
		queueMessage(R.string.aboutregisterbutton, R.string.cantregisteralert);
		return -1;
	}

	@Implementation
	public boolean isMessageWaiting() {
		return messageWaiting;
	}

	@Implementation
	public String getMessageTitle() {
		return messageTitle;
	}

	@Implementation
	public String getMessageText() {
		return messageText;
	}

	@Implementation
	public void clearMessage() {
		messageWaiting = false;
		messageTitle = "";
		messageText = "";
	}

	@Implementation
	public int getMediaVolumeID() {
		return Environment.getExternalStorageDirectory().getAbsolutePath().hashCode();
	}
}
