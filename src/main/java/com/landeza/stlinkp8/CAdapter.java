/*
 * Finds a USB debug probe (vendor 0x0483 with one of the listed product IDs), gets permission for
 * it, claims its vendor-specific interface, and runs flash, EEPROM and option-byte tasks on the
 * target chip in background threads. check() and processReceiveIntent() both lead to setDevice(),
 * which stores the connection and bulk endpoints that every task thread then uses for its
 * transfers. Each public task method builds a thread subclass and starts it. CBaseThread.run calls
 * makeTask and then postTask. Log, stage, progress and finish events reach the UI as broadcasts
 * through CGeneral.context. CTaskThread holds the probe command framing and SWIM memory access.
 * Most tasks connect, open a SWIM session, check readout protection, do their work and end with
 * swimExit.
 */
package com.landeza.stlinkp8;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;

public class CAdapter {
//============================================================================
	public final static int VENDOR_ID = 0x0483;
	/**
	 * check() accepts a device only when its vendor matches and checkProductId finds its product
	 * ID here. The detach handler tests the vendor alone.
	 */
	public final static int PRODUCT_ID[] = {0x3748, 0x374b, 0x374e, 0x374f};

	/**
	 * These IDs travel as EXTRA_TASK_ID in the finish broadcast. Only CLoadThread and the two
	 * readout-protection threads set mId, so every other task reports 0.
	 */
	public static int TASK_ID_INIT = 1;
	public static int TASK_ID_ERASE = 2;
	public static int TASK_ID_WRITE = 3;
	public static int TASK_ID_LEAVE_DFU = 4;
	public static int TASK_ID_REMOVE_READOUT_PROTECTION = 5;
	public static int TASK_ID_REMOVE_WRITE_PROTECTION = 6;
	public static int TASK_ID_SET_READOUT_PROTECTION = 7;

//============================================================================
	private static final String ADAPTER_NAME = "St-Link";

	/**
	 * Receivers must look for either extra on this action, because updateProgressMax also sends
	 * ACTION_PROGRESS, carrying EXTRA_STAGE_PROGRESS_MAX instead of a position.
	 */
	public static final String ACTION_PROGRESS = "com.landeza.stlinkp8.CADAPTER_PROGRESS";
	public static final String EXTRA_STAGE_PROGRESS_POS = "stageprogresspos";

	public static final String ACTION_PROGRESS_MAX = "com.landeza.stlinkp8.CADAPTER_PROGRESS_MAX";
	public static final String EXTRA_STAGE_PROGRESS_MAX = "stageprogressmax";

	/**
	 * Sent by CBaseThread.logStr only when the message level passes the mActiveLogLevel filter.
	 */
	public static final String ACTION_LOG_STR = "com.landeza.stlinkp8.CADAPTER_LOG_STR";
	public static final String EXTRA_LOG_STR = "logstr";

	/**
	 * Carries a CTaskStage snapshot: the stage name, the current stage number, the total stage
	 * count and the progress maximum for that stage.
	 */
	public static final String ACTION_SET_STAGE = "com.landeza.stlinkp8.CADAPTER_SET_STAGE";
	public static final String EXTRA_STAGE_NAME = "stagename";
	public static final String EXTRA_STAGE_CURRENT = "stagecurrent";
	public static final String EXTRA_STAGE_NUMBER = "stagenumber";

	/**
	 * postTask sends this once per task, after makeTask returns. EXTRA_SHOW_FINISH_MESSAGE is
	 * added by CTaskThread and EXTRA_CPU_ID only by CLoadThread.
	 */
	public static final String ACTION_FINISH = "com.landeza.stlinkp8.CADAPTER_FINISH";
	public static final String EXTRA_TASK_ID = "taskid";
	public static final String EXTRA_TASK_CAPTION = "taskcaption";
	public static final String EXTRA_RESULT = "result";
	public static final String EXTRA_SHOW_FINISH_MESSAGE = "showfinishmsg";
	public static final String EXTRA_FINISH_MESSAGE = "finishmsg";
	public static final String EXTRA_ERROR_MESSAGE = "errormsg";
	public static final String EXTRA_CPU_ID = "cpuid";

//============================================================================
	protected static final int LOG_LEVEL_ALWAYS = 0;
	/**
	 * A thread message is broadcast only when its level is less than or equal to mActiveLogLevel.
	 * With the default of GENERAL (1), STLINK_DATA (3) traffic dumps are suppressed, and ALWAYS
	 * (0) messages always pass.
	 */
	protected static final int LOG_LEVEL_GENERAL = 1;
	protected static final int LOG_LEVEL_STEP_INFO = 2;
	protected static final int LOG_LEVEL_STLINK_DATA = 3;

//============================================================================
	public static final int USB_SEND_MAX_TIMEOUT = 1000;

//============================================================================
	private static CAdapter sAdapter;

	/**
	 * Receives only messages from the outer logStr (device discovery and permission). Task threads
	 * broadcast their logs instead of using this listener.
	 */
	private CLogger.IOnLogStr mOnLogStr;
	/**
	 * Notified by setStateOn, and only when the on/off state actually changes.
	 */
	private IOnStateChanged mOnStateChanged = null;
	private Context mContext = null;
	private UsbManager mUsbManager;
	/**
	 * Turns true when setDevice claims the interface and false when a device with the matching
	 * vendor detaches.
	 */
	private boolean mStateOn = false;
    private UsbDevice mUsbDevice;
	/**
	 * Opened in setDevice. Task threads call bulkTransfer on it with no null check, so a task may
	 * start only after setDevice has succeeded, which isStateOn reports.
	 */
	private UsbDeviceConnection mConnection;
	private UsbInterface mInterface;

	/**
	 * Filled by setDevice from the claimed interface's bulk endpoints. getData reads from
	 * mEndpointIn1 and sendData writes to mEndpointOut1.
	 */
	private UsbEndpoint mEndpointIn1;
	private UsbEndpoint mEndpointOut1;

	/**
	 * Each task method overwrites this with a new thread and starts it. The earlier thread is
	 * neither stopped nor joined, so callers should wait for ACTION_FINISH before starting another
	 * task on the same connection.
	 */
	private CBaseThread mTaskThread;

	/**
	 * Public and read directly by the thread logStr, sendData and getData. Raising it to
	 * LOG_LEVEL_STLINK_DATA turns on hex dumps of every transfer.
	 */
	public int mActiveLogLevel;

	/**
	 * Action of the PendingIntent that check() passes to requestPermission. The system's answer
	 * comes back through processReceiveIntent.
	 */
	public static final String ACTION_USB_PERMISSION = "com.landeza.stlinkp8.USB_PERMISSION";

//============================================================================
	private CAdapter() {
		// Private, so getInstance is the only way to get an adapter. Logging starts at the general
		// level.
		mActiveLogLevel = LOG_LEVEL_GENERAL;
	}

	/**
	 * Each task method below follows one pattern: build a thread subclass, store it in mTaskThread
	 * and start it. The result arrives later as an ACTION_FINISH broadcast.
	 */
	public void downloadFromFlashToFile() {
		mTaskThread = new CDownloadThread();
		mTaskThread.start();
	}

	public void checkForBlank() {
		mTaskThread = new CCheckBlankThread();
		mTaskThread.start();
	}

	public void checkForBlankEeprom() {
		mTaskThread = new CEepromCheckBlankThread();
		mTaskThread.start();
	}

	public void erase() {
		mTaskThread = new CEraseThread();
		mTaskThread.start();
	}

	public void eraseEeprom() {
		mTaskThread = new CEepromEraseThread();
		mTaskThread.start();
	}

	public void initOptionBytes() {
		mTaskThread = new COptionByteInitThread();
		mTaskThread.start();
	}

	public void setOptionBytes() {
		mTaskThread = new COptionByteSetThread();
		mTaskThread.start();
	}

	/**
	 * The file is handed to CCompareThread, which opens it inside the thread, so file errors
	 * surface in the finish broadcast rather than here.
	 */
	public void compare(CFirmwareFile file) {
		mTaskThread = new CCompareThread(file);
		mTaskThread.start();
	}

	/**
	 * CLoadThread receives only the file. It writes each page after switching block programming on
	 * and follows the readout-protection options in CWriteFlashSettings.
	 */
	public void write(CFirmwareFile file, boolean eraseNeededPages) {
		mTaskThread = new CLoadThread(file);
		mTaskThread.start();
	}

	public void removeReadoutProtection() {
		mTaskThread = new CRemoveReadoutProtectionThread();
		mTaskThread.start();
	}

	public void setReadoutProtection() {
		mTaskThread = new CSetReadoutProtectionThread();
		mTaskThread.start();
	}

	/**
	 * Drops the message when no listener is set. Unlike the thread logStr, it has no level filter
	 * and sends no broadcast.
	 */
	private void logStr(String s) {
		if (mOnLogStr != null) {
			mOnLogStr.onLogStr(s);
		}
	}

	/**
	 * Created lazily on first call. Every later caller gets the same object, so listeners, the USB
	 * connection and the running task are shared across the app.
	 */
	public static CAdapter getInstance() {
		if (sAdapter == null) {
			sAdapter = new CAdapter();
		}
		return sAdapter;
	}

	public void setOnLogStr(CLogger.IOnLogStr onLogStr) {
		mOnLogStr = onLogStr;
	}

	public void setOnStateChanged(IOnStateChanged onStateChanged) {
		mOnStateChanged = onStateChanged;
	}

	/**
	 * Must run before check(), which uses mUsbManager without a null check. A null UsbManager is
	 * only logged here.
	 */
	public void init(Context context) {
		mContext = context;
		mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		if (mUsbManager == null) {
			logStr("ERROR! USB_SERVICE not supported");
		}
	}

	/**
	 * Fires the listener only on a real change. Calling it twice with the same value notifies
	 * once.
	 */
	private void setStateOn(boolean stateOn) {
		if (mStateOn != stateOn) {
			mStateOn = stateOn;

			if (mStateOn) {
			} else {
			}

			if (mOnStateChanged != null) {
				mOnStateChanged.onStateChanged(mStateOn);
			}
		}
	}

	public boolean isStateOn() {
		return mStateOn;
	}

	/**
	 * Requires mUsbDevice, which check() sets. Picks the first vendor-specific interface and
	 * collects its bulk endpoints. Returns true only when the device is opened and the interface
	 * is claimed, which also turns the state on.
	 */
	private boolean setDevice(boolean makeLog) {
		boolean Res = false;

		if (makeLog) logStr("SetDevice " + mUsbDevice);

		int interfaceCnt = mUsbDevice.getInterfaceCount();
		if (makeLog) logStr("interfaceCount = " + Integer.toString(interfaceCnt));

		// -1 marks "no vendor-specific interface found". The search stops at the first such
		// interface, so later ones are ignored.
		int interfaceIndex = -1;
		for (int i = 0; i < interfaceCnt; i++) {
			UsbInterface intf = mUsbDevice.getInterface(i);
			if (makeLog) {
				logStr(intf.toString());
				logStr("");
			}

			// vendor specific interface class
			if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC) {
				interfaceIndex = i;
				break;
			}
		}

		// With no matching interface, the method returns false without touching mInterface, the
		// endpoints or the connection.
		if (interfaceIndex < 0) {
			if (makeLog) logStr("could not find interface");
		} else {
			mInterface = mUsbDevice.getInterface(interfaceIndex);

			if (mInterface.getEndpointCount() == 0) {
				if (makeLog) logStr("could not find endpoint");
			} else {
				if (makeLog) logStr("Endpoints Count: " + mInterface.getEndpointCount());

				// Reset before the scan so endpoints from an earlier device cannot survive when
				// the new interface lacks one of them.
				mEndpointIn1 = null;
				mEndpointOut1 = null;

				for (int i = 0; i < mInterface.getEndpointCount(); i++) {
					int Type = mInterface.getEndpoint(i).getType();
					int Dir = mInterface.getEndpoint(i).getDirection();

					if (makeLog) logStr("Endpoint " + i +
							" type = " + Type +
							" dir = " + Dir);

					// bulk endpoints only
					if (Type == UsbConstants.USB_ENDPOINT_XFER_BULK) {
						// Any other direction is treated as OUT.
						if (Dir == UsbConstants.USB_DIR_IN) {
							// Only the first bulk IN endpoint is kept, while each bulk OUT
							// endpoint found overwrites the last. With two OUT endpoints, the
							// later one is used.
							if (mEndpointIn1 == null) mEndpointIn1 = mInterface.getEndpoint(i);
							if (makeLog) logStr("IN endpoint: " + mInterface.getEndpoint(i));
						} else {
							mEndpointOut1 = mInterface.getEndpoint(i);
							if (makeLog) logStr("OUT endpoint: " + mInterface.getEndpoint(i));
						}
					}
				}

				if (mUsbDevice != null) {
					// openDevice gives null when the app lacks permission. That case falls to the
					// failure branch below.
					mConnection = mUsbManager.openDevice(mUsbDevice);

					if (mConnection != null &&
						mConnection.claimInterface(mInterface, true)) {
						if (makeLog) logStr("open device SUCCESS!");
						setStateOn(true);
						Res = true;
					} else {
						// Logged even when makeLog is false, so both callers, which pass false,
						// still see failures.
						logStr("open device FAIL!");
						// The field no longer refers to the connection, and the state stays as it
						// was, so isStateOn does not turn true on a failed claim.
						mConnection = null;
					}
				}
			}
		}

