/*
 * Singleton model of STM8 option byte settings. setModel records the series and builds the user
 * config check items, and must come before any call that reads mModel. Raw option bytes are turned
 * into check item states and back by setUserConfig/getUserConfig, setWRP/getWRP and
 * setBORData/getBORData. fixState copies every value as a baseline, and the is...Changed methods
 * compare against it to tell what was edited.
 */
package com.landeza.stlinkp8;

import java.util.ArrayList;

public class COptionBytes
{
	/**
	 * These values are tags that identify check items, not bit positions; setUserConfig and
	 * getUserConfig map them to bits per series.
	 */
	public static final int CONFIG_IWDG_HW = 0;		// Тип старта сторожевого таймера, 1 - аппаратный, 0 - программный 
	public static final int CONFIG_IWDG_HALT = 1;	// Заморозка сторожевого таймера, если процессор находится в режиме Halt 
	public static final int CONFIG_WWDG_HW = 2;		// Тип старта оконного сторожевого таймера, 1 - аппаратный, 0 - программный 
	public static final int CONFIG_WWDG_HALT = 3;	// Заморозка оконного сторожевого таймера, если процессор находится в режиме Halt 
	public static final int CONFIG_LSI_EN = 4 ;

	public static final int WRP_SIZE = 16;			// Длина области защиты от записи во Flash (байты)
	
	public static final int USER_DATA_SIZE = 2;
	public static final int USER_CONFIG_SIZE = 1;
	
	/**
	 * Created on the first getInstance call and shared from then on.
	 */
	private static COptionBytes sOptionBytes;
	
	public boolean readOutProtectionEnabled = false;
	public int readOutProtectionLevel = 0;
	public int BORLevel = 0;
	public boolean proprietaryProtection = false;
	public int chipId;
	public int series;
	
	/**
	 * Null until setModel; fillUserConfigList, isAfrEnabled and isBOREnabled dereference it.
	 */
	private CStm8ModelFactory.CModel mModel;
	private boolean mWriteProtectBySector = false;
	
	private byte mUBC;
	private byte mAFR;

	/**
	 * Each working value has a fixed twin that fixState fills and isStateChanged compares against.
	 */
	private byte[] userData = new byte[USER_DATA_SIZE];
	private byte[] fixedUserData = new byte[USER_DATA_SIZE];
	private byte[] WRP = new byte[WRP_SIZE];
	private byte[] fixedWRP = new byte[WRP_SIZE];
	private byte[] userConfig = new byte[USER_CONFIG_SIZE];
	private byte[] fixedUserConfig = new byte[USER_CONFIG_SIZE];
	
	private ArrayList<CCheckItemConfig> mUserConfigList = new ArrayList<CCheckItemConfig>();
	private ArrayList<CCheckItemWriteProtect> mWriteProtectList = new ArrayList<CCheckItemWriteProtect>();
	private boolean mIsUserDataEnabled;
	private boolean fixedROPEnabled;
	private int fixedROPLevel;
	private int fixedBORLevel;
	private byte fixedUBC;
	private byte fixedAFR;
	
	/**
	 * When true, a cleared WRP bit means the matching item is protected; the shown body always
	 * returns true.
	 */
	private boolean isWrpActiveBitState0()
	{
		return true;
	}
	
	public boolean isROPleveled()
	{
		return false;
	}
	
	private COptionBytes()
	{
		
	}
	
	public static COptionBytes getInstance()
	{
		if (sOptionBytes == null)
			sOptionBytes = new COptionBytes();
		return sOptionBytes;
	}
	
	private void fillWriteProtectList()
	{
		mWriteProtectList.clear();
	}

