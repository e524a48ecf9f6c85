/*
 * Lets the user supply a mobile payment serial number for the transaction passed in under the
 * "TransactionInfo" extra, either by tapping an NFC tag, through a scan result returned to
 * onActivityResult, or by typing it. An NFC or scanned number is stored in that TransactionInfo
 * and handed to MobilePayConfirmActivity. A typed number is sent straight to the server as a
 * PayRequest: success opens ElectricVoucherActivity and a timeout sends a reversal for the order
 * id. NFC state is shared through mNfcAdapter. Foreground dispatch and the adapter-state receiver
 * are set up on resume and torn down on pause, and the toggle and its label follow the adapter's
 * real state.
 */
package com.chinaums.mpos.activity.acquire;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.GeneralReverseAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.net.base.PayRequest;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.util.ByteUtil;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.view.ClearEditText;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.apache.commons.lang3.StringUtils;

/**
 *手机银联支付界面,通过nfc/扫码获取到支付流水号<br>
 */
@TargetApi(11)
public class MobilePayActivity extends AutoOrientationActivity {

    @AbIocView(click = "btnClick", id = R.id.NFC)
    private TextView NFC;// 近场支付按钮
    @AbIocView(click = "btnClick", id = R.id.manaul)
    private TextView manaul;// 手动输入支付按钮
    @AbIocView(click = "btnClick", id = R.id.rl_authen)
    private RelativeLayout mRlAuthen;// 说明布局
    @AbIocView(id = R.id.pay_txt)
    private ClearEditText mEtAuthen;//编辑输入
    @AbIocView(click = "btnClick", id = R.id.bn_phone_pay)
    private Button mBtnPay;// 支付按钮
    @AbIocView(click = "btnClick", id = R.id.toggle_nfc)
    private ToggleButton mToggleNfc;// 开关
    @AbIocView(id = R.id.nfc_txt)
    private TextView nfcTxt;// 开关文字
    @AbIocView(id = R.id.mobillePay_amount)
    private TextView mobillePayAmount;// 金额
    @AbIocView(id = R.id.ll_nfc)
    private LinearLayout llNfc;// NFC布局
    @AbIocView(id = R.id.empty)
    private TextView emptyView;//  空白view
    @AbIocView(id = R.id.ll_manaul)
    private LinearLayout llManaul;// 手动布局
    @AbIocView(id = R.id.ll_nfc)
    private LinearLayout mllNfcDesc;


    /**
     * Read from the launching intent in initData, then given the pay serial number or the server
     * response before it is passed to the next screen.
     */
    private TransactionInfo ti;// 交易信息
    /**
     * Built once in initData from ti's order id, message type and remark; mobilePay adds the typed
     * serial number and sale type before each send.
     */
    private PayRequest mPayRequest;// 支付请求

    private NfcAdapter mNfcAdapter;
    /**
     * Re-launches this same activity with FLAG_ACTIVITY_SINGLE_TOP, so a tag tapped while the
     * screen is in front arrives in onNewIntent instead of creating a new instance.
     */
    private PendingIntent mPendingIntent;

    /**
     * Null whenever unregistered; onPause clears it so onResume registers again only when needed
     * and never adds a second registration.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Holds a single NDEF filter for text/plain, passed to enableForegroundDispatch in onResume.
     */
    private IntentFilter[] mFiltersArray;

    /**
     * Request code whose result carries the scanned serial number under the "result" extra;
     * handled in onActivityResult.
     */
    public static final int SWEEP_REQUEST_CODE = 999;
    /**
     * Request code for the system NFC or wireless settings screen opened from the toggle.
     */
    public static final int NFC_REQUEST_CODE = 17;
    Intent intent;
    /**
     * Build.VERSION.SDK_INT, captured in initData; it stays 0 until then.
     */
    private int sdkVersion;

