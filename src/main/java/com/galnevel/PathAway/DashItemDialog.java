/*
 * Builds a non-persistent preference screen for the dashboard slot given by the dashIndex extra.
 * It holds a show-on-map checkbox, a list choosing which item the slot shows, and a font entry
 * that opens DashFontDialog. The caller passes parallel arrays of display strings and IDs. List
 * values are array positions and are mapped back to IDs on exit. The font dialog's result updates
 * the two font indexes. Only the back button sends the edited hidden flag, selected ID and font
 * indexes to the native library, then closes.
 */
package com.galnevel.PathAway;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class DashItemDialog extends PreferenceActivity {

	@SuppressWarnings("unused")
	private static final String TAG = "DashItem";

	/**
	 * Values for gShowOnMap; the checkbox is checked for any nonzero value.
	 */
	static int SHOWONMAP_OFF = 0;
	static int SHOWONMAP_ON = 1;

	// Dash item setting flags
 	private static final int DASHSETTING_HIDDEN = 1;
	private static final int DASHSETTING_MENUMASK = 6;
	private static final int DASHSETTING_MENUCOMMAND = 2;
	private static final int DASHSETTING_MENUTOGGLE = 3;
	private static final int DASHSETTING_MENUIMAGELIST = 8;

	NativeLib nativeLib;

	int gShowOnMap = 0;
	int dashIndex = 0;
	int popupCount = 0;
	int gDashItemSetting = 0;
	int gSelectedID = 0;
	int gSelectedIndex = 0;
	int dataFontIndex = 0;
	int unitsFontIndex = 0;
	
 	int[] dashIDArray;
	String[] dashStringArray;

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

		Intent intent = getIntent();
       
      // Get parameters
      dashIndex = intent.getIntExtra("dashIndex", 0); 
      dashStringArray = intent.getStringArrayExtra("dashStringArray"); 
	  dashIDArray = intent.getIntArrayExtra("dashIDArray"); 
      popupCount = intent.getIntExtra("popupCount", 0); 
      gSelectedID = intent.getIntExtra("selectedID", 0); 
      gDashItemSetting = intent.getIntExtra("setting", 0); 
      // Only the hidden bit decides the starting state: a setting of 5 has bit 1 set and starts as
      // SHOWONMAP_OFF, while 4 starts as SHOWONMAP_ON.
      gShowOnMap = (gDashItemSetting & DASHSETTING_HIDDEN) != 0 ? SHOWONMAP_OFF : SHOWONMAP_ON;
      
      dataFontIndex = intent.getIntExtra("dataFontIndex", 0);
      unitsFontIndex = intent.getIntExtra("unitsFontIndex", 0);
      
		setPreferenceScreen(createPreferenceHierarchy());
	}

	/**
	 * Parses the new value as an index into the list's entries and shows that entry as the
	 * summary. The value must be a decimal string within the entries' range, or parseInt or the
	 * array access throws.
	 */
	private int setListSummaryChange(String key, Object newVal) {
		ListPreference listPrefType = (ListPreference)this.getPreferenceScreen().findPreference(key);
		String newStr = newVal.toString();
		int value = Integer.parseInt(newStr);
		CharSequence[] liststrs = listPrefType.getEntries();
		listPrefType.setSummary(liststrs[value]);
		return value;
	}
	
    private void setDashItemsList(PreferenceScreen prefScreen) {
        ListPreference listPref = new ListPreference(this);
        listPref.setEntries(dashStringArray);
        String[] listValues = new String[dashStringArray.length];
        // Finds the position of the caller's selected ID. If none matches, gSelectedIndex keeps
        // its value, 0 at start, so the first item is preselected. If IDs repeat, the last match
        // wins. dashIDArray must be at least as long as dashStringArray.
        for (int i=0; i<dashStringArray.length; i++) { 
        	if (dashIDArray[i] == gSelectedID) gSelectedIndex = i;
        	// Each entry value is its position as a string, so position 3 is stored as "3" and
        	// parsed back to 3 in the change listener.
        	listValues[i] = Integer.toString(i);
        }
        listPref.setEntryValues(listValues);
		listPref.setDialogTitle(R.string.prefsdistancelabel);
        listPref.setKey("dashitemlist");
		listPref.setPersistent(false);
		listPref.setTitle(R.string.pw58dashiteminfostring);
		listPref.setSummary(dashStringArray[gSelectedIndex]);
        listPref.setValueIndex(gSelectedIndex);
        listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
               	gSelectedIndex = Integer.parseInt(newValue.toString());
            	((ListPreference)preference).setSummary(dashStringArray[gSelectedIndex]);
           	return true;
            }
        });

        prefScreen.addPreference(listPref);
 }

	private PreferenceScreen createPreferenceHierarchy() {
        // Root
        PreferenceScreen launchPrefCat = this.getPreferenceManager().createPreferenceScreen(this);
        launchPrefCat.setPersistent(false);

        CheckBoxPreference showOnMapPref = new CheckBoxPreference(this);
		showOnMapPref.setKey("showonmap");
		showOnMapPref.setPersistent(false);
		showOnMapPref.setTitle(R.string.pw42showonmapstring);
		showOnMapPref.setChecked(gShowOnMap != 0);
        launchPrefCat.addPreference(showOnMapPref);

    	setDashItemsList(launchPrefCat);
        
        // Font settings
        PreferenceScreen fontPref = this.getPreferenceManager().createPreferenceScreen(this);
		fontPref.setKey("setfont");
		fontPref.setPersistent(false);
		fontPref.setTitle(R.string.setfontstring);
		fontPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		    public boolean onPreferenceClick(Preference preference) {

		    	Intent intent = new Intent(getBaseContext(), DashFontDialog.class);

				intent.putExtra("dataIndex", dataFontIndex);
				intent.putExtra("unitsIndex", unitsFontIndex);
				
    			// Request code 0 is the case in onActivityResult that reads back the font indexes.
    			startActivityForResult(intent, 0);		
		        return true;
		    }
		});
        launchPrefCat.addPreference(fontPref);
         
        return launchPrefCat;
	}
	
	// When back button pressed, should set state correctly and return
  	public void onBackPressed() {

        CheckBoxPreference prefType = (CheckBoxPreference)this.getPreferenceScreen().findPreference("showonmap");
        boolean state = prefType.isChecked();

		// Sets or clears only the hidden bit and leaves the other bits alone. A setting of 5 with
		// the box checked becomes 4; a setting of 4 with the box unchecked becomes 5.
		if (state) gDashItemSetting &= ~DASHSETTING_HIDDEN;
		else gDashItemSetting |= DASHSETTING_HIDDEN;

		// Converts the list position back to the caller's ID, so position 2 sends dashIDArray[2].
		gSelectedID = dashIDArray[gSelectedIndex];
		
		PathAwayApp appState = ((PathAwayApp)getApplicationContext());
		nativeLib = appState.getNativeLib();
		nativeLib.setActiveActivity(this);
		
	    nativeLib.dashItemSetSetting(dashIndex, gDashItemSetting, gSelectedID, dataFontIndex, unitsFontIndex);
		finish();

        // change animation effect
        overridePendingTransition(0, 0);

     }

     @Override
     protected void onActivityResult(int requestCode, 
        int resultCode, Intent data) {
     	
     	super.onActivityResult(requestCode, resultCode, data);

     	if (data != null) {
     	Bundle bundle = data.getExtras();
        switch(requestCode) {
        case 0:	// dash item detail (font size)
           // Only an OK result updates the font indexes; a cancel keeps the values that were sent
           // to the font dialog.
           if (resultCode == RESULT_OK){
         	  dataFontIndex = bundle.getInt("dataIndex");
              unitsFontIndex = bundle.getInt("unitsIndex");
           }
      	  break;
      		default:
      		break;
        }
     	}
     }

}
