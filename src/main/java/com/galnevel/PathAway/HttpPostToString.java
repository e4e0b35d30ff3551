/*
 * Sends postString as a UTF-8 SOAP body in one HTTP POST on a worker thread, reads the reply as
 * text and posts a Message shaped like HttpGetToString's. It reuses HttpGetStringInfo, so one
 * handler can treat GET and POST replies alike. arg1 is the setarg tag (default 1), arg2 is 0 or
 * -1, and a failure leaves the body unset.
 */
package com.galnevel.PathAway;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpPostToString implements Runnable {

	private static final String TAG = "HttpPostToString";

	private int arg1=1;
	private int idRef=0;
	private Handler handler;
	private String url;
	private String postString;
	private String outString;


	public HttpPostToString(final Handler handler, String url, String inPostString, int inIdRef) {
		this.handler = handler;
		this.url = url;
		postString=inPostString;
		idRef=inIdRef;
	}

	public void start() {
		Thread thread = new Thread(this);
		try {
			thread.start();
		} catch (IllegalThreadStateException itse) {
			Log.e(TAG, "The Thread has been started before.", itse);
		}
	}

	@Override
	public void run() {
		doRequestString();
	}
	
	public void setarg(int value) {
		arg1=value;
	}

    public void doRequestString(){
    	int err=0;
		
		try {
		    Globals.LogD(TAG,">>> Start Download url: "+url+" file: ");
		
			
		    HttpClient client = new DefaultHttpClient();
		    HttpPost request = new HttpPost();
		    request.setURI(new URI(url));

		    // A null postString makes this constructor throw, which ends in the generic catch with
		    // -1.
		    StringEntity se = new StringEntity(postString,"UTF-8");  
		    se.setContentType("text/xml");  
		    // The explicit header is the one sent, because HttpClient adds the entity's text/xml
		    // type only when the request carries no Content-Type.
		    request.setHeader("Content-Type","application/soap+xml;charset=UTF-8");  		    
		    request.setEntity(se);  
			request.setEntity(se);
			
			// Any HTTP status, including a server fault reply, counts as success here; only thrown
			// exceptions set -1.
			HttpResponse response = client.execute(request);
                     

    		// Read with the platform default charset, UTF-8 on Android, whatever charset the reply
    		// declares.
    		BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
    		StringBuffer sb = new StringBuffer("");
    		String line = "";
    		String NL = System.getProperty("line.separator");
    		// readLine strips CR/LF, so every line, including the last, ends with the platform
    		// separator.
    		// The reader, and with it the response stream, is closed even when a read fails.
    		try {
    			while ((line = in.readLine()) != null) {
    				sb.append(line + NL);
    			}
    		} finally {
    			in.close();
    		}
    		
    		outString = sb.toString();

		} catch(ClientProtocolException e) {
	    	Log.e(TAG, "Http protocol error occured.", e);
			err=-1;	    	
	    } catch (IllegalStateException e) {
	    	Log.e(TAG, "Could not get a HTTP response from the server.", e);
			err=-1;
	    } catch (IOException e) {
	    	Log.e(TAG,  "Could not establish an HTTP connection to the server or" +
	    			" could not get a response properly from the server.", e);
			err=-1;
	    } catch (Exception e) {
	    	Log.e(TAG,  "Error occurred.", e);
			err=-1;
	    }
		

	    Globals.LogD(TAG,"<<< End Download["+err+"] ");
		Message myMessage = new Message();
	    myMessage.obj = null;
	    myMessage.arg1 = arg1;
	    myMessage.arg2 = err;
	    // Built even on failure, so the handler always receives an object. In that case outString
	    // holds whatever it held before, initially null.
	    myMessage.obj = new HttpGetStringInfo(err,url,idRef,outString);
        
	    handler.sendMessage(myMessage);
    }


}
