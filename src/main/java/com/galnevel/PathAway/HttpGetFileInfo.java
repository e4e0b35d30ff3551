/*
 * Carries one finished file download's result code, source URL and target file name to the
 * handler.
 */
package com.galnevel.PathAway;

public class HttpGetFileInfo {
    String outFileName;
    int err;
    String urlAddress;
    
    public HttpGetFileInfo(int inErr, String url, String inFileName) {
    	this.outFileName=inFileName;
    	this.err=inErr;
    	this.urlAddress=url;
	}

}
