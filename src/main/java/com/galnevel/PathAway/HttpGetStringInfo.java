/*
 * Carries one finished string request's result code, URL, caller reference and body, which may be
 * null when nothing was read.
 */
package com.galnevel.PathAway;

public class HttpGetStringInfo {
    String outString;
    int err;
    String urlAddress;
    int idRef;
    
    public HttpGetStringInfo(int inErr, String url, int inIdRef, String outStr) {
    	this.outString=outStr;
    	this.err=inErr;
    	this.urlAddress=url;
    	this.idRef=inIdRef;
	}

}
