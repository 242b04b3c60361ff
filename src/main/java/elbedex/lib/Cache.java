/*
 * Keeps an in-memory map from URL to the last saved XML, with each entry's lifetime taken from a
 * frequency tag inside that XML; create must run before any other call, as MyApplication does in
 * onCreate.
 */
package elbedex.lib;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Cache {
	static Map<String, CacheItem> list;

	static public void create()
	{
		list = new HashMap<String, CacheItem>();
	}
	
	public static String GetCache(String sURL)
	{
		String sCache="";
		
		if (list.containsKey(sURL)==true)
		{
			CacheItem item=list.get(sURL);
			if (item.sFrequency.equals("never"))
				sCache=item.sXML;
			else
			{
				int nSeconds=76800;
				// The frequency sets the lifetime in seconds: medium gives 60, so an entry saved
				// 30 seconds ago is returned, while one saved 90 seconds ago yields the empty
				// string, which callers read as a miss.
				if (item.sFrequency.equals("high") || item.sFrequency.isEmpty()) nSeconds=10;
				else if (item.sFrequency.equals("medium")) nSeconds=60;
				else if (item.sFrequency.equals("low")) nSeconds=60*5;
				else if (item.sFrequency.equals("daily")) nSeconds=86400;
				
				Date now=new Date();
				
				if (now.getTime() - item.date.getTime() < nSeconds*1000)
				{
					sCache = item.sXML;
				}
			}
		}
		
		return (sCache);
	}
	
	public static void SaveCache(String sURL,String sXML)
	{
		Date now=new Date();
		CacheItem item=new CacheItem();
		item.date=now;
		item.sURL=sURL;
		item.sXML=sXML;
		item.sFrequency=helper.FindMatch("<frequency>(.*)</frequency>",sXML);

		if (list.size()>=1000)
			Clean();
		
		list.put(sURL, item);
	}

	private static void Clean()
	{
		for (Map.Entry<String, CacheItem> entry : list.entrySet())
		{
    		CacheItem item=entry.getValue();

			Date now=new Date();
			if (now.getTime() - item.date.getTime() > 5*60*1000)
			{
				list.remove(entry.getKey());
				break;
			}
		}	
	}
	
	public static void Clear()
	{
		list.clear();
	}
}
