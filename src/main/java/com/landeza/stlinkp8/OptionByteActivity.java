/*
 * Lets the user edit a device's option bytes: read-out protection, brown-out reset level,
 * alternate-function bits, the UBC byte and a list of user configuration flags. Values live in the
 * shared COptionBytes instance; init calls fixState on it first, so later isStateChanged and
 * isROPLevelChanged compare against that snapshot. Each control writes its change straight into
 * that instance and then calls updateControls, which enables Apply only while something differs.
 * Apply and Cancel finish with only a result code, so the caller reads the edited values from the
 * same shared instance. onCreate must look up every view before init runs, because init fills
 * them.
 */
package com.landeza.stlinkp8;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.landeza.hexkeyboardlibrary.CHexKeyboard;

import java.util.ArrayList;

public class OptionByteActivity extends Activity {

    // Tags for EditTexts
    private static final int EDIT_TAG_UDC = 10;

    private Button mBtApply;
    private Button mBtCancel;
    private Button mBtCheckAll;
    private Button mBtUncheckAll;
    private Spinner mSpROP;
    private Spinner mSpBOR;
    private EditText mEdUBC;
    private ViewGroup mGbBOR;
    private ViewGroup mGbUserData;
    private ViewGroup mGbWriteProtection;
    private ViewGroup mGbAFR;
    private ListView mLvUserConf;
    private ListView mLvWriteProtection;
    private EditText[] mEdUserData = new EditText[2];

    private boolean isRun = false;
    private boolean isReadoutProtectionWarningNeedShow = false;

    private CheckBox[] mCbAfmBit = new CheckBox[8];

