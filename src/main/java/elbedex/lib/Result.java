/*
 * Holds a numeric result code, an information string and an arbitrary payload.
 */
package elbedex.lib;

public class Result 
{
	int nResult;
	String sInformation;
	Object data;

	public Result()
	{
		nResult=0;
		sInformation="";
		data=null;
	}
}
