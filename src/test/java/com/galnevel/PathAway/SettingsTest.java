package com.galnevel.PathAway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/** The settings screens, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Taps a preference as the list does. */
	static void click(PreferenceActivity screen, String key) {
		Preference pref = screen.findPreference(key);
		try {
			java.lang.reflect.Method performClick = Preference.class.getDeclaredMethod("performClick", PreferenceScreen.class);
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

	private static ActivityController<Settings> open(MainActivity main) {
		return Robolectric.buildActivity(Settings.class, TestSupport.clickMenu(main, "Settings").intent).setup();
	}

	@Test
	public void changesReachTheEngineAndShowWhenSettingsOpensAgain() {
		MainActivity main = TestSupport.start().get();
		ActivityController<Settings> controller = open(main);
		Settings settings = controller.get();
		assertEquals("Settings", settings.getTitle());
		choose(settings, "prefsdistance", "1");
		choose(settings, "prefselevation", "0");
		click(settings, "run_in_background");
		choose(settings, "prefscoords", "1");
		choose(settings, "prefsdatum", "3");
		click(settings, "recordtrack_preference");
		choose(settings, "prefstrackingintervaltypes", "1");
		choose(settings, "trackingPrefDistIntervalTextField", "0.5");
		choose(settings, "trackingPrefElevationCorrectionTextField", "3");
		click(settings, "mapDisplay_6");
		click(settings, "alarmsDisplay_4");
		controller.pause().stop().destroy();

		ShadowNativeLib engine = Shadow.extract(main.nativeLib);
		assertEquals(1, engine.distUnits);
		assertEquals(0, engine.eleUnits);
		assertEquals(Globals.POWER_RUNINBACKGROUND, engine.stayOn);
		assertEquals(3, engine.datumIndex);
		assertEquals(1, engine.locPositionFormat);
		assertEquals(Globals.TRACKRECORD_BYDIST, engine.trackRecordBy);

		Settings again = open(main).get();
		assertEquals("Miles", summary(again, "prefsdistance"));
		assertEquals("Feet", summary(again, "prefselevation"));
		assertTrue(checked(again, "run_in_background"));
		assertFalse(checked(again, "keep_screen_on_preference"));
		assertEquals("DD MM SS", summary(again, "prefscoords"));
		assertEquals("ED50", summary(again, "prefsdatum"));
		assertFalse(checked(again, "recordtrack_preference"));
		assertEquals("By distance", summary(again, "prefstrackingintervaltypes"));
		assertEquals("0.5 mi", summary(again, "trackingPrefDistIntervalTextField"));
		assertEquals("3.0 Feet", summary(again, "trackingPrefElevationCorrectionTextField"));
		assertTrue(checked(again, "mapDisplay_6"));
		assertTrue(checked(again, "alarmsDisplay_4"));
		assertFalse(checked(again, "alarmsDisplay_3"));
	}

	@Test
	public void radioEntryStaysTheOnlyOneCheckedAndParentsRuleTheirChildren() {
		Settings settings = open(TestSupport.start().get()).get();
		click(settings, "mapDisplay_2");
		assertTrue(checked(settings, "mapDisplay_2"));
		assertFalse(checked(settings, "mapDisplay_1"));
		click(settings, "mapDisplay_2");
		assertTrue(checked(settings, "mapDisplay_2"));

		click(settings, "mapDisplay_0");
		assertFalse(checked(settings, "mapDisplay_0"));
		assertFalse(enabled(settings, "mapDisplay_1"));
		assertFalse(enabled(settings, "mapDisplay_2"));
		assertTrue(enabled(settings, "mapDisplay_3"));
		click(settings, "mapDisplay_0");
		assertTrue(enabled(settings, "mapDisplay_2"));

		click(settings, "AllAlarms");
		for (int i = 0; i < 5; i++) assertFalse(enabled(settings, "alarmsDisplay_" + i));
		click(settings, "AllAlarms");
		assertTrue(enabled(settings, "alarmsDisplay_0"));
		assertTrue(enabled(settings, "alarmsDisplay_4"));
	}

	@Test
	public void aboutAndRegisterOpenTheirDialogs() {
		Settings settings = open(TestSupport.start().get()).get();
		click(settings, "aboutPrefsScreen");
		assertEquals(AboutDialog.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		click(settings, "registerScreen");
		assertEquals(RegisterDialog.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
