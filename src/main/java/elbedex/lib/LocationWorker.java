/*
 * Background task that blocks until the given LocationHelper reports a location, polling every 100
 * ms; interruptions are logged and polling continues.
 */
package elbedex.lib;

import android.os.AsyncTask;

public class LocationWorker extends AsyncTask<LocationHelper, Void, Void>
{
	protected LocationHelper helper;
	
	@Override
	protected Void doInBackground(LocationHelper... params) 
	{
		helper = params[0];

		while(helper.gotLocation()==false)
		{
			try 
			{
				Thread.sleep(100);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}			
		}

		return null;
	}

}