		return Res;
	}

	/**
	 * Meant to be fed from a broadcast receiver. It handles two actions: device detach, and the
	 * permission result requested in check().
	 */
	public void processReceiveIntent(Intent intent) {
		String action = intent.getAction();

		if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
			UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (device != null) {
				// Detach is matched on vendor only. Any device from that vendor turns the state
				// off, but only if it was on, so the log line appears once.
				if (device.getVendorId() == CAdapter.VENDOR_ID) {
					if (isStateOn()) {
						logStr("St-Link was detached");
						setStateOn(false);
					}
				}
			}
		}

		if (ACTION_USB_PERMISSION.equals(action)) {
			logStr("Usb permissions is got");
			if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
				logStr("Permissions is granted");
				// The setDevice result is not checked here. Success shows up only through
				// setStateOn and the state listener.
				setDevice(false);
			} else {
				logStr("Permissions is not granted");
			}
		}
	}

	/**
	 * Linear scan of PRODUCT_ID. For example, 0x374b returns true at index 1, and 0x3744 returns
	 * false after all four entries.
	 */
	private boolean checkProductId(int id) {
		boolean Res = false;
		for (int i = 0; i < PRODUCT_ID.length; i++) {
			if (PRODUCT_ID[i] == id) {
				Res = true;
				break;
			}
		}
		return Res;
	}

    /**
     * Walks every attached device. The first matching device without permission triggers a
     * permission request and ends the scan. A matching device with permission is opened, and
     * success ends the scan. A failed open moves on to the next device. The toast appears only
     * when no device was opened and no request was made.
     */
    public void check() {
        HashMap<String, UsbDevice> connectedDevices = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = connectedDevices.values().iterator();
		logStr("Usb devices count:" + connectedDevices.size());
		while(deviceIterator.hasNext()) {
			UsbDevice device = deviceIterator.next();
			logStr("VendorID: " + device.getVendorId() + ", ProductId: " + device.getProductId());
			if ((device.getVendorId() == CAdapter.VENDOR_ID) &&
					checkProductId(device.getProductId())) {
				logStr("St-Link is found");
				mUsbDevice = device;
				if (!mUsbManager.hasPermission(mUsbDevice)) {
					logStr("No permission for device");
					if (mContext != null) {
						PendingIntent permissionIntent =
								PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
						mUsbManager.requestPermission(mUsbDevice, permissionIntent);
					} else {
						logStr("Can't request permission. No context");
					}

					// Returns without the toast. The outcome arrives as an ACTION_USB_PERMISSION
					// broadcast, which processReceiveIntent turns into a setDevice call.
					return;
				} else {
					if (setDevice(false)) {
						return;
					}
				}
			}
		}

		// Reached both when no probe is attached and when every matching probe failed to open.
		showMessage(R.string.str_msg_stlink_not_connected);
	}

	/**
	 * Does nothing when init was never called, so check() can run without a Context and simply
	 * shows no toast.
	 */
	private void showMessage(int resId) {
		if (mContext != null) {
			Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
		}
	}

//============================================================================
//	Classes
//============================================================================
	class CTaskStage {
		/**
		 * Name of the current stage, sent as EXTRA_STAGE_NAME.
		 */
		public String StageName;
		/**
		 * Total stage count, set directly by each task before the first NextStage and sent as
		 * EXTRA_STAGE_NUMBER.
		 */
		public int Max;
		/**
		 * Progress-bar maximum for the current stage. For example, the write stage uses the file's
		 * page count.
		 */
		public int ScrollMax;
		/**
		 * One-based number of the current stage. It starts at 0 and NextStage increments it before
		 * each stage, so the first stage reports 1.
		 */
		public int No;

		public CTaskStage() {
			No = 0;
		}

		/**
		 * Starts the next stage. Callers follow it with updateStage so the UI sees the new number,
		 * name and maximum.
		 */
		public void NextStage(String Name, int sMax) {
			No++;
			StageName = Name;
			ScrollMax = sMax;
		}

		/**
		 * Changes only the progress maximum of the current stage. Max and No are left alone.
		 */
		public void setMax(int max) {
			ScrollMax = max;
		}
	}

//============================================================================
	public interface IOnStateChanged {
		void onStateChanged(boolean stateOn);
	}

//============================================================================
//============================================================================
	private class CBaseThread extends Thread {
		/**
		 * Holds makeTask's return value until postTask sends it. Tasks return 0 for success and 1
		 * for failure.
		 */
		private int mResult;
		protected String mFinishMessage;
		protected String mErrorString;
		protected String mTaskCaption;
		protected int mId;
		/**
		 * Set by breakOperation, possibly from another thread, and read only through
		 * checkForBreaking.
		 */
		protected boolean mIsBreaked;

		public CBaseThread() {
			mFinishMessage = "";
			mErrorString = "";
			mTaskCaption = "TaskCaption";
			mId = 0;
			mIsBreaked = false;
		}
		/**
		 * Runs the task and then reports it. postTask runs whenever makeTask returns, including
		 * early failure returns, but not if makeTask throws.
		 */
		@Override
		public void run() {
			super.run();
			mResult = makeTask();
			postTask();
		}

		/**
		 * Default task that does nothing and succeeds. Several subclasses call super.makeTask()
		 * first, which has no effect.
		 */
		public int makeTask() {
			int Res = 0;

			return Res;
		}

		/**
		 * Sends everything the UI needs to close the task in a single broadcast. mFinishMessage
		 * and mErrorString may still be empty strings.
		 */
		public void postTask() {
			Intent i = new Intent(CAdapter.ACTION_FINISH);
			i.putExtra(CAdapter.EXTRA_TASK_ID, mId);
			i.putExtra(CAdapter.EXTRA_TASK_CAPTION, mTaskCaption);
			i.putExtra(CAdapter.EXTRA_RESULT, mResult);
			i.putExtra(CAdapter.EXTRA_FINISH_MESSAGE, mFinishMessage);
			i.putExtra(CAdapter.EXTRA_ERROR_MESSAGE, mErrorString);
			// Hook for subclasses. CTaskThread adds the show-message flag, and CLoadThread adds
			// the CPU ID on top of that.
			addPostTaskExtra(i);
			CGeneral.context.sendBroadcast(i);
		}

		protected void addPostTaskExtra(Intent i) {

		}

		/**
		 * Example: with mActiveLogLevel at 1, messages at levels 0 and 1 are broadcast and a
		 * level-3 data dump is dropped.
		 */
		protected void logStr(String s, int logLevel) {
			if (logLevel <= mActiveLogLevel) {
				Intent i = new Intent(CAdapter.ACTION_LOG_STR);
				i.putExtra(CAdapter.EXTRA_LOG_STR, s);
				CGeneral.context.sendBroadcast(i);
			}
		}

		/**
		 * Uses level ALWAYS (0), so errors pass the filter at any mActiveLogLevel.
		 */
		protected void logError(String S) {
			logStr("ERROR! " + S, CAdapter.LOG_LEVEL_ALWAYS);
		}

		/**
		 * Sends the whole stage state, so a receiver can redraw stage text and progress range from
		 * one broadcast.
		 */
		protected void updateStage(CTaskStage stage) {
			Intent i = new Intent(CAdapter.ACTION_SET_STAGE);
			i.putExtra(CAdapter.EXTRA_STAGE_NAME, stage.StageName);
			i.putExtra(CAdapter.EXTRA_STAGE_CURRENT, stage.No);
			i.putExtra(CAdapter.EXTRA_STAGE_NUMBER, stage.Max);
			i.putExtra(CAdapter.EXTRA_STAGE_PROGRESS_MAX, stage.ScrollMax);
			CGeneral.context.sendBroadcast(i);
		}

		/**
		 * The position is usually the loop index, so a stage with N blocks reports 0 to N-1.
		 */
		protected void updateProgress(int pos) {
			Intent i = new Intent(CAdapter.ACTION_PROGRESS);
			i.putExtra(CAdapter.EXTRA_STAGE_PROGRESS_POS, pos);
			CGeneral.context.sendBroadcast(i);
		}

		/**
		 * Uses ACTION_PROGRESS, not ACTION_PROGRESS_MAX, so receivers must tell it apart by its
		 * extra.
		 */
		protected void updateProgressMax(int maxValue) {
			Intent i = new Intent(CAdapter.ACTION_PROGRESS);
			i.putExtra(CAdapter.EXTRA_STAGE_PROGRESS_MAX, maxValue);
			CGeneral.context.sendBroadcast(i);
		}

		protected void clearFinishMessage() {
			mFinishMessage = "";
		}

		public int getTaskId() {
			return mId;
		}

		public void breakOperation() {
			logStr("break operation", CAdapter.LOG_LEVEL_GENERAL);
			mIsBreaked = true;
		}

		/**
		 * On a break it also sets the finish message, so the finish broadcast explains why the
		 * task stopped.
		 */
		protected boolean checkForBreaking() {
			if (mIsBreaked) {
				mFinishMessage = CGeneral.getResString(R.string.str_result_break_operation);
				logStr(mFinishMessage, CAdapter.LOG_LEVEL_GENERAL);
			}
			return mIsBreaked;
		}
	}

