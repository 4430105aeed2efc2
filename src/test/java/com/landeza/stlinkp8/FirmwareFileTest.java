/*
 * Checks the firmware-file readers and writer against small files made in a JUnit temporary
 * folder: Intel HEX through CHexFile, Motorola S-records through CSrecFile and raw images through
 * CBinFile. Each test sets the memory page size before open(), because open() splits the loaded
 * bytes into pages of that size at page-aligned addresses. The tests then check page addresses,
 * page counts and byte offsets. A failure is checked as open() returning false together with the
 * code from getLastErrorCode().
 */
package com.landeza.stlinkp8;

import static com.landeza.stlinkp8.MainActivityTest.hexRecord;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class FirmwareFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text as ASCII to a new file in the temporary folder and returns its path, which
     * is what the reader constructors take; TemporaryFolder.newFile throws if the name was already
     * used in this test.
     */
    private String file(String name, String text) throws Exception {
        File f = folder.newFile(name);
        Files.write(f.toPath(), text.getBytes("US-ASCII"));
        return f.getPath();
    }

    /**
     * Narrows each int to a byte, so values such as 0xAA and 0xFF can be listed without casts.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void hexReadsExtendedAddressesAndRecordsAcrossPages() throws Exception {
        // The first line has no leading colon and must be skipped. The eight bytes at 0x800C
        // straddle a 16-byte page boundary. The type 4 record sets the upper address to 0x0001, so
        // offset 0x0010 lands at 0x10010. The data record after the end-of-file record must not be
        // loaded, which the page count of three checks.
        CHexFile hex = new CHexFile(file("a.hex", "comment line\n"
                + hexRecord(0x800C, 0, 1, 2, 3, 4, 5, 6, 7, 8)
                + hexRecord(0, 4, 0x00, 0x01) + hexRecord(0x0010, 0, 0xAA)
                + hexRecord(0, 1) + hexRecord(0x9000, 0, 0x55)));
        hex.setMemPageSize(16);
        assertTrue(hex.open());
        assertEquals(3, hex.getPageCount());
        assertEquals(0x8000, hex.getPage(0).Address);
        // The first four bytes sit at offsets 12 to 15 of page 0x8000, since 0x800C - 0x8000 = 12.
        assertArrayEquals(bytes(1, 2, 3, 4), Arrays.copyOfRange(hex.getPage(0).Data, 12, 16));
        assertEquals(0x8010, hex.getPage(1).Address);
        // Byte 4 of this page was never written and reads as zero.
        assertArrayEquals(bytes(5, 6, 7, 8, 0), Arrays.copyOfRange(hex.getPage(1).Data, 0, 5));
        assertEquals(0x10010, hex.getPage(2).Address);
        assertEquals((byte) 0xAA, hex.getPage(2).Data[0]);
    }

    @Test
    public void hexErrorsAreMissingCorruptedAndEmpty() throws Exception {
        CHexFile missing = new CHexFile(new File(folder.getRoot(), "none.hex").getPath());
        assertFalse(missing.open());
        assertEquals(CFirmwareFile.ERROR_CODE_NO_FILE, missing.getLastErrorCode());

        // The record bytes sum to 0x206, so the checksum that balances them is 0xFA, not 0xFF.
        CHexFile badSum = new CHexFile(file("bad.hex", ":0480000082008080FF\n"));
        assertFalse(badSum.open());
        assertEquals(CFirmwareFile.ERROR_CODE_FILE_CORRUPTED, badSum.getLastErrorCode());

        // A lone end-of-file record gives no data, which counts as empty rather than corrupted.
        CHexFile empty = new CHexFile(file("empty.hex", hexRecord(0, 1)));
        assertFalse(empty.open());
        assertEquals(CFirmwareFile.ERROR_CODE_FILE_EMPTY, empty.getLastErrorCode());
    }

    @Test
    public void hexWrittenReadsBack() throws Exception {
        // The out folder does not exist yet, so rewrite() has to create it for the assertion to
        // hold.
        String path = new File(folder.getRoot(), "out/w.hex").getPath();
        byte[] low = new byte[40];
        for (int i = 0; i < low.length; i++) low[i] = (byte) (i * 7);
        CHexFile out = new CHexFile(path);
        assertTrue(out.rewrite());
        out.writeData(0x8000, low, low.length);
        // Data above 0xFFFF needs an extended address in the written file, and reading it back at
        // 0x10000 checks that.
        out.writeData(0x10000, bytes(9, 8), 2);
        out.close();

        CHexFile in = new CHexFile(path);
        in.setMemPageSize(64);
        assertTrue(in.open());
        // With 64-byte pages the 40 bytes from 0x8000 fit one page, and the two bytes at 0x10000
        // make the second.
        assertEquals(2, in.getPageCount());
        assertArrayEquals(low, Arrays.copyOf(in.getPage(0).Data, 40));
        assertEquals(0x10000, in.getPage(1).Address);
        assertArrayEquals(bytes(9, 8), Arrays.copyOf(in.getPage(1).Data, 2));
    }

    /**
     * Builds a 16-byte page holding the given bytes from its start; Length records how many of
     * them are in use.
     */
    private static CMemPage page(int address, byte... data) {
        CMemPage page = new CMemPage(16);
        page.Address = address;
        page.Length = data.length;
        System.arraycopy(data, 0, page.Data, 0, data.length);
        return page;
    }

    @Test
    public void alignedPagesKeepEveryByteAtItsAddress() {
        CHexFile file = new CHexFile("unused");
        file.setMemPageSize(16);
        // 0x8000..0x8005, then 0x8009..0x800B: the second page starts a word after the first ends
        file.addPageToList(page(0x8000, bytes(1, 2, 3, 4, 5, 6)));
        file.addPageToList(page(0x8009, bytes(7, 8, 9)));
        // The second page moves down to 0x8008, the multiple of 4 below 0x8009, and the gap byte
        // takes the fill value 0xFF. The first page keeps its length of 6, and the two pages stay
        // separate.
        file.alignPages(CFirmwareFile.Alignment.ALIGN_4, (byte) 0xFF);
        assertEquals(2, file.getPageCount());
        assertEquals(6, file.getPage(0).Length);
        assertArrayEquals(bytes(1, 2, 3, 4, 5, 6), Arrays.copyOf(file.getPage(0).Data, 6));
        assertEquals(0x8008, file.getPage(1).Address);
        assertArrayEquals(bytes(0xFF, 7, 8, 9), Arrays.copyOf(file.getPage(1).Data, 4));
    }

    @Test
    public void srecReadsDataRecordsAndRefusesABrokenOne() throws Exception {
        // S1 at 0x8000 with 01 02 03, S2 at 0x10020 with 55; each checksum makes the byte sum 0xFF
        CSrecFile srec = new CSrecFile(file("a.s19", "S0030000FC\nS106800001020373\nS2050100205584\nS9030000FC\n"));
        srec.setMemPageSize(64);
        assertTrue(srec.open());
        assertEquals(2, srec.getPageCount());
        assertArrayEquals(bytes(1, 2, 3), Arrays.copyOf(srec.getPage(0).Data, 3));
        // The S2 byte at 0x10020 lies 0x20 into the 64-byte page at 0x10000.
        assertEquals(0x10000, srec.getPage(1).Address);
        assertEquals(0x55, srec.getPage(1).Data[0x20]);

        // The same S1 record as the good one, with its checksum one higher.
        CSrecFile bad = new CSrecFile(file("b.s19", "S106800001020374\n"));
        assertFalse(bad.open());
        assertEquals(CFirmwareFile.ERROR_CODE_FILE_CORRUPTED, bad.getLastErrorCode());
    }

    @Test
    public void binaryIsPlacedInPagesFromItsLoadAddress() throws Exception {
        byte[] data = new byte[70];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i + 1);
        File f = folder.newFile("a.bin");
        Files.write(f.toPath(), data);
        // Load address 0x8030 is 0x30 into the page at 0x8000, so only 16 bytes fit there and the
        // other 54 go to the page at 0x8040.
        CBinFile bin = new CBinFile(f.getPath(), 0x8030);
        bin.setMemPageSize(64);
        assertTrue(bin.open());
        assertEquals(2, bin.getPageCount());
        assertEquals(0x8000, bin.getPage(0).Address);
        assertArrayEquals(Arrays.copyOf(data, 16), Arrays.copyOfRange(bin.getPage(0).Data, 0x30, 0x40));
        assertEquals(0x8040, bin.getPage(1).Address);
        assertArrayEquals(Arrays.copyOfRange(data, 16, 70), Arrays.copyOf(bin.getPage(1).Data, 54));

        // A zero-length binary gives ERROR_CODE_FILE_EMPTY, just like a HEX file with no data.
        CBinFile empty = new CBinFile(folder.newFile("e.bin").getPath(), 0x8000);
        assertFalse(empty.open());
        assertEquals(CFirmwareFile.ERROR_CODE_FILE_EMPTY, empty.getLastErrorCode());
    }
}
