/*
 * Catalogues STM8 microcontroller models and works out each model's memory layout and flash
 * programming parameters. A lazily created singleton builds four series and adds models to each in
 * a fixed order. CSeries.addModel gives every model its series id and its list positions, and the
 * index-based lookups that fill name lists rely on these. A CModel computes its sizes on first
 * use: checkInitialized runs init, which builds a CModelParams from the model id and then derives
 * the line and density that the EEPROM, page and address queries read. Each model id carries its
 * series id in the high byte, and getModelById uses that byte to pick which series to search.
 */
package com.landeza.stlinkp8;

import java.util.ArrayList;

public class CStm8ModelFactory {

	/**
	 * Values returned by getMemoryModel: S for the STM8S and STM8AF series, L for STM8L and
	 * STM8AL, UNKNOWN for a model with no series set.
	 */
	public static final int MEMORY_MODEL_UNKNOWN = 0x0000;
	public static final int MEMORY_MODEL_S = 0x0001;
	public static final int MEMORY_MODEL_L = 0x0002;
	
	/**
	 * Size table keyed by model id. Flash and RAM are entered in KiB and scaled to bytes at the
	 * end of the constructor, while EEPROM is entered in bytes and left unscaled, so all three
	 * sizes end up in bytes.
	 */
	public class CModelParams {
		public int flashSize;
		public int RamSize;
		public int EepromSize;
		public int flashBlockSize;
		public int flashBlockCount;
		
