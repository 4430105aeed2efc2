// Stand-in for an ST-Link/V2 USB adapter wired by SWIM to an STM8 chip: a device, not rebuilt.
// Under Robolectric's USB host it lists a UsbDevice 0x0483/0x3748 with one class-255 interface and
// bulk IN and OUT endpoints; CShadowStLinkConnection hands it every bulk transfer. It answers the
// commands that CAdapter sends (version, mode, DFU exit, SWIM entry, status, session commands,
// memory write with its continuation packet, memory read request and fetch) from a simulated
// memory of the model given at creation: flash from 0x8000, EEPROM, option bytes at 0x4800 in
// that family's unprotected blank state, and the flash registers (PUKR/DUKR keys, CR2 program,
// erase and option bits, IAPSR unlock, end-of-programming and write-protection bits).
package com.landeza.stlinkp8;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.util.Arrays;

public class CStLinkStandIn {
    /**
     * The adapter that is plugged in; CShadowStLinkConnection routes transfers to it.
     */
    public static volatile CStLinkStandIn sCurrent;

    /**
     * A memory read at this address brings no data back, as from a chip that stopped answering.
     */
    public volatile int failingReadAddress = -1;

    private static final int PRODUCT_ID = 0x3748;
    private static final int OPTION_BYTES_SIZE = 0x80;

    private final CStm8ModelFactory.CModel mModel;
    private final CStm8ModelFactory.CRegAdr mRegAdr;
    private final int mFlashSize;
    private final int mBlockSize;
    private final byte[] mMemory;
    private final UsbDevice mDevice;

    private int mMode = 1; // mass storage until SWIM is entered
    private byte[] mReply; // answer to the next IN transfer
    private byte[] mReadBuf; // data of the last memory read request
    private int mPendingAddress;
    private byte[] mPendingData; // memory write waiting for its continuation packet
    private int mPendingFilled;
    private boolean mFlashUnlocked;
    private boolean mDataUnlocked;
    private int mPukrStep;
    private int mDukrStep;
    private int mCr2;
    private int mIapsrEvents;

    public CStLinkStandIn(CStm8ModelFactory.CModel model) {
        mModel = model;
        mRegAdr = model.getRegAdr();
        mFlashSize = model.getModelParams().flashSize;
        mBlockSize = model.getModelParams().flashBlockSize;
        mMemory = new byte[CStm8Const.FLASH_BASE + mFlashSize];
        if (model.getMemoryModel() == CStm8ModelFactory.MEMORY_MODEL_S) {
            // OPT0 (ROP) off, then each option byte with its complement
            for (int a = CStm8Const.OPTION_BYTES_BASE + 2; a < CStm8Const.OPTION_BYTES_BASE + 16; a += 2)
                mMemory[a] = (byte) 0xFF;
        } else if (model.getLine() != CStm8ModelFactory.LINE_STM8LX01) {
            mMemory[CStm8Const.OPTION_BYTES_BASE] = (byte) 0xAA; // ROP off on STM8L
        }

        UsbEndpoint in = new UsbEndpoint(0x81, 2, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, 2, 64, 0);
        UsbInterface intf = new UsbInterface(0, 0, "ST-Link", 255, 255, 255);
        intf.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration conf = new UsbConfiguration(1, "ST-Link", 0x80, 50);
        conf.setInterfaces(new Parcelable[]{intf});
        mDevice = new UsbDevice.Builder("/dev/bus/usb/001/002", CAdapter.VENDOR_ID, PRODUCT_ID, 0, 0, 0,
                "STMicroelectronics", "STM32 STLink", "1.00", new UsbConfiguration[]{conf}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    /**
     * Lists the adapter in the USB host, with or without permission to open it.
     */
    public void plugIn(Context context, boolean hasPermission) {
        sCurrent = this;
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(mDevice, hasPermission);
    }

    /**
     * What the system does when the adapter is pulled out.
     */
    public void unplug(Context context) {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(mDevice);
        sCurrent = null;
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, mDevice));
    }

