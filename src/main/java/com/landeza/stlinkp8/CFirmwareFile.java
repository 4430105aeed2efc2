/*
 * Base class for firmware image readers. Subclasses fill mPageList with CMemPage blocks in open,
 * and callers then walk the pages by index, optionally after alignPages has shifted and padded
 * them to 4- or 8-byte boundaries. Failures are kept as a last error code and message. The page
 * size defaults to 1024 and affects only pages built after it is set.
 */
package com.landeza.stlinkp8;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public abstract class CFirmwareFile {
    public static final int ERROR_CODE_FILE_CORRUPTED = 2;
    public static final int ERROR_CODE_FILE_EMPTY = 3;
    public static final int ERROR_CODE_NONE = 0;
    public static final int ERROR_CODE_NO_FILE = 1;
    protected String mFormatName;
    protected int mLastErrorCode;
    protected String mLastErrorStr;
    protected ArrayList<CMemPage> mPageList;
    protected String mFileName;
    protected int mMemPageSize = 1024;
    protected boolean mWriteMode = false;

    public enum Alignment {
        ALIGN_4,
        ALIGN_8
    }

    public abstract void close();

    public abstract boolean open();

    public CFirmwareFile(String fileName) {
        this.mFileName = fileName;
        this.mLastErrorStr = "NoError";
        this.mPageList = new ArrayList<>();
    }

    /**
     * Keeps the list in ascending address order by inserting before the first page with a higher
     * address; a page with an equal address goes after the existing one.
     */
    protected void addPageToList(CMemPage page) {
        int size = this.mPageList.size();
        for (int i = 0; i < size; i++) {
            if (page.Address < this.mPageList.get(i).Address) {
                this.mPageList.add(i, page);
                return;
            }
        }
        this.mPageList.add(page);
    }

    public int getPageCount() {
        return this.mPageList.size();
    }

    /**
     * An index out of range gives null instead of throwing.
     */
    public CMemPage getPage(int pageNum) {
        if (pageNum < 0 || pageNum >= this.mPageList.size()) {
            return null;
        }
        return this.mPageList.get(pageNum);
    }

    /**
     * Matches only a page that starts exactly at addr, not one that merely contains it.
     */
    protected CMemPage getPageByAddress(int addr) {
        for (int i = 0; i < this.mPageList.size(); i++) {
            CMemPage result = this.mPageList.get(i);
            if (result.Address == addr) {
                return result;
            }
        }
        return null;
    }

    public void setMemPageSize(int size) {
        this.mMemPageSize = size;
    }

    public void sortPageList() {
        Collections.sort(this.mPageList);
    }

    // Shifts page starts down to the alignment boundary; bytes that no longer fit
    // into a page are carried over as a tail into the next page or a separate page.
    public void alignPages(Alignment alignment, byte fillByte) {
        int size = 0;
        int tailSize = 0;
        int tailAddress = 0;
        CMemPage prevPage = null;
        switch (alignment) {
            case ALIGN_4:
                size = 4;
                break;
            case ALIGN_8:
                size = 8;
                break;
        }
        sortPageList();
        // workBuf holds one rebuilt page; tail holds the bytes pushed past the page end, which is
        // fewer than one alignment unit because a head is shorter than that.
        byte[] workBuf = new byte[this.mMemPageSize];
        byte[] tail = new byte[size];
        int n = 0;
        while (n < getPageCount()) {
            CMemPage page = getPage(n);
            // A pending tail becomes its own padded page when the current page is aligned or
            // starts more than one unit past the tail, because it cannot then be merged into this
            // page's head.
            if (tailSize > 0 && (page.Address % size == 0 || tailAddress + size < page.Address)) {
                CMemPage tailPage = new CMemPage(this.mMemPageSize);
                tailPage.Length = size;
                tailPage.Address = tailAddress;
                System.arraycopy(tail, 0, tailPage.Data, 0, tailSize);
                Arrays.fill(tailPage.Data, tailSize, size, fillByte);
                this.mPageList.add(n, tailPage);
                n++;
                tailSize = 0;
            }
            if (page.Address % size != 0) {
                // Example with ALIGN_4 and 1024-byte pages: a full page at 0x8002 has headSize 2,
                // so it moves to 0x8000, keeps 1022 of its bytes after two fill bytes, and its
                // last 2 bytes become a tail at 0x8400.
                int headSize = page.Address % size;
                Arrays.fill(workBuf, 0, headSize, fillByte);
                if (tailSize > 0) {
                    System.arraycopy(tail, 0, workBuf, 0, tailSize);
                } else if (prevPage != null && prevPage.Length % size != 0 && page.Address - (prevPage.Address + prevPage.Length) < headSize) {
                    int cutSize = prevPage.Length % size;
                    System.arraycopy(prevPage.Data, prevPage.Length - cutSize, workBuf, 0, cutSize);
                    prevPage.Length -= cutSize;
                    if (prevPage.Length == 0) {
                        this.mPageList.remove(prevPage);
                        // Removing the emptied previous page shifts the list, so the index steps
                        // back to stay on the current page.
                        n--;
                    }
                }
                if (page.Length + headSize > this.mMemPageSize) {
                    tailSize = (headSize + page.Length) - this.mMemPageSize;
                } else {
                    tailSize = 0;
                }
                System.arraycopy(page.Data, 0, workBuf, headSize, page.Length - tailSize);
                int pageSize = (headSize + page.Length) - tailSize;
                System.arraycopy(page.Data, page.Length - tailSize, tail, 0, tailSize);
                System.arraycopy(workBuf, 0, page.Data, 0, pageSize);
                page.Address -= headSize;
                page.Length = pageSize;
                if (tailSize > 0) {
                    tailAddress = page.Address + page.Length;
                }
            }
            n++;
            prevPage = page;
        }
        // A tail left after the last page becomes a final page one unit long, padded with
        // fillByte; in the example above that is 2 data bytes and 2 fill bytes at 0x8400.
        if (tailSize > 0) {
            CMemPage page = new CMemPage(this.mMemPageSize);
            page.Length = size;
            page.Address = tailAddress;
            System.arraycopy(tail, 0, page.Data, 0, tailSize);
            Arrays.fill(page.Data, tailSize, size, fillByte);
            this.mPageList.add(page);
        }
    }

    protected void setLastErrorStr(String errorStr) {
        this.mLastErrorStr = errorStr;
    }

    public String getLastErrorStr() {
        return this.mLastErrorStr;
    }

    protected void setLastErrorCode(int errorCode) {
        this.mLastErrorCode = errorCode;
    }

    public int getLastErrorCode() {
        return this.mLastErrorCode;
    }

    /**
     * Only the code is reset; the last message stays until it is replaced.
     */
    protected void clearLastError() {
        this.mLastErrorCode = 0;
    }

    public boolean isLastErrorSet() {
        return this.mLastErrorCode != 0;
    }

    public String getInfo() {
        return "Firmware info:\npath: " + this.mFileName + "\nformat: " + this.mFormatName;
    }
}
