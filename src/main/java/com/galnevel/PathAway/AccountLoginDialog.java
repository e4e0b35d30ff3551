/*
 * Collects a user name and password for an account. The launching intent's extras fill the title
 * and both fields. The save button passes the edited values to the native library and returns them
 * to the caller with RESULT_OK. Cancel and the back button both close with RESULT_CANCELED and no
 * data. iMessageBoxOK shows an OK alert, and dismissing it finishes the activity only when
 * finishAfterMessageDismiss is set.
 */
package com.galnevel.PathAway;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class AccountLoginDialog extends Activity {
	
	NativeLib nativeLib;
	String gUserName = "";
	String gPassword = "";
	String gAccountType = "";

	EditText usernameTV = null;
	EditText passwordTV = null;

	boolean finishAfterMessageDismiss = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String title = "";
		super.onCreate(savedInstanceState);
		
		// Setup main view
		setContentView(R.layout.accountlogin);
		
		PathAwayApp appState = ((PathAwayApp)getApplicationContext());
		nativeLib = appState.getNativeLib();
		nativeLib.setActiveActivity(this);
		
        // Without extras the title and fields stay empty strings; with extras, any missing key
        // makes getString return null.
        Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
				title = extras.getString("title");
				gUserName = extras.getString("username");
				gPassword = extras.getString("password");
				gAccountType = extras.getString("accountType");
        }
        
		TextView titleTV = (TextView)findViewById(R.id.l_section1);
		titleTV.setText(title);

 		usernameTV = (EditText)findViewById(R.id.username);
 		usernameTV.setText(gUserName);
 		passwordTV = (EditText)findViewById(R.id.password);
 		passwordTV.setText(gPassword);

 		Button okButton = (Button)findViewById(R.id.save);
        Button cancelButton = (Button)findViewById(R.id.cancel);

 		// Set listeners
       	okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The fields are read at click time, so the stored and returned values are what
            	// the user typed, not the prefilled extras.
            	gUserName = usernameTV.getText().toString();
            	gPassword = passwordTV.getText().toString();
            	
        		// Go back to previous activity
            	int result = 0;
        		if (result == 0) {
        			// The native library receives the credentials before the result is set, so it
        			// holds them whether or not the caller reads the returned bundle.
        			nativeLib.setXTraverseAccountInfo(gUserName, gPassword);
        			// Construct account information to return
        			Bundle bundle = new Bundle();
        			bundle.putString("result", "Save");
        			bundle.putString("username", gUserName);
                	bundle.putString("password", gPassword);
                	Intent mIntent = new Intent();
                	mIntent.putExtras(bundle);
                	setResult(RESULT_OK, mIntent);
    				finish();
        		}
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Bundle bundle = new Bundle();
        		bundle.putString("result", "CANCEL");
        		Intent mIntent = new Intent();
        		mIntent.putExtras(bundle);
        		// Go back to previous activity
        		setResult(RESULT_CANCELED, null);
        		finish();
        	}
        });
		
	}

	/**
	 * Back is handled like cancel: the caller sees RESULT_CANCELED with a null intent.
	 */
	public void onBackPressed() {
		// Go back to previous activity
		setResult(RESULT_CANCELED, null);
		finish();
	}

	private int iMessageBoxOK(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		// The OK button finishes with RESULT_OK only if finishAfterMessageDismiss was set
        		// before the box was shown; otherwise it just dismisses the alert, and the flag is
        		// reset on use.
        		if (finishAfterMessageDismiss) {
        			finishAfterMessageDismiss = false;
        			setResult(RESULT_OK, null);
        			finish();
        		}
        	}
        });

        builder.setCancelable(true);
		builder.create().show();	        		

		// Returns 0 at once; the alert shows asynchronously, so the return value does not reflect
		// which button is pressed.
		return 0;
	}
		
}
