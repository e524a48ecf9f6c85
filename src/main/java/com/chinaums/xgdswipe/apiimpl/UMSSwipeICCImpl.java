/*
 * Drives a card-reading payment terminal through a bound service engine. Most public calls check
 * for a delegate and a login id, call the engine, and post the outcome to the static delegate on
 * the main looper, usually through a small task object. The singleton constructor binds the
 * service. startBluetooth logs in and collects the reader, CPU-card, EMV and printer handles.
 * checkCard then leads to startCardCheck, which fills the order and key fields that buildIcData
 * and sendOnlineProcessResult later read. All results gather in resultMap until the next checkCard
 * or confirmTransaction clears it.
 */
package com.chinaums.xgdswipe.apiimpl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.api.UMSSwipeBasicDelegate;
import com.chinaums.umsswipe.api.UMSSwipeICC4U;
import com.chinaums.umsswipe.api.UMSSwipeICCDelegate;
import com.chinaums.xgdswipe.printapi.OnBitmapListener;
import com.chinaums.xgdswipe.printapi.PrinterAPI;
import com.chinaums.swipe.util.AidParser;
import com.chinaums.swipe.util.ChecKCardKeyword;
import com.chinaums.swipe.util.HexCodec;
import com.chinaums.swipe.util.LogUtil;
import com.chinaums.swipe.util.RidParser;
import com.chinaums.swipe.util.SwipeUtil;
import com.chinaums.swipe.util.TempFileHelper;
import com.chinaums.swipe.util.XGDApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class UMSSwipeICCImpl
        implements UMSSwipeICC4U {

    /**
     * Shared by every instance through the static field. isDeviceConnected treats a null delegate
     * as "not connected" and returns false without posting anything, so most calls do nothing
     * until setUMSSwipeDelegate has run.
     */
    static UMSSwipeICCDelegate delegate;
    /**
     * Counts replays of a saved card check in startCardCheck. It starts at 1 and each replay adds
     * one while it is still at most 3, so replays run at 1, 2 and 3. The fourth check resets it to
     * 1 and deletes the saved file. confirmTransaction also resets it.
     */
    private static int retryCount = 1;
    /**
     * Holds "true" or "false" for the last login result code (0 gives "true"), and stays empty
     * before any login. getDeviceInfo reports it for both isAIDLoaded and isRIDLoaded.
     */
    private static String loginResult = "";
    private static UMSSwipeICCImpl instance = null;
    com.ums.upos.uapi.device.reader.icc.b iccListener;
    com.ums.upos.uapi.engine.a deviceEngine;
    com.ums.upos.uapi.emv.e emvHandler;
    /**
     * Reader handle from engine index 1. startCardCheck searches it with iccListener, and it backs
     * cpuHandler1 for power and APDU calls.
     */
    com.ums.upos.uapi.device.reader.icc.a iccReader1;
    /**
     * Reader handle from engine index 7. Only the default branch of startCardCheck searches it,
     * using rfListener.
     */
    com.ums.upos.uapi.device.reader.icc.a iccReader2;
    /**
     * Set in startBluetooth. powerOnIcc and powerOffIcc recreate it from iccReader1 if it is still
     * null; sendApdu uses it as it is.
     */
    private com.ums.upos.uapi.card.cpu.c cpuHandler1;
    private com.ums.upos.uapi.card.cpu.c cpuHandler2;
    com.ums.upos.uapi.device.printer.b printer;
    /**
     * Written only by powerOnIcc. None of the methods here read it.
     */
    private UMSSwipeBasic.ICCardType iccCardType;
    WebView webView;
    /**
     * Print state set by printInfo: the requested page count, the HTML split into pages, and the
     * page index, which is reset to 0 before page 0 is rendered.
     */
    int printPageCount;
    List<String> htmlPages;
    int currentPage;
    UMSSwipeBasic.PbocOption pbocOption;
    UMSSwipeBasic.TransactionType transactionType;
    private final String logTag = "UMSSwipeICCImpl";
    private Context context;
    /**
     * Reused by getApiVersion, getDeviceInfo, getKsn and authenticateDevice. Each overwrites it,
     * and getKsn stores the pinpad KSN bundle here rather than device info.
     */
    private Bundle deviceInfoBundle;
    /**
     * Defaults of 384 by 600 go to the printer template in the constructor and to createWebView
     * for the off-screen page view.
     */
    private int printWidth;
    private int printHeight;
    /**
     * Read from the "pinPadType" entry in startCardCheck (0 when absent). requestPIN reuses it, so
     * a PIN request follows the pad type of the last card check.
     */
    int pinPadType;
    com.ums.upos.uapi.device.pinpad.c pinPad;
    /**
     * Counts consecutive login results of 1 in startBluetooth. More than 10 stops the retry loop,
     * and any success resets it to 0.
     */
    private int loginOvertimes;
    private ServiceConnection serviceConnection;
    /**
     * Order fields filled by startCardCheck. They persist across calls and are reused by
     * buildIcData, so a later transaction that fails early can leave older values in place.
     */
    String orderId;
    String orderIdHex;
    String trackRandom;
    String payKey;
    String timestamp;
    String defaultSerial;
    String defaultMerchantId;
    String defaultTerminalId;
    String trackKsn;
    String pbocKsn;
    String pinKsn;
    String deviceId;
    String deviceIdSuffix;
    String mobileData;
    /**
     * Set to false once by the constructor; no other method here touches it.
     */
    boolean isBusy;
    boolean isNeedPIN;
    /**
     * Parsed from the AMOUNT entry, except for GET_TRACK2 checks, which keep the previous value.
     */
    int amount;
    /**
     * Collects the outputs of one transaction (orderId, authData, deviceId, the three KSNs,
     * icData, mark, PAN, encTrack2Ex, reversalData). checkCard and confirmTransaction clear it.
     * Being a Hashtable, putting a null value throws NullPointerException.
     */
    Hashtable<String, String> resultMap;
    com.ums.upos.uapi.device.reader.icc.b rfListener;
    com.ums.upos.uapi.device.cashbox.c cashBoxListener;
    com.ums.upos.uapi.emv.f emvListener;
    com.ums.upos.uapi.device.reader.mag.d magCardListener;
    com.ums.upos.uapi.device.pinpad.b pinPadListener;

    PrinterAPI printerApi;
    OnBitmapListener bitmapListener;

    TempFileHelper tempFileHelper;
    com.ums.upos.uapi.device.printer.a printerListener;

    /**
     * Static bridge into the private startCardCheck, so other classes in the package can start the
     * check with the stored arguments.
     */
    static void runCardCheck(UMSSwipeICCImpl impl, UMSSwipeBasic.PbocOption option,
                             UMSSwipeBasic.TransactionType type, Hashtable hashtable) {
        impl.startCardCheck(option, type, hashtable);
    }

    /**
     * Static bridge to handleException for the helper classes in the package.
     */
    static void reportException(UMSSwipeICCImpl impl, Throwable ex) {
        impl.handleException(ex);
    }

    /**
     * Private, so getInstance is the only way in. Each listener and task gets this instance, which
     * is how device callbacks reach the shared fields. The service bind starts before printerApi
     * and tempFileHelper are created.
     */
    private UMSSwipeICCImpl(Context context1) {
        printWidth = 384;
        printHeight = 600;
        pinPadType = 0;
        pinPad = null;
        loginOvertimes = 0;
        serviceConnection = new EngineServiceConnection(this);
        orderId = "";
        orderIdHex = "";
        trackRandom = "";
        payKey = "";
        timestamp = "";
        defaultSerial = "012345678912345";
        defaultMerchantId = "123456789123456";
        defaultTerminalId = "12345678";
        trackKsn = "";
        pbocKsn = "";
        pinKsn = "";
        deviceId = "";
        deviceIdSuffix = "";
        mobileData = "";
        isBusy = false;
        isNeedPIN = true;
        amount = 0;
        resultMap = new Hashtable<>();
        rfListener = new RfCardListener(this);
        iccListener = new IccCardListener(this);
        cashBoxListener = new CashBoxListener(this);
        emvListener = new EmvProcessListener(this);
        magCardListener = new MagCardReaderCallback(this);

        pinPadListener = new PinpadCallback(this);
        bitmapListener = new PrintBitmapListener(this);
        printerListener = new PrinterListener(this);
        context = context1;
        // A new instance never has an engine yet, so each singleton binds exactly once.
        if (deviceEngine == null) {
            // Android 5+ binds a service only by an explicit intent: the one installed for the action is named
            Intent uapi = new Intent("com.ums.upos.uservice");
            // If several services answer the action, the last one found is the one bound. If none
            // answer, the intent keeps only its action.
            for (android.content.pm.ResolveInfo found : context1.getPackageManager().queryIntentServices(uapi, 0)) {
                uapi.setClassName(found.serviceInfo.packageName, found.serviceInfo.name);
            }
            // Flag value 1 is Context.BIND_AUTO_CREATE, so the bind also creates the service if it
            // is not running.
            context1.bindService(uapi, serviceConnection, 1);
        }
        printerApi = PrinterTemplateImpl.getInstance(printWidth, printHeight);
        tempFileHelper = new TempFileHelper();
    }

    /**
     * ADD passes the parsed list to the EMV handler and reports a return of 0 as success through
     * notifyCardInserted. REMOVE and REMOVE_ALL report success without contacting the handler.
     * Other operations, or a missing login, produce no callback. A RemoteException here is only
     * logged and reported as false, unlike the single-string overload.
     */
    @Override
    public void updateAID(UMSSwipeBasic.Operation operation, List<String> lstAID) {
        if (isDeviceConnected()) {
            try {
                if (emvHandler == null) {
                    LogUtil.warn("UMSSwipeICCImpl", "emvHandler为null");
                    SwipeUtil.notifyCardInserted(delegate, false);
                } else if (operation == UMSSwipeBasic.Operation.ADD) {

                    try {
                        // Non-zero return codes all collapse to false; the code itself is not
                        // passed on.
                        int setResult = emvHandler.a(AidParser.parse(lstAID));
                        if (setResult == 0) {
                            SwipeUtil.notifyCardInserted(delegate, true);
                        } else {
                            SwipeUtil.notifyCardInserted(delegate, false);
                        }
                    } catch (RemoteException remoteexception) {
                        SwipeUtil.notifyCardInserted(delegate, false);
                        LogUtil.info("UMSSwipeICCImpl", remoteexception.toString(), remoteexception);
                    }

                } else if (operation == UMSSwipeBasic.Operation.REMOVE) {
                    SwipeUtil.notifyCardInserted(delegate, true);
                } else if (operation == UMSSwipeBasic.Operation.REMOVE_ALL) {
                    SwipeUtil.notifyCardInserted(delegate, true);
                }
            } catch (Exception exception) {
                handleException(exception);
            }
        }
    }

    @Override
    public void updateRID(UMSSwipeBasic.Operation operation, List<String> lstRID) {
        if (isDeviceConnected()) {
            try {
                if (emvHandler == null) {
                    LogUtil.warn("UMSSwipeICCImpl", "emvHandler为null");
                    SwipeUtil.notifyCardRemoved(delegate, false);
                } else if (operation == UMSSwipeBasic.Operation.ADD) {
                    try {
                        int deleteResult = emvHandler.b(RidParser.parse(lstRID));
                        if (deleteResult == 0) {
                            SwipeUtil.notifyCardRemoved(delegate, true);
                        } else {
                            SwipeUtil.notifyCardRemoved(delegate, false);
                        }
                    } catch (RemoteException remoteexception) {
                        handleException(remoteexception);
                    }
                } else if (operation == UMSSwipeBasic.Operation.REMOVE) {
                    SwipeUtil.notifyCardRemoved(delegate, true);
                } else if (operation == UMSSwipeBasic.Operation.REMOVE_ALL) {
                    SwipeUtil.notifyCardRemoved(delegate, true);
                }
            } catch (Exception exception) {
                handleException(exception);
            }
        }
    }

    /**
     * Fetches the cash box driver and registers cashBoxListener on it; the string argument plays
     * no part. A RemoteException while fetching is only printed, leaves the driver null, and so
     * ends in error code b. A failed registration reports both the generic error and code d.
     */
    @Override
    public void openCashBox(String s) {
        if (isDeviceConnected()) {
            com.ums.upos.uapi.device.cashbox.b cashboxdriver = null;

            try {
                cashboxdriver = deviceEngine.l();
            } catch (RemoteException remoteexception) {
                remoteexception.printStackTrace();
            }
            LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("cashboxdriver = ").append(cashboxdriver).toString());
            if (cashboxdriver == null) {
                LogUtil.warn("UMSSwipeICCImpl", "cashboxdriver null");
                SwipeUtil.notifyErrorCode(delegate, com.ums.upos.uapi.device.cashbox.a.b);
            } else {
                try {
                    cashboxdriver.a(cashBoxListener);
                } catch (RemoteException remoteexception1) {
                    handleException(remoteexception1);
                    SwipeUtil.notifyErrorCode(delegate, com.ums.upos.uapi.device.cashbox.a.d);
                }
            }
        }
    }

    /**
     * Single-entry form of updateAID. ADD wraps the string in a one-element list, so it behaves
     * like the list overload with one AID, except that a RemoteException goes to handleException.
     */
    @Override
    public void updateAID(UMSSwipeBasic.Operation operation, String strAID) {
        if (isDeviceConnected()) {
            try {
                if (emvHandler == null) {
                    LogUtil.warn("UMSSwipeICCImpl", "emvHandler为null");
                    SwipeUtil.notifyCardInserted(delegate, false);
                } else if (operation == UMSSwipeBasic.Operation.ADD) {
                    List<String> lstAID = new ArrayList<String>();
                    lstAID.add(strAID);
                    try {
                        int setResult = emvHandler.a(AidParser.parse(lstAID));
                        if (setResult == 0) {
                            SwipeUtil.notifyCardInserted(delegate, true);
                        } else {
                            SwipeUtil.notifyCardInserted(delegate, false);
                        }
                    } catch (RemoteException remoteexception) {
                        handleException(remoteexception);
                    }
                } else if (operation == UMSSwipeBasic.Operation.REMOVE) {
                    SwipeUtil.notifyCardInserted(delegate, true);
                } else if (operation == UMSSwipeBasic.Operation.REMOVE_ALL) {
                    SwipeUtil.notifyCardInserted(delegate, true);
                }
            } catch (Exception exception) {
                handleException(exception);
            }
        }
    }

    /**
     * Single-entry form of updateRID. ADD wraps the string in a one-element list and calls the
     * handler's b method.
     */
    @Override
    public void updateRID(UMSSwipeBasic.Operation operation, String strRID) {
        if (isDeviceConnected()) {
            try {
                if (emvHandler == null) {
                    LogUtil.warn("UMSSwipeICCImpl", "emvHandler为null");
                    SwipeUtil.notifyCardRemoved(delegate, false);
                } else if (operation == UMSSwipeBasic.Operation.ADD) {
                    List<String> lstRID = new ArrayList<String>();
                    lstRID.add(strRID);
                    try {
                        int deleteResult = emvHandler.b(RidParser.parse(lstRID));
                        if (deleteResult == 0) {
                            SwipeUtil.notifyCardRemoved(delegate, true);
                        } else {
                            SwipeUtil.notifyCardRemoved(delegate, false);
                        }
                    } catch (RemoteException remoteexception) {
                        handleException(remoteexception);
                    }
                } else if (operation == UMSSwipeBasic.Operation.REMOVE) {
                    SwipeUtil.notifyCardRemoved(delegate, true);
                } else if (operation == UMSSwipeBasic.Operation.REMOVE_ALL) {
                    SwipeUtil.notifyCardRemoved(delegate, true);
                }
            } catch (Exception exception) {
                handleException(exception);
            }
        }
    }

    /**
     * Feeds the host response back into the EMV flow, without the login check the other calls
     * make. icData passes through pinPad.b with key type c and the pbocKsn entry, is unpadded, and
     * goes to the EMV handler as recvField55 bytes with rejCode and authCode. pinPad is set only
     * by startCardCheck or requestPIN, so calling this first throws NullPointerException, which
     * the outer catch reports.
     */
    @Override
    public void sendOnlineProcessResult(Hashtable<String, String> hashtable) {
        String pbocKSN;
        try {
            String rejectCode;
            String authCode;

            if (hashtable != null) {
                try {
                    pbocKSN = hashtable.get("pbocKsn");
                    String icDataStr = hashtable.get("icData");
                    authCode = hashtable.get("authCode");
                    rejectCode = hashtable.get("respCode");
                    LogUtil.info("UMSSwipeICCImpl",
                            (new StringBuilder()).append("pbocKsn = ").append(pbocKSN).append("\n").append("icData").
                                    append("=").append(icDataStr).append("\n").
                                    append("authCode").append("=").
                                    append(authCode).append("\n").
                                    append("respCode").append("=").
                                    append(rejectCode).toString());
                    String icData55 = pinPad.b(com.ums.upos.uapi.device.pinpad.a.c, pbocKSN, icDataStr);
                    icDataStr = SwipeUtil.unpadHexString(icData55);
                    LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("联机交易返回的解密后的55域数据：").append(icData55).toString());
                    LogUtil.info("UMSSwipeICCImpl",
                            (new StringBuilder()).append("联机交易返回的解密后的55域数据 unpadding：").append(icDataStr).toString());
                    // A missing or empty authCode becomes "8900" before it is forwarded.
                    if (authCode == null || "".equals(authCode)) {
                        authCode = "8900";
                    }
                    Bundle bundleOnlineResp = new Bundle();
                    bundleOnlineResp.putString("rejCode", rejectCode);
                    bundleOnlineResp.putString("authCode", authCode);
                    bundleOnlineResp.putByteArray("recvField55", HexCodec.hexToBytes(icDataStr));
                    emvHandler.a(0, bundleOnlineResp);
                } catch (RemoteException remoteexception) {
                    handleException(remoteexception);
                }
            } else {
                LogUtil.info("UMSSwipeICCImpl", "返回的onLine结果为null");
                (new Handler(Looper.getMainLooper())).post(new OnlineResultMissingTask(this));
            }
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    @Override
    public void powerOnIcc(UMSSwipeBasic.ICCardType type) {
        if (isDeviceConnected()) {
            try {
                iccCardType = type;
                byte[] atr;
                String atrStr;

                LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("上电卡类型 ：").append(type).toString());
                if (cpuHandler1 == null) {
                    cpuHandler1 = deviceEngine.a(iccReader1);
                }
                atr = new byte[128];
                try {
                    boolean result = cpuHandler1.a(atr);
                    if (result) {
                        atrStr = HexCodec.bytesToHex(atr);
                        (new Handler(Looper.getMainLooper())).post(new PowerOnIccTask(this, atrStr));
                    } else {
                        (new Handler(Looper.getMainLooper())).post(new PowerOnIccFailTask(this));
                    }
                } catch (RemoteException | NullPointerException ex) {
                    handleException(ex);
                    return;
                }
            } catch (Exception exception) {
                handleException(exception);
                return;
            }
        }
    }

    /**
     * Creates cpuHandler1 from iccReader1 if needed, calls its no-argument a(), and posts
     * PowerOffIccTask on success. Any exception goes to handleException instead of the task.
     */
    @Override
    public void powerOffIcc() {
        if (isDeviceConnected()) {
            try {
                if (cpuHandler1 == null) {
                    cpuHandler1 = deviceEngine.a(iccReader1);
                }
                cpuHandler1.a();
                (new Handler(Looper.getMainLooper())).post(new PowerOffIccTask(this));
            } catch (Exception exception) {
                handleException(exception);
            }
        }
    }

    /**
     * Parses a hex command: bytes 0 to 3 go to the four header setters. A 5-byte command passes
     * byte 4 to b(int). A longer one treats byte 4 as an unsigned length N and copies N data bytes
     * when the total is N+5; at N+6 it also passes the final byte to b(int). Any other length
     * sends the header only. strCApdu needs at least four bytes, or indexing fails before the
     * try's catch applies.
     */
    @Override
    public void sendApdu(String strCApdu, int apduLen) {
        if (isDeviceConnected()) {
            try {
                byte[] responseAPDU;
                StringBuilder builder;
                com.ums.upos.uapi.card.cpu.a commandAPDU;

                // Returns silently only when apduLen is both under 8 and odd, such as 7. An even
                // short value such as 6 still goes ahead, and apduLen is not compared with the
                // string itself.
                if (apduLen < 8 && apduLen % 2 != 0) {
                    return;
                }
                commandAPDU = new com.ums.upos.uapi.card.cpu.a();
                builder = new StringBuilder();
                builder.append(strCApdu);
                responseAPDU = HexCodec.hexToBytes(builder.toString());
                int iLength = responseAPDU.length;
                commandAPDU.d(responseAPDU[0]);
                commandAPDU.c(responseAPDU[1]);
                commandAPDU.a(responseAPDU[2]);
                commandAPDU.b(responseAPDU[3]);
                if (iLength == 5) {
                    commandAPDU.b((int) responseAPDU[4]);
                } else if (iLength > 5) {
                    byte[] abyte2;

                    abyte2 = new byte[256];
                    commandAPDU.a(responseAPDU[4] & 0xFF);
                    if (iLength == (responseAPDU[4] & 0xFF) + 5) {
                        // The 256-byte buffer holds any unsigned length byte, 0 to 255. Example:
                        // 13 bytes with byte 4 = 0x08 copies bytes 5 to 12; a 14th byte would go
                        // to b(int).
                        System.arraycopy(responseAPDU, 5, abyte2, 0, responseAPDU[4] & 0xFF);
                        commandAPDU.a(abyte2);
                    } else if (iLength == (responseAPDU[4] & 0xFF) + 6) {
                        System.arraycopy(responseAPDU, 5, abyte2, 0, responseAPDU[4] & 0xFF);
                        commandAPDU.a(abyte2);
                        commandAPDU.b((int) responseAPDU[(responseAPDU[4] & 0xFF)
                                + 5]);
                    }
                }
                // Set after the command fields and before the exchange; c() and d() are read back
                // as the reply length and bytes once the call returns 0.
                commandAPDU.e((byte) 0);
                commandAPDU.f((byte) 0);
                commandAPDU.c(256);
                commandAPDU.b(new byte[256]);
                int retCode = cpuHandler1.a(commandAPDU);
                LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("发送APDU指令的结果为：").append(retCode).toString());
                if (retCode == 0) {
                    int iResLen;
                    byte abyte1[];

                    // The reply is the c() data bytes followed by the a() and b() bytes. Three
                    // data bytes give a five-byte array, and the callback gets length 5.
                    iResLen = commandAPDU.c();
                    abyte1 = new byte[iResLen + 2];
                    System.arraycopy(commandAPDU.d(), 0, abyte1, 0, iResLen);
                    abyte1[iResLen] = commandAPDU.a();
                    abyte1[iResLen + 1] = commandAPDU.b();
                    LogUtil.info("UMSSwipeICCImpl",
                            (new StringBuilder()).append("返回APDU应答数据长度为：").append(iResLen).
                                    append("2数据为：").append(HexCodec.bytesToHex(abyte1)).
                                    toString());
                    (new Handler(Looper.getMainLooper())).post(new ApduResponseTask(this, abyte1, iResLen + 2));
                } else {
                    (new Handler(Looper.getMainLooper())).post(new ApduFailTask(this, commandAPDU));
                }
            } catch (RemoteException remoteexception) {
                handleException(remoteexception);
            }
        }
    }

    /**
     * Passes the chosen candidate index to the EMV handler fetched fresh from the engine;
     * cancelSelectApplication sends -1 through the same call.
     */
    @Override
    public void selectApplication(int index) {
        if (isDeviceConnected()) {
            try {
                deviceEngine.j().a(index);
            } catch (RemoteException | NullPointerException ex) {
                handleException(ex);
            }
        }
    }

    @Override
    public void cancelSelectApplication() {
        if (isDeviceConnected()) {
            try {
                deviceEngine.j().a(-1);
            } catch (RemoteException | NullPointerException ex) {
                handleException(ex);
            }
        }
    }

    /**
     * Ends a transaction cycle: retryCount returns to 1, results are cleared, and the temp file is
     * deleted, so the next startCardCheck does not replay saved data. No callback is sent.
     */
    @Override
    public void confirmTransaction() {
        if (isDeviceConnected()) {
            try {
                LogUtil.info("UMSSwipeICCImpl", "设备已连接");
                retryCount = 1;
                resultMap.clear();
                LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("临时文件删除结果：").append(tempFileHelper.delete()).toString());
            } catch (Exception exception) {
                handleException(exception);
            }
        }
    }

    /**
     * Offline storage is not kept here: the result is always 0 with null, sent straight to the
     * delegate without the login check, so a null delegate throws.
     */
    public void getOfflineTransactions(boolean flag) {
        delegate.onReturnGetOfflineTransactionsResult(0, null);
    }

    public void getOfflineTransactionInfo(String ksn) {
        delegate.onReturnGetOfflineTransactionInfoResult(null);
    }

    public void confirmOfflineTransaction(String ksn) {
        LogUtil.info("UMSSwipeICCImpl", "确认脱机交易已经成功上送");
    }

    public void confirmAllOfflineTransactions() {
        LogUtil.info("UMSSwipeICCImpl", "确认所有脱机交易已经成功上送");
    }

    /**
     * A null argument keeps the current delegate. Anything that is not a UMSSwipeICCDelegate
     * throws ClassCastException, and since the field is static the choice affects every caller.
     */
    public void setUMSSwipeDelegate(UMSSwipeBasicDelegate iumsswipebasicdelegate) {
        if (iumsswipebasicdelegate != null) {
            delegate = (UMSSwipeICCDelegate) iumsswipebasicdelegate;
        }
    }

    /**
     * Calls a() on whichever reader handles exist, without checking login. A RemoteException from
     * the first reader skips the second.
     */
    public void resetUMSSwipe() {
        try {
            if (iccReader1 != null) {
                iccReader1.a();
            }
            if (iccReader2 != null) {
                iccReader2.a();
            }
        } catch (RemoteException remoteexception) {
            LogUtil.warn("UMSSwipeICCImpl", (new StringBuilder()).append("远程连接错误：").append(remoteexception.toString()).toString());
            handleException(remoteexception);
        }
    }

    /**
     * Reports only whether a login id is stored. It does not contact the device, and unlike
     * isDeviceConnected it posts nothing.
     */
    public boolean isDevicePresent() {
        return XGDApp.loginId != null;
    }

    /**
     * Returns "" when not connected, when the info bundle is null, or after an exception. It
     * returns null if the bundle lacks "service_ver".
     */
    public String getApiVersion() {
        String apiver = "";
        if (isDeviceConnected()) {
            try {
                deviceInfoBundle = deviceEngine.b();
                if (deviceInfoBundle != null) {
                    return deviceInfoBundle.getString("service_ver");
                }
            } catch (RemoteException | NullPointerException ex) {
                handleException(ex);
            }
        }
        return apiver;
    }

    public void stopAudio() {
    }

    public void startAudio() {
    }

    /**
     * Logs in with the given id, or "90000000" when it is null or empty, in work mode 1. All
     * device handles are fetched before the result is examined, even on failure, and a
     * RemoteException there returns with no callback. Codes 0 and 2 store the login id and post
     * success. Code 1 retries. Other codes post LoginFailTask. Nothing happens without a delegate.
     */
    public void startBluetooth(String s, String s1) {
        if (delegate != null) {
            try {
                if (s1 == null || "".equals(s1)) {
                    s1 = "90000000";
                }

                Bundle bundle = new Bundle();
                bundle.putInt("workMode", 1);
                int login = deviceEngine.a(bundle, s1);
                LogUtil.info("UMSSwipeICCImpl", "登录结果 result = " + login);
                if (deviceEngine != null) {
                    try {
                        printer = deviceEngine.e();
                        LogUtil.info("UMSSwipeICCImpl", "printer = {}:" + printer);

                        iccReader1 = deviceEngine.b(1);
                        iccReader2 = deviceEngine.b(7);
                        LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("iccCardReader1 = ").append(iccReader1).append(", iccCardReader2 = ").append(iccReader2).toString());
                        cpuHandler1 = deviceEngine.a(iccReader1);
                        cpuHandler2 = deviceEngine.a(iccReader2);
                        LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("cpuCardHandler1 = ").append(cpuHandler1).append(", cpuCardHandler2 = ").append(cpuHandler2).toString());
                        emvHandler = deviceEngine.j();


                    } catch (RemoteException remoteexception) {
                        LogUtil.info("UMSSwipeICCImpl", remoteexception.toString(), remoteexception);
                        return;
                    }
                }
                if (login == 0) {
                    loginResult = "true";
                } else {
                    loginResult = "false";
                }

                if (login == 0 || login == 2) {
                    XGDApp.loginId = s1;
                    loginOvertimes = 0;
                    (new Handler(Looper.getMainLooper())).post(new LoginSuccessTask(this));
                    return;
                }
                // Each code-1 result disconnects quietly and calls this method again on the same
                // thread. The counter goes 1, 2, … 11, and the eleventh failure exceeds 10, so at
                // most eleven attempts run before LoginRetryExceededTask.
                if (login == 1) {
                    loginOvertimes++;
                    LogUtil.info("UMSSwipeICCImpl", " 登录失败次数 result = " + loginOvertimes);
                    if (loginOvertimes > 10) {
                        loginOvertimes = 0;
                        (new Handler(Looper.getMainLooper())).post(new LoginRetryExceededTask(this));
                        return;
                    }
                    stopBluetooth(1);
                    startBluetooth(null, s1);
                    return;
                } else {
                    (new Handler(Looper.getMainLooper())).post(new LoginFailTask(this));
                    return;
                }
            } catch (RemoteException | NullPointerException ex) {
                handleException(ex);
            }
        }
    }

    /**
     * Full disconnect: code 0 clears the login id and posts DeviceDisconnectedTask.
     */
    public void stopBluetooth() {
        stopBluetooth(0);
    }

    /**
     * Any code other than 0 disconnects the engine but keeps the login id and notifies no one;
     * startBluetooth uses 1 between login retries.
     */
    public void stopBluetooth(int code) {
        try {
            if (deviceEngine != null) {
                deviceEngine.a();
                if (code == 0) {
                    XGDApp.loginId = null;
                    (new Handler(Looper.getMainLooper())).post(new DeviceDisconnectedTask(this));
                }
            }
        } catch (RemoteException exception) {
            handleException(exception);
        }
    }

    /**
     * Posts DeviceConnectedTask only when logged in. Otherwise isDeviceConnected has already
     * posted DeviceNotConnectedTask, provided a delegate exists.
     */
    public void checkDevice() {
        if (isDeviceConnected()) {
            LogUtil.warn("UMSSwipeICCImpl", "设备已连接");
            (new Handler(Looper.getMainLooper())).post(new DeviceConnectedTask(this));
        }
    }

    /**
     * Builds the info table from the engine bundle for vendor, model, OS, service version, serial
     * and device id. Every other entry is a fixed literal, not read from the device, except the
     * two load flags, which echo loginResult.
     */
    public void getDeviceInfo() {
        if (isDeviceConnected()) {
            try {
                deviceInfoBundle = deviceEngine.b();

                if (deviceInfoBundle == null) {
                    (new Handler(Looper.getMainLooper())).post(new DeviceInfoFailTask(this));
                } else {
                    final Hashtable deviceInfo = new Hashtable();
                    deviceInfo.put("manufacturer", deviceInfoBundle.getString("vendor", ""));
                    deviceInfo.put("model", deviceInfoBundle.getString("model", ""));
                    deviceInfo.put("os_ver", deviceInfoBundle.getString("os_ver", ""));
                    deviceInfo.put("service_ver", deviceInfoBundle.getString("service_ver", ""));
                    deviceInfo.put("sn", deviceInfoBundle.getString("sn", ""));
                    // deviceId falls back to the serial number when device_id is missing or empty;
                    // getKsn, authenticateDevice and startCardCheck use the same rule.
                    if (deviceInfoBundle.getString("device_id", "") == null || "".equals(deviceInfoBundle.getString("device_id", ""))) {
                        LogUtil.info("UMSSwipeICCImpl", "deviceid 用COMMOM_SN");
                        deviceInfo.put("deviceId", deviceInfoBundle.getString("sn", ""));
                    } else {
                        LogUtil.info("UMSSwipeICCImpl", "deviceid 用DEVICE_ID");
                        deviceInfo.put("deviceId", deviceInfoBundle.getString("device_id", ""));
                    }
                    deviceInfo.put("bootLoaderVersion", "V51BR000151203003");
                    deviceInfo.put("firmwareVersion", "V51CR00S151214004");
                    deviceInfo.put("hardwareVersion", "V51CR00S151214004");
                    deviceInfo.put("batteryLevel", "3");
                    deviceInfo.put("isCharging", "true");
                    deviceInfo.put("isUsbConnected", "false");
                    deviceInfo.put("isSupportedTrack1", "true");
                    deviceInfo.put("isSupportedTrack2", "true");
                    deviceInfo.put("isSupportedTrack3", "true");
                    deviceInfo.put("isOldDevice", "false");
                    deviceInfo.put("isSupportedPINPad", "true");
                    deviceInfo.put("isSupportedBluetooth", "true");
                    deviceInfo.put("isSupportedLCD", "true");
                    deviceInfo.put("isSupportedContactless", "false");
                    deviceInfo.put("isSupportedIC", "true");
                    deviceInfo.put("isSupportedPrinter", "true");
                    deviceInfo.put("isAIDLoaded", loginResult);
                    deviceInfo.put("isRIDLoaded", loginResult);
                    (new Handler(Looper.getMainLooper())).post(new DeviceInfoSuccessTask(this, deviceInfo));
                }
            } catch (RemoteException remoteexception) {
                handleException(remoteexception);
            }
        }
    }

    /**
     * Reads the three KSNs from the pinpad bundle and the device id from the device bundle. Both
     * must be non-null or KsnFailTask is posted. The pinpad bundle is kept in deviceInfoBundle.
     */
    public void getKsn() {
        if (isDeviceConnected()) {
            try {
                LogUtil.info("UMSSwipeICCImpl", "获取KSN");
                deviceInfoBundle = deviceEngine.i().e();
                Bundle bundle1 = deviceEngine.b();

                if (deviceInfoBundle == null || bundle1 == null) {
                    LogUtil.info("UMSSwipeICCImpl", "获取KSN bundle为空");
                    (new Handler(Looper.getMainLooper())).post(new KsnFailTask(this));
                } else {
                    final Hashtable ksnInfo = new Hashtable();
                    ksnInfo.put("trackKsn", deviceInfoBundle.getString("TKKSN", ""));
                    ksnInfo.put("pbocKsn", deviceInfoBundle.getString("ICKSN", ""));
                    ksnInfo.put("pinKsn", deviceInfoBundle.getString("PINKSN", ""));
                    if (bundle1.getString("device_id", "") == null || "".equals(bundle1.getString("device_id", ""))) {
                        LogUtil.info("UMSSwipeICCImpl", "deviceid 用COMMOM_SN");
                        ksnInfo.put("deviceId", bundle1.getString("sn", ""));
                    } else {
                        LogUtil.info("UMSSwipeICCImpl", "deviceid 用DEVICE_ID");
                        ksnInfo.put("deviceId", bundle1.getString("device_id", ""));
                    }
                    (new Handler(Looper.getMainLooper())).post(new KsnSuccessTask(this, ksnInfo));
                }
            } catch (NullPointerException nullpointerexception) {
                handleException(nullpointerexception);
            } catch (RemoteException remoteexception) {
                handleException(remoteexception);
            }
        }
    }

    /**
     * Calls a(0) on the pinpad before asking the engine for AUTHDATA computed over the given
     * random string. The success task gets that data and the device id, which follows the
     * serial-number fallback. A null bundle from either call posts AuthenticateFailTask.
     */
    public void authenticateDevice(String s) {
        LogUtil.info("UMSSwipeICCImpl", "设备认证---->");
        if (isDeviceConnected() == true) {
            try {
                deviceEngine.i().a(0);

                deviceInfoBundle = deviceEngine.b(s);
                Bundle deviceinfobundle1 = deviceEngine.b();
                LogUtil.info("UMSSwipeICCImpl",
                        (new StringBuilder()).append("认证数据：authDevice").append(deviceInfoBundle).append("getDevInfo():").
                                append(deviceinfobundle1).toString());
                if (deviceInfoBundle != null && deviceinfobundle1 != null) {
                    String deviceId1;
                    String authData = deviceInfoBundle.getString("AUTHDATA");
                    if (deviceinfobundle1.getString("device_id", "") == null || "".equals(deviceinfobundle1.getString("device_id", ""))) {
                        LogUtil.info("UMSSwipeICCImpl", "deviceid 用COMMOM_SN");
                        deviceId1 = deviceinfobundle1.getString("sn");
                    } else {
                        LogUtil.info("UMSSwipeICCImpl", "deviceid 用DEVICE_ID");
                        deviceId1 = deviceinfobundle1.getString("device_id");
                    }
                    LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("认证数据：").append(authData).toString());
                    (new Handler(Looper.getMainLooper())).post(new AuthenticateSuccessTask(this, authData, deviceId1));
                } else {
                    LogUtil.warn("UMSSwipeICCImpl", "设备认证，返回的Bundle为NULL");
                    (new Handler(Looper.getMainLooper())).post(new AuthenticateFailTask(this));
                }
            } catch (RemoteException | NullPointerException ex) {
                handleException(ex);
            }
        }
    }

    /**
     * Clears the results, then registers a receiver for the sticky battery broadcast, handing it
     * the three arguments. Because that broadcast is sticky, the receiver gets the current battery
     * state soon after registering, on the main thread. The card check itself does not run inside
     * this call.
     */
    public void checkCard(UMSSwipeBasic.PbocOption paramPbocOption, UMSSwipeBasic.TransactionType paramTransactionType, Hashtable<String, String> paramHashtable) {

        if (isDeviceConnected()) {
            resultMap.clear();
            final Context context = this.context;
            BatteryCheckReceiver batteryReceiver = new BatteryCheckReceiver(this, paramPbocOption, paramTransactionType, paramHashtable);
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(batteryReceiver, batteryFilter);
        }
    }

    /**
     * Runs in order: replay of a saved check, pinpad setup, input checks, authentication and KSN
     * fetch, then the reader search, ending with WaitingForCardTask. Each input check that fails
     * sends BAD_SWIPE with the current results and then TERMINATED with code -6999. A missing
     * orderId, trackRandom or authRandom throws NullPointerException before the inner try, so the
     * outer catch reports it.
     */
    private void startCardCheck(UMSSwipeBasic.PbocOption paramPbocOption,
                                UMSSwipeBasic.TransactionType paramTransactionType, Hashtable<String, String> t) {
        LogUtil.info("UMSSwipeICCImpl", (new StringBuilder("PbocOption=")).append(paramPbocOption).
                append("  TransactionType = ").
                append(paramTransactionType).toString());
        try {
            // A temp file left by an unconfirmed transaction is replayed through
            // RetryCheckCardTask instead of starting a new search. A read failure replays a null
            // table. After three replays the file is deleted and a fresh check runs.
            if (tempFileHelper.exists()) {
                if (retryCount <= 3) {
                    retryCount++;
                    Hashtable<String, String> hashtable = null;

                    try {
                        hashtable = tempFileHelper.read();
                    } catch (Exception exception) {
                        LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append(" ").append(exception.getMessage()).toString());
                    }
                    (new Handler(Looper.getMainLooper())).post(new RetryCheckCardTask(this, hashtable));

                    return;
                }

                retryCount = 1;
                tempFileHelper.delete();
            }
            String pinPadTypeStr = t.get("pinPadType");
            if (pinPadTypeStr == null) {
                pinPadTypeStr = "0";
            }
            pinPadType = Integer.parseInt(pinPadTypeStr);

            LogUtil.warn("UMSSwipeICCImpl", (new StringBuilder()).append("PinPadType：").append(pinPadType).toString());
            pinPad = deviceEngine.i();
            // A non-zero init result stops here with PinPadInitFailTask, before any order field is
            // updated.
            int retCode = pinPad.a(pinPadType);

            LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("pinPadType=").append(pinPadType).
                    append(" init result= ").
                    append(String.valueOf(retCode)).toString());
            if (retCode != 0) {
                (new Handler(Looper.getMainLooper())).post(new PinPadInitFailTask(this));
                return;
            }
            orderId = t.get(ChecKCardKeyword.ORDER_ID);
            trackRandom = t.get(ChecKCardKeyword.TRACK_RANDOM);
            payKey = t.get(ChecKCardKeyword.PAYKEY);
            String authRandom = t.get(ChecKCardKeyword.AUTH_RANDOM);
            timestamp = t.get(ChecKCardKeyword.TIME_STAMP);
            pbocOption = paramPbocOption;
            transactionType = paramTransactionType;
            // XOR with true negates the comparison, so a PIN is required unless the entry equals
            // "false" ignoring case. A missing entry therefore means true.
            isNeedPIN = "false".equalsIgnoreCase(t.get(ChecKCardKeyword.NEED_PIN)) ^ true;
            LogUtil.info("UMSSwipeICCImpl", "isNeedPIN = " + isNeedPIN);
            String[] arrCardType = {"CPUCARD", "MAG"};
            if (pbocOption != UMSSwipeBasic.PbocOption.GET_TRACK2) {
                try {
                    // A missing AMOUNT entry makes parseInt throw NumberFormatException, so it is
                    // reported as an amount error.
                    amount = Integer.parseInt(t.get(ChecKCardKeyword.AMOUNT));
                } catch (NumberFormatException localNumberFormatException) {
                    LogUtil.warn("UMSSwipeICCImpl", "金额错误");
                    SwipeUtil.notifyCheckCardResult(delegate, UMSSwipeBasic.CheckCardResult.BAD_SWIPE, resultMap);
                    SwipeUtil.notifyTransactionError(delegate,
                            UMSSwipeBasic.TransactionResult.TERMINATED, "-6999", "交易参数错误,金额错误");
                    return;
                }
            }
            // The limits count characters: orderId needs at least 18, trackRandom exactly 12 hex
            // digits (6 bytes), authRandom exactly 16 (8 bytes), and timestamp exactly 14.
            if (orderId.length() < 18) {
                LogUtil.warn("UMSSwipeICCImpl", "传入的orderId不够18个字符:" + orderId);
                SwipeUtil.notifyCheckCardResult(delegate, UMSSwipeBasic.CheckCardResult.BAD_SWIPE, resultMap);
                SwipeUtil.notifyTransactionError(delegate,
                        UMSSwipeBasic.TransactionResult.TERMINATED, "-6999", "交易参数错误,传入的orderId不够18个字符");
                return;
            }
            if (trackRandom.length() != 12) {
                LogUtil.warn("UMSSwipeICCImpl", "传入的trackRandom不是6字节：" + trackRandom);
                SwipeUtil.notifyCheckCardResult(delegate, UMSSwipeBasic.CheckCardResult.BAD_SWIPE, resultMap);
                SwipeUtil.notifyTransactionError(delegate,
                        UMSSwipeBasic.TransactionResult.TERMINATED, "-6999", "交易参数错误,传入的trackRandom不是6字节");
                return;
            }
            if (authRandom.length() != 16) {
                LogUtil.warn("UMSSwipeICCImpl", "传入的authRandom不是8字节：" + authRandom);
                SwipeUtil.notifyCheckCardResult(delegate, UMSSwipeBasic.CheckCardResult.BAD_SWIPE, resultMap);
                SwipeUtil.notifyTransactionError(delegate,
                        UMSSwipeBasic.TransactionResult.TERMINATED, "-6999", "交易参数错误,传入的authRandom不是8字节");
                return;
            }
            if ((timestamp == null) || (timestamp.length() != 14)) {
                LogUtil.warn("UMSSwipeICCImpl", "时间错误：" + timestamp);
                SwipeUtil.notifyCheckCardResult(delegate, UMSSwipeBasic.CheckCardResult.BAD_SWIPE, resultMap);
                SwipeUtil.notifyTransactionError(delegate,
                        UMSSwipeBasic.TransactionResult.TERMINATED, "-6999", "交易参数错误,时间错误");
                return;
            }
            // Only the last 12 characters are used. For a 20-character orderId that is characters
            // 8 to 19, turned into bytes and then hex.
            orderIdHex = HexCodec.bytesToHex(HexCodec.stringToBytes(orderId.substring(orderId.length() - 12, orderId.length())));
            LogUtil.info("UMSSwipeICCImpl", (new StringBuilder("截取订单号后12个字符转为HexString为：")).
                    append(orderIdHex).toString());
            resultMap.put("orderId", orderId);

            try {
                Bundle authBundle = deviceEngine.b(authRandom);
                String authData;
                if (authBundle != null) {
                    authData = authBundle.getString("AUTHDATA", "");
                    resultMap.put("authData", authData);

                    LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("认证数据：").append(authData).toString());
                }
                Bundle devInfoBundle = deviceEngine.b();
                // If the engine returns no device bundle, deviceId keeps its value from an earlier
                // check and is not added to resultMap.
                if (devInfoBundle != null) {
                    if ((devInfoBundle.getString("device_id", "") == null) || ("".equals(devInfoBundle.getString(
                            "device_id", "")))) {
                        LogUtil.info("UMSSwipeICCImpl", "deviceid 用COMMOM_SN");
                        deviceId = devInfoBundle.getString("sn", "");
                    } else {
                        LogUtil.info("UMSSwipeICCImpl", "deviceid 用DEVICE_ID");
                        deviceId = devInfoBundle.getString("device_id", "");
                    }
                    if ("".equals(deviceId)) {
                        LogUtil.warn("UMSSwipeICCImpl", "deviceID为空");
                        SwipeUtil.notifyCheckCardResult(delegate,
                                UMSSwipeBasic.CheckCardResult.BAD_SWIPE, resultMap);
                        SwipeUtil.notifyTransactionError(delegate,
                                UMSSwipeBasic.TransactionResult.TERMINATED, "-6999", "交易参数错误,deviceId为空");
                        return;
                    }
                    resultMap.put("deviceId", deviceId);

                    LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("设备ID：").append(deviceId).toString());
                    // Needs a device id of at least 12 characters. A shorter one throws
                    // StringIndexOutOfBoundsException, which the inner catches miss and the outer
                    // catch reports.
                    deviceIdSuffix = deviceId.substring(deviceId.length() - 12, deviceId.length());
                    LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("设备ID截取后6字节：").append(deviceIdSuffix).toString());
                }
                // e is called with 0, 1 and 2 before the KSN bundle is read. If the bundle is
                // null, the three KSN fields keep their previous values and are not added to
                // resultMap.
                pinPad.e(0);
                pinPad.e(1);
                pinPad.e(2);
                Bundle ksnBundle = pinPad.e();

                if (ksnBundle != null) {
                    trackKsn = ksnBundle.getString("TKKSN", "");
                    pbocKsn = ksnBundle.getString("ICKSN", "");
                    pinKsn = ksnBundle.getString("PINKSN", "");
                    resultMap.put("trackKsn", trackKsn);
                    resultMap.put("pbocKsn", pbocKsn);
                    resultMap.put("pinKsn", pinKsn);
                    LogUtil.info("UMSSwipeICCImpl", (new StringBuilder("trackKsn：")).
                            append(trackKsn).toString());
                    LogUtil.info("UMSSwipeICCImpl", (new StringBuilder("pbocKSN：")).
                            append(pbocKsn).toString());
                    LogUtil.info("UMSSwipeICCImpl", (new StringBuilder("pinKsn：")).
                            append(pinKsn).toString());
                }
                // Joined as orderIdHex, then the 12-digit trackRandom, then the 12-character
                // deviceIdSuffix, before passing through the pinpad with key type c and pinKsn.
                mobileData = orderIdHex + trackRandom + deviceIdSuffix;
                LogUtil.info("UMSSwipeICCImpl", (new StringBuilder("mobileData=")).
                        append(mobileData).toString());
                mobileData = pinPad.a(com.ums.upos.uapi.device.pinpad.a.c, pinKsn, mobileData);
                LogUtil.info("UMSSwipeICCImpl", (new StringBuilder("加密后的mobileData=")).append(mobileData).toString());
                if (iccReader1 == null) {
                    LogUtil.warn("UMSSwipeICCImpl", "iccCardReader1为null-->");
                    iccReader1 = deviceEngine.b(1);
                }

                // MSC_PAY searches the magnetic reader only, and ONLINE_CREDIT_FOR_LOAD the
                // contact reader only. GET_TRACK2 searches both but not iccReader2. Every other
                // option also searches iccReader2 with rfListener. Search return codes are only
                // logged, so WaitingForCardTask is posted regardless.
                if (paramPbocOption == UMSSwipeBasic.PbocOption.MSC_PAY) {
                    deviceEngine.h().a(magCardListener, 200);
                }
                else if (paramPbocOption == UMSSwipeBasic.PbocOption.ONLINE_CREDIT_FOR_LOAD) {
                    retCode = iccReader1.a(iccListener, 200, arrCardType);
                    LogUtil.info("UMSSwipeICCImpl", "Icc serchCard 返回结果为：" + retCode);
                }
                else if (paramPbocOption == UMSSwipeBasic.PbocOption.GET_TRACK2) {
                    LogUtil.warn("UMSSwipeICCImpl", "取二磁道，屏蔽非接");
                    deviceEngine.h().a(magCardListener, 200);
                    retCode = iccReader1.a(iccListener, 200, arrCardType);
                    LogUtil.info("UMSSwipeICCImpl", "Icc serchCard 返回结果为：" + retCode);
                } else {
                    deviceEngine.h().a(magCardListener, 200);

                    retCode = iccReader1.a(iccListener, 200, arrCardType);
                    LogUtil.info("UMSSwipeICCImpl", "Icc serchCard 返回结果为：" + retCode);
                    retCode = iccReader2.a(rfListener, 200, arrCardType);
                    LogUtil.info("UMSSwipeICCImpl", "RF serchCard 返回结果为：" + retCode);
                }
                (new Handler(Looper.getMainLooper())).post(new WaitingForCardTask(this));
                return;
            } catch (RemoteException localRemoteException) {
                handleException(localRemoteException);
                return;
            } catch (NullPointerException localNullPointerException) {
                handleException(localNullPointerException);
                return;
            }

        } catch (Exception localException1) {
            handleException(localException1);
        }
    }

    /**
     * Copies the current icData into reversalData only when it is non-empty, so an empty or
     * missing icData keeps any earlier reversal value.
     */
    final void backupReversalData() {
        String icData = resultMap.get("icData");
        if ((icData != null) && (icData.length() > 0)) {
            resultMap.put("reversalData", icData);
        }
    }

    /**
     * Builds field-55 style data: each tag in the list is read from source 0, then source 1 if
     * empty, and appended as lowercase tag, one length byte and value. Tags found in neither are
     * left out. A 6-byte 9F02 value 000000000100 gives "9f0206000000000100". Only a
     * RemoteException is caught here.
     */
    final void buildIcData() {

        try {
            //组装EMV数据

            String[] itemArray = {"9F26", "9F27", "9F10", "9F36", "9F37", "95", "9A", "9C", "9F02",
                    "5F2A", "82", "9F1A", "9F03", "9F33", "9F34", "9F35", "9F1E", "84", "9F09"};
            StringBuilder tagBuilder = new StringBuilder();
            for (String item : itemArray) {
                item = item.toLowerCase();
                byte[] tmp = emvHandler.a(HexCodec.hexToBytes(item), 0);
                if (tmp != null && tmp.length > 0) {
                    tagBuilder.append(item + HexCodec.bytesToHex(new byte[]{(byte) tmp.length}) + HexCodec.bytesToHex(tmp));
                } else {
                    tmp = emvHandler.a(HexCodec.hexToBytes(item), 1);
                    if (tmp != null && tmp.length > 0) {
                        tagBuilder.append(item + HexCodec.bytesToHex(new byte[]{(byte) tmp.length}) + HexCodec.bytesToHex(tmp));
                    } else {
                        LogUtil.warn("UMSSwipeICCImpl", "tag " + item + " 取值失败...");
                    }
                }
            }
            // A fixed 9F41 entry of 4 bytes is appended, taken from the last 8 hex digits of
            // trackKsn, so trackKsn must hold at least 8 characters.
            tagBuilder.append("9F4104" + trackKsn.substring(trackKsn.length() - 8, trackKsn.length()));
            String icDataStr = tagBuilder.toString();
            LogUtil.info("UMSSwipeICCImpl", "获取的icData为：" + SwipeUtil.padHexString(icDataStr));
            LogUtil.info("UMSSwipeICCImpl", "获取的icData unpkcs5padding为：" + tagBuilder.toString());
            // The padded TLV string passes through the pinpad with key type c and pbocKsn; the
            // result is what sendOnlineProcessResult later expects back, in the same form, in
            // icData.
            icDataStr = pinPad.a(com.ums.upos.uapi.device.pinpad.a.c, pbocKsn, SwipeUtil.
                    padHexString(icDataStr));//加密IC数据域组装

            LogUtil.info("UMSSwipeICCImpl", "加密后的icData为：" + icDataStr);
            resultMap.put("icData", icDataStr);

            LogUtil.info("UMSSwipeICCImpl", "55域加密调用");

            //获取TAG数据
            String strMark = buildTagSummary(emvHandler);
            LogUtil.info("UMSSwipeICCImpl", (new StringBuilder("获取的Mark数据为：")).
                    append(strMark).toString());
            resultMap.put("mark", strMark);

            byte[] buf = emvHandler.a(HexCodec.hexToBytes("5A"), 0);
            icDataStr = HexCodec.bytesToHex(buf);
            // Removes a single trailing "f" from the PAN hex. A PAN without one is kept whole.
            if (icDataStr.endsWith("f")) {
                icDataStr = icDataStr.substring(0, icDataStr.length() - 1); //因为奇数长度时末尾用"f"占位
            }
            resultMap.put("PAN", icDataStr);

            buf = emvHandler.a(HexCodec.hexToBytes("57"), 0);
            icDataStr = HexCodec.bytesToHex(buf);
            // Drops the last character when an "f" appears anywhere in the hex, not only at its
            // end. "1234d5678f" becomes "1234d5678", then "1234D5678" after upper-casing.
            if (icDataStr.contains("f")) {
                icDataStr = icDataStr.substring(0, icDataStr.length() - 1); //因为奇数长度时末尾用"f"占位
            }
            icDataStr = icDataStr.toUpperCase();
            icDataStr = HexCodec.bytesToHex(HexCodec.stringToBytes(icDataStr));
            // Prefixed with orderIdHex, trackRandom and the full deviceId (not the 12-character
            // suffix used for mobileData), then passed through the pinpad with trackKsn.
            icDataStr = orderIdHex + trackRandom + deviceId + icDataStr;
            icDataStr = pinPad.a(com.ums.upos.uapi.device.pinpad.a.c, trackKsn, icDataStr);

            resultMap.put("trackKsn", trackKsn);
            resultMap.put("encTrack2Ex", icDataStr);
        } catch (RemoteException remoteexception) {
            handleException(remoteexception);
        }
    }

    /**
     * Reuses pinPadType from the last card check and creates the pinpad handle if none exists.
     * When its a call returns 0, it sets the length list 0 and 4 through 12 and starts entry with
     * six zero bytes; the outcome reaches the delegate only through pinPadListener. A non-zero
     * result sends nothing.
     */
    @Override
    public void requestPIN() {
        if (isDeviceConnected()) {
            LogUtil.info("UMSSwipeICCImpl", "RequestPIN()--->>>");
            LogUtil.info("UMSSwipeICCImpl", "pinpad:" + pinPad);
            LogUtil.info("UMSSwipeICCImpl", (new StringBuilder("RequestPIN() pinPadType = ")).
                    append(pinPadType).toString());
            try {
                int initResult;
                if (pinPad == null) {
                    LogUtil.info("UMSSwipeICCImpl", " RequestPIN()pinPad 为空");
                    pinPad = deviceEngine.i();
                }
                initResult = pinPad.a(pinPadType);
                LogUtil.info("UMSSwipeICCImpl", (new StringBuilder("pinPadType init result= ")).
                        append(initResult).toString());
                if (initResult == 0) {
                    byte[] cardNoByte = {0, 0, 0, 0, 0, 0};

                    int[] pinLengths = new int[]{0x0, 0x4, 0x5, 0x6, 0x7, 0x8, 0x9, 0xa, 0xb, 0xc};
                    pinPad.a(pinLengths);
                    pinPad.a(cardNoByte, 0, 0, pinPadListener);
                }
            } catch (RemoteException remoteexception) {
                handleException(remoteexception);
            }
        }
    }

    /**
     * Needs a printer handle, a positive page count and non-empty HTML, or reports FAIL. The pages
     * and counters are stored before rendering, but only page 0 is rendered here, through a hidden
     * WebView and bitmapListener. A non-zero printer check reports NOT_SUPPORTED.
     */
    public void printInfo(int pageCount, String html) {
        if (isDeviceConnected()) {
            LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("print page count = ").
                    append(pageCount).toString());
            if (printer != null && pageCount > 0 && !TextUtils.isEmpty(html)) {
                htmlPages = splitHtmlPages(html);
                printPageCount = pageCount;
                currentPage = 0;
                try {
                    if (printer.a() == 0) {
                        if (bitmapListener != null && htmlPages != null && !TextUtils.isEmpty(
                                htmlPages.get(0))) {
                            // The WebView needs an Activity: a Fragment delegate supplies its
                            // host, and any other delegate is cast to Context. A delegate that is
                            // not a Context throws ClassCastException, which is caught below.
                            if (delegate instanceof Activity) {
                                webView = createWebView((Context) delegate, printWidth,
                                        printHeight);
                            } else if (delegate instanceof Fragment) {
                                webView = createWebView(((Fragment) delegate).getActivity(),
                                        printWidth, printHeight);
                            } else {
                                webView = createWebView((Context) delegate, printWidth,
                                        printHeight);
                            }
                            printerApi.setWebView(webView);
                            printerApi.getBitmap(htmlPages.get(0), bitmapListener);
                        } else {
                            SwipeUtil.notifyPrintInfoResult(delegate,
                                    UMSSwipeBasic.PrintInfoResult.FAIL);
                        }
                    } else {
                        SwipeUtil.notifyPrintInfoResult(delegate,
                                UMSSwipeBasic.PrintInfoResult.NOT_SUPPORTED);
                    }
                } catch (RemoteException remoteexception) {
                    handleException(remoteexception);
                } catch (NullPointerException nullpointerexception) {
                    handleException(nullpointerexception);
                } catch (ClassCastException classcastexception) {
                    handleException(classcastexception);
                }
            } else {
                SwipeUtil.notifyPrintInfoResult(delegate,
                        UMSSwipeBasic.PrintInfoResult.FAIL);
            }
        }
    }

    /**
     * Returns true only when both a delegate and a login id exist. With no delegate it returns
     * false silently. With a delegate but no login it also posts DeviceNotConnectedTask, so
     * callers must not post their own not-connected notice.
     */
    private boolean isDeviceConnected() {
        boolean result = false;
        if (delegate != null) {
            if (XGDApp.loginId == null) {
                LogUtil.warn("UMSSwipeICCImpl", "设备未连接");
                (new Handler(Looper.getMainLooper())).post(new DeviceNotConnectedTask(this));
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Posts the generic error task before logging. ex must be non-null, since its toString is
     * called.
     */
    void handleException(Throwable ex) {
        (new Handler(Looper.getMainLooper())).post(new ErrorNotifyTask(this));
        LogUtil.info("UMSSwipeICCImpl", ex.toString(), ex);
    }

    public void upgradeFirmware(byte[] abyte) {
    }

    /**
     * The first context is kept for the life of the process; later calls return the same instance
     * and ignore their argument.
     */
    public static synchronized UMSSwipeICC4U getInstance(Context context1) {
        if (instance == null) {
            instance = new UMSSwipeICCImpl(context1);
        }
        return instance;
    }

    /**
     * Writes posId to a config file, then loads masterKey, appKey and authKey with key types a, c
     * and b. Each hex string is converted twice, once for the bytes and once for the length.
     * Results are only logged, with no connection check and no delegate callback.
     */
    public void loadMKey(String posId, String masterKey, String authKey, String appKey) {
        try {
            saveDeviceIdFile("posid", posId);
            com.ums.upos.uapi.device.pinpad.c pppenc = deviceEngine.i();
            LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("加载主控密钥返回值为：").append(
                    pppenc.a(com.ums.upos.uapi.device.pinpad.a.a, HexCodec.hexToBytes(masterKey), HexCodec.hexToBytes(masterKey).length, false)).toString());
            LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("加载应用维护密钥返回值为：").append(
                    pppenc.a(com.ums.upos.uapi.device.pinpad.a.c, HexCodec.hexToBytes(appKey), HexCodec.hexToBytes(appKey).length, false)).toString());
            LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("加载认证密钥返回值为：").append(
                    pppenc.a(com.ums.upos.uapi.device.pinpad.a.b, HexCodec.hexToBytes(authKey), HexCodec.hexToBytes(authKey).length, false)).toString());
        } catch (RemoteException ex) {
            handleException(ex);
        }
    }

    /**
     * Creates the directory and file if absent, overwrites the file with s1 in the platform
     * default charset, then makes it readable, writable and executable for all users. Any failure
     * goes to handleException.
     */
    private void saveDeviceIdFile(String s, String s1) {
        try {
            File file = new File("/private/config");
            if (!file.exists()) {
                LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("新建deviceId文件夹结果：").append(file.mkdirs()).toString());
            }
            file = new File("/private/config", s);
            if (!file.exists()) {
                LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("新建deviceId文件结果：").append(file.createNewFile()).toString());
            }
            FileOutputStream fileoutputstream = new FileOutputStream(file);
            fileoutputstream.write(s1.getBytes());
            fileoutputstream.close();
            file.setExecutable(true, false);
            file.setReadable(true, false);
            file.setWritable(true, false);
        } catch (Exception exception) {
            handleException(exception);
        }
    }


    /**
     * Reads eleven tags from source 0 in a fixed order and joins them as upper-case hex labels
     * separated by "|". 5F34 resets the text, so with 5F34 = 01 it starts "CSN:001", and without
     * it the text starts at "|AID:". Missing tags are skipped. A RemoteException returns "".
     */
    private String buildTagSummary(com.ums.upos.uapi.emv.e paramEmvService) {
        String summary = "";
        try {
            String[] itemArray = {"5F34", "9F06", "9F26", "95", "9B", "9F37",
                    "9F36", "82", "9F10", "9F33", "50"};
            for (String item : itemArray) {
                byte[] value = paramEmvService.a(HexCodec.hexToBytes(item), 0);
                if (value != null && value.length > 0) {
                    value = HexCodec.bytesToHex(value).toUpperCase().getBytes();
                    switch (item) {
                        case "5F34":
                            summary = "CSN:0" + new String(value);
                            break;
                        case "9F06":
                            summary += "|AID:" + new String(value);
                            break;
                        case "9F26":
                            summary += "|TC:" + new String(value);
                            break;
                        case "95":
                            summary += "|TVR:" + new String(value);
                            break;
                        case "9B":
                            summary += "|TSI:" + new String(value);
                            break;
                        case "9F37":
                            summary += "|UNPR:" + new String(value);
                            break;
                        case "9F36":
                            summary += "|ATC:" + new String(value);
                            break;
                        case "82":
                            summary += "|AIP:" + new String(value);
                            break;
                        case "9F10": {
                            String tmp = new String(value);
                            LogUtil.info("UMSSwipeICCImpl", "获取的TAG9F10的值为：" + tmp);
                            summary += "|IAD:" + tmp;
                            // CVR is hex characters 6 to 13 (bytes 3 to 6) of 9F10. A value under
                            // 7 bytes throws StringIndexOutOfBoundsException, which this method
                            // and buildIcData do not catch.
                            LogUtil.info("UMSSwipeICCImpl", "截取后获取的CVR为：" + tmp.substring(6, 14));
                            summary += "|CVR:" + tmp.substring(6, 14);
                            break;
                        }
                        case "9F33":
                            summary += "|TERM CAPA:" + new String(value);
                            break;
                        case "50":
                            // The application label is the only value turned back from hex into
                            // text before upper-casing.
                            summary += "|APPLAB:" + HexCodec.bytesToString(HexCodec.hexToBytes(new String(value))).toUpperCase();
                            break;
                    }
                } else {
                    LogUtil.warn("UMSSwipeICCImpl", item + "获取失败");
                }
            }
        } catch (RemoteException remoteexception) {
            handleException(remoteexception);
            summary = "";
        }
        return summary;
    }

    /**
     * Sizes a hidden WebView and attaches it to the decor view of c, which must be an Activity;
     * otherwise the cast fails, the exception is reported and null is returned. Screen metrics
     * come from the stored context, not from c. Non-positive sizes fall back to a width of 320 and
     * wrapped height.
     */
    private WebView createWebView(Context c, int i, int j) {
        {
            try {
                WebView webview1 = new WebView(c);
                webview1.getSettings().setSupportZoom(true);
                webview1.setInitialScale(100);
                webview1.getSettings().setTextZoom(100);
                webview1.getSettings().setUseWideViewPort(true);
                webview1.getSettings().setLoadWithOverviewMode(true);

                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                float density = displayMetrics.density;
                int densityDpi = displayMetrics.densityDpi;
                LogUtil.info("UMSSwipeICCImpl", " density: " + density);
                LogUtil.info("UMSSwipeICCImpl", " densityDpi: " + densityDpi);
                LogUtil.info("UMSSwipeICCImpl", " 屏幕分辨率: " + displayMetrics.widthPixels + "*" + displayMetrics.heightPixels);
                int currentapiVersion = Build.VERSION.SDK_INT;
                LogUtil.info("UMSSwipeICCImpl", " currentapiVersion: " + currentapiVersion);
                // Before API 19 the width becomes 384 times the density, so a density of 1.5 gives
                // 576 pixels, whatever width was passed.
                if (currentapiVersion < Build.VERSION_CODES.KITKAT) { //4.4以下
                    LogUtil.info("UMSSwipeICCImpl", "4.4以下");
                    i = (int) (384 * density);
                }

                FrameLayout.LayoutParams layoutParam = null;

                if (i > 0 && j > 0) {
                    layoutParam = new FrameLayout.LayoutParams(i, j);
                } else if (i > 0) {
                    layoutParam = new FrameLayout.LayoutParams(i, FrameLayout.LayoutParams.WRAP_CONTENT);
                } else if (j > 0) {
                    layoutParam = new FrameLayout.LayoutParams(320, j);
                } else {
                    layoutParam = new FrameLayout.LayoutParams(320, FrameLayout.LayoutParams.WRAP_CONTENT);
                }
                layoutParam.setMargins(2, 180, 0, 0);
                webview1.setLayoutParams(layoutParam);
                webview1.setVisibility(View.INVISIBLE);
                ((FrameLayout) ((Activity) c).getWindow().getDecorView()).addView(webview1);
                return webview1;
            } catch (Exception exception) {
                handleException(exception);
            }
        }

        return null;
    }

    /**
     * Cuts the text at each "</html>" and appends the tag back to every piece.
     * "<html>a</html><html>b</html>" yields two pages. Trimming first and split dropping trailing
     * empty strings prevent a blank last page, but text after the final tag becomes its own page,
     * so "…</html>x" adds "x</html>". Any exception returns null.
     */
    private List<String> splitHtmlPages(String htmlStr) {
        List<String> htmlList = null;
        try {
            htmlList = new ArrayList<String>();
            if ((htmlStr != null) && (htmlStr.length() > 0)) {
                String[] htmlPages = htmlStr.trim().split("</html>");
                for (int i = 0; i < htmlPages.length; i++) {
                    String htmlNode = htmlPages[i] + "</html>";
                    htmlList.add(htmlNode);
                }
            }
            LogUtil.info("UMSSwipeICCImpl", "htmlList size = " + htmlList.size());
        } catch (ArrayIndexOutOfBoundsException exception) {
            htmlList = null;
            handleException(exception);
        } catch (NullPointerException exception) {
            htmlList = null;
            handleException(exception);
        } catch (Exception exception) {
            htmlList = null;
            handleException(exception);
        }
        return htmlList;
    }

    /**
     * Uses a local pad type from deviceType, default 0, leaving the field untouched; its init
     * result is only logged. All four entries are required. The three keys load under one index
     * with slots 0, 1 and 2. Success needs all three to return 0, and any -7001 takes precedence
     * over other failures. A non-numeric deviceType or mKeyIdx throws NumberFormatException out of
     * the method.
     */
    @Override
    public void loadWKey(Hashtable<String, String> t) {
        int pinPadType = 0;
        LogUtil.info("UMSSwipeICCImpl", "loadWKey---->>");
        if (isDeviceConnected()) {
            if (t.get("deviceType") != null) {
                pinPadType = Integer.parseInt(t.get("deviceType"));
            }
            try {
                com.ums.upos.uapi.device.pinpad.c pinPad = deviceEngine.i();
                int deviceInitRet = pinPad.a(pinPadType);
                LogUtil.info("UMSSwipeICCImpl",
                        String.format("初始化设备:%d 初始化结果ret: %d", pinPadType, deviceInitRet));
                if (t.get("mKeyIdx") == null || t.get("mainKey") == null || t.get("authKey") == null || t.get("appKey") == null) {
                    (new Handler(Looper.getMainLooper())).post(new LoadWKeyParamErrorTask(this));
                } else {
                    int mainKeyIndex = Integer.parseInt(t.get("mKeyIdx"));
                    LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("主秘钥索引:").append(mainKeyIndex).toString());
                    byte[] mainKey = HexCodec.hexToBytes(t.get("mainKey"));
                    byte[] authKey = HexCodec.hexToBytes(t.get("authKey"));
                    byte[] appKey = HexCodec.hexToBytes(t.get("appKey"));
                    int mainkResult = pinPad.a(mainKeyIndex, 0, mainKey, mainKey.length);
                    int authResult = pinPad.a(mainKeyIndex, 1, authKey, authKey.length);
                    int appResult = pinPad.a(mainKeyIndex, 2, appKey, appKey.length);
                    LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("加载秘钥结果ret0:").append(mainkResult).append("ret1:").append(authResult).
                            append("ret2: ").append(appResult).toString());
                    if (mainkResult == 0 && authResult == 0 && appResult == 0) {
                        (new Handler(Looper.getMainLooper())).post(new LoadWKeySuccessTask(this));
                    } else if (mainkResult == -7001 || authResult == -7001 || appResult == -7001) {
                        LogUtil.info("UMSSwipeICCImpl", "加载秘钥结果-7001");
                        (new Handler(Looper.getMainLooper())).post(new LoadWKeyIndexErrorTask(this));
                    } else {
                        (new Handler(Looper.getMainLooper())).post(new LoadWKeyFailTask(this));
                    }
                }
            } catch (RemoteException remoteexception) {
                handleException(remoteexception);
                (new Handler(Looper.getMainLooper())).post(new LoadWKeyExceptionTask(this));
            }
        }
    }

    /**
     * Unlike loadWKey, every exception here, including a bad number, reaches the catch, which
     * reports the generic error and LoadMKeyExceptionTask. isTmsKey counts as true only for the
     * exact string "true". A null conversion of keyData is sent down the same exception path.
     */
    @Override
    public void loadMKey(Hashtable<String, String> t) {
        int pinPadType = 0;
        LogUtil.info("UMSSwipeICCImpl", "loadMKey---->>");
        if (isDeviceConnected()) {
            if (t.get("deviceType") != null) {
                pinPadType = Integer.parseInt(t.get("deviceType"));
            }
            try {
                com.ums.upos.uapi.device.pinpad.c pinPad = deviceEngine.i();
                int deviceInitRet = pinPad.a(pinPadType);
                LogUtil.info("UMSSwipeICCImpl",
                        String.format("初始化设备:%d 初始化结果: %d", pinPadType, deviceInitRet));
                if (t.get("keyData") == null || t.get("mKeyIdx") == null || t.get("isTmsKey") == null) {
                    (new Handler(Looper.getMainLooper())).post(new LoadMKeyParamErrorTask(this));
                } else {
                    int mainKeyIndex = Integer.parseInt(t.get("mKeyIdx"));
                    boolean tmsKey = "true".equals(t.get("isTmsKey"));
                    LogUtil.info("UMSSwipeICCImpl",
                            (new StringBuilder()).append("主秘钥索引:").append(mainKeyIndex).append("isTmsKey:").
                                    append(tmsKey).toString());
                    byte[] mainKey = HexCodec.hexToBytes(t.get("keyData"));
                    if (mainKey == null) {
                        throw new Exception();
                    }
                    int mainKeyResult = pinPad.a(mainKeyIndex, mainKey, mainKey.length, tmsKey);
                    LogUtil.info("UMSSwipeICCImpl", (new StringBuilder()).append("loadPlainMKey result:").
                            append(mainKeyResult).toString());
                    if (mainKeyResult != 0) {
                        (new Handler(Looper.getMainLooper())).post(new LoadMKeyFailTask(this));
                    } else {
                        (new Handler(Looper.getMainLooper())).post(new LoadMKeySuccessTask(this));
                    }
                }
            } catch (Exception exception) {
                handleException(exception);
                (new Handler(Looper.getMainLooper())).post(new LoadMKeyExceptionTask(this));
            }
        }
    }
}