	/**
	 * List order defines the indexes used by setConfigByIndex: for STM8S and STM8AF index 1 is
	 * WWDG_HW. STM8LX01 gets only the two IWDG items, and any other series gets an empty list, so
	 * its user config reads as 0.
	 */
	private void fillUserConfigList()
	{
		mUserConfigList.clear();
		if ( (series == CStm8ModelFactory.SERIES_STM8L) || (series == CStm8ModelFactory.SERIES_STM8AL) )
		{
			// User config: IWDG_HW, IWDG_HALT
			mUserConfigList.add(new CCheckItemConfig(CONFIG_IWDG_HW));
			mUserConfigList.add(new CCheckItemConfig(CONFIG_IWDG_HALT));
			if (mModel.getLine() != CStm8ModelFactory.LINE_STM8LX01)
			{	// User config: WWDG_HW, WWDG_HALT
				mUserConfigList.add(new CCheckItemConfig(CONFIG_WWDG_HW));
				mUserConfigList.add(new CCheckItemConfig(CONFIG_WWDG_HALT));
			}
		}
		if ( (series == CStm8ModelFactory.SERIES_STM8S) || (series == CStm8ModelFactory.SERIES_STM8AF) )
		{
			// User config: IWDG_HW, WWDG_HW, WWDG_HALT, LSI_EN
			mUserConfigList.add(new CCheckItemConfig(CONFIG_IWDG_HW));
			mUserConfigList.add(new CCheckItemConfig(CONFIG_WWDG_HW));
			mUserConfigList.add(new CCheckItemConfig(CONFIG_WWDG_HALT));
			mUserConfigList.add(new CCheckItemConfig(CONFIG_LSI_EN));
		}
	}

	/**
	 * Rebuilding the lists makes new items, so earlier check states and baselines are lost.
	 */
	public void setModel(CStm8ModelFactory.CModel model)
	{
		chipId = model.getId();
		series = model.getSeries();
		mModel = model;
		fillUserConfigList();
		fillWriteProtectList();
	}
	
	public void setUserData(int index, byte data)
	{
		if ((index >= 0) && (index < USER_DATA_SIZE))
			userData[index] = data;
	}
	
	/**
	 * Indexes outside 0..1 read as 0xFF; setUserData ignores them.
	 */
	public byte getUserData(int index)
	{
		return ((index >= 0) && (index < USER_DATA_SIZE)) ? userData[index] : (byte) 0xFF;
	}
	
	public byte getUBC()
	{
		return mUBC;
	}
	
	public void setUBC(byte UBC)
	{
		mUBC = UBC;
	}
	
	/**
	 * AFR bits count as editable only for memory model 1.
	 */
	public boolean isAfrEnabled()
	{
		return mModel.getMemoryModel() == 1;
	}
	
	public void setAfr(byte AFR)
	{
		mAFR = AFR;
	}
	
	public byte getAfr()
	{
		return mAFR;
	}
	
	public boolean getAfrBit(int index)
	{
		return ((mAFR >> index) & 1) != 0;
	}
	
	/**
	 * Index 7 gives mask 0x80, which is negative as a byte; the compound assignments still change
	 * only that bit.
	 */
	public void setAfrBit(int index, boolean state)
	{
		byte mask = (byte) (1 << (index));
		if (state)
			mAFR |= mask;
		else
			mAFR &= ~mask;
	}
	
	/**
	 * Byte index covers items 8*index to 8*index+7, least significant bit first. With index 1 and
	 * data 0xFE, item 8 becomes protected and items 9 to 15 unprotected; positions beyond the list
	 * are skipped.
	 */
	public void setWRP(int index, byte data)
	{
		boolean isActive0 = isWrpActiveBitState0();
		if ((index >= 0) && (index < WRP_SIZE))
		{
			WRP[index] = data;
			int pos = 8 * index;
			int listSize = mWriteProtectList.size();
			for(int i = 0; i < 8; i++)
			{
				if (pos < listSize)
				{
					if (isActive0)
						mWriteProtectList.get(pos).setState((data & 1) == 0);
					else
						mWriteProtectList.get(pos).setState((data & 1) != 0);
				}
				// Shifting right sign-extends, but only bit 0 is read, so the eight original bits
				// come out in order.
				data >>= 1;
				pos++;
			}
		}
	}
	
