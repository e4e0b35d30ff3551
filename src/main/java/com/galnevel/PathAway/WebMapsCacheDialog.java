/*
 * Deletes everything inside the web maps cache folder reported by NativeLib, after the user taps
 * the clear button. doClearCache shows a progress dialog and starts a worker thread. That thread
 * runs the recursive iEraseAllFilesInFolder and then calls reportCompletion, which returns to the
 * UI thread to close the dialog and show the result. The progressDialog field doubles as the
 * "clear in progress" marker: it is set when a clear starts and set back to null only when that
 * clear ends. The Cancel button only raises cancelClearCache, which the worker checks between
 * files.
 */
package com.galnevel.PathAway;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.File;

//****************************************************************
//	Clear the offline web maps cache folder
//****************************************************************
public class WebMapsCacheDialog extends Activity  {
	NativeLib nativeLib;
	private ProgressDialog progressDialog;
	/**
	 * Written by the Cancel button on the UI thread and read by the worker thread, so volatile
	 * makes the write visible to the worker.
	 */
	volatile boolean cancelClearCache = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.webmaps_cache_dialog);
		
	    PathAwayApp appState = ((PathAwayApp)getApplicationContext());
	    nativeLib = appState.getNativeLib();
		nativeLib.setActiveActivity(this);
		
		getIntent().getExtras();
		
		Button clearButton = (Button) findViewById(R.id.clearcache); 
	    clearButton.setOnClickListener(new View.OnClickListener() {  
	        public void onClick(View v) {
	        	doClearCache();
            }
        });
	}  
	
	/**
	 * Walks the folder depth-first, emptying each subfolder before deleting the subfolder itself.
	 * It returns 0 on success and -1 once any delete fails. The first failure or a cancel stops
	 * the loop. For example, a folder holding a/x is handled by recursing into a, deleting x, then
	 * deleting a. The folder passed in is only emptied, never removed. When listFiles returns
	 * null, the result is 0.
	 */
	private int iEraseAllFilesInFolder(String directoryName){
		int err = 0;
		
		File directory = new File(directoryName);
 
		// get all the files from a directory
		File[] fList = directory.listFiles();
		if(fList != null){
			for (int i = 0; err == 0 && !cancelClearCache && i < fList.length; i++) {
				if (fList[i].isFile()) {
				}
				// Recursive call if it's a directory
				if (fList[i].isDirectory()) {
					// The dialog belongs to the UI thread, so its message is set there.
					final String message = fList[i].getAbsolutePath() + 
							"\r\n\r\n" + getResources().getString(R.string.pw55pleasewaitstring);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.setMessage(message);
						}
					});
					err = iEraseAllFilesInFolder(fList[i].getAbsolutePath());
				}
				if(err == 0 && !cancelClearCache){
					if(!fList[i].delete()){
						err = -1;
					}
				}
			}
		}
		return err;
	}
	
	
	private void doClearCache(){
		// A clear that is still running, even after Cancel, ends before another can start.
		if (progressDialog != null) return;
		cancelClearCache = false;
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getResources().getString(R.string.pw59clearcache));
    	progressDialog.setMessage(getResources().getString(R.string.pw55pleasewaitstring));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getText(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						cancelClearCache = true;
					}
				});
		progressDialog .show();

    	(new Thread(){
    		       public void run(){
    		      	   int err = -1;
    		    	   String webMapsFolder = nativeLib.getWebMapsFolder();
    		    	   err = iEraseAllFilesInFolder(webMapsFolder);
    		    	   reportCompletion (err);
    		       }
		}).start(); 
	}

	/**
	 * The Thread object is never started. It is only used as the Runnable posted to the UI thread.
	 * A cancelled clear closes the dialog without showing any message. Otherwise a nonzero err
	 * shows the failure text.
	 */
	private void reportCompletion (final int err){
		Thread action = new Thread() {
			public void run() {
				progressDialog.dismiss();
				progressDialog = null;
				if(!cancelClearCache){
					if(err == 0)
						iMessageBoxOK(getResources().getString(R.string.pw59clearcache),
								getResources().getString(R.string.pw59cachecleared)); 
					else
						iMessageBoxOK(getResources().getString(R.string.pw59clearcache),
							getResources().getString(R.string.pw59cacheclearfailed));
				}
			}
		};
		this.runOnUiThread(action);
	}
	
	/**
	 * Shows an alert whose OK button only closes it. The return value is always 0.
	 */
	private int iMessageBoxOK(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});
		builder.setCancelable(true);
		builder.create().show();
		return 0;
	}
}
