/*
 * Keeps one shared, ordered list of memory pages, each with an inclusive address span and a clear
 * flag, and finds which page holds an address or an address span. Pages are added with addPage,
 * looked up by index through getPageNoByAddress or getRange, and then queried or flagged with
 * isPageClear and markPageAsClear; clear drops every page along with its flag.
 */
package com.landeza.stlinkp8;

import java.util.ArrayList;

public class CPageInfo
{

	public class CPage
	{
		private int mStartAddress;
		private int mEndAddress;
		private int mSize;

		private boolean mIsClear;

		public int getStartAddress()
		{
			return mStartAddress;
		}

		public int getEndAddress()
		{
			return mEndAddress;
		}

		public int getSize()
		{
			return mSize;
		}

		public boolean isClear()
		{
			return mIsClear;
		}

		public void markAsClear()
		{
			mIsClear = true;
		}

		public CPage(int address, int size)
		{
			mStartAddress = address;
			mSize = size;
			// The end is inclusive: start 0x8000 with size 64 gives end 0x803F.
			mEndAddress = mStartAddress + size - 1;
			mIsClear = false;
		}
	}

	public class CPageRange
	{
		public int startPageIndex = -1;
		public int endPageIndex = -1;
	}

	private static CPageInfo sPageInfo;
	private ArrayList<CPage> mPages;

	private CPageInfo()
	{
		mPages = new ArrayList<CPage>();
	}

	public static CPageInfo get()
	{
		if (sPageInfo == null)
			sPageInfo = new CPageInfo();
		return sPageInfo;
	}

	public void clear()
	{
		mPages.clear();
	}

	public void addPage(int address, int size)
	{
		CPage page;

		page = new CPage(address, size);
		mPages.add(page);
	}

	public int getCount()
	{
		return mPages.size();
	}

	/**
	 * Scans linearly in insertion order and returns the first page whose span contains the
	 * address, or -1 when none does.
	 */
	public int getPageNoByAddress(int address)
	{
		int i;
		for (i = 0; i < getCount(); i++)
		{
			CPage page = mPages.get(i);
			if ((address <= page.getEndAddress()) && (address >= page.getStartAddress()))
				return i;
		}

		return -1;
	}

	public CPageRange getRange(int address, int size)
	{
		int startAddress = address;
		// This is the last byte of the span, so either index can be -1 on its own when that end
		// lies outside every page.
		int endAddress = address + size - 1;
		CPageRange range = new CPageRange();

		range.startPageIndex = getPageNoByAddress(startAddress);
		range.endPageIndex = getPageNoByAddress(endAddress);
		return range;
	}

	public boolean isPageClear(int pageNumber)
	{
		// Indexes outside the list, including -1 from a failed lookup, count as clear.
		if ((pageNumber < 0) || (pageNumber >= getCount()))
			return true;
		CPage page = mPages.get(pageNumber);
		return page.isClear();
	}

	public void markPageAsClear(int pageNumber)
	{
		if ((pageNumber < 0) || (pageNumber >= getCount()))
			return;
		CPage page = mPages.get(pageNumber);
		page.markAsClear();
	}
}
