/*
 * Robolectric tests that launch FileDialog with its start extras over a temporary folder, read
 * rows back from each adapter item's "key" entry, tap rows by name and check the result code and
 * RESULT_PATH. The last test starts ExportFormatDialog, runs FileDialog on the chooser intent it
 * starts and hands that result back by hand.
 */
package com.galnevel.PathAway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The file chooser in both modes, and the export format dialog that uses it. */
@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	File folder;

	@Before
	public void makeFolder() throws Exception {
		folder = tmp.newFolder("exports");
		new File(folder, "sub").mkdir();
		new File(folder, "sub/a.gpx").createNewFile();
		new File(folder, "b.txt").createNewFile();
	}

	private FileDialog open(String path, String file, int mode) {
		// Extra keys are written as literals and must match START_PATH, START_FILE and
		// SELECTION_MODE in FileDialog.
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.galnevel.PathAway", FileDialog.class.getName());
		intent.putExtra("START_PATH", path).putExtra("START_FILE", file).putExtra("SELECTION_MODE", mode);
		return Robolectric.buildActivity(FileDialog.class, intent).setup().get();
	}

	private static String row(ListView list, int position) {
		// Each adapter item is the map built by FileDialog.addItem; "key" holds the row's
		// displayed name.
		return (String)((Map<?, ?>)list.getAdapter().getItem(position)).get("key");
	}

	private static void tap(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row(list, i).equals(name)) {
				// Clicks through a row view made by the adapter, which reaches onListItemClick
				// with that position.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// Reached when the name isn't among the current rows, for example a folder written without
		// its trailing "/".
		throw new AssertionError("no row " + name);
	}

	private static String resultPath(Activity dialog) {
		// Asserts RESULT_OK first, so a cancelled dialog fails here instead of yielding a null
		// path.
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		return shadowOf(dialog).getResultIntent().getStringExtra("RESULT_PATH");
	}

	@Test
	public void openModeListsFoldersThenFilesAndReturnsTheTappedFile() {
		FileDialog dialog = open(folder.getPath(), null, SelectionMode.MODE_OPEN);
		ListView list = dialog.getListView();
		// Order is ".." first, then folders with a trailing "/", then files.
		assertEquals("..", row(list, 0));
		assertEquals("sub/", row(list, 1));
		assertEquals("b.txt", row(list, 2));
		assertTrue(((TextView)dialog.findViewById(R.id.path)).getText().toString().endsWith(folder.getPath()));

		tap(list, "sub/");
		// After entering sub, the list shows that folder, so a.gpx is now a row; tapping it
		// enables Select.
		tap(list, "a.gpx");
		dialog.findViewById(R.id.fdButtonSelect).performClick();
		assertEquals(new File(folder, "sub/a.gpx").getPath(), resultPath(dialog));
	}

	@Test
	public void createModeReturnsFolderAndTypedName() {
		FileDialog dialog = open(folder.getPath(), "hike", SelectionMode.MODE_CREATE);
		assertEquals("hike", ((EditText)dialog.findViewById(R.id.fdEditTextFile)).getText().toString());
		tap(dialog.getListView(), "sub/");
		dialog.findViewById(R.id.fdButtonCreate).performClick();
		// Create joins the current folder, here the subfolder just entered, with the typed name.
		assertEquals(folder.getPath() + "/sub/hike", resultPath(dialog));
	}

	@Test
	public void emptyNameAndUnreadableFolderAreRefused() {
		// A start path that doesn't exist gives a cant_read_folder toast and falls back to the
		// root listing.
		FileDialog dialog = open(new File(folder, "missing").getPath(), "", SelectionMode.MODE_CREATE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(dialog.getString(R.string.cant_read_folder)));
		// The name is empty, so Create sets an error on the field and the dialog stays open.
		dialog.findViewById(R.id.fdButtonCreate).performClick();
		assertFalse(dialog.isFinishing());
		assertNotNull(((EditText)dialog.findViewById(R.id.fdEditTextFile)).getError());

		dialog.findViewById(R.id.fdButtonCancel).performClick();
		assertTrue(dialog.isFinishing());
		// Cancel leaves the cancelled result that onCreate set first.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
	}

	@Test
	public void exportFormatTakesFolderAndNameFromTheChooser() {
		Intent start = new Intent().setClassName("com.galnevel.PathAway", ExportFormatDialog.class.getName());
		start.putExtra("folder", "/sdcard").putExtra("name", "Track1").putExtra("format", "kml");
		ExportFormatDialog export = Robolectric.buildActivity(ExportFormatDialog.class, start).setup().get();
		// A format extra of "kml" preselects the KML entry in the spinner.
		assertEquals("KML", ((Spinner)export.findViewById(R.id.fileformatlist)).getSelectedItem());

		export.findViewById(R.id.select).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(export).getNextStartedActivityForResult();
		assertEquals(FileDialog.class.getName(), chooser.intent.getComponent().getClassName());
		// The chooser is started in create mode; its start path is replaced with the test folder
		// before FileDialog runs on the same intent.
		assertEquals(SelectionMode.MODE_CREATE, chooser.intent.getIntExtra("SELECTION_MODE", -1));
		chooser.intent.putExtra("START_PATH", folder.getPath());
		FileDialog dialog = Robolectric.buildActivity(FileDialog.class, chooser.intent).setup().get();
		((EditText)dialog.findViewById(R.id.fdEditTextFile)).setText("walk.kml");
		dialog.findViewById(R.id.fdButtonCreate).performClick();
		shadowOf(export).receiveResult(chooser.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

		export.findViewById(R.id.ok).performClick();
		Intent result = shadowOf(export).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(export).getResultCode());
		assertEquals("kml", result.getStringExtra("format"));
		assertEquals(folder.getPath(), result.getStringExtra("folder"));
		// The chosen path comes back split into folder and name, with the ".kml" extension dropped
		// from walk.kml.
		assertEquals("walk", result.getStringExtra("name"));

		ExportFormatDialog cancelled = Robolectric.buildActivity(ExportFormatDialog.class, start).setup().get();
		cancelled.findViewById(R.id.cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		// Cancelling sets RESULT_CANCELED with no result intent.
		assertNull(shadowOf(cancelled).getResultIntent());
	}
}