		/**
		 * Ids that share a size profile fall through to one case. An id not listed, including
		 * MODEL_UNKNOWN, gets the default of 8 KiB flash, 1 KiB RAM and 640 bytes of EEPROM.
		 */
		public CModelParams(int modelId) {
			switch (modelId) {
			case MODEL_STM8AF526:
				flashSize = 32;
				RamSize = 6;
				EepromSize = 1024;
				break;

			case MODEL_STM8AF528:
				flashSize = 64;
				RamSize = 6;
				EepromSize = 2048;
				break;

			case MODEL_STM8AF52A:
				flashSize = 128;
				RamSize = 6;
				EepromSize = 2048;
				break;

			case MODEL_STM8AF621:
				flashSize = 4;
				RamSize = 1;
				EepromSize = 640;
				break;

			case MODEL_STM8AF6223:
				flashSize = 8;
				RamSize = 1;
				EepromSize = 640;
				break;

			case MODEL_STM8AF6226:
				flashSize = 8;
				RamSize = 2;
				EepromSize = 640;
				break;

			case MODEL_STM8AF624:
				flashSize = 16;
				RamSize = 2;
				EepromSize = 512;
				break;

			case MODEL_STM8AF6266:
			case MODEL_STM8AF6268:
				flashSize = 32;
				RamSize = 2;
				EepromSize = 1024;
				break;

			case MODEL_STM8AF6269:
				flashSize = 32;
				RamSize = 6;
				EepromSize = 1024;
				break;

			case MODEL_STM8AF628:
				flashSize = 64;
				RamSize = 6;
				EepromSize = 2048;
				break;

			case MODEL_STM8AF62A:
				flashSize = 128;
				RamSize = 6;
				EepromSize = 2048;
				break;

			case MODEL_STM8AL313:
				flashSize = 8;
				RamSize = 2;
				EepromSize = 1024;
				break;

			case MODEL_STM8AL314:
				flashSize = 16;
				RamSize = 2;
				EepromSize = 1024;
				break;

			case MODEL_STM8AL316:
				flashSize = 32;
				RamSize = 2;
				EepromSize = 1024;
				break;

			case MODEL_STM8AL318:
			case MODEL_STM8AL31E:
				flashSize = 64;
				RamSize = 4;
				EepromSize = 2000;
				break;

			case MODEL_STM8AL3L4:
				flashSize = 16;
				RamSize = 2;
				EepromSize = 1024;
				break;

			case MODEL_STM8AL3L6:
				flashSize = 32;
				RamSize = 2;
				EepromSize = 1024;
				break;

			case MODEL_STM8AL3L8:
			case MODEL_STM8AL3LE:
				flashSize = 64;
				RamSize = 4;
				EepromSize = 2000;
				break;

			case MODEL_STM8L001J3:
				flashSize = 8;
				RamSize = 1;
				EepromSize = 2048;
				break;

			case MODEL_STM8L050J3:
			case MODEL_STM8L051F3:
				flashSize = 8;
				RamSize = 1;
				EepromSize = 256;
				break;

			case MODEL_STM8L052C6:
				flashSize = 32;
				RamSize = 2;
				EepromSize = 256;
				break;

			case MODEL_STM8L052R8:
				flashSize = 64;
				RamSize = 4;
				EepromSize = 256;
				break;

			case MODEL_STM8L101F1:
				flashSize = 2;
				RamSize = 1;
				EepromSize = 0;
				break;

			case MODEL_STM8L101F2:
			case MODEL_STM8L101G2:
				flashSize = 4;
				RamSize = 1;
				EepromSize = 0;
				break;

			case MODEL_STM8L101F3:
			case MODEL_STM8L101G3:
			case MODEL_STM8L101K3:
				flashSize = 8;
				RamSize = 1;
				EepromSize = 0;
				break;

			case MODEL_STM8L151C2:
			case MODEL_STM8L151F2:
			case MODEL_STM8L151G2:
			case MODEL_STM8L151K2:
				flashSize = 4;
				RamSize = 1;
				EepromSize = 256;
				break;

			case MODEL_STM8L151C3:
			case MODEL_STM8L151F3:
			case MODEL_STM8L151G3:
			case MODEL_STM8L151K3:
				flashSize = 8;
				RamSize = 1;
				EepromSize = 256;
				break;

			case MODEL_STM8L151C4:
			case MODEL_STM8L151G4:
			case MODEL_STM8L151K4:
				flashSize = 16;
				RamSize = 2;
				EepromSize = 1024;
				break;

			case MODEL_STM8L151C6:
			case MODEL_STM8L151G6:
			case MODEL_STM8L151K6:
			case MODEL_STM8L151R6:
				flashSize = 32;
				RamSize = 2;
				EepromSize = 1024;
				break;

			case MODEL_STM8L151C8:
			case MODEL_STM8L151M8:
			case MODEL_STM8L151R8:
				flashSize = 64;
				RamSize = 4;
				EepromSize = 2048;
				break;

			case MODEL_STM8L152C4:
			case MODEL_STM8L152K4:
				flashSize = 16;
				RamSize = 2;
				EepromSize = 1024;
				break;

			case MODEL_STM8L152C6:
			case MODEL_STM8L152K6:
			case MODEL_STM8L152R6:
				flashSize = 32;
				RamSize = 2;
				EepromSize = 1024;
				break;

			case MODEL_STM8L152C8:
			case MODEL_STM8L152K8:
			case MODEL_STM8L152M8:
			case MODEL_STM8L152R8:
				flashSize = 64;
				RamSize = 4;
				EepromSize = 2048;
				break;

			case MODEL_STM8L162M8:
			case MODEL_STM8L162R8:
				flashSize = 64;
				RamSize = 4;
				EepromSize = 2048;
				break;

			case MODEL_STM8S001J3:
			case MODEL_STM8S003F3:
			case MODEL_STM8S003K3:
				flashSize = 8;
				RamSize = 1;
				EepromSize = 128;
				break;

			case MODEL_STM8S005C6:
			case MODEL_STM8S005K6:
				flashSize = 32;
				RamSize = 2;
				EepromSize = 128;
				break;

			case MODEL_STM8S007C8:
				flashSize = 64;
				RamSize = 6;
				EepromSize = 128;
				break;

			case MODEL_STM8S103F2:
				flashSize = 4;
				RamSize = 1;
				EepromSize = 640;
				break;

			case MODEL_STM8S103F3:
			case MODEL_STM8S103K3:
				flashSize = 8;
				RamSize = 1;
				EepromSize = 640;
				break;

			case MODEL_STM8S105C4:
			case MODEL_STM8S105K4:
			case MODEL_STM8S105S4:
				flashSize = 16;
				RamSize = 2;
				EepromSize = 1024;
				break;

			case MODEL_STM8S105C6:
			case MODEL_STM8S105K6:
			case MODEL_STM8S105S6:
				flashSize = 32;
				RamSize = 2;
				EepromSize = 1024;
				break;

			case MODEL_STM8S207C6:
			case MODEL_STM8S207K6:
			case MODEL_STM8S207R6:
			case MODEL_STM8S207S6:
				flashSize = 32;
				RamSize = 6;
				EepromSize = 1024;
				break;

			case MODEL_STM8S207C8:
			case MODEL_STM8S207R8:
			case MODEL_STM8S207S8:
				flashSize = 64;
				RamSize = 6;
				EepromSize = 1536;
				break;

			case MODEL_STM8S207CB:
			case MODEL_STM8S207MB:
			case MODEL_STM8S207RB:
				flashSize = 128;
				RamSize = 6;
				EepromSize = 2048;
				break;

			case MODEL_STM8S207K8:
				flashSize = 64;
				RamSize = 6;
				EepromSize = 1024;
				break;

			case MODEL_STM8S207M8:
				flashSize = 64;
				RamSize = 6;
				EepromSize = 2048;
				break;

			case MODEL_STM8S207SB:
				flashSize = 128;
				RamSize = 6;
				EepromSize = 1536;
				break;

			case MODEL_STM8S208C6:
			case MODEL_STM8S208R6:
				flashSize = 32;
				RamSize = 6;
				EepromSize = 2048;
				break;

			case MODEL_STM8S208C8:
			case MODEL_STM8S208R8:
				flashSize = 64;
				RamSize = 6;
				EepromSize = 2048;
				break;

			case MODEL_STM8S208CB:
			case MODEL_STM8S208MB:
			case MODEL_STM8S208RB:
				flashSize = 128;
				RamSize = 6;
				EepromSize = 2048;
				break;

			case MODEL_STM8S208S6:
				flashSize = 32;
				RamSize = 6;
				EepromSize = 1536;
				break;

			case MODEL_STM8S208S8:
				flashSize = 64;
				RamSize = 6;
				EepromSize = 1536;
				break;

			case MODEL_STM8S208SB:
				flashSize = 128;
				RamSize = 6;
				EepromSize = 1536;
				break;

			case MODEL_STM8S903F3:
			case MODEL_STM8S903K3:
				flashSize = 8;
				RamSize = 1;
				EepromSize = 640;
				break;

			default:
				flashSize = 8;
				RamSize = 1;
				EepromSize = 640;
			}

			// The block size is chosen while flashSize still holds KiB, so the test means 8 KiB:
			// parts of 8 KiB or less use 64-byte blocks and larger parts use 128-byte blocks.
			if (flashSize <= 8) {
				flashBlockSize = 64;
			} else {
				flashBlockSize = 128;
			}

			// Scaling must come after the block size test and before the count. Example: 32 KiB
			// gives 32768 / 128 = 256 blocks, and 8 KiB gives 8192 / 64 = 128 blocks.
			flashSize *= 1024;
			RamSize *= 1024;
			flashBlockCount = flashSize / flashBlockSize;
		}
		
	}

	/**
	 * One device entry. Its id and name are fixed at construction, CSeries.addModel sets its
	 * series and list positions, and init fills its sizes, line and density on the first call that
	 * needs them.
	 */
	public class CModel {