	/**
	 * Inverse of setWRP; positions past the end of the list read as 1, so an empty list gives
	 * 0xFF.
	 */
	public byte getWRP(int index)
	{
		boolean isActive0 = isWrpActiveBitState0();
		byte data = 0, mask = 1;
		int pos = 8 * index;
		int listSize = mWriteProtectList.size();
		for(int i = 0; i < 8; i++)
		{
			if (pos >= listSize)
				data |= mask;
			else
			if (isActive0)
				{
				if (!mWriteProtectList.get(pos).getState())
					data |= mask;
			}
			else
			{
				if (mWriteProtectList.get(pos).getState())
					data |= mask;
			}
			mask = (byte) (mask << 1);
			pos++;
		}
		return data;
	}
	
	/**
	 * Low byte is the first item and bits 16-23 the last: 0x00050002 checks items 2 to 5. Items
	 * are only set, never cleared, and nothing happens when the end is below the start.
	 */
	public void setWrpArea(int index, int bitmap)
	{
		int areaStart, areaEnd;
		areaStart = bitmap & 0xFF;
		areaEnd = (bitmap >> 16) & 0xFF;
		if (areaEnd >= areaStart)
			for(int i = areaStart; i <= areaEnd; i++)
				mWriteProtectList.get(i).setState(true);
	}
	
	/**
	 * Returns a new object whose four areas all report isSet false.
	 */
	public CWriteProtectAreas getWrpAreas()
	{
		CWriteProtectAreas result;
		result = new CWriteProtectAreas();
		return result;
	}
	
	/**
	 * The raw byte is stored only for index 0, the single valid slot, and only index 0 updates
	 * check items; tags absent from the list, such as WWDG on STM8LX01, are skipped by
	 * setConfigStateByTag.
	 */
	public void setUserConfig(int index, byte data)
	{
		if ((index >= 0) && (index < USER_CONFIG_SIZE))
			userConfig[index] = data;
		
		// STM8AL and STM8L: bit 0 IWDG_HW, 1 IWDG_HALT, 2 WWDG_HW, 3 WWDG_HALT. E.g. 0x05 sets
		// IWDG_HW and WWDG_HW.
		if (((series == CStm8ModelFactory.SERIES_STM8L) || (series == CStm8ModelFactory.SERIES_STM8AL)) && (index == 0))
			{
			setConfigStateByTag(CONFIG_WWDG_HALT, (data & (1 << 3)) != 0);
			setConfigStateByTag(CONFIG_WWDG_HW, (data & (1 << 2)) != 0);
			setConfigStateByTag(CONFIG_IWDG_HALT, (data & (1 << 1)) != 0);
			setConfigStateByTag(CONFIG_IWDG_HW, (data & 1) != 0);
		}
		
		// STM8AF and STM8S use another order: bit 0 WWDG_HALT, 1 WWDG_HW, 2 IWDG_HW, 3 LSI_EN.
		if (((series == CStm8ModelFactory.SERIES_STM8S) || (series == CStm8ModelFactory.SERIES_STM8AF)) && (index == 0))
			{
			setConfigStateByTag(CONFIG_WWDG_HALT, (data & (1 << 0)) != 0);
			setConfigStateByTag(CONFIG_WWDG_HW, (data & (1 << 1)) != 0);
			setConfigStateByTag(CONFIG_IWDG_HW, (data & (1 << 2)) != 0);
			setConfigStateByTag(CONFIG_LSI_EN, (data & (1 << 3)) != 0);
		}
	}

	/**
	 * Linear scan returning the first item with the tag, or null when the series has none, which
	 * getConfigStateByTag reads as false.
	 */
	public CCheckItemConfig getConfigByTag(int tag)
	{
		CCheckItemConfig res = null, item;
		for(int i = 0; i < mUserConfigList.size(); i++)
		{
			item = mUserConfigList.get(i);
			if (item.getTag() == tag)
				{
				res = item;
				break;
			}
		}
		return res;
	}

	public void checkAllWRP()
	{
		for(CCheckItemWriteProtect item: mWriteProtectList)
			item.setState(true);
	}

