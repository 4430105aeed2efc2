package com.landeza.stlinkp8;

/**
 * Process-wide target description. Its public fields are filled in by callers.
 */
public class Device {
    private static Device sDevice;

    public int ChipId;
    public int CoreId;

    public int FlashType;
    public int FlashPageSize;

    public int RegAdr_FLASH_KEYR;  // program\erase keys
    public int RegAdr_FLASH_OPTKEYR;   // option flash erase/program keys
    public int RegAdr_FLASH_SR;    // status
    public int RegAdr_FLASH_CR;    // control
    public int RegAdr_FLASH_PECR;  // program/erase control
    public int RegAdr_FLASH_OBR;   // option flash start address
    public int RegAdr_FLASH_WRPR;  // write protection
    public int RegAdr_FLASH_OPTCR; // option bytes control mask
    public int RegAdr_FLASH_AR;    // protected mem start address

    private Device() {
    }

    public static Device getInstance()
    {
        if (sDevice == null) {
            sDevice = new Device();
        }

        return sDevice;
    }

    /**
     * Sets only the two IDs. Flash type, page size and register addresses keep their previous
     * values.
     */
    void init (int chip_id, int core_id) {
        ChipId = chip_id;
        CoreId = core_id;
    }
}