		/**
		 * Null until init runs, so read it through getModelParams or after checkInitialized.
		 */
		private CModelParams mParams = null;
	
		/**
		 * Cached by init from getDensity; getEepromPageSize reads this cached value rather than
		 * recomputing it.
		 */
		private int mDensity;

		/**
		 * Built on the first getRegAdr call and reused after that.
		 */
		private CRegAdr mRegAdr = null;

		private boolean mIsInitialized = false;
		
		private int mId;
		private String mName;
		/**
		 * Stays -1 until addModel calls setSeries, so every series-based switch takes its default
		 * branch before then.
		 */
		private int mSeriesId = -1;
		/**
		 * Positions of the owning series in the factory's series list and of this model in that
		 * series' list. CSeries.addModel sets both, and both stay -1 for a model that was never
		 * added.
		 */
		public int seriesIndex = -1;
		public int modelIndex = -1;
		/**
		 * Line code read by getDensity; init replaces it.
		 */
		private int mLine;
		
		public CModel(int id, String name) {
			mId = id;
			mName = name;
			// mSeriesId is still -1 at this point, so getLine returns LINE_UNKNOWN here; init
			// recomputes the line once the series has been set.
			mLine = getLine();
		}

		public int getId() {
			return mId;
		}
		
		public String getName() {
			return mName;
		}

		public void setSeries(int seriesId) {
			mSeriesId = seriesId;
		}

		public int getSeries() {
			return mSeriesId;
		}

		/**
		 * A model with no series returns MEMORY_MODEL_UNKNOWN.
		 */
		public int getMemoryModel() {
			int model = MEMORY_MODEL_UNKNOWN;

			switch (mSeriesId) {
			case SERIES_STM8S:
			case SERIES_STM8AF:
				model = MEMORY_MODEL_S;
				break;
			case SERIES_STM8L:
			case SERIES_STM8AL:
				model = MEMORY_MODEL_L;
				break;
			default:
				break;
			}
			return model;
		}

		/**
		 * The line check overrides the table, so every LINE_STM8LX01 model reports 0 even where
		 * the table lists EEPROM, as for MODEL_STM8L001J3.
		 */
		public int getEepromSize() {

			// init must run first because mParams is read below.
			checkInitialized();

			if (getLine() == LINE_STM8LX01) {
				return 0;
			}
			return mParams.EepromSize;
		}

		/**
		 * STM8S and STM8AF place EEPROM at 0x4000, and STM8L and STM8AL place it at 0x1000. A
		 * model with no series returns 0. The result depends only on the series, not on mParams.
		 */
		public int getBaseAddressEeprom() {

			checkInitialized();
			int base = 0;

			switch (mSeriesId) {
			case SERIES_STM8S:
			case SERIES_STM8AF:
				base = 0x4000;
				break;
			case SERIES_STM8L:
				base = 0x1000;
				break;
			case SERIES_STM8AL:
				base = 0x1000;
				break;
			default:
				break;
			}
			return base;
		}

		/**
		 * Classifies the model by series and flash size, with named exceptions. It reads mParams
		 * and mLine directly without checkInitialized, so init sets both before calling it.
		 * Thresholds compare bytes: for example, 16384 is above SIZE_8_K and at most SIZE_32_K,
		 * which gives DENSITY_MEDIUM.
		 */
		public int getDensity() {

			int density = CStm8Const.DENSITY_LOW;
			switch (mSeriesId) {
			case SERIES_STM8S:
				// Every STM8S207 and STM8S208 model is high density whatever its flash size, so
				// STM8S207K6, with 32 KiB, is high rather than medium.
				if (mLine == LINE_STM8S207_208) {
					density = CStm8Const.DENSITY_HIGH;
				} else if (mParams.flashSize <= SIZE_8_K) {
					density = CStm8Const.DENSITY_LOW;
				} else if (mParams.flashSize <= SIZE_32_K) {
					density = CStm8Const.DENSITY_MEDIUM;
				} else {
					density = CStm8Const.DENSITY_HIGH;
				}
				;
				break;
			case SERIES_STM8L:
				// These two 32 KiB models are medium-plus, while other 32 KiB STM8L models fall
				// through to medium.
				if ((mId == CStm8ModelFactory.MODEL_STM8L152R6)
						|| (mId == CStm8ModelFactory.MODEL_STM8L151R6)) {
					density = CStm8Const.DENSITY_MEDIUM_PLUS;
				} else {
					if (mParams.flashSize <= SIZE_8_K) {
						density = CStm8Const.DENSITY_LOW;
					} else if (mParams.flashSize <= SIZE_32_K) {
						density = CStm8Const.DENSITY_MEDIUM;
					} else {
						density = CStm8Const.DENSITY_HIGH;
					}
					;
				}
				;
				break;
			case SERIES_STM8AL:
				// STM8AL has no low-density branch, so its 8 KiB model is medium.
				if (mParams.flashSize <= SIZE_32_K) {
					density = CStm8Const.DENSITY_MEDIUM;
				} else {
					density = CStm8Const.DENSITY_HIGH;
				}
				;
				break;
			case SERIES_STM8AF:
				// STM8AF6269 has 32 KiB of flash, like STM8AF6266, but is forced to high density.
				if (mId == CStm8ModelFactory.MODEL_STM8AF6269) {
					density = CStm8Const.DENSITY_HIGH;
				} else if (mParams.flashSize <= SIZE_8_K) {
					density = CStm8Const.DENSITY_LOW;
				} else if (mParams.flashSize <= SIZE_32_K) {
					density = CStm8Const.DENSITY_MEDIUM;
				} else {
					density = CStm8Const.DENSITY_HIGH;
				}
				;
				break;

			// Reached for a model whose series was never set.
			default:
				density = CStm8Const.DENSITY_UNKNOWN;
				break;
			}
			return density;

		}

