/*
 * Plain JUnit tests of the STM8 model tables and of COptionBytes, with no activity. Models come
 * from the CStm8ModelFactory singleton. The model helper calls getModelParams so size, density and
 * line data are filled in before other getters run; one test checks that the EEPROM getters work
 * without that call. COptionBytes is a singleton too, so each test calls setModel before touching
 * the bytes, and the same value maps to different settings per series.
 */
package com.landeza.stlinkp8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModelAndOptionBytesTest {
    private static CStm8ModelFactory.CModel model(int id) {
        CStm8ModelFactory.CModel m = CStm8ModelFactory.getInstance().getModelById(id);
        // The returned params are dropped; the call is made only for its effect of filling in the
        // model.
        m.getModelParams(); // builds the params, line and density
        return m;
    }

    @Test
    public void sizesFollowTheModel() {
        CStm8ModelFactory.CModelParams s103 = model(CStm8ModelFactory.MODEL_STM8S103F3).getModelParams();
        // 8192 bytes in 64-byte blocks gives 128 blocks; for the S207 below, 128 KiB in 128-byte
        // blocks gives 1024.
        assertEquals(8192, s103.flashSize);
        assertEquals(64, s103.flashBlockSize);
        assertEquals(128, s103.flashBlockCount);
        CStm8ModelFactory.CModelParams s207 = model(CStm8ModelFactory.MODEL_STM8S207RB).getModelParams();
        assertEquals(128 * 1024, s207.flashSize);
        assertEquals(128, s207.flashBlockSize);
        assertEquals(1024, s207.flashBlockCount);
        // A size of 0 means this model has no data EEPROM.
        assertEquals(0, model(CStm8ModelFactory.MODEL_STM8L001J3).getEepromSize());
        assertEquals(0x1000, model(CStm8ModelFactory.MODEL_STM8L152C6).getBaseAddressEeprom());
    }

    @Test
    public void densityAndEepromPageSize() {
        assertEquals(4, model(CStm8ModelFactory.MODEL_STM8S207C6).getDensity());
        assertEquals(2, model(CStm8ModelFactory.MODEL_STM8S105C6).getDensity());
        assertEquals(3, model(CStm8ModelFactory.MODEL_STM8L152R6).getDensity());
        assertEquals(256, model(CStm8ModelFactory.MODEL_STM8L152R6).getEepromPageSize());
        assertEquals(4, model(CStm8ModelFactory.MODEL_STM8AF6269).getDensity());
        assertEquals(2, model(CStm8ModelFactory.MODEL_STM8AL313).getDensity());
        assertEquals(64, model(CStm8ModelFactory.MODEL_STM8S103F3).getEepromPageSize());
        // EEPROM getters asked first, on models no other call has set up yet
        CStm8ModelFactory factory = CStm8ModelFactory.getInstance();
        // These models were not fetched through model(), so the EEPROM getters have to build the
        // params themselves.
        assertEquals(2048, factory.getModelById(CStm8ModelFactory.MODEL_STM8L162R8).getEepromSize());
        assertEquals(256, factory.getModelById(CStm8ModelFactory.MODEL_STM8L152R8).getEepromPageSize());
    }

    @Test
    public void regionTypesByAddress() {
        // For the S103, flash runs 0x8000 to 0x9FFF and EEPROM 0x4000 to 0x427F, so the first
        // address past each end is unknown.
        CStm8ModelFactory.CModel m = model(CStm8ModelFactory.MODEL_STM8S103F3);
        assertEquals(CStm8Const.REGION_TYPE_FLASH, m.getRegionTypeByAddress(0x8000));
        assertEquals(CStm8Const.REGION_TYPE_FLASH, m.getRegionTypeByAddress(0x9FFF));
        assertEquals(CStm8Const.REGION_TYPE_UNKNOWN, m.getRegionTypeByAddress(0xA000));
        assertEquals(CStm8Const.REGION_TYPE_RAM, m.getRegionTypeByAddress(0x03FF));
        assertEquals(CStm8Const.REGION_TYPE_EEPROM_DATA, m.getRegionTypeByAddress(0x4000));
        assertEquals(CStm8Const.REGION_TYPE_EEPROM_DATA, m.getRegionTypeByAddress(0x427F));
        assertEquals(CStm8Const.REGION_TYPE_UNKNOWN, m.getRegionTypeByAddress(0x4280));
        assertEquals(4, m.getRegionTypeByAddress(m.getRegAdr().FLASH_CR1));
        // The STM8L101F3 has nothing known at 0x1000, unlike the L152C6, whose EEPROM starts
        // there.
        assertEquals(CStm8Const.REGION_TYPE_UNKNOWN, model(CStm8ModelFactory.MODEL_STM8L101F3).getRegionTypeByAddress(0x1000));
    }

    @Test
    public void userConfigBitsFollowTheSeries() {
        COptionBytes ob = COptionBytes.getInstance();
        ob.setModel(model(CStm8ModelFactory.MODEL_STM8L152C6));
        // The same value 0x05 is read as IWDG_HW and WWDG_HW on the L152C6, but as WWDG_HALT and
        // IWDG_HW on the S103 below.
        ob.setUserConfig(0, (byte) 0x05);
        assertTrue(ob.getConfigStateByTag(COptionBytes.CONFIG_IWDG_HW));
        assertTrue(ob.getConfigStateByTag(COptionBytes.CONFIG_WWDG_HW));
        assertEquals(0x05, ob.getUserConfig(0));

        ob.setModel(model(CStm8ModelFactory.MODEL_STM8S103F3));
        ob.setUserConfig(0, (byte) 0x05);
        assertTrue(ob.getConfigStateByTag(COptionBytes.CONFIG_WWDG_HALT));
        assertTrue(ob.getConfigStateByTag(COptionBytes.CONFIG_IWDG_HW));
        assertEquals(0x05, ob.getUserConfig(0));
        ob.setConfigStateByTag(COptionBytes.CONFIG_LSI_EN, true);
        // Turning LSI_EN on sets bit 0x08, so 0x05 becomes 0x0D.
        assertEquals(0x0D, ob.getUserConfig(0));
    }

    @Test
    public void borAndWriteProtectionBytes() {
        COptionBytes ob = COptionBytes.getInstance();
        ob.setModel(model(CStm8ModelFactory.MODEL_STM8L152C6));
        // Setting 0x05 gives BOR level index 3, named Level 2, and reads back as 0x05; after
        // setting 0x04, getBORData gives 0 while isBOREnabled is true.
        ob.setBORData((byte) 0x05);
        assertEquals(3, ob.BORLevel);
        assertEquals("Level 2", ob.getBORLevelName(ob.BORLevel));
        assertEquals(0x05, ob.getBORData());
        ob.setBORData((byte) 0x04);
        assertEquals(0, ob.getBORData());
        assertTrue(ob.isBOREnabled());
        // no write-protect items are listed, so every bit reads back unprotected
        ob.setWRP(0, (byte) 0x00);
        assertEquals((byte) 0xFF, ob.getWRP(0));
    }
}
