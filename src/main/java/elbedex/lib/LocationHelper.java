/*
 * Gets the device's location once: the constructor takes the first last known fix that any enabled
 * provider has, or else registers for updates from every enabled provider on the main looper. A
 * background thread waits in KeepGet, which stops the updates once a fix arrives, before reading
 * getLat and getLong.
 */
package elbedex.lib;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

// 取得设备的当前位置: 先用最近一次的位置, 没有时向各个定位方式请求更新
public class LocationHelper implements LocationListener
{
	LocationManager manager;
	/**
	 * Volatile because onLocationChanged writes it on the main thread while KeepGet polls it from
	 * another.
	 */
	volatile Location location = null;

	public LocationHelper(Context context)
	{
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = manager.getProviders(true);
		for (String sProvider : providers)
		{
			Location last = manager.getLastKnownLocation(sProvider);
			if (last != null)
			{
				location = last;
				return;
			}
		}

		for (String sProvider : providers)
			manager.requestLocationUpdates(sProvider, 0, 0, this, Looper.getMainLooper());
	}

	public boolean gotLocation()
	{
		return location != null;
	}

	// 等到有了位置才返回; 不要在主线程调用
	public void KeepGet()
	{
		while (!gotLocation())
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		manager.removeUpdates(this);
	}

	public double getLat()
	{
		// Both getters throw NullPointerException until gotLocation is true.
		return location.getLatitude();
	}

	public double getLong()
	{
		return location.getLongitude();
	}

	@Override
	public void onLocationChanged(Location newLocation)
	{
		location = newLocation;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}
