/*
 * Downloads a URL into memory and passes the bytes to native code identified by thiz. Download
 * parses the URL and starts a DownloadTask on the UI thread. The task reads the whole response in
 * the background, and onPostExecute then queues either the success callbacks or the error callback
 * with runOnRenderThread.
 */
package com.galvarex;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SIFWebDownloader 
{
    /**
     * Native handle given to every callback; Destroy sets it to 0 for callbacks that run
     * afterwards.
     */
    private long thiz = 0; 
    
	SIFWebDownloader(long thiz)
	{
        this.thiz = thiz;
	}
	
	void Destroy()
	{
	    thiz = 0;
	}
	
	void Download( final String url_string )
	{
        MabActivity activity = MabActivity.getInstance();
        
        // execute is called from the UI thread, as AsyncTask requires on older Android versions. A
        // malformed URL is reported as a download error.
        activity.runOnUiThread(new Runnable() {
            public void run() 
            {
                try 
                {
                    URL url = new URL(url_string);
                    new DownloadTask().execute(url);
                }
                catch(MalformedURLException e)
                {
                    activity.runOnRenderThread(new Runnable() {
                        public void run() { OnDownloadError(thiz); }});
                }
            }});
	}
	private class DownloadTask extends AsyncTask<URL, Void, Boolean> 
	{
	    /**
	     * Each task owns its own buffer, filled in doInBackground and read later in the runnable
	     * queued by onPostExecute.
	     */
	    private ByteArrayOutputStream output = null;
        public DownloadTask() 
        {
            output = new ByteArrayOutputStream();
        }
	    
	    @Override
	    protected Boolean doInBackground(URL...urls) 
	    {
	        HttpURLConnection urlConnection = null;
	        URL url = urls[0];
            // This setting is static on HttpURLConnection, so it applies to every connection in
            // the process, not just this one.
            HttpURLConnection.setFollowRedirects(true);
	        Boolean success = true;
	        
	        try 
	        {
	            urlConnection = (HttpURLConnection) url.openConnection();
	            // Download
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                int bytes_read = 0;
                int total_read = 0;
  
	            try
	            {
	                byte[] buffer = new byte[1024];
	                // Each read returns at most 1024 bytes, so for example a 2500-byte body takes
	                // at least three reads.
	                while((bytes_read = in.read(buffer)) != -1)
	                {
	                    output.write(buffer, 0, bytes_read);
	                    total_read += bytes_read;
	                }
	            } 
	            finally 
	            {
	                in.close();
	            }
	            
	            // An empty body counts as failure, and so does any exception, including
	            // getInputStream throwing on an HTTP error status.
	            success = total_read != 0;
	        } 
	        catch(Exception e) 
	        {
	            success = false;
	        } 
	        finally 
	        {
	            if(urlConnection != null)
	                urlConnection.disconnect();
	        }
	            
	       
	        return success;
	    }
	    
	    /**
	     * With no activity instance, no callback is sent at all.
	     */
	    protected void onPostExecute(final Boolean success) 
	    {
	        MabActivity activity = MabActivity.getInstance();
	        
	        if(activity != null)
	        {
                activity.runOnRenderThread(new Runnable() {
                public void run() 
                {
                    if(success)
                    {
                        // Connection success is reported before the data, and both run in the same
                        // runnable.
                        OnConnectionSuccess(thiz);
                        OnDownloadComplete(thiz, output.toByteArray());
                    }
                    else
                    {
                        OnDownloadError(thiz);
                    }
                }});
	        }
	    }
	 }
	
	private static native void OnDownloadComplete(long thiz, byte[] data);
	private static native void OnConnectionSuccess(long thiz);
	private static native void OnDownloadError(long thiz);
}
