/*
 * Reads and writes Intel HEX firmware text. fillPageList parses each line into one reused
 * CHexRecord, adds the upper address from extended address records and copies data into CMemPage
 * pages, creating them as needed and splitting records that cross a page edge. For writing,
 * rewrite must come first to open the writer, then writeData emits 16-byte records, and close
 * appends the end-of-file record.
 */
package com.landeza.stlinkp8;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class CHexFile extends CTextFirmwareFile
{
	/**
	 * Upper 16 address bits last written, kept unshifted; rewrite resets it to 0, so data below
	 * 0x10000 needs no extended address record.
	 */
	private int mCurrentHiAddress;
	
	public CHexFile(String FileName)
	{
		super(FileName);
		mFormatName = "Intel HEX";
	}
	
	@Override
	protected void fillPageList()
	{
		mPageList.clear();
		int currentHiAddress = 0;
		CHexRecord Rec = new CHexRecord();
		
		String S;
		boolean isFileEnd;
		int recAddress, recPageAddress;
		int dataShift;
		int readCnt, leftCnt, len;
		CMemPage page = null;
		clearLastError();
		
		do
			{
				S = getNextString();
				if (S == null)
					break;
				// Reset each pass so only an end-of-file record ends the loop normally; a null
				// line or a corrupt record leaves it through break.
				isFileEnd = false;
				if (Rec.fillFromString(S))
					{	// Строку удалось разобрать по формату Intel HEX
					switch (Rec.RecType)
					{
						case CHexRecord.REC_TYPE_DATA:
							recAddress = currentHiAddress + Rec.Address;
							// With a page size of 128, address 0x10070 gives page 0x10000 and
							// dataShift 112; a 32-byte record there puts 16 bytes in this page and
							// the other 16 at the start of page 0x10080.
							recPageAddress = recAddress - recAddress % mMemPageSize;
							// The last used page is kept, so consecutive records in one page skip
							// the list search.
							if ((page == null) || (page.Address != recPageAddress))
							{	// ищем страницу памяти в списке
								page = getPageByAddress(recPageAddress);
								if (page == null)
								{	// создаем новую страницу памяти
									page = new CMemPage(mMemPageSize);
									page.Address = recPageAddress;
									page.Length = mMemPageSize;
									addPageToList(page);
								}
							}
							dataShift = recAddress - recPageAddress;
							if (dataShift + Rec.DataLen <= page.Length)
								System.arraycopy(Rec.Data, 0, page.Data, dataShift, Rec.DataLen);
							else
									{	// данные заполняют несколько страниц памяти
									len = page.Length - dataShift;
									System.arraycopy(Rec.Data, 0, page.Data, dataShift, len);
									readCnt = len;
									leftCnt = Rec.DataLen - readCnt;
									while (leftCnt > 0)
										{
										recPageAddress += page.Length;
										page = getPageByAddress(recPageAddress);
										if (page == null)
											{	// создаем новую страницу памяти
											page = new CMemPage(mMemPageSize);
											page.Address = recPageAddress;
											page.Length = mMemPageSize;
											addPageToList(page);
										}
										len = (leftCnt <= mMemPageSize) ? leftCnt : mMemPageSize;
										System.arraycopy(Rec.Data, readCnt, page.Data, 0, len);
										readCnt += len;
										leftCnt -= len;
									}
								}
							break;
						case CHexRecord.REC_TYPE_EXT_ADDRESS:
							// Big-endian upper address: bytes 0x00, 0x01 give 1, shifted to
							// 0x10000 so it can be added to each record's 16-bit offset.
							currentHiAddress = (YarConverter.ByteToUInt(Rec.Data[0]) << 8) + YarConverter.ByteToUInt(Rec.Data[1]);
							currentHiAddress = currentHiAddress << 16;
							break;
						case CHexRecord.REC_TYPE_END_OF_FILE:
							isFileEnd = true;
							break;
						default:
							// Остальные типы записей не поддерживаются
							break;
					}
				}
				else
				{	// Строку не удалось разобрать по формату Intel HEX
					// STATE_START_MARKER means the line began with ':' and was long enough, so any
					// failure there (bad digit, short line, checksum) aborts with
					// ERROR_CODE_FILE_CORRUPTED. Other lines are skipped as plain text.
					if (Rec.getState() == CSingleRecord.STATE_START_MARKER)
						{
							setLastErrorCode(ERROR_CODE_FILE_CORRUPTED);
							break;
						}
					// строка не содержит записи в формате Intel HEX пропускаем
				}
			}
			while (!isFileEnd);
	}

	public class CHexRecord extends CSingleRecord
	{
		public static final byte REC_TYPE_DATA = 0;
		public static final byte REC_TYPE_EXT_ADDRESS = 4;
		public static final byte REC_TYPE_END_OF_FILE = 1;
		
		private byte getFieldLength()
		{
			switch (RecType)
			{
			case REC_TYPE_DATA: return (byte) DataLen;
			case REC_TYPE_END_OF_FILE: return 0;
			case REC_TYPE_EXT_ADDRESS: return 2;
			default: return 0;
			}
		}
		
		/**
		 * Two's complement checksum of length, both address bytes, type and data: an end-of-file
		 * record sums to 1 and gets 0xFF. Negative data bytes still give the right result because
		 * only the low 8 bits are kept.
		 */
		private int calcCS()
		{
			int sum = getFieldLength();
			int adr = Address;
			for (int i = 0; i < 2; i++)
			{
				sum += adr & 0xFF;
				adr = adr >> 8;
			}
			sum += RecType;
			
			for(int i = 0; i < DataLen; i++)
				sum += Data[i];
			
			return (256 - (sum & 0xFF)) & 0xFF;
		}

		/**
		 * Formatter prints negative bytes as two unsigned digits; the end-of-file record renders
		 * as :00000001FF.
		 */
		public String toString()
		{
			String S = ":";
			S += String.format("%1$02X", getFieldLength());
			S += String.format("%1$04X", Address);
			S += String.format("%1$02X", RecType);
			for(int i = 0; i < DataLen; i++)
				S += String.format("%1$02X", Data[i]);
			S += String.format("%1$02X", calcCS());

			return S;
		}
		
		public CHexRecord()
		{
			super();
			Data = new byte[256];
			Address = 0;
			DataLen = 0;
		}
		
		public CHexRecord(byte type)
		{
			this();
			RecType = type;
		}

		/**
		 * Accepts lower-case digits through toUpperCase; returns true only for a ':' line of hex
		 * digits that is long enough for its length field and passes the mCS checksum test.
		 */
		public boolean fillFromString(String S)
		{
			boolean res = false, ok = true;
			clearState();
			if ((S.length() >= 11) && S.startsWith(":"))
			{
				S = S.substring(1);
				S = S.toUpperCase();
				setState(STATE_START_MARKER);
				mCharArr = S.toCharArray();
				for(int i = 0; i < mCharArr.length; i++)
					if ((mCharArr[i] < '0') || (mCharArr[i] > '9'))
						if ((mCharArr[i] < 'A') || (mCharArr[i] > 'F'))
							{
								ok = false;
								break;
							}
				
				if (ok)
					{
					mCurPos = 0;
					mCS = 0;
					DataLen = YarConverter.ByteToUInt(getByte());
					// Two digits per data byte plus 10 for the other fields, so 16 data bytes need
					// 42; extra trailing digits are ignored.
					if (mCharArr.length >= DataLen * 2 + 10)
						{
						Address = getWord();
						RecType = getByte();
						for(int i = 0; i < DataLen; i++)
							Data[i] = getByte();
						getByte();	// CS
						// Проверка контрольной суммы
						res = ((mCS & 0xFF) == 0);
						}
					}
			}
			
			return res;
		}
	}
	
	public class HexRecordHiAddress extends CHexRecord
	{
		public HexRecordHiAddress(int address)
		{
			super();
			RecType = REC_TYPE_EXT_ADDRESS;
			DataLen = 2;
			Data[0] = (byte) ((address >> 8) & 0xFF);
			Data[1] = (byte) (address & 0xFF);
		}
	}
	
	/**
	 * Creates missing parent directories, then opens the file, replacing its content; on failure
	 * it returns false and sets an error text.
	 */
	public boolean rewrite()
	{
		boolean res = false;
		File f = new File(mFileName);
		String dirName = f.getParent();
		if (dirName != null)
			{
			File dir = new File(dirName);
			dir.mkdirs();
		}
		try
		{
			mWriter = new BufferedWriter(new FileWriter(mFileName));
			res = true;
		}
		catch(Exception e)
		{
			setLastErrorStr("Cannot create file " + mFileName);
		}
		mWriteMode = true;
		mCurrentHiAddress = 0;
		return res;
	}
	
	@Override
	public void close()
	{
		// Leaving write mode after the end-of-file record means a second close writes nothing
		// more.
		if (mWriteMode)
			{
			CHexRecord record;
			record = new CHexRecord(CHexRecord.REC_TYPE_END_OF_FILE);	// Признак окончания файла
			writeRecord(record);
			try
			{
				mWriter.close();
			}
			catch(Exception e)
			{
			}
			mWriteMode = false;
		}
	}

	private void writeRecord(CHexRecord record)
	{
		String S = record.toString();
		try
		{
			mWriter.write(S);
			mWriter.newLine();
		}
		catch(Exception e)
		{
		}
	}
	
	private void writeHiAddress(int hiAddress)
	{
		CHexRecord record = new HexRecordHiAddress(hiAddress);
		writeRecord(record);
	}
	
	/**
	 * Length 40 gives chunkCnt 3 with records of 16, 16 and 8 bytes; length 0 writes nothing.
	 */
	public void writeData(int address, byte[] data, int length)
	{
		int chunkSize = 16;
		int chunkCnt = (length / chunkSize) + ((length % chunkSize == 0) ? 0 : 1);
		int pos = 0;
		int addressEnd = address + length;
		CHexRecord record = new CHexRecord(CHexRecord.REC_TYPE_DATA);
		record.DataLen = chunkSize;
		for(int i = 0; i < chunkCnt; i++)
		{
			if (i == chunkCnt - 1)
				record.DataLen = addressEnd - address;
			int hiAddress = address >> 16;
			int loAddress = address & 0xFFFF;
			// mCurrentHiAddress persists across calls, so an extended record appears only when a
			// chunk's upper bits differ from the last ones written.
			if (hiAddress != mCurrentHiAddress)
			{
				writeHiAddress(hiAddress);
				mCurrentHiAddress = hiAddress;
			}
			record.Address = loAddress;
			System.arraycopy(data, pos, record.Data, 0, record.DataLen);
			writeRecord(record);
			address += chunkSize;
			pos += chunkSize;
		}
	}

	public long getFileSize()
	{
		return mFileSize;
	}
	
	public long getReadSize()
	{
		return mReadSize;
	}
}
