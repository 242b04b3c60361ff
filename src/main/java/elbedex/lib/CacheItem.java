/*
 * Holds one cached XML body with its URL, save time and frequency tag.
 */
package elbedex.lib;

import java.util.Date;

public class CacheItem {
	Date date;
	String sURL="";
	String sFrequency="";
	String sXML="";
}
