/*
 * Base for parsers of one text line of a firmware record. A subclass sets mCharArr and mCurPos,
 * then reads characters with getChar and two-hex-digit bytes with getByte or getWord. Both byte
 * readers also add each byte into mCS for the checksum check. RecType, Address, DataLen and Data
 * hold the parsed result, and mState records how far parsing got.
 */
package com.landeza.stlinkp8;

public abstract class CSingleRecord {
    public static final int STATE_NONE = 0;
    public static final int STATE_START_MARKER = 1;

    public byte RecType;
    protected int Address;
    public int DataLen;
    public byte[] Data;

    protected int mState;
    protected int mCS; // checksum
    protected int mCurPos;
    protected char[] mCharArr;

    public abstract boolean fillFromString(String s);

    /**
     * There is no bounds check: mCharArr and mCurPos must already be set, and the caller must know
     * a character remains.
     */
    protected char getChar() {
        return mCharArr[mCurPos++];
    }

    /**
     * Reads two characters, high nibble first, so "3F" gives 0x3F; any character outside 0-9 and
     * A-F adds 0, so lowercase input must be uppercased first.
     */
    protected byte getByte() {
        byte Res;
        char C;
        int d;
        Res = 0;

        for (int i = 0; i < 2; i++) {
            Res = (byte)(Res << 4);
            C = mCharArr[mCurPos];
            d = 0;
            switch (C) {
                case '0':
                    d = 0;
                    break;
                case '1':
                    d = 1;
                    break;
                case '2':
                    d = 2;
                    break;
                case '3':
                    d = 3;
                    break;
                case '4':
                    d = 4;
                    break;
                case '5':
                    d = 5;
                    break;
                case '6':
                    d = 6;
                    break;
                case '7':
                    d = 7;
                    break;
                case '8':
                    d = 8;
                    break;
                case '9':
                    d = 9;
                    break;
                case 'A':
                    d = 10;
                    break;
                case 'B':
                    d = 11;
                    break;
                case 'C':
                    d = 12;
                    break;
                case 'D':
                    d = 13;
                    break;
                case 'E':
                    d = 14;
                    break;
                case 'F':
                    d = 15;
                    break;
            }
            Res += d;
            mCurPos++;
        }
        // Every byte read here enters the checksum, so callers reset mCS before the first byte
        // they want counted.
        mCS += YarConverter.ByteToUInt(Res);
        return Res;
    }

    protected int getWord() {
        // Reads big-endian, so "12AB" gives 0x12AB; both bytes enter mCS.
        return (YarConverter.ByteToUInt(getByte()) << 8) + YarConverter.ByteToUInt(getByte());
    }

	protected void setState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }

    protected void clearState() {
        mState = STATE_NONE;
    }

}
