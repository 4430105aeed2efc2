/*
 * Edits the download settings held by the CDownloadSettings singleton: a .hex file path, and
 * either full memory or a hex address range. init copies the stored values into the fields, and
 * apply checks the input in a fixed order. Only valid input is written back with save(), followed
 * by RESULT_OK; cancel returns RESULT_CANCELED and changes nothing. A custom hex keyboard handles
 * both address fields. On API 23+ the screen asks for external storage write permission each time
 * it starts.
 */
package com.landeza.stlinkp8;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.landeza.hexkeyboardlibrary.CHexKeyboard;

import java.io.File;

public class DownloadSettingsActivity extends Activity {

    /**
     * Request code passed to requestPermissions for the storage permission.
     */
    public final static int REQUEST_READWRITE_STORAGE = 100; // код запроса на разрешение работы с хранилищем

    private EditText mEdFilePath;
    private EditText mEdAddressFrom;
    private EditText mEdAddressTo;
    private CheckBox mCbFullMemory;
    private Button mBtSelectFile;
    private Button mBtApply;
    private Button mBtCancel;
    /**
     * The shared settings object; apply writes into it and saves it.
     */
    private CDownloadSettings mSettings;
    private View mGbAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_settings);
        mBtApply = findViewById(R.id.btApply);
        mBtCancel = findViewById(R.id.btCancel);
        mBtSelectFile = findViewById(R.id.btSelectFile);

        mBtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });

        mBtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        mBtSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFile();
            }
        });

        mEdFilePath = findViewById(R.id.edFilePath);
        mEdAddressFrom = findViewById(R.id.edAddressFrom);
        mEdAddressTo = findViewById(R.id.edAddressTo);
        mCbFullMemory = findViewById(R.id.cbIsFullMemory);

        mCbFullMemory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateAddressControls();
            }
        });

        mGbAddress = findViewById(R.id.gbAddress);

        mSettings = CDownloadSettings.getInstance();

        // определяем шестнадцатеричную клавиатуру
        mHexKeyboard = new CHexKeyboard(this, R.id.keyboardview);
        // register EditText resource with this Keyboard
        mHexKeyboard.registerEditText(R.id.edAddressFrom);
        mHexKeyboard.registerEditText(R.id.edAddressTo);

        init();
    }

    CHexKeyboard mHexKeyboard;

    /**
     * Back first hides a visible hex keyboard; only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        // сначала скрываем клавиатуру, если она показана
        if (mHexKeyboard.isCustomKeyboardVisible()) {
            mHexKeyboard.hideCustomKeyboard();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // запрашиваем разрешение на чтение и запись во внешнее хранилище, если надо
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writeExternalStoragePermission = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid());
            if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_READWRITE_STORAGE);
            } else {
                Log.d("StLinkP8", "Permissin is granted");
            }
        }
    }

    // Инициализация контролов
    private void init()
    {
        mEdFilePath.setText(mSettings.getFilePath());
        mCbFullMemory.setChecked(mSettings.isFullMemory());
        // Shows each address as six upper-case hex digits with zero padding, for example 0x8000
        // becomes "008000".
        String s = String.format("%1$06X", mSettings.getAddressFrom());
        mEdAddressFrom.setText(s);
        s = String.format("%1$06X", mSettings.getAddressTo());
        mEdAddressTo.setText(s);

        // Makes the enabled state of the address fields match the restored checkbox.
        updateAddressControls();
    }

    // Настроить диалог выбора файла
    private void selectFile() // выбираем файл
    {

        // The dialog opens in the folder of the current path; for an empty field File.getParent
        // returns null, so the start path is null.
        String initPath = null;

        String currentFilePath = mEdFilePath.getText().toString();
        if (currentFilePath != null) {
            // начинаем с папки текущего файла
            File f = new File(currentFilePath);
            initPath = f.getParent();
        }

        OpenFileDialog fileDialog = new OpenFileDialog(this);
        // Shows only files whose names end in ".hex" (regular expression, case-sensitive).
        fileDialog.setFilter(".*\\.hex");
        fileDialog.setStartPath(initPath);
        fileDialog.setIsEditModeOption();
        fileDialog.setFolderIcon(this.getResources().getDrawable(R.drawable.folder));
        fileDialog.setFileIcon(this.getResources().getDrawable(R.drawable.file));

        fileDialog.setOpenDialogListener(new OpenFileDialog.OpenDialogListener() {
            @Override
            public void OnSelectedFile(String selectedFileName, int fileFormatId) {
                Log.d(getClass().getName(), "selected file " + selectedFileName);
                String fileName = selectedFileName;
                // The check is case-sensitive: "fw" becomes "fw.hex", and a name ending in ".HEX"
                // also gets ".hex" added.
                if(!fileName.endsWith(".hex")) {
                    fileName += ".hex";
                }
                mEdFilePath.setText(fileName);
            }
        });
        fileDialog.show();

    }

    // Обработка изменения значения "Только часть"
    private void updateAddressControls()
    {
        // The address fields can be edited only when full memory is unchecked.
        boolean b = !mCbFullMemory.isChecked();
        mEdAddressFrom.setEnabled(b);
        mEdAddressTo.setEnabled(b);
    }

    // проверка корректности имени файла
    private boolean checkFilePath(String aFilePath)
    {
        // Only rejects a missing or empty path; whether the file exists is not checked.
        return ((aFilePath != null) &&
                (aFilePath.length() != 0));
    }

    // Применить
    private void apply()
    {
        // Checks run in order: path, then, only in partial mode, start address, end address and
        // range. The first failure shows its message, focuses its field and returns without
        // saving.
        String filePath = mEdFilePath.getText().toString();
        if(!checkFilePath(filePath)) {
            showErrorParamMsg(getResources().getString(R.string.str_instruction_set_filepath));
            mEdFilePath.requestFocus();
            return;
        }
        boolean isFullMemory = mCbFullMemory.isChecked();
        // -1, the default passed to hexStrToInt, marks an address field as invalid in the checks
        // below.
        long addressFrom = CTools.hexStrToInt(mEdAddressFrom.getText().toString(), -1);
        long addressTo = CTools.hexStrToInt(mEdAddressTo.getText().toString(), -1);
        int mesId = 0;
        if(!isFullMemory) {
            boolean isCorrect = false;
            if (addressFrom == -1) {
                mesId = R.string.str_instruction_set_address_from;
                mEdAddressFrom.requestFocus();
            } else if (addressTo == -1) {
                mesId = R.string.str_instruction_set_address_to;
                mEdAddressTo.requestFocus();
            } else if (addressTo <= addressFrom) {
                mesId = R.string.str_instruction_set_address_range;
                mEdAddressFrom.requestFocus();
            } else
                isCorrect = true;
            if(!isCorrect) {
                showErrorParamMsg(getResources().getString(mesId));
                return;
            }
        }
        mSettings.setFilePath(filePath);
        mSettings.setIsFullMemory(isFullMemory);
        // In full-memory mode the old addresses are kept untouched in the settings.
        if(!isFullMemory) {
            mSettings.setAddressFrom(addressFrom);
            mSettings.setAddressTo(addressTo);
        }
        // Settings are saved before RESULT_OK, so the caller reads the updated values after this
        // screen closes.
        mSettings.save();
        setResult(Activity.RESULT_OK);
        finish();
    }

    // Показ сообщения об ошибки с неправильными параметрами
    private void showErrorParamMsg(String mes) {
        // Modal alert with the given text; its OK button only closes the dialog and leaves the
        // form as entered.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.cap_incorrect_parameter);
        dialog.setMessage(mes);
        dialog.setPositiveButton("OK", null);
        dialog.show();
    }
}
