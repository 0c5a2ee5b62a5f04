/*
 * Holds a mutable debug flag; CheckDebug returns false whatever the flag holds.
 */
package com.vellania.facehub.util;

public class TGMTdebugger
{
	public static boolean debug = false;
	public static boolean CheckDebug () {
		return false;
	}
}