	public void uncheckAllWRP()
	{
		for(CCheckItemWriteProtect item: mWriteProtectList)
			item.setState(false);
	}

	public void setWRPByIndex(int index, boolean isProtect)
	{
		if ((index >= 0) && (index < mWriteProtectList.size()))
			mWriteProtectList.get(index).setState(isProtect);
	}

	public void setConfigByIndex(int index, boolean isSet)
	{
		if ((index >= 0) && (index < mUserConfigList.size()))
			mUserConfigList.get(index).setState(isSet);
	}
	
	public void setConfigStateByTag(int tag, boolean state)
	{
		CCheckItemConfig item = getConfigByTag(tag);
		if (item != null)
			item.setState(state);
	}
	
	public boolean getConfigStateByTag(int tag)
	{
		boolean res = false;
		CCheckItemConfig item = getConfigByTag(tag);
		if (item != null)
			res = item.getState();
		return res;
	}
	
	/**
	 * Built from check item states, not from the stored userConfig byte. For STM8S with WWDG_HW
	 * and LSI_EN set the result is 0x02 | 0x08 = 0x0A; any index but 0 gives 0.
	 */
	public byte getUserConfig(int index)
	{
		byte res = 0;
		if (((series == CStm8ModelFactory.SERIES_STM8L) || (series == CStm8ModelFactory.SERIES_STM8AL)) && (index == 0))
			{
			if (getConfigStateByTag(CONFIG_IWDG_HW))
				res |= (1 << 0);
			if (getConfigStateByTag(CONFIG_IWDG_HALT))
				res |= (1 << 1);
			if (getConfigStateByTag(CONFIG_WWDG_HW))
				res |= (1 << 2);
			if (getConfigStateByTag(CONFIG_WWDG_HALT))
				res |= (1 << 3);
		}
		if (((series == CStm8ModelFactory.SERIES_STM8AF) || (series == CStm8ModelFactory.SERIES_STM8S)) && (index == 0))
			{
			if (getConfigStateByTag(CONFIG_WWDG_HALT))
				res |= (1 << 0);
			if (getConfigStateByTag(CONFIG_WWDG_HW))
				res |= (1 << 1);
			if (getConfigStateByTag(CONFIG_IWDG_HW))
				res |= (1 << 2);
			if (getConfigStateByTag(CONFIG_LSI_EN))
				res |= (1 << 3);
		}
		return res;
	}

	/**
	 * Returns the live list, so changes made through it act on this object.
	 */
	public ArrayList<CCheckItemConfig> getUserConfigList()
	{
		return mUserConfigList;
	}
	
	public ArrayList<CCheckItemWriteProtect> getWriteProtectList()
	{
		return mWriteProtectList;
	}

	/**
	 * True only when proprietaryProtection is set and some WRP item was checked at fixState but is
	 * now unchecked.
	 */
	public boolean isProprietaryProtectionReset()
	{
		boolean res = false;
		if (proprietaryProtection)
			for(int i = 0; i < mWriteProtectList.size(); i++)
			{
				CCheckItemWriteProtect item = mWriteProtectList.get(i);
				if (item.isChanged() && !item.getState())
				{
					res = true;
					break;
				}
			}
		return res;
	}
	
	/**
	 * Sets the baseline that every is...Changed method and isStateChanged compare against; before
	 * the first call the baselines hold Java defaults.
	 */
	public void fixState()
	{
		fixedROPEnabled = readOutProtectionEnabled;
		fixedROPLevel = readOutProtectionLevel;
		fixedBORLevel = BORLevel;
		for(int i = 0; i < USER_DATA_SIZE; i++)
			fixedUserData[i] = userData[i];
		for(int i = 0; i < WRP_SIZE; i++)
			fixedWRP[i] = WRP[i];
		for(int i = 0; i < USER_CONFIG_SIZE; i++)
			fixedUserConfig[i] = userConfig[i];
		for(int i = 0; i < mUserConfigList.size(); i++)
			mUserConfigList.get(i).fixState();
		for(int i = 0; i < mWriteProtectList.size(); i++)
			mWriteProtectList.get(i).fixState();
		fixedUBC = mUBC;
		fixedAFR = mAFR;
	}
	
