/*
 * Shows an HTML information page for one stored item, using the id, index, database type, info
 * type and database name passed in the launching intent's extras. onCreate reads those extras into
 * the fields, defaults the info type to "database" and then calls loadPostFromPermalink. That
 * method asks the shared NativeLib for a title and an HTML body, and displayResults renders the
 * body in the layout's WebView. NativeLib is taken from the application object and told that this
 * activity is active before any query is made.
 */
package com.galnevel.PathAway;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class ViewHtml extends Activity {

    public String[] authors;
    public ProgressDialog pd;
    private String id = "";
    private boolean showOnline = false;
    private boolean downloadIfMissing = false;
	NativeLib nativeLib;

	/**
	 * The index, database type and database name are passed unchanged to every NativeLib query in
	 * loadPostFromPermalink.
	 */
	int gDBIndex = 0;
	String gDBType = "";
	String gInfoType = null;
	String gDBName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.viewhtml);
		
		PathAwayApp appState = ((PathAwayApp)getApplicationContext());
		nativeLib = appState.getNativeLib();
		nativeLib.setActiveActivity(this);
		
	
		Bundle extras = getIntent().getExtras();
	   	if (extras != null) {
	   		id = extras.getString("id");
	   		gDBIndex = extras.getInt("index");
	   		gDBType = extras.getString("DBType");
	   		gInfoType = extras.getString("infoType");
	   		gDBName = extras.getString("DBName");
	   	}
	   	// With no extras, or no "infoType" extra, the page is looked up as a database entry rather
	   	// than a point.
	   	if(gInfoType == null){
	   		gInfoType = "database";
	   	}

	 	setTitle("");

       	loadPostFromPermalink();           
    }
    
	/**
	 * Runs a 500 ms fade-in together with a vertical slide on the bottom bar. When showing, the
	 * bar moves from one of its own heights below into place (fromY 1.0 to 0.0). When hiding, it
	 * moves from 0.0 to 1.0, but its visibility is set to GONE before the animation starts.
	 */
	public void showBottomBar(boolean showit) {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, showit ? 1.0f : 0.0f,
				Animation.RELATIVE_TO_SELF, showit ? 0.0f : 1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		final RelativeLayout bottomBar = (RelativeLayout) findViewById(R.id.bottombar);
		bottomBar.setVisibility(showit ? View.VISIBLE : View.GONE);
		bottomBar.startAnimation(set);

	}
    
    protected void loadPostFromPermalink() {
        String title = null;
        String html = null;
       	// A point takes its title from a string resource and its body from getPointInfoData. Any
       	// other info type asks getDataInfoString for both the "name" and "html" fields.
       	if(gInfoType.equals("point")){
       		title = (String) getResources().getText(R.string.pointstring);
       		html = nativeLib.getPointInfoData(gDBType, gDBName,gDBIndex,"html");
       	}
       	else{
	       	title = nativeLib.getDataInfoString(gDBType, gDBName,gDBIndex,"name");
	       	html = nativeLib.getDataInfoString(gDBType, gDBName, gDBIndex,"html");
	    }
        // A null title shows nothing at all. A title with a null body shows the fixed text "No
        // Data found". Only the html argument reaches the WebView.
        if(title != null){
	        if(html != null){
	          displayResults(html, title);
	        }
        	else{
		        displayResults("No Data found", title);
        	}
	    }
    }

    private void displayResults(String html, String title) {
    	
    	WebView web =  (WebView) findViewById(R.id.webView);
        // The html string is passed as inline data, not a URL, with UTF-8 encoding. Unlike
        // loadData, this takes '%' and '#' in the page as plain characters.
        web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
       
    }

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private class SBWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            // Passing true also removes the WebView's cached files on disk, not only those in
            // memory.
            view.clearCache(true);
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
          // Refuse pages with invalid SSL certificates
          handler.cancel();
        }
    }
	
}