//============================================================================
//	CTaskThread
//============================================================================
	private class CTaskThread extends CBaseThread {
		protected int mFlashSize;
		protected int mFlashEraseWaitSecond;

		protected ST_Link.Version StLinkVersion;
		protected boolean mShowFinishMessage;
		/**
		 * Stage counter for this task only. Each task sets mStage.Max and then steps through
		 * NextStage.
		 */
		protected CTaskStage mStage;
		protected Device mDevice;

		/**
		 * Last status byte and the byte after it, from swimGetStatus. A status of 0 means ready.
		 * swimWaitGoodStatus and swimWriteMemBlock read these fields after polling.
		 */
		protected byte mSwimStatus;
		protected byte mSwimStatusParam;
		/**
		 * The CPU model is read from CGeneral.selectedCpuModel when the thread is built, so every
		 * address and size the task uses comes from the model selected at start time.
		 */
		public CTaskThread() {
			mFlashSize = 0;
			mFlashEraseWaitSecond = 20;
			mShowFinishMessage = false;
			mStage = new CTaskStage();
			mDevice = Device.getInstance();

			// Every probe command in this class is sent as a 16-byte frame from mSendBuf. Replies
			// of up to 16 bytes land in mGetBuf, while block reads use the caller's buffer.
			mSendBuf = new byte[16];
			mGetBuf = new byte[16];

			StLinkVersion = new ST_Link.Version();

			mModel = CGeneral.selectedCpuModel;
			mModelParams = mModel.getModelParams();
			mRegAdr = mModel.getRegAdr();
		}

		/**
		 * Tasks that set mShowFinishMessage before returning let the UI display mFinishMessage.
		 */
		@Override
		protected void addPostTaskExtra(Intent i) {
			i.putExtra(CAdapter.EXTRA_SHOW_FINISH_MESSAGE, mShowFinishMessage);
		}

		protected CStm8ModelFactory.CModel mModel;
		protected CStm8ModelFactory.CModelParams mModelParams;
		protected CStm8ModelFactory.CRegAdr mRegAdr;

		private byte []mGetBuf;
		private byte []mSendBuf;

		/**
		 * Cleared at the start of each checkEndOfProgramming call and set when it sees the
		 * write-protection flag. writePageFlash reads it to extend its error text.
		 */
		private boolean mWriteProtectionError = false;
//----------------------------------------------------------------------------
		protected void clearOperationErrors() {
			mWriteProtectionError = false;
		}

		protected void setWriteProtectionError() {
			mWriteProtectionError = true;

		}

		protected boolean isWriteProtectionError() {
			return mWriteProtectionError;
		}

		/**
		 * Each call replaces the previous text, so the finish broadcast carries only the last
		 * error set.
		 */
		protected void setErrorString(String s) {
			mErrorString = s;
			logStr(mErrorString, CAdapter.LOG_LEVEL_GENERAL);
		}

		/**
		 * Status frame: byte 0 is the status, 0 meaning ready and values above 1 logged as
		 * warnings. The returned word is byte 0 shifted left 8 bits OR byte 1. For example, 01 02
		 * gives 0x0102, so the result is zero only when both bytes are zero.
		 */
		protected int swimGetStatus() {
			int Res = 0;
			int Size = 4;
			int Timeout = 10;

			clearSendBuf();
			// COMMAND_SWIM leads every swim* command in this class.
			mSendBuf[0] = ST_Link.COMMAND_SWIM;
			mSendBuf[1] = ST_Link.SWIM_GET_STATUS;
			// Frame bytes past 1 are zero because clearSendBuf ran just before. The same
			// cleared-buffer rule applies to every swim* builder.
			sendData(mSendBuf, 16, 5);
			getData(mGetBuf, Size, Timeout);
			mSwimStatus = mGetBuf[0];
			mSwimStatusParam = mGetBuf[1];
			if (mSwimStatus != 0) {
				if (mSwimStatus > 1) {
					logStr("WARNING! Swim status = " + Integer.toString(mSwimStatus), CAdapter.LOG_LEVEL_GENERAL);
				}
			}
			Res = copyWORDFromBuf(mGetBuf, 0);
			return Res;
		}

		protected boolean swimWaitGoodStatus(int shotCount) {
			return swimWaitGoodStatus(shotCount, 1);
		}

		/**
		 * Polls up to shotCount times and sleeps interval milliseconds after each non-ready reply,
		 * including the last one. Only byte 0 decides. For example, shotCount 10 with interval 1
		 * gives at most 10 polls and about 10 ms of sleep.
		 */
		protected boolean swimWaitGoodStatus(int shotCount, int interval) {
			boolean Result = true;
			// Counts below 1 become 1, so the status is always read at least once and mSwimStatus
			// is fresh on return.
			if (shotCount < 1) shotCount = 1;
			for (int i = 0; i < shotCount; i++) {
				swimGetStatus();
				if (mSwimStatus == 0) {
					break;
				}
				SystemClock.sleep(interval);
			}
			Result = mSwimStatus == 0;

			return Result;
		}

		/**
		 * Returns true only when every step passes. Each listed sub-command must reach ready
		 * status within 10 polls. Then a register write and another sub-command run, and the full
		 * two-byte status word must be zero. The final register read only needs to complete,
		 * because its value is discarded.
		 */
		protected boolean swimInitSession() {
			boolean Result = false;
			logStr("Init swim session start", CAdapter.LOG_LEVEL_GENERAL);
			// Sent in this order as byte 1 after COMMAND_SWIM. Changing the order or the values
			// changes the sequence the probe runs.
			byte[] Commands = {7, 7, 8, 7, 4, 3, 5};

			// Cleared once before the loop. Only bytes 0 and 1 change inside the loop, so the rest
			// of each frame stays zero.
			clearSendBuf();
			for (int i = 0; i < Commands.length; i++) {
				mSendBuf[0] = ST_Link.COMMAND_SWIM;
				mSendBuf[1] = Commands[i];
				sendData(mSendBuf, 16, 5);
				if (!swimWaitGoodStatus(10)) {
					logStr("Failed 1", CAdapter.LOG_LEVEL_GENERAL);
					return Result;
				}
			}

			logStr("Step 1", CAdapter.LOG_LEVEL_GENERAL);
			byte ControlParams = (byte) 0xa0;
			swimWriteByte(CStm8Const.REG_SWIM_CSR, ControlParams);
			logStr("Step 2", CAdapter.LOG_LEVEL_GENERAL);
			mSendBuf[0] = ST_Link.COMMAND_SWIM;
			mSendBuf[1] = 8;
			sendData(mSendBuf, 16, 5);
			// This check is stricter than swimWaitGoodStatus: byte 1 must be zero too, because the
			// whole word is compared with 0.
			int dwt = swimGetStatus();
			if (dwt != 0) {
				logStr("Failed 2", CAdapter.LOG_LEVEL_GENERAL);
				return Result;
			}

			logStr("Step 3", CAdapter.LOG_LEVEL_GENERAL);
			swimReadByte(CStm8Const.REG_DM_CSR2);

			logStr("Init swim session success", CAdapter.LOG_LEVEL_GENERAL);
			return true;
		}

		/**
		 * Stops at the first command whose status word is nonzero, so the later commands in the
		 * list are skipped after a failure.
		 */
		protected void swimFinishSession() {
			logStr("Finish swim session", CAdapter.LOG_LEVEL_GENERAL);
			byte[] Commands = {5, 7, 3};
			clearSendBuf();
			for (int i = 0; i < Commands.length; i++) {
				mSendBuf[0] = ST_Link.COMMAND_SWIM;
				mSendBuf[1] = Commands[i];
				sendData(mSendBuf, 16, 5);
				// Any nonzero byte in the first two status bytes ends the sequence.
				if (swimGetStatus() != 0) break;
			}
		}

		/**
		 * Fixed teardown order: a status-register read, two SWIM_CSR writes, the session finish,
		 * then the reset. Tasks call it after their last SWIM access, often on failure paths too.
		 */
		protected void swimExit() {
			swimReadByte(mRegAdr.FLASH_IAPSR);
			swimWriteByte(CStm8Const.REG_SWIM_CSR, (byte) 0);
			swimWriteByte(CStm8Const.REG_SWIM_CSR, (byte) 0xb6);

			swimFinishSession();
			swimReset();
		}

		/**
		 * Two frames, each with byte 3 set to 1. A status is polled only between them, and the
		 * second frame's reply is not read.
		 */
		protected void swimReset() {
			logStr("Swim reset", CAdapter.LOG_LEVEL_GENERAL);
			clearSendBuf();
			mSendBuf[0] = ST_Link.COMMAND_SWIM;
			mSendBuf[1] = 7;
			mSendBuf[3] = 1;
			sendData(mSendBuf, 16, 5);
			swimGetStatus();

			mSendBuf[0] = ST_Link.COMMAND_SWIM;
			mSendBuf[1] = 8;
			mSendBuf[3] = 1;
			sendData(mSendBuf, 16, 5);
		}

		/**
		 * SWIM write frame: bytes 2 and 3 hold the length as a big-endian word (here 1), bytes 4
		 * to 7 the big-endian address, and data starts at byte 8. For example, address 0x7F80
		 * becomes 00 00 7F 80. Up to 3 status polls follow, and their result is not returned.
		 */
		protected void swimWriteByte(int address, byte value) {
			clearSendBuf();
			mSendBuf[0] = ST_Link.COMMAND_SWIM;
			mSendBuf[1] = ST_Link.SWIM_WRITE;
			mSendBuf[3] = 1;
			copyDWORDToBuf(mSendBuf, 4, address);
			mSendBuf[8] = value;
			sendData(mSendBuf, 16, 5);
			swimWaitGoodStatus(3);
		}

		/**
		 * A read takes two frames. The first asks for 1 byte at the address, and the second
		 * fetches it, reading 1 byte into mGetBuf. The byte comes back signed, so callers mask it
		 * before comparing bits.
		 */
		protected byte swimReadByte(int address) {
			byte Res;
			clearSendBuf();
			mSendBuf[0] = ST_Link.COMMAND_SWIM;
			mSendBuf[1] = ST_Link.SWIM_WRITE_WITH_NEXT_READ;
			mSendBuf[3] = 1;
			copyDWORDToBuf(mSendBuf, 4, address);
			mSendBuf[8] = 0;
			sendData(mSendBuf, 16, 5);
			swimWaitGoodStatus(3);

			clearSendBuf();
			mSendBuf[0] = ST_Link.COMMAND_SWIM;
			mSendBuf[1] = ST_Link.SWIM_READ_PREV_WRITTEN;
			sendData(mSendBuf, 16, 5);
			// The 10 ms timeout covers the single-byte fetch. A failed read leaves mGetBuf[0]
			// holding earlier data.
			getData(mGetBuf, 1, 10);
			Res = mGetBuf[0];
			return Res;
		}

		/**
		 * Same frame as swimWriteByte with length 4. The value goes big-endian into bytes 8 to 11,
		 * so 0 sends four zero bytes, which is what eraseFlashBlock writes.
		 */
		protected boolean swimWriteMemDWORD(int address, int value) {
			clearSendBuf();
			mSendBuf[0] = ST_Link.COMMAND_SWIM;
			mSendBuf[1] = ST_Link.SWIM_WRITE;
			mSendBuf[3] = 4;
			copyDWORDToBuf(mSendBuf, 4, address);
			copyDWORDToBuf(mSendBuf, 8, value);
			sendData(mSendBuf, 16, 5);
			swimWaitGoodStatus(3);
			return true;
		}

		/**
		 * Bytes 2 and 3 carry the full length. Up to 8 data bytes ride in the 16-byte command, and
		 * the rest go in one extra bulk transfer.
		 */
		protected boolean swimWriteMemBlock(int address, byte[] buf, int length) {
			clearSendBuf();
			mSendBuf[0] = ST_Link.COMMAND_SWIM;
			mSendBuf[1] = ST_Link.SWIM_WRITE;
			copyWORDToBuf(mSendBuf, 2, length);
			copyDWORDToBuf(mSendBuf, 4, address);
			// the first 8 bytes go with the command, the rest is sent separately
			int firstLength = length > 8 ? 8 : length;
			System.arraycopy(buf, 0, mSendBuf, 8, firstLength);
			sendData(mSendBuf, 16, 5);
			if (length > 8) {
				int restLength = length - 8;
				byte[] restBuf = new byte[restLength];
				System.arraycopy(buf, 8, restBuf, 0, restLength);
				// The timeout grows by 30 ms per started 512 bytes. A 64-byte block sends 56 extra
				// bytes with 30 ms, and a 1024-byte block sends 1016 with 30 * (1 + 1) = 60 ms.
				sendData(restBuf, restLength, 30 * ((restLength >> 9) + 1));
				SystemClock.sleep(2);
			}
			// Up to 5 polls, 5 ms apart. The outcome stays in mSwimStatus for callers.
			swimWaitGoodStatus(5, 5);
			if (mSwimStatus == 0) return true;
			return true;
		}

		/**
		 * Returns the outcome of the fetch step. The request and status steps only log on failure.
		 * buf must hold the length rounded up to 4 bytes.
		 */
		protected boolean swimReadMemBlock(int address, byte[] buf, int length) {
			boolean Result = false;
			// Rounds up to a multiple of 4. For example, 1 becomes 4, 6 becomes 8 and 64 stays 64,
			// so buf needs room for the rounded size.
			if (length % 4 != 0) length += 4 - length % 4;

			clearSendBuf();
			mSendBuf[0] = ST_Link.COMMAND_SWIM;
			mSendBuf[1] = ST_Link.SWIM_WRITE_WITH_NEXT_READ;
			copyWORDToBuf(mSendBuf, 2, length);
			copyDWORDToBuf(mSendBuf, 4, address);
			int result = 0;
			// Resends the request up to 3 times until bulkTransfer reports all 16 bytes sent,
			// sleeping 1 ms between tries.
			for (int i = 0; i < 3; i++) {
				result = sendData(mSendBuf, 16, 10);
				if (result == 16) {
					break;
				}
				SystemClock.sleep(1);
			}

			// This result is only logged. It is reset to false below, so a bad status here does
			// not fail the read by itself.
			Result = swimWaitGoodStatus(10);
			if (!Result) logStr("ReadMemBlock error. Code 1", CAdapter.LOG_LEVEL_GENERAL);

			clearSendBuf();
			mSendBuf[0] = ST_Link.COMMAND_SWIM;
			mSendBuf[1] = ST_Link.SWIM_READ_PREV_WRITTEN;
			Result = false;
			for (int i = 0; i < 3; i++) {
				sendData(mSendBuf, 16, 10);
				// Fetch timeout is 30 ms per started 512 bytes, so 64 bytes get 30 ms and 1024 get
				// 90 ms. Each retry resends the fetch command before reading again.
				Result = getData(buf, length, 30 * ((length >> 9) + 1));
				if (Result) break;
				SystemClock.sleep(1);
			}
			return Result;
		}

		/**
		 * Succeeds exactly when enterDebugMode leaves the probe in SWIM mode.
		 */
		protected boolean connectToCpuSimple() {
			boolean Result = false;

			if (enterDebugMode()) {
				return true;
			}

			return Result;
		}

		/**
		 * Reports success whatever the mode. It only leaves DFU mode when it sees it, without
		 * checking the result.
		 */
		protected boolean connectToCpuUnderReset() {
			boolean Result = false;

			logStr("Try connect under reset", CAdapter.LOG_LEVEL_GENERAL);

			int mode = getCurrentMode(true);
			// dfu mode
			if (mode == ST_Link.STLINK_DEV_DFU_MODE) {
				exitDfuMode();
			}
			Result = true;

			return Result;
		}

		/**
		 * The version query runs first so its details are logged before the mode switch. The task
		 * result depends only on connectToCpuSimple.
		 */
		protected boolean connectToCpu() {
			boolean Result = false;
			getVersion(StLinkVersion);

			Result = connectToCpuSimple();

			return Result;
		}

		/**
		 * Big-endian, most significant byte first. For example, 0x00004800 is stored as 00 00 48
		 * 00 at Pos to Pos+3.
		 */
		protected void copyDWORDToBuf(byte[] Buffer, int Pos, int Value) {
			for (int i = 0; i < 4; i++) {
				Buffer[Pos]= (byte)((Value >> (24-8*i)) & 0xff);
				Pos++;
			}
		}

		/**
		 * Big-endian: 0x0140 is stored as 01 40.
		 */
		protected void copyWORDToBuf(byte[] Buffer, int Pos, int Value) {
			for (int i = 0; i < 2; i++) {
				Buffer[Pos] = (byte)((Value >> (8-8*i)) & 0xff);
				Pos++;
			}
		}

		/**
		 * Little-endian, unlike copyDWORDToBuf. For example, bytes 81 00 00 00 give 0x00000081,
		 * which GetStatus relies on.
		 */
		protected int CopyDWORDFromBuf(byte[] Buffer, int Pos) {
			int Value = 0;
			int Dw;
			for (int i = 0; i < 4; i++) {
				Dw = YarConverter.ByteToUInt(Buffer[Pos]);
				Value = Value | (Dw << i*8);
				Pos++;
			}
			return Value;
		}

		/**
		 * Big-endian, unsigned per byte: bytes 01 02 give 0x0102 and FF 00 give 0xFF00.
		 */
		protected int copyWORDFromBuf(byte[] Buffer, int Pos) {
			int Result = 0;
			int Dw;
			for (int i = 0; i < 2; i++) {
				Dw = YarConverter.ByteToUInt(Buffer[Pos]);
				Result = Result | (Dw << (8 - 8*i));
				Pos++;
			}

			return Result;
		}

		/**
		 * Debug-register write. The big-endian address goes in bytes 2 to 5 and the value in 6 to
		 * 9, and a 2-byte reply is read.
		 */
		protected boolean WriteMemDWORD(int Address, int Value) {
			clearSendBuf();
			mSendBuf[0] = ST_Link.COMMAND_DEBUG;
			mSendBuf[1] = ST_Link.DEBUG_APIV2_WRITEDEBUGREG;
			copyDWORDToBuf(mSendBuf, 2, Address);
			copyDWORDToBuf(mSendBuf, 6, Value);
			sendData(mSendBuf, 16, 5);

			getData(mGetBuf, 2, 5);

			// Success means the first reply byte is 0x80.
			return mGetBuf[0] == (byte) 0x80;
		}

		/**
		 * Builders that call this start from an all-zero frame. Builders that skip it reuse
		 * whatever the previous command left beyond the bytes they set themselves.
		 */
		private void clearSendBuf() {
			for (int i = 0; i < mSendBuf.length; i++) mSendBuf[i] = 0;
		}

		/**
		 * Unpacks the version reply bit by bit. For example, bytes 0x26 0x47 give stlink_v 2,
		 * jtag_v (6 << 2) | 1 = 25 and swim_v 7. Bytes 2 and 3 as 83 04 give st_vid 0x0483.
		 */
		protected void getVersion(ST_Link.Version Ver) {
			clearSendBuf();
			mSendBuf[0] = ST_Link.COMMAND_GET_VERSION;
			sendData(mSendBuf, 16, 5);
			getData(mGetBuf, 16, 10);

			Ver.stlink_v = (mGetBuf[0]&0xf0)>>4;
			Ver.jtag_v = ((mGetBuf[0]&0xf)<<2) | ((mGetBuf[1]&0xc0)>>6);
			Ver.swim_v = mGetBuf[1]&0x3f;
			Ver.st_vid = mGetBuf[3]<<8 | YarConverter.ByteToUInt(mGetBuf[2]);
			Ver.stlink_pid = mGetBuf[5]<<8 | mGetBuf[4];

			String S;
			S = "St-Link version:";
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
			S = "  st_vid = 0x" + YarConverter.DWordToHex(Ver.st_vid);
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
			S = "  stlink_pid = 0x" + YarConverter.DWordToHex(Ver.stlink_pid);
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
			S = "  stlink_version = 0x" + YarConverter.DWordToHex(Ver.stlink_v);
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
			S = "  jtag version = 0x" + YarConverter.DWordToHex(Ver.jtag_v);
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
			S = "  swim version = 0x" + YarConverter.DWordToHex(Ver.swim_v);
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);

			// Applied after logging, so the log shows the raw 0 while callers see 2.
			if (Ver.stlink_v == 0) {
				Ver.stlink_v = 2;
			}
		}

		/**
		 * Compares the mode with DEBUG mode, not SWIM mode, and logs the mode name when they
		 * differ.
		 */
		protected boolean checkDebugMode() {
			boolean Result = true;

			int mode = getCurrentMode(false);
			if (mode != ST_Link.STLINK_DEV_DEBUG_MODE) {
				String S = "Current mode is not debug! It is " + getModeName(mode);
				logStr(S, CAdapter.LOG_LEVEL_GENERAL);
				Result = false;
			}
			return Result;
		}

		protected String getModeName(int mode) {
			String S = "Unknown";
			switch (mode) {
				case ST_Link.STLINK_DEV_DFU_MODE:
					S = "dfu";
					break;
				case ST_Link.STLINK_DEV_MASS_MODE:
					S = "mass";
					break;
				case ST_Link.STLINK_DEV_DEBUG_MODE:
					S = "debug";
					break;
				case ST_Link.STLINK_DEV_SWIM_MODE:
					S = "swim";
					break;
				default:
					S = "unknown (" + Integer.toString(mode) + ")";
					break;
			}
			return S;
		}

		/**
		 * Byte 0 of the 2-byte reply is the mode. Passing timeout 0 makes sendData wait up to
		 * USB_SEND_MAX_TIMEOUT (1000 ms).
		 */
		protected int getCurrentMode(boolean showLog) {
			byte Mode = 0;

			mSendBuf[0] = ST_Link.COMMAND_GET_CURRENT_MODE;
			mSendBuf[1] = 0;
			sendData(mSendBuf, 16, 0);

			getData(mGetBuf, 2, 10);
			Mode = mGetBuf[0];

			String modeName = getModeName(Mode);
			if (showLog) logStr("CurrentMode is " + modeName, CAdapter.LOG_LEVEL_GENERAL);

			return Mode;
		}

		/**
		 * Only bytes 0 to 2 are set, and the reply is read with a 1 ms timeout.
		 */
		protected void setNRST(int Value) {
			mSendBuf[0] = ST_Link.COMMAND_DEBUG;
			mSendBuf[1] = ST_Link.DEBUG_APIV2_DRIVE_NRST;
			mSendBuf[2] = (byte) Value;
			sendData(mSendBuf, 16, 0);
			getData(mGetBuf, 16, 1);
		}

		/**
		 * Tries up to 3 times until a reply arrives, then returns byte 0 of mGetBuf, which holds
		 * stale data if every read failed.
		 */
		private int GetLastRWStatus() {
			mSendBuf[0] = ST_Link.COMMAND_DEBUG;
			mSendBuf[1] = ST_Link.DEBUG_APIV2_GETLASTRWSTATUS;
			boolean Res;
			for (int i = 0; i < 3; i++) {
				sendData(mSendBuf, 16, 5);
				Res = getData(mGetBuf, 16, 10);
				if (Res) break;
			}
			return mGetBuf[0];
		}

		/**
		 * No reply is read. Callers check the outcome by asking for the current mode again.
		 */
		private void exitDfuMode() {
			mSendBuf[0] = ST_Link.COMMAND_DFU;
			mSendBuf[1] = 7;
			sendData(mSendBuf, 16, 0);
		}

		private void enterSwdMode() {
			mSendBuf[0] = ST_Link.COMMAND_DEBUG;
			mSendBuf[1] = ST_Link.DEBUG_APIV2_ENTER;
			mSendBuf[2] = ST_Link.DEBUG_ENTER_SWD;
			sendData(mSendBuf, 16, 1);
			getData(mGetBuf, 16, 5);
		}

		/**
		 * Three frames with fixed sub-command bytes. It returns true unconditionally, so the
		 * caller must confirm the mode through getCurrentMode.
		 */
		protected boolean enterSwimMode() {
			logStr("Enter swim mode", CAdapter.LOG_LEVEL_GENERAL);

			mSendBuf[0] = ST_Link.COMMAND_SWIM;
			mSendBuf[1] = 0x00;
			mSendBuf[2] = 0x00;
			sendData(mSendBuf, 16, 1);
			mSendBuf[1] = 0x0d;
			sendData(mSendBuf, 16, 1);
			getData(mGetBuf, 16, 5);
			mSendBuf[1] = 0x02;
			mSendBuf[2] = 0x01;
			sendData(mSendBuf, 16, 1);
			getData(mGetBuf, 16, 5);
			return true;
		}

		/**
		 * Leaves DFU mode if needed, then tries to enter SWIM mode twice. It returns false, with
		 * an error string for the UI, only when the second try still does not report SWIM mode.
		 */
		protected boolean enterDebugMode() {
			boolean Result = true;
			int Mode = getCurrentMode(true);
			// dfu mode
			if (Mode == ST_Link.STLINK_DEV_DFU_MODE) {
				logStr("Exit dfu mode", CAdapter.LOG_LEVEL_GENERAL);
				exitDfuMode();
				Mode = getCurrentMode(true);
			}

			// swim mode
			if (Mode != ST_Link.STLINK_DEV_SWIM_MODE) {
				// Skipped when the probe already reports SWIM mode, so repeated tasks do not
				// re-enter it.
				enterSwimMode();
				Mode = getCurrentMode(true);
				if (Mode != ST_Link.STLINK_DEV_SWIM_MODE) {
					logStr("Enter swim mode shot 2", CAdapter.LOG_LEVEL_GENERAL);
					enterSwimMode();
					Mode = getCurrentMode(true);
					if (Mode != ST_Link.STLINK_DEV_SWIM_MODE) {
						logError("Cannot enter in swim mode");
						setErrorString(CGeneral.getResString(R.string.str_error_no_debug_mode));
						Result = false;
					}
				}
			}
			return Result;
		}

		/**
		 * Polls the flash status register count times, sleeping interval ms before each read. The
		 * write-protection flag ends the loop with false and sets the error flag. The
		 * end-of-programming flag ends it with true. For example, count 5 and interval 1 gives at
		 * most 5 reads about 1 ms apart.
		 */
		protected boolean checkEndOfProgramming(int count, int interval) {
			if (count < 1) count = 1;
			clearOperationErrors();
			boolean Result = false;
			int flashIFSR = 0;
			for (int i = 0; i < count; i++) {
				SystemClock.sleep(interval);
				flashIFSR = swimReadByte(mRegAdr.FLASH_IAPSR);
				// Checked before the end-of-programming flag, so a register showing both counts as
				// a write-protection failure.
				if ((flashIFSR & CStm8Const.MASK_FLASH_IAPSR_WR_PG_DIS) != 0) {
					setWriteProtectionError();
					break;
				}
				if ((flashIFSR & CStm8Const.MASK_FLASH_IAPSR_EOP) != 0) {
					Result = true;
					break;
				}
			}

			// Only a failure logs the last register value read, to help diagnosis.
			if (!Result) {
				printRegValue("FLASH_IAPSR", (byte) flashIFSR);
			}
			return Result;
		}

		/**
		 * Sets the option bit in CR2 and writes the fixed value 127 to NCR2 before the block
		 * write, then waits up to 5 polls for end of programming.
		 */
		protected boolean writeOptionByteDataS(int address, byte[] data, int length) {
			boolean Result = false;
			swimWriteByte(mRegAdr.FLASH_CR2, CStm8Const.MASK_FLASH_CR2_OPT);
			swimWriteByte(mRegAdr.FLASH_NCR2, (byte) 127);
			swimWriteMemBlock(address, data, length);
			Result = checkEndOfProgramming(5, 1);

			if (!Result) {
				String S = String.format("Option byte writing by address 0x%08X is failed", address);
				logError(S);
			}

			return Result;
		}

		/**
		 * Writes value and its bitwise complement to two adjacent option bytes. For example, value
		 * 0x30 at offset 1 writes 30 CF at OPTION_BYTES_BASE+1 and +2.
		 */
		protected boolean writeOptionBytesCompPairS(int addressOffset, byte value, String comment) {
			boolean Result = false;

			if (comment != null) logStr(comment, CAdapter.LOG_LEVEL_GENERAL);
			int address = CStm8Const.OPTION_BYTES_BASE + addressOffset;
			byte[] data = new byte[2];
			data[0] = value;
			data[1] = (byte) ~data[0];
			Result = writeOptionByteDataS(address, data, data.length);
			return Result;
		}

		/**
		 * Writes only data[0]. The second array byte is never sent because the length passed is 1.
		 */
		protected boolean writeOptionByteSingleS(int addressOffset, byte value) {
			boolean Result = false;

			int address = CStm8Const.OPTION_BYTES_BASE + addressOffset;
			byte[] data = new byte[2];
			data[0] = value;
			Result = writeOptionByteDataS(address, data, 1);

			return Result;
		}

		/**
		 * Unlike the S variant, it sets only CR2 and does not write NCR2.
		 */
		protected boolean writeOptionByteSingleL(int addressOffset, byte value) {
			boolean Result = false;

			int address = CStm8Const.OPTION_BYTES_BASE + addressOffset;
			byte regValue;
			regValue = CStm8Const.MASK_FLASH_CR2_OPT;
			swimWriteByte(mRegAdr.FLASH_CR2, regValue);
			byte[] data = new byte[2];
			data[0] = value;
			swimWriteMemBlock(address, data, 1);
			Result = checkEndOfProgramming(5, 1);

			if (!Result) {
				String S = String.format("Option byte writing by address 0x%08X is failed", address);
				logError(S);
			}

			return Result;
		}

		/**
		 * Needs both the data and the flash unlock. STM8AF and STM8S use the S path, STM8AL and
		 * STM8L the L path. Any other series returns false without an error string.
		 */
		protected boolean unsetReadoutProtect() {
			boolean Result = false;

			logStr("remove readout protection", CAdapter.LOG_LEVEL_GENERAL);
			// Data is unlocked before flash. Either failure stops before any option byte is
			// written.
			if (!unlockDataIf()) {
				setErrorString(CGeneral.getResString(R.string.str_error_option_bytes_unlock_failed));
				return false;
			}
			if (!unlockFlashIf()) {
				setErrorString(CGeneral.getResString(R.string.str_error_flash_unlock_failed));
				return Result;
			}

			// No default case: any other series leaves Result false.
			switch (mModel.getSeries()) {
				case CStm8ModelFactory.SERIES_STM8AF:
				case CStm8ModelFactory.SERIES_STM8S:
					Result = unsetReadoutProtect_S();
					break;
				case CStm8ModelFactory.SERIES_STM8AL:
				case CStm8ModelFactory.SERIES_STM8L:
					Result = unsetReadoutProtect_L();
					break;
			}

			if (Result) logStr("success", CAdapter.LOG_LEVEL_GENERAL);

			return Result;
		}

		/**
		 * Clears byte 0, with up to two attempts. It then writes zero complement pairs at offsets
		 * 1, 3, 5, 7 and 9 (i * 2 - 1 for i from 1 to 5; for example, i = 3 gives offset 5 and
		 * "Set OPT3"). Failures in those pairs are only logged, so the result depends on byte 0
		 * alone.
		 */
		protected boolean unsetReadoutProtect_S() {
			boolean Result = false;

			boolean setRes = false;

			for (int i = 0; i < 2; i++) {
				logStr("shot " + Integer.toString(i + 1), CAdapter.LOG_LEVEL_GENERAL);
				setRes = writeOptionByteSingleS(0, (byte) 0);
				if (setRes) {
					logStr("success", CAdapter.LOG_LEVEL_GENERAL);
					break;
				}
			}
			if (!setRes) {
				setErrorString("Readout protection removing is failed");
			} else {
				for (int i = 1; i <= 5; i++) {
					setRes = writeOptionBytesCompPairS(i * 2 - 1, (byte) 0, String.format("Set OPT%d", i));
					if (!setRes) logStr("failed", CAdapter.LOG_LEVEL_GENERAL);
				}
				Result = true;
			}
			return Result;
		}

		/**
		 * The cleared value depends on the line: 0xaa for lines other than LINE_STM8LX01 and 0 for
		 * that line. This is the opposite of setReadoutProtection_L and matches the rule
		 * checkReadProtection applies.
		 */
		protected boolean unsetReadoutProtect_L() {
			boolean Result = false;
			boolean setRes = false;

			byte value;
			if (mModel.getLine() != CStm8ModelFactory.LINE_STM8LX01) {
				value = (byte) 0xaa;
			} else {
				value = (byte) 0;
			}
			for (int i = 0; i < 2; i++) {
				logStr("shot " + Integer.toString(i + 1), CAdapter.LOG_LEVEL_GENERAL);
				setRes = writeOptionByteSingleL(0, value);
				if (setRes) {
					logStr("success", CAdapter.LOG_LEVEL_GENERAL);
					break;
				}
			}
			if (!setRes) {
				setErrorString("Readout protection removing is failed");
			} else {
				Result = true;
			}
			return Result;
		}

		/**
		 * Unlike unsetReadoutProtect, only the data area is unlocked before writing. Unsupported
		 * series return false.
		 */
		protected boolean setReadoutProtection() {
			boolean Result = false;

			logStr("set readout protection", CAdapter.LOG_LEVEL_GENERAL);
			if (!unlockDataIf()) {
				setErrorString(CGeneral.getResString(R.string.str_error_option_bytes_unlock_failed));
				return false;
			}

			switch (mModel.getSeries()) {
				case CStm8ModelFactory.SERIES_STM8AF:
				case CStm8ModelFactory.SERIES_STM8S:
					Result = setReadoutProtection_S();
					break;
				case CStm8ModelFactory.SERIES_STM8AL:
				case CStm8ModelFactory.SERIES_STM8L:
					Result = setReadoutProtection_L();
					break;
			}

			if (Result) logStr("success", CAdapter.LOG_LEVEL_GENERAL);

			return Result;
		}

		/**
		 * Byte 0 becomes 0xaa, the value checkReadProtection reports as on when the complement
		 * pair at bytes 1 and 2 is intact.
		 */
		protected boolean setReadoutProtection_S() {
			return writeOptionByteSingleS(0, (byte) 0xaa);
		}

		/**
		 * The value is chosen by line: 0 for lines other than LINE_STM8LX01 and 0xaa for that
		 * line, which checkReadProtection then reports as on.
		 */
		protected boolean setReadoutProtection_L() {
			byte value;
			if (mModel.getLine() != CStm8ModelFactory.LINE_STM8LX01) {
				value = 0;
			} else {
				value = (byte) 0xaa;
			}
			return writeOptionByteSingleL(0, value);
		}

		/**
		 * Reads 4 option bytes and applies a per-series rule. Series outside the four listed give
		 * false (off).
		 */
		protected boolean checkReadProtection() {
			boolean Result = false;

			logStr("check readout protection", CAdapter.LOG_LEVEL_GENERAL);
			byte[] ob = new byte[4];
			// A failed read is only logged and ob keeps its zeros. On SERIES_STM8S, byte 1 (0x00)
			// then differs from ~byte 2 (0xFF), so protection reads as on.
			if (!swimReadMemBlock(CStm8Const.OPTION_BYTES_BASE, ob, ob.length)) {
				logStr("swimReadMemBlock failed", CAdapter.LOG_LEVEL_GENERAL);
			}

			switch (mModel.getSeries()) {
				case CStm8ModelFactory.SERIES_STM8AF:
				case CStm8ModelFactory.SERIES_STM8S:
					// For STM8AF and STM8S, a broken complement pair at bytes 1..2 counts as
					// protected. Otherwise the state depends on byte 0 equal to 0xaa.
					if (ob[1] != (byte) ~ob[2]) {
						Result = true;
					} else {
						Result = (ob[0] == (byte) 0xaa);
					}
					break;
				case CStm8ModelFactory.SERIES_STM8AL:
				case CStm8ModelFactory.SERIES_STM8L:
					if (mModel.getLine() == CStm8ModelFactory.LINE_STM8LX01) {
						Result = (ob[0] == (byte) 0xaa);
					} else {
						Result = (ob[0] != (byte) 0xaa);
					}
					break;
			}

			String S = "readout protection is " + (Result ? "on" : "off");
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);

			return Result;
		}

		/**
		 * The loops over blocks in the download and blank-check tasks call this after each block.
		 * Each call is one SWIM byte write.
		 */
		protected void reloadWatchDog() {
			swimWriteByte(CStm8Const.REG_IWDG_KR, (byte) 0xAA);
		}

		private void Reset() {
			mSendBuf[0] = ST_Link.COMMAND_DEBUG;
			mSendBuf[1] = ST_Link.DEBUG_RESETSYS;
			sendData(mSendBuf, 16, 0);
		}

		protected void SysReset() {
			WriteMemDWORD(ST_Link.REGISTER_AIRCR, ST_Link.FLAG_AIR_KEY | ST_Link.FLAG_AIR_SYSRESETREQ);
		}

		protected void finishReset() {
			String S = "Reset";
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
		}

		/**
		 * %02X prints a byte as two unsigned hex digits, so a register byte of -64 appears as
		 * 0xC0.
		 */
		protected void printRegValue(String regName, byte regValue) {
			String S = String.format("Register %1$s = 0x%2$02X", regName, regValue);
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
		}

		protected void printCpuModel() {
			String S = "Selected cpu model: " + mModel.getName();
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
		}

		protected void printFlashBlockSize() {
			String S = "Flash block size: " + Integer.toString(mModelParams.flashBlockSize);
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
		}

		/**
		 * Shifting right by 10 turns bytes into whole kilobytes, rounding down: 32768 prints 32
		 * and 33000 also prints 32.
		 */
		protected void printFlashSize() {
			String S = "Flash size: " + Integer.toString(mModelParams.flashSize >> 10) + " Kbytes";
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
		}

		protected void printEepromInfo() {
			String S =
					String.format("Eeprom start address 0x%06X\n", mModel.getBaseAddressEeprom()) +
					String.format("Eeprom size 0x%04X\n", mModel.getEepromSize());
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
		}

		protected int getFlashSize() {
			if (mFlashSize > 0) {
				return mFlashSize;
			} else {
				return mFlashSize;
			}
		}

		protected boolean isPageEraseSupported() {
			boolean Result = false;

			return Result;
		}

		/**
		 * Always returns true. Only the send and the 16-byte reply read take place.
		 */
		protected boolean exitDebug() {
			boolean Result = false;
			mSendBuf[0] = ST_Link.COMMAND_DEBUG;
			mSendBuf[1] = ST_Link.DEBUG_EXIT;
			sendData(mSendBuf, 16, 0);
			getData(mGetBuf, 16, 5);
			Result = true;
			return Result;
		}

		/**
		 * Returns the little-endian word of the first reply from up to 3 tries, or 0 if none
		 * arrives.
		 */
		private int GetStatus() {
			int Res = 0;
			mSendBuf[0] = ST_Link.COMMAND_DEBUG;
			mSendBuf[1] = ST_Link.DEBUG_STATUS;
			boolean Success = false;
			for (int i = 0; i < 3; i++) {
				sendData(mSendBuf, 16, 1);
				if (getData(mGetBuf, 16, 5)) {
					Success = true;
					break;
				}
			}
			if (Success) {
				Res = CopyDWORDFromBuf(mGetBuf, 0);
			}

			return Res;
		}

		/**
		 * Locked means the unlock bit in the flash status register is clear. Each call costs one
		 * two-frame SWIM read.
		 */
		protected boolean isFlashLocked() {
			byte res = swimReadByte(mRegAdr.FLASH_IAPSR);
			return (res & CStm8Const.MASK_FLASH_IAPSR_PUL) == 0;
		}

		protected boolean isDataLocked() {
			byte res = swimReadByte(mRegAdr.FLASH_IAPSR);
			return (res & CStm8Const.MASK_FLASH_IAPSR_DUL) == 0;
		}

		/**
		 * Halted means the low byte of the GetStatus word is 0x81. A failed status read gives 0,
		 * which counts as not halted.
		 */
		protected boolean isCoreHalted() {
			boolean Result = false;

			int Status = GetStatus();
			Result = (Status&0xff) == 0x81;

			return Result;
		}

		/**
		 * Writes the two key bytes only when the flash reports locked, then re-reads the status to
		 * decide. An already unlocked flash returns true with no writes.
		 */
		protected boolean unlockFlashIf() {
			boolean Result = true;

			if (isFlashLocked()) {
				logStr("flash is locked. Try to unlock", CAdapter.LOG_LEVEL_GENERAL);
				// Key order for the flash: 0x56 first, then 0xAE. unlockDataIf writes the same two
				// bytes to its own register in the opposite order.
				swimWriteByte(mRegAdr.FLASH_PUKR, (byte) 0x56);
				swimWriteByte(mRegAdr.FLASH_PUKR, (byte) 0xAE);
				Result = !isFlashLocked();
				if (!Result) return Result;
			}
			logStr("flash is unlocked", CAdapter.LOG_LEVEL_GENERAL);

			return Result;
		}

		/**
		 * Same pattern as unlockFlashIf for the data area. Success is judged by a fresh status
		 * read after both writes.
		 */
		protected boolean unlockDataIf() {
			boolean Result = true;
			if (isDataLocked()) {
				logStr("data is locked. Try to unlock", CAdapter.LOG_LEVEL_GENERAL);
				// Data keys go out as 0xAE first, then 0x56.
				swimWriteByte(mRegAdr.FLASH_DUKR, (byte) 0xAE);
				swimWriteByte(mRegAdr.FLASH_DUKR, (byte) 0x56);
				Result = !isDataLocked();
				if (!Result) return Result;
			}
			logStr("data is unlocked", CAdapter.LOG_LEVEL_GENERAL);
			return Result;
		}

		protected void lockFlash() {
		}

		/**
		 * CR2 gets 1. On memory model S, NCR2 must also get the complement ~1 = 0xFE.
		 */
		protected void setStandardBlockProgramming() {

			byte regValue = CStm8Const.MASK_FLASH_CR2_PRG;
			swimWriteByte(mRegAdr.FLASH_CR2, regValue);
			if (mModel.getMemoryModel() == CStm8ModelFactory.MEMORY_MODEL_S) {
				regValue = (byte) ~CStm8Const.MASK_FLASH_CR2_PRG;
				swimWriteByte(mRegAdr.FLASH_NCR2, regValue);
			}
		}

		/**
		 * Unlocks the data area again on every page. That costs one status read once the area is
		 * already unlocked. It then switches block programming on, writes the page and waits up to
		 * 5 polls.
		 */
		protected boolean writePageEEPROM(CMemPage page) {
			boolean Result = false;

			if (!unlockDataIf()) {
				setErrorString(CGeneral.getResString(R.string.str_error_eeprom_data_unlock_failed));
				return Result;
			}

			setStandardBlockProgramming();
			swimWriteMemBlock(page.Address, page.Data, page.Length);
			Result = checkEndOfProgramming(5, 1);

			if (!Result) {
				String S = String.format("Eeprom data block writing by address 0x%08X is failed", page.Address);
				logError(S);
			}
			return Result;
		}

		/**
		 * CR2 gets 0x20, and NCR2 gets ~0x20 = 0xDF on memory model S. Writing a zero word at the
		 * block address then starts the erase. Failure sets the error string.
		 */
		protected boolean eraseFlashBlock(int address) {
			boolean Result = false;

			String S = String.format("Erase block. Address = 0x%1$06X", address);
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
			byte regValue;
			regValue = CStm8Const.MASK_FLASH_CR2_ERASE;
			swimWriteByte(mRegAdr.FLASH_CR2, regValue);
			if (mModel.getMemoryModel() == CStm8ModelFactory.MEMORY_MODEL_S) {
				regValue = (byte) ~CStm8Const.MASK_FLASH_CR2_ERASE;
				swimWriteByte(mRegAdr.FLASH_NCR2, regValue);
			}
			swimWriteMemDWORD(address, 0);
			if (mModel.isRwwEnabled()) {

			}

			Result = checkEndOfProgramming(5, 1);

			if (!Result) {
				S = String.format("Block erasing by address 0x%08X is failed", address);
				setErrorString(S);
			}

			return Result;
		}

		protected boolean eraseFlashPages(int pageAddress, int pageNumber) {
			return true;
		}

		/**
		 * Erases flashBlockCount blocks upward from FLASH_BASE, one block size apart, and stops at
		 * the first failure. For example, 4 blocks of 128 bytes are erased at base, +128, +256 and
		 * +384, with progress reported as 0 to 3 before each erase.
		 */
		protected boolean massErase() {
			boolean Result = true;

			if (!unlockFlashIf()) {
				setErrorString(CGeneral.getResString(R.string.str_error_flash_unlock_failed));
				return false;
			}

			int blockNumber = mModelParams.flashBlockCount;
			logStr("Block count is " + Integer.toString(blockNumber), CAdapter.LOG_LEVEL_GENERAL);
			int blockAddress = CStm8Const.FLASH_BASE;
			for (int i = 0; i < blockNumber; i++) {
				updateProgress(i);
				if (!eraseFlashBlock(blockAddress)) {
					Result = false;
					break;
				}
				blockAddress += mModelParams.flashBlockSize;
			}

			return Result;
		}

		/**
		 * Returns bulkTransfer's count of bytes sent, or a negative value on error. A timeout of 0
		 * becomes USB_SEND_MAX_TIMEOUT.
		 */
		private int sendData(byte[] buffer, int length, int timeout) {
			if (timeout == 0) timeout = USB_SEND_MAX_TIMEOUT;
			int r = mConnection.bulkTransfer(mEndpointOut1, buffer, length, timeout);
			if (mActiveLogLevel >= LOG_LEVEL_STLINK_DATA) {
				String S = "SendRes = " + r;
				logStr(S, CAdapter.LOG_LEVEL_STLINK_DATA);
				// The hex dump covers at most the first 16 bytes sent and is skipped when fewer
				// than 2 went out.
				if (r >= 2) {
					S = "SendData ";
					for (int i = 0; i < Math.min(r, 16); i++) S += YarConverter.ByteToHex(buffer[i]) + " ";
					logStr(S, CAdapter.LOG_LEVEL_STLINK_DATA);
				}
			}
			return r;
		}

		/**
		 * Reads from the IN endpoint with the given timeout. A timeout of 0 is passed as is, with
		 * no substitution.
		 */
		private boolean getData(byte[] buffer, int length, int timeout) {
			int r = mConnection.bulkTransfer(mEndpointIn1, buffer, length, timeout);
			if (mActiveLogLevel >= LOG_LEVEL_STLINK_DATA) {
				String S = "GetRes = " + r;
				logStr(S, CAdapter.LOG_LEVEL_STLINK_DATA);
				S = "GetData: ";
				for (int i = 0; i < r; i++) S += YarConverter.ByteToHex(buffer[i]) + " ";
				logStr(S, CAdapter.LOG_LEVEL_STLINK_DATA);
			}
			// Only -1 counts as failure. A short read, such as 2 bytes when 16 were asked for,
			// still returns true.
			return r != -1;
		}

	}

