/*
 * Robolectric tests of the main activity, driven through MainScreen: connecting the adapter,
 * choosing a CPU, picking a firmware file and writing it to flash. Each MainScreen resets the app
 * singletons and builds a new activity, and readyScreen gives the plugged-in, connected,
 * CPU-selected state that writes need. After a send the tests call finishTask, which waits for the
 * background task and then delivers what it posted. Only then do they read the dialog message and
 * the bytes held by stLink.
 */
package com.landeza.stlinkp8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The model most tests use; the other test classes reach it through readyScreen.
     */
    static final int S103 = CStm8ModelFactory.MODEL_STM8S103F3;

    /**
     * One Intel HEX record with its checksum.
     */
    static String hexRecord(int address, int type, int... data) {
        // The checksum is the two's complement of the byte sum of length, both address bytes, type
        // and data, so the whole record sums to zero modulo 256. For hexRecord(0, 1) the sum is 1
        // and the checksum 0xFF, giving ":00000001FF".
        int sum = data.length + (address >> 8) + (address & 0xFF) + type;
        // The address is printed as four hex digits and split into two bytes for the sum, so
        // callers keep it within 16 bits and reach higher addresses through a type 4 record.
        StringBuilder s = new StringBuilder(String.format(":%02X%04X%02X", data.length, address, type));
        for (int b : data) {
            s.append(String.format("%02X", b));
            sum += b;
        }
        return s.append(String.format("%02X\n", (-sum) & 0xFF)).toString();
    }

    /**
     * Reads the current text of a TextView in the screen's activity, found by its id.
     */
    static String text(MainScreen screen, int id) {
        return ((TextView) screen.activity.findViewById(id)).getText().toString();
    }

    /**
     * Plugged in before the activity is built, then connected, then given a CPU, which is the
     * state a write needs.
     */
    static MainScreen readyScreen() {
        MainScreen screen = new MainScreen(S103, true);
        screen.connect();
        screen.selectCpu(S103);
        return screen;
    }

    @Test
    public void startPreselectsTheCpuOfTheLastUpload() {
        // Resets the singletons first, so the stored preference decides the chosen CPU rather than
        // a leftover instance. The preference is committed before MainScreen builds the activity;
        // MainScreen clears only statics, so the preference survives.
        MainScreen.resetProcess();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(CAppInfo.APP_PREF_LAST_SUCCESS_CPU_ID, CStm8ModelFactory.MODEL_STM8L152C6).commit();
        MainScreen screen = new MainScreen(S103, false);
        assertEquals("Stm8l152c6", text(screen, R.id.tvSelectedCpu));
        assertEquals(CStm8ModelFactory.MODEL_STM8L152C6, CGeneral.selectedCpuModel.getId());
    }

    @Test
    public void checkTurnsTheStateOnAndDetachTurnsItOff() {
        MainScreen screen = new MainScreen(S103, true);
        ImageView state = (ImageView) screen.activity.findViewById(R.id.ivStLinkState);
        screen.connect();
        // The state icon is checked by the resource id its drawable was created from.
        assertEquals(R.drawable.stlinkon, shadowOf(state.getDrawable()).getCreatedFromResId());
        assertTrue(text(screen, R.id.tvLog).contains("St-Link is found"));

        // The detach arrives as a broadcast, so the looper must run before the icon changes.
        screen.stLink.unplug(screen.activity);
        MainScreen.idle();
        assertEquals(R.drawable.stlinkoff, shadowOf(state.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void checkWithoutAdapterSaysNotConnected() {
        MainScreen screen = new MainScreen(S103, false);
        screen.connect();
        assertEquals("St-Link is not connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkAsksPermissionAndOpensWhenGranted() {
        MainScreen screen = new MainScreen(S103, false);
        // Plugged in without permission, so connect must ask for it and leave the adapter off
        // until the answer comes.
        screen.stLink.plugIn(screen.activity, false);
        screen.connect();
        assertTrue(!CAdapter.getInstance().isStateOn());
        screen.stLink.answerPermission(screen.activity, true);
        MainScreen.idle();
        assertTrue(CAdapter.getInstance().isStateOn());
    }

    @Test
    public void selectCpuShowsTheModel() {
        MainScreen screen = new MainScreen(S103, false);
        screen.selectCpu(CStm8ModelFactory.MODEL_STM8S207RB);
        assertEquals("Stm8s207rb", text(screen, R.id.tvSelectedCpu));
        assertEquals(CStm8ModelFactory.MODEL_STM8S207RB, CGeneral.selectedCpuModel.getId());
    }

    @Test
    public void writeHexPutsItsBytesInFlash() throws Exception {
        MainScreen screen = readyScreen();
        File hex = MainScreen.firmware("app.hex", hexRecord(0x8000, 0, 0x82, 0x00, 0x80, 0x80)
                + hexRecord(0x8044, 0, 0xDE, 0xAD) + hexRecord(0, 1));
        // Position 0 of the format spinner is Intel HEX, as the format label confirms.
        screen.selectFile(hex, 0);
        assertEquals(hex.getPath(), text(screen, R.id.tvFilePath));
        assertEquals("Intel HEX", text(screen, R.id.tvFileFormat));

        screen.click(R.id.btSend);
        // Waiting for the task thread before reading flash; without it the peek could run before
        // the write ends.
        screen.finishTask();
        assertArrayEquals(new byte[]{(byte) 0x82, 0, (byte) 0x80, (byte) 0x80}, screen.stLink.peek(0x8000, 4));
        assertArrayEquals(new byte[]{(byte) 0xDE, (byte) 0xAD}, screen.stLink.peek(0x8044, 2));
        assertEquals("Success", MainScreen.dialogMessage());
        // A successful write updates the upload count and records the CPU it went to.
        assertEquals(1, CAppInfo.getInstance().getSuccessUploadCount());
        assertEquals(S103, CAppInfo.getInstance().getLastSuccessCpuId());
    }

    @Test
    public void writeRawBinaryAtItsLoadAddress() throws Exception {
        MainScreen screen = readyScreen();
        File bin = MainScreen.firmware("app.bin", new byte[]{1, 2, 3, 4, 5});
        // Position 2 selects Raw binary, and choosing a binary starts InputHexValueActivity to ask
        // for its load address, answered here with 0x8102 as a long extra.
        screen.selectFile(bin, 2);
        assertEquals("Raw binary", text(screen, R.id.tvFileFormat));
        Intent ask = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(InputHexValueActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(screen.activity).receiveResult(ask, Activity.RESULT_OK,
                new Intent().putExtra(InputHexValueActivity.EXTRA_RESULT_VALUE, 0x8102L));
        assertEquals("0x00008102", text(screen, R.id.tvBinLoadAddress));

        screen.click(R.id.btSend);
        screen.finishTask();
        // The five bytes land at 0x8102 to 0x8106, so reading from 0x8100 shows two untouched zero
        // bytes before them and one after.
        assertArrayEquals(new byte[]{0, 0, 1, 2, 3, 4, 5, 0}, screen.stLink.peek(0x8100, 8));
    }

    @Test
    public void writeWithoutCpuIsRefused() throws Exception {
        // Connected but with no CPU chosen; the refusal dialog is read without waiting for any
        // task.
        MainScreen screen = new MainScreen(S103, true);
        screen.connect();
        screen.click(R.id.btSend);
        assertEquals("Select a CPU first", MainScreen.dialogMessage());
    }

    @Test
    public void writeCorruptedHexGivesItsError() throws Exception {
        MainScreen screen = readyScreen();
        // The same record with an unbalanced checksum that FirmwareFileTest uses.
        File hex = MainScreen.firmware("bad.hex", ":0480000082008080FF\n");
        screen.selectFile(hex, 0);
        screen.click(R.id.btSend);
        screen.finishTask();
        assertTrue(MainScreen.dialogMessage(), MainScreen.dialogMessage().contains("The file is corrupted"));
        // Flash at 0x8000 stays all zero, so nothing from the file was written.
        assertArrayEquals(new byte[4], screen.stLink.peek(0x8000, 4));
    }
}
