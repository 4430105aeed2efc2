/*
 * Holds the boolean options for a flash write as one shared instance. Each option is a CSetting
 * with an id, a display name and a short name; the short name becomes part of the preference key
 * and appears in summaries. Options in mList are loaded from the default SharedPreferences when
 * the instance is created and are written back by save. fix and reset let a caller snapshot the
 * values and later restore that snapshot. Only the options placed in mList take part in loading,
 * saving, snapshots, getString and setValueById.
 */
package com.landeza.stlinkp8;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class CWriteFlashSettings {
    public static final int SETTING_ERASE_ONLY_NEEDED_PAGES = 1;
    public static final int SETTING_UNSET_READOUT_PROTECTION = 2;
    public static final int SETTING_SET_READOUT_PROTECTION = 3;
    public static final int SETTING_GO_AFTER_PROGRAMMING = 4;
    public static final int SETTING_UNSET_WRITE_PROTECTION = 5;

    public class CSetting {
        private int mId;
        private String mName;
        private String mShortName;

        private boolean mValue;
        /**
         * This is the snapshot written by fix and restored by reset; it starts false, so reset
         * before any fix sets the value to false.
         */
        private boolean mValueFixed;
        private boolean mValueDefault;

        public CSetting(int id, String shortName, String name) {
            mValue = false;
            mValueFixed = false;
            mValueDefault = false;
            mId = id;
            mName = name;
            mShortName = shortName;
        }

        public boolean getValue() {
            return mValue;
        }

        public void setValue(boolean value) {
            mValue = value;
        }

        public int getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public String getShortName() {
            return mShortName;
        }

        public void fix() {
            mValueFixed = mValue;
        }

        public void reset() {
            mValue = mValueFixed;
        }

        public String getKeyName() {
            // Builds the preference key, so short name "UROP" is stored under "WFS:UROP".
            return "WFS:" + mShortName;
        }

        public void setDefaultValue(boolean value) {
            mValueDefault = value;
        }

        public boolean getDefaultValue() {
            return mValueDefault;
        }
    } // end of class CSetting

    private static CWriteFlashSettings sWriteFlashSettings = null;
    private ArrayList<CSetting> mList;

    /**
     * Field initializers run before the constructor body, so every setting exists when the
     * constructor adds some to mList; each display name is read through CGeneral.getResString at
     * that point.
     */
    private CSetting mSettingsEraseOnlyNeededPages = new CSetting(
            SETTING_ERASE_ONLY_NEEDED_PAGES, "EONP",
            CGeneral.getResString(R.string.str_write_settings_eonp)
    );
    private CSetting mSettingsUnsetReadoutProtection = new CSetting(
            SETTING_UNSET_READOUT_PROTECTION, "UROP",
            CGeneral.getResString(R.string.str_write_settings_urop)
    );
    private CSetting mSettingsSetReadoutProtection = new CSetting(
            SETTING_SET_READOUT_PROTECTION, "SROP",
            CGeneral.getResString(R.string.str_write_settings_srop)
    );
    private CSetting mSettingsGoAfterProgramming = new CSetting(
            SETTING_GO_AFTER_PROGRAMMING, "GOAP",
            CGeneral.getResString(R.string.str_write_settings_goap)
    );
    private CSetting mSettingsUnsetWriteProtection = new CSetting(
            SETTING_UNSET_WRITE_PROTECTION, "UWRP",
            CGeneral.getResString(R.string.str_write_settings_uwrp)
    );


    private CWriteFlashSettings() {
        mList = new ArrayList<CSetting>();
        mList.add(mSettingsUnsetReadoutProtection);
        mList.add(mSettingsSetReadoutProtection);
        // This must run after mList is filled, since load only reads settings found in the list.
        load();
    }

    public static CWriteFlashSettings getInstance() {
        if (sWriteFlashSettings == null)
            sWriteFlashSettings = new CWriteFlashSettings();
        return sWriteFlashSettings;
    }

    public boolean getEraseOnlyNeededPages() {
        return mSettingsEraseOnlyNeededPages.getValue();
    }

    public boolean getUnsetReadoutProtection() {
        return mSettingsUnsetReadoutProtection.getValue();
    }

    public boolean getSetReadoutProtection() {
        return mSettingsSetReadoutProtection.getValue();
    }

    public boolean getGoAfterProgramming() {
        return mSettingsGoAfterProgramming.getValue();
    }

    public boolean getUnsetWriteProtection() {
        return mSettingsUnsetWriteProtection.getValue();
    }

    public String getString() {
        String res = "";
        int cnt = 0;
        // Joins the short names of true settings in list order with commas: UROP true and SROP
        // false gives "UROP", both true gives "UROP, SROP", and none gives "none".
        for (CSetting stn : mList) {
            if (stn.getValue() == true) {
                cnt++;
                if (cnt > 1)
                    res = res + ", ";
                res = res + stn.getShortName();
            }
        }
        if (cnt == 0)
            res = "none";
        return res;
    }

    private void load() {
        // Defaults apply only when the preference key is missing; settings outside mList keep the
        // false value their constructor set.
        mSettingsEraseOnlyNeededPages.setDefaultValue(true);
        mSettingsUnsetReadoutProtection.setDefaultValue(true);
        mSettingsUnsetWriteProtection.setDefaultValue(true);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CGeneral.context);
        for (CSetting stn : mList) {
            stn.setValue(pref.getBoolean(stn.getKeyName(), stn.getDefaultValue()));
        }
    }

    public void save() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CGeneral.context);

        SharedPreferences.Editor editor = pref.edit();
        for (CSetting stn : mList) {
            editor.putBoolean(stn.getKeyName(), stn.getValue());
        }
        // commit writes synchronously before returning.
        editor.commit();
    }

    public void fix() {
        for (CSetting stn : mList) {
            stn.fix();
        }
    }

    public void reset() {
        for (CSetting stn : mList) {
            stn.reset();
        }
    }

    public void setValueById(int id, boolean value) {
        for (CSetting stn : mList) {
            // Ids not in mList change nothing, and the loop does not stop at the first match.
            if (stn.getId() == id)
                stn.setValue(value);
        }
    }

    public ArrayList<CSetting> getList() {
        // Returns the live list, so a caller's changes to it affect load, save and the other
        // loops.
        return mList;
    }

}