//============================================================================
//	CFirmwareThread
//============================================================================
	private class CFirmwareThread extends CTaskThread {
		/**
		 * Set by each subclass constructor before the thread starts. openFile uses it.
		 */
		protected CFirmwareFile mFile;

		/**
		 * Failure builds a three-part message: generic text, the file name, then a reason from the
		 * error code. Codes outside the three listed get only the first two parts.
		 */
		protected boolean openFile() {
			boolean Result = true;
			// The page size is set before open so each page the file yields matches one flash
			// block.
			mFile.setMemPageSize(mModelParams.flashBlockSize);
			if (!mFile.open()) {
				String S = CGeneral.getResString(R.string.str_error_opening_file_failed) + "\n" + mFile.mFileName + "\n";

				switch (mFile.getLastErrorCode()) {
					case CFirmwareFile.ERROR_CODE_NO_FILE:
						S += CGeneral.getResString(R.string.str_error_no_file);
						break;
					case CFirmwareFile.ERROR_CODE_FILE_CORRUPTED:
						S += CGeneral.getResString(R.string.str_error_file_corrupted);
						break;
					case CFirmwareFile.ERROR_CODE_FILE_EMPTY:
						S += CGeneral.getResString(R.string.str_error_file_empty);
						break;
				}
				setErrorString(S);
				return false;
			}

			return Result;
		}
	}

