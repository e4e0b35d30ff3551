/*
 * Robolectric tests that drive the database lists from the main menu through TestSupport helpers.
 * They seed databases, open each list by menu title and wait until every row's summary line is
 * filled, then act through context menu items, the new and bulk edit buttons, and the detail,
 * edit, icon and export screens started for a result. Results are handed back with
 * TestSupport.returnResult or receiveResult, and the list is waited on again after each change
 * because summaries are filled in later.
 */
package com.galnevel.PathAway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The lists of tracks, routes, point databases and maps, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseListTest {

	/**
	 * Context menu item ids as the list handles them; the gaps are ids these tests don't use.
	 */
	static final int MENU_VIEW_DETAILS = 1, MENU_FOLLOW_FORWARD = 2, MENU_FOLLOW_REVERSE = 3, MENU_ACTIVATE = 5,
			MENU_DELETE = 6, MENU_EXPORT = 7, MENU_EDIT_DETAILS = 9, MENU_SHOW = 11;

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Opens a list from the main menu by its title and returns only once every row has a summary,
	 * so row text read right after is settled.
	 */
	private static ViewTracks list(MainActivity main, String title) {
		ViewTracks list = TestSupport.open(main, title, ViewTracks.class);
		waitForSummaries(list);
		return list;
	}

	/**
	 * Polls until no row's timeLabel is empty; an empty list satisfies it at once.
	 */
	private static void waitForSummaries(ViewTracks list) {
		TestSupport.waitFor(() -> {
			for (int i = 0; i < list.getListAdapter().getCount(); i++) {
				if (TestSupport.rowText(list, i, R.id.timeLabel).isEmpty()) return false;
			}
			return true;
		});
	}

	private static String title(ViewTracks list, int position) {
		return TestSupport.rowText(list, position, R.id.postTitle);
	}

	/**
	 * Follows the started edit screen and types the name without saving, so a test can change more
	 * fields first.
	 */
	private static EditDBInfo edit(ViewTracks list, ShadowActivity.IntentForResult started, String name) {
		EditDBInfo edit = TestSupport.follow(started, EditDBInfo.class);
		((EditText)edit.findViewById(R.id.name)).setText(name);
		return edit;
	}

	/**
	 * Clicking save finishes the edit screen; its result is then fed back to the list, and the
	 * list is waited on so the row titles reflect the save.
	 */
	private static void save(ViewTracks list, ShadowActivity.IntentForResult started, EditDBInfo edit) {
		edit.findViewById(R.id.save).performClick();
		TestSupport.waitFor(edit::isFinishing);
		TestSupport.returnResult(list, started, edit);
		waitForSummaries(list);
	}

	@Test
	public void listsShowPointCountsAndMarkers() {
		// Each point is a name followed by latitude and longitude, so Hike gets two points and the
		// other databases one each.
		TestSupport.addDatabase("track", "Hike", "a", 1, 2, "b", 1.1, 2.1);
		TestSupport.addDatabase("track", "Walk", "c", 1, 2);
		TestSupport.addDatabase("route", "Trail", "d", 1, 2);
		TestSupport.addDatabase("pointdb", "Shops", "e", 1, 2);
		MainActivity main = TestSupport.start().get();

		ViewTracks tracks = list(main, "Tracks");
		assertEquals("Tracks", tracks.getTitle());
		assertEquals(2, tracks.getListAdapter().getCount());
		// Tracks appear as Hike then Walk, each with its point count at the end of the summary.
		assertTrue(TestSupport.rowText(tracks, 0, R.id.timeLabel).endsWith(" - 2 pts"));
		assertTrue(TestSupport.rowText(tracks, 1, R.id.timeLabel).endsWith(" - 1 pts"));
		TestSupport.contextItem(tracks, 0, MENU_FOLLOW_FORWARD);
		TestSupport.contextItem(tracks, 1, MENU_ACTIVATE);
		// Following forward marks a row with (>>), reverse with (<<) and activating with (*); the
		// marker follows the name after a space, which is why unmarked titles end in a space.
		assertEquals("Hike (>>)", title(tracks, 0));
		assertEquals("Walk (*)", title(tracks, 1));
		TestSupport.contextItem(tracks, 0, MENU_FOLLOW_REVERSE);
		// Following the same track in reverse replaces its forward marker rather than adding a
		// second one.
		assertEquals("Hike (<<)", title(tracks, 0));

		ViewTracks routes = list(main, "Routes");
		assertEquals("Trail ", title(routes, 0));
		TestSupport.contextItem(routes, 0, MENU_VIEW_DETAILS);
		ViewHtml details = TestSupport.follow(shadowOf(routes).getNextStartedActivityForResult(), ViewHtml.class);
		// The details screen's HTML is read from the last data loaded into its WebView.
		String html = shadowOf((android.webkit.WebView)details.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Trail") && html.contains("1 points"));

		ViewTracks pointdbs = list(main, "Point databases");
		assertEquals("Shops ", title(pointdbs, 0));
		TestSupport.contextItem(pointdbs, 0, MENU_EDIT_DETAILS);
		ShadowActivity.IntentForResult started = shadowOf(pointdbs).getNextStartedActivityForResult();
		EditDBInfo edit = edit(pointdbs, started, "Shops");
		((CheckBox)edit.findViewById(R.id.storenewpointshere)).setChecked(true);
		save(pointdbs, started, edit);
		assertEquals("Shops (*)", title(pointdbs, 0));
	}

	@Test
	public void newDatabaseTakesTheEditedNameAndIcon() {
		MainActivity main = TestSupport.start().get();
		ViewTracks routes = list(main, "Routes");
		routes.findViewById(R.id.newDatabase).performClick();
		ShadowActivity.IntentForResult started = shadowOf(routes).getNextStartedActivityForResult();
		// A new database is offered a default name made from the Routes type folder and a numbered
		// name.
		assertTrue(started.intent.getStringExtra("name").endsWith("/Routes/Route 1"));

		EditDBInfo edit = edit(routes, started, "");
		edit.findViewById(R.id.save).performClick();
		TestSupport.idle();
		// An empty name raises an alert and keeps the edit screen open.
		assertEquals("Database name required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(edit.isFinishing());

		((EditText)edit.findViewById(R.id.name)).setText("Coast");
		edit.findViewById(R.id.selectIconButton).performClick();
		ShadowActivity.IntentForResult iconPick = shadowOf(edit).getNextStartedActivityForResult();
		SelectIcon icons = TestSupport.follow(iconPick, SelectIcon.class);
		// The icon row is found with Util.getActivityIndex, so the test clicks the row the app
		// maps to that activity.
		int hiking = Util.getActivityIndex("Hike");
		icons.getListView().performItemClick(TestSupport.row(icons, hiking), hiking, hiking);
		icons.findViewById(R.id.doneButton).performClick();
		TestSupport.returnResult(edit, iconPick, icons);
		// The chosen icon shows as a label in the edit screen; after saving, the row's avatar
		// comes from the matching drawable.
		assertEquals("Hiking", ((TextView)edit.findViewById(R.id.icon)).getText().toString());
		save(routes, started, edit);

		assertEquals(1, routes.getListAdapter().getCount());
		assertEquals("Coast ", title(routes, 0));
		ImageView avatar = TestSupport.row(routes, 0).findViewById(R.id.avatar);
		assertEquals(R.drawable.activities_hiking, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void deleteOneAndBulkDeleteRemoveTheRightRows() {
		for (String name : new String[] { "A", "B", "C", "D" }) TestSupport.addDatabase("track", name, name + "1", 1, 2);
		MainActivity main = TestSupport.start().get();
		ViewTracks tracks = list(main, "Tracks");

		// Deleting row 1 removes B from the list and from the database store.
		TestSupport.contextItem(tracks, 1, MENU_DELETE);
		waitForSummaries(tracks);
		assertEquals(3, tracks.getListAdapter().getCount());
		assertNull(new PathAwayDB(tracks).getDBInfo(tracks, new File(ShadowNativeLib.typeFolder("track"), "B").getPath()));

		// Bulk edit gives each row a checkbox; ticking rows 0 and 2 of A, C, D and deleting leaves
		// only C.
		tracks.findViewById(R.id.bulkEdit).performClick();
		TestSupport.row(tracks, 0).findViewById(R.id.bulkCheck).performClick();
		TestSupport.row(tracks, 2).findViewById(R.id.bulkCheck).performClick();
		tracks.findViewById(R.id.deleteComment).performClick();
		TestSupport.idle();
		waitForSummaries(tracks);
		assertEquals(1, tracks.getListAdapter().getCount());
		assertEquals("C ", title(tracks, 0));
	}

	@Test
	public void exportWritesTheRouteAsGpx() throws Exception {
		TestSupport.addDatabase("route", "Trail", "Start", 47.5, 8.25, "Summit", 47.75, 8.5);
		MainActivity main = TestSupport.start().get();
		ViewTracks routes = list(main, "Routes");
		TestSupport.contextItem(routes, 0, MENU_EXPORT);
		ShadowActivity.IntentForResult started = shadowOf(routes).getNextStartedActivityForResult();
		assertEquals(ExportFormatDialog.class.getName(), started.intent.getComponent().getClassName());

		Intent chosen = new Intent().putExtra("folder", tmp.getRoot().getPath()).putExtra("format", "gpx").putExtra("name", "trail");
		// The export format dialog is skipped by feeding its result straight to the list, with
		// folder, format and name as that dialog returns them.
		shadowOf(routes).receiveResult(started.intent, android.app.Activity.RESULT_OK, chosen);
		TestSupport.idle();
		String gpx = new String(Files.readAllBytes(new File(tmp.getRoot(), "trail.gpx").toPath()), "UTF-8");
		// Coordinates are written with six decimals, so 47.5 appears as 47.500000.
		assertTrue(gpx.contains("<rtept lat=\"47.500000\" lon=\"8.250000\">") && gpx.contains("<name>Summit</name>"));
		assertEquals("Completed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// A second export into a folder that doesn't exist must end in an Error alert and leave no
		// engine message waiting.
		chosen.putExtra("folder", new File(tmp.getRoot(), "missing").getPath());
		shadowOf(routes).receiveResult(started.intent, android.app.Activity.RESULT_OK, chosen);
		TestSupport.idle();
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(failed).getTitle().toString());
		assertFalse(routes.nativeLib.isMessageWaiting());
	}

	@Test
	public void mapRowShowsItsSizeAndShowsOnMap() throws Exception {
		File maps = ShadowNativeLib.typeFolder("map");
		maps.mkdirs();
		// A 2500 byte map file is expected to show as "2 kb" in its summary.
		try (FileOutputStream out = new FileOutputStream(new File(maps, "valley.pwm"))) { out.write(new byte[2500]); }
		MainActivity main = TestSupport.start().get();
		ViewTracks list = list(main, "Maps");
		assertEquals("valley ", title(list, 0));
		assertEquals("2 kb", TestSupport.rowText(list, 0, R.id.timeLabel));

		// Show finishes the list and passes the map's full file path to the engine, which the
		// shadow records as shownName.
		TestSupport.contextItem(list, 0, MENU_SHOW);
		assertTrue(list.isFinishing());
		ShadowNativeLib engine = Shadow.extract(list.nativeLib);
		assertEquals(new File(maps, "valley.pwm").getPath(), engine.shownName);
	}
}