		/**
		 * Density 4 maps to 128-byte pages on STM8S and STM8AF and to 256-byte pages on STM8L and
		 * STM8AL.
		 */
		public int getEepromPageSize() {

			// Relies on init having set mDensity. Low density gives 64-byte pages, medium gives
			// 128 and medium-plus gives 256; an unknown density keeps the initial 64.
			checkInitialized();
			int EepromPageSize = 64;

			switch (mDensity) {
			case CStm8Const.DENSITY_LOW:
				EepromPageSize = 64;
				break;
			case CStm8Const.DENSITY_MEDIUM:
				EepromPageSize = 128;
				break;
			case CStm8Const.DENSITY_MEDIUM_PLUS:
				EepromPageSize = 256;
				break;
			case CStm8Const.DENSITY_HIGH:
				if ((mSeriesId == SERIES_STM8S) || (mSeriesId == SERIES_STM8AF)) {
					EepromPageSize = 128;
				} else {
					EepromPageSize = 256;
				}
				;
				break;
			default:
				break;
			}
			return EepromPageSize;
		}



		// Region types: 1 flash, 2 RAM, 3 EEPROM, 4 registers, 0 none
		public int getRegionTypeByAddress(int addr) {

			// Ranges are tested in the order flash, RAM, EEPROM, registers, and the first match
			// wins. Each range includes its start and excludes start plus size. Example: with 32 KiB
			// flash, addresses 0x8000 through 0xFFFF are flash and 0x10000 is not.
			checkInitialized();

			int regionType;

			int startAddr = CStm8Const.FLASH_BASE;
			int size = mParams.flashSize;

			if ((addr >= startAddr) && (addr < (startAddr + size))) {
				regionType = CStm8Const.REGION_TYPE_FLASH;
			} else {

				startAddr = CStm8Const.RAM_BASE;
				size = mParams.RamSize;

				if ((addr >= startAddr) && (addr < (startAddr + size))) {
					regionType = CStm8Const.REGION_TYPE_RAM;
				} else {

					// getEepromSize() is 0 for LINE_STM8LX01 models, so no address is typed as
					// EEPROM for them.
					startAddr = getBaseAddressEeprom();
					size = getEepromSize();

					if ((addr >= startAddr) && (addr < (startAddr + size))) {
						regionType = CStm8Const.REGION_TYPE_EEPROM_DATA;
					} else {
						// the hardware registers, 0x5000 to 0x57FF
						startAddr = 0x5000;
						size = 0x800;
						if ((addr >= startAddr) && (addr < (startAddr + size))) {
							regionType = 4;
						} else {
							regionType = CStm8Const.REGION_TYPE_UNKNOWN;
						}
						;
					}
					;
				}
				;
			}
			;
			return regionType;
		}


		/**
		 * Maps STM8L model ids to a line. The STM8L001J3 and STM8L101 parts form LINE_STM8LX01,
		 * which getEepromSize reports as having no EEPROM; STM8L05x parts get their own line, and
		 * all other ids get LINE_UNKNOWN.
		 */
		private int getLineL() {

			int line = LINE_UNKNOWN;

			switch (mId) {
			case MODEL_STM8L050J3:
			case MODEL_STM8L051F3:
			case MODEL_STM8L052C6:
			case MODEL_STM8L052R8:
				line = LINE_STM8L05X;
				break;

			case MODEL_STM8L001J3:
			case MODEL_STM8L101F1:
			case MODEL_STM8L101F2:
			case MODEL_STM8L101F3:
			case MODEL_STM8L101G2:
			case MODEL_STM8L101G3:
			case MODEL_STM8L101K3:
				line = LINE_STM8LX01;
				break;
			default:
				line = LINE_UNKNOWN;
			}

			return line;

		}

		/**
		 * Puts every STM8S207 and STM8S208 id into LINE_STM8S207_208, which getDensity treats as
		 * high density; any other STM8S id gets LINE_UNKNOWN.
		 */
		private int getLineS() {

			int line = LINE_UNKNOWN;
			switch (mId) {

			case MODEL_STM8S207K6:
			case MODEL_STM8S207K8:
			case MODEL_STM8S207C6:
			case MODEL_STM8S207C8:
			case MODEL_STM8S207CB:
			case MODEL_STM8S207M8:
			case MODEL_STM8S207MB:
			case MODEL_STM8S207R6:
			case MODEL_STM8S207R8:
			case MODEL_STM8S207RB:
			case MODEL_STM8S207S6:
			case MODEL_STM8S207S8:
			case MODEL_STM8S207SB:
			case MODEL_STM8S208C6:
			case MODEL_STM8S208C8:
			case MODEL_STM8S208CB:
			case MODEL_STM8S208MB:
			case MODEL_STM8S208R6:
			case MODEL_STM8S208R8:
			case MODEL_STM8S208RB:
			case MODEL_STM8S208S6:
			case MODEL_STM8S208S8:
			case MODEL_STM8S208SB:
				line = LINE_STM8S207_208;
				break;
			default:
				line = LINE_UNKNOWN;
				break;
			}

			return line;
		}

		/**
		 * Only STM8S and STM8L have line tables, so STM8AF, STM8AL and an unset series always
		 * yield LINE_UNKNOWN. The value is recomputed from mId and mSeriesId on each call, so it
		 * does not need init.
		 */
		public int getLine() {

			int line = LINE_UNKNOWN;

			switch (mSeriesId) {
			case SERIES_STM8S:
				line = getLineS();
				break;
			case SERIES_STM8L:
				line = getLineL();
				break;
			default:
				line = LINE_UNKNOWN;
			}

			return line;

		}


