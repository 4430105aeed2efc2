/*
 * Keeps the settings for a memory download as one shared instance: a full-memory flag, a target
 * file path and an address range. Values are read from the default SharedPreferences when the
 * instance is first created. Setters change only the in-memory values until save writes all four
 * back.
 */
package com.landeza.stlinkp8;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CDownloadSettings {
    private static final String DEF_FILE_PATH = "/sdcard/stlinkp8/downloads/1.hex";
    private static final String KEY_PREF_ADDRESS_FROM = "DownloadSettings.AdrdessFrom";
    private static final String KEY_PREF_ADDRESS_TO = "DownloadSettings.AdrdessTo";
    private static final String KEY_PREF_FILE_PATH = "DownloadSettings.FilePath";
    private static final String KEY_PREF_IS_FULL_MEMORY = "DownloadSettings.IsFullMemory";
    private static CDownloadSettings sDownloadSettings = null;
    private long mAddressFrom;
    private long mAddressTo;
    private String mFilePath;
    private boolean mIsFullMemory = true;

    private CDownloadSettings() {
        load();
    }

    /**
     * The first call reads preferences through CGeneral.context, so that context must be set
     * before then.
     */
    public static CDownloadSettings getInstance() {
        if (sDownloadSettings == null) {
            sDownloadSettings = new CDownloadSettings();
        }
        return sDownloadSettings;
    }

    /**
     * The key strings must stay exactly as written, since changing one leaves values saved earlier
     * unread and brings back the defaults.
     */
    private void load() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CGeneral.context);
        this.mIsFullMemory = pref.getBoolean(KEY_PREF_IS_FULL_MEMORY, true);
        this.mFilePath = pref.getString(KEY_PREF_FILE_PATH, DEF_FILE_PATH);
        // The defaults FLASH_BASE and 36864 are 0x8000 and 0x9000, a range of 4096 bytes.
        this.mAddressFrom = pref.getLong(KEY_PREF_ADDRESS_FROM, CStm8Const.FLASH_BASE);
        this.mAddressTo = pref.getLong(KEY_PREF_ADDRESS_TO, 36864L);
    }

    /**
     * commit writes synchronously on the calling thread, unlike apply.
     */
    public void save() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CGeneral.context).edit();
        editor.putBoolean(KEY_PREF_IS_FULL_MEMORY, this.mIsFullMemory);
        editor.putString(KEY_PREF_FILE_PATH, this.mFilePath);
        editor.putLong(KEY_PREF_ADDRESS_FROM, this.mAddressFrom);
        editor.putLong(KEY_PREF_ADDRESS_TO, this.mAddressTo);
        editor.commit();
    }

    public void setIsFullMemory(boolean value) {
        this.mIsFullMemory = value;
    }

    /**
     * True both before load runs and when the key has never been stored.
     */
    public boolean isFullMemory() {
        return this.mIsFullMemory;
    }

    public void setFilePath(String value) {
        this.mFilePath = value;
    }

    public String getFilePath() {
        return this.mFilePath;
    }

    public long getAddressFrom() {
        return this.mAddressFrom;
    }

    public long getAddressTo() {
        return this.mAddressTo;
    }

    public void setAddressFrom(long value) {
        this.mAddressFrom = value;
    }

    public void setAddressTo(long value) {
        this.mAddressTo = value;
    }
}
