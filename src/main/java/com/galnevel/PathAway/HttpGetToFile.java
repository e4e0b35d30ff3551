/*
 * Downloads one URL on a worker thread into a temporary file beside the target. On success the
 * temp file replaces the target; on failure it is deleted. When done it posts a Message: arg1 is
 * the caller's tag from setarg (default 1), arg2 is 0 or -1, and obj is an HttpGetFileInfo. setarg
 * should therefore be called before start. All instances share one static copy buffer, locked per
 * chunk.
 */
package com.galnevel.PathAway;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class HttpGetToFile implements Runnable {

	private static final String TAG = "HttpGetToFile";

	private int arg1=1;
	private Handler handler;
	private String url;
	private String outFileName;
	private String tempFileName;

	static final int BUFF_SIZE = 1024;
	// 用这一个数组做缓冲区,可以多线程访问,但是注意同步
	static final byte buffer[] = new byte[BUFF_SIZE];


	public HttpGetToFile(final Handler handler, String url, String outFileName) {
		this.handler = handler;
		this.url = url;
		this.outFileName=outFileName;
	}

	/**
	 * Each call makes a new thread, so calling it twice runs two downloads of this object at once
	 * into the same temp file.
	 */
	public void start() {
		Thread thread = new Thread(this);
		try {
			thread.start();
		} catch (IllegalThreadStateException itse) {
			Log.e("HttpGetToFile", "The Thread has been started before.", itse);
		}
	}

	@Override
	public void run() {
		doRequestFile();
	}
	
	public void setarg(int value) {
		arg1=value;
	}

    public void doRequestFile(){
    	int err=0;
		// For a target "map.png" the data first goes to "map.png.~tmp", so the target itself is
		// never written with partial data.
		tempFileName=outFileName+".~tmp";				

		try
        {
            URL myURL = new URL(url);   
                       
            Globals.LogD(TAG,">>> Start Download url: "+url+" file: "+outFileName);
            BufferedInputStream in = new BufferedInputStream(myURL.openStream(),BUFF_SIZE);  // download in BUFF_SIZE chunks         
            BufferedOutputStream out;
            try {
                out = new BufferedOutputStream(new FileOutputStream(tempFileName));
            } catch (IOException e) {
                // A temp file that can't be opened still closes the connection.
                in.close();
                throw e;
            }
            err=copy(in, out);
            out.close();
        }
		
	    catch(ClientProtocolException e) {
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

		// On failure the temp file may not exist, for example when the URL was malformed, so a
		// failed delete is only logged.
		File tempFile=new File(tempFileName);
		if(err!=0){
			if (!tempFile.delete()) Log.d(TAG, ">>> Error Delete: "+tempFile);
	    } else {
			File outFile=new File(outFileName);        
			// File.renameTo is not guaranteed to overwrite an existing file, so the old target is
			// removed first. If the rename still fails, the download is reported as failed.
			outFile.delete();
			if (!tempFile.renameTo(outFile)) {
				Log.d(TAG, ">>> Error Rename to: "+outFileName);
				err=-1;
				tempFile.delete();
			} 			
	    }

	    Globals.LogD(TAG,"<<< End Download["+err+"] "+outFileName);
		Message myMessage = new Message();
	    myMessage.obj = null;
	    myMessage.arg1 = arg1;
	    myMessage.arg2 = err;
	    myMessage.obj = new HttpGetFileInfo(err,url,outFileName);
        
	    handler.sendMessage(myMessage);
    }

	// Copies the whole input to the output and closes both; returns 0 on success, -1 on a read/write error
	public static int copy(BufferedInputStream in, BufferedOutputStream out) throws IOException {		
		try {			           		
			int amountRead;
			int count = 0;
			while (true) {
				// The lock covers one read and its write of at most 1024 bytes, so concurrent
				// downloads take turns per chunk rather than per file.
				synchronized (buffer) {
					amountRead = in.read(buffer);
					if (amountRead == -1)
						break;
					out.write(buffer, 0, amountRead);
				}
			}
			// Success returns count, which stays 0, the value doRequestFile treats as success.
			return count;
		} catch (Exception e) {			
			if (in != null)
				in.close();
			if (out != null) {
				out.close();
			}								
		}
		finally{
			// Both streams are closed on every path, so doRequestFile's later out.close() acts on
			// a stream that is already closed.
			if (in != null)
				in.close();
			if (out != null) {
				out.close();
			}								
		}		
		return -1;
	}

}
