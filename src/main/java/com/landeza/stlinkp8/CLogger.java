/*
 * Declares a callback that receives each log message as a string.
 */
package com.landeza.stlinkp8;

public class CLogger
{
	public interface IOnLogStr
	{
		public void onLogStr(String msg);
	}
}
