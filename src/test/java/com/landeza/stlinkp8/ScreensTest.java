/*
 * Drives the app's settings screens under Robolectric: CPU selection, download settings with its
 * file dialog, hex value input, write-flash settings and option bytes. Before each test
 * MainScreen.resetProcess runs and CGeneral is pointed at the test application. Each test sets
 * widget text or selections, clicks buttons, calls MainScreen.idle between steps, and then checks
 * dialog messages, toasts, result codes and extras, or the settings singletons the screens
 * changed.
 */
package com.landeza.stlinkp8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void startProcess() {
        MainScreen.resetProcess();
        Application app = RuntimeEnvironment.getApplication();
        // CGeneral's context and resources are static, so each test sets them again from the
        // current Robolectric application.
        CGeneral.context = app;
        CGeneral.resources = app.getResources();
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void selectCpuReturnsTheChosenModel() {
        // The screen opens with STM8S103F3 preselected, so the info text first names that model.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCpuActivity.class)
                .putExtra(SelectCpuActivity.EXTRA_MODEL_ID, CStm8ModelFactory.MODEL_STM8S103F3);
        SelectCpuActivity activity = Robolectric.buildActivity(SelectCpuActivity.class, intent).setup().get();
        MainScreen.idle();
        assertTrue(((TextView) activity.findViewById(R.id.tvModelInfo)).getText().toString().contains("Model: Stm8s103f3"));

        ((Spinner) activity.findViewById(R.id.spSeries)).setSelection(1);
        // Android reports a spinner selection to its listener from the looper rather than inside
        // setSelection, so MainScreen.idle follows each selection.
        MainScreen.idle();
        ((Spinner) activity.findViewById(R.id.spModel)).setSelection(3);
        MainScreen.idle();
        activity.findViewById(R.id.btApply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Series 1 and model 3 as picked above; the result carries that model's id, not the
        // preselected one.
        assertEquals(CStm8ModelFactory.getInstance().getModelByIndex(1, 3).getId(),
                shadowOf(activity).getResultIntent().getIntExtra(SelectCpuActivity.EXTRA_MODEL_ID, 0));
    }

    @Test
    public void downloadSettingsRefuseBadInputAndSaveGoodInput() {
        DownloadSettingsActivity activity = Robolectric.buildActivity(DownloadSettingsActivity.class).setup().get();
        // Apply with an empty path shows the dialog message checked below and goes no further.
        setText(activity, R.id.edFilePath, "");
        activity.findViewById(R.id.btApply).performClick();
        assertEquals("Enter the file path", MainScreen.dialogMessage());

        setText(activity, R.id.edFilePath, "/sdcard/d.hex");
        ((CheckBox) activity.findViewById(R.id.cbIsFullMemory)).setChecked(false);
        // Addresses are typed as hex without a prefix: 9000 and 8000 give an end below the start.
        setText(activity, R.id.edAddressFrom, "9000");
        setText(activity, R.id.edAddressTo, "8000");
        activity.findViewById(R.id.btApply).performClick();
        assertEquals("The end address must be above the start address", MainScreen.dialogMessage());
        // G is not a hex digit, so the end address is refused as invalid.
        setText(activity, R.id.edAddressTo, "G000");
        activity.findViewById(R.id.btApply).performClick();
        assertEquals("Enter a valid end address", MainScreen.dialogMessage());
        // None of the three refusals closes the screen.
        assertFalse(activity.isFinishing());

        // 0x9100 lies above 0x9000, so Apply now succeeds with RESULT_OK.
        setText(activity, R.id.edAddressTo, "9100");
        activity.findViewById(R.id.btApply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The settings are read after another MainScreen.resetProcess, so the checks cover values
        // that outlast it.
        MainScreen.resetProcess();
        CDownloadSettings saved = CDownloadSettings.getInstance();
        assertEquals("/sdcard/d.hex", saved.getFilePath());
        assertFalse(saved.isFullMemory());
        assertEquals(0x9000, saved.getAddressFrom());
        assertEquals(0x9100, saved.getAddressTo());
    }

    @Test
    public void fileDialogBrowsesFoldersAndAcceptsATypedName() throws Exception {
        // dir is the folder of a.hex; sub is made inside it and holds no files.
        File dir = MainScreen.firmware("a.hex", "").getParentFile();
        MainScreen.firmware("b.s19", "");
        File sub = new File(dir, "sub");
        sub.mkdirs();
        DownloadSettingsActivity activity = Robolectric.buildActivity(DownloadSettingsActivity.class).setup().get();
        setText(activity, R.id.edFilePath, new File(sub, "x.hex").getPath());
        activity.findViewById(R.id.btSelectFile).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = MainScreen.findList(dialog);
        // The dialog starts in sub, the folder of the typed path, whose list holds one entry, dir,
        // as the way up.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(dir, list.getAdapter().getItem(0));

        MainScreen.clickEntry(dialog, dir);
        // In dir the list has three entries; sub and a.hex are items 1 and 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(sub, list.getAdapter().getItem(1));
        assertEquals(new File(dir, "a.hex"), list.getAdapter().getItem(2));
        // Clicking a file puts its name into the dialog's edit field.
        MainScreen.clickEntry(dialog, new File(dir, "a.hex"));
        EditText name = (EditText) ((ViewGroup) dialog.findViewById(R.id.openFileDialogEditGroupId)).getChildAt(0);
        assertEquals("a.hex", name.getText().toString());
        // A name typed without an extension comes back as dump.hex in dir, so .hex is added on OK.
        name.setText("dump");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        assertEquals(new File(dir, "dump.hex").getPath(), ((EditText) activity.findViewById(R.id.edFilePath)).getText().toString());
    }

    @Test
    public void hexValueIsReturnedAndBadHexRefused() {
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        // 0x8000 shows as 00008000: eight hex digits padded with zeros.
        InputHexValueActivity.startInputHexValueActivity(parent, 1, "Load address", 0x8000);
        InputHexValueActivity activity = Robolectric.buildActivity(InputHexValueActivity.class,
                shadowOf(parent).getNextStartedActivity()).setup().get();
        assertEquals("00008000", ((EditText) activity.findViewById(R.id.edValue)).getText().toString());
        // Focusing the field shows the hex keyboard; Back then hides it instead of closing the
        // screen.
        activity.findViewById(R.id.edValue).requestFocus();
        assertTrue(activity.mHexKeyboard.isCustomKeyboardVisible());
        activity.onBackPressed();
        assertFalse(activity.mHexKeyboard.isCustomKeyboardVisible());
        assertFalse(activity.isFinishing());

        // X and Z are not hex digits, so OK shows a toast and the screen stays open.
        setText(activity, R.id.edValue, "80XZ");
        activity.findViewById(R.id.btOk).performClick();
        assertEquals("Incorrect hex value", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // 1A2B comes back as the long 0x1A2B, which is 6699, in EXTRA_RESULT_VALUE.
        setText(activity, R.id.edValue, "1A2B");
        activity.findViewById(R.id.btOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0x1A2BL, shadowOf(activity).getResultIntent().getLongExtra(InputHexValueActivity.EXTRA_RESULT_VALUE, 0));
    }

    @Test
    public void writeFlashSettingsCheckboxesChangeTheSettings() {
        WriteFlashSettingsActivity activity = Robolectric.buildActivity(WriteFlashSettingsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvSettings);
        // The list has two setting rows; the checkbox of row 1 is the read-out protection one.
        assertEquals(2, list.getAdapter().getCount());
        CheckBox srop = (CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.cbConfig);
        assertEquals("[SROP] Set read-out protection after writing", srop.getText().toString());
        srop.performClick();
        assertTrue(CWriteFlashSettings.getInstance().getSetReadoutProtection());
        // UROP is listed before SROP without being clicked, so it is already on when the screen
        // opens.
        assertEquals("UROP, SROP", CWriteFlashSettings.getInstance().getString());
    }

    @Test
    public void optionBytesUbcEditEnablesApply() {
        // The model is set on both CGeneral and COptionBytes before the screen is built.
        CGeneral.selectedCpuModel = CStm8ModelFactory.getInstance().getModelById(CStm8ModelFactory.MODEL_STM8S103F3);
        COptionBytes.getInstance().setModel(CGeneral.selectedCpuModel);
        OptionByteActivity activity = Robolectric.buildActivity(OptionByteActivity.class).setup().get();
        // Apply starts disabled and turns on once a field changes a value.
        assertFalse(activity.findViewById(R.id.btApply).isEnabled());
        // Typing 1F stores 0x1F, which is 31, as UBC at once, with no Apply click.
        setText(activity, R.id.edUBC, "1F");
        assertEquals(0x1F, COptionBytes.getInstance().getUBC());
        assertTrue(activity.findViewById(R.id.btApply).isEnabled());
        // The checkbox for AFR bit 0 sits inside the gbAfmBit0 group; checking it makes AFR 1.
        CheckBox afr0 = (CheckBox) activity.findViewById(R.id.gbAfmBit0).findViewById(R.id.cbAfmBit);
        afr0.performClick();
        assertEquals(1, COptionBytes.getInstance().getAfr());
    }
}