		/**
		 * For STM8S the threshold is in bytes: 8 KiB parts such as STM8S003F3 give false, and 16
		 * KiB parts such as STM8S105C4 give true. getModelParams triggers init when needed. STM8L
		 * and STM8AL always give false, and STM8AF always gives true.
		 */
		public boolean isRwwEnabled() {
			boolean ret;
			switch (mSeriesId) {
			case SERIES_STM8S:
				if (getModelParams().flashSize < SIZE_16_K) {
					ret = false;
				} else {
					ret = true;
				}
				;
				break;
			case SERIES_STM8L:
			case SERIES_STM8AL:
				ret = false;
				break;
			case SERIES_STM8AF:
				ret = true;
				break;
			default:
				ret = false;
			}

			return ret;
		}

		/**
		 * Lazy-init guard called at the top of the size and address queries; once init completes,
		 * later calls do nothing.
		 */
		private void checkInitialized() {
			if (!mIsInitialized) {
				init();
			}
		}

		/**
		 * Order matters: getDensity reads both mParams and mLine, so both are set before it runs,
		 * and the initialized flag is set last.
		 */
		private void init() {
			mParams = new CModelParams(getId());
			mLine = getLine();
			mDensity = getDensity();
			mIsInitialized = true;
		}

		public CModelParams getModelParams() {
			checkInitialized();
			return mParams;
		}

		/**
		 * The object is built once and cached, so the series in effect at the first call decides
		 * the addresses from then on; with no series set, every field stays 0.
		 */
		public CRegAdr getRegAdr() {
			if (mRegAdr == null) {
				mRegAdr = new CRegAdr(this);
			}
			return mRegAdr;
		}


	}

	/**
	 * Flash control register addresses for a model, chosen by series from CStm8Const. Only the
	 * STM8S branch sets FLASH_NCR2, so STM8L and STM8AL leave it at 0, and an unknown series
	 * leaves every field at 0.
	 */
	public class CRegAdr {
		public int FLASH_CR1;
		public int FLASH_CR2;
		public int FLASH_NCR2;
		public int FLASH_PUKR;
		public int FLASH_DUKR;
		public int FLASH_IAPSR;
		
		public CRegAdr(CModel model) {
			
			switch (model.getSeries()) {
			case SERIES_STM8AF:
			case SERIES_STM8S:
				FLASH_CR1 = CStm8Const.REG_FLASH_STM8S_CR1;
				FLASH_CR2 = CStm8Const.REG_FLASH_STM8S_CR2;
				FLASH_NCR2 = CStm8Const.REG_FLASH_STM8S_NCR2;
				FLASH_PUKR = CStm8Const.REG_FLASH_STM8S_PUKR;
				FLASH_DUKR = CStm8Const.REG_FLASH_STM8S_DUKR;
				FLASH_IAPSR = CStm8Const.REG_FLASH_STM8S_IAPSR;
				break;
			case SERIES_STM8AL:
			case SERIES_STM8L:
				FLASH_CR1 = CStm8Const.REG_FLASH_STM8L_CR1;
				FLASH_CR2 = CStm8Const.REG_FLASH_STM8L_CR2;
				FLASH_PUKR = CStm8Const.REG_FLASH_STM8L_PUKR;
				FLASH_DUKR = CStm8Const.REG_FLASH_STM8L_DUKR;
				FLASH_IAPSR = CStm8Const.REG_FLASH_STM8L_IAPSR;
				break;
			default:
				break;
			}
		}
	}

	
	/**
	 * Series ids. Each one is also the high byte of its models' ids; for example, 0x0410
	 * (STM8S207C6) has series 0x04.
	 */
	public final static int SERIES_STM8S = 0x0004;
	public final static int SERIES_STM8AL = 0x0002;
	public final static int SERIES_STM8L = 0x0003;
	public final static int SERIES_STM8AF = 0x0001;

	/**
	 * Byte sizes compared against CModelParams sizes after KiB scaling; for example, SIZE_8_K is
	 * 0x2000, or 8192.
	 */
	protected static final int SIZE_1_K = 0x0400;
	protected static final int SIZE_2_K = 0x0800;
	protected static final int SIZE_4_K = 0x1000;
	protected static final int SIZE_8_K = 0x2000;
	protected static final int SIZE_16_K = 0x4000;
	protected static final int SIZE_32_K = 0x8000;
	protected static final int SIZE_64_K = 0x10000;
	protected static final int SIZE_128_K = 0x20000;
	
	/**
	 * Line codes returned by getLine; models outside the listed lines get LINE_UNKNOWN.
	 */
	public static final int LINE_UNKNOWN = 0x0000;
	public static final int LINE_STM8LX01 = 0x0301;
	public static final int LINE_STM8L05X = 0x0302;
	public static final int LINE_STM8S207_208 = 0x0401;
		
	
	/**
	 * Holds the series in the order init adds them; a series' position here is the index used by
	 * fillModelList and getModelByIndex.
	 */
	private ArrayList<CSeries> mSeriesList = new ArrayList<CSeries>();
	/**
	 * Direct references that init uses to add models and that getModelById uses to pick a series
	 * without searching the list.
	 */
	private CSeries mSeriesStm8S;
	private CSeries mSeriesStm8L;
	private CSeries mSeriesStm8AF;
	private CSeries mSeriesStm8AL;

	/**
	 * Created on the first getInstance call.
	 */
	private static CStm8ModelFactory sStm8ModelFactory;

	private CStm8ModelFactory() {
		init();
	}

