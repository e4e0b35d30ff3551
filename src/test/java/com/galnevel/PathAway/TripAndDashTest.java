/*
 * Tests the new trip dialog and the dash item dialogs. The trip test follows a route, cancels and
 * then confirms a new trip, and checks the engine's reset count and follow state. The dash test
 * builds DashItemDialog from the extras the engine would send, changes its entries and fonts
 * through a font sub-dialog, and checks what reaches the engine when the dialog is closed with
 * back.
 */
package com.galnevel.PathAway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/** The new trip screen from the main menu, and the dash item screens that the engine opens. */
@RunWith(RobolectricTestRunner.class)
public class TripAndDashTest {

	@Test
	public void newTripWithoutFollowTurnsFollowingOff() {
		TestSupport.addDatabase("route", "Trail", "p1", 1, 1);
		MainActivity main = TestSupport.start().get();
		ViewTracks routes = TestSupport.open(main, "Routes", ViewTracks.class);
		// This context entry on the Trail route leads the trip dialog below to show followroute
		// checked, with Trail as its summary.
		TestSupport.contextItem(routes, 0, 2);
		ShadowNativeLib engine = Shadow.extract(main.nativeLib);

		ResetTripDialog cancelled = TestSupport.open(main, "New trip", ResetTripDialog.class);
		cancelled.findViewById(R.id.cancel).performClick();
		assertTrue(cancelled.isFinishing());
		// Cancel finishes the dialog without resetting the trip.
		assertEquals(0, engine.tripResets);

		ResetTripDialog trip = TestSupport.open(main, "New trip", ResetTripDialog.class);
		assertEquals("New trip", trip.getTitle());
		assertTrue(TestSupport.checked(trip, "followroute"));
		assertEquals("Trail", TestSupport.summary(trip, "followroute"));
		// Unchecking followroute and pressing OK resets the trip once and sets the engine's follow
		// state to 0.
		TestSupport.click(trip, "followroute");
		trip.findViewById(R.id.ok).performClick();
		assertTrue(trip.isFinishing());
		assertEquals(0, engine.followState);
		assertEquals(1, engine.tripResets);

		ResetTripDialog again = TestSupport.open(main, "New trip", ResetTripDialog.class);
		// The next trip dialog shows no route being followed.
		assertFalse(TestSupport.checked(again, "followroute"));
		assertEquals("No active route", TestSupport.summary(again, "followroute"));
	}

	@Test
	public void dashItemHandsDataVisibilityAndFontsToTheEngine() {
		MainActivity main = TestSupport.start().get();
		// The selected id 20 is Heading's entry in the id array, so Heading is the initial
		// summary; setting 0 and font indexes 1 and 2 are the starting values.
		Intent intent = new Intent(main, DashItemDialog.class).putExtra("dashIndex", 2)
				.putExtra("dashStringArray", new String[] { "Speed", "Heading", "Elevation" })
				.putExtra("dashIDArray", new int[] { 10, 20, 30 }).putExtra("popupCount", 3)
				.putExtra("selectedID", 20).putExtra("setting", 0).putExtra("dataFontIndex", 1).putExtra("unitsFontIndex", 2);
		DashItemDialog dash = Robolectric.buildActivity(DashItemDialog.class, intent).setup().get();
		assertEquals("Heading", TestSupport.summary(dash, "dashitemlist"));
		TestSupport.click(dash, "showonmap");
		// Choosing entry 2 selects Elevation, whose id is 30.
		TestSupport.choose(dash, "dashitemlist", "2");

		TestSupport.click(dash, "setfont");
		ShadowActivity.IntentForResult started = shadowOf(dash).getNextStartedActivityForResult();
		DashFontDialog fonts = TestSupport.follow(started, DashFontDialog.class);
		// Font indexes 1 and 2 preselect the xlarge data button and the ularge units button.
		assertTrue(((RadioButton)fonts.findViewById(R.id.dashfontxlarge)).isChecked());
		assertTrue(((RadioButton)fonts.findViewById(R.id.dashfontularge)).isChecked());
		((RadioGroup)fonts.findViewById(R.id.data)).check(R.id.dashfontsmall);
		((RadioGroup)fonts.findViewById(R.id.units)).check(R.id.dashfontuxsmall);
		fonts.findViewById(R.id.ok).performClick();
		// The small and uxsmall buttons return indexes 4 and 5.
		assertEquals(4, shadowOf(fonts).getResultIntent().getIntExtra("dataIndex", -1));
		assertEquals(5, shadowOf(fonts).getResultIntent().getIntExtra("unitsIndex", -1));
		TestSupport.returnResult(dash, started, fonts);

		// A second font dialog is cancelled, and its relayed result leaves the fonts at 4 and 5.
		DashFontDialog cancelled = TestSupport.follow(started, DashFontDialog.class);
		cancelled.findViewById(R.id.cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		TestSupport.returnResult(dash, started, cancelled);

		dash.onBackPressed();
		ShadowNativeLib engine = Shadow.extract(main.nativeLib);
		// Back hands the engine setting 1 (showonmap clicked from 0), id 30, and fonts 4 and 5 for
		// dash item 2.
		assertArrayEquals(new int[] { 1, 30, 4, 5 }, engine.dashItems.get(2));
		assertEquals(1, main.nativeLib.dashItemGetSetting(2));
	}
}
