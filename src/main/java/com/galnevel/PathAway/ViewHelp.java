/*
 * Activity that shows a page of the bundled manual in a WebView, with the file name supplied by
 * Globals.getHelpFilename. onCreate registers this activity with the application's NativeLib as
 * the active one before loading the page.
 */
package com.galnevel.PathAway;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class ViewHelp extends Activity
{
	NativeLib nativeLib = null;
    public ProgressDialog pd = null;
    
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.viewhtml);
        
        PathAwayApp appState = ((PathAwayApp)getApplicationContext());
        nativeLib = appState.getNativeLib();
        nativeLib.setActiveActivity(this);        
        
        getIntent().getExtras();
        
        loadPostFromPermalink();
    }
    
    /**
     * Loads the help page from the bundled manual assets.
     */
    protected void loadPostFromPermalink()
    {
        String baseURL = "file:///android_asset/manual/";
        String html = Globals.getHelpFilename();
        
        WebView wv = (WebView)findViewById(R.id.webView);
        wv.loadUrl(baseURL + html);
    }
}
