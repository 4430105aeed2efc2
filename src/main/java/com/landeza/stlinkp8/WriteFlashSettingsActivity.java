/*
 * Shows the shared write-flash settings as a list of checkboxes, one row per setting. Each tap
 * writes the checkbox state straight into the CWriteFlashSettings instance, found by the setting
 * id stored in the checkbox tag. Apply and Cancel only set the result code and finish. Changes
 * made before Cancel therefore stay in the settings object.
 */
package com.landeza.stlinkp8;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;

public class WriteFlashSettingsActivity extends Activity {

    private ListView mLvSettings;
    private CConfigListAdapter mConfigListAdapter;


    private CWriteFlashSettings mWriteFlashSettings;

    private Button mBtApply;
    private Button mBtCancel;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_flash_settings);

        mWriteFlashSettings = CWriteFlashSettings.getInstance();

        mBtApply = (Button)findViewById(R.id.btApply);
        mBtCancel = (Button)findViewById(R.id.btCancel);

        mBtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        mBtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mLvSettings = (ListView)findViewById(R.id.lvSettings);
        // The adapter is built over the settings' own list, so each row reflects the current
        // stored value.
        mConfigListAdapter = new CConfigListAdapter(mWriteFlashSettings.getList());
        mLvSettings.setAdapter(mConfigListAdapter);
    }


    // - - -
    // Адаптер для ListView. Хранимые значения - CSetting.
    // - - -
    public class CConfigListAdapter extends ArrayAdapter<CWriteFlashSettings.CSetting> {

        public CConfigListAdapter(ArrayList<CWriteFlashSettings.CSetting> items) {
            // A resource id of 0 is passed because getView inflates its own row layout.
            super(WriteFlashSettingsActivity.this, 0, items);
        }

        // - - -
        // Задание значения checked для CheckBox'а настройки.
        // Tag контрола - Id настройки.
        // - - -
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            // One listener is shared by every row; the tag tells which setting the clicked
            // checkbox belongs to.
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox)v;
                int id = (int)cb.getTag();
                // The value is stored immediately, not when Apply is pressed.
                mWriteFlashSettings.setValueById(id, cb.isChecked());
            }
        };


        // - - -
        // Заполнение отображения настройки.
        // - - -
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // A recycled convertView is reused as is; only a missing one is inflated.
                v = getLayoutInflater().inflate(R.layout.item_config, null);
            }

            CWriteFlashSettings.CSetting setting = getItem(position);
            CheckBox cbConfig = (CheckBox)v.findViewById(R.id.cbConfig);
            // The label reads as the short name in brackets, then a space and the full name.
            String s = "["+setting.getShortName()+"]";
            s += " "+setting.getName();
            cbConfig.setText(s);
            // Setting the checked state here does not write back, since an OnClickListener fires
            // only on clicks.
            cbConfig.setChecked(setting.getValue());
            // The tag is rewritten on every bind because a recycled row still holds the previous
            // setting's id.
            cbConfig.setTag(setting.getId());
            cbConfig.setOnClickListener(mOnClickListener);

            return v;
        }
    }
}
