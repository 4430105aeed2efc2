/*
 * Keeps one shared record of how many uploads succeeded and the last CPU id used, read from
 * SharedPreferences by init and written back on each success. Static helpers build text lines
 * about the device and versions.
 */
package com.landeza.stlinkp8;

import android.content.SharedPreferences;
import android.os.Build;

public class CAppInfo {
    public static final String APP_PREF_LAST_SUCCESS_CPU_ID = "app_last_suc_cpu_id";
    public static final String APP_PREF_SUCCESS_LOAD_COUNT = "app_suc_load_count";
    private static CAppInfo sAppInfo = null;
    private SharedPreferences mPref;
    private int mUploadSuccessCount = 0;
    private int mLastSuccessCpuId = 0;

    private CAppInfo() {
    }

    public static CAppInfo getInstance() {
        if (sAppInfo == null) {
            sAppInfo = new CAppInfo();
        }
        return sAppInfo;
    }

    /**
     * Must run before incUploadSuccessCount, because mPref is only set here; keys not yet stored
     * read as 0.
     */
    public void init(SharedPreferences pref) {
        this.mPref = pref;
        this.mUploadSuccessCount = this.mPref.getInt(APP_PREF_SUCCESS_LOAD_COUNT, 0);
        this.mLastSuccessCpuId = this.mPref.getInt(APP_PREF_LAST_SUCCESS_CPU_ID, 0);
    }

    public int getSuccessUploadCount() {
        return this.mUploadSuccessCount;
    }

    public int getLastSuccessCpuId() {
        return this.mLastSuccessCpuId;
    }

    /**
     * Updates the in-memory values first, then saves both with apply, which writes to disk
     * asynchronously.
     */
    public void incUploadSuccessCount(int cpuId) {
        SharedPreferences.Editor editor = this.mPref.edit();
        this.mUploadSuccessCount++;
        editor.putInt(APP_PREF_SUCCESS_LOAD_COUNT, this.mUploadSuccessCount);
        this.mLastSuccessCpuId = cpuId;
        editor.putInt(APP_PREF_LAST_SUCCESS_CPU_ID, this.mLastSuccessCpuId);
        editor.apply();
    }

    public static String getModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: manufacturer "Abc" with model "Abc X1" gives "Device name:
        // Abc X1", and model "X1" gives the same text. The check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return "Device name: " + model;
        }
        return "Device name: " + manufacturer + " " + model;
    }

    public static String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return "Android version: " + sdkVersion + " (" + release + ")";
    }

    public static String getApplicationVersion() {
        return "Application version: 0.12a";
    }
}
