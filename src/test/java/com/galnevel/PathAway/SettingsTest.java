/*
 * Tests the Settings screen opened from the main menu. One test sets entries through each
 * preference's change listener, closes the screen, then checks the engine's fields and the
 * summaries shown when the screen is opened again. The others check the radio-like and
 * parent-child rules among check boxes and which dialogs two entries start.
 */
package com.galnevel.PathAway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/** The settings screens, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static ActivityController<Settings> open(MainActivity main) {
		// Each call clicks the Settings menu entry again, so every open gets a new screen from a
		// fresh intent.
		return Robolectric.buildActivity(Settings.class, TestSupport.clickMenu(main, "Settings").intent).setup();
	}

	@Test
	public void changesReachTheEngineAndShowWhenSettingsOpensAgain() {
		MainActivity main = TestSupport.start().get();
		ShadowNativeLib engine = Shadow.extract(main.nativeLib);
		// These flags are set before Settings opens; the later assertion shows that choosing the
		// interval type leaves them in place.
		engine.trackRecordBy |= Globals.TRACKRECORD_3DONLY | Globals.TRACKTIMER_MANUALSTART;
		ActivityController<Settings> controller = open(main);
		Settings settings = controller.get();
		assertEquals("Settings", settings.getTitle());
		// choose calls the change listener first and stores the value only if the listener accepts
		// it, as the preference's dialog would.
		TestSupport.choose(settings, "prefsdistance", "1");
		TestSupport.choose(settings, "prefselevation", "0");
		TestSupport.click(settings, "run_in_background");
		TestSupport.choose(settings, "prefscoords", "1");
		TestSupport.choose(settings, "prefsdatum", "3");
		TestSupport.click(settings, "recordtrack_preference");
		TestSupport.choose(settings, "prefstrackingintervaltypes", "1");
		TestSupport.choose(settings, "trackingPrefDistIntervalTextField", "0.5");
		TestSupport.choose(settings, "trackingPrefElevationCorrectionTextField", "3");
		TestSupport.click(settings, "mapDisplay_6");
		TestSupport.click(settings, "alarmsDisplay_4");
		// The engine is checked only after the whole pause, stop and destroy sequence, so any
		// write made while the screen closes is included.
		controller.pause().stop().destroy();

		assertEquals(1, engine.distUnits);
		assertEquals(0, engine.eleUnits);
		assertEquals(Globals.POWER_RUNINBACKGROUND, engine.stayOn);
		assertEquals(3, engine.datumIndex);
		assertEquals(1, engine.locPositionFormat);
		// Interval type 1 adds TRACKRECORD_BYDIST to the two flags set earlier.
		assertEquals(Globals.TRACKRECORD_BYDIST | Globals.TRACKRECORD_3DONLY | Globals.TRACKTIMER_MANUALSTART, engine.trackRecordBy);

		Settings again = open(main).get();
		// Distance choice 1 reads back as Miles and elevation choice 0 as Feet, so the interval
		// summary shows mi and the correction summary shows Feet.
		assertEquals("Miles", TestSupport.summary(again, "prefsdistance"));
		assertEquals("Feet", TestSupport.summary(again, "prefselevation"));
		assertTrue(TestSupport.checked(again, "run_in_background"));
		// With run_in_background chosen, keep_screen_on_preference is unchecked, and stayOn above
		// holds POWER_RUNINBACKGROUND.
		assertFalse(TestSupport.checked(again, "keep_screen_on_preference"));
		assertEquals("DD MM SS", TestSupport.summary(again, "prefscoords"));
		assertEquals("ED50", TestSupport.summary(again, "prefsdatum"));
		// After the click on recordtrack_preference above, it reads back unchecked.
		assertFalse(TestSupport.checked(again, "recordtrack_preference"));
		assertEquals("By distance", TestSupport.summary(again, "prefstrackingintervaltypes"));
		assertEquals("0.5 mi", TestSupport.summary(again, "trackingPrefDistIntervalTextField"));
		assertEquals("3.0 Feet", TestSupport.summary(again, "trackingPrefElevationCorrectionTextField"));
		assertTrue(TestSupport.checked(again, "mapDisplay_6"));
		assertTrue(TestSupport.checked(again, "alarmsDisplay_4"));
		assertFalse(TestSupport.checked(again, "alarmsDisplay_3"));
	}

	@Test
	public void radioEntryStaysTheOnlyOneCheckedAndParentsRuleTheirChildren() {
		Settings settings = open(TestSupport.start().get()).get();
		TestSupport.click(settings, "mapDisplay_2");
		assertTrue(TestSupport.checked(settings, "mapDisplay_2"));
		assertFalse(TestSupport.checked(settings, "mapDisplay_1"));
		// A second click on a checked radio-like entry leaves it checked.
		TestSupport.click(settings, "mapDisplay_2");
		assertTrue(TestSupport.checked(settings, "mapDisplay_2"));

		// Unchecking mapDisplay_0 disables mapDisplay_1 and mapDisplay_2 but not mapDisplay_3;
		// checking it again enables them.
		TestSupport.click(settings, "mapDisplay_0");
		assertFalse(TestSupport.checked(settings, "mapDisplay_0"));
		assertFalse(TestSupport.enabled(settings, "mapDisplay_1"));
		assertFalse(TestSupport.enabled(settings, "mapDisplay_2"));
		assertTrue(TestSupport.enabled(settings, "mapDisplay_3"));
		TestSupport.click(settings, "mapDisplay_0");
		assertTrue(TestSupport.enabled(settings, "mapDisplay_2"));

		// AllAlarms rules all five alarm entries, disabling them on one click and enabling them on
		// the next.
		TestSupport.click(settings, "AllAlarms");
		for (int i = 0; i < 5; i++) assertFalse(TestSupport.enabled(settings, "alarmsDisplay_" + i));
		TestSupport.click(settings, "AllAlarms");
		assertTrue(TestSupport.enabled(settings, "alarmsDisplay_0"));
		assertTrue(TestSupport.enabled(settings, "alarmsDisplay_4"));
	}

	@Test
	public void aboutAndRegisterOpenTheirDialogs() {
		Settings settings = open(TestSupport.start().get()).get();
		TestSupport.click(settings, "aboutPrefsScreen");
		// getNextStartedActivity takes the next pending request, so each check sees only the
		// screen its own click started.
		assertEquals(AboutDialog.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		TestSupport.click(settings, "registerScreen");
		assertEquals(RegisterDialog.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