//============================================================================
//	CDownloadThread
//============================================================================
	private class CDownloadThread extends CTaskThread {
		private CDownloadThread() {
		}

		/**
		 * Order: create the output hex file, connect, start the SWIM session, refuse protected
		 * chips, read block by block into the file, then close it and exit. Every failure closes
		 * the file first.
		 */
		@Override
		public int makeTask() {
			int Res = 0;
			super.makeTask();
			CDownloadSettings downloadSettings = CDownloadSettings.getInstance();
			String fileName = downloadSettings.getFilePath();
			mTaskCaption = CGeneral.getResString(R.string.menu_cap_download_flash_to_file);
			String S = "Downloading flash memory to file " + fileName;
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);

			CHexFile hexFile = new CHexFile(fileName);
			hexFile.setMemPageSize(mModelParams.flashBlockSize);
			// The file is created before touching the probe, so a bad path fails without opening a
			// SWIM session.
			if (!hexFile.rewrite()) {
				setErrorString(hexFile.getLastErrorStr());
				return 1;
			}

			mStage.Max = 2;
			mStage.NextStage(CGeneral.getResString(R.string.str_stage_connecting_to_cpu), 1);
			updateStage(mStage);
			if (!connectToCpu()) {
				hexFile.close();
				return 1;
			}

			if (!swimInitSession()) {
				setErrorString(CGeneral.getResString(R.string.str_error_swim_init_session_failed));
				hexFile.close();
				return 1;
			}

			boolean Result = true;
			if (checkReadProtection()) {
				setErrorString("Read out protection is set");
				Result = false;
				hexFile.close();
				swimExit();
				return 1;
			}

			// The end address is excluded, because the size is To minus From. From 0x8000 to
			// 0x8100 reads 256 bytes.
			long startAddress = CStm8Const.FLASH_BASE;
			long memSize = mModelParams.flashSize;
			if (!downloadSettings.isFullMemory()) {
				startAddress = downloadSettings.getAddressFrom();
				memSize = downloadSettings.getAddressTo() - downloadSettings.getAddressFrom();
			}
			int blockSize = mModelParams.flashBlockSize;
			// A partial tail adds one more block. For example, 272 bytes with 64-byte blocks gives
			// 4 full blocks plus 1 of 16 bytes, so blockNumber is 5 and lastBlockSize is 16.
			int blockNumber = (int) (memSize / blockSize);
			boolean differentLastBlockSize = (memSize % blockSize) != 0;
			int lastBlockSize = blockSize;
			if (differentLastBlockSize) {
				blockNumber++;
				lastBlockSize = (int) (memSize % blockSize);
			}
			mStage.NextStage(CGeneral.getResString(R.string.str_stage_downloading), blockNumber);
			updateStage(mStage);
			logStr("chunkNumber = " + Integer.toString(blockNumber), CAdapter.LOG_LEVEL_GENERAL);
			long chunkAddress = startAddress;
			int chunkSize = blockSize;
			// Sized for a full block. swimReadMemBlock rounds a short last chunk up to 4 bytes,
			// and that rounded size must still fit in blockSize.
			byte[] dataBuf = new byte[chunkSize];
			for (int i = 0; i < blockNumber; i++) {
				if (i == blockNumber -1) {
					chunkSize = lastBlockSize;
				}
				if (!swimReadMemBlock((int) chunkAddress, dataBuf, chunkSize)) {
					S = String.format("Read memory failed by address 0x%08X", chunkAddress);
					setErrorString(S);
					Result = false;
					break;
				}
				// Only chunkSize bytes go to the file, not the rounded read length.
				hexFile.writeData((int) chunkAddress, dataBuf, chunkSize);
				chunkAddress += chunkSize;
				updateProgress(i);
				reloadWatchDog();
			}
			// The finish message is shown even on failure. There it stays empty and the error
			// string carries the reason.
			mShowFinishMessage = true;
			if (Result) mFinishMessage = CGeneral.getResString(R.string.str_result_download_good);
			hexFile.close();

			swimExit();
			if (!Result) Res = 1;

			return Res;
		}
	}

