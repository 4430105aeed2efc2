/*
 * Reads a Motorola S-record text file line by line and parses each line into one reused CSRecord.
 * The data of S1, S2 and S3 records is copied into fixed-size memory pages of the inherited page
 * list. Pages are created on demand, and a record that crosses a page boundary is split across
 * pages. Lines shorter than ten characters or not starting with "S" are skipped; a line that
 * starts with "S" but fails to parse marks the file corrupted and stops reading.
 */
package com.landeza.stlinkp8;

public class CSrecFile extends CTextFirmwareFile
{

	public class CSRecord extends CSingleRecord
	{

		public static final byte REC_TYPE_S1 = 1;
		public static final byte REC_TYPE_S2 = 2;
		public static final byte REC_TYPE_S3 = 3;
		public static final byte REC_TYPE_S4 = 4;
		public static final byte REC_TYPE_S5 = 5;
		public static final byte REC_TYPE_S6 = 6;
		public static final byte REC_TYPE_S7 = 7;
		public static final byte REC_TYPE_S8 = 8;
		public static final byte REC_TYPE_S9 = 9;

		public CSRecord()
		{
			Data = new byte[256];
			Address = 0;
			DataLen = 0;
		}

		/**
		 * Gives the address width in bytes by record type: S2 and S8 use three, S3 and S7 use
		 * four, and any other type uses two.
		 */
		private int getAdrSize()
		{
			int adrSize;
			switch (RecType)
			{
			case REC_TYPE_S2:
			case REC_TYPE_S8:
				adrSize = 3;
				break;
			case REC_TYPE_S3:
			case REC_TYPE_S7:
				adrSize = 4;
				break;
			default: // REC_TYPE_S1, REC_TYPE_S9 and others
				adrSize = 2;
				break;
			}

			return adrSize;
		}

		@Override
		public boolean fillFromString(String line)
		{
			boolean res = false;
			char c;
			char[] charArr;
			int adrSize;

			// The state stays STATE_NONE for lines that are too short or lack the "S", and
			// fillPageList skips those lines silently.
			clearState();

			if (line.length() < 10)
				return false;

			if (!line.startsWith("S"))
				return res;
			line = line.substring(1);
			line = line.toUpperCase();

			setState(STATE_START_MARKER);
			charArr = line.toCharArray();
			mCharArr = charArr;

			// check if non-hex characters occur
			for (int i = 0; i < mCharArr.length; i++)
			{
				c = mCharArr[i];
				if (((c < '0') || (c > '9')) && ((c < 'A') || (c > 'F')))
					return res;
			}

			// parse
			mCurPos = 0;
            mCS = 0;

            c = getChar();
            if ((c < '0') || (c > '9'))
                return res;

            RecType = (byte)(c - '0');

			int dataBytes = YarConverter.ByteToUInt(getByte());
			// Once the "S" is removed, the line holds one type digit, two count digits and count
			// bytes; a count of 7 needs 17 characters.
			if (dataBytes * 2 != mCharArr.length - 3)
				return res;

			int address = 0;
			adrSize = getAdrSize();
			// The count covers address, data and checksum, so S1 with a count of 7 gives DataLen 7
			// - 2 - 1 = 4; that length must fit in the 256-byte Data buffer.
			if ((dataBytes - adrSize - 1 < 0) || (dataBytes - adrSize - 1 > Data.length))
				return res;
			for (int i = 0; i < adrSize; i++)
			{
				address = address << 8;
				address = address | YarConverter.ByteToUInt(getByte());
			}
			Address = address;

			DataLen = dataBytes - adrSize - 1;
			for (int i = 0; i < DataLen; i++)
			{
				Data[i] = getByte();
			}

			// read checksum byte; the low byte of the sum over all bytes after the type, checksum included, must be 0xFF
            getByte();
            if ((mCS & 0xFF) == 0xFF)
                res = true;

			return res;
		}

	}; // class CSRecord

	public CSrecFile(String fileName)
	{
		super(fileName);
		mFormatName = "Motorola SRec";
	}

	@Override
	public void fillPageList()
	{
		CSRecord rec;
		String line;
		CMemPage page = null;
		int recAddress;
		int recPageAddress;
		int dataShift;
		int len;
		int leftCnt;
		int readCnt;

		mPageList.clear();
		rec = new CSRecord();

		while (true)
		{
			line = getNextString();
			if (line == null)
				break;
			if (rec.fillFromString(line))
			{
				// S1-S3 are data records
				switch (rec.RecType)
				{
				case(CSRecord.REC_TYPE_S1):
				case(CSRecord.REC_TYPE_S2):
				case(CSRecord.REC_TYPE_S3):
					recAddress = rec.Address;
					// Rounds down to the page base: page size 128 and address 0x8085 give base
					// 0x8080 and dataShift 5.
					recPageAddress = recAddress - (recAddress % mMemPageSize);
					// The last page used is kept, so consecutive records in one page skip the
					// lookup.
					if ((page == null) || (page.Address != recPageAddress))
					{
						page = getPageByAddress(recPageAddress);

						if (page == null)
						{
							// create new page
							page = new CMemPage(mMemPageSize);
							page.Address = recPageAddress;
							page.Length = mMemPageSize;
							addPageToList(page);
						}
					}
					dataShift = recAddress - recPageAddress;
					if (rec.DataLen + dataShift <= page.Length)
					{
						System.arraycopy(rec.Data, 0, page.Data, dataShift, rec.DataLen);
					}
					else
					{
						// Bytes to copy to current page
						len = page.Length - dataShift;
						System.arraycopy(rec.Data, 0, page.Data, dataShift, len);

						readCnt = len;
						leftCnt = rec.DataLen - readCnt;
						// The rest goes into the following pages from offset 0: page size 128,
						// shift 120 and 16 bytes put 8 bytes at the end of one page and 8 at the
						// start of the next.
						while (leftCnt > 0)
						{
							recPageAddress = recPageAddress + page.Length;
							page = getPageByAddress(recPageAddress);

							if (page == null)
							{
								// create new page
								page = new CMemPage(mMemPageSize);
								page.Address = recPageAddress;
								page.Length = mMemPageSize;
								addPageToList(page);
							}
							if (leftCnt <= mMemPageSize)
								len = leftCnt;
							else
								len = mMemPageSize;
							System.arraycopy(rec.Data, readCnt, page.Data, 0, len);
							readCnt += len;
							leftCnt -= len;
						} // end of while (leftCnt
					} // End of else
					break;
				} // end of switch
			} // End of fillFromString
			else if (rec.getState() == CSingleRecord.STATE_START_MARKER)
			{
				// record started with "S" but could not be parsed
				setLastErrorCode(ERROR_CODE_FILE_CORRUPTED);
				break;
			}
		} // end of while (true)
	}

}
