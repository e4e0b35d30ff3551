/*
 * Builds the web-map settings screen in code, seeding it from the native library's current web-map
 * state. It writes the chosen source and type back to that library when the activity stops. The
 * type choices depend on the source, so a real source change resets the type to its first entry
 * and rebuilds the type list. The change listener is attached only between onResume and onPause.
 * createPreferenceHierarchy, run from onCreate, is what sets nativeLib for onStop.
 */
package com.galnevel.PathAway;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

public class GeneralSettings extends PreferenceActivity implements
SharedPreferences.OnSharedPreferenceChangeListener {
	  /**
	   * Taken from the application object in createPreferenceHierarchy; onStop relies on it having
	   * been set there.
	   */
	  NativeLib nativeLib;
	  /**
	   * These four fields carry the web-map state from creation to onStop. Within this class, the
	   * download and cached-map flags are read at creation and written back unchanged.
	   */
	  int gDownloadMaps;
	  int gShowDownloadedMaps;
	  int gWebMapSource;
	  int gWebMapType;

	@Override
	protected void onResume() {
		super.onResume();
		PreferenceScreen ps = getPreferenceScreen();
		// Registering only while resumed means edits made on this screen reach
		// onSharedPreferenceChanged. The listener is removed again in onPause.
		ps.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PreferenceScreen ps = getPreferenceScreen();
		ps.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPreferenceScreen(createPreferenceHierarchy());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Entry values are the strings "0", "1" and so on, so parsing a value gives its list index
		// directly.
		if (key.equals("webmapSource")) {
			Log.e("WebMapsSettings","webmapSource changed");
			ListPreference listPrefSource = (ListPreference) getPreferenceScreen().findPreference("webmapSource");
			ListPreference listPrefType = (ListPreference) getPreferenceScreen().findPreference("webmapType");
			int webMapSource = Integer.parseInt(listPrefSource.getValue());
			// A callback carrying the source already held is ignored, so the type is reset only on
			// a real change. For example, switching from source 0 to source 2 sets type 0, and the
			// type list shrinks to one entry.
			if ( gWebMapSource != webMapSource ) {
				gWebMapType = 0;
				gWebMapSource = webMapSource;
				setTypeListItems(listPrefType, gWebMapSource, gWebMapType);
				listPrefSource.setSummary(listPrefSource.getEntry());
			    listPrefSource.setValueIndex(webMapSource);
			} 
		} else if (key.equals("webmapType")) {
			ListPreference listPrefType = (ListPreference) getPreferenceScreen().findPreference("webmapType");
			// The type value parses straight to an index that fits, because the type list's values
			// were generated for the current source.
			gWebMapType = Integer.parseInt(listPrefType.getValue());
			listPrefType.setSummary(listPrefType.getEntry());
		    listPrefType.setValueIndex(gWebMapType);
		}
	}

	/**
	 * Fills the type list for a source. A webMapType that is not below that source's entry count
	 * selects the first entry.
	 */
	private void setTypeListItems(ListPreference listPrefType, int webMapSource, int webMapType) {
		String[] listItemsType;
		int count;
		// The source index order matches the source list built in createPreferenceHierarchy.
		// Source 1 yields four types, sources 2 and 3 one each, and any other value, including 0,
		// gets the three-entry default.
		switch (webMapSource) {
			case 1:
				count = 4;
				listItemsType = new String[count];
				listItemsType[0] = getResources().getString(R.string.pw42topostring);
				listItemsType[1] = getResources().getString(R.string.pw42satellitestring);
				listItemsType[2] = getResources().getString(R.string.pw42aerialphotograystring);
				listItemsType[3] = getResources().getString(R.string.pw42aerialphotocolorstring);
				break;
			case 2:
				count = 1;
				listItemsType = new String[count];
				listItemsType[0] = getResources().getString(R.string.pw42mapstring);
				break;
			case 3:
				count = 1;				
				listItemsType = new String[count];
				listItemsType[0] = getResources().getString(R.string.pw42topostring);
				break;
			default: // Google
				count = 3;
				listItemsType = new String[count];
				listItemsType[0] = getResources().getString(R.string.pw42mapstring);
				listItemsType[1] = getResources().getString(R.string.pw42satellitestring);
				listItemsType[2] = getResources().getString(R.string.pw50terrainstring);
				break;
		}
		listPrefType.setEntries(listItemsType);
		String[] listTypeValues = new String[count];
		for (int i = 0; i < count; i++) {
			listTypeValues[i] = Integer.toString(i);
		}
		listPrefType.setEntryValues(listTypeValues);
		// Example: type 3 carried over to source 0 (count 3) becomes 0, which is then used for
		// both the summary and the stored value. Only the local parameter changes, not the
		// caller's field.
		if (webMapType >= count) webMapType = 0;
		listPrefType.setSummary(listItemsType[webMapType]);
		listPrefType.setValueIndex(webMapType);
}

	/*********************************************************************
	* Creates a hierarchy of Preferences.
	*
	* This is called when the Activity is first created.
	* @return the root of the preference hierarchy
	*********************************************************************/
	private PreferenceScreen createPreferenceHierarchy() {
		// Casts the application context, so the app must run under PathAwayApp. The native library
		// is told this activity is active before its web-map state is read.
		PathAwayApp appState = ((PathAwayApp)getApplicationContext());
    	nativeLib = appState.getNativeLib();
    	nativeLib.setActiveActivity(this);
    	gDownloadMaps = nativeLib.getWebMapDownloadState();
    	gShowDownloadedMaps = nativeLib.getWebMapShowCachedMapsState();
		gWebMapSource = nativeLib.getWebMapSource();
		gWebMapType = nativeLib.getWebMapType();
		
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		setTitle(R.string.pw57webmapsstring);
		// Inline preferences
		PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
		inlinePrefCat.setTitle("inline_preferences");
		root.addPreference(inlinePrefCat);
		CheckBoxPreference downloadPref = new CheckBoxPreference(this);
		downloadPref.setKey("download_preference");
		downloadPref.setTitle(R.string.pw42googleprefsdownloadcheckbox);
		downloadPref.setSummary("summary_toggle_preference");
		inlinePrefCat.addPreference(downloadPref);
		// Dialog based preferences
		PreferenceCategory dialogBasedPrefCat = new PreferenceCategory(this);
		dialogBasedPrefCat.setTitle("dialog_based_preferences");
		root.addPreference(dialogBasedPrefCat);
		// Edit text preference
		EditTextPreference editTextPref = new EditTextPreference(this);
		editTextPref.setDialogTitle("dialog_title_edittext_preference");
		editTextPref.setKey("edittext_preference");
		editTextPref.setTitle("title_edittext_preference");
		editTextPref.setSummary("summary_edittext_preference");
		dialogBasedPrefCat.addPreference(editTextPref);

		ListPreference listPref = new ListPreference(this);
		// The four source entries are indexed 0–3, and their values are those indexes written as
		// strings.
		int count = 4;
		String[] listItems = new String[count];
		listItems[0] = getResources().getString(R.string.pw42googlestring);
		listItems[1] = getResources().getString(R.string.pw42terraserverstring);
		listItems[2] = getResources().getString(R.string.pw50openstreetmapstring);
		listItems[3] = getResources().getString(R.string.pw55opencyclemapstring);
		listPref.setEntries(listItems);
		
		String[] listValues = new String[count];
		for (int i = 0; i < count; i++) {
			listValues[i] = Integer.toString(i);
		}
		listPref.setEntryValues(listValues);
		listPref.setDialogTitle(R.string.pw57webmapssourcestring);
		listPref.setKey("webmapSource");
		listPref.setTitle(R.string.pw57webmapssourcestring);
		// Indexes listItems with the source value from the native library, so that value must be
		// 0–3 or this throws.
		listPref.setSummary(listItems[gWebMapSource]);
		// This writes the value to the shared preferences. The change listener is registered only
		// in onResume, so no callback runs for it during creation.
		listPref.setValueIndex(gWebMapSource);
		dialogBasedPrefCat.addPreference(listPref);
		
		ListPreference listPrefType = new ListPreference(this);
		// Fills the type list for the initial source. A stored type beyond that source's range is
		// shown and selected as 0, while gWebMapType keeps its value until a change callback
		// arrives.
		setTypeListItems(listPrefType, gWebMapSource, gWebMapType);
		listPrefType.setDialogTitle(R.string.pw57webmapstypestring);
		listPrefType.setKey("webmapType");
		listPrefType.setTitle(R.string.pw57webmapstypestring);
		dialogBasedPrefCat.addPreference(listPrefType);
		
		// Launch preferences
		PreferenceCategory launchPrefCat = new PreferenceCategory(this);
		launchPrefCat.setTitle("launch_preferences");
		root.addPreference(launchPrefCat);
		// Screen preference
		PreferenceScreen screenPref = getPreferenceManager().createPreferenceScreen(this);
		screenPref.setKey("screen_preference");
		screenPref.setTitle("title_screen_preference");
		screenPref.setSummary("summary_screen_preference");
		launchPrefCat.addPreference(screenPref);
		// Checkbox preference on the nested screen
		CheckBoxPreference nextScreenCheckBoxPref = new CheckBoxPreference(this);
		nextScreenCheckBoxPref.setKey("next_screen_toggle_preference");
		nextScreenCheckBoxPref.setTitle("title_next_screen_toggle_preference");
		nextScreenCheckBoxPref.setSummary("summary_next_screen_toggle_preference");
		screenPref.addPreference(nextScreenCheckBoxPref);
		// Intent preference
		PreferenceScreen intentPref = getPreferenceManager().createPreferenceScreen(this);
		// Tapping this entry launches a web page viewer through ACTION_VIEW instead of opening a
		// dialog.
		intentPref.setIntent(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("http://www.android.com")));
		intentPref.setTitle("title_intent_preference");
		intentPref.setSummary("summary_intent_preference");
		launchPrefCat.addPreference(intentPref);
		// Preference attributes
		PreferenceCategory prefAttrsCat = new PreferenceCategory(this);
		prefAttrsCat.setTitle("preference_attributes");
		root.addPreference(prefAttrsCat);
		CheckBoxPreference parentCheckBoxPref = new CheckBoxPreference(this);
		parentCheckBoxPref.setTitle("title_parent_preference");
		parentCheckBoxPref.setSummary("summary_parent_preference");
		prefAttrsCat.addPreference(parentCheckBoxPref);
		return root;
	}

	@Override
	protected void onStop() {
		// Sends the current source and type, plus the two map flags read at creation, to the
		// native library before stopping. This is the only place the selection leaves this class.
		nativeLib.setWebMapSource(gWebMapSource, gWebMapType, gDownloadMaps, gShowDownloadedMaps);
		super.onStop();
	}

}