    /**
     * Each checkbox tag is its bit index 0..7, set in init, so a click writes exactly that one
     * bit.
     */
    private View.OnClickListener mAfmBitOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox cb = (CheckBox)v;
            int tag = (Integer)cb.getTag();
            mOptionBytes.setAfrBit(tag, cb.isChecked());
            updateControls();
        }
    };

    /**
     * Shared instance, not a copy: edits made here are seen by every other caller of
     * COptionBytes.getInstance().
     */
    private COptionBytes mOptionBytes;
    private CStm8ModelFactory.CModel mModel;
    private CConfigListAdapter mConfigAdapter;
    private CWriteProtectListAdapter mWriteProtectAdapter;

    /**
     * Utility function to show simple message boxes
     * @param caption
     * @param message
     */
    private void showMsg(String caption, String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(caption);
        adb.setMessage(message);
        adb.setPositiveButton("OK",null);
        adb.show();
    }

    private void checkAllWriteProtectPages() {
        mOptionBytes.checkAllWRP();
        mWriteProtectAdapter.notifyDataSetChanged();
        updateControls();
    }

    private void uncheckAllWriteProtectPages() {
        mOptionBytes.uncheckAllWRP();
        mWriteProtectAdapter.notifyDataSetChanged();
        updateControls();
    }

    /**
     * Called after every edit; Apply follows isStateChanged, so undoing a change by hand disables
     * it again.
     */
    private void updateControls() {
        mBtApply.setEnabled(mOptionBytes.isStateChanged());

        // Only devices with levelled protection get the highlight; for the enabled/disabled kind
        // the spinner colour is left alone.
        if (mOptionBytes.isROPleveled()) {
            // Highlight ROP if protection status is maximum
            if (mOptionBytes.readOutProtectionLevel == 2) {
                // Level 2 that was already set could not be changed
                mSpROP.setBackgroundColor(Color.RED);
                // If level 2 came from the device and is unchanged since fixState, the spinner is
                // locked so no lower level can be picked; a level 2 the user just chose stays
                // editable so it can be undone.
                if (!mOptionBytes.isROPLevelChanged())
                    mSpROP.setEnabled(false);
            } else
                mSpROP.setBackgroundColor(Color.TRANSPARENT);
        } //if (mOptionBytes.isROPleveled())
    }

    private void init() {
        mOptionBytes = COptionBytes.getInstance();
        // The snapshot must be taken before any control is filled, since their listeners write
        // into the same instance.
        mOptionBytes.fixState();
        mModel = CGeneral.selectedCpuModel;
        // Init ROP
        {
            ArrayList<String> list = new ArrayList<String>();
            int rop;

            // The list position doubles as the value: for levelled devices position N means level
            // N, otherwise 0 is disabled and 1 enabled, so rop goes straight to setSelection.
            // Example: readOutProtectionEnabled true gives rop 1, selecting "Enabled".
            if (mOptionBytes.isROPleveled()) {
                list.add("Level 0");
                list.add("Level 1");
                list.add("Level 2");
                rop = mOptionBytes.readOutProtectionLevel;
            } else {
                list.add("Disabled");
                list.add("Enabled");
                rop = (mOptionBytes.readOutProtectionEnabled)? 1: 0;
            }

            // Warn about enabled read-out protection for some series
            switch (mModel.getSeries()) {
                // Only STM8AF and STM8S get the warning, and only when read-out protection is
                // already enabled. It is shown from onStart, so it appears again each time the
                // screen becomes visible.
                case CStm8ModelFactory.SERIES_STM8AF:
                case CStm8ModelFactory.SERIES_STM8S:
                    isReadoutProtectionWarningNeedShow = mOptionBytes.readOutProtectionEnabled;
                    break;
                default:
                    isReadoutProtectionWarningNeedShow = false;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpROP.setAdapter(adapter);
            mSpROP.setSelection(rop);
            mSpROP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position maps back the same way; for the two-entry list any position above 0
                    // counts as enabled.
                    if (mOptionBytes.isROPleveled()) {
                        mOptionBytes.setReadOutProtectionLevel(position);
                    } else
                        mOptionBytes.setReadOutProtectionEnabled((position > 0));
                    updateControls();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        // Init BOR
        if (mOptionBytes.isBOREnabled()) {
            ArrayList<String> list = new ArrayList<String>();
            // Level names are listed in index order, so the stored level is also the spinner
            // position.
            int bor = mOptionBytes.BORLevel;

            for (int i = 0; i < mOptionBytes.getBORLevelCount(); i++)
                list.add(mOptionBytes.getBORLevelName(i));

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpBOR.setAdapter(adapter);
            mSpBOR.setSelection(bor);

            mSpBOR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mOptionBytes.setBORLevel(position);
                    updateControls();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        else
            mGbBOR.setVisibility(View.GONE);

        // Init AFR
        if (mOptionBytes.isAfrEnabled()) {
            // Bit i is bound to the group returned by getAfmLayoutId(i); a group absent from the
            // layout is skipped and that bit gets no checkbox.
            for (int i = 0; i < 8; i++) {
                int gbId = getAfmLayoutId(i);
                ViewGroup gp = (ViewGroup)findViewById(gbId);
                if (gp != null) {
                    TextView tvCap;
                    tvCap = (TextView)gp.findViewById(R.id.tvAfmBit);
                    tvCap.setText(Integer.toString(i));
                    CheckBox cb = (CheckBox)gp.findViewById(R.id.cbAfmBit);
                    cb.setTag(i);
                    cb.setChecked(mOptionBytes.getAfrBit(i));
                    cb.setOnClickListener(mAfmBitOnClickListener);
                }
            } // for i
        } else
            mGbAFR.setVisibility(View.GONE);

        // Shown as two uppercase hex digits, e.g. 0x0A becomes "0A"; the watcher is added after
        // setText so this initial text does not trigger a write-back.
        mEdUBC.setText(String.format("%02X", mOptionBytes.getUBC()));
        mEdUBC.setEnabled(true);
        mEdUBC.addTextChangedListener(new CEditByteWatcher(EDIT_TAG_UDC, mEdUBC));

        // Rows are built from the instance's own list, so checkbox clicks change those same items.
        mConfigAdapter = new CConfigListAdapter(mOptionBytes.getUserConfigList());
        mLvUserConf.setAdapter(mConfigAdapter);

    } // init()

    /**
     * The dialog is refused only when level 2 was newly chosen; a level 2 already on the device
     * and unchanged passes, as does any other level.
     */
    private void apply() {
        /** Do not allow the user to set ROP level 2 */
        if (mOptionBytes.isROPleveled() &&
                mOptionBytes.readOutProtectionLevel == 2 &&
                mOptionBytes.isROPLevelChanged()) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setMessage(getResources().getString(R.string.msg_read_protection_restrict));
            adb.setPositiveButton("OK", null);
            adb.show();
        }
        else {
            // Only the result code is returned; the edited values stay in the shared COptionBytes.
            setResult(RESULT_OK);
            finish();
        }
    }

    private CHexKeyboard mHexKeyboard;

    @Override
    public void onBackPressed() {
        // Back first closes the hex keyboard; only a second press leaves the screen.
        if( mHexKeyboard.isCustomKeyboardVisible())
            mHexKeyboard.hideCustomKeyboard();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_byte);

        mBtApply = (Button)findViewById(R.id.btApply);
        mBtCancel = (Button)findViewById(R.id.btCancel);
        mBtCheckAll = (Button)findViewById(R.id.btCheckAll);
        mBtUncheckAll = (Button)findViewById(R.id.btUncheckAll);

        mBtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });

        mBtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mBtCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAllWriteProtectPages();
            }
        });

        mBtUncheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uncheckAllWriteProtectPages();
            }
        });

        // Starts disabled; updateControls enables it once an edit changes the state.
        mBtApply.setEnabled(false);

        mSpROP = (Spinner)findViewById(R.id.spROP);
        mSpBOR = (Spinner)findViewById(R.id.spBOR);
        mEdUBC = (EditText)findViewById(R.id.edUBC);

        mLvUserConf = (ListView)findViewById(R.id.lvUserConf);
        mLvWriteProtection = (ListView)findViewById(R.id.lvWriteProtection);

        mGbBOR = (ViewGroup)findViewById(R.id.gbBOR);

        mGbWriteProtection = (ViewGroup)findViewById(R.id.gbWriteProtection);
        mGbWriteProtection.setVisibility(View.GONE);

        mGbAFR = (ViewGroup)findViewById(R.id.gbAfr);

        // Needs setContentView first, as it looks up the keyboard view by id.
        mHexKeyboard = new CHexKeyboard(this, R.id.keyboardview);
        // Attach the keyboard to the UBC edit field
        mHexKeyboard.registerEditText(R.id.edUBC);

        // Runs last because it fills the views looked up above.
        init();

    }//onCreate()

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the keyboard each time the screen becomes visible again, for example on return
        // from another activity.
        if( mHexKeyboard.isCustomKeyboardVisible())
            mHexKeyboard.hideCustomKeyboard();

        if (isReadoutProtectionWarningNeedShow) {
            Resources r = getResources();
            showMsg(r.getString(R.string.str_warning), r.getString(R.string.msg_option_byte_read_protected));
        }
    } // onStart()

    @Override
    protected void onResume() {
        super.onResume();
        // isRun is true only while the activity is in the foreground, between onResume and
        // onPause.
        isRun = true;
    } // onResume()

    @Override
    protected void onPause() {
        isRun = false;
        super.onPause();
    } // onPause()

    /**
     * Maps a bit index 0..7 to its layout group id; any other index yields 0.
     */
    protected int getAfmLayoutId(int index) {
        int gbId = 0;
        switch (index) {
            case 0:
                gbId = R.id.gbAfmBit0;
                break;
            case 1:
                gbId = R.id.gbAfmBit1;
                break;
            case 2:
                gbId = R.id.gbAfmBit2;
                break;
            case 3:
                gbId = R.id.gbAfmBit3;
                break;
            case 4:
                gbId = R.id.gbAfmBit4;
                break;
            case 5:
                gbId = R.id.gbAfmBit5;
                break;
            case 6:
                gbId = R.id.gbAfmBit6;
                break;
            case 7:
                gbId = R.id.gbAfmBit7;
                break;
        }
        return gbId;
    }

    public class CWriteProtectListAdapter extends ArrayAdapter<COptionBytes.CCheckItemWriteProtect> {
        /**
         * The tag is the page index in the write-protect list; a click sets or clears protection
         * for that page.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox)v;
                int tag = (Integer)cb.getTag();
                mOptionBytes.setWRPByIndex(tag, cb.isChecked());
                updateControls();
            }
        };

        public CWriteProtectListAdapter(ArrayList<COptionBytes.CCheckItemWriteProtect> list) {
            super(OptionByteActivity.this, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }
    }

    public class CConfigListAdapter extends ArrayAdapter<COptionBytes.CCheckItemConfig> {

        /**
         * One listener is shared by all rows; the clicked checkbox's tag tells which configuration
         * item it belongs to.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                int tag = (Integer) cb.getTag();
                mOptionBytes.setConfigStateByTag(tag, cb.isChecked());
                updateControls();
            }
        };

        public CConfigListAdapter(ArrayList<COptionBytes.CCheckItemConfig> list) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(OptionByteActivity.this, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; text, state, tag and listener are all reset
            // below, so nothing from the row's previous item remains.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.option_byte_config_item, null);
            }

            COptionBytes.CCheckItemConfig item = getItem(position);

            CheckBox cb = (CheckBox) convertView.findViewById(R.id.cbConfig);
            cb.setText(item.toString());
            cb.setChecked(item.getState());
            // The item's own tag, not its list position, identifies it to setConfigStateByTag.
            cb.setTag(item.getTag());
            cb.setOnClickListener(mOnClickListener);

            return convertView;
        }
    }

    /**
     * Parses the whole field after each edit and writes it as a byte to the option selected by
     * mTag.
     */
    private class CEditByteWatcher implements TextWatcher {
        private int mTag;
        private EditText mEditText;

        public CEditByteWatcher(int tag, EditText eText) {
            super();
            mTag = tag;
            mEditText = eText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int tmp;
            // With -1 as the fallback, unparseable text changes nothing and leaves Apply as it
            // was.
            tmp = (int) CTools.hexStrToInt(mEditText.getText().toString(), -1);
            if(tmp != -1) {
                // Only the low eight bits are kept: "A5" gives 165, stored as byte 0xA5, and "1FF"
                // would give 0xFF.
                byte v = (byte) (tmp&0xFF);
                // EDIT_TAG_UDC is the only tag handled; with any other tag nothing is stored,
                // though updateControls still runs.
                switch(mTag) {
                    case EDIT_TAG_UDC:
                        mOptionBytes.setUBC(v);
                        break;
                }
                updateControls();
            }
        }
    }

} // class
