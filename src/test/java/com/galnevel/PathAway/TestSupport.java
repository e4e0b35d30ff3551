package com.galnevel.PathAway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;

import java.io.InputStream;
import java.util.Scanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

/** Shared steps of the tests: the device's id, the app's start and its menu. */
final class TestSupport {

	static final String DEVICE_ID = "1234abcd5678ef90";

	static void setDeviceId() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, DEVICE_ID);
	}

	/** Starts MainActivity as the launcher does. */
	static ActivityController<MainActivity> start() {
		setDeviceId();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The options menu as the activity builds it. */
	static Menu optionsMenu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Clicks the options menu entry with that title and returns the screen it started. */
	static ShadowActivity.IntentForResult clickMenu(Activity activity, String title) {
		Menu menu = optionsMenu(activity);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				activity.onOptionsItemSelected(menu.getItem(i));
				return shadowOf(activity).getNextStartedActivityForResult();
			}
		}
		throw new AssertionError("no menu entry " + title);
	}

	static String asset(Context ctx, String path) throws Exception {
		try (InputStream in = ctx.getAssets().open(path); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}
}
