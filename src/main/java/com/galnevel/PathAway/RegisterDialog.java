/*
 * Shows the registration screen and lets the user submit a key. onCreate reads the registration
 * and trial state from the app's shared NativeLib, then fills in the version, UID, key, edition
 * and status views. The register button passes the typed key to NativeLib.register. If the native
 * side has queued a message, it is shown in an OK alert and cleared, and a zero result sets
 * finishAfterMessageDismiss so that the alert's OK closes the activity with RESULT_OK. With no
 * queued message, a zero result finishes at once; back finishes with RESULT_CANCELED.
 */
package com.galnevel.PathAway;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RegisterDialog extends Activity  {
	
	/**
	 * Shared library object taken from the application in onCreate and used for every registration
	 * query and for the register call.
	 */
	NativeLib nativeLib;
	
	int appVersionCode = 0;
    String appVersionName = "";
    String appPackageName = "";
    String gRegKey = "";
    boolean isRegistered = false;
    boolean isExpired = false;
    int totalTrialDays = 0;
    int daysUsed = 0;
    /**
     * Set only when a zero register result also came with a message; the alert's OK handler reads
     * it and resets it.
     */
    boolean finishAfterMessageDismiss = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_dialog);
        PathAwayApp appState = ((PathAwayApp)getApplicationContext());
        nativeLib = appState.getNativeLib();
        // Made the active activity before any of the native state queries below are issued.
        nativeLib.setActiveActivity(this);
        
        // inits
        isRegistered = nativeLib.isRegistered();
        isExpired = nativeLib.isExpired();
        totalTrialDays = nativeLib.getTotalTrialDays();
        daysUsed = nativeLib.getDaysUsed();
        // The stored key is what prefills the key field below, and it is shown read-only when
        // already registered.
        gRegKey = nativeLib.getCurrentRegKey();
        
        Bundle extras = getIntent().getExtras();
        
        // build version string
		PackageManager pm = getPackageManager();
		// If the package lookup fails, the version fields keep their defaults, so the version view
		// shows an empty name.
		try{
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			appVersionCode = packageInfo.versionCode;
			appVersionName = packageInfo.versionName;
			appPackageName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e){}

		// version
        TextView versionTV = (TextView)findViewById(R.id.version);
        versionTV.setText(appVersionName);
        
        // UID
        String uidStr = Util.getUID(this);
        TextView uidTV = (TextView)findViewById(R.id.uid);
        uidTV.setText(uidStr);
        
        // RegKey
        regkeyTV = (EditText) findViewById(R.id.regkey);
        regkeyTV.setText(gRegKey);
        
        // edition
        TextView editionTV = (TextView)findViewById(R.id.edition);
        editionTV.setText(R.string.editionstring);

        // status
        TextView statusTV = (TextView)findViewById(R.id.status);

        Button tryItButton = (Button)findViewById(R.id.tryit);
        // register button
        Button registerButton = (Button)findViewById(R.id.register);
        registerButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

                // The key is read from the field at click time, so edits made after onCreate are
                // what get registered.
                regkeyTV = (EditText) findViewById(R.id.regkey);
                gRegKey = regkeyTV.getText().toString();

                
		        int result = nativeLib.register(gRegKey);
				// When a message is queued, the user sees it first; with a zero result the finish
				// is deferred to the alert's OK button rather than done here.
				if(nativeLib.isMessageWaiting()) {
					iMessageBoxOK(nativeLib.getMessageTitle(),nativeLib.getMessageText());
					nativeLib.clearMessage();
					
					if(result == 0) { // finish once the message is dismissed
						finishAfterMessageDismiss = true;					
					}
					
				} else {
					// With no message, a zero result finishes immediately; any other result leaves
					// the screen open.
					if(result == 0) {
						Bundle bundle = new Bundle();

		                bundle.putString("result", "Register");

		                Intent mIntent = new Intent();
		                mIntent.putExtras(bundle);
		                setResult(RESULT_OK,null);
		                finish();
					}
				}
			}
        });
        
        // try it button
        tryItButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				Bundle bundle = new Bundle();

                bundle.putString("result", "CANCEL");

                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                setResult(RESULT_CANCELED,null);
                finish();

			}
        });
        
        // Try it is hidden before the status checks and is never made visible again in any branch.
        tryItButton.setVisibility(View.GONE);
        
        LinearLayout buttonBar = (LinearLayout)findViewById(R.id.buttonbar_layout);
        EditText regKeyET  = (EditText)findViewById(R.id.regkey);
        // Checks in order: registered wins over expired, which wins over the remaining-days count.
        if(isRegistered) {
        	regKeyET.setText(gRegKey);
        	// Locks the key field and hides the whole button bar, so a registered user leaves only
        	// with back.
        	regKeyET.setEnabled(false);
        	tryItButton.setVisibility(View.GONE);
        	registerButton.setVisibility(View.GONE);
        	buttonBar.setVisibility(View.GONE);
        	statusTV.setText(R.string.registeredstring);
        	
        	
        } else if(isExpired) {        		
        	tryItButton.setVisibility(View.GONE);
        	String str = getResources().getText(R.string.trialexpiredstring) 
            	+ " - " + getResources().getText(R.string.pleasepurchasestring);
        	statusTV.setText(str);
        } else {
        	// Example: 30 total trial days with 12 used gives 18; a used count above the total
        	// yields a negative number.
        	int daysRemaining = (int)(totalTrialDays - daysUsed);
        	String str = getResources().getText(R.string.trialstring) 
        	+ " " + daysRemaining
        	+ " " + getResources().getText(R.string.daysremainingstring);
        	// The literal English text replaces the localized string built just above, so it is
        	// the one displayed.
        	str = "Trial " + daysRemaining + " days remaining"; // Todo implement as above
        	statusTV.setText(str);
        }
	}

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED,null);
        finish();

    }
    
    EditText regkeyTV = null;
    /**
     * Shows the alert and returns 0 at once; any finish happens later, only if OK is pressed while
     * finishAfterMessageDismiss is set.
     */
    private int iMessageBoxOK(String title, String msg) {
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int button) {
		    	   if(finishAfterMessageDismiss) {
		    		   // Reset first so the flag does not carry over to a later message.
		    		   finishAfterMessageDismiss = false;
		    		   setResult(RESULT_OK,null);
		               finish();
		    	   }

		       }
		   });

		// Cancelable, so dismissing the alert with back skips the OK listener and a pending finish
		// does not happen.
		builder.setCancelable(true);		
		AlertDialog alert = builder.create();
		alert.show();
    	
    	
    	return 0;
    }
}
