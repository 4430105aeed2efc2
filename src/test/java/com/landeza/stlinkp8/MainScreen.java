/*
 * Builds a MainActivity with Robolectric next to an stLink adapter object, then drives it as a
 * user would: clicks, menu items, answers to started activities and file-dialog choices. After
 * most actions it calls idle(), which runs the main looper so posted work and broadcasts take
 * effect before the caller checks anything. The app keeps its state in static singletons, so the
 * constructor clears them first. finishTask joins the adapter's background thread, then runs the
 * looper to deliver what that thread posted.
 */
package com.landeza.stlinkp8;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Test helper: the main screen with the ST-Link stand-in, driven the way a user drives it.
 */
class MainScreen {
    /**
     * The USB adapter object for this screen; tests plug it in, unplug it, peek, poke and make
     * reads fail through it.
     */
    final CStLinkStandIn stLink;
    final MainActivity activity;

    /**
     * The app's singletons live as long as the process; each test starts a fresh process.
     */
    static void resetProcess() {
        // For each listed class, every declared field whose type is that class itself is set to
        // null, so no instance made in an earlier test survives.
        for (Class<?> c : new Class<?>[]{CAdapter.class, CAppInfo.class, CWriteFlashSettings.class,
                CDownloadSettings.class, COptionBytes.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c) ReflectionHelpers.setStaticField(f, null);
            }
        }
        // These statics have other types, so they are cleared by name.
        CGeneral.selectedCpuModel = null;
        CStLinkStandIn.sCurrent = null;
    }

    MainScreen(int modelId, boolean plugged) {
        resetProcess();
        // The adapter object is created and plugged in before the activity is built, so the
        // activity finds it already attached; setup() then takes the activity through create,
        // start and resume.
        stLink = new CStLinkStandIn(CStm8ModelFactory.getInstance().getModelById(modelId));
        if (plugged) stLink.plugIn(RuntimeEnvironment.getApplication(), true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, such as posted handlers and delivered
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void connect() {
        click(R.id.btCheckStLink);
    }

    /**
     * Select CPU, answered by the CPU screen with the model id.
     */
    void selectCpu(int modelId) {
        click(R.id.btSelectCpu);
        // The CPU button starts another activity, and its intent is answered directly with
        // RESULT_OK and the model id.
        Intent started = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(SelectCpuActivity.EXTRA_MODEL_ID, modelId));
        idle();
    }

    static File firmware(String name, String text) throws Exception {
        return firmware(name, text.getBytes("US-ASCII"));
    }

    static File firmware(String name, byte[] data) throws Exception {
        // Files go into a fw folder under external storage so the app's file dialog can browse to
        // them; a file of the same name is overwritten.
        File dir = new File(Environment.getExternalStorageDirectory(), "fw");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /**
     * Picks the file in the file dialog, opening its folder and choosing the format first.
     */
    void selectFile(File file, int formatPosition) {
        click(R.id.btSelectFile);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.openFileDialogFileFormatSpinId)).setSelection(formatPosition);
        idle();
        // The folder entry is clicked first to open it, then the file inside it.
        clickEntry(dialog, file.getParentFile());
        clickEntry(dialog, file);
    }

    static void clickEntry(AlertDialog dialog, File entry) {
        ListView list = findList(dialog);
        // Looks for the list item equal to the File, so the adapter's items are compared as File
        // objects; an absent entry fails the test with an AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(entry + " not listed");
    }

    static ListView findList(AlertDialog dialog) {
        // Finds the first ListView in a depth-first walk of the dialog's view tree; the assertion
        // fails the test if there is none.
        ListView list = findList(dialog.getWindow().getDecorView());
        assertNotNull(list);
        return list;
    }

    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * Waits for the running task's thread, then delivers its broadcasts.
     */
    void finishTask() throws InterruptedException {
        // The thread is read from the private mTaskThread field of the CAdapter singleton. join
        // waits at most 60 seconds, and idle then delivers what the thread posted.
        Thread task = ReflectionHelpers.getField(CAdapter.getInstance(), "mTaskThread");
        task.join(60000);
        idle();
    }

    void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
