/*
 * Starts the app as the launcher would and checks that the native engine runs for the lifetime of
 * MainActivity. It prints the main screen's title and options menu, then follows the Help entry to
 * a web view that loads the bundled manual asset.
 */
package com.galnevel.PathAway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/** The app's start as the host does it; it prints the main screen's title and menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void mainScreenStartsEngineAndOpensHelp() throws Exception {
		ActivityController<MainActivity> controller = TestSupport.start();
		MainActivity main = controller.get();
		assertTrue(main.getApplication() instanceof PathAwayApp);
		ShadowNativeLib engine = Shadow.extract(main.nativeLib);
		assertTrue(engine.started);

		Menu menu = TestSupport.optionsMenu(main);
		// The title and menu entries are printed for the test's output and are not asserted.
		System.out.println("Main screen: " + main.getTitle());
		for (int i = 0; i < menu.size(); i++) System.out.println("  menu: " + menu.getItem(i).getTitle());

		ShadowActivity.IntentForResult help = TestSupport.clickMenu(main, "Help");
		assertEquals(ViewHelp.class.getName(), help.intent.getComponent().getClassName());
		assertEquals(Globals.ACTIVITY_HELP, help.requestCode);
		ViewHelp helpScreen = Robolectric.buildActivity(ViewHelp.class, help.intent).setup().get();
		WebView web = helpScreen.findViewById(R.id.webView);
		assertEquals("file:///android_asset/manual/PW5EXPAndroidManual.html", shadowOf(web).getLastLoadedUrl());
		// Reading the asset itself shows that the loaded URL names a manual bundled with the app.
		assertTrue(TestSupport.asset(helpScreen, "manual/PW5EXPAndroidManual.html").contains("Tracks"));

		controller.destroy();
		// Destroying MainActivity stops the engine it started.
		assertTrue(!engine.started);
	}
}
