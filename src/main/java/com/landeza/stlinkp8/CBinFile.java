/*
 * Loads a raw binary image into fixed-size memory pages starting at an address the caller gives,
 * and reports failures through the CFirmwareFile error fields.
 */
package com.landeza.stlinkp8;

import java.io.FileInputStream;

public class CBinFile extends CFirmwareFile {
    private int mStartAddress;

    public CBinFile(String fileName, int startAddress) {
        super(fileName);
        this.mStartAddress = startAddress;
        this.mFormatName = "Raw binary";
    }

    @Override
    public boolean open() {
        boolean isReadSuccess = false;
        boolean isSuccess = false;
        // Clearing first lets open be called again without stacking pages from an earlier read.
        this.mPageList.clear();
        byte[] buf = new byte[this.mMemPageSize];
        try {
            FileInputStream reader = new FileInputStream(this.mFileName);
            isReadSuccess = true;
            try {
                // the first page starts at the page boundary below the start address
                int firstSize = this.mStartAddress % this.mMemPageSize;
                // Example with 1024-byte pages and start 0x8100: firstSize is 256, so the first
                // page sits at 0x8000 and takes at most 768 file bytes, placed from offset 256.
                int addr = this.mStartAddress - firstSize;
                int size = reader.read(buf, 0, this.mMemPageSize - firstSize);
                while (size > 0) {
                    CMemPage page = new CMemPage(this.mMemPageSize);
                    page.Address = addr;
                    // Every page is marked as full length, even when the last read returned fewer
                    // bytes.
                    page.Length = this.mMemPageSize;
                    System.arraycopy(buf, 0, page.Data, firstSize, size);
                    this.mPageList.add(page);
                    addr += this.mMemPageSize;
                    firstSize = 0;
                    size = reader.read(buf);
                }
            } catch (Exception e) {
                // A read error sets only the message, not the error code, and makes open return
                // false.
                isReadSuccess = false;
                setLastErrorStr("Error of reading file " + this.mFileName);
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
            setLastErrorCode(ERROR_CODE_NO_FILE);
            setLastErrorStr("Cannot open file " + this.mFileName);
        }
        if (isReadSuccess) {
            // A file that opened but yielded no bytes counts as empty and fails with
            // ERROR_CODE_FILE_EMPTY.
            if (this.mPageList.isEmpty()) {
                setLastErrorCode(ERROR_CODE_FILE_EMPTY);
            } else {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    @Override
    public void close() {
        if (this.mWriteMode) {
            this.mWriteMode = false;
        }
    }

    @Override
    public String getInfo() {
        return "Firmware info:\npath: " + this.mFileName + "\nformat: " + this.mFormatName + "\naddress: " + String.format("0x%08X", Integer.valueOf(this.mStartAddress));
    }
}