//============================================================================
//	CCompareThread
//============================================================================
	private class CCompareThread extends CFirmwareThread {
		/**
		 * super() runs the CTaskThread constructor, which picks up the selected CPU model.
		 */
		public CCompareThread(CFirmwareFile file) {
			super();
			mFile = file;
		}

		/**
		 * Connects, checks protection, opens the file, then reads each file page back from the
		 * chip and compares it byte by byte. The first mismatch ends the task with a message
		 * showing the 4-byte group from both sources.
		 */
		@Override
		public int makeTask() {
			mTaskCaption = CGeneral.getResString(R.string.menu_cap_compare);
			int Res = 0;

			String S = "Start compare";
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);

			printCpuModel();
			printFlashBlockSize();

			mStage.Max = 2;
			mStage.NextStage(CGeneral.getResString(R.string.str_stage_connecting_to_cpu), 1);
			updateStage(mStage);
			if (!connectToCpu()) {
				return 1;
			}

			// Only here does a failed session start still run swimExit before returning.
			if (!swimInitSession()) {
				setErrorString(CGeneral.getResString(R.string.str_error_swim_init_session_failed));
				swimExit();
				return 1;
			}

			if (checkReadProtection()) {
				setErrorString("Read out protection is set");
				return 1;
			}

			// The file is opened after connecting, so a bad file is reported after the SWIM
			// session has started.
			if (!openFile()) {
				Res = 1;
			} else {
				boolean Failed = false;

				mStage.NextStage(CGeneral.getResString(R.string.str_stage_read_compare), mFile.getPageCount());
				updateStage(mStage);

				int blocksize = mModelParams.flashBlockSize;
				byte[] dataBuf = new byte[blocksize];
				int blockCount = 0;
				// Pages come from the file, not the flash map. Addresses the file does not cover
				// are never compared.
				for (int i = 0; i < mFile.getPageCount(); i++) {
					updateProgress(i);
					CMemPage page = mFile.getPage(i);
					S = String.format("FlashBlock. address = 0x%1$06X", page.Address);
					logStr(S, CAdapter.LOG_LEVEL_GENERAL);
					blockCount++;
					// page.Length is rounded up to 4 inside the read, so dataBuf must fit the
					// rounded size.
					Failed = !swimReadMemBlock(page.Address, dataBuf, page.Length);
					if (Failed) {
						S = String.format("Read memory failed by address 0x%08X", page.Address);
						setErrorString(S);
						break;
					}

					Failed = false;
					for (int w = 0; w < page.Length; w++) {
						if (dataBuf[w] != page.Data[w]) {
							// The mismatch index is aligned down to a 4-byte group. For example, w
							// = 6 gives offset 4, and bytes 4 to 7 of the file and of the flash
							// are printed.
							int offset = w - w % 4;
							w = offset;
							mFinishMessage = CGeneral.getResString(R.string.str_result_compare_failed) + " 0x" + YarConverter.DWordToHex(page.Address + offset) + "\n";
							String s1 = "";
							String s2 = "";
							for (int b = offset; b < offset + 4; b++) {
								s1 += " " + YarConverter.ByteToHex(page.Data[b]);
								s2 += " " + YarConverter.ByteToHex(dataBuf[b]);
							}
							mFinishMessage += "in file:  " + s1 + "\n";
							mFinishMessage += "in flash: " + s2 + "\n";
							logStr(mFinishMessage, CAdapter.LOG_LEVEL_GENERAL);
							Failed = true;
							break;
						}
					}
					if (Failed) break;
				}

				// A file with no pages counts as failure, so an empty compare never reports
				// success.
				if (!Failed && blockCount == 0) {
					setErrorString(CGeneral.getResString(R.string.str_result_data_in_hex_file_not_found));
					Failed = true;
				}

				swimExit();

				if (Failed) {
					Res = 1;
				} else {
					mFinishMessage = CGeneral.getResString(R.string.str_result_compare_good);
				}
				mShowFinishMessage = true;
			}

			return Res;
		}
	}

//============================================================================
//	CLoadThread
//============================================================================
	private class CLoadThread extends CFirmwareThread {
		/**
		 * Read when the thread is built, so its setting choices stay fixed for the whole write.
		 */
		private CWriteFlashSettings mWriteFlashSettings =
				CWriteFlashSettings.getInstance();

		public CLoadThread(CFirmwareFile file) {
			super();
			mId = TASK_ID_WRITE;
			mFile = file;
		}

		/**
		 * Adds the model ID on top of the show-message flag from CTaskThread.
		 */
		@Override
		protected void addPostTaskExtra(Intent i) {
			super.addPostTaskExtra(i);
			i.putExtra(CAdapter.EXTRA_CPU_ID, mModel.getId());
		}

		/**
		 * Opens the file, connects, handles readout protection by the settings, unlocks flash,
		 * writes each page by memory region, optionally sets protection again, then exits SWIM.
		 */
		@Override
		public int makeTask() {
			int Res = 0;

			mTaskCaption = CGeneral.getResString(R.string.btcap_send);
			String S = "Start write program";
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
			logStr(mFile.getInfo(), CAdapter.LOG_LEVEL_GENERAL);
			S = "settings: " + mWriteFlashSettings.getString();
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
			mShowFinishMessage = true;

			printCpuModel();
			printFlashBlockSize();

			// The file is checked before touching the probe, so a bad file fails without
			// connecting.
			if (!openFile()) return 1;

			// Connect and write are two stage calls. Each enabled protection option adds one more,
			// so both options give Max = 5.
			int stageCount = 3;
			if (mWriteFlashSettings.getUnsetReadoutProtection()) stageCount++;
			if (mWriteFlashSettings.getSetReadoutProtection()) stageCount++;
			mStage.Max = stageCount;
			mStage.NextStage("Connecting to CPU", 1);
			updateStage(mStage);
			if (!connectToCpu()) {
				return 1;
			}

			if (!swimInitSession()) {
				setErrorString(CGeneral.getResString(R.string.str_error_swim_init_session_failed));
				return 1;
			}

			logStr("", CAdapter.LOG_LEVEL_GENERAL);

			boolean unlockRes = false;
			// A protected chip goes on only if removal is enabled, succeeds and a second check
			// reads off. Any other path sets an error and exits SWIM with failure.
			if (checkReadProtection()) {
				if (mWriteFlashSettings.getUnsetReadoutProtection()) {
					mStage.NextStage("Remove readout protection", 1);
					updateStage(mStage);
					logStr("try to unset readout protection", CAdapter.LOG_LEVEL_GENERAL);
					if (unsetReadoutProtect()) {
						if (checkReadProtection()) {
							logError("Readout protection is not removed");
						} else {
							unlockRes = true;
						}
					} else {
						setErrorString("Readout protection unsetting is failed");
					}
				} else {
					setErrorString("Read out protection is set");
				}
				if (!unlockRes) {
					swimExit();
					return 1;
				}
			} else {
				// The skip stage keeps stage numbers in step with Max, which counted this option.
				if (mWriteFlashSettings.getUnsetReadoutProtection()) {
					mStage.NextStage("Skip remove readout protection", 1);
					updateStage(mStage);
				}
			}

			// The same two-step start (a zero write to CLK_CKDIVR, then a status read) comes
			// before flash work in the option-byte and erase tasks too.
			swimWriteByte(CStm8Const.REG_CLK_CKDIVR, (byte) 0);
			swimReadByte(mRegAdr.FLASH_IAPSR);

			boolean Failed = false;
			mStage.NextStage(CGeneral.getResString(R.string.str_stage_writing), mFile.getPageCount());
			updateStage(mStage);

			S = "Unlocking flash";
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);

			// Flash is unlocked once for the whole loop. writePageFlash does not unlock per page,
			// while writePageEEPROM unlocks the data area itself.
			if (!unlockFlashIf()) {
				setErrorString(CGeneral.getResString(R.string.str_error_flash_unlock_failed));
				return 1;
			}

			swimReadByte(mRegAdr.FLASH_IAPSR);

			S = "\nstart Flash writing";
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
			for (int i = 0; i < mFile.getPageCount(); i++) {
				updateProgress(i);
				CMemPage page = mFile.getPage(i);

				// The region type is looked up per page address, so a file mixing flash, RAM and
				// EEPROM data routes each page to its own writer.
				int RegionType = mModel.getRegionTypeByAddress(page.Address);
				S = String.format("writeBlock. %s. addr 0x%04X, len 0x%02X",
						CStm8Const.regionTypeToStr(RegionType), page.Address, page.Length);
				logStr(S, CAdapter.LOG_LEVEL_GENERAL);
				switch (RegionType) {
					case CStm8Const.REGION_TYPE_FLASH :
						Failed = !writePageFlash(page);
						break;
					case CStm8Const.REGION_TYPE_RAM :
						Failed = !writePageRAM(page);
						break;
					case CStm8Const.REGION_TYPE_EEPROM_DATA :
						Failed = !writePageEEPROM(page);
						break;
					// An unknown region is skipped with a warning and does not fail the task.
					default :
						logStr("WARNING! Unknown memory region!\n" +
								"Skip writing the block", CAdapter.LOG_LEVEL_GENERAL);
						Failed = false;
				}

				if (Failed) {
					Res = 1;
					break;
				}
			}

			// Runs even when a page failed, because a failure only breaks the page loop. Its
			// outcome is checked only by a warning, so Res is unchanged.
			if (mWriteFlashSettings.getSetReadoutProtection()) {
				mStage.NextStage(CGeneral.getResString(R.string.str_stage_set_readout_protection), 1);
				updateStage(mStage);
				setReadoutProtection();
				if (!checkReadProtection()) {
					logStr("WARNING! Readout protection is not set", CAdapter.LOG_LEVEL_GENERAL);
				}
			}

			swimExit();

			return Res;
		}

		/**
		 * Needs flash already unlocked by the caller. A failure whose status showed write
		 * protection adds that note to the error string.
		 */
		protected boolean writePageFlash(CMemPage page) {
			boolean Result = false;

			setStandardBlockProgramming();
			swimWriteMemBlock(page.Address, page.Data, page.Length);
			Result = checkEndOfProgramming(5, 1);

			if (!Result) {
				String S = String.format("Flash block writing by address 0x%08X is failed", page.Address);
				if (isWriteProtectionError()) S += "\n" + "Write protection error";
				setErrorString(S);
			}
			return Result;
		}

		/**
		 * Writes without an end-of-programming wait and always returns true.
		 */
		protected boolean writePageRAM(CMemPage page) {
			boolean Result = false;

			swimWriteMemBlock(page.Address, page.Data, page.Length);

			Result = true;
			return Result;
		}

		protected boolean writePageOptionBytes(CMemPage page) {
			boolean Result = false;

			swimWriteMemBlock(page.Address, page.Data, page.Length);

			Result = true;
			return Result;
		}
	}

