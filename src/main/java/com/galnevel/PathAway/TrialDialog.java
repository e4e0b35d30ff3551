/*
 * Shows the trial status screen and reports the user's choice back to the caller. onCreate reads
 * the registration and trial state from the shared NativeLib, the isMarketApp and showAds extras,
 * and the package version, then fills the version, UID, edition and status views. Purchase and
 * Register finish with RESULT_OK and a result extra of Purchase or Register. Try it and back
 * finish with RESULT_CANCELED and no data. Which buttons stay visible depends on checks made in a
 * fixed order: ad-supported market build, registered, expired, then the remaining trial days.
 */
package com.galnevel.PathAway;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TrialDialog extends Activity {
	
	NativeLib nativeLib;

	int appVersionCode = 0;
    String appVersionName = "";
    String appPackageName = "";
    String gRegKey = "";
    boolean isRegistered = false;
    boolean isExpired = false;
    int totalTrialDays = 0;
    int daysUsed = 0;
    boolean finishAfterMessageDismiss = false;
    /**
     * Both flags must be true to take the ads path; both stay false when the intent has no extras.
     */
    boolean gIsMarketApp = false;
    boolean gShowAds = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trial_dialog);
        PathAwayApp appState = ((PathAwayApp)getApplicationContext());
        nativeLib = appState.getNativeLib();
        // Made the active activity before the native state queries below are issued.
        nativeLib.setActiveActivity(this);
        
        // inits
        isRegistered = nativeLib.isRegistered();
        isExpired = nativeLib.isExpired();
        totalTrialDays = nativeLib.getTotalTrialDays();
        daysUsed = nativeLib.getDaysUsed();
        gRegKey = nativeLib.getCurrentRegKey();
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	gIsMarketApp = extras.getBoolean("isMarketApp",false);
        	gShowAds = extras.getBoolean("showAds",false);
        }
        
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
        
        // edition
        TextView editionTV = (TextView)findViewById(R.id.edition);
        editionTV.setText(R.string.editionstring);

        // status
        TextView statusTV = (TextView)findViewById(R.id.status);
        // buy button
        Button purchaseButton = (Button)findViewById(R.id.purchase);
        Button tryItButton = (Button)findViewById(R.id.tryit);
        Button registerButton = (Button)findViewById(R.id.register);
        
        purchaseButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				Bundle bundle = new Bundle();

                bundle.putString("result", "Purchase");

                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                // Purchase and Register both use RESULT_OK, so the caller tells them apart only by
                // the result extra.
                setResult(RESULT_OK,mIntent);
                finish();
			}
        });
        
        registerButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				Bundle bundle = new Bundle();

                bundle.putString("result", "Register");

                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                setResult(RESULT_OK,mIntent);
                finish();
			}
        });
        tryItButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				Bundle bundle = new Bundle();

                bundle.putString("result", "CANCEL");

                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                // Sends RESULT_CANCELED with null data, the same outcome as the back key.
                setResult(RESULT_CANCELED,null);
                finish();

			}
        });
        
        // Checked first, so even a registered ad-supported market build shows the purchase text;
        // only Register is hidden, leaving Purchase and Try it.
        if(gIsMarketApp && gShowAds) {
        	statusTV.setText("Purchase to remove the Ads");
        	registerButton.setVisibility(View.GONE);
        } else if(isRegistered) {
        	// Registered: only Purchase stays visible.
        	tryItButton.setVisibility(View.GONE);
        	registerButton.setVisibility(View.GONE);
        	statusTV.setText(R.string.registeredstring);
        } else if(isExpired) {        		
        	// Expired: Try it is hidden, and Purchase and Register remain.
        	tryItButton.setVisibility(View.GONE);
        	String str = getResources().getText(R.string.trialexpiredstring) 
            	+ " - " + getResources().getText(R.string.pleasepurchasestring);
        	statusTV.setText(str);
        } else {
        	// Example: 14 total days with 3 used gives 11, which is shown as Trial 11 days
        	// remaining.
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
}
