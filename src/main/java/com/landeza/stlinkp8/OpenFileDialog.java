package com.landeza.stlinkp8;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Folder browser that picks a firmware file. Folders come first, then the files whose names match
 * the filter. Without edit mode a format spinner is shown and the filter follows the chosen
 * format; in edit mode a name may be typed, as for a file to save.
 */
public class OpenFileDialog extends AlertDialog.Builder {

    /**
     * Formats that have a reader, in spinner order.
     */
    private static final int[] FORMATS = {
            CGeneral.FILE_FORMAT_HEX, CGeneral.FILE_FORMAT_SREC, CGeneral.FILE_FORMAT_BIN
    };

    public interface OpenDialogListener {
        void OnSelectedFile(String fileName, int fileFormatId);
    }

    private String mCurrentPath = Environment.getExternalStorageDirectory().getPath();
    private String mFilter = CGeneral.getFileFormatPattern(CGeneral.FILE_FORMAT_HEX);
    private int mFormatId = CGeneral.FILE_FORMAT_HEX;
    private boolean mIsEditMode = false;
    private Drawable mFolderIcon;
    private Drawable mFileIcon;
    private OpenDialogListener mListener;
    private TextView mTvTitle;
    private EditText mEdFileName;
    private ArrayList<File> mFiles = new ArrayList<File>();
    private ArrayAdapter<File> mAdapter;
    private AlertDialog mDialog;

    public OpenFileDialog(Context context) {
        super(context);
    }

    /**
     * The regex for the whole file name. When it is one of CGeneral's format patterns, that
     * format is the one first offered.
     */
    public OpenFileDialog setFilter(String filter) {
        mFilter = filter;
        for (int format : FORMATS) {
            if (CGeneral.getFileFormatPattern(format).equals(filter))
                mFormatId = format;
        }
        return this;
    }

    /**
     * A path that is not a folder, null included, keeps the external storage folder.
     */
    public OpenFileDialog setStartPath(String path) {
        if ((path != null) && new File(path).isDirectory())
            mCurrentPath = path;
        return this;
    }

    public OpenFileDialog setIsEditModeOption() {
        mIsEditMode = true;
        return this;
    }

    public OpenFileDialog setFolderIcon(Drawable icon) {
        mFolderIcon = icon;
        return this;
    }

    public OpenFileDialog setFileIcon(Drawable icon) {
        mFileIcon = icon;
        return this;
    }

    public OpenFileDialog setOpenDialogListener(OpenDialogListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public AlertDialog show() {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        mTvTitle = new TextView(context);
        setCustomTitle(mTvTitle);

        if (mIsEditMode) {
            LinearLayout editGroup = new LinearLayout(context);
            editGroup.setId(R.id.openFileDialogEditGroupId);
            mEdFileName = new EditText(context);
            mEdFileName.setSingleLine();
            editGroup.addView(mEdFileName, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(editGroup);
            setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = mEdFileName.getText().toString().trim();
                    if (name.length() > 0)
                        select(new File(mCurrentPath, name));
                }
            });
        } else {
            LinearLayout formatGroup = new LinearLayout(context);
            formatGroup.setId(R.id.openFileDialogFileFormatGroupId);
            TextView tvFormat = new TextView(context);
            tvFormat.setText(R.string.cap_format);
            formatGroup.addView(tvFormat);
            Spinner spFormat = new Spinner(context);
            spFormat.setId(R.id.openFileDialogFileFormatSpinId);
            ArrayList<String> names = new ArrayList<String>();
            int selection = 0;
            for (int i = 0; i < FORMATS.length; i++) {
                names.add(CGeneral.getFileFormatString(FORMATS[i]));
                if (FORMATS[i] == mFormatId)
                    selection = i;
            }
            ArrayAdapter<String> formatAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
            formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spFormat.setAdapter(formatAdapter);
            spFormat.setSelection(selection);
            spFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mFormatId = FORMATS[position];
                    mFilter = CGeneral.getFileFormatPattern(mFormatId);
                    fillList();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            formatGroup.addView(spFormat);
            layout.addView(formatGroup);
        }

        mAdapter = new ArrayAdapter<File>(context, android.R.layout.simple_list_item_1, mFiles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                File file = getItem(position);
                // The first row of a folder that has a parent leads up to it.
                boolean isUp = (position == 0) && file.equals(new File(mCurrentPath).getParentFile());
                view.setText(isUp ? ".." : file.getName());
                view.setCompoundDrawablesWithIntrinsicBounds(file.isDirectory() ? mFolderIcon : mFileIcon, null, null, null);
                return view;
            }
        };
        ListView listView = new ListView(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = mFiles.get(position);
                if (file.isDirectory()) {
                    mCurrentPath = file.getPath();
                    fillList();
                } else if (mIsEditMode) {
                    mEdFileName.setText(file.getName());
                } else {
                    select(file);
                    mDialog.dismiss();
                }
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setView(layout);
        setNegativeButton(android.R.string.cancel, null);
        fillList();
        mDialog = super.show();
        return mDialog;
    }

    private void select(File file) {
        if (mListener != null)
            mListener.OnSelectedFile(file.getPath(), mFormatId);
    }

    /**
     * Lists the current folder: its parent first when there is one, then the sub-folders and
     * the matching files, each group sorted by name.
     */
    private void fillList() {
        mFiles.clear();
        File dir = new File(mCurrentPath);
        mTvTitle.setText(mCurrentPath);
        if (dir.getParentFile() != null)
            mFiles.add(dir.getParentFile());
        File[] entries = dir.listFiles();
        if (entries != null) {
            Arrays.sort(entries, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory())
                        return a.isDirectory() ? -1 : 1;
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File f : entries) {
                if (f.isDirectory() || f.getName().matches(mFilter))
                    mFiles.add(f);
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