	private void init() {

		mSeriesStm8S = new CSeries(SERIES_STM8S, "STM8S");
		mSeriesStm8L = new CSeries(SERIES_STM8L, "STM8L");
		mSeriesStm8AF = new CSeries(SERIES_STM8AF, "STM8AF");
		mSeriesStm8AL = new CSeries(SERIES_STM8AL, "STM8AL");

		// This order sets the series indices: STM8S 0, STM8L 1, STM8AF 2, STM8AL 3.
		mSeriesList.add(mSeriesStm8S);
		mSeriesList.add(mSeriesStm8L);
		mSeriesList.add(mSeriesStm8AF);
		mSeriesList.add(mSeriesStm8AL);

		// Indices must be assigned before any addModel call, because addModel copies the series'
		// index into each model's seriesIndex.
		for (int i = 0; i < mSeriesList.size(); i++) {
			mSeriesList.get(i).index = i;
		}

		// Each model's modelIndex is its position in this sequence within its series; for example,
		// Stm8s001j3 is 0 and Stm8s903k3 is 39 in STM8S.
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S001J3, "Stm8s001j3"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S003F3, "Stm8s003f3"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S003K3, "Stm8s003k3"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S005C6, "Stm8s005c6"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S005K6, "Stm8s005k6"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S007C8, "Stm8s007c8"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S103F2, "Stm8s103f2"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S103F3, "Stm8s103f3"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S103K3, "Stm8s103k3"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S105C4, "Stm8s105c4"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S105C6, "Stm8s105c6"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S105K4, "Stm8s105k4"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S105K6, "Stm8s105k6"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S105S4, "Stm8s105s4"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S105S6, "Stm8s105s6"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S207C6, "Stm8s207c6"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S207C8, "Stm8s207c8"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S207CB, "Stm8s207cb"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S207K6, "Stm8s207k6"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S207K8, "Stm8s207k8"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S207M8, "Stm8s207m8"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S207MB, "Stm8s207mb"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S207R6, "Stm8s207r6"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S207R8, "Stm8s207r8"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S207RB, "Stm8s207rb"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S207S6, "Stm8s207s6"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S207S8, "Stm8s207s8"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S207SB, "Stm8s207sb"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S208C6, "Stm8s208c6"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S208C8, "Stm8s208c8"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S208CB, "Stm8s208cb"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S208MB, "Stm8s208mb"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S208R6, "Stm8s208r6"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S208R8, "Stm8s208r8"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S208RB, "Stm8s208rb"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S208S6, "Stm8s208s6"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S208S8, "Stm8s208s8"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S208SB, "Stm8s208sb"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S903F3, "Stm8s903f3"));
		mSeriesStm8S.addModel(new CModel(MODEL_STM8S903K3, "Stm8s903k3"));

		mSeriesStm8L.addModel(new CModel(MODEL_STM8L001J3, "Stm8l001j3"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L050J3, "Stm8l050j3"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L051F3, "Stm8l051f3"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L052C6, "Stm8l052c6"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L052R8, "Stm8l052r8"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L101F1, "Stm8l101f1"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L101F2, "Stm8l101f2"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L101F3, "Stm8l101f3"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L101G2, "Stm8l101g2"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L101G3, "Stm8l101g3"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L101K3, "Stm8l101k3"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151C2, "Stm8l151c2"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151C3, "Stm8l151c3"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151C4, "Stm8l151c4"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151C6, "Stm8l151c6"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151C8, "Stm8l151c8"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151F2, "Stm8l151f2"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151F3, "Stm8l151f3"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151G2, "Stm8l151g2"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151G3, "Stm8l151g3"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151G4, "Stm8l151g4"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151G6, "Stm8l151g6"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151K2, "Stm8l151k2"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151K3, "Stm8l151k3"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151K4, "Stm8l151k4"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151K6, "Stm8l151k6"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151M8, "Stm8l151m8"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151R6, "Stm8l151r6"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L151R8, "Stm8l151r8"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L152C4, "Stm8l152c4"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L152C6, "Stm8l152c6"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L152C8, "Stm8l152c8"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L152K4, "Stm8l152k4"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L152K6, "Stm8l152k6"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L152K8, "Stm8l152k8"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L152M8, "Stm8l152m8"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L152R6, "Stm8l152r6"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L152R8, "Stm8l152r8"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L162M8, "Stm8l162m8"));
		mSeriesStm8L.addModel(new CModel(MODEL_STM8L162R8, "Stm8l162r8"));

		mSeriesStm8AF.addModel(new CModel(MODEL_STM8AF526, "Stm8af526"));
		mSeriesStm8AF.addModel(new CModel(MODEL_STM8AF528, "Stm8af528"));
		mSeriesStm8AF.addModel(new CModel(MODEL_STM8AF52A, "Stm8af52A"));
		mSeriesStm8AF.addModel(new CModel(MODEL_STM8AF621, "Stm8af621"));
		mSeriesStm8AF.addModel(new CModel(MODEL_STM8AF6223, "Stm8af6223"));
		mSeriesStm8AF.addModel(new CModel(MODEL_STM8AF6226, "Stm8af6226"));
		mSeriesStm8AF.addModel(new CModel(MODEL_STM8AF624, "Stm8af624"));
		mSeriesStm8AF.addModel(new CModel(MODEL_STM8AF6266, "Stm8af6266"));
		mSeriesStm8AF.addModel(new CModel(MODEL_STM8AF6268, "Stm8af6268"));
		mSeriesStm8AF.addModel(new CModel(MODEL_STM8AF6269, "Stm8af6269"));
		mSeriesStm8AF.addModel(new CModel(MODEL_STM8AF628, "Stm8af628"));
		mSeriesStm8AF.addModel(new CModel(MODEL_STM8AF62A, "Stm8af62A"));

		mSeriesStm8AL.addModel(new CModel(MODEL_STM8AL313, "Stm8al313"));
		mSeriesStm8AL.addModel(new CModel(MODEL_STM8AL314, "Stm8al314"));
		mSeriesStm8AL.addModel(new CModel(MODEL_STM8AL316, "Stm8al316"));
		mSeriesStm8AL.addModel(new CModel(MODEL_STM8AL318, "Stm8al318"));
		mSeriesStm8AL.addModel(new CModel(MODEL_STM8AL31E, "Stm8al31e"));
		mSeriesStm8AL.addModel(new CModel(MODEL_STM8AL3L4, "Stm8al3l4"));
		mSeriesStm8AL.addModel(new CModel(MODEL_STM8AL3L6, "Stm8al3l6"));
		mSeriesStm8AL.addModel(new CModel(MODEL_STM8AL3L8, "Stm8al3l8"));
		mSeriesStm8AL.addModel(new CModel(MODEL_STM8AL3LE, "Stm8al3le"));

	}

	/**
	 * Creates the factory on the first call and returns that same instance afterwards.
	 */
	public static CStm8ModelFactory getInstance() {

		if (sStm8ModelFactory == null) {
			sStm8ModelFactory = new CStm8ModelFactory();
		}

		return sStm8ModelFactory;
	}

	/**
	 * Clears the caller's list, then adds the series names in index order, so list position i
	 * names series index i.
	 */
	public void fillSeriesList(ArrayList<String> list) {
		list.clear();
		for (int i = 0; i < mSeriesList.size(); i++) {
			list.add(mSeriesList.get(i).getName());
		}

	}

	/**
	 * Clears the list first, so an out-of-range index leaves it empty because getSeriesByIndex
	 * returns null.
	 */
	public void fillModelList(int seriesIndex, ArrayList<String> list) {
		list.clear();
		CSeries series = getSeriesByIndex(seriesIndex);

		if (series != null) {
			series.fillModelList(list);
		}

	}

	/**
	 * Picks the series from the id's high byte, then searches it linearly. Example: 0x031C shifts
	 * to 3, which is STM8L, and the search finds Stm8l151r6. MODEL_UNKNOWN, any id whose high byte
	 * is not 1 to 4, and an id in range that no model carries all return null.
	 */
	public CModel getModelById(int modelId) {

		CSeries series = null;

		// the high byte of a model id is its series id
		switch (modelId >> 8) {
		case SERIES_STM8AF:
			series = mSeriesStm8AF;
			break;
		case SERIES_STM8AL:
			series = mSeriesStm8AL;
			break;
		case SERIES_STM8L:
			series = mSeriesStm8L;
			break;
		case SERIES_STM8S:
			series = mSeriesStm8S;
			break;
		default:
			break;
		}

		return series != null ? series.getModelById(modelId) : null;
	}

	public int getSeriesCount() {
		return mSeriesList.size();
	}

	/**
	 * Returns null for an index outside 0 to size - 1 instead of throwing.
	 */
	public CSeries getSeriesByIndex(int index) {
		return ((index < 0) || (index >= mSeriesList.size())) ? null : mSeriesList
				.get(index);
	}

	/**
	 * Null when either index is out of range.
	 */
	public CModel getModelByIndex(int seriesIndex, int modelIndex) {
		CSeries series = getSeriesByIndex(seriesIndex);
		CModel result = (series == null)?null:
			series.getModelByIndex(modelIndex);
		return result;
	}
	

	/**
	 * Ordered list of the models in one series; each model's position in the list becomes its
	 * modelIndex.
	 */
	private class CSeries {

		/**
		 * Set by the factory's init from the series' position in mSeriesList; addModel reads it.
		 */
		public int index;
		public ArrayList<CModel> mModelList;

		private int mId;
		private String mName;

		public CSeries(int seriesId, String name) {
			mId = seriesId;
			mName = name;
			mModelList = new ArrayList<CModel>();
		}

		public int getId() {
			return mId;
		}

		public String getName() {
			return mName;
		}

		/**
		 * Appending first makes size - 1 the new position, so the first model gets 0. The
		 * setSeries call here is what lets the model's series-based methods leave their default
		 * branches.
		 */
		public void addModel(CModel model) {
			mModelList.add(model);
			model.modelIndex = mModelList.size() - 1;
			model.seriesIndex = index;
			model.setSeries(mId);
		}

		/**
		 * Linear search that returns the first model with a matching id, or null if there is none.
		 */
		public CModel getModelById(int modelId) {

			for (int i = 0; i < mModelList.size(); i++) {
				CModel model = mModelList.get(i);

				if (model.getId() == modelId) {
					return model;
				}
			}

			return null;
		}
		
		public CModel getModelByIndex(int index){
			return ((index < 0) || (index >= mModelList.size())) ? null : mModelList
					.get(index);
		}

		/**
		 * Clears the list, then adds the names in model index order.
		 */
		public void fillModelList(ArrayList<String> list) {
			list.clear();
			for (int i = 0; i < mModelList.size(); i++) {
				list.add(mModelList.get(i).getName());
			}

		}

	}

	// MODELS BEGIN

	public static final int MODEL_UNKNOWN = 0x0000;

	/**
	 * Model ids: the high byte is the series id and the low byte counts within the series from 1.
	 * The low bytes need not follow declaration order; for example, STM8AF6269 is 0x010A, between
	 * 6268 and 628.
	 */
	public static final int MODEL_STM8AF526 = 0x0101;
	public static final int MODEL_STM8AF528 = 0x0102;
	public static final int MODEL_STM8AF52A = 0x0103;
	public static final int MODEL_STM8AF621 = 0x0104;
	public static final int MODEL_STM8AF6223 = 0x0105;
	public static final int MODEL_STM8AF6226 = 0x0106;
	public static final int MODEL_STM8AF624 = 0x0107;
	public static final int MODEL_STM8AF6266 = 0x0108;
	public static final int MODEL_STM8AF6268 = 0x0109;
	public static final int MODEL_STM8AF628 = 0x010B;
	public static final int MODEL_STM8AF62A = 0x010C;
	public static final int MODEL_STM8AF6269 = 0x010A;

	public static final int MODEL_STM8AL313 = 0x0201;
	public static final int MODEL_STM8AL314 = 0x0202;
	public static final int MODEL_STM8AL316 = 0x0203;
	public static final int MODEL_STM8AL318 = 0x0204;
	public static final int MODEL_STM8AL31E = 0x0205;
	public static final int MODEL_STM8AL3L4 = 0x0206;
	public static final int MODEL_STM8AL3L6 = 0x0207;
	public static final int MODEL_STM8AL3L8 = 0x0208;
	public static final int MODEL_STM8AL3LE = 0x0209;

	public static final int MODEL_STM8L001J3 = 0x0301;
	public static final int MODEL_STM8L050J3 = 0x0302;
	public static final int MODEL_STM8L051F3 = 0x0303;
	public static final int MODEL_STM8L052C6 = 0x0304;
	public static final int MODEL_STM8L052R8 = 0x0305;
	public static final int MODEL_STM8L101F1 = 0x0306;
	public static final int MODEL_STM8L101F2 = 0x0307;
	public static final int MODEL_STM8L101F3 = 0x0308;
	public static final int MODEL_STM8L101G2 = 0x0309;
	public static final int MODEL_STM8L101G3 = 0x030A;
	public static final int MODEL_STM8L101K3 = 0x030B;
	public static final int MODEL_STM8L151C2 = 0x030C;
	public static final int MODEL_STM8L151C3 = 0x030D;
	public static final int MODEL_STM8L151C4 = 0x030E;
	public static final int MODEL_STM8L151C6 = 0x030F;
	public static final int MODEL_STM8L151C8 = 0x0310;
	public static final int MODEL_STM8L151F2 = 0x0311;
	public static final int MODEL_STM8L151F3 = 0x0312;
	public static final int MODEL_STM8L151G2 = 0x0313;
	public static final int MODEL_STM8L151G3 = 0x0314;
	public static final int MODEL_STM8L151G4 = 0x0315;
	public static final int MODEL_STM8L151G6 = 0x0316;
	public static final int MODEL_STM8L151K2 = 0x0317;
	public static final int MODEL_STM8L151K3 = 0x0318;
	public static final int MODEL_STM8L151K4 = 0x0319;
	public static final int MODEL_STM8L151K6 = 0x031A;
	public static final int MODEL_STM8L151M8 = 0x031B;
	public static final int MODEL_STM8L151R6 = 0x031C;
	public static final int MODEL_STM8L151R8 = 0x031D;
	public static final int MODEL_STM8L152C4 = 0x031E;
	public static final int MODEL_STM8L152C6 = 0x031F;
	public static final int MODEL_STM8L152C8 = 0x0320;
	public static final int MODEL_STM8L152K4 = 0x0321;
	public static final int MODEL_STM8L152K6 = 0x0322;
	public static final int MODEL_STM8L152K8 = 0x0323;
	public static final int MODEL_STM8L152M8 = 0x0324;
	public static final int MODEL_STM8L152R6 = 0x0325;
	public static final int MODEL_STM8L152R8 = 0x0326;
	public static final int MODEL_STM8L162M8 = 0x0327;
	public static final int MODEL_STM8L162R8 = 0x0328;

	public static final int MODEL_STM8S001J3 = 0x0401;
	public static final int MODEL_STM8S003F3 = 0x0402;
	public static final int MODEL_STM8S003K3 = 0x0403;
	public static final int MODEL_STM8S005C6 = 0x0404;
	public static final int MODEL_STM8S005K6 = 0x0405;
	public static final int MODEL_STM8S007C8 = 0x0406;
	public static final int MODEL_STM8S103F2 = 0x0407;
	public static final int MODEL_STM8S103F3 = 0x0408;
	public static final int MODEL_STM8S103K3 = 0x0409;
	public static final int MODEL_STM8S105C4 = 0x040A;
	public static final int MODEL_STM8S105C6 = 0x040B;
	public static final int MODEL_STM8S105K4 = 0x040C;
	public static final int MODEL_STM8S105K6 = 0x040D;
	public static final int MODEL_STM8S105S4 = 0x040E;
	public static final int MODEL_STM8S105S6 = 0x040F;
	public static final int MODEL_STM8S207C6 = 0x0410;
	public static final int MODEL_STM8S207C8 = 0x0411;
	public static final int MODEL_STM8S207CB = 0x0412;
	public static final int MODEL_STM8S207K6 = 0x0413;
	public static final int MODEL_STM8S207K8 = 0x0414;
	public static final int MODEL_STM8S207M8 = 0x0415;
	public static final int MODEL_STM8S207MB = 0x0416;
	public static final int MODEL_STM8S207R6 = 0x0417;
	public static final int MODEL_STM8S207R8 = 0x0418;
	public static final int MODEL_STM8S207RB = 0x0419;
	public static final int MODEL_STM8S207S6 = 0x041A;
	public static final int MODEL_STM8S207S8 = 0x041B;
	public static final int MODEL_STM8S207SB = 0x041C;
	public static final int MODEL_STM8S208C6 = 0x041D;
	public static final int MODEL_STM8S208C8 = 0x041E;
	public static final int MODEL_STM8S208CB = 0x041F;
	public static final int MODEL_STM8S208MB = 0x0420;
	public static final int MODEL_STM8S208R6 = 0x0421;
	public static final int MODEL_STM8S208R8 = 0x0422;
	public static final int MODEL_STM8S208RB = 0x0423;
	public static final int MODEL_STM8S208S6 = 0x0424;
	public static final int MODEL_STM8S208S8 = 0x0425;
	public static final int MODEL_STM8S208SB = 0x0426;
	public static final int MODEL_STM8S903F3 = 0x0427;
	public static final int MODEL_STM8S903K3 = 0x0428;


}