	public boolean isBORLevelChanged()
	{
		return fixedBORLevel != BORLevel;
	}
	
	public boolean isROPLevelChanged()
	{
		return fixedROPLevel != readOutProtectionLevel;
	}
	
	public boolean isROPChanged()
	{
		return fixedROPEnabled != readOutProtectionEnabled;
	}
	
	public boolean isUserDataChanged()
	{
		boolean res = false;
		for(int i = 0; i < USER_DATA_SIZE; i++)
			if (fixedUserData[i] != userData[i])
				{
				res = true;
				break;
			}
		return res;
	}

	public boolean isUserConfigChanged()
	{
		boolean res = false;
		for(int i = 0; i < mUserConfigList.size(); i++)
			if (mUserConfigList.get(i).isChanged())
				{
				res = true;
				break;
			}
		return res;
	}
	public boolean isWriteProtectChanged()
	{
		boolean res = false;
		for(int i = 0; i < mWriteProtectList.size(); i++)
			if (mWriteProtectList.get(i).isChanged())
			{
				res = true;
				break;
			}
		return res;
	}
	/**
	 * Combines all checks with short-circuits; user config is compared through its items, not the
	 * userConfig byte array.
	 */
	public boolean isStateChanged()
	{
		boolean res = false;
		
		res = res || (fixedROPEnabled != readOutProtectionEnabled);
		res = res || (fixedROPLevel != readOutProtectionLevel);
		res = res || (fixedBORLevel != BORLevel);

		for(int i = 0; (i < USER_DATA_SIZE) && !res; i++)
			res = fixedUserData[i] != userData[i];
		
		for(int i = 0; (i < WRP_SIZE) && !res; i++)
			res = fixedWRP[i] != WRP[i];
		
		if (!res)
		{
			for(int i = 0; i < mUserConfigList.size(); i++)
				if (mUserConfigList.get(i).isChanged())
					{
					res = true;
					break;
				}
		}
		if (!res)
		{
			for(int i = 0; i < mWriteProtectList.size(); i++)
				if (mWriteProtectList.get(i).isChanged())
				{
					res = true;
					break;
				}
		}
		if (!res)
			res = fixedUBC != mUBC;
		if (!res)
			res = fixedAFR != mAFR;
		
		return res;
	}

	public boolean isUserDataEnabled()
	{
		return mIsUserDataEnabled;
	}
	
	public void setUserDataEnabled(boolean state)
	{
		mIsUserDataEnabled = state;
	}
	
	/**
	 * Only STM8L and STM8AL outside the STM8LX01 line report BOR as enabled; every other series
	 * gives false.
	 */
	public boolean isBOREnabled()
	{
		boolean res = false;
		switch(series)
		{
		case CStm8ModelFactory.SERIES_STM8AL:
		case CStm8ModelFactory.SERIES_STM8L:
			res = mModel.getLine() != CStm8ModelFactory.LINE_STM8LX01; break;
		}
		return res;
	}
	
	public void setReadOutProtectionEnabled(boolean state)
	{
		readOutProtectionEnabled = state;
	}
	
	public void setReadOutProtectionLevel(int level)
	{
		readOutProtectionLevel = level;
	}
	
	/**
	 * Accepts 0 to 5; any other value leaves BORLevel unchanged.
	 */
	public void setBORLevel(int level)
	{
		if ((level >= 0) && (level < getBORLevelCount()))
			BORLevel = level;
	}
	
	public int getBORLevelCount()
	{
		return 6;	// OFF + 5 levels
	}
	
	/**
	 * Level 0 is OFF and the rest shift down by one in the name: 1 gives Level 0, 5 gives Level 4.
	 */
	public String getBORLevelName(int level)
	{
		return (level == 0) ? "OFF" : "Level " + Integer.toString(level - 1);
	}

