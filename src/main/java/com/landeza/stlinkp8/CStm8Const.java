/*
 * Gathers fixed numbers used when talking to an STM8 target: memory base addresses, register
 * addresses for SWIM, debug, watchdog, clock and flash control, and bit masks within those
 * byte-wide registers. The flash registers come in separate sets named STM8S and STM8L. It also
 * defines integer codes for memory region types and device densities. regionTypeToStr turns a
 * region code into a short lowercase name.
 */
package com.landeza.stlinkp8;

public class CStm8Const {

    public static final int RAM_BASE = 0x0000;
    public static final int FLASH_BASE = 0x8000;
    public static final int OPTION_BYTES_BASE = 0x4800;

    /**
     * These are debug-bus registers; the MASK_SWIM_CSR_* and MASK_DM_CSR2_* constants are the bit
     * masks for these two.
     */
    public static final int REG_SWIM_CSR = 0x7F80;
    public static final int REG_DM_CSR2 = 0x7F99;

    public static final int REG_IWDG_KR = 0x50E0;
    public static final int REG_CLK_CKDIVR = 0x50C6;

    public static final int REG_FLASH_STM8S_PUKR    = 0x5062;
    public static final int REG_FLASH_STM8S_DUKR    = 0x5064;
    public static final int REG_FLASH_STM8S_CR1     = 0x505A;
    public static final int REG_FLASH_STM8S_CR2     = 0x505B;
    public static final int REG_FLASH_STM8S_NCR2    = 0x505C;
    public static final int REG_FLASH_STM8S_FPR     = 0x505D;
    public static final int REG_FLASH_STM8S_NFPR    = 0x505E;
    public static final int REG_FLASH_STM8S_IAPSR   = 0x505F;

    public static final int REG_FLASH_STM8L_PUKR    = 0x5052;
    public static final int REG_FLASH_STM8L_DUKR    = 0x5053;
    public static final int REG_FLASH_STM8L_CR1     = 0x5050;
    public static final int REG_FLASH_STM8L_CR2     = 0x5051;
    public static final int REG_FLASH_STM8L_IAPSR   = 0x5054;

    /**
     * Masks of 0x80 or more need the byte cast, since Java bytes are signed and 0x80 alone is an
     * int outside the byte range.
     */
    public static final byte MASK_FLASH_CR2_PRG = (byte)0x01; // Flash programming enable
    public static final byte MASK_FLASH_CR2_ERASE = 0x20;     // Erase
    public static final byte MASK_FLASH_CR2_OPT = (byte)0x80;

    public static final byte MASK_FLASH_IAPSR_WR_PG_DIS = 0x01; // Write attempted to protected page
    public static final byte MASK_FLASH_IAPSR_PUL = 0x02;       // Flash P area unlock status
    public static final byte MASK_FLASH_IAPSR_EOP = 0x04;       // Program complete
    public static final byte MASK_FLASH_IAPSR_DUL = 0x08;       // Flash E area unlock status
    public static final byte MASK_FLASH_IAPSR_HVOFF = 0x40;     // High voltage state

    public static final byte MASK_SWIM_CSR_SAFE_MASK = (byte)0x80;
    public static final byte MASK_SWIM_CSR_SWIM_DM = 0x20;

    public static final byte MASK_DM_CSR2_BIT_7 = (byte)0x80;
    public static final byte MASK_DM_CSR2_SWBKE = 0x20; // Software break enable

    public static final int REGION_TYPE_UNKNOWN = 0;
    public static final int REGION_TYPE_FLASH = 1;
    public static final int REGION_TYPE_RAM = 2;
    public static final int REGION_TYPE_EEPROM_DATA = 3;
    public static final int REGION_TYPE_OPTION_BYTES = 4;

    public static final int DENSITY_UNKNOWN = 0;
    public static final int DENSITY_LOW = 1;
    public static final int DENSITY_MEDIUM = 2;
    public static final int DENSITY_MEDIUM_PLUS = 3;
    public static final int DENSITY_HIGH = 4;

    public static String regionTypeToStr(int regionType)
    {
        String name;

        switch (regionType)
        {
            // The default label shares the unknown branch, so any value outside the five region
            // codes, such as -1 or 5, gives "unknown".
            default:
            case CStm8Const.REGION_TYPE_UNKNOWN:
                name = "unknown";
                break;
            case CStm8Const.REGION_TYPE_FLASH:
                name = "flash";
                break;
            case CStm8Const.REGION_TYPE_RAM:
                name = "ram";
                break;
            case CStm8Const.REGION_TYPE_EEPROM_DATA:
                name = "eeprom";
                break;
            case CStm8Const.REGION_TYPE_OPTION_BYTES:
                name = "option bytes";
                break;
        }

        return name;
    }

}
