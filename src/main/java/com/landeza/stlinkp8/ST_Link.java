/*
 * Holds the protocol constants for talking to an ST_Link probe over USB: the vendor ID, command
 * and sub-command bytes, device mode codes, and memory-mapped register addresses on the target
 * with their bit flags. There is no logic or state beyond these constants and the Version holder.
 * Correct behaviour therefore depends on callers combining the values properly, such as OR-ing a
 * key with a flag before a register write.
 */
package com.landeza.stlinkp8;

public class ST_Link
{
		public static final int VENDOR_ID = 0x0483;
		/**
		 * A plain holder with package-private fields and no methods; nothing here fills it, so
		 * callers set and read the fields directly.
		 */
		public static class Version
		{
			int stlink_v;
			int jtag_v;
			int swim_v;
			int st_vid;
			int stlink_pid;
		};
			
		
		/**
		 * The casts are needed because 0xF1 and above are outside the signed byte range, so
		 * (byte)0xF1 is stored as -15; compare received bytes against these constants as bytes,
		 * not as ints.
		 */
		public static final byte COMMAND_GET_VERSION          = (byte)0xF1;
		public static final byte COMMAND_DEBUG                = (byte)0xF2;
		public static final byte COMMAND_DFU                  = (byte)0xF3;
		public static final byte COMMAND_SWIM                 = (byte)0xF4;
		public static final byte COMMAND_GET_CURRENT_MODE     = (byte)0xF5;
		public static final byte COMMAND_GET_TARGET_VOLTAGE   = (byte)0xF7;

		public static final byte DEBUG_STATUS              = 0x01;
		public static final byte DEBUG_FORCEDEBUG          = 0x02;
		public static final byte DEBUG_RESETSYS            = 0x03;
		public static final byte DEBUG_READREG             = 0x05;
		public static final byte DEBUG_WRITEREG            = 0x06;
		public static final byte DEBUG_READMEM32           = 0x07;
		public static final byte DEBUG_WRITEMEM32          = 0x08;
		public static final byte DEBUG_RUNCORE             = 0x09;
		public static final byte DEBUG_STEPCORE            = 0x0A;  
		public static final byte DEBUG_READMEM_8BIT        = 0x0C;
		public static final byte DEBUG_WRITEMEM_8BIT       = 0x0D;
		public static final byte DEBUG_EXIT                = 0x21;
		public static final byte DEBUG_READCOREID          = 0x22;
		
		
		public static final byte DEBUG_ENTER_SWD           = (byte)0xA3;
		public static final byte DEBUG_UNKNOWN_MAYBE_SYNC  = 0x3E;
		public static final byte DEBUG_MAGIC_43            = 0x43;
			
							public static final byte DEBUG_APIV2_ENTER             = 0x30 ;
							public static final byte DEBUG_APIV2_READREG           = 0x33 ;
							public static final byte DEBUG_APIV2_WRITEREG          = 0x34 ;
							public static final byte DEBUG_APIV2_WRITEDEBUGREG     = 0x35 ;
							public static final byte DEBUG_APIV2_READDEBUGREG      = 0x36 ;
							public static final byte DEBUG_APIV2_RESETSYS          = 0x32 ;
							public static final byte DEBUG_APIV2_READALLREGS       = 0x3A ;
							public static final byte DEBUG_APIV2_GETLASTRWSTATUS   = 0x3B ;
							public static final byte DEBUG_APIV2_DRIVE_NRST        = 0x3C ;
		
								public static final byte DEBUG_APIV2_STOP_TRACE_RX     = 0x41 ;
								public static final byte DEBUG_APIV2_START_TRACE_RX    = 0x40 ;
								public static final byte DEBUG_APIV2_GET_TRACE_NB      = 0x42 ;
		
		public static final byte SWIM_WRITE                   = 0x0A;
		public static final byte SWIM_GET_STATUS              = 0x09;
	
		public static final byte SWIM_READ_PREV_WRITTEN       = 0x0C;
		public static final byte SWIM_WRITE_WITH_NEXT_READ    = 0x0B;
		public static final byte STLINK_DEV_DFU_MODE          = 0;
		public static final byte STLINK_DEV_MASS_MODE         = 1;
		public static final byte STLINK_DEV_DEBUG_MODE        = 2;
		public static final byte STLINK_DEV_SWIM_MODE         = 3;

		/**
		 * Addresses above 0x7FFFFFFF, such as 0xE0042000, are negative as Java ints; mask them
		 * with 0xFFFFFFFFL before doing unsigned arithmetic or ordering comparisons.
		 */
		public static final int REGISTER_DBGMCU_IDCODE        = 0xE0042000;
		public static final int REGISTER_DBGMCU_IDCODE_M0     = 0x40015800;
		public static final int REGISTER_AIRCR                = 0xE000ED0C;
		public static final int REGISTER_DEMCR                = 0xE000EDFC;
		public static final int REGISTER_DHCSR                = 0xE000EDF0;
		public static final int REGISTER_RCC_CR               = 0x40023800;
		public static final int REGISTER_RCC_CFGR             = 0x40023808;
		public static final int REGISTER_FLASH_ACR            = 0x40023C00;
		public static final int REGISTER_MPU_CTRL             = 0xE000ED94;

		/**
		 * In the standard reset control register, a write takes effect only when this key fills
		 * the upper half-word, so a reset request is FLAG_AIR_KEY | FLAG_AIR_SYSRESETREQ =
		 * 0x05FA0004.
		 */
		public static final int FLAG_AIR_SYSRESETREQ          = 0x00000004;
		public static final int FLAG_AIR_KEY                  = 0x05FA0000;
		
		public static final int FLAG_DEMCR_CORERESET          = 0x00000001;

		/**
		 * Writes to the debug halting control register likewise need this key in the upper
		 * half-word, so DBGKEY | DEBUGEN | HALT gives 0xA05F0003. FLAG_DHCSR_S_HALT is a status
		 * bit to test after a read, not a control bit to write.
		 */
		public static final int FLAG_DHCSR_DBGKEY             = 0xA05F0000;
		public static final int FLAG_DHCSR_HALT               = 0x00000002;
		public static final int FLAG_DHCSR_STEP               =  0x00000004;
		public static final int FLAG_DHCSR_S_HALT             = 0x00020000;
		public static final int FLAG_DHCSR_DEBUGEN            = 0x00000001;
	}
