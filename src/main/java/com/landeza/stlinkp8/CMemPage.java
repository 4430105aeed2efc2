/*
 * One memory page: start address, used length and a fixed-size byte buffer; pages order by
 * ascending Address.
 */
package com.landeza.stlinkp8;

import java.util.Arrays;

public class CMemPage implements Comparable
{
	public int Address;
	public int Length;
	public byte[] Data;
	private int mPageSize;
	
	public CMemPage(int PageSize)
	{
		mPageSize = PageSize;
		Data = new byte[mPageSize];
	}
	
	/**
	 * Unlike the one-argument form, this also sets Length to the full page.
	 */
	public CMemPage(int PageSize, byte fillValue)
	{
		this(PageSize);
		Arrays.fill(Data, fillValue);
		Length = mPageSize;
	}
	
	public int getPageSize()
	{
		return mPageSize;
	}
	
	@Override
	public int compareTo(Object o)
	{
		CMemPage obj = (CMemPage) o;
		return (obj.Address > Address) ? -1 : ((obj.Address < Address) ? 1 : 0);
	}
}
