/*
 * Application startup hook: stores the application context for static access through getContext,
 * creates the shared Cache before any screen uses it, and on Android 4.0 and later installs a 20
 * MiB HTTP response cache under the app cache directory, which is flushed on termination.
 */
package elbedex.lib;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.Build;

import java.io.File;
import java.io.IOException;

public class MyApplication extends Application 
{
    private static Context sContext;

    @Override
    @SuppressLint("NewApi")
	public void onCreate()
    {
        super.onCreate();

        sContext = getApplicationContext();
        
        Cache.create();
        
        try 
        {
        	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)  // 4.0
        	{
            	File httpCacheDir = new File(sContext.getCacheDir(), "http");
            	long httpCacheSize = 1024 * 1024 * 20; // 20 MiB
            	// An IOException here is ignored, so the app runs without the HTTP cache.
            	HttpResponseCache.install(httpCacheDir, httpCacheSize);
        	}
        } 
        catch (IOException e) 
        {
        	
        }
    }

    @Override
    @SuppressLint("NewApi")
	public void onTerminate()
    {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    	{ 
    		HttpResponseCache cache = HttpResponseCache.getInstalled();
    		if (cache != null)
    			cache.flush();
    	}
    	
    	super.onTerminate();
    }
    
    public static Context getContext()
    {
        return sContext;
    }
}
