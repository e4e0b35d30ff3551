/*
 * Builds a new-trip screen in code as a preference hierarchy with two non-persisted checkboxes,
 * follow active route and reset trip, under one navigation category. createPreferenceHierarchy
 * reads the follow state and the route and point names from the shared NativeLib and stores that
 * library in nativeLib, which saveDialog later uses. Because of this, onCreate must build the
 * hierarchy before the OK handler can run. OK turns the two checkboxes into 0/1 flags, calls
 * startNewTrip and finishes; Cancel only finishes.
 */
package com.galnevel.PathAway;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

public class ResetTripDialog extends PreferenceActivity {

	/**
	 * Kept as fields so that saveDialog can read their checked state when OK is pressed.
	 */
	CheckBoxPreference followActiveRouteButton,resetTripButton;
	
	/**
	 * Follow state from the native library; 0 means nothing is followed, and that shows the
	 * no-active-route summary.
	 */
	int gFollowTrack = 0;
	
	private static final String TAG = "ResetDialog";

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
		
        // Built before setContentView; this call is also where nativeLib is obtained and made
        // active.
        setPreferenceScreen(createPreferenceHierarchy());
   
		setContentView(R.layout.prefswithokbutton);
		
		// OK button
		Button okButton = (Button)this.findViewById(R.id.ok);

		// Falls back to searching inside the button bar layout when the activity-level lookup
		// finds nothing.
		if(okButton == null) {
			LinearLayout mLL = (LinearLayout) findViewById(R.id.buttonbar_layout);
			okButton = (Button) mLL.findViewById(R.id.ok);
		}
		
		// If neither lookup finds the button, only a debug line is logged, and the screen can then
		// be left through Cancel or back.
		if(okButton != null) {
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saveDialog();
				}
			});
		} else {
			Log.d(TAG, "Can't find OkButton: ");
		}

		// Cancel button
		Button cancelButton = (Button)this.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelDialog();
			}
		});
	}
    private void setTypeListItems(ListPreference listPrefType, int webMapSource, int webMapType) {
	}
    
    private PreferenceScreen createPreferenceHierarchy() {
        // Get the nativeLib pointer
        PathAwayApp appState = ((PathAwayApp)getApplicationContext());
        nativeLib = appState.getNativeLib();
        nativeLib.setActiveActivity(this);
        gFollowTrack = nativeLib.getFollowTrackState();
        // Full path of the followed database; only its last path segment is shown in the summary.
        String followDBFullName = nativeLib.getFollowRouteName(); // full path name
        String followActiveTrackName = nativeLib.getActiveTrackName();
        String followRouteName = nativeLib.getFollowPointName();
    	// File.getName keeps the text after the last separator, for example routes.db from
    	// /sdcard/maps/routes.db.
    	File fl = new File(followDBFullName);
    	String followDBName = fl.getName();// just the db name
    	
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        setTitle(R.string.newtripform);
	    
        // Set the inline preferences category
        PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
        inlinePrefCat.setPersistent(false); // don't save these to the Prefs DB
        inlinePrefCat.setTitle(R.string.pw58navigationstring);
        root.addPreference(inlinePrefCat);
        
        followActiveRouteButton = new CheckBoxPreference(this);
        followActiveRouteButton.setKey("followroute");	    
        followActiveRouteButton.setPersistent(false); // don't save these to the Prefs DB
	    followActiveRouteButton.setTitle(R.string.pw54followactiveroutestring);

	    // Summary choice: no route string for 0; the database file name for backward or forward;
	    // the point name for to-point; empty for 3 and for any value not listed.
	    if(gFollowTrack == 0) {
	    	followActiveRouteButton.setSummary(R.string.pw58noactiveroutestring);
	    } else {
		    String tval = "";
		    switch(gFollowTrack) {
		    case Globals.FOLLOWTRACK_BACKWARD:
		    	tval = followDBName;
		    	break;
		    case Globals.FOLLOWTRACK_TOPOINT:
		    	tval = followRouteName;
		    	break;
		    case 0:		    	
		    case 3:
		    	tval = "";	
		    	break;
		    case Globals.FOLLOWTRACK_FORWARD:
		    	tval = followDBName;	
		    	break;
		    }	    	    
	    	followActiveRouteButton.setSummary(tval);
	    }
	    // Checked whenever the follow state is non-zero, so it starts ticked exactly when a route
	    // is being followed.
	    followActiveRouteButton.setChecked(gFollowTrack != 0);
	    
	    inlinePrefCat.addPreference(followActiveRouteButton);
	    
        resetTripButton = new CheckBoxPreference(this);
        resetTripButton.setKey("resettrip");	    
        resetTripButton.setPersistent(false); // don't save these to the Prefs DB
        resetTripButton.setTitle(R.string.pw58resettripstring);
	    resetTripButton.setSummary(R.string.pw58resettriphelp);
	    // Reset trip starts ticked, so OK with no changes requests a reset.
	    resetTripButton.setChecked(true);
	    inlinePrefCat.addPreference(resetTripButton);

        return root;
    }
    
    @Override
    protected void onStop(){
       super.onStop();
    }

    /**
     * Maps both boxes to 0/1; for example, both ticked calls startNewTrip(0, 1, -1, 1). The first
     * and third arguments are fixed here.
     */
    void saveDialog() {
    	// start a new trip with the chosen options
		int followActiveRoute = 0;
		if(followActiveRouteButton.isChecked()) {
			followActiveRoute = 1;
		}
		boolean resetTrip = false;
		if(resetTripButton.isChecked()) {
			resetTrip = true;
		}
        nativeLib.startNewTrip(0, followActiveRoute, -1, resetTrip ? 1 : 0);
    	
    	finish();
    }

    /**
     * Leaves the native trip state untouched.
     */
    void cancelDialog() {
        finish();
    }
}