    @Override
    protected void initActivity(int orietation) {
        setAbContentView(R.layout.activity_mobile_pay);
        try {
            // initData must run first because it sets sdkVersion; if initNfc ran earlier it would
            // see 0 and treat every device as below API 14. Any exception here is only printed,
            // which can leave the screen partly initialised.
            initData();
            initNfc();
            registerForNFCStateChange();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initAbTitleBar(AbTitleBar abTitleBar) {
        super.initAbTitleBar(abTitleBar);
        abTitleBar.setTitleText(R.string.phone_aquire);
        abTitleBar.setTitleBarGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL,
                Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * 初始化NFC
     */
    private void initNfc() {
        // 初始化NFC
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // The NFC tab is preselected only when an adapter exists, the API level is 14 or more, and
        // NFC is switched on. With no adapter or an older API, the manual tab is selected instead.
        if (mNfcAdapter != null && sdkVersion >= 14) {
            //如果NFC适配
            if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
                //如果NFC开关打开,则默认选中NFC
                mToggleNfc.setChecked(true);
                NFC.setSelected(true);
                llNfc.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                llManaul.setVisibility(View.GONE);
                nfcTxt.setText(R.string.open);
            }
        } else {
            manaul.setSelected(true);
        }

        // Built even when mNfcAdapter is null, but only used by onResume when an adapter exists.
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            // With this filter, foreground dispatch catches only NDEF tags whose first record has
            // the MIME type text/plain.
            ndef.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
        }
        mFiltersArray = new IntentFilter[]{ndef};
    }

    /**
     * 监听NFC开关状态改变
     */
    private void registerForNFCStateChange() {
        IntentFilter filter = new IntentFilter("android.nfc.action.ADAPTER_STATE_CHANGED");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps the label and toggle in step with the adapter while the receiver is
                // registered; changes made while the screen is paused are picked up by onResume
                // instead.
                if (intent.getAction().equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                    if (mNfcAdapter != null) {
                        //设置NFC 开关状态
                        if (mNfcAdapter.isEnabled()) {
                            nfcTxt.setText(R.string.open);
                            mToggleNfc.setChecked(true);
                        } else {
                            nfcTxt.setText(R.string.h5_close);
                            mToggleNfc.setChecked(false);
                        }
                    }
                }
            }
        };
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mReceiver == null) registerForNFCStateChange();
            if (mNfcAdapter != null) {

                // Gives this activity first claim on matching NDEF tags while it is in the
                // foreground; Android requires this to be undone in onPause, which it is.
                mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFiltersArray, null);
                if (mNfcAdapter.isEnabled()) {
                    nfcTxt.setText(R.string.open);
                    mToggleNfc.setChecked(true);
                } else {
                    nfcTxt.setText(R.string.h5_close);
                    mToggleNfc.setChecked(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 处理NFC标签触发的Intent
        processNfcIntent(intent);
    }

    @Override
    protected void onPause() {
        // Dispatch and the receiver are released here and restored in onResume, so tags and state
        // broadcasts are handled only while the screen is resumed.
        if (mNfcAdapter != null) mNfcAdapter.disableForegroundDispatch(this);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onPause();
    }

    /**
     * processNfcIntent 处理nfc Intent
     *
     * @param intent
     */
    private void processNfcIntent(Intent intent) {
        try {
            String action = intent.getAction();
            // Only NDEF_DISCOVERED intents are handled, and the serial number comes from the first
            // record of the first message. An empty payload or bad framing makes decodeSN throw;
            // the catch below only logs it, leaving the user on this screen.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
                NdefMessage[] msgs = getNdefMessages(intent);
                byte[] payload = msgs[0].getRecords()[0].getPayload();
                //获取NFC支付流水
                String sn = decodeSN(payload);
                // orderId and msgType come from mPayRequest, which initData copied from ti, so the
                // confirm screen receives the same values.
                ti.orderId = mPayRequest.orderId;
                ti.paySN = sn;
                MyLog.d("psySN------>" + sn);
                ti.msgType = mPayRequest.msgType;
                //通知订单确认界面
                Intent confirmIntent = new Intent(this, MobilePayConfirmActivity.class);
                confirmIntent.putExtra("TransactionInfo", ti);
                startActivity(confirmIntent);
                // Finishing here means Back from the confirm screen does not return to this one.
                finish();
            }
        } catch (Exception pe) {
            MyLog.e("NFC Process Failure", pe);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        sdkVersion = getSdkVersionNum();
        ti = getIntent().getParcelableExtra("TransactionInfo");
        mobillePayAmount.setText(Common.moneyTran(ti.amount + "", 1));
        // This single request object is reused for every manual submission, so each one carries
        // the same order id, message type and remark.
        mPayRequest = new PayRequest();
        mPayRequest.orderId = ti.orderId;
        mPayRequest.msgType = ti.msgType;
        mPayRequest.remark = ti.remark;
        addTextChange(mEtAuthen);

    }

    /**
     * 添加文本变化侦听
     *
     * @param et
     */
    private void addTextChange(EditText et) {
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit, so the pay button is enabled only while the text
                // passes Common.hasValue.
                if (Common.hasValue(s.toString())) {
                    mBtnPay.setEnabled(true);
                } else {
                    mBtnPay.setEnabled(false);
                }
            }

        });
    }

    /**
     * 点击事件
     *
     * @param v
     */
    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.NFC://NFC 高亮显示NFC TextView
                manaul.setSelected(false);
                NFC.setSelected(true);
                llNfc.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                llManaul.setVisibility(View.GONE);
                break;
            case R.id.manaul://手动输入 高亮显示手动输入 TextView
                manaul.setSelected(true);
                NFC.setSelected(false);
                llNfc.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                llManaul.setVisibility(View.VISIBLE);
                break;

            case R.id.toggle_nfc://NFC开关
                // The toggle cannot switch NFC itself; it only opens system settings.
                // Settings.ACTION_NFC_SETTINGS exists from API 16, so older devices get the
                // wireless settings screen.
                if (mNfcAdapter != null && sdkVersion >= 14) {//API Level 14+ 支持NFC开关
                    if (mNfcAdapter != null) {
                        // 打开系统NFC设置界面
                        startActivityForResult(new Intent(sdkVersion >= 16 ? Settings.ACTION_NFC_SETTINGS
                                : Settings.ACTION_WIRELESS_SETTINGS), NFC_REQUEST_CODE);
                    }
                    // For now the label follows the toggle's own checked state. The receiver,
                    // onResume and onActivityResult later correct it from the adapter's real
                    // state.
                    if (mToggleNfc.isChecked()) {
                        nfcTxt.setText(R.string.open);
                    } else {
                        nfcTxt.setText(R.string.h5_close);
                    }

                } else {
                    showToast("该手机不支持NFC功能");
                    // Undoes the click's own change so the toggle stays off on devices without
                    // usable NFC.
                    mToggleNfc.setChecked(false);
                }

                break;
            case R.id.bn_phone_pay:// 手动输入 提交 支付
                mobilePay();

            default:
                break;
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every Enter key event, both down and up, and hides the soft keyboard, so Enter
        // never reaches the focused view.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * mobilePay 手机银联支付<br>
     */
    private void mobilePay() {
        // 获取输入框支付编号
        String saleSN = mEtAuthen.getText().toString();

        // An empty field shows a toast and sends nothing; the text watcher normally keeps the
        // button disabled in that case.
        if (StringUtils.isEmpty(saleSN)) {
            showToast(R.string.authen_empty);
            return;
        } else {
            // 支付编号
            mPayRequest.paySerialNum = mEtAuthen.getText().toString();
            // The same fixed sale type is used in MobilePayConfirmActivity.
            mPayRequest.saleType = "38";
        }
        // 支付
        NetManager.requestServer(this, mPayRequest, NetManager.TIMEOUT.NORMAL, PayResponse.class,
                new DefaultRequestCallback() {
                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {
                        PayResponse respData = (PayResponse) resp;
                        ti.payResponse = respData;
                        // 跳轉到電子付款單界面
                        gotoElectricVoucher();
                    }

                    // A timeout leaves the payment outcome unknown, so a reversal is sent for the
                    // same order id.
                    @Override
                    public void onTimeout(Context context) {
                        // 超时冲正
                        reverse();
                    }

                    @Override
                    public void onError(Context context, String errorCode, String errorMsg,
                                        BaseResponse resp) {
                        // Errors get only DefaultRequestCallback's default handling; the user
                        // stays here and may submit again.
                        super.onError(context, errorCode, errorMsg, resp);
                    }
                });

    }

    /**
     * reverse 冲正<br>
     */
    private void reverse() {
        // 以下为冲正请求
        GeneralReverseAction.Request reverseReq = new GeneralReverseAction.Request();
        // Only the order id is sent; the outcome is reported by toast and the user stays on this
        // screen.
        reverseReq.orderId = mPayRequest.orderId;
        NetManager.requestServer(this, reverseReq, NetManager.TIMEOUT.NORMAL,
                GeneralReverseAction.Response.class, new DefaultRequestCallback() {
                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {
                        showToast(R.string.reverseOk);
                    }

                    @Override
                    public void onTimeout(Context context) {
                        showToast(R.string.reverseTimeOut);
                    }

                    @Override
                    public void onError(Context context, String errorCode, String errorMsg,
                                        BaseResponse resp) {
                        showToast(R.string.reverseError);
                    }
                });
    }

    /**
     * gotoElectricVoucher 去电子小票界面<br>
     */
    private void gotoElectricVoucher() {
        Intent intent = new Intent(MobilePayActivity.this, ElectricVoucherActivity.class);
        intent.putExtra("TransactionInfo", ti);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings updates the label only when NFC is now on; onResume, which runs
        // afterwards, also syncs the toggle and handles the off case.
        if (requestCode == NFC_REQUEST_CODE) {
            //刷新View
            if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
                nfcTxt.setText(R.string.open);
            }
        } else if (requestCode == SWEEP_REQUEST_CODE) {
            // A cancelled scan does nothing. A successful one stores the "result" extra as paySN
            // and moves to the confirm screen, as the NFC path does.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                //通知订单确认界面
                intent = new Intent(this, MobilePayConfirmActivity.class);
                ti.paySN = scanResult;
                MyLog.d("scanResult----->" + scanResult);
                intent.putExtra("TransactionInfo", ti);
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * getNdefMessages 得到NdefMessage<br>
     *
     * @param intent
     * @return NdefMessage[]
     */
    NdefMessage[] getNdefMessages(Intent intent) {
        // Parse the intent
        NdefMessage[] msgs = null;
        String action = intent.getAction();
        // Accepts TAG_DISCOVERED and NDEF_DISCOVERED; any other action finishes the activity and
        // returns null.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            } else {// 无NDEF消息
                byte[] empty = new byte[]{};
                NdefRecord record =
                        new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
                NdefMessage msg = new NdefMessage(new NdefRecord[]{record});
                msgs = new NdefMessage[]{msg};
            }
        } else {
            MyLog.d("Unknown intent.");
            finish();
        }
        return msgs;
    }

    private String decodeSN(byte[] payload) throws Exception {

        MyLog.d("Decoding {}", ByteUtil.byteArray2HexString(payload));
        // Expected frame: byte 2, a big-endian two-byte length, byte 1, six bytes read into path
        // and not used further, the content bytes, then byte 3. A 20-byte serial therefore needs a
        // 31-byte payload (1+2+1+6+20+1).
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(payload));

        if (dis.readByte() != 2)
            throw new Exception("Bad STX");
        // readShort is signed, so a length field above 32767 comes out negative and the allocation
        // of cont throws.
        int len = dis.readShort();

        if (dis.readByte() != 1)
            throw new Exception("Bad PATH");
        byte[] path = new byte[6];
        dis.read(path);

        byte[] cont = new byte[len];
        dis.read(cont);
        if (dis.readByte() != 3)
            throw new Exception("Bad ETX");

        dis.close();
        // Decoded with the platform default charset.
        return new String(cont);
    }

    /**
     * getSdkVersionNum 拿到SDK版本号<br>
     *
     * @return int
     */
    public int getSdkVersionNum() {
        return Build.VERSION.SDK_INT;
    }

}
