package com.galnevel.PathAway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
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

	/** Waits for worker threads of the screens, running the main looper meanwhile. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
		idle();
	}

	/** Opens a main menu entry and starts the screen it asks for. */
	static <T extends Activity> T open(Activity from, String title, Class<T> screen) {
		ShadowActivity.IntentForResult next = clickMenu(from, title);
		return Robolectric.buildActivity(screen, next.intent).setup().get();
	}

	/** Starts the screen that an activity asked for, as Android would. */
	static <T extends Activity> T follow(ShadowActivity.IntentForResult next, Class<T> screen) {
		if (!next.intent.getComponent().getClassName().equals(screen.getName())) {
			throw new AssertionError("started " + next.intent.getComponent());
		}
		return Robolectric.buildActivity(screen, next.intent).setup().get();
	}

	/** Hands a finished screen's result back to the activity that started it. */
	static void returnResult(Activity caller, ShadowActivity.IntentForResult started, Activity finished) {
		shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	/** Picks a context menu entry on the row at that position, as its long press would. */
	static void contextItem(ListActivity list, int position, int itemId) {
		try {
			list.getClass().getField("selectedID").setInt(list, row(list, position).getId());
			list.getClass().getField("rowID").setInt(list, position);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		list.onContextItemSelected(new RoboMenuItem(itemId));
		idle();
	}

	/** The row view that the list's adapter makes for a position. */
	static View row(ListActivity list, int position) {
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	static String rowText(ListActivity list, int position, int viewId) {
		return ((TextView)row(list, position).findViewById(viewId)).getText().toString();
	}

	/** A database of the engine's type with its points (name, latitude, longitude), as the engine stores them. */
	static String addDatabase(String dbType, String name, Object... points) {
		Context ctx = RuntimeEnvironment.getApplication();
		PathAwayDB db = new PathAwayDB(ctx);
		String fullName = new File(ShadowNativeLib.typeFolder(dbType), name).getPath();
		int id = db.addDatabase(ctx, fullName, ShadowNativeLib.typeCode(dbType), 0, 1, "Hike", 1700000000, 0);
		DBInfoType info = db.getDBInfo(ctx, fullName);
		for (int i = 0; i < points.length; i += 3) {
			PointInfoType pt = new PointInfoType();
			pt.dbID = id;
			pt.name = (String)points[i];
			pt.desc = "";
			pt.iconStr = "0";
			pt.latitude = ((Number)points[i + 1]).doubleValue();
			pt.longitude = ((Number)points[i + 2]).doubleValue();
			pt.timeStamp = 1700000000 + i;
			db.writePoint(ctx, info, -1, pt);
		}
		return fullName;
	}

	/** Taps a preference as the list does. */
	static void click(PreferenceActivity screen, String key) {
		Preference pref = screen.findPreference(key);
		try {
			Method performClick = Preference.class.getDeclaredMethod("performClick", PreferenceScreen.class);
			performClick.setAccessible(true);
			performClick.invoke(pref, screen.getPreferenceScreen());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		TestSupport.idle();
	}

	/** Picks a list entry or types a text as the preference's dialog does. */
	static void choose(PreferenceActivity screen, String key, String value) {
		Preference pref = screen.findPreference(key);
		if (!pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value)) return;
		if (pref instanceof ListPreference) ((ListPreference)pref).setValue(value);
		else ((EditTextPreference)pref).setText(value);
	}

	static CharSequence summary(PreferenceActivity screen, String key) {
		return screen.findPreference(key).getSummary();
	}

	static boolean checked(PreferenceActivity screen, String key) {
		return ((CheckBoxPreference)screen.findPreference(key)).isChecked();
	}

	static boolean enabled(PreferenceActivity screen, String key) {
		return screen.findPreference(key).isEnabled();
	}

	static String asset(Context ctx, String path) throws Exception {
		try (InputStream in = ctx.getAssets().open(path); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}
}
