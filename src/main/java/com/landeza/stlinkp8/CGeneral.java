/*
 * Holds app-wide static state (the Android context, its resources and the selected
 * CStm8ModelFactory.CModel) and maps the four firmware file format codes to display names and
 * file-name regex patterns.
 */
package com.landeza.stlinkp8;

import android.content.Context;
import android.content.res.Resources;

public class CGeneral {
    public static final String APP_NAME = "StLinkP8";
    public static final String APP_TAG = "StLinkP8";
    public static final int FILE_FORMAT_BIN = 2;
    public static final int FILE_FORMAT_DFUSE = 3;
    public static final int FILE_FORMAT_HEX = 0;
    public static final int FILE_FORMAT_SREC = 1;
    public static Context context;
    public static Resources resources;
    public static CStm8ModelFactory.CModel selectedCpuModel;

    /**
     * resources must be assigned before the first call, or this throws NullPointerException.
     */
    public static String getResString(int id) {
        return resources.getString(id);
    }

    public static String getFileFormatString(int format) {
        switch (format) {
            case FILE_FORMAT_HEX:
                return "Intel HEX";
            case FILE_FORMAT_SREC:
                return "Motorola SRec";
            case FILE_FORMAT_BIN:
                return "Raw binary";
            case FILE_FORMAT_DFUSE:
                return "DfuSe";
            default:
                return "unknown";
        }
    }

    public static String getFileFormatPattern(int format) {
        switch (format) {
            case FILE_FORMAT_HEX:
                return ".*\\.hex";
            case FILE_FORMAT_SREC:
                return ".*\\.(s19|srec)";
            case FILE_FORMAT_BIN:
                // Raw binary accepts any non-empty name, because no extension marks it.
                return ".+";
            case FILE_FORMAT_DFUSE:
                return ".*\\.dfu";
            // An unknown code yields "unknown", which, used as a pattern, matches only that exact
            // name.
            default:
                return "unknown";
        }
    }
}
