/*
 * Builds a settings screen in code for web map downloading, caching and the map source and type.
 * No preference is persisted by Android. createPreferenceHierarchy loads four values from
 * NativeLib into fields, onPreferenceChange updates those fields as the user edits, and onStop
 * writes them all back in a single setWebMapSource call. The type list depends on the chosen
 * source, so setTypeListItems rebuilds it on creation and whenever the source changes. The Pro
 * edition inserts an extra source at list position 4, shifting later positions by one against the
 * WEBMAPSLIST constants.
 */
package com.galnevel.PathAway;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

public class WebMapsSettings extends PreferenceActivity implements OnPreferenceChangeListener {
    @SuppressWarnings("unused")
	private static final String TAG = "WebMapsSettings";
    
    /**
     * Each constant is a source's position in the non-Pro source list and a case in
     * setTypeListItems. WEBMAPSLIST_COUNT is the non-Pro list length.
     */
    private static final int WEBMAPSLIST_GOOGLE  =  0; 
    private static final int WEBMAPSLIST_TERRASERVER  =  1; 
    private static final int WEBMAPSLIST_OPENSTREETMAP  =  2;
    private static final int WEBMAPSLIST_OPENCYCLEMAP  =  3;
    private static final int WEBMAPSLIST_ArcGISUSATopo  =  4;
    private static final int WEBMAPSLIST_ArcGISWorldTopo  =  5; 
    private static final int WEBMAPSLIST_NRCTOPO  =  6; 
    private static final int WEBMAPSLIST_FAA  =  7; 
    private static final int WEBMAPSLIST_COUNT  =  8;
    
    private static final int DOWNLOADMAPS_XTRAVERSE  =  8;
    private static final int DOWNLOADMAPS_SDK  =  9;
    private static final int DOWNLOADMAPS_TRIMBLE  =  10;
    private static final int DOWNLOADMAPS_BING  =  11;
    