    /**
     * What the system does when the user answers the permission request.
     */
    public void answerPermission(Context context, boolean granted) {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(mDevice, granted);
        context.sendBroadcast(new Intent(CAdapter.ACTION_USB_PERMISSION)
                .putExtra(UsbManager.EXTRA_DEVICE, mDevice)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }

    public synchronized byte[] peek(int address, int length) {
        return Arrays.copyOfRange(mMemory, address, address + length);
    }

    public synchronized void poke(int address, byte... data) {
        System.arraycopy(data, 0, mMemory, address, data.length);
    }

    public boolean isReadOutProtected() {
        byte rop = mMemory[CStm8Const.OPTION_BYTES_BASE];
        // STM8S and STM8L101 protect with 0xAA; the other STM8L lines are unprotected only at 0xAA
        boolean aaProtects = (mModel.getMemoryModel() == CStm8ModelFactory.MEMORY_MODEL_S)
                || (mModel.getLine() == CStm8ModelFactory.LINE_STM8LX01);
        return (rop == (byte) 0xAA) == aaProtects;
    }

    /**
     * One bulk transfer. Returns the byte count, or -1 when an IN transfer finds no answer.
     */
    public synchronized int transfer(boolean in, byte[] buf, int offset, int length) {
        if (in) {
            if (mReply == null)
                return -1;
            int n = Math.min(length, mReply.length);
            System.arraycopy(mReply, 0, buf, offset, n);
            mReply = null;
            return n;
        }
        if (mPendingData != null) {
            int n = Math.min(length, mPendingData.length - mPendingFilled);
            System.arraycopy(buf, offset, mPendingData, mPendingFilled, n);
            mPendingFilled += n;
            if (mPendingFilled == mPendingData.length) {
                writeMemory(mPendingAddress, mPendingData);
                mPendingData = null;
            }
            return length;
        }
        mReply = null;
        switch (buf[offset] & 0xFF) {
            case 0xF1: // version: ST-Link 2, JTAG 25, SWIM 7, then vendor and product ids
                mReply = new byte[]{0x26, 0x47, (byte) CAdapter.VENDOR_ID, (byte) (CAdapter.VENDOR_ID >> 8),
                        (byte) PRODUCT_ID, (byte) (PRODUCT_ID >> 8)};
                break;
            case 0xF5: // current mode
                mReply = new byte[]{(byte) mMode, 0};
                break;
            case 0xF3: // DFU command: 0x07 leaves DFU
                if (buf[offset + 1] == 7)
                    mMode = 1;
                break;
            case 0xF2: // debug commands answer "ok"
                mReply = new byte[]{(byte) 0x80, 0};
                break;
            case 0xF4:
                swim(buf, offset);
                break;
        }
        return length;
    }

    private void swim(byte[] buf, int offset) {
        int length = ((buf[offset + 2] & 0xFF) << 8) | (buf[offset + 3] & 0xFF);
        int address = ((buf[offset + 4] & 0xFF) << 24) | ((buf[offset + 5] & 0xFF) << 16)
                | ((buf[offset + 6] & 0xFF) << 8) | (buf[offset + 7] & 0xFF);
        switch (buf[offset + 1]) {
            case 0x00: // enter SWIM
                mMode = 3;
                break;
            case 0x02: // read capabilities
            case 0x0D:
                mReply = new byte[8];
                break;
            case 0x07: // reset: the flash registers lock again
                mFlashUnlocked = false;
                mDataUnlocked = false;
                mCr2 = 0;
                break;
            case 0x09: // status: ready
                mReply = new byte[4];
                break;
            case 0x0A: { // write memory; bytes past the first 8 follow in the next packet
                byte[] data = new byte[length];
                int first = Math.min(length, 8);
                System.arraycopy(buf, offset + 8, data, 0, first);
                if (length > 8) {
                    mPendingAddress = address;
                    mPendingData = data;
                    mPendingFilled = first;
                } else {
                    writeMemory(address, data);
                }
                break;
            }
            case 0x0B: // read memory request
                mReadBuf = (address == failingReadAddress) ? null : readMemory(address, length);
                break;
            case 0x0C: // fetch the data read
                mReply = mReadBuf;
                break;
        }
    }

    private boolean inRange(int address, int start, int size) {
        return (address >= start) && (address < start + size);
    }

    private byte[] readMemory(int address, int length) {
        byte[] data = new byte[length];
        if (address == mRegAdr.FLASH_IAPSR) {
            data[0] = (byte) (mIapsrEvents | (mFlashUnlocked ? CStm8Const.MASK_FLASH_IAPSR_PUL : 0)
                    | (mDataUnlocked ? CStm8Const.MASK_FLASH_IAPSR_DUL : 0));
            mIapsrEvents = 0; // end of programming and write protection clear on reading
            return data;
        }
        boolean protectedArea = inRange(address, CStm8Const.FLASH_BASE, mFlashSize)
                || inRange(address, mModel.getBaseAddressEeprom(), mModel.getEepromSize());
        if (protectedArea && isReadOutProtected())
            return data;
        for (int i = 0; i < length; i++) {
            if (address + i < mMemory.length)
                data[i] = mMemory[address + i];
        }
        return data;
    }

    private void writeMemory(int address, byte[] data) {
        byte value = data[0];
        if (address == mRegAdr.FLASH_PUKR) {
            // keys 0x56 then 0xAE
            if ((mPukrStep == 1) && (value == (byte) 0xAE))
                mFlashUnlocked = true;
            mPukrStep = (value == 0x56) ? 1 : 0;
        } else if (address == mRegAdr.FLASH_DUKR) {
            // keys 0xAE then 0x56
            if ((mDukrStep == 1) && (value == 0x56))
                mDataUnlocked = true;
            mDukrStep = (value == (byte) 0xAE) ? 1 : 0;
        } else if (address == mRegAdr.FLASH_CR2) {
            mCr2 = value & 0xFF;
        } else if (inRange(address, CStm8Const.FLASH_BASE, mFlashSize)) {
            if (!mFlashUnlocked) {
                mIapsrEvents |= CStm8Const.MASK_FLASH_IAPSR_WR_PG_DIS;
                return;
            }
            if ((mCr2 & CStm8Const.MASK_FLASH_CR2_ERASE) != 0) {
                int block = address - (address - CStm8Const.FLASH_BASE) % mBlockSize;
                Arrays.fill(mMemory, block, block + mBlockSize, (byte) 0);
            } else {
                copyIn(address, data);
            }
            endProgramming();
        } else if (inRange(address, mModel.getBaseAddressEeprom(), mModel.getEepromSize())) {
            if (!mDataUnlocked) {
                mIapsrEvents |= CStm8Const.MASK_FLASH_IAPSR_WR_PG_DIS;
                return;
            }
            copyIn(address, data);
            endProgramming();
        } else if (inRange(address, CStm8Const.OPTION_BYTES_BASE, OPTION_BYTES_SIZE)) {
            if (!mDataUnlocked || ((mCr2 & (CStm8Const.MASK_FLASH_CR2_OPT & 0xFF)) == 0)) {
                mIapsrEvents |= CStm8Const.MASK_FLASH_IAPSR_WR_PG_DIS;
                return;
            }
            boolean wasProtected = isReadOutProtected();
            copyIn(address, data);
            if (wasProtected && !isReadOutProtected()) {
                // removing read-out protection erases the flash and the EEPROM
                Arrays.fill(mMemory, CStm8Const.FLASH_BASE, CStm8Const.FLASH_BASE + mFlashSize, (byte) 0);
                int eeprom = mModel.getBaseAddressEeprom();
                Arrays.fill(mMemory, eeprom, eeprom + mModel.getEepromSize(), (byte) 0);
            }
            endProgramming();
        } else {
            copyIn(address, data);
        }
    }

    private void copyIn(int address, byte[] data) {
        int n = Math.max(0, Math.min(data.length, mMemory.length - address));
        System.arraycopy(data, 0, mMemory, address, n);
    }

    private void endProgramming() {
        mCr2 = 0;
        mIapsrEvents |= CStm8Const.MASK_FLASH_IAPSR_EOP;
    }
}
