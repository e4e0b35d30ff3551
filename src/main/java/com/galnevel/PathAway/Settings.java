/*
 * Shows the app's settings as a tree of Android preference screens whose values live in the native
 * library rather than in SharedPreferences. createPreferenceHierarchy runs once from onCreate. It
 * reads every setting from NativeLib into the fields, then builds the general, coordinate, map
 * display, tracking and alarm screens, plus link screens, from those fields. While the screen is
 * open, change and click listeners update the fields and the summaries. Every preference is
 * non-persistent, so nothing is saved until onStop folds the checkbox states back into the fields
 * and passes them all to NativeLib. Map display and alarm entries are flat lists of flag words
 * whose low four bits give a nesting level; the two checkBoxList methods use those levels to
 * enable child rows and to keep each radio group to one checked row.
 */
package com.galnevel.PathAway;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

/**
 * Also acts as the change listener for most list and text preferences, dispatching on the
 * preference key in onPreferenceChange.
 */
public class Settings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private static final String TAG = "Settings"; 
    /**
     * Bits of gTrackRecordBy: bit 0 switches recording on, 4 and 8 choose the interval mode, and
     * 16 and 64 are extra options; TRACKRECORD_OFF is zero, so OR-ing it in changes nothing.
     */
    static int TRACKRECORD_OFF = 0;
    static int TRACKRECORD_ON = 1;
    static int TRACKRECORD_BYTIME = 4;
    static int	TRACKRECORD_BYDIST = 8;
    static int	TRACKRECORD_3DONLY = 16;
    static int	TRACKTIMER_MANUALSTART = 64;

    /**
     * Bits of gStartupPrefs, which this activity reads from NativeLib and writes back unchanged.
     */
    static int STARTUP_NEWTRIP = 2;    
    static int STARTUP_CONNECT = 4;    
    static int STARTUPGPS_NEWTRIP = 8;

    /**
     * Layout of each map display and alarm flag word: the low nibble is the indent level, 0x70
     * holds the radio group start, middle and end marks, and 0x1000 holds the checked state.
     */
    static int PWSLFLAG_LEVELMASK = 0x000F;
    static int PWSLFLAG_DOTDOTDOT = 0x0100;   // add ... to end
    static int PWSLFLAG_POPUP = 0x0200;       // Is pop-up styled menu
    static int PWSLFLAG_RADIOMASK = 0x0070;   // Radio bits
    static int PWSLFLAG_RADIOSTART = 0x0010;   // Start of Radio list
    static int PWSLFLAG_RADIO = 0x0020;        // In between Radio list
    static int PWSLFLAG_RADIOSTOP = 0x0040;   // End of Radio list
    static int PWSLFLAG_STRisPTR = 0x0080;
    static int PWSLFLAG_EXITCLICK = 0x0400;
    static int PWSLFLAG_CHECKED = 0x1000;       // Checked state of all menu items with checked state/all radio menu items
    static int PWSLFLAG_MULTISTATE = 0x2000;
    static int PWSLFLAG_NOEXIT = 0x4000;

    /**
     * Any entry carrying the checked bit or a radio bit can hold a checked state; the combined
     * mask is 0x1000 | 0x0070 = 0x1070.
     */
    static int PWSLFLAG_ISTOGGLE = PWSLFLAG_CHECKED | PWSLFLAG_RADIOMASK;


    
    /**
     * Flag words copied from NativeLib, one per alarm or map display row. Index i matches the
     * suffix of the row's key, such as alarmsDisplay_3, and onStop rewrites each word's checked
     * bit from its checkbox.
     */
    int gAlarmsDisplayList[];
    int gMapDisplayList[];

    /**
     * Set in createPreferenceHierarchy from the application object; every read and write of
     * settings goes through it, so it must be set before any of the add and set helpers run.
     */
    NativeLib nativeLib;
    
    // General preferences
    int gLocDistanceUnits = 0;
    /**
     * List fields like this one hold zero-based entry indexes, which the list preferences also use
     * as their entry values.
     */
    int gLocElevationUnits = 0;
    /**
     * Power bit field tested against Globals.POWER_RUNINBACKGROUND and Globals.POWER_BACKLIGHTON;
     * onStop changes only those two bits and passes the rest through.
     */
    int gStayOn = 0;
    int gAutoRotateScreen = 0;
    int gStartupPrefs = 0;
    /**
     * Holds TRACKRECORD_* bits; the mode bits change when the interval type list changes, and bit
     * 0 is set from the record checkbox in onStop.
     */
    int gTrackRecordBy = 0;
    
    // Coordinates preferences
    int gLocPositionFormat = 0; 
    /**
     * Index into the datum names from NativeLib, or into the two-entry fallback list when
     * NativeLib returns none.
     */
    int gDefaultDatumIndex = 0;

    // MapDisplay preferences
    int gMapDisplayCount = 0;
    
    // Tracking preferences
    int gTrackPrecision = 0; 
    /**
     * Distance between recorded track points, shown with gLocDistUnits; set to 0.1 when the
     * entered text can't be parsed.
     */
    float gDistIntervalVal = 0;
    
    // List contents
    int gAlarmsDisplayCount = 0;
    
    /**
     * Unit label appended to the distance interval summary, read once from NativeLib.
     */
    String gLocDistUnits = "";

    /**
     * Offset for elevations, shown with gElevationUnits in its summary and dialog title; set to
     * 0.0 on unparsable input.
     */
    float gElevationCorrection = 0.0f;
    String gElevationUnits = "";

    /**
     * Both interval editors are kept because only one of them sits in the interval category at a
     * time, and onPreferenceChange swaps them in and out.
     */
    ListPreference trackingPrefsTimeIntervalList;
    EditTextPreference editTextTrackingDistIntervalPref;
    
    @Override
    protected void onResume() {
    	super.onResume();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
    	// Builds the whole tree in one pass after loading every setting from NativeLib; the number
    	// of map display and alarm rows depends on counts that NativeLib returns.
    	setPreferenceScreen(createPreferenceHierarchy());
    	
    	getPreferenceScreen().setOnPreferenceChangeListener(this);
	}

	/**
	 * Shows the value with its unit in the summary, e.g. 0.5 with unit "mi" gives "0.5 mi"; the
	 * preference's edit text is not touched.
	 */
	private void setEditTextTrackingDistValue(EditTextPreference distIntervalPref, float distIntervalVal) {
		String summary = Float.toString(distIntervalVal) + " " + gLocDistUnits;
        distIntervalPref.setSummary(summary);
	}

	/**
	 * Same summary format as the distance field, using the elevation unit name.
	 */
	private void setEditTextTrackingElevationCorrection(EditTextPreference pref, float val) {
		String summary = Float.toString(val) + " " + gElevationUnits;
        pref.setSummary(summary);
	}
	
	/**
	 * Turns the new entry value back into an index and shows that entry's label as the summary.
	 * This works only because every list here uses the index strings "0", "1", ... as entry
	 * values. Example: newVal "2" shows entries[2] and returns 2. A non-numeric value makes
	 * Integer.parseInt throw, and key must name a list reachable from the root screen.
	 */
	private int setListSummaryChange(String key, Object newVal) {
		ListPreference listPrefType = (ListPreference) getPreferenceScreen().findPreference(key);
		String newStr = newVal.toString();
        int value = Integer.parseInt(newStr);
        CharSequence[] liststrs = listPrefType.getEntries();
        listPrefType.setSummary(liststrs[value]);
        return value;
	}

	/**
	 * Dispatches on the key, stores the new index or number in the matching field and refreshes
	 * the summary. Returning true lets the preference keep the new value. Keys with no branch are
	 * accepted and leave the fields unchanged.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		
		if (key.equals("prefsdistance")) {
        	gLocDistanceUnits = setListSummaryChange(key, newValue);
        } else if (key.equals("prefselevation")) {
        	gLocElevationUnits = setListSummaryChange(key, newValue);
        } else if (key.equals("prefscoords")) {
        	gLocPositionFormat = setListSummaryChange(key, newValue);
        } else if (key.equals("prefsdatum")) {
        	gDefaultDatumIndex = setListSummaryChange(key, newValue);
        } else if (key.equals("prefstrackingintervaltypes")) {
        	int index = setListSummaryChange(key, newValue);
        	// Only the mode bit is replaced; the on/off bits, TRACKRECORD_3DONLY and
        	// TRACKTIMER_MANUALSTART are kept. Example: 0x15 (on, by time, 3D only) with index 1
        	// gives 0x19.
        	gTrackRecordBy = (gTrackRecordBy & ~(TRACKRECORD_BYTIME | TRACKRECORD_BYDIST)) | ((index == 0) ? TRACKRECORD_BYTIME : TRACKRECORD_BYDIST);
        	// The category is found by the key set in addPrefsTrackingItems. Removing the editor
        	// that is not present does nothing, so after the swap the category holds the mode list
        	// followed by exactly one editor.
        	PreferenceCategory trackingPrefIntervalCat = (PreferenceCategory) getPreferenceScreen().findPreference("trackingPrefIntervalCat");
            if ((gTrackRecordBy & TRACKRECORD_BYTIME) != 0) {
            	trackingPrefIntervalCat.removePreference(editTextTrackingDistIntervalPref);
            	trackingPrefIntervalCat.addPreference(trackingPrefsTimeIntervalList);
            } else {
            	trackingPrefIntervalCat.removePreference(trackingPrefsTimeIntervalList);
            	trackingPrefIntervalCat.addPreference(editTextTrackingDistIntervalPref);
            }       		        	
        } else if (key.equals("trackingPrefDistIntervalTextField")) {
        	// Unparsable text, such as "abc", sets the interval to 0.1 instead of failing.
        	String valStr = newValue.toString();
        	try {
        		gDistIntervalVal = Float.valueOf(valStr);
        	} catch (Exception ex) {
        		gDistIntervalVal = 0.1f;
        	}
        	setEditTextTrackingDistValue(editTextTrackingDistIntervalPref, gDistIntervalVal);
        } else if (key.equals("trackingPrefElevationCorrectionTextField")) {
        	String valStr = newValue.toString();
        	gElevationCorrection = Float.valueOf(valStr);
        	setEditTextTrackingElevationCorrection(editTextTrackingDistIntervalPref, gElevationCorrection);
        } else if (key.equals("prefstrackingtimeintervallist")) {
        	// Stores the chosen time interval index; onStop passes it to
        	// setTrackingTimeIntervalIndex.
        	gTrackPrecision = setListSummaryChange(key, newValue);
        }
        
	    return true;
	}
	
	/**
	 * Builds the distance unit list from one resource string with labels separated by '|'; split
	 * takes a regular expression, so the bar is escaped. gLocDistanceUnits must already hold the
	 * index read from NativeLib and be below the label count, or the summary lookup throws.
	 */
	private void setPrefsDistanceList(PreferenceScreen prefScreen) {				
        String[] listItems = getResources().getString(R.string.prefsdistancestringlist).split("\\|"); 
        ListPreference listPref = new ListPreference(this);             
        int count = listItems.length;
        listPref.setEntries(listItems);
        
        String[] listValues = new String[count];
        for (int i = 0; i < count; i++) {        	
        	listValues[i] = Integer.toString(i); 
        }
        
        listPref.setEntryValues(listValues);
        listPref.setDialogTitle(R.string.prefsdistancelabel);
        listPref.setKey("prefsdistance");
        // Non-persistent, so the choice lives only in gLocDistanceUnits until onStop sends it to
        // NativeLib.
        listPref.setPersistent(false);
        listPref.setOnPreferenceChangeListener(this);
        listPref.setTitle(R.string.prefsdistancelabel);
        listPref.setSummary(listItems[gLocDistanceUnits]);
        // Marks the current entry as selected when the dialog opens.
        listPref.setValueIndex(gLocDistanceUnits);
        prefScreen.addPreference(listPref);        
	}

	/**
	 * Three fixed labels, so gLocElevationUnits must be 0, 1 or 2; the order of the three string
	 * resources fixes which index stands for which unit.
	 */
	private void setPrefsElevationList(PreferenceScreen prefScreen) {		
		ListPreference listPref = new ListPreference(this);
		String[] listItems = new String[3];
		
        listItems[0] = getResources().getString(R.string.pw41feetstring);
        listItems[1] = getResources().getString(R.string.pw41metresstring);
        listItems[2] = getResources().getString(R.string.pw41yardsstring);
        
        listPref.setEntries(listItems);
        
        int count = listItems.length;
        String[] listValues = new String[count];
        for (int i = 0; i < count; i++) {        	
        	listValues[i] = Integer.toString(i); 
        }
        
        listPref.setEntryValues(listValues);
        listPref.setDialogTitle(R.string.prefselevationlabel);
        listPref.setKey("prefselevation");
        listPref.setPersistent(false);
        listPref.setOnPreferenceChangeListener(this);
        listPref.setTitle(R.string.prefselevationlabel);
        listPref.setSummary(listItems[gLocElevationUnits]);
        listPref.setValueIndex(gLocElevationUnits);
        prefScreen.addPreference(listPref);
	}

	/**
	 * Returns the coordinate format labels in a fixed order; a label's array position is the value
	 * stored as gLocPositionFormat. count must equal the number of assignments below: a larger
	 * count leaves null entries at the end, and a smaller one throws.
	 */
	public String[] getCoordNameList() {		
		int count = 29;
		String[] listItems = new String[count];
		
		int index = 0;
        listItems[index++] = getResources().getString(R.string.pw43ddmmmmmstring);
        listItems[index++] = getResources().getString(R.string.pw43ddmmssstring);
        listItems[index++] = getResources().getString(R.string.pw43ddddddstring);
        listItems[index++] = getResources().getString(R.string.pw43utmstring); 
        listItems[index++] = getResources().getString(R.string.pw43osgbstring);
        listItems[index++] = getResources().getString(R.string.pw51austriaa28string);
        listItems[index++] = getResources().getString(R.string.pw51austriaa31string);
        listItems[index++] = getResources().getString(R.string.pw51austriaa34string);
        listItems[index++] = getResources().getString(R.string.pw51germangk2string);
        listItems[index++] = getResources().getString(R.string.pw51germangk3string);
        listItems[index++] = getResources().getString(R.string.pw51germangk4string);
        listItems[index++] = getResources().getString(R.string.pw51germangk5string);
        listItems[index++] = getResources().getString(R.string.pw43ggrs87string);
        listItems[index++] = getResources().getString(R.string.pw43irishgridstring);
        listItems[index++] = getResources().getString(R.string.pw43israelgridstring);
        listItems[index++] = getResources().getString(R.string.pw43israelgridoldstring);
        listItems[index++] = getResources().getString(R.string.pw43mgastring);
        listItems[index++] = getResources().getString(R.string.pw50mgrsstring);
        listItems[index++] = getResources().getString(R.string.pw43newzealandmapgridstring);
        listItems[index++] = getResources().getString(R.string.pw59nztm2000gridstring);
        listItems[index++] = getResources().getString(R.string.pw43quebecmtmstring);
        listItems[index++] = getResources().getString(R.string.pw43swedishgridstring);
        listItems[index++] = getResources().getString(R.string.pw50swedishsweref99tmstring);
        listItems[index++] = getResources().getString(R.string.pw50swisschtref95string);
        listItems[index++] = getResources().getString(R.string.pw50swissch1903string);
        listItems[index++] = getResources().getString(R.string.pw55sjtskstring);
        listItems[index++] = getResources().getString(R.string.pw43w03string);
        listItems[index++] = getResources().getString(R.string.pw43w04string);
        listItems[index++] = getResources().getString(R.string.pw43w05string);
        return listItems;
	}
	
	private void setPrefsCoordsList(PreferenceScreen prefScreen) {		
		ListPreference listPref = new ListPreference(this);      

        String[] listItems = getCoordNameList();
        int count = listItems.length;
        listPref.setEntries(listItems);
        
        String[] listValues = new String[count];
        for (int i = 0; i < count; i++) {        	
        	listValues[i] = Integer.toString(i); 
        }
        
        listPref.setEntryValues(listValues);
        listPref.setDialogTitle(R.string.pw41coordinatesstring);
        listPref.setKey("prefscoords");
        listPref.setPersistent(false);
        listPref.setOnPreferenceChangeListener(this);
        listPref.setTitle(R.string.pw41coordinatesstring);
        // gLocPositionFormat must be below the 29 labels, or this lookup throws.
        listPref.setSummary(listItems[gLocPositionFormat]);
        listPref.setValueIndex(gLocPositionFormat);
        prefScreen.addPreference(listPref);	
	}

	private void setPrefsDatumList(PreferenceScreen prefScreen) {		
 		ListPreference listPref = new ListPreference(this);   
        
        // When NativeLib returns null, the two fallback names are used, and gDefaultDatumIndex
        // must then be 0 or 1 for the summary lookup to succeed.
        String[] listItems = nativeLib.getDatumStringList();
        if (listItems == null) {
        	String[] backupItems = {"WGS94", "GRS80"};
        	listItems = backupItems;
        }
        
        int count = listItems.length;
        listPref.setEntries(listItems);
        
        String[] listValues = new String[count];
        for (int i = 0; i < count; i++) {        	
        	listValues[i] = Integer.toString(i); 
        }
        
        listPref.setEntryValues(listValues);
        listPref.setDialogTitle(R.string.pw4prefscoordsdatumlabel);
        listPref.setKey("prefsdatum");
        listPref.setPersistent(false);
        listPref.setOnPreferenceChangeListener(this);
        listPref.setTitle(R.string.pw4prefscoordsdatumlabel);
        listPref.setSummary(listItems[gDefaultDatumIndex]);
        listPref.setValueIndex(gDefaultDatumIndex);
        prefScreen.addPreference(listPref);	
	}
	
	/**
	 * The two checkboxes get no listeners; onStop reads their state by key and maps it onto the
	 * gStayOn bits, so these keys must match the ones onStop looks up.
	 */
	private void addPrefsGeneralItems(PreferenceScreen generalPref) {
		setPrefsDistanceList(generalPref);
		setPrefsElevationList(generalPref);
		
		PreferenceCategory withGPSPrefCat = new PreferenceCategory(this);
    	withGPSPrefCat.setTitle(R.string.pw57withgpsconnectedstring);    	
    	generalPref.addPreference(withGPSPrefCat);
    	CheckBoxPreference keepRunInBackgroundCheckBoxPref = new CheckBoxPreference(this);
    	keepRunInBackgroundCheckBoxPref.setKey("run_in_background");
    	keepRunInBackgroundCheckBoxPref.setPersistent(false);
    	keepRunInBackgroundCheckBoxPref.setTitle(R.string.pw57runinbackgroundstring);
    	keepRunInBackgroundCheckBoxPref.setSummary(R.string.pw57keeppoweronhelp);
    	// Example: with only POWER_BACKLIGHTON set in gStayOn, this box starts clear and the next
    	// one starts checked.
    	keepRunInBackgroundCheckBoxPref.setChecked((gStayOn & Globals.POWER_RUNINBACKGROUND) != 0);
    	withGPSPrefCat.addPreference(keepRunInBackgroundCheckBoxPref);               
    	
        CheckBoxPreference keepScreenOnCheckBoxPref = new CheckBoxPreference(this);
        keepScreenOnCheckBoxPref.setKey("keep_screen_on_preference");
        keepScreenOnCheckBoxPref.setPersistent(false);
        keepScreenOnCheckBoxPref.setTitle(R.string.pw57keepbacklightonstring);
        keepScreenOnCheckBoxPref.setSummary(R.string.pw57keepbacklightonhelp);
        keepScreenOnCheckBoxPref.setChecked((gStayOn & Globals.POWER_BACKLIGHTON) != 0);
        withGPSPrefCat.addPreference(keepScreenOnCheckBoxPref);
        
	}

	/**
	 * Index 0 means by time and 1 means by distance, the same mapping onPreferenceChange uses when
	 * it rewrites gTrackRecordBy.
	 */
	private ListPreference addPrefsTrackingIntervalTypesList()  {		
		ListPreference listPref = new ListPreference(this);      

		String[] listItems = new String[2];
        int count = listItems.length;

        listItems[0] = getResources().getString(R.string.pw58bytimestring);
        listItems[1] = getResources().getString(R.string.pw58bydiststring);
        
        listPref.setEntries(listItems);
        String[] listValues = new String[count];
        for (int i = 0; i < count; i++) {        	
        	listValues[i] = Integer.toString(i); 
        }
        
        listPref.setEntryValues(listValues);
        listPref.setDialogTitle(R.string.pw54trackrecordingintervalstring);
        listPref.setKey("prefstrackingintervaltypes");
        listPref.setPersistent(false);
        listPref.setOnPreferenceChangeListener(this);
        listPref.setTitle(R.string.pw54trackrecordingintervalstring);
        // Any value with bit 4 set shows by time; anything else shows by distance, even when bit 8
        // is also clear. Example: 0x09 gives index 1.
        int summaryIndex = (gTrackRecordBy & TRACKRECORD_BYTIME) != 0 ? 0 : 1;
        listPref.setSummary(listItems[summaryIndex]);
        listPref.setValueIndex(summaryIndex);
        return listPref;
	}

	/**
	 * Unlike the other lists, this one loads its own current index from
	 * getTrackingTimeIntervalIndex, so gTrackPrecision holds the native value only after this
	 * method has run.
	 */
	private ListPreference addPrefsTimeIntervalsList() {		
		ListPreference listPref = new ListPreference(this);             

		String[] listItems = getResources().getString(R.string.trackingprefsprecisionstringlist).split("\\|");
        listPref.setEntries(listItems);
        
        int count = listItems.length;
        String[] listValues = new String[count];
        for (int i = 0; i < count; i++) {        	
        	listValues[i] = Integer.toString(i); 
        }
        
        listPref.setEntryValues(listValues);
        listPref.setDialogTitle(R.string.pw58byrecordtrackbytimehelp);
        listPref.setKey("prefstrackingtimeintervallist");
        listPref.setPersistent(false);
        listPref.setOnPreferenceChangeListener(this);
        listPref.setTitle(R.string.trackingprefsbytimeeverylabel);
        // The index must fall within the labels split from the resource string, or the summary
        // lookup throws.
        gTrackPrecision = nativeLib.getTrackingTimeIntervalIndex();
        listPref.setSummary(listItems[gTrackPrecision]);
        listPref.setValueIndex(gTrackPrecision);
        return listPref;
	}

	/**
	 * Adds the position format list first, then the datum list, both directly to the coordinates
	 * screen.
	 */
	private void addPrefsCoordsItems(PreferenceScreen coordsPref) {
		setPrefsCoordsList(coordsPref);
		setPrefsDatumList(coordsPref); 
	}
	
	/**
	 * Builds the record checkbox, an interval category with the mode list plus the editor for the
	 * current mode, and a corrections category with the elevation offset. Both interval editors
	 * are created and stored in fields even though only one is added, so onPreferenceChange can
	 * swap them later.
	 */
	private void addPrefsTrackingItems(PreferenceScreen trackingPref) {
		CheckBoxPreference recordToTrackCheckBoxPref = new CheckBoxPreference(this);
		recordToTrackCheckBoxPref.setKey("recordtrack_preference");
		recordToTrackCheckBoxPref.setPersistent(false);
		recordToTrackCheckBoxPref.setTitle(R.string.trackingprefsrecordtrackcheckbox);
		recordToTrackCheckBoxPref.setSummary(R.string.pw58trackloghelp);
		// Only bit 0 is tested here; onStop rewrites that bit from this box.
		recordToTrackCheckBoxPref.setChecked((gTrackRecordBy & TRACKRECORD_ON) != 0);
        trackingPref.addPreference(recordToTrackCheckBoxPref);
        
        PreferenceCategory trackingPrefIntervalCat = new PreferenceCategory(this);
        trackingPrefIntervalCat.setTitle(R.string.pw54trackrecordingintervalstring);
        // onPreferenceChange looks the category up by this key when the mode changes.
        trackingPrefIntervalCat.setKey("trackingPrefIntervalCat");
        trackingPrefIntervalCat.setPersistent(false);
        trackingPref.addPreference(trackingPrefIntervalCat);

        ListPreference prefsTrackingIntervalTypesList = addPrefsTrackingIntervalTypesList();
        trackingPrefIntervalCat.addPreference(prefsTrackingIntervalTypesList);
        
        editTextTrackingDistIntervalPref = new EditTextPreference(this);
        editTextTrackingDistIntervalPref.setDialogTitle(R.string.pw58byrecordtrackbydisthelp);
        editTextTrackingDistIntervalPref.setKey("trackingPrefDistIntervalTextField");
        editTextTrackingDistIntervalPref.setPersistent(false);
        editTextTrackingDistIntervalPref.setTitle(R.string.trackingprefsbydisteverylabel);
        String distStr = Float.toString(gDistIntervalVal);
        // setText fills the edit dialog; the summary with units is set separately just below.
        editTextTrackingDistIntervalPref.setText(distStr);
        setEditTextTrackingDistValue(editTextTrackingDistIntervalPref, gDistIntervalVal);
        // This anonymous listener, not the activity, handles changes to the distance field; it
        // parses the text with the same 0.1 fallback.
        editTextTrackingDistIntervalPref.setOnPreferenceChangeListener(
        		new Preference.OnPreferenceChangeListener(){
            		public boolean onPreferenceChange(Preference preference, Object newValue) {
                   	String valStr = newValue.toString();
                   	try {
                   		gDistIntervalVal = Float.valueOf(valStr);
                   	} catch (Exception ex) {
                   		gDistIntervalVal = 0.1f;
                   	}
                   	setEditTextTrackingDistValue((EditTextPreference) preference, gDistIntervalVal);
            			return true;
            		}
            	});        
        // Created after the mode list, so gTrackPrecision is loaded by the time the mode decides
        // which editor goes into the category.
        trackingPrefsTimeIntervalList = addPrefsTimeIntervalsList();      
        if ((gTrackRecordBy & TRACKRECORD_BYTIME) != 0) {
        	trackingPrefIntervalCat.addPreference(trackingPrefsTimeIntervalList);
        } else {
        	trackingPrefIntervalCat.addPreference(editTextTrackingDistIntervalPref);
        }
        
        PreferenceCategory cachePrefCat = new PreferenceCategory(this);
        cachePrefCat.setTitle("GPS Corrections");
        cachePrefCat.setPersistent(false);
        trackingPref.addPreference(cachePrefCat);
        
        EditTextPreference editTextPref = new EditTextPreference(this);
        // The unit name is fixed into the dialog title here; later changes to the elevation unit
        // list do not update it.
        editTextPref.setDialogTitle(getResources().getString(R.string.gpsadvancedelecorrectionlabel) + " (" + gElevationUnits + ")");
        editTextPref.setDialogMessage("For correcting elevation errors reported by the GPS receiver. Set distance to add to elevation received.");
        String eleCorrStr = Float.toString(gElevationCorrection);
        editTextPref.setText(eleCorrStr);
        editTextPref.setKey("trackingPrefElevationCorrectionTextField");
        editTextPref.setPersistent(false);
        editTextPref.setOnPreferenceChangeListener(this);
        editTextPref.setTitle(R.string.gpsadvancedelecorrectionlabel);
        setEditTextTrackingElevationCorrection(editTextPref, gElevationCorrection);
        cachePrefCat.addPreference(editTextPref);
        // A preference keeps a single change listener, so this one replaces the activity listener
        // set above; unparsable text sets the correction to 0.0.
        editTextPref.setOnPreferenceChangeListener(
        		new Preference.OnPreferenceChangeListener(){
            		public boolean onPreferenceChange(Preference preference, Object newValue) {
                   	String valStr = newValue.toString();
                   	try {
                   		gElevationCorrection = Float.valueOf(valStr);
                   	} catch (Exception ex) {
                   		gElevationCorrection = 0.0f;
                   	}
                   	setEditTextTrackingElevationCorrection((EditTextPreference) preference, gElevationCorrection);
            			return true;
            		}
            	});        
        
        
	}

	/**
	 * Enables or disables the rows of one level of a flag list, starting at recordID, and recurses
	 * into deeper rows. A deeper run is enabled only when enabled is true and the nearest earlier
	 * row at this level was enabled and checked; before any such row, the passed enabled value
	 * applies. Example with levels 0,1,1,0, starting at 0 with column 0 and enabled true: row 0 is
	 * enabled; the recursive call handles rows 1 and 2 using row 0's checked state, stops at row 3
	 * and returns 3; row 3 is enabled and 4 is returned.
	 */
	int checkBoxListEnableChildren(PreferenceScreen prefsScreen, int recordID, int[] list, String prefix, int column, boolean enabled) {		
		boolean parentEnabled = enabled;
		
		// Walks the entries at this level, recursing into deeper levels; returns the first index past this level
		int recordNum = recordID;
		while (recordNum < list.length) {
			CheckBoxPreference prefType = (CheckBoxPreference) prefsScreen.findPreference(
					prefix + "_" + Integer.toString(recordNum));
			if (prefType == null) {
				continue;
			}
			// A lower level ends this subtree and hands control back to the caller, which
			// continues from the returned index.
			int subcolumn = list[recordNum] & PWSLFLAG_LEVELMASK;
			if (subcolumn < column) {
				break;									
			}
			if (subcolumn > column) {
				// The recursive call returns the first index past the deeper run, so the loop
				// resumes there without visiting those rows again.
				recordNum = checkBoxListEnableChildren(prefsScreen, recordNum, list, prefix, subcolumn, enabled && parentEnabled);
				continue;
			}
			prefType.setEnabled(enabled);
			// Rows that follow at a deeper level inherit this row's checked state, so unchecking a
			// parent greys out its subtree.
			parentEnabled = enabled && prefType.isChecked();
			recordNum++;
		}
		return recordNum;
	}
	
	/**
	 * Checks the row at recordID and clears every other row in its radio group, updating both the
	 * flag words in list and the checkboxes keyed prefix_index. The group runs from the nearest
	 * row at or before recordID that has the start bit up to the first row with the stop bit.
	 * Example: rows 3 start, 4 middle, 5 stop, and a click on 4: the backward walk stops at 3, row
	 * 4 is checked, rows 3 and 5 are cleared, and the loop ends at 5.
	 */
	void checkBoxListSetRadio(int recordID, int[] list, String prefix) {
		// get front radio (if recordID in radio list)
		// Radio List = (Start ... Middle ... Stop)
		int radioStartID = recordID;
		int radioStartRow = 0;
		int row = recordID;
		int column = list[recordID] & PWSLFLAG_LEVELMASK;
		
        // If no start bit is found down to index 0, radioStartID keeps the value recordID and the
        // group is taken to begin at the clicked row.
        if ((list[recordID] & PWSLFLAG_RADIOMASK) != 0) {
        	for (int recordNum = recordID; recordNum >= 0; recordNum--, row--) {
        		if ((list[recordNum] & PWSLFLAG_RADIOSTART) != 0) {
        			radioStartID = recordNum;
        			radioStartRow = row;
        			break;
        		}
        	}        	
		}
        
        if (radioStartID != -1) {
        	for (int recordNum = radioStartID, trow = radioStartRow; recordNum < list.length; recordNum++, trow++) {
        		// only the clicked entry stays checked
        		CheckBoxPreference prefType = (CheckBoxPreference) getPreferenceScreen().findPreference(
        				prefix + "_" + Integer.toString(recordNum));
        		if (prefType != null) {
        			if (recordNum == recordID) {
        				list[recordNum] |= PWSLFLAG_CHECKED;
        				if (!prefType.isChecked()) {
        					prefType.setChecked(true);
        				}
        			} else {
        				list[recordNum] &= ~PWSLFLAG_CHECKED;
        				if (prefType.isChecked()) {
        					prefType.setChecked(false);
        				}
        			}
        		}


        		// The stop test comes after the update, so the last row of the group is also set
        		// or cleared.
        		if ((list[recordNum] & PWSLFLAG_RADIOSTOP) != 0) {
        			break;
        		}
        	}
        }
	}
	
	
	/**
	 * Builds the preference screen hierarchy from the native preferences.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
	    // Root
		
		PathAwayApp appState = (PathAwayApp)getApplicationContext();
		// The native library comes from the application object and is marked as used by this
		// activity before any setting is read.
		nativeLib = appState.getNativeLib();
		nativeLib.setActiveActivity(this);
		
		// Every field is loaded here before any helper builds a preference, because the helpers
		// read these fields for their initial summaries and selections.
		gLocDistUnits = nativeLib.getDistUnitsLabel();
		
        gLocDistanceUnits = nativeLib.getPrefsGeneralDistUnits();
        gLocElevationUnits = nativeLib.getPrefsGeneralEleUnits();
        gStayOn = nativeLib.getPrefsGeneralStayOn();
        gAutoRotateScreen = nativeLib.getPrefsGeneralAutoRotateScreen();
        gStartupPrefs = nativeLib.getPrefsGeneralStartupPrefs(); 
        gTrackRecordBy = nativeLib.getPrefsGeneralTrackRecordBy();
        gDistIntervalVal = nativeLib.getTrackingDistInterval();
        
        gLocPositionFormat = nativeLib.getPrefsCoordsLocPositionFormat();
        gDefaultDatumIndex = nativeLib.getPrefsCoordsDefaultDatumIndex();
        gElevationCorrection = nativeLib.getTrackingElevationCorrection();
        gElevationUnits = nativeLib.getElevationUnitsFullStr();

		// Root screen; each sub-screen is added to it and then filled, and the root is returned to
		// onCreate.
		PreferenceScreen launchPrefCat = this.getPreferenceManager().createPreferenceScreen(this);
		setTitle(R.string.pw42gpslogsettingsbutton);
		
		PreferenceScreen generalPref = this.getPreferenceManager().createPreferenceScreen(this);
		generalPref.setKey("generalPrefsScreen");
		generalPref.setPersistent(false);
		generalPref.setTitle(R.string.pw41generalstring);
        launchPrefCat.addPreference(generalPref);
        addPrefsGeneralItems(generalPref); 
       
        PreferenceScreen coordsPref = this.getPreferenceManager().createPreferenceScreen(this);
        coordsPref.setKey("coordsPrefsScreen");
        coordsPref.setPersistent(false);
        coordsPref.setTitle(R.string.pw41coordinatesstring);
        launchPrefCat.addPreference(coordsPref);        
        addPrefsCoordsItems(coordsPref);
        
        PreferenceScreen mapDisplayPref = this.getPreferenceManager().createPreferenceScreen(this);
        mapDisplayPref.setKey("mapDisplayPrefsScreen");
        mapDisplayPref.setPersistent(false);
        mapDisplayPref.setTitle(R.string.pw41mapdisplaystring);
       	// initPrefsMapDisplay returns the row count; the flag words are copied into
       	// gMapDisplayList so the click handlers and onStop can work on them.
       	gMapDisplayCount = nativeLib.initPrefsMapDisplay();
       	gMapDisplayList = new int[gMapDisplayCount];
        for (int i = 0; i < gMapDisplayCount; i++) {
        	gMapDisplayList[i] = nativeLib.getPrefsMapDisplayFlags(i);
        	Log.d(TAG, "OnCreate MapDisplayPref: " + i + " " + gMapDisplayList[i]);
        }
        Log.d(TAG, "===========");
        for (int i = 0; i < gMapDisplayCount; i++) {
			int stringID = nativeLib.getPrefsMapDisplayStringID(i);
			int flags = gMapDisplayList[i];
			CheckBoxPreference checkBoxPref = new CheckBoxPreference(this);
			// The index in the key ties each checkbox to its flag word; both the click handler and
			// onStop depend on it.
			checkBoxPref.setKey("mapDisplay_" + Integer.toString(i));
			checkBoxPref.setPersistent(false);
			checkBoxPref.setTitle(StringTable.lookupStringResID(stringID));
			// The level in the low nibble picks the layout: 2 and 1 get indented layouts, and any
			// other level gets the plain one.
			if ((PWSLFLAG_LEVELMASK & flags) == 2) {
				checkBoxPref.setLayoutResource(R.layout.wrappingprefstitleindent2);
			} else if ((PWSLFLAG_LEVELMASK & flags) == 1) {
				checkBoxPref.setLayoutResource(R.layout.wrappingprefstitleindent);
			} else {
				checkBoxPref.setLayoutResource(R.layout.wrappingprefstitle);
			}
			checkBoxPref.setChecked((PWSLFLAG_CHECKED & flags) != 0);
            checkBoxPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            	public boolean onPreferenceClick(Preference preference) {
            		boolean ret = false;
        			CheckBoxPreference checkBoxPref = (CheckBoxPreference) preference;
            		String keystr = checkBoxPref.getKey();
            		// Recovers the row index from the key, e.g. "mapDisplay_12" has its underscore
            		// at 10, so parsing from 11 yields 12.
            		int indexpos = keystr.indexOf("_") + 1;
            		int position = Integer.parseInt(keystr.substring(indexpos));
            		// A radio row first becomes the only checked row in its group, and the click
            		// is reported as handled by returning true.
            		if ((gMapDisplayList[position] & PWSLFLAG_RADIOMASK) != 0) {
            			checkBoxListSetRadio(position, gMapDisplayList, "mapDisplay");
            			ret = true;
            		}            		
        			// Next, the rows that follow one level deeper are enabled if this box is
        			// checked and disabled if not; the walk stops at the first row at this row's
        			// level or above.
        			checkBoxListEnableChildren(getPreferenceScreen(), position + 1, gMapDisplayList, 
        					"mapDisplay", (gMapDisplayList[position] & PWSLFLAG_LEVELMASK) + 1, checkBoxPref.isChecked());
            		return ret;
            	}
            });
            mapDisplayPref.addPreference(checkBoxPref);
            Log.d(TAG, "OnCreate MapDisplayPref: " + i + " " + gMapDisplayList[i]);
        }
        Log.d(TAG, "===========");        
        
        launchPrefCat.addPreference(mapDisplayPref);
        // Runs after the map screen has joined the root, so findPreference on the root can reach
        // its rows; before the screen is shown, it greys out every row under an unchecked parent.
        checkBoxListEnableChildren(launchPrefCat, 0, gMapDisplayList, "mapDisplay", 0, true);
        
        PreferenceScreen trackingPref = this.getPreferenceManager().createPreferenceScreen(this);
        trackingPref.setKey("trackingPrefsScreen");
        trackingPref.setPersistent(false);
        trackingPref.setTitle(R.string.pw41trackingstring);
        launchPrefCat.addPreference(trackingPref);        
        addPrefsTrackingItems(trackingPref);

        PreferenceScreen alarmsPref = this.getPreferenceManager().createPreferenceScreen(this);
        alarmsPref.setKey("alarmsPrefsScreen");
        alarmsPref.setPersistent(false);
        alarmsPref.setTitle(R.string.pw41alarmsstring);
        // Index -1 addresses the all-alarms switch rather than a row; onStop writes it back
        // through the same index as 1 or 0.
        int allflag = nativeLib.getPrefsAlarmsDisplayFlags(-1);        		
        gAlarmsDisplayCount = nativeLib.initPrefsAlarmsDisplay();
        gAlarmsDisplayList = new int[gAlarmsDisplayCount];
        
        CheckBoxPreference checkBoxAllAlarmsPref = new CheckBoxPreference(this);
        checkBoxAllAlarmsPref.setKey("AllAlarms");
        checkBoxAllAlarmsPref.setPersistent(false);
        checkBoxAllAlarmsPref.setTitle(R.string.pw4alarmprefsallalarmscheckbox);
        checkBoxAllAlarmsPref.setSummary("Enable or disable all alarms");
        checkBoxAllAlarmsPref.setChecked(allflag != 0);
        // The master box enables or disables the whole alarm list, walking from row 0 at level 0
        // with the box's checked state.
        checkBoxAllAlarmsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	public boolean onPreferenceClick(Preference preference) {
        		CheckBoxPreference checkBoxAllAlarmsPref = (CheckBoxPreference) preference;
				checkBoxListEnableChildren(getPreferenceScreen(), 0, gAlarmsDisplayList, 
						"alarmsDisplay", 0, checkBoxAllAlarmsPref.isChecked());
				return false;
        	}
        });
        alarmsPref.addPreference(checkBoxAllAlarmsPref);
        
        PreferenceCategory alarmPrefCat = new PreferenceCategory(this);
        alarmPrefCat.setTitle(R.string.pw4alarmprefsform);
        alarmsPref.addPreference(alarmPrefCat); 
        
		// Rows are built and clicked the same way as the map display list, but keyed
		// "alarmsDisplay_i".
		for (int i = 0; i < gAlarmsDisplayCount; i++) {
			gAlarmsDisplayList[i] = nativeLib.getPrefsAlarmsDisplayFlags(i);
			int stringID = nativeLib.getPrefsAlarmsDisplayStringID(i);
			int flags = nativeLib.getPrefsAlarmsDisplayFlags(i);
			CheckBoxPreference checkBoxPref = new CheckBoxPreference(this);
			checkBoxPref.setKey("alarmsDisplay_" + Integer.toString(i));
			checkBoxPref.setPersistent(false);
			checkBoxPref.setTitle(StringTable.lookupStringResID(stringID));
			int level = flags & PWSLFLAG_LEVELMASK;
			if (level == 2) {
				checkBoxPref.setLayoutResource(R.layout.wrappingprefstitleindent2);				
			} else if (level == 1) {
				checkBoxPref.setLayoutResource(R.layout.wrappingprefstitleindent);
			} else {
				checkBoxPref.setLayoutResource(R.layout.wrappingprefstitle);
			}
			checkBoxPref.setChecked((PWSLFLAG_CHECKED & flags) != 0);
            checkBoxPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            	public boolean onPreferenceClick(Preference preference) {
            		boolean ret = false;
        			CheckBoxPreference checkBoxPref = (CheckBoxPreference) preference;
            		String keystr = checkBoxPref.getKey();
            		int indexpos = keystr.indexOf("_") + 1;
            		int position = Integer.parseInt(keystr.substring(indexpos));
            		if ((gAlarmsDisplayList[position] & PWSLFLAG_RADIOMASK) != 0) {
            			checkBoxListSetRadio(position, gAlarmsDisplayList, "alarmsDisplay");
            			ret = true;
            		}            		
        			checkBoxListEnableChildren(getPreferenceScreen(), position + 1, gAlarmsDisplayList, 
        					"alarmsDisplay", (gAlarmsDisplayList[position] & PWSLFLAG_LEVELMASK) + 1, checkBoxPref.isChecked());
            		return ret;
            	}
            });
            alarmsPref.addPreference(checkBoxPref);            
       	}
       
		launchPrefCat.addPreference(alarmsPref);
		// The initial pass starts from the master box's state, so when it is unchecked every alarm
		// row starts disabled.
		checkBoxListEnableChildren(launchPrefCat, 0, gAlarmsDisplayList, "alarmsDisplay", 0, checkBoxAllAlarmsPref.isChecked());
		
		//----------------------------------------------------------------
		// About PathAway screen


		PreferenceScreen aboutPref = this.getPreferenceManager().createPreferenceScreen(this);
		aboutPref.setKey("aboutPrefsScreen");
		aboutPref.setPersistent(false);
		aboutPref.setTitle(R.string.aboutpathawaystring);
        launchPrefCat.addPreference(aboutPref);
        // Tapping the About entry starts AboutDialog through the attached intent.
        Intent intent = new Intent(getBaseContext(), AboutDialog.class);
        aboutPref.setIntent(intent);


        // The register entry appears unless the build is the market type with ads shown, and it
        // opens RegisterDialog.
        if (!Globals.regtype.equals("market") || !Globals.showAds) {
			PreferenceScreen registerScreen = this.getPreferenceManager().createPreferenceScreen(this);
			registerScreen.setKey("registerScreen");
			registerScreen.setPersistent(false);
			registerScreen.setTitle(R.string.aboutregisterbutton);
	        launchPrefCat.addPreference(registerScreen);
	        Intent registerIntent = new Intent(getBaseContext(), RegisterDialog.class);
	        registerIntent.putExtra("regkey", "");
	        registerScreen.setIntent(registerIntent);        
        }
        
        // The purchase entry appears when NativeLib reports no registration, or in the market
        // build with ads, where its summary mentions ad removal; it opens the purchase URL with
        // ACTION_VIEW.
        if (nativeLib.isRegistered() == false || (Globals.regtype.equals("market") && Globals.showAds)) {
			// Purchase Screen
			PreferenceScreen purchaseScreen = this.getPreferenceManager().createPreferenceScreen(this);
			purchaseScreen.setKey("purchaseScreen");
			purchaseScreen.setPersistent(false);
			purchaseScreen.setTitle(R.string.purchasestring);
			if (Globals.regtype.equals("market") && Globals.showAds) {
				purchaseScreen.setSummary("Removes all Ads");
			}
			String url = Globals.getPurchaseURL(this);
		    Intent purchaseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        purchaseScreen.setIntent(purchaseIntent);        
	        launchPrefCat.addPreference(purchaseScreen);
        }
        
        if (Globals.edition < 25) {
			PreferenceScreen upgradeScreen = this.getPreferenceManager().createPreferenceScreen(this);
			upgradeScreen.setKey("upgradeScreen");
			upgradeScreen.setPersistent(false);
			upgradeScreen.setTitle("Upgrade");
			upgradeScreen.setSummary("Upgrade to Express Edition to use your own custom maps");
			String url = Globals.getUpgradeURL(this);
		    Intent upgradeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        upgradeScreen.setIntent(upgradeIntent);        
	        launchPrefCat.addPreference(upgradeScreen);
		}
        
		return launchPrefCat;
	}
	
	/**
	 * Writes every setting back to NativeLib. Checkbox states are folded into the flag fields
	 * first, then the setters run, with the per-row map and alarm flags passed before
	 * setPrefsMapDisplay and setPrefsAlarmsDisplay. Because no preference is persistent, a change
	 * reaches NativeLib only here.
	 */
	@Override
	protected void onStop() 
	{
		CheckBoxPreference prefType = (CheckBoxPreference) getPreferenceScreen().findPreference("run_in_background");
		if (prefType != null) {
			if (prefType.isChecked()) {
	    	   gStayOn |= Globals.POWER_RUNINBACKGROUND;    	   
	       } else {
	    	   gStayOn &= (~Globals.POWER_RUNINBACKGROUND);
	       }
		}
	   
	   prefType = (CheckBoxPreference) getPreferenceScreen().findPreference("keep_screen_on_preference");
	   if (prefType.isChecked()) {
	       gStayOn |= Globals.POWER_BACKLIGHTON;
	       
	   } else {
		   gStayOn &= (~Globals.POWER_BACKLIGHTON);
	   }
	   
	   prefType = (CheckBoxPreference) getPreferenceScreen().findPreference("recordtrack_preference");
	   if (!prefType.isChecked()) {
		   // 0xFC clears bits 0 and 1 and keeps the mode and option bits; for example, 0x15
		   // becomes 0x14 with the box clear and stays 0x15 with it checked.
		   gTrackRecordBy = (gTrackRecordBy & 0xFC) | TRACKRECORD_OFF;
	   } else {
		   gTrackRecordBy = (gTrackRecordBy & 0xFC) | TRACKRECORD_ON;
	   }
	   
   	   nativeLib.setTrackingTimeIntervalIndex(gTrackPrecision);
	   nativeLib.setTrackingDistInterval(gDistIntervalVal);
	   nativeLib.setTrackingElevationCorrection(gElevationCorrection);

	   nativeLib.setPrefsGeneral( gAutoRotateScreen, gLocDistanceUnits, gLocElevationUnits, 
	    		 gStartupPrefs, gStayOn, gTrackRecordBy);
	    
	   nativeLib.setPrefsCoords( gDefaultDatumIndex, gLocPositionFormat);		

	   // The checked bit of each flag word is copied from its checkbox, including changes made by
	   // the radio logic, before any flag is sent.
	   for (int i = 0; i < gMapDisplayCount; i++) {
			prefType = (CheckBoxPreference) getPreferenceScreen().findPreference("mapDisplay_" + Integer.toString(i));
			if (prefType.isChecked()) {
				gMapDisplayList[i] |= PWSLFLAG_CHECKED;
			} else {
				gMapDisplayList[i] &= ~PWSLFLAG_CHECKED;
			}
		}
		for (int i = 0; i < gMapDisplayCount; i++) {
			nativeLib.setPrefsMapDisplayFlag(i, gMapDisplayList[i]);
		}
		nativeLib.setPrefsMapDisplay();

	   // The master alarm state is sent as 1 or 0 under index -1, matching how it was read.
	   prefType = (CheckBoxPreference) getPreferenceScreen().findPreference("AllAlarms");
		if (prefType != null) {
			boolean state = prefType.isChecked();
			nativeLib.setPrefsAlarmsDisplayFlag(-1, state ? 1 : 0);
		}
		
		// Unlike the map loop, each alarm flag is sent in the same pass that updates its checked
		// bit.
		for (int i = 0; i < gAlarmsDisplayCount; i++) {
			prefType = (CheckBoxPreference) getPreferenceScreen().findPreference("alarmsDisplay_" + Integer.toString(i));
			if (prefType.isChecked()) {
				gAlarmsDisplayList[i] |= PWSLFLAG_CHECKED;
			} else {
				gAlarmsDisplayList[i] &= ~PWSLFLAG_CHECKED;
			}
			nativeLib.setPrefsAlarmsDisplayFlag(i, gAlarmsDisplayList[i]);
					
		}
		nativeLib.setPrefsAlarmsDisplay();
		
	   super.onStop();	   
	}
}
