/*
 * Robolectric tests of the options-menu tasks on a connected screen: compare, blank check, erase,
 * download, EEPROM tasks, read-out protection, option bytes, donation and ads. Each task is
 * started from the menu, confirmed with the positive button if it asks, and awaited with
 * finishTask before the latest dialog or the stLink memory is checked. Read failures are made by
 * setting failingReadAddress on stLink, and the tests look for that address in the error text.
 * Purchases go through the static BillingClient.sPurchaseFlow hook, which one test sets and then
 * clears.
 */
package com.landeza.stlinkp8;

import static com.landeza.stlinkp8.MainActivityTest.hexRecord;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MenuTasksTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test starts from its own
     * ready S103 screen.
     */
    private MainScreen screen = MainActivityTest.readyScreen();

    private void writeFirmware() throws Exception {
        // Eight bytes, 01 to 08, from 0x8000, followed by the end-of-file record.
        File hex = MainScreen.firmware("app.hex", hexRecord(0x8000, 0, 1, 2, 3, 4, 5, 6, 7, 8) + hexRecord(0, 1));
        screen.selectFile(hex, 0);
        screen.click(R.id.btSend);
        screen.finishTask();
    }

    /**
     * For tasks that ask first, the positive answer has to come before finishTask waits for the
     * thread.
     */
    private void runMenuTask(int itemId, boolean confirmed) throws Exception {
        screen.menu(itemId);
        if (confirmed) MainScreen.answerYes();
        screen.finishTask();
    }

    private Intent nextStarted(Class<?> activityClass) {
        // Takes the next intent the main activity started and checks which activity it targets.
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(activityClass.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void compareFindsEqualAndDifferentBytes() throws Exception {
        writeFirmware();
        runMenuTask(R.id.menu_action_compare, false);
        assertEquals("The chip matches the file", MainScreen.dialogMessage());

        // Changing 0x8006 makes compare report 0x8004, the multiple of 4 at or below the changed
        // byte, with the flash bytes from there shown as 05 06 70 08.
        screen.stLink.poke(0x8006, (byte) 0x70);
        runMenuTask(R.id.menu_action_compare, false);
        assertTrue(MainScreen.dialogMessage().contains("Difference at address 0x00008004"));
        assertTrue(MainScreen.dialogMessage().contains("in flash:  05 06 70 08"));

        // Reads from 0x8000 now fail, and the error names that address.
        screen.stLink.failingReadAddress = 0x8000;
        runMenuTask(R.id.menu_action_compare, false);
        assertTrue(MainScreen.dialogMessage(), MainScreen.dialogMessage().contains("Read memory failed by address 0x00008000"));
    }

    @Test
    public void blankCheckFindsDataThenEraseBlanksTheFlash() throws Exception {
        // Only 0x9FFE is set, but the report gives 0x9FFC, the start of its four-byte group,
        // printed with six hex digits.
        screen.stLink.poke(0x9FFE, (byte) 1);
        runMenuTask(R.id.menu_action_check_blank, false);
        assertTrue(MainScreen.dialogMessage(), MainScreen.dialogMessage().contains("Not blank at address 0x009FFC"));

        // Erase asks for confirmation, hence the true.
        runMenuTask(R.id.menu_action_erase, true);
        assertArrayEquals(new byte[2], screen.stLink.peek(0x9FFE, 2));
        runMenuTask(R.id.menu_action_check_blank, false);
        assertEquals("Flash is blank", MainScreen.dialogMessage());

        screen.stLink.failingReadAddress = 0x8000;
        runMenuTask(R.id.menu_action_check_blank, false);
        assertTrue(MainScreen.dialogMessage(), MainScreen.dialogMessage().contains("Read memory failed by address 0x00008000"));
    }

    @Test
    public void downloadWritesTheFlashToHex() throws Exception {
        // Puts the high address byte and 0x5A at the start of each 256-byte block from 0x8000 to
        // 0x9F00, so each block holds different data.
        for (int a = 0x8000; a < 0xA000; a += 0x100) screen.stLink.poke(a, (byte) (a >> 8), (byte) 0x5A);
        // An empty firmware file is made only to get the fw folder, where the output files go.
        File full = new File(MainScreen.firmware("x", "").getParentFile(), "full.hex");
        File part = new File(full.getParentFile(), "part.hex");
        // The task reads its range from this singleton. Each run below sets it before the menu
        // opens, and the third run reuses the partial range.
        CDownloadSettings settings = CDownloadSettings.getInstance();

        settings.setFilePath(full.getPath());
        settings.setIsFullMemory(true);
        screen.menu(R.id.menu_action_download);
        // The settings screen is answered with RESULT_OK and no data; the task takes its values
        // from CDownloadSettings.
        shadowOf(screen.activity).receiveResult(nextStarted(DownloadSettingsActivity.class), Activity.RESULT_OK, null);
        screen.finishTask();
        assertEquals("Flash downloaded to the file", MainScreen.dialogMessage());
        CHexFile hex = new CHexFile(full.getPath());
        hex.setMemPageSize(0x2000);
        assertTrue(hex.open());
        assertEquals(0x8000, hex.getPage(0).Address);
        // Full memory gives all 0x2000 bytes of the S103 flash, which fill one page of that size.
        assertArrayEquals(screen.stLink.peek(0x8000, 0x2000), hex.getPage(0).Data);

        settings.setFilePath(part.getPath());
        settings.setIsFullMemory(false);
        settings.setAddressFrom(0x80FF);
        settings.setAddressTo(0x8102);
        screen.menu(R.id.menu_action_download);
        shadowOf(screen.activity).receiveResult(nextStarted(DownloadSettingsActivity.class), Activity.RESULT_OK, null);
        screen.finishTask();
        hex = new CHexFile(part.getPath());
        hex.setMemPageSize(0x10);
        assertTrue(hex.open());
        // With 16-byte pages the range from 0x80FF splits into two pages. The page at 0x80F0 ends
        // with 0x80FF, which was never poked. The page at 0x8100 starts 0x81, 0x5A.
        assertEquals(2, hex.getPageCount());
        assertEquals(0, hex.getPage(0).Data[15]);
        assertArrayEquals(new byte[]{(byte) 0x81, 0x5A, 0}, java.util.Arrays.copyOf(hex.getPage(1).Data, 3));

        // The range still starts at 0x80FF, so the first read fails there and the dialog shows
        // that address.
        screen.stLink.failingReadAddress = 0x80FF;
        screen.menu(R.id.menu_action_download);
        shadowOf(screen.activity).receiveResult(nextStarted(DownloadSettingsActivity.class), Activity.RESULT_OK, null);
        screen.finishTask();
        assertEquals("Failed\nRead memory failed by address 0x000080FF\n", MainScreen.dialogMessage());
    }

    @Test
    public void eepromEraseAndBlankCheck() throws Exception {
        // 0x4010 is inside the S103 EEPROM, which starts at 0x4000.
        screen.stLink.poke(0x4010, (byte) 0x33);
        runMenuTask(R.id.menu_action_eeprom_check_blank, false);
        assertTrue(MainScreen.dialogMessage().contains("Not blank at address 0x004010"));

        runMenuTask(R.id.menu_action_eeprom_erase, true);
        assertEquals(0, screen.stLink.peek(0x4010, 1)[0]);
        runMenuTask(R.id.menu_action_eeprom_check_blank, false);
        assertEquals("EEPROM is blank", MainScreen.dialogMessage());

        // A failing read at the EEPROM start stops the blank check with that address.
        screen.stLink.failingReadAddress = 0x4000;
        runMenuTask(R.id.menu_action_eeprom_check_blank, false);
        assertTrue(MainScreen.dialogMessage(), MainScreen.dialogMessage().contains("Read memory failed by address 0x00004000"));
    }

    @Test
    public void readOutProtectionIsSetThenRemoved() throws Exception {
        writeFirmware();
        // Set with confirmation; afterwards compare cannot read the flash and reports the
        // protection instead.
        runMenuTask(R.id.menu_action_set_readout_protect, true);
        assertTrue(screen.stLink.isReadOutProtected());
        runMenuTask(R.id.menu_action_compare, false);
        assertTrue(MainScreen.dialogMessage().contains("Read out protection is set"));

        // Removing the protection leaves the firmware written at 0x8000 reading back as zeros.
        runMenuTask(R.id.menu_action_remove_readout_protect, true);
        assertFalse(screen.stLink.isReadOutProtected());
        assertEquals("Success", MainScreen.dialogMessage());
        assertArrayEquals(new byte[8], screen.stLink.peek(0x8000, 8));
    }

    @Test
    public void optionBytesAreReadEditedAndWritten() throws Exception {
        // 0x4803 and 0x4804 hold 0x02 and its complement 0xFD, which is read as AFR 2.
        screen.stLink.poke(0x4803, (byte) 0x02, (byte) 0xFD);
        runMenuTask(R.id.menu_action_option_bytes, false);
        Intent edit = nextStarted(OptionByteActivity.class);
        assertEquals(2, COptionBytes.getInstance().getAfr());

        // The editor is built from the intent the main screen started. Applying sets RESULT_OK,
        // and that result is then passed back to the main activity by hand.
        ActivityController<OptionByteActivity> editor = Robolectric.buildActivity(OptionByteActivity.class, edit).setup();
        ((EditText) editor.get().findViewById(R.id.edUBC)).setText("05");
        editor.get().findViewById(R.id.btApply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).getResultCode());
        shadowOf(screen.activity).receiveResult(edit, Activity.RESULT_OK, null);
        screen.finishTask();
        // UBC 05 is written at 0x4801 with its complement 0xFA at 0x4802, while AFR and its
        // complement stay as read.
        assertArrayEquals(new byte[]{0, 0x05, (byte) 0xFA, 0x02, (byte) 0xFD}, screen.stLink.peek(0x4800, 5));

        // Clearing the value in memory first shows that the 5 came back from the chip on the next
        // read.
        COptionBytes.getInstance().setUBC((byte) 0);
        runMenuTask(R.id.menu_action_option_bytes, false);
        assertEquals(5, COptionBytes.getInstance().getUBC());

        // an option-byte read that fails opens no editor
        shadowOf(screen.activity).clearNextStartedActivities();
        // Earlier started intents were cleared, so a null here means the failed read started
        // nothing.
        screen.stLink.failingReadAddress = 0x4800;
        runMenuTask(R.id.menu_action_option_bytes, false);
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
    }

    @Test
    public void stm8l101OptionBytesLeaveTheBorByteAlone() throws Exception {
        int l101 = CStm8ModelFactory.MODEL_STM8L101F3;
        // A new screen replaces the one from the field, with the STM8L101F3 plugged in, connected
        // and selected.
        screen = new MainScreen(l101, true);
        screen.connect();
        screen.selectCpu(l101);
        // The byte at 0x480A must come through a read and write of the option bytes unchanged.
        screen.stLink.poke(0x480A, (byte) 0x76);
        runMenuTask(R.id.menu_action_option_bytes, false);
        // Answering with RESULT_OK and no edits writes the option bytes back as they were read.
        shadowOf(screen.activity).receiveResult(nextStarted(OptionByteActivity.class), Activity.RESULT_OK, null);
        screen.finishTask();
        assertEquals(0x76, screen.stLink.peek(0x480A, 1)[0]);
    }

    private DonationActivity openDonation() {
        screen.menu(R.id.menu_action_donation);
        // The donation activity is built from the intent the menu started; the list must offer one
        // row per SKU, and the first one is bought.
        DonationActivity donation = Robolectric.buildActivity(DonationActivity.class, nextStarted(DonationActivity.class)).setup().get();
        MainScreen.idle();
        ListView list = (ListView) donation.findViewById(R.id.lvDonate);
        assertEquals(DonationActivity.SKU.length, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        donation.findViewById(R.id.btMakePurchase).performClick();
        MainScreen.idle();
        return donation;
    }

    @Test
    public void donationPurchaseAnswersUnpaid() {
        DonationActivity donation = openDonation();
        // The purchase fails with code 3, nothing is stored under Donate.donat01 and the activity
        // reports RESULT_CANCELED.
        assertEquals("Purchase failed. Code = 3", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(donation).getInt("Donate.donat01", 0));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(donation).getResultCode());
    }

    private View adsBlock() {
        return screen.activity.findViewById(R.id.adsBlock);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void adsShowAfterASuccessfulWriteAndTheirFailureMessage() throws Exception {
        // Ads stay hidden until a write has succeeded.
        assertEquals(View.GONE, adsBlock().getVisibility());
        writeFirmware();
        assertEquals(View.VISIBLE, adsBlock().getVisibility());
        assertEquals(View.GONE, screen.activity.findViewById(R.id.tvAdsMessage).getVisibility());

        // With no active network the next send shows the ads message while the block stays
        // visible.
        shadowOf((ConnectivityManager) screen.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.click(R.id.btSend);
        screen.finishTask();
        View message = screen.activity.findViewById(R.id.tvAdsMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        // the ad is a banner strip: the message and the log keep their room below it
        assertEquals(50, screen.activity.findViewById(R.id.adView).getHeight());
        assertTrue(message.getHeight() > 0 && screen.activity.findViewById(R.id.scrollView).getHeight() > 0);
    }

    @Test
    public void noAdsAfterADonation() throws Exception {
        // The hook makes the purchase come back as PURCHASED; the finally block clears it so the
        // static does not carry into other tests.
        BillingClient.sPurchaseFlow = details -> Collections.singletonList(
                new Purchase(details.getSku(), "token-1", Purchase.PurchaseState.PURCHASED));
        try {
            DonationActivity donation = openDonation();
            // The donation result is forwarded to the main activity as if DonationActivity had
            // returned it, and the write below then shows no ads.
            shadowOf(screen.activity).receiveResult(new Intent(screen.activity, DonationActivity.class),
                    shadowOf(donation).getResultCode(), null);
        } finally {
            BillingClient.sPurchaseFlow = null;
        }
        writeFirmware();
        assertEquals(View.GONE, adsBlock().getVisibility());
    }
}
