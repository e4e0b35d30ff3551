/*
 * Drives the web map settings screens under Robolectric and checks what reaches the native engine,
 * read back through ShadowNativeLib. Each test first starts MainActivity with TestSupport.start(),
 * and only then opens a screen, either from the "Web maps" menu item or built directly. Values set
 * on a screen are checked on the engine only after its controller has been paused, stopped and
 * destroyed. Screens are then reopened to check that the stored source and type show again. Other
 * tests cover the cache dialog and the account dialog.
 */
package com.galnevel.PathAway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/** The web map screens: source and type, the offline cache and the map service account. */
@RunWith(RobolectricTestRunner.class)
public class WebMapsTest {

	@Test
	public void sourceAndTypeReachTheEngineAndShowWhenTheScreenOpensAgain() {
		MainActivity main = TestSupport.start().get();
		ActivityController<WebMapsSettings> controller =
				Robolectric.buildActivity(WebMapsSettings.class, TestSupport.clickMenu(main, "Web maps").intent).setup();
		WebMapsSettings screen = controller.get();
		TestSupport.choose(screen, "webmapType", "1");
		assertEquals("Satellite", TestSupport.summary(screen, "webmapType"));
		// Switching the source swaps the type list: source 1 offers four types, and the type
		// summary changes from "Satellite" to "Topo".
		TestSupport.choose(screen, "webmapSource", "1");
		ListPreference types = (ListPreference)screen.findPreference("webmapType");
		assertEquals(4, types.getEntries().length);
		assertEquals("Topo", TestSupport.summary(screen, "webmapType"));
		TestSupport.choose(screen, "webmapType", "3");
		TestSupport.click(screen, "download_preference");
		// The screen is closed before the engine is read, so the asserts below see the state after
		// the screen has been closed.
		controller.pause().stop().destroy();

		// Shadow.extract returns the ShadowNativeLib behind main's NativeLib, so its fields can be
		// read directly.
		ShadowNativeLib engine = Shadow.extract(main.nativeLib);
		assertEquals(1, engine.webMapSource);
		assertEquals(3, engine.webMapType);
		assertEquals(1, engine.webMapDownloadState);

		WebMapsSettings again = TestSupport.open(main, "Web maps", WebMapsSettings.class);
		assertEquals("TerraServer", TestSupport.summary(again, "webmapSource"));
		assertEquals("Aerial photo (colour)", TestSupport.summary(again, "webmapType"));
		assertTrue(TestSupport.checked(again, "download_preference"));

		// GeneralSettings carries the same webmapSource and webmapType keys. Source 2 has only
		// "Map", so once the screen closes the engine holds type 0 rather than the earlier type 3.
		ActivityController<GeneralSettings> general = Robolectric.buildActivity(GeneralSettings.class).setup();
		((ListPreference)general.get().findPreference("webmapSource")).setValue("2");
		assertArrayEquals(new CharSequence[] { "Map" }, ((ListPreference)general.get().findPreference("webmapType")).getEntries());
		general.pause().stop().destroy();
		assertEquals(2, engine.webMapSource);
		assertEquals(0, engine.webMapType);
	}

	@Test
	public void inEdition35TheSourcesAfterXTraverseGetTheirOwnTypes() {
		MainActivity main = TestSupport.start().get();
		// Globals.edition is static and outlives this test, so it is saved here and restored in
		// the finally block.
		int edition = Globals.edition;
		Globals.edition = Globals.EDITION_PRO;
		try {
			WebMapsSettings screen = TestSupport.open(main, "Web maps", WebMapsSettings.class);
			TestSupport.choose(screen, "webmapSource", "7");
			assertEquals("NRC Topo", TestSupport.summary(screen, "webmapSource"));
			assertEquals("Topo", TestSupport.summary(screen, "webmapType"));
			TestSupport.choose(screen, "webmapSource", "8");
			assertEquals("Aero", TestSupport.summary(screen, "webmapType"));
		} finally {
			Globals.edition = edition;
		}
	}

