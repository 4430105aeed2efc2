/*
 * Base for firmware files stored as text. open reads the file through a line reader while the
 * subclass's fillPageList pulls lines with getNextString and fills mPageList. The reader is then
 * closed.
 */
package com.landeza.stlinkp8;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;

public abstract class CTextFirmwareFile extends CFirmwareFile
{

	protected BufferedReader mReader;
	protected BufferedWriter mWriter;
	protected boolean mWriteMode = false;
	protected long mReadSize;
	protected long mFileSize;

	public CTextFirmwareFile(String fileName)
	{
		super(fileName);
	}

	@Override
	public boolean open()
	{
		boolean res = false;
		boolean active = false;
		File f = new File(mFileName);
		mFileSize = f.length();
		mReadSize = 0;

		try
		{
			mReader = new BufferedReader(new FileReader(mFileName));
			active = true;
		}
		catch (Exception e)
		{
			setLastErrorCode(ERROR_CODE_NO_FILE);
			setLastErrorStr("Cannot open file " + mFileName);
		}

		if (active)
		{
			clearLastError();
			fillPageList();
			try
			{
				mReader.close();
			}
			catch (Exception e)
			{
			}

			// Success needs no error from fillPageList and at least one page; an empty page list
			// sets ERROR_CODE_FILE_EMPTY.
			if (!isLastErrorSet())
			{
				if (mPageList.isEmpty())
					setLastErrorCode(ERROR_CODE_FILE_EMPTY);
				else
					res = true;
			}
		}

		return res;
	}

	protected abstract void fillPageList();

	@Override
	public void close()
	{
	}

	public String getNextString()
	{
		String res = null;

		if (mReader != null)
		{
			try
			{
				// readLine strips line endings, so mReadSize counts characters without them; a
				// read error is handled like end of file.
				res = mReader.readLine();
			}
			catch (Exception e)
			{
				res = null;
			}
			if (res != null)
				mReadSize += res.length();
		}

		return res;
	}
}
