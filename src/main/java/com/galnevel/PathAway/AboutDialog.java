/*
 * Shows an about screen: it registers itself as the native library's active activity, then fills
 * three text views with the package version name, the string from Util.getUID and the native media
 * volume ID in uppercase hexadecimal.
 */
package com.galnevel.PathAway;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class AboutDialog extends Activity {
	
	NativeLib nativeLib;
	
	int appVersionCode = 0;
    String appVersionName = "";
    String appPackageName = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setup main view
		setContentView(R.layout.about_dialog);
		
		PathAwayApp appState = ((PathAwayApp)getApplicationContext());
		nativeLib = appState.getNativeLib();
		nativeLib.setActiveActivity(this);

		PackageManager pm = this.getPackageManager();
        // If the package lookup fails, the version fields keep their defaults, so the version view
        // shows an empty string.
        try {
    		PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
    		appVersionCode = packageInfo.versionCode;
    		appVersionName = packageInfo.versionName;
    		appPackageName = packageInfo.packageName;
    	} catch (PackageManager.NameNotFoundException e) {
    		// Do nothing
    	}
		TextView versionTV = (TextView)findViewById(R.id.version);
		versionTV.setText(appVersionName);
		
		String uidStr = Util.getUID(this);
		TextView uidTV = (TextView)findViewById(R.id.uid);
		uidTV.setText(uidStr);
		
		int mediaVolID = nativeLib.getMediaVolumeID();
		// An ID of 255 becomes "FF"; a negative ID gives eight hex digits because toHexString
		// reads the int as unsigned.
		String sdIDStr = Integer.toHexString(mediaVolID).toUpperCase();
		TextView sdidTV = (TextView)findViewById(R.id.sdid);
		sdidTV.setText(sdIDStr);

		
	}
	
}