//============================================================================
//	CCheckBlankThread
//============================================================================
	private class CCheckBlankThread extends CTaskThread {
		private CCheckBlankThread() {
		}

		/**
		 * Blank here means every byte equals 0. It reads each flash block from FLASH_BASE and
		 * stops at the first read failure or the first nonzero byte, and either one makes the task
		 * fail.
		 */
		@Override
		public int makeTask() {
			int Res = 0;
			mTaskCaption = CGeneral.getResString(R.string.menu_cap_check_blank);
			String S = "Start check for blank";
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);

			printCpuModel();
			printFlashSize();
			printFlashBlockSize();

			mStage.Max = 2;
			mStage.NextStage(CGeneral.getResString(R.string.str_stage_connecting_to_cpu), 1);
			updateStage(mStage);
			if (!connectToCpu()) {
				return 1;
			}

			if (!swimInitSession()) {
				setErrorString(CGeneral.getResString(R.string.str_error_swim_init_session_failed));
				return 1;
			}

			boolean Result = false;
			if (checkReadProtection()) {
				setErrorString("Read out protection is set");
				Result = false;
				swimExit();
				return 1;
			}

			// The stage maximum is the block count, matching the progress reported after each
			// blank block.
			mStage.NextStage(CGeneral.getResString(R.string.str_stage_read_compare), mModelParams.flashBlockCount);
			updateStage(mStage);
			int blocksize = mModelParams.flashBlockSize;
			byte[] dataBuf = new byte[blocksize];
			int address = CStm8Const.FLASH_BASE;
			for (int i = 0; i < mModelParams.flashBlockCount; i++) {
				// Result means "read failed" here. It is reused below to mean "non-blank found",
				// and either case ends with Res 1.
				Result = !swimReadMemBlock(address, dataBuf, mModelParams.flashBlockSize);
				if (Result) {
					setErrorString(String.format("Read memory failed by address 0x%08X", address));
					break;
				}

				// Result is set when a non-blank byte is found
				Result = false;
				for (int w = 0; w < mModelParams.flashBlockSize; w++) {
					if (dataBuf[w] != 0) {
						// Aligns down to a 4-byte group. A nonzero byte at index 9 gives offset 8,
						// so the message shows address + 8 and bytes 8 to 11.
						int offset = w - w % 4;
						w = offset;
						mFinishMessage = CGeneral.getResString(R.string.str_result_check_blank_failed) + String.format(" 0x%1$06X\n", address + offset);
						String s2 = "";
						for (int b = offset; b < offset + 4; b++) {
							String h = YarConverter.ByteToHex(dataBuf[b]);
							s2 += " " + h;
						}
						mFinishMessage += "in flash: " + s2 + "\n";
						logStr(mFinishMessage, CAdapter.LOG_LEVEL_GENERAL);
						Result = true;
						break;
					}
				}
				if (Result) {
					break;
				} else {
					address += mModelParams.flashBlockSize;
					updateProgress(i);
					reloadWatchDog();
				}
			}

			swimExit();

			mShowFinishMessage = true;

			if (Result) {
				Res = 1;
			} else {
				mFinishMessage = CGeneral.getResString(R.string.str_result_check_blank_good);
			}

			return Res;
		}
	}

//============================================================================
//	CEepromCheckBlankThread
//============================================================================
	private class CEepromCheckBlankThread extends CTaskThread {
		private CEepromCheckBlankThread() {
		}

		/**
		 * Same scan as CCheckBlankThread but over the EEPROM range from the model, in fixed
		 * 64-byte blocks.
		 */
		@Override
		public int makeTask() {
			int Res = 0;
			mTaskCaption = CGeneral.getResString(R.string.menu_cap_eeprom_check_blank);
			String S = "Start check eeprom data for blank";
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);

			printCpuModel();
			printEepromInfo();

			mStage.Max = 2;
			mStage.NextStage(CGeneral.getResString(R.string.str_stage_connecting_to_cpu), 1);
			updateStage(mStage);
			if (!connectToCpu()) {
				return 1;
			}

			if (!swimInitSession()) {
				setErrorString(CGeneral.getResString(R.string.str_error_swim_init_session_failed));
				return 1;
			}

			boolean Result = false;

			if (checkReadProtection()) {
				setErrorString("Read out protection is set");
				Result = false;
				swimExit();
				return 1;
			}

			int blockSize = 64;
			// Integer division: a 1024-byte EEPROM gives 16 blocks. Bytes beyond the last whole
			// 64-byte block are not read.
			int blockCount = mModel.getEepromSize() / blockSize;
			mStage.NextStage(CGeneral.getResString(R.string.str_stage_read_compare), blockCount);
			updateStage(mStage);
			byte[] dataBuf = new byte[blockSize];
			int address = mModel.getBaseAddressEeprom();
			for (int i = 0; i < blockCount; i++) {
				S = String.format("Read block, address 0x%06X, size 0x%02X", address, blockSize);
				logStr(S, CAdapter.LOG_LEVEL_GENERAL);
				Result = !swimReadMemBlock(address, dataBuf, dataBuf.length);
				if (Result) {
					setErrorString(String.format("Read memory failed by address 0x%08X", address));
					break;
				}

				// Result is set when a non-blank byte is found
				Result = false;
				for (int w = 0; w < blockSize; w++) {
					if (dataBuf[w] != 0) {
						int offset = w - w % 4;
						w = offset;
						mFinishMessage = CGeneral.getResString(R.string.str_result_check_blank_failed) + String.format(" 0x%1$06X\n", address + offset);
						String s2 = "";
						for (int b = offset; b < offset + 4; b++) {
							String h = YarConverter.ByteToHex(dataBuf[b]);
							s2 += " " + h;
						}
						mFinishMessage += "in eeprom: " + s2 + "\n";
						logStr(mFinishMessage, CAdapter.LOG_LEVEL_GENERAL);
						Result = true;
						break;
					}
				}
				if (Result) {
					break;
				} else {
					address += dataBuf.length;
					updateProgress(i);
					reloadWatchDog();
				}
			}

			swimExit();

			mShowFinishMessage = true;

			if (Result) {
				Res = 1;
			} else {
				mFinishMessage = CGeneral.getResString(R.string.str_result_check_eeprom_blank_good);
			}

			return Res;
		}

	}

//============================================================================
//	COptionBytesThread
//============================================================================
	private class COptionBytesThread extends CTaskThread {
		/**
		 * COptionBytes.getInstance is a shared singleton. Values read by COptionByteInitThread
		 * stay there for COptionByteSetThread to write later.
		 */
		protected COptionBytes mOptionBytes;
	}

//============================================================================
//	COptionByteInitThread
//============================================================================
	private class COptionByteInitThread extends COptionBytesThread {
		private COptionByteInitThread() {
		}

		/**
		 * Reads 32 bytes at 0x4800. Here, protection on STM8AF and STM8S is judged only by the
		 * complement pair at bytes 1 and 2. The field offsets (1, 3, 5, 7 for STM8AF/STM8S; 2, 8,
		 * 10 for STM8AL/STM8L) must match those written in setOptionBytes_S and setOptionBytes_L.
		 */
		public boolean readOptionBytes() {
			boolean Result = true;
			mOptionBytes = COptionBytes.getInstance();

			// The series is checked before any read. An unsupported series fails with a finish
			// message and no error string.
			boolean seriesSupported = false;
			switch (mModel.getSeries()) {
				case CStm8ModelFactory.SERIES_STM8AF:
				case CStm8ModelFactory.SERIES_STM8AL:
				case CStm8ModelFactory.SERIES_STM8L:
				case CStm8ModelFactory.SERIES_STM8S:
					seriesSupported = true;
					break;
			}

			if (!seriesSupported) {
				mFinishMessage = CGeneral.getResString(R.string.str_result_feature_not_supported_for_series);
				logError(mFinishMessage);
				return false;
			}

			mOptionBytes.setModel(mModel);

			byte[] ob = new byte[32];
			if (!swimReadMemBlock(CStm8Const.OPTION_BYTES_BASE, ob, ob.length)) {
				setErrorString(String.format("Read memory failed by address 0x%08X", CStm8Const.OPTION_BYTES_BASE));
				return false;
			}

			boolean rpEnabled = false;
			switch (mModel.getSeries()) {
				case CStm8ModelFactory.SERIES_STM8AF:
				case CStm8ModelFactory.SERIES_STM8S:
					rpEnabled = ob[1] != (byte) ~ob[2];
					break;
				case CStm8ModelFactory.SERIES_STM8AL:
				case CStm8ModelFactory.SERIES_STM8L:
					if (mModel.getLine() == CStm8ModelFactory.LINE_STM8LX01) {
						rpEnabled = ob[0] == (byte) 0xaa;
					} else {
						rpEnabled = ob[0] != (byte) 0xaa;
					}
					break;
			}
			mOptionBytes.setReadOutProtectionEnabled(rpEnabled);

			switch (mModel.getSeries()) {
				case CStm8ModelFactory.SERIES_STM8AF:
				case CStm8ModelFactory.SERIES_STM8S:
					// While protected, the STM8AF and STM8S fields are left as they were in
					// mOptionBytes.
					if (!rpEnabled) {
						mOptionBytes.setUBC(ob[1]);
						mOptionBytes.setAfr(ob[3]);
						mOptionBytes.setUserConfig(0, ob[5]);
						mOptionBytes.setUserConfig(1, ob[7]);
					}
					break;
				case CStm8ModelFactory.SERIES_STM8AL:
				case CStm8ModelFactory.SERIES_STM8L:
					// On these series the fields are read even while protected. Offset 10 is
					// skipped on LINE_STM8LX01.
					mOptionBytes.setUBC(ob[2]);
					mOptionBytes.setUserConfig(0, ob[8]);
					if (mModel.getLine() != CStm8ModelFactory.LINE_STM8LX01) {
						mOptionBytes.setBORData(ob[10]);
					}
					break;
			}

			return Result;
		}

		@Override
		public int makeTask() {
			// Starts at 1 so each early return reports failure. No readout-protection check runs
			// here, and mShowFinishMessage stays false.
			int Result = 1;
			mTaskCaption = CGeneral.getResString(R.string.str_option_byte_init);
			logStr("Start option bytes reading", CAdapter.LOG_LEVEL_GENERAL);

			printCpuModel();

			mStage.Max = 2;
			mStage.NextStage(CGeneral.getResString(R.string.str_stage_connecting_to_cpu), 1);
			updateStage(mStage);

			if (!connectToCpu()) {
				return Result;
			}

			if (!swimInitSession()) {
				setErrorString(CGeneral.getResString(R.string.str_error_swim_init_session_failed));
				return Result;
			}

			logStr("", CAdapter.LOG_LEVEL_GENERAL);
			// Same start as in the write and erase tasks, done before reading the option bytes.
			swimWriteByte(CStm8Const.REG_CLK_CKDIVR, (byte) 0);
			swimReadByte(mRegAdr.FLASH_IAPSR);

			mStage.NextStage(CGeneral.getResString(R.string.str_stage_option_bytes_reading), 1);
			updateStage(mStage);
			// Maps the boolean to the task convention: true gives 0, false gives 1.
			Result = readOptionBytes() ? 0 : 1;
			swimExit();

			return Result;
		}
	}