	@Test
	public void aStoredTypeThatTheSourceLacksShowsItsFirstType() {
		MainActivity main = TestSupport.start().get();
		// Source 2 offers a single type, so the stored type 2 does not exist for it. All three
		// screens must then fall back to that source's first entry.
		main.nativeLib.setWebMapSource(2, 2, 0, 1);
		assertEquals("Map", TestSupport.summary(TestSupport.open(main, "Web maps", WebMapsSettings.class), "webmapType"));
		assertEquals("Map", TestSupport.summary(Robolectric.buildActivity(WebMapsSettingsPro.class).setup().get(), "webmapType"));
		assertEquals("Map", TestSupport.summary(Robolectric.buildActivity(GeneralSettings.class).setup().get(), "webmapType"));
	}

	@Test
	public void clearingTheCacheEmptiesTheFolderAndKeepsIt() throws Exception {
		MainActivity main = TestSupport.start().get();
		File cache = new File(main.nativeLib.getWebMapsFolder());
		new File(cache, "google/12").mkdirs();
		new File(cache, "google/12/tile.png").createNewFile();
		new File(cache, "index.dat").createNewFile();

		WebMapsSettings screen = TestSupport.open(main, "Web maps", WebMapsSettings.class);
		TestSupport.click(screen, "manageCache");
		WebMapsCacheDialog dialog = TestSupport.follow(shadowOf(screen).getNextStartedActivityForResult(), WebMapsCacheDialog.class);
		dialog.findViewById(R.id.clearcache).performClick();
		// Clearing shows a ProgressDialog before the result dialog, so the wait only ends once the
		// latest dialog is not a ProgressDialog.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cache cleared", shadowOf(done).getMessage().toString());
		assertTrue(cache.isDirectory());
		// The list must be empty, so the google/12 subfolder is removed as well as the files in
		// it.
		assertEquals(0, cache.list().length);
	}

	@Test
	public void accountDialogHandsNameAndPasswordToTheEngineOnSaveOnly() {
		MainActivity main = TestSupport.start().get();
		AccountLoginDialog cancelled = Robolectric.buildActivity(AccountLoginDialog.class).setup().get();
		((EditText)cancelled.findViewById(R.id.username)).setText("walker");
		// Cancel must leave the engine's account name at its initial empty value, even though a
		// name was typed.
		cancelled.findViewById(R.id.cancel).performClick();
		assertEquals("", main.nativeLib.getXTraverseAccountName());

		AccountLoginDialog saved = Robolectric.buildActivity(AccountLoginDialog.class).setup().get();
		((EditText)saved.findViewById(R.id.username)).setText("walker");
		((EditText)saved.findViewById(R.id.password)).setText("secret");
		saved.findViewById(R.id.save).performClick();
		assertEquals("walker", main.nativeLib.getXTraverseAccountName());
		assertEquals("secret", main.nativeLib.getXTraversePassword());
		Intent result = shadowOf(saved).getResultIntent();
		assertEquals("Save", result.getStringExtra("result"));
	}

	@Test
	public void choosingXTraverseInTheProScreenShowsTheAccountEntry() {
		// The engine is started without keeping the activity; the Pro screen below is built on its
		// own.
		TestSupport.start();
		WebMapsSettingsPro screen = Robolectric.buildActivity(WebMapsSettingsPro.class).setup().get();
		assertEquals(null, screen.findPreference("accountSettings"));
		TestSupport.choose(screen, "webmapSource", "4");
		assertNotNull(screen.findPreference("accountSettings"));
		assertEquals("No products found", TestSupport.summary(screen, "webmapType"));
		TestSupport.choose(screen, "webmapSource", "2");
		assertEquals(null, screen.findPreference("accountSettings"));
		// ShadowNativeLib.getXTraverseStatus only sets bits 0x04 and 0x08, so under it this bit is
		// never set.
		assertFalse((screen.nativeLib.getXTraverseStatus() & 0x01) != 0);
	}
}