	/**
	 * Bit 0 enables BOR and bits 1-3 hold the level code. Example: 0x05 gives code 2 and BORLevel
	 * 3; 0x0F gives 8, clamped to 5; any even value gives 0.
	 */
	public void setBORData(byte data)
	{
		if ( ((data & 1) != 0) )
		{
			BORLevel = ((data & 0x0E) >> 1) + 1;
			if (BORLevel >= getBORLevelCount())
				BORLevel = getBORLevelCount() - 1;
		}
		else
			BORLevel = 0;
	}
	
	/**
	 * Inverse of setBORData: BORLevel 3 gives (2 << 1) | 1 = 0x05.
	 */
	public byte getBORData()
	{
		return (BORLevel == 0) ? 0 : (byte) (((BORLevel - 1) << 1) | 1);
	}
	
	/**
	 * Holds four flash bank areas, each unset until setPages records a page range.
	 */
	public class CWriteProtectAreas
	{
		private CArea mBank1A = new CArea();
		private CArea mBank1B = new CArea();
		private CArea mBank2A = new CArea();
		private CArea mBank2B = new CArea();
		
		public class CArea
		{
			private boolean mIsSet = false;
			private int mPageStart, mPageEnd;
			
			public boolean isSet()
			{
				return mIsSet;
			}
			public int getPageStart()
			{
				return mPageStart;
			}
			public int getPageEnd()
			{
				return mPageEnd;
			}
			public void setPages(int start, int end)
			{
				mPageStart = start;
				mPageEnd = end;
				mIsSet = true;
			}
		}
		
		public CArea getBank1A()
		{
			return mBank1A;
		}
		
		public CArea getBank1B()
		{
			return mBank1B;
		}
		
		public CArea getBank2A()
		{
			return mBank2A;
		}
		
		public CArea getBank2B()
		{
			return mBank2B;
		}
	}
	
	/**
	 * A boolean with a baseline: isChanged compares the current state with the one saved by the
	 * last fixState, which starts as false.
	 */
	public class CCheckItem
	{
		protected boolean mState;
		protected boolean mFixState;
		
		public void fixState()
		{
			mFixState = mState;
		}
		public void setState(boolean state)
		{
			mState = state;
		}
		
		public boolean getState()
		{
			return mState;
		}
		
		public boolean isChanged()
		{
			return mState != mFixState;
		}
	}
	
	public class CCheckItemConfig extends CCheckItem
	{
		private int mTag;
		
		public CCheckItemConfig(int tag)
		{
			mTag = tag;
			mState = false;
		}
		
		public int getTag()
		{
			return mTag;
		}
		
		/**
		 * Label for the tag; tags outside the five constants show Unknown.
		 */
		public String toString()
		{
			String s = "Unknown";
			switch(mTag)
			{
			case CONFIG_IWDG_HW: s = "IWDG_HW"; break;
			case CONFIG_IWDG_HALT: s = "IWDG_HALT"; break;
			case CONFIG_WWDG_HW: s = "WWDG_HW"; break;
			case CONFIG_WWDG_HALT: s = "WWDG_HALT"; break;
			case CONFIG_LSI_EN: s = "LSI_EN"; break;
			}
			return s;
		}
		
	}

	/**
	 * Stands for pages pageStart to pageStart + pageCount - 1.
	 */
	public class CCheckItemWriteProtect extends CCheckItem
	{
		private int mPageStart, mPageCount;
		
		public CCheckItemWriteProtect(int pageStart, int pageCount)
		{
			mPageStart = pageStart;
			mPageCount = pageCount;
		}
		
		/**
		 * Reads the enclosing object's mWriteProtectBySector; otherwise start 4 with count 3 gives
		 * Pages 4 - 6.
		 */
		public String toString()
		{
			String s;
			if (mWriteProtectBySector)
				s = "Sector " + Integer.toString(mPageStart);
			else
				if (mPageCount == 1)
					s = "Page " + Integer.toString(mPageStart);
				else
					s = "Pages " + Integer.toString(mPageStart) + " - " + Integer.toString(mPageStart + mPageCount - 1);
			
			return s;
		}
		
	}
}