//============================================================================
//	COptionByteSetThread
//============================================================================
	private class COptionByteSetThread extends COptionBytesThread {
		private COptionByteSetThread() {
		}

		/**
		 * Steps run in order, and the first failing write returns false with earlier bytes already
		 * changed. Byte 0 is cleared first, then the pairs at offsets 1, 3, 5 and 7 from
		 * mOptionBytes and offset 9 with 0. Readout protection is written back last, only when
		 * enabled.
		 */
		public boolean setOptionBytes_S() {
			boolean Result = false;

			if (!unlockFlashIf()) {
				setErrorString(CGeneral.getResString(R.string.str_error_flash_unlock_failed));
				return Result;
			}

			logStr("Remove ROP", CAdapter.LOG_LEVEL_GENERAL);
			boolean setRes = false;
			for (int i = 0; i < 2; i++) {
				logStr("shot " + Integer.toString(i + 1), CAdapter.LOG_LEVEL_GENERAL);
				setRes = writeOptionByteSingleS(0, (byte) 0);
				if (setRes) {
					logStr("success", CAdapter.LOG_LEVEL_GENERAL);
					break;
				}
			}
			if (!setRes) {
				setErrorString("Readout protection removing is failed");
				return Result;
			}

			byte value;

			value = mOptionBytes.getUBC();
			// The byte is widened with its sign, so a UBC of 0xFF logs as -1.
			String S = "Set UBC, value " + Integer.toString(value);
			if (!writeOptionBytesCompPairS(1, mOptionBytes.getUBC(), S)) return Result;
			if (!writeOptionBytesCompPairS(3, mOptionBytes.getAfr(), "Set AFR")) return Result;
			logStr("Write user config", CAdapter.LOG_LEVEL_GENERAL);
			if (!writeOptionBytesCompPairS(5, mOptionBytes.getUserConfig(0), "Set Misc.option")) return Result;
			if (!writeOptionBytesCompPairS(7, mOptionBytes.getUserConfig(1), "Set clock option")) return Result;
			if (!writeOptionBytesCompPairS(9, (byte) 0, "Set HSECNT")) return Result;
			if (mOptionBytes.readOutProtectionEnabled) {
				if (!writeOptionByteSingleS(0, (byte) 0xaa)) return Result;
			}

			Result = true;
			return Result;
		}

		public boolean setOptionBytes_L() {
			boolean Result = false;

			if (!unlockFlashIf()) {
				setErrorString(CGeneral.getResString(R.string.str_error_flash_unlock_failed));
				return Result;
			}

			// Removal runs when exactly one of the two flags is true. Enabled with no change, or
			// disabled with a change, removes first; the other two combinations skip it.
			if (mOptionBytes.readOutProtectionEnabled ^ mOptionBytes.isROPChanged()) {
				logStr("Remove ROP", CAdapter.LOG_LEVEL_GENERAL);

				byte value;
				if (mModel.getLine() != CStm8ModelFactory.LINE_STM8LX01) {
					value = (byte) 0xaa;
				} else {
					value = 0;
				}
				boolean setRes = false;
				for (int i = 0; i < 2; i++) {
					logStr("shot " + Integer.toString(i + 1), CAdapter.LOG_LEVEL_GENERAL);
					setRes = writeOptionByteSingleL(0, value);
					if (setRes) {
						logStr("success", CAdapter.LOG_LEVEL_GENERAL);
						break;
					}
				}
				if (!setRes) {
					setErrorString("Readout protection removing is failed");
					return Result;
				}
			}

			byte value;

			value = mOptionBytes.getUBC();
			logStr("Set UBC, value " + Integer.toString(value), CAdapter.LOG_LEVEL_GENERAL);
			// Single bytes at offsets 2, 8 and 10 (10 not on LINE_STM8LX01), the same offsets
			// readOptionBytes reads.
			if (!writeOptionByteSingleL(2, mOptionBytes.getUBC())) return Result;

			logStr("Set Watchdog options", CAdapter.LOG_LEVEL_GENERAL);
			if (!writeOptionByteSingleL(8, mOptionBytes.getUserConfig(0))) return Result;

			if (mModel.getLine() != CStm8ModelFactory.LINE_STM8LX01) {
				logStr("Set BOR", CAdapter.LOG_LEVEL_GENERAL);
				if (!writeOptionByteSingleL(10, mOptionBytes.getBORData())) return Result;
			}

			// Written last, with the same line-dependent value as setReadoutProtection_L.
			if (mOptionBytes.readOutProtectionEnabled) {
				logStr("Set ROP", CAdapter.LOG_LEVEL_GENERAL);

				byte value2;
				if (mModel.getLine() != CStm8ModelFactory.LINE_STM8LX01) {
					value2 = 0;
				} else {
					value2 = (byte) 0xaa;
				}
				if (!writeOptionByteSingleL(0, value2)) return Result;
			}

			Result = true;
			return Result;
		}

		/**
		 * Unlocks the data area first, then hands off to the series path. An unsupported series
		 * returns false without an error string.
		 */
		public boolean setOptionBytes() {
			boolean Result = false;

			mOptionBytes = COptionBytes.getInstance();

			String S = "Option bytes writing";
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);

			if (!unlockDataIf()) {
				setErrorString(CGeneral.getResString(R.string.str_error_option_bytes_unlock_failed));
				return Result;
			}

			switch (mModel.getSeries()) {
				case CStm8ModelFactory.SERIES_STM8AF:
				case CStm8ModelFactory.SERIES_STM8S:
					Result = setOptionBytes_S();
					break;
				case CStm8ModelFactory.SERIES_STM8AL:
				case CStm8ModelFactory.SERIES_STM8L:
					Result = setOptionBytes_L();
					break;
			}

			if (Result) {
				S = "Writing is success";
				logStr(S, CAdapter.LOG_LEVEL_GENERAL);
			}

			return Result;
		}

		/**
		 * Writes straight from the shared COptionBytes values without a readout-protection check,
		 * since the series paths clear byte 0 themselves when needed.
		 */
		@Override
		public int makeTask() {
			int Result = 1;
			mTaskCaption = (CGeneral.getResString(R.string.str_option_byte_set));
			logStr("Start option bytes writing", CAdapter.LOG_LEVEL_GENERAL);

			printCpuModel();

			mStage.Max = 3;
			mStage.NextStage(CGeneral.getResString(R.string.str_stage_connecting_to_cpu), 1);
			updateStage(mStage);

			if (!connectToCpu()) {
				return 1;
			}

			if (!swimInitSession()) {
				setErrorString(CGeneral.getResString(R.string.str_error_swim_init_session_failed));
				return 1;
			}

			logStr("", CAdapter.LOG_LEVEL_GENERAL);
			swimWriteByte(CStm8Const.REG_CLK_CKDIVR, (byte) 0);
			swimReadByte(mRegAdr.FLASH_IAPSR);

			if (setOptionBytes()) {
				Result = 0;
			} else {
				Result = 1;
			}
			swimExit();

			return Result;
		}
	}

//============================================================================
//	CEraseThread
//============================================================================
	private class CEraseThread extends CTaskThread {
		private CEraseThread() {
		}

		/**
		 * Connects, refuses protected chips, then erases every flash block through massErase,
		 * which reports progress per block and stops at the first failed block.
		 */
		@Override
		public int makeTask() {
			super.makeTask();
			mTaskCaption = CGeneral.getResString(R.string.menu_cap_erase);
			String S = "Start erase";
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
			mShowFinishMessage = true;

			printCpuModel();
			printFlashSize();
			printFlashBlockSize();

			mStage.Max = 2;
			mStage.NextStage("Connecting to CPU", 1);
			updateStage(mStage);

			if (!connectToCpu()) {
				return 1;
			}

			if (!swimInitSession()) {
				setErrorString(CGeneral.getResString(R.string.str_error_swim_init_session_failed));
				return 1;
			}

			logStr("", CAdapter.LOG_LEVEL_GENERAL);

			if (checkReadProtection()) {
				setErrorString("Read out protection is set");
				swimExit();
				return 1;
			}

			swimWriteByte(CStm8Const.REG_CLK_CKDIVR, (byte) 0);
			swimReadByte(mRegAdr.FLASH_IAPSR);

			int blockNumber = mModelParams.flashBlockCount;
			mStage.NextStage(CGeneral.getResString(R.string.str_stage_erasing), blockNumber);
			updateStage(mStage);

			logStr("\nMass erase", CAdapter.LOG_LEVEL_GENERAL);
			// massErase unlocks the flash itself and sets the error string on failure. This line
			// only adds a log entry.
			boolean Failed = !massErase();

			if (Failed) {
				logError("Erase failed");
			}
			swimExit();

			return Failed ? 1 : 0;
		}
	}

//============================================================================
//	CEepromEraseThread
//============================================================================
	private class CEepromEraseThread extends CTaskThread {
		private CEepromEraseThread() {
		}

		/**
		 * Erases EEPROM by writing zero-filled pages of the model's page size. The count uses
		 * integer division, so any partial tail page is not written.
		 */
		@Override
		public int makeTask() {
			super.makeTask();
			mTaskCaption = CGeneral.getResString(R.string.menu_cap_eeprom_erase);
			String S = "Start erase";
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
			mShowFinishMessage = true;

			printCpuModel();
			printEepromInfo();

			mStage.Max = 2;
			mStage.NextStage("Connecting to CPU", 1);
			updateStage(mStage);

			if (!connectToCpu()) {
				return 1;
			}

			if (!swimInitSession()) {
				setErrorString(CGeneral.getResString(R.string.str_error_swim_init_session_failed));
				return 1;
			}

			logStr("", CAdapter.LOG_LEVEL_GENERAL);

			if (checkReadProtection()) {
				setErrorString("Read out protection is set");
				swimExit();
				return 1;
			}

			swimWriteByte(CStm8Const.REG_CLK_CKDIVR, (byte) 0);
			swimReadByte(mRegAdr.FLASH_IAPSR);

			// The page size comes from the model, unlike the fixed 64 bytes the EEPROM blank check
			// reads.
			int blockSize = mModel.getEepromPageSize();
			int blockNumber = mModel.getEepromSize() / blockSize;
			mStage.NextStage(CGeneral.getResString(R.string.str_stage_eeprom_erasing), blockNumber);
			updateStage(mStage);

			// Both areas are unlocked up front. writePageEEPROM also checks the data lock on each
			// page.
			if (!unlockFlashIf()) {
				setErrorString(CGeneral.getResString(R.string.str_error_flash_unlock_failed));
				return 1;
			}
			if (!unlockDataIf()) {
				setErrorString(CGeneral.getResString(R.string.str_error_eeprom_data_unlock_failed));
				return 1;
			}

			// erasing is writing zero-filled pages
			CMemPage page = new CMemPage(blockSize, (byte) 0);
			page.Address = mModel.getBaseAddressEeprom();
			for (int i = 0; i < blockNumber; i++) {
				S = String.format("Erase block, address 0x%06X, size 0x%02X", page.Address, page.Length);
				logStr(S, CAdapter.LOG_LEVEL_GENERAL);
				// The first failing page ends the task. Pages before it stay zeroed.
				if (!writePageEEPROM(page)) {
					return 1;
				}
				// One page object is reused. Only its address moves, by one page size per step.
				page.Address += blockSize;
			}

			swimExit();

			return 0;
		}
	}

//============================================================================
//	CRemoveReadoutProtectionThread
//============================================================================
	private class CRemoveReadoutProtectionThread extends CTaskThread {
		public CRemoveReadoutProtectionThread() {
			mId = TASK_ID_REMOVE_READOUT_PROTECTION;
		}

		/**
		 * Runs the removal even when the first check says protection is off, with only a warning.
		 * Success needs unsetReadoutProtect to succeed and a fresh check to read off.
		 */
		@Override
		public int makeTask() {
			super.makeTask();
			mTaskCaption = CGeneral.getResString(R.string.task_cap_remove_readout_protect);
			String S = "Start removing readout protection";
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
			mShowFinishMessage = true;

			printCpuModel();

			mStage.Max = 3;
			mStage.NextStage("Connecting to CPU", 1);
			updateStage(mStage);

			if (!connectToCpu()) {
				return 1;
			}

			if (!swimInitSession()) {
				setErrorString(CGeneral.getResString(R.string.str_error_swim_init_session_failed));
				return 1;
			}

			logStr("", CAdapter.LOG_LEVEL_GENERAL);
			mStage.NextStage(CGeneral.getResString(R.string.str_stage_set_readout_protection), 1);
			updateStage(mStage);

			if (!checkReadProtection()) {
				logStr("WARNING! Readout protection is not set", CAdapter.LOG_LEVEL_GENERAL);
			}

			if (unsetReadoutProtect()) {
				mStage.NextStage(CGeneral.getResString(R.string.str_stage_remove_readout_protection_check), 1);
				updateStage(mStage);

				if (!checkReadProtection()) {
					logStr("success", CAdapter.LOG_LEVEL_GENERAL);
					swimExit();
					return 0;
				} else {
					logError("Readout protection is not removed");
				}
			}

			swimExit();

			return 1;
		}
	}

//============================================================================
//	CSetReadoutProtectionThread
//============================================================================
	private class CSetReadoutProtectionThread extends COptionBytesThread {
		public CSetReadoutProtectionThread() {
			mId = TASK_ID_SET_READOUT_PROTECTION;
		}

		/**
		 * Refuses a chip that is already protected. Otherwise it sets protection and succeeds only
		 * when a fresh check reads on. Every path after the session starts ends with swimExit.
		 */
		@Override
		public int makeTask() {
			super.makeTask();
			mTaskCaption = CGeneral.getResString(R.string.task_cap_set_readout_protect);
			String S = "Start setting readout protection";
			logStr(S, CAdapter.LOG_LEVEL_GENERAL);
			mShowFinishMessage = true;

			printCpuModel();

			mStage.Max = 3;
			mStage.NextStage("Connecting to CPU", 1);
			updateStage(mStage);

			if (!connectToCpu()) {
				return 1;
			}

			if (!swimInitSession()) {
				setErrorString(CGeneral.getResString(R.string.str_error_swim_init_session_failed));
				return 1;
			}

			logStr("", CAdapter.LOG_LEVEL_GENERAL);
			mStage.NextStage(CGeneral.getResString(R.string.str_stage_set_readout_protection), 1);
			updateStage(mStage);

			// Being protected already counts as failure: the error is set and the task returns 1.
			if (checkReadProtection()) {
				setErrorString("Readout protection is set already");
			} else {
				if (setReadoutProtection()) {
					mStage.NextStage(CGeneral.getResString(R.string.str_stage_set_readout_protection_check), 1);
					updateStage(mStage);

					if (checkReadProtection()) {
						logStr("success", CAdapter.LOG_LEVEL_GENERAL);
						swimExit();
						return 0;
					} else {
						logError("Readout protection is not set");
					}
				}
			}

			swimExit();
			return 1;
		}
	}
}
