/*
 * Tests the points screens, reached from lists on the main menu. Each test seeds databases through
 * TestSupport.addDatabase and starts MainActivity. It picks context entries on list rows, follows
 * each screen those entries start, and hands results back by hand with returnResult. Results are
 * checked twice: in the row text of ViewPoints and in the points that the ShadowNativeLib engine
 * reads back from storage, so changes must both show and persist.
 */
package com.galnevel.PathAway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The points of a database, reached from a list of the main menu. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	/**
	 * Context menu ids passed straight into onContextItemSelected, so they must equal the ids that
	 * ViewPoints handles.
	 */
	static final int MENU_VIEW_DETAILS = 1, MENU_SHOWONMAP = 2, MENU_ADDTOROUTE = 3, MENU_EDIT = 4, MENU_DELETE = 6,
			MENU_MOVE_UP = 11, MENU_MOVE_DOWN = 12;

	/** Opens a list from the main menu, then the points of its row at that position. */
	private static ViewPoints points(MainActivity main, String listTitle, int position) {
		ViewTracks list = TestSupport.open(main, listTitle, ViewTracks.class);
		TestSupport.contextItem(list, position, 10);
		// follow fails unless the list entry started ViewPoints, so a wrong entry id stops here,
		// not in a later assertion.
		return TestSupport.follow(shadowOf(list).getNextStartedActivityForResult(), ViewPoints.class);
	}

	private static List<String> names(ViewPoints points) {
		List<String> names = new ArrayList<String>();
		// Each row is made fresh through the adapter's getView, so the names reflect the adapter's
		// data at the time of the call.
		for (int i = 0; i < points.getListAdapter().getCount(); i++) names.add(TestSupport.rowText(points, i, R.id.postTitle));
		return names;
	}

	private static PointInfoType stored(String dbType, String dbName, String pointName) {
		// Reads points from the engine rather than the screen, to check what was stored. The first
		// point with that name wins, and null comes back if there is none.
		ShadowNativeLib engine = Shadow.extract(((PathAwayApp)RuntimeEnvironment.getApplication()).getNativeLib());
		for (PointInfoType pt : engine.readPoints(dbType, dbName)) if (pt.name.equals(pointName)) return pt;
		return null;
	}

	@Test
	public void editingAPointShowsInTheListAndTheDatabase() {
		// addDatabase returns the database's full path, which later lookups and writes use as its
		// name.
		String shops = TestSupport.addDatabase("pointdb", "Shops", "Bakery", 47.5, 8.25, "Cafe", 47.25, 8.5, "Ferry Wharf", -33.86, 151.21);
		MainActivity main = TestSupport.start().get();
		// Notes and an images list are written straight to storage before any screen opens, so the
		// later edits can show that both survive.
		PointInfoType wharf = stored("pointdb", shops, "Ferry Wharf");
		wharf.desc = "Circular Quay";
		wharf.imagesList = "wharf1.jpg";
		PathAwayDB db = new PathAwayDB(main);
		db.writePoint(main, db.getDBInfo(main, shops), wharf.id, wharf);
		ViewPoints points = points(main, "Point databases", 0);
		assertEquals(List.of("Bakery", "Cafe", "Ferry Wharf"), names(points));
		// The row label gives latitude then longitude as decimals.
		assertEquals("47.5 8.25", TestSupport.rowText(points, 0, R.id.timeLabel));

		TestSupport.contextItem(points, 0, MENU_EDIT);
		ShadowActivity.IntentForResult started = shadowOf(points).getNextStartedActivityForResult();
		EditPointTest edit = TestSupport.follow(started, EditPointTest.class);
		EditText northing = edit.findViewById(R.id.northing);
		// 47.5 degrees shows as N47 30.000 because 0.5 × 60 = 30 minutes, and 8.25 shows as E8
		// 15.000.
		assertEquals("N47 30.000", northing.getText().toString());
		assertEquals("E8 15.000", ((EditText)edit.findViewById(R.id.easting)).getText().toString());

		((EditText)edit.findViewById(R.id.name)).setText("");
		// An empty name is refused with an alert, and the edit screen stays open.
		edit.findViewById(R.id.save).performClick();
		TestSupport.idle();
		assertEquals("Point name required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(edit.isFinishing());

		((EditText)edit.findViewById(R.id.name)).setText("Baker");
		((EditText)edit.findViewById(R.id.notes)).setText("Opens at six");
		// N47 45.000 gives 47 + 45/60 = 47.75, and W8 30 00.0 gives 8 + 30/60 = 8.5, negated for
		// west to -8.5. The latitude and longitude asserted below follow from these values.
		northing.setText("N47 45.000");
		((EditText)edit.findViewById(R.id.easting)).setText("W8 30 00.0");
		((EditText)edit.findViewById(R.id.elevation)).setText("420.5");
		// Picking the icon row at position 4 and returning its result gives the iconStr that
		// Util.getPOIIDFromIndex(4) yields.
		edit.findViewById(R.id.selectIconButton).performClick();
		ShadowActivity.IntentForResult iconPick = shadowOf(edit).getNextStartedActivityForResult();
		SelectIcon icons = TestSupport.follow(iconPick, SelectIcon.class);
		icons.getListView().performItemClick(TestSupport.row(icons, 4), 4, 4);
		icons.findViewById(R.id.doneButton).performClick();
		TestSupport.returnResult(edit, iconPick, icons);
		save(points, started, edit);

		assertEquals(List.of("Baker", "Cafe", "Ferry Wharf"), names(points));
		assertEquals("47.75 -8.5", TestSupport.rowText(points, 0, R.id.timeLabel));
		PointInfoType saved = stored("pointdb", shops, "Baker");
		assertEquals(47.75, saved.latitude, 1e-6);
		assertEquals(-8.5, saved.longitude, 1e-6);
		assertEquals(420.5, saved.elevation, 1e-6);
		assertEquals(Util.getPOIIDFromIndex(4), saved.iconStr);
		// Only containment is checked, so desc may hold more than the typed notes.
		assertTrue(saved.desc.contains("Opens at six"));

		// Notes and images list outlive an edit that changes only the name, and an unchanged save.
		TestSupport.contextItem(points, 2, MENU_EDIT);
		// Row 2 is Ferry Wharf.
		started = shadowOf(points).getNextStartedActivityForResult();
		edit = TestSupport.follow(started, EditPointTest.class);
		((EditText)edit.findViewById(R.id.name)).setText("Wharf");
		save(points, started, edit);
		saved = stored("pointdb", shops, "Wharf");
		assertEquals("wharf1.jpg", saved.imagesList);
		// The notes after a rename-only save are kept so that a later save with no changes can be
		// compared against them exactly.
		String notes = saved.desc;
		TestSupport.contextItem(points, 2, MENU_EDIT);
		started = shadowOf(points).getNextStartedActivityForResult();
		edit = TestSupport.follow(started, EditPointTest.class);
		// The field is trimmed before comparing, so surrounding whitespace in it does not matter.
		assertEquals("Circular Quay", ((EditText)edit.findViewById(R.id.notes)).getText().toString().trim());
		save(points, started, edit);
		assertEquals(notes, stored("pointdb", shops, "Wharf").desc);
	}

	/** Saves the edit screen and hands its result back to the points list. */
	private static void save(ViewPoints points, ShadowActivity.IntentForResult started, EditPointTest edit) {
		edit.findViewById(R.id.save).performClick();
		// The result is handed back only once the edit screen is finishing, so it carries the
		// saved result code and intent; waitFor gives up after ten seconds.
		TestSupport.waitFor(edit::isFinishing);
		TestSupport.returnResult(points, started, edit);
	}

	@Test
	public void detailsAndShowOnMap() {
		TestSupport.addDatabase("pointdb", "Shops", "Bakery", 47.5, 8.25);
		MainActivity main = TestSupport.start().get();
		ViewTracks list = TestSupport.open(main, "Point databases", ViewTracks.class);
		TestSupport.contextItem(list, 0, 10);
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		ViewPoints points = TestSupport.follow(started, ViewPoints.class);

		TestSupport.contextItem(points, 0, MENU_VIEW_DETAILS);
		ViewHtml details = TestSupport.follow(shadowOf(points).getNextStartedActivityForResult(), ViewHtml.class);
		// The details HTML holds the name as a heading, the coordinates in degrees and minutes,
		// and a units word.
		String html = shadowOf((WebView)details.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h2>Bakery</h2>") && html.contains("N47 30.000 E8 15.000") && html.contains("Metres"));

		TestSupport.contextItem(points, 0, MENU_SHOWONMAP);
		// Show on map finishes the points screen. Relaying its result then finishes the list too,
		// and the engine is centred on the point.
		assertTrue(points.isFinishing());
		TestSupport.returnResult(list, started, points);
		assertTrue(list.isFinishing());
		ShadowNativeLib engine = Shadow.extract(list.nativeLib);
		assertEquals(47.5, engine.centerLat, 1e-5);
		assertEquals(8.25, engine.centerLng, 1e-5);
	}

	@Test
	public void addToRoutePutsThePointAtTheEndOfTheFollowedRoute() {
		TestSupport.addDatabase("route", "Trail", "p1", 1, 1, "p2", 2, 2);
		TestSupport.addDatabase("pointdb", "Shops", "Bakery", 47.5, 8.25);
		MainActivity main = TestSupport.start().get();
		ViewTracks routes = TestSupport.open(main, "Routes", ViewTracks.class);
		// A context entry on the first route is picked before Bakery is added; the final check
		// expects Bakery appended to Trail.
		TestSupport.contextItem(routes, 0, 2);

		ViewPoints shops = points(main, "Point databases", 0);
		TestSupport.contextItem(shops, 0, MENU_ADDTOROUTE);
		ShadowActivity.IntentForResult started = shadowOf(shops).getNextStartedActivityForResult();
		NewRouteDialog dialog = TestSupport.follow(started, NewRouteDialog.class);
		// Without the hasCurrentPosition extra the dialog offers three commands; with it, as in
		// the next test, it offers four.
		assertEquals(3, dialog.getListAdapter().getCount());
		dialog.findViewById(R.id.ok).performClick();
		// OK with no row checked here yields the addToCurrent command.
		assertEquals("addToCurrent", shadowOf(dialog).getResultIntent().getStringExtra("command"));
		TestSupport.returnResult(shops, started, dialog);

		// Reopening the route shows Bakery after p1 and p2, so the addition was stored.
		assertEquals(List.of("p1", "p2", "Bakery"), names(points(main, "Routes", 0)));
	}

	@Test
	public void newRouteDialogOffersEachCommand() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewRouteDialog.class).putExtra("hasCurrentPosition", true);
		NewRouteDialog dialog = Robolectric.buildActivity(NewRouteDialog.class, intent).setup().get();
		ListView list = dialog.getListView();
		assertEquals(4, list.getAdapter().getCount());
		// Checking row 1 turns the OK result into newRouteToSelected.
		list.setItemChecked(1, true);
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("newRouteToSelected", shadowOf(dialog).getResultIntent().getStringExtra("command"));

		dialog = Robolectric.buildActivity(NewRouteDialog.class, intent).setup().get();
		dialog.findViewById(R.id.cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
	}

	@Test
	public void moveUpAndDownChangeTheRouteOrderButNotPastItsEnds() {
		TestSupport.addDatabase("route", "Trail", "p1", 1, 1, "p2", 2, 2, "p3", 3, 3);
		MainActivity main = TestSupport.start().get();
		ViewPoints route = points(main, "Routes", 0);
		// Moving the last row up turns p1,p2,p3 into p1,p3,p2, and moving the first row down then
		// gives p3,p1,p2.
		TestSupport.contextItem(route, 2, MENU_MOVE_UP);
		assertEquals(List.of("p1", "p3", "p2"), names(route));
		TestSupport.contextItem(route, 0, MENU_MOVE_DOWN);
		assertEquals(List.of("p3", "p1", "p2"), names(route));
		// Moving the first row up and the last row down change nothing.
		TestSupport.contextItem(route, 0, MENU_MOVE_UP);
		TestSupport.contextItem(route, 2, MENU_MOVE_DOWN);
		assertEquals(List.of("p3", "p1", "p2"), names(route));
		// The route reopened from the menu keeps the new order, so the moves were stored.
		assertEquals(List.of("p3", "p1", "p2"), names(points(main, "Routes", 0)));
	}

	@Test
	public void deleteOneAndSeveralPoints() {
		TestSupport.addDatabase("pointdb", "Shops", "a", 1, 1, "b", 2, 2, "c", 3, 3, "d", 4, 4);
		MainActivity main = TestSupport.start().get();
		ViewPoints points = points(main, "Point databases", 0);
		TestSupport.contextItem(points, 1, MENU_DELETE);
		// Deletion is waited on by row count, since the list refreshes only after the change is
		// made.
		TestSupport.waitFor(() -> points.getListAdapter().getCount() == 3);
		assertEquals(List.of("a", "c", "d"), names(points));

		// In bulk mode, rows 0 and 2 of a,c,d are a and d, so deleting the checked rows leaves
		// only c.
		points.findViewById(R.id.bulkEdit).performClick();
		TestSupport.row(points, 0).findViewById(R.id.bulkCheck).performClick();
		TestSupport.row(points, 2).findViewById(R.id.bulkCheck).performClick();
		points.findViewById(R.id.deleteComment).performClick();
		TestSupport.waitFor(() -> points.getListAdapter().getCount() == 1);
		assertEquals(List.of("c"), names(points));
		assertEquals(List.of("c"), names(points(main, "Point databases", 0)));
	}

	/** The engine walks a list's points one by one and stays on the first or last at its ends. */
	@Test
	public void seekingStopsAtBothEndsOfAPointList() {
		Context ctx = RuntimeEnvironment.getApplication();
		String trail = TestSupport.addDatabase("route", "Trail", "p1", 1, 1, "p2", 2, 2);
		PathAwayDB db = new PathAwayDB(ctx);
		DBInfoType info = db.openSortedByName(ctx, trail, 0, 2);
		// Each seek returns 0 when it moves and -1 when it is already at an end. At an end the
		// cursor stays on the first or last point, as the name checks show.
		assertEquals(0, db.seekPointFirst(ctx, info));
		assertEquals(-1, db.seekPointPrev(ctx, info));
		assertEquals("p1", db.getPointName(info.ptCursor));
		assertEquals(0, db.seekPointNext(ctx, info));
		assertEquals(-1, db.seekPointNext(ctx, info));
		assertEquals("p2", db.getPointName(info.ptCursor));
		assertEquals(0, db.seekPointPrev(ctx, info));
		assertEquals("p1", db.getPointName(info.ptCursor));
		// The DBInfoType opened above is closed here.
		db.closeDB(ctx, info);
	}
}
