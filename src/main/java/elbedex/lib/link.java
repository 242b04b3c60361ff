/*
 * Holds a link's title, address and type, each empty by default.
 */
package elbedex.lib;

// 用于描述一个网页链接
public class link
{
	String sTitle = "";
	String sLink = "";
	String sLinkType = "";
}
