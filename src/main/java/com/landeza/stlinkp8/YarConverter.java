package com.landeza.stlinkp8;

/**
 * Conversions of signed Java bytes and words to unsigned values and upper-case hex text.
 */
public class YarConverter
{
	/**
	 * The unsigned value of a byte: (byte) 0xF4 gives 244.
	 */
	public static int ByteToUInt(byte b)
	{
		return b & 0xFF;
	}

	/**
	 * Two hex digits: (byte) 0x0A gives "0A".
	 */
	public static String ByteToHex(byte b)
	{
		return String.format("%02X", ByteToUInt(b));
	}

	/**
	 * Eight hex digits: 0x8000 gives "00008000".
	 */
	public static String DWordToHex(int value)
	{
		return String.format("%08X", value);
	}
}
