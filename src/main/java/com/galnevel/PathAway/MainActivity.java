package com.galnevel.PathAway;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher. It registers itself with the engine, starts it and opens the top-level screens
 * from its options menu.
 */
public class MainActivity extends Activity {

	NativeLib nativeLib;

	/** Per menu entry: its title, the screen it opens, the "dbType" extra and the request code. */
	private static final Object[][] MENU_ENTRIES = {
		{R.string.tracksstring, ViewTracks.class, "track", Globals.ACTIVITY_TRACKS},
		{R.string.routesstring, ViewTracks.class, "route", Globals.ACTIVITY_TRACKS},
		{R.string.pointdatabasesstring, ViewTracks.class, "pointdb", Globals.ACTIVITY_POINTS},
		{R.string.mapsstring, ViewTracks.class, "map", Globals.ACTIVITY_MAPS},
		{R.string.pw57webmapsstring, WebMapsSettings.class, null, Globals.ACTIVITY_WEBMAPS},
		{R.string.pw42gpslogsettingsbutton, Settings.class, null, Globals.ACTIVITY_SETTINGS},
		{R.string.newtripform, ResetTripDialog.class, null, Globals.ACTIVITY_RESETTRIP},
		{R.string.pw56helpstring, ViewHelp.class, null, Globals.ACTIVITY_HELP},
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nativeLib = ((PathAwayApp)getApplicationContext()).getNativeLib();
		nativeLib.setActiveActivity(this);
		nativeLib.initJNIMethods(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		nativeLib.startApplication(this, dm.widthPixels, dm.heightPixels);
		if (!nativeLib.isRegistered()) {
			startActivityForResult(new Intent(this, TrialDialog.class), Globals.ACTIVITY_TRIAL);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Globals.ACTIVITY_TRIAL && resultCode == RESULT_OK && data != null) {
			String result = data.getStringExtra("result");
			if ("Purchase".equals(result)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Globals.getPurchaseURL(this)));
				startActivityForResult(intent, Globals.ACTIVITY_PURCHASE);
			} else if ("Register".equals(result)) {
				startActivityForResult(new Intent(this, RegisterDialog.class), Globals.ACTIVITY_REGISTRATION);
			}
		}
	}

	/** Hands every finished HTTP request straight to the engine. */
	final Handler httpHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof HttpGetFileInfo) {
				HttpGetFileInfo info = (HttpGetFileInfo)msg.obj;
				nativeLib.httpRequestCompleted(info.err, info.urlAddress, info.outFileName);
			} else if (msg.obj instanceof HttpGetStringInfo) {
				HttpGetStringInfo info = (HttpGetStringInfo)msg.obj;
				nativeLib.httpStringRequestCompleted(info.err, info.urlAddress, info.outString, info.idRef);
			}
		}
	};

	/** Called by the engine: downloads url into fileName. */
	public void httpGetToFile(String url, String fileName) {
		new HttpGetToFile(httpHandler, url, fileName).start();
	}

	/** Called by the engine: fetches url as text; idRef comes back with the result. */
	public void httpGetToString(String url, int idRef) {
		new HttpGetToString(httpHandler, url, idRef).start();
	}

	/** Called by the engine: posts postString to url and fetches the reply as text. */
	public void httpPostToString(String url, String postString, int idRef) {
		new HttpPostToString(httpHandler, url, postString, idRef).start();
	}

	@Override
	protected void onDestroy() {
		nativeLib.stopApplication();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < MENU_ENTRIES.length; i++) {
			menu.add(0, i, i, (Integer)MENU_ENTRIES[i][0]);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Object[] entry = MENU_ENTRIES[item.getItemId()];
		Intent intent = new Intent(this, (Class<?>)entry[1]);
		if (entry[2] != null) intent.putExtra("dbType", (String)entry[2]);
		startActivityForResult(intent, (Integer)entry[3]);
		return true;
	}
}
