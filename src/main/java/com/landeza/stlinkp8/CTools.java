package com.landeza.stlinkp8;

public class CTools
{
	/**
	 * Parses hex digits, with an optional "0x" prefix, into an unsigned 32-bit value: "1A3" gives
	 * 0x1A3. Empty text, a non-hex character or more than eight digits give defValue.
	 */
	public static long hexStrToInt(String s, long defValue)
	{
		if (s == null)
			return defValue;
		s = s.trim();
		if (s.startsWith("0x") || s.startsWith("0X"))
			s = s.substring(2);
		if ((s.length() == 0) || (s.length() > 8) || !s.matches("[0-9A-Fa-f]+"))
			return defValue;
		return Long.parseLong(s, 16);
	}
}
