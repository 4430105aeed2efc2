/*
 * Shows a small dialog activity for editing one number as hexadecimal and returns it to the
 * caller. A caller uses a static start method, which stores the caption, start value and bit depth
 * in static fields before launching, and onCreate reads those fields, so the last call before
 * launch wins. The bit depth picks both the zero-padded starting text and the maximum number of
 * digits. OK parses the text and finishes with RESULT_OK and the value under EXTRA_RESULT_VALUE;
 * Cancel finishes with RESULT_CANCELED, and Back first closes the hex keyboard.
 */
package com.landeza.stlinkp8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landeza.hexkeyboardlibrary.CHexKeyboard;

/**
 * This activity shows a dialog to edit hex value
 *
 */
public class InputHexValueActivity extends Activity {

    /**
     * Key for the result; the value is put as a long, so the caller must read it back as a long,
     * not an int.
     */
    public static final String EXTRA_RESULT_VALUE = "InputHexValueActivity.result_value";

    public enum BitDepth { BIT_DEPTH_8, BIT_DEPTH_16, BIT_DEPTH_24, BIT_DEPTH_32 } ;

    private TextView mTvValueName;
    private EditText mEdValue;
    private Button mBtOk;
    private Button mBtCancel;

    /**
     * Passed to onCreate through static state rather than Intent extras; they keep whatever the
     * last start call stored.
     */
    private static String mValueName;
    private static int mValue;
    private static BitDepth mBitDepth = BitDepth.BIT_DEPTH_32; // By default we use 32bit values to work with

    /**
     * Defaults to 32-bit width, which means eight hex digits.
     */
    public static void startInputHexValueActivity(Activity parent, int requestCode, String valueName, int value) {
        startInputHexValueActivity(parent, requestCode, valueName, value, BitDepth.BIT_DEPTH_32);
    }

    public static void startInputHexValueActivity(Activity parent, int requestCode, String valueName, int value, BitDepth bitDepth) {
        mValueName = valueName;
        mValue = value;
        mBitDepth = bitDepth;
        parent.startActivityForResult(new Intent(parent, InputHexValueActivity.class), requestCode);
    }

    protected void apply() {
        // -1 is passed as the fallback, so any negative result counts as unparseable and keeps the
        // dialog open with a toast instead of finishing.
        long value = CTools.hexStrToInt(mEdValue.getText().toString(), -1);
        if (value >= 0) {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_VALUE, value);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else
            Toast.makeText(this, CGeneral.getResString(R.string.msg_incorrect_hex_value), Toast.LENGTH_SHORT).show();
    }

    CHexKeyboard mHexKeyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_hex_value);

        mTvValueName = (TextView)findViewById(R.id.tvValueName);
        mTvValueName.setText(mValueName);
        mEdValue = (EditText)findViewById(R.id.edValue);
        // Field width in hex digits, two per byte; for BIT_DEPTH_16 and value 0x1F the text
        // becomes "001F" and at most four digits can be typed.
        int maxEdLength = 8;
        switch (mBitDepth) {
            case BIT_DEPTH_32:
                mEdValue.setText(String.format("%08X", mValue));
                maxEdLength = 8;
                break;
            case BIT_DEPTH_24:
                mEdValue.setText(String.format("%06X", mValue));
                maxEdLength = 6;
                break;
            case BIT_DEPTH_16:
                mEdValue.setText(String.format("%04X", mValue));
                maxEdLength = 4;
                break;
            case BIT_DEPTH_8:
                mEdValue.setText(String.format("%02X", mValue));
                maxEdLength = 2;
                break;
        }
        mEdValue.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(maxEdLength) });

        mBtOk = (Button)findViewById(R.id.btOk);
        mBtCancel = (Button)findViewById(R.id.btCancel);

        mBtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apply();
            }
        });

        mBtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // Needs setContentView first, as it looks up the keyboard view by id; the value field is
        // then attached to it.
        mHexKeyboard = new CHexKeyboard(this, R.id.keyboardview);
        mHexKeyboard.registerEditText(R.id.edValue);

    }

    @Override
    public void onBackPressed() {
        // Back first hides the hex keyboard if it is shown; only a second press closes the dialog,
        // which then ends without a result set, giving RESULT_CANCELED.
        if( mHexKeyboard.isCustomKeyboardVisible())
            mHexKeyboard.hideCustomKeyboard();
        else
            super.onBackPressed();
    }

}