    /**
     * A working copy of the NativeLib settings. gDownloadMaps and gShowDownloadedMaps are bit
     * fields, and this screen only reads or changes bit 0 of each.
     */
    int gWebMapType;
    int gWebMapSource;
    int gDownloadMaps;
    int gShowDownloadedMaps;
   	NativeLib nativeLib;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // createPreferenceHierarchy must run here, because it is also where nativeLib and the four
        // fields get their values, and onStop relies on them.
        setPreferenceScreen(createPreferenceHierarchy());
        getPreferenceScreen().setOnPreferenceChangeListener(this);
 
    }

    /**
     * Converts the chosen list value to an int and uses it as an index into the entries to set the
     * summary. This works because every list here uses "0".."count-1" as entry values. A
     * non-numeric value would make parseInt throw.
     */
    private int setListSummaryChange (String key, Object newVal) {
	    ListPreference listPrefType = (ListPreference)getPreferenceScreen().findPreference(key);
	    
	    String newStr = newVal.toString();
	    int value = Integer.parseInt(newStr);
	    CharSequence[]  liststrs = listPrefType.getEntries();
	    listPrefType.setSummary(liststrs[value]);
	    return (value);	    	
    }

	/**
	 * Returning true lets the preference store the new value. False rejects it, so the widget
	 * keeps its old value.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    String key = preference.getKey();
        boolean preferenceChanged = true;

	    if( key.equals("webmapSource")){
	    	ListPreference listPrefType = (ListPreference)getPreferenceScreen().findPreference("webmapType");
	    	int newWebMapSource = setListSummaryChange (key, newValue);
	    	// Choosing a different source resets the type to its first entry and rebuilds the type
	    	// list. Choosing the same source again keeps the current type.
	    	if(gWebMapSource != newWebMapSource){
	    		gWebMapType = 0;
	    		gWebMapSource = newWebMapSource;
	    		setTypeListItems(listPrefType, gWebMapSource, gWebMapType);
	    	}
	    }
	    else if( key.equals("webmapType")){
	    	gWebMapType = setListSummaryChange (key, newValue);
	    }
	    else if(key.equals("download_preference")){
	        String newStr = newValue.toString();
	        boolean state = Boolean.parseBoolean(newStr);
	        if(state){
	        	// Only bit 0 changes. For example, 6 becomes 7 when checked, and 7 becomes 6 when
	        	// unchecked.
	        	gDownloadMaps |= 1;
	        }
	        else{
	        	gDownloadMaps &= ~1;
	        }	    	
	    }
	    else if(key.equals("offline_preference")){
	        String newStr = newValue.toString();
	        boolean state = Boolean.parseBoolean(newStr);
	        if(state){
	        	gShowDownloadedMaps |= 1;
	        }
	        else{
	        	gShowDownloadedMaps &= ~1;
	        }	    	
	    }
	    else if( key.equals("cache_size_preference")){
	    	// No preference with this key is created in createPreferenceHierarchy. If the branch
	    	// is reached, it shows a toast and rejects the change.
	    	Toast.makeText(this,"Not implemented",Toast.LENGTH_SHORT).show();
	    	preferenceChanged = false;
	    }
	    else {
	    	preferenceChanged = false;
	    }
	   return(preferenceChanged);
	}
	/**
	 * Sets the type entries for a source with values "0".."count-1". The summary and selection
	 * come from webMapType, or from the first entry when webMapType is not below count.
	 */
	private void setTypeListItems(ListPreference listPrefType, int webMapSource, int webMapType){
	   	String[] listItemsType;
	   	int count;
	   	
	   	// In the Pro edition XTraverse sits at position 4, so the sources after it are one position
	   	// further down than the WEBMAPSLIST constants.
	   	if(Globals.edition == Globals.EDITION_PRO && webMapSource > 4)
	   		webMapSource--;
  		// Traces: in the Pro edition, position 9 (FAA) becomes 8, which is not a case and so falls
  		// to default. Position 8 becomes 7, the FAA case. Position 4 stays 4 and gets the single
  		// topo entry. In the non-Pro edition, 7 selects FAA directly. Any unmatched value gets
  		// Google's three types.
  		switch(webMapSource){
  		case WEBMAPSLIST_TERRASERVER:
  			count = 4;
  		    listItemsType = new String[count];
  		    listItemsType[0] = getResources().getString(R.string.pw42topostring);
  		    listItemsType[1] = getResources().getString(R.string.pw42satellitestring);
  		    listItemsType[2] = getResources().getString(R.string.pw42aerialphotograystring);
  		    listItemsType[3] = getResources().getString(R.string.pw42aerialphotocolorstring);
  			break;
  		case WEBMAPSLIST_OPENSTREETMAP:
  			count = 1;
  		    listItemsType = new String[count];
  		    listItemsType[0] = getResources().getString(R.string.pw42mapstring);
  			break;
  		case WEBMAPSLIST_FAA:
  			count = 1;
  		    listItemsType = new String[count];
  		    listItemsType[0] = getResources().getString(R.string.pw59aerostring);
  			break;
  		case WEBMAPSLIST_OPENCYCLEMAP:
  		case WEBMAPSLIST_ArcGISUSATopo:
  		case WEBMAPSLIST_ArcGISWorldTopo:
  		case WEBMAPSLIST_NRCTOPO:
  			count = 1;
  		    listItemsType = new String[count];
  		    listItemsType[0] = getResources().getString(R.string.pw42topostring);
  			break;
  		default:
  		case WEBMAPSLIST_GOOGLE:
  			count = 3;
  		    listItemsType = new String[count];
  		    listItemsType[0] = getResources().getString(R.string.pw42mapstring);
  		    listItemsType[1] = getResources().getString(R.string.pw42satellitestring);
  		    listItemsType[2] = getResources().getString(R.string.pw50terrainstring);
  			break;
  		}

  		listPrefType.setEntries(listItemsType);
 		
 		// Entry values are the plain indices, which setListSummaryChange later parses back into an
 		// int.
 		String[] listTypeValues = new String[count];
 		// A type past the end of the list, such as TerraServer's fourth type under Google's three,
 		// falls back to the first entry.
 		if(webMapType >= count){
 	 		webMapType = 0; // Not offered by this source, default to its first type instead 
 	 	}
 		for (int i=0; i<count; i++) {
			listTypeValues[i] = Integer.toString(i);
		}
		// The list is marked non-persistent and given this activity as its listener, so its
		// changes are handled only in onPreferenceChange.
		listPrefType.setPersistent(false);
		listPrefType.setOnPreferenceChangeListener(this);
		listPrefType.setEntryValues(listTypeValues);
   		listPrefType.setSummary(listItemsType[webMapType]);
		listPrefType.setValueIndex(webMapType);
	}
	
    private PreferenceScreen createPreferenceHierarchy() {
	     PathAwayApp appState = ((PathAwayApp)getApplicationContext());
	     nativeLib = appState.getNativeLib();
		 nativeLib.setActiveActivity(this);

		 // Loaded before any preference is built, because the checkboxes and both lists are
		 // initialised from these fields.
		 gDownloadMaps = nativeLib.getWebMapDownloadState();
	     gShowDownloadedMaps = nativeLib.getWebMapShowCachedMapsState();
	     gWebMapSource = nativeLib.getWebMapSource();
	     gWebMapType =  nativeLib.getWebMapType();

    	 // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
    	 setTitle(R.string.pw57webmapsstring);

        // Inline preferences
        PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
        inlinePrefCat.setTitle(R.string.pw42gpslogsettingsbutton);
        inlinePrefCat.setPersistent(false);
        root.addPreference(inlinePrefCat);
        
        // Checkbox: Download maps to cache
        CheckBoxPreference downloadPref = new CheckBoxPreference(this);
        downloadPref.setKey("download_preference");
        downloadPref.setPersistent(false);
        downloadPref.setOnPreferenceChangeListener(this);
        downloadPref.setTitle(R.string.pw42googleprefsdownloadcheckbox);
        downloadPref.setSummary(R.string.pw42googleprefsdownloadcheckbox);
        // The box is checked when bit 0 is set. For example, 3 shows checked and 2 shows
        // unchecked.
        downloadPref.setChecked(((gDownloadMaps & 1) == 1));
        inlinePrefCat.addPreference(downloadPref);

        // CheckBox: Show previously downloaded maps
        CheckBoxPreference showOfflinePref = new CheckBoxPreference(this);
        showOfflinePref.setKey("offline_preference");
        showOfflinePref.setPersistent(false);
        showOfflinePref.setOnPreferenceChangeListener(this);
        showOfflinePref.setTitle(R.string.pw42googleprefsshowcheckbox);
        showOfflinePref.setSummary(R.string.pw42googleprefsshowcheckbox);
        showOfflinePref.setChecked(((gShowDownloadedMaps & 1) == 1));
        inlinePrefCat.addPreference(showOfflinePref);

        // Dialog based preferences
        PreferenceCategory dialogBasedPrefCat = new PreferenceCategory(this);
        dialogBasedPrefCat.setTitle(R.string.pw57webmapsformatstring);
        dialogBasedPrefCat.setPersistent(false);
        root.addPreference(dialogBasedPrefCat);
        
        // sources list:
		String[] listItems;
	   	// Eight sources, plus one extra in the Pro edition.
	   	int count = WEBMAPSLIST_COUNT;
        // The Pro edition adds the XTraverse entry, giving nine sources instead of eight.
        if(Globals.edition == Globals.EDITION_PRO)
        	count++;
        
        ListPreference listPref = new ListPreference(this);
	    listItems = new String[count];
	    int index = 0;
	    listItems[index++] = getResources().getString(R.string.pw42googlestring);
	    listItems[index++] = getResources().getString(R.string.pw42terraserverstring);
	    listItems[index++] = getResources().getString(R.string.pw50openstreetmapstring);
	    listItems[index++] = getResources().getString(R.string.pw55opencyclemapstring);
	    // This entry sits at index 4, so in the Pro edition every later source moves one position
	    // down from the WEBMAPSLIST constants.
	    if(Globals.edition == Globals.EDITION_PRO)
	    	listItems[index++] = getResources().getString(R.string.pw55xtraversestring);
	    listItems[index++] = getResources().getString(R.string.pw59arcgisusatopostring);
	    listItems[index++] = getResources().getString(R.string.pw59arcgisworldtopostring);
	    listItems[index++] = getResources().getString(R.string.pw59nrctopostring);
	    listItems[index++] =  getResources().getString(R.string.pw59faasectionalsstring);
	    listPref.setEntries(listItems);
	    
	    // The stored source is used directly as an index into the entries and as the selected
	    // value index, so it must be below count.
	    int selection = gWebMapSource;
		String[] listValues = new String[count];
		for (int i=0; i<count; i++) {
			listValues[i] = Integer.toString(i);
		}
		listPref.setEntryValues(listValues);
		listPref.setDialogTitle(R.string.pw57webmapssourcestring);
		listPref.setKey("webmapSource");
		listPref.setPersistent(false);
		listPref.setOnPreferenceChangeListener(this);
		listPref.setTitle(R.string.pw57webmapssourcestring);
   		listPref.setSummary(listItems[selection]);
   		listPref.setValueIndex(selection);
    	dialogBasedPrefCat.addPreference(listPref);

        // Only the Pro edition gets the account settings screen, which opens AccountLoginDialog.
        if(Globals.edition == Globals.EDITION_PRO){
	        PreferenceScreen accountSettingsPref = null;
	        accountSettingsPref = getPreferenceManager().createPreferenceScreen(this);
	        accountSettingsPref.setKey("manageCache");
	        accountSettingsPref.setPersistent(false);
	        accountSettingsPref.setTitle(R.string.pw55accountsettingsstring);
	        accountSettingsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() { 
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(getBaseContext(), AccountLoginDialog.class);
			    	startActivityForResult(intent, 0);
					return true;
			     }
			  });
	        dialogBasedPrefCat.addPreference(accountSettingsPref);
        }
        
        
        // Types list:
        ListPreference listPrefType = new ListPreference(this);
        // The type list is filled from the loaded source and type before its own title and key are
        // set.
        setTypeListItems(listPrefType, gWebMapSource, gWebMapType);

		listPrefType.setDialogTitle(R.string.pw57webmapstypestring);
		listPrefType.setKey("webmapType");
		listPrefType.setPersistent(false);
		listPrefType.setOnPreferenceChangeListener(this);
		listPrefType.setTitle(R.string.pw57webmapstypestring);
    	dialogBasedPrefCat.addPreference(listPrefType);
    	
        // === Cache Options Section =================================
        PreferenceCategory cachePrefCat = new PreferenceCategory(this);
        cachePrefCat.setTitle(R.string.pw59cacheoptions);
        cachePrefCat.setPersistent(false);
        root.addPreference(cachePrefCat);

        PreferenceScreen webMapCachePref = getPreferenceManager().createPreferenceScreen(this);
        webMapCachePref.setKey("manageCache");
        webMapCachePref.setPersistent(false);
        webMapCachePref.setTitle(R.string.pw59manageofflinecache);
        // Opens the cache-clearing activity. The request code 0 is not read in this activity.
        webMapCachePref.setOnPreferenceClickListener(new OnPreferenceClickListener() { 
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getBaseContext(), WebMapsCacheDialog.class);
		    	startActivityForResult(intent, 0);
				return true;
		    }
		  });
        cachePrefCat.addPreference(webMapCachePref);
        
        return root;
    }
    
    @Override
    protected void onStop(){
	    // This is the only place the edited values are saved, because every preference is
	    // non-persistent. All four values are written on each stop, even when nothing changed.
	    nativeLib.setWebMapSource(gWebMapSource, gWebMapType, gDownloadMaps, gShowDownloadedMaps);
	    
        super.onStop();
    }
    
}
