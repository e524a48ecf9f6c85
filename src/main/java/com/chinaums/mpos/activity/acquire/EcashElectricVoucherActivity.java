/*
 * Shows the on-screen and printable receipt for a completed offline card payment, speaks the
 * amount aloud, and lets the user go on to the signature step. On start, initActivity reads the
 * transaction from the intent and calls makeData. makeData builds two printable slip texts and a
 * list of label/value rows, fills the layout from that list, and copies EMV tag values from the
 * mark string into the shared tiBundle. startTts then speaks the amount on a worker thread while a
 * loading dialog blocks the screen; the synthesizer listener dismisses it through uiHandler.
 * btnClick passes the slips, the transaction object and the enriched bundle to
 * EcashElectricSignatureMsgActivity.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.chinaums.mpos.Env;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.app.DeviceManager;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.DriverInfo;
import com.chinaums.mpos.model.SignRemarkInfo;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.ReceiptSignStateUpdateAction;
import com.chinaums.mpos.net.action.SendReceiptSignAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.FileUtil;
import com.chinaums.mpos.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Relies on AbIocView injection to bind the annotated fields, so they can only be used after
 * setContentView in initActivity.
 */
public class EcashElectricVoucherActivity extends AutoOrientationActivity {
    @AbIocView(id = R.id.head_back)
    private ImageView headBack;// 返回按钮
    @AbIocView(id = R.id.head_title)
    private TextView headTitle;// 抬头标签

    @AbIocView(id = R.id.voucher_title)
    private ImageView voucherTitle;
    @AbIocView(id = R.id.voucher_title_text)
    private TextView voucherTitleText;

    @AbIocView(id = R.id.yhksk_accout)
    private TextView mTvAccount;
    @AbIocView(click = "btnClick", id = R.id.btn_singnature)
    private Button mBtnSinature;

    /**
     * Line terminator that appendContent adds after every slip line.
     */
    private final String NEW_LINE = "\n";

    @AbIocView(id = R.id.ll_basic_data)
    private LinearLayout mLLBaicData;
    @AbIocView(id = R.id.ll_content)
    private LinearLayout llContent;

    @AbIocView(id = R.id.text_prompt)
    private TextView textPrompt;

    @AbIocView(id = R.id.pad_ll_basic_data)
    private LinearLayout mPadLLBaicData;
    @AbIocView(id = R.id.ll_basic_data_left)
    private LinearLayout mPadLLBaicDataLeft;
    @AbIocView(id = R.id.ll_basic_data_right)
    private LinearLayout mPadLLBaicDataRight;
    /**
     * 商户存根
     */
    private final int MERCHANT_COPY = 1;
    /**
     * 持卡人存根
     */
    private final int CARDHOLDER_COPY = 2;

    /**
     * Captured when the activity is constructed and later handed to Common.clearUMSSwipeDelegate
     * in goToHomePage.
     */
    private DriverInfo driverInfo = DeviceManager.getDriver();
    /**
     * After makeDataForPrint this holds exactly two strings: index 0 is the merchant copy and
     * index 1 the cardholder copy.
     */
    public List<String> paperSalesSlipDetails;
    /**
     * 电子签购单数据
     */
    private List<SignRemarkInfo> evData = new ArrayList<SignRemarkInfo>();

    /**
     * 参数
     */
    private Bundle tiBundle;
    /**
     * Parcelable transaction from the intent; its amount drives the spoken text, and btnClick
     * attaches the slips to it before passing it on.
     */
    private TransactionInfo ti;
    /**
     * Rewritten by both makeDataForPrintPart and makeDataForScreenDisplay from the same bundle
     * key, so both hold the same formatted value.
     */
    private String validDate = "";

    public static final int RESULT_DEVICE_SET = 0x09A;

    // 语音合成
    private SpeechSynthesizer speechSynthesizer;
    /**
     * Created on the main looper in startTts; the speech listener posts to it so the loading
     * dialog is dismissed on the UI thread.
     */
    private Handler uiHandler;

    /**
     * The order matters: views are only usable after setContentView, both extras must be read
     * before makeData, and the non-cancelable loading dialog is shown before speech starts so that
     * the listener or startTts's error path can dismiss it.
     */
    @Override
    protected void initActivity(int orietation) {
        setContentView(R.layout.activity_electric_voucher);
        headBack.setVisibility(View.GONE);
        headTitle.setText(R.string.bankcard_aquire);
        voucherTitle.setImageResource(R.drawable.coupon_check_title);
        mBtnSinature.setText(R.string.get_electric_vouchers);
        // The bundle supplies every field shown or printed; ti is a separate object, and only its
        // amount is used here.
        tiBundle = getIntent().getParcelableExtra("TransactionInfoBasic");
        ti = getIntent().getParcelableExtra("TransactionInfo");
        // The spoken sentence formats ti.amount, while the screen and slips format tiBundle's
        // transactionAmount, so the two come from different sources.
        String string = getResources().getString(R.string.ecash_transaction_voice_word,
                Common.moneyTran(ti.amount + "", 1));

        DialogUtil.showLoading(this, R.string.connectInternet, false);
        makeData();
        startTts(string);
    }

    /**
     * Called from makeData once the data is built, to reveal the signature button and the content
     * area.
     */
    private void initData() {
        mBtnSinature.setVisibility(View.VISIBLE);
        llContent.setVisibility(View.VISIBLE);
    }

    /**
     * 开始语音播报
     * 
     * @param ttsText
     */
    private void startTts(final String ttsText) {
        // The synthesizer and its listener are created before the keys are set; if the key lookup
        // fails, the method returns without speaking.
        speechSynthesizer = new SpeechSynthesizer(getApplicationContext(), "holder",
                new NewSpeechSynthesizerListener());
        // Both keys come from this app's own manifest meta-data under the com.baidu.apiKey and
        // com.baidu.secretKey names.
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            String apiKey = appInfo.metaData.getString("com.baidu.apiKey");
            String secretKey = appInfo.metaData.getString("com.baidu.secretKey");
            speechSynthesizer.setApiKey(apiKey, secretKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // With no speech, the listener will never fire, so the loading dialog must be closed
            // here or it would stay on screen.
            DialogUtil.cancelLoading();
            return;
        }
        // Playback uses the music stream, and the next line makes the volume keys adjust that same
        // stream while this activity is shown.
        speechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // 音量键控制媒体音量
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Any message closes the loading dialog; the message code is ignored, so finish and error
        // both post 0.
        uiHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 播报完成,取消对话框
                DialogUtil.cancelLoading();
            }
        };
        // speak runs off the main thread, after setParams; a nonzero return only gets logged,
        // together with its description from errorCodeAndDescription.
        new Thread(new Runnable() {

            @Override
            public void run() {
                setParams();
                int ret = speechSynthesizer.speak(ttsText);
                if (ret != 0) {
                    MyLog.d("开始合成器失败：" + errorCodeAndDescription(ret));
                }
            }
        }).start();
    }

    /**
     * 返回错误描述及错误码
     * 
     * @param errorCode
     * @return
     */
    private String errorCodeAndDescription(int errorCode) {
        // Formats a code as its description followed by the number in parentheses, for example
        // description "(5)" for code 5.
        return SpeechError.errorDescription(errorCode) + "(" + errorCode + ")";
    }

    /**
     * Sets the synthesizer parameters as fixed string pairs right before each speak call, always
     * with the same values.
     */
    private void setParams() {
        // 发音人
        speechSynthesizer.setParam("per", "0");
        // 音量大小
        speechSynthesizer.setParam("vol", "5");
        // 发音速度
        speechSynthesizer.setParam("spd", "5");
        // 音调
        speechSynthesizer.setParam("pit", "5");
        // 音频格式
        speechSynthesizer.setParam("aue", "1");
        // 音频采样率
        speechSynthesizer.setParam("rate", "4");
        // 语言选择
        speechSynthesizer.setParam("lan", "ZH");
        // 数字发音方式
        speechSynthesizer.setParam("num", "0");
        // 英文发音方式
        speechSynthesizer.setParam("en", "0");
        // 标点符号支持
        speechSynthesizer.setParam("puc", "0");
        // 发音背景音开关
        speechSynthesizer.setParam("bcg", "0");
        // 百度语音播报风格
        speechSynthesizer.setParam("sty", "0");
        // 数字播报方式
        speechSynthesizer.setParam("ter", "0");
    }

    /**
     * 更新相关数据
     * 
     */
    public void makeData() {
        // Builds the print data first; the screen rows are built next, and that step also writes
        // the EMV values into tiBundle.
        makeDataForPrint();
        // Shows the bundle's transactionAmount in the account field through Common.moneyTran, the
        // same helper the slips and screen rows use.
        mTvAccount.setText(Common.moneyTran(tiBundle.getString("transactionAmount"), 1));
        makeDataForScreenDisplay();
        initData();
        // The pad and phone layouts each have their own container; the unused one is hidden and
        // rows go only to the chosen one. Any exception while adding rows is caught and printed,
        // so the screen can come up with some rows missing.
        try {
            if (Env.isPadVersion) {
                mLLBaicData.setVisibility(View.GONE);
                addBasicData(evData, true);
            } else {
                mPadLLBaicData.setVisibility(View.GONE);
                addBasicData(evData, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于打印的数据
     */
    private void makeDataForPrint() {
        // Both copies share one parsed mark map, so the tag lines on the two slips are the same.
        String mark = tiBundle.getString("mark");
        HashMap<String, String> markMap = getMarkMap(mark);

        paperSalesSlipDetails = new ArrayList<String>();

        StringBuffer sb_merchant = new StringBuffer();
        // Each copy goes into its own buffer, which keeps the merchant and cardholder texts
        // separate in the list.
        makeDataForPrintPart(sb_merchant, MERCHANT_COPY, markMap);
        paperSalesSlipDetails.add(sb_merchant.toString());

        StringBuffer sb_cardholder = new StringBuffer();
        makeDataForPrintPart(sb_cardholder, CARDHOLDER_COPY, markMap);
        paperSalesSlipDetails.add(sb_cardholder.toString());
    }

    /**
     * 用于打印的数据
     * 
     * @param sb
     * @param whoseCopy 商户存根或持卡人存根
     */
    private void makeDataForPrintPart(StringBuffer sb, int whoseCopy, HashMap<String, String> markMap) {
        // Each appendContent call adds one newline-terminated line, so the sequence below, command
        // strings included, is the slip's line order exactly as written.
        appendContent(sb, "!hz sl");
        appendContent(sb, "!asc sl");
        appendContent(sb, "!yspace 4");
        appendContent(sb, "!gray 2");
        appendContent(sb, "*feedline 3");
        appendContent(sb, "*image c 384*68 #ums");
        appendContent(sb, "*feedline 1");
        appendContent(sb, "*line");

        appendContent(sb, "*text l 商户名称:");
        appendContent(sb, "*text l ", SessionManager.getMerchantInfo().merchantName);
        appendContent(sb, "*text l 商户编号:", SessionManager.getMerchantInfo().merchantId);
        // When no cashier is logged in, the operator field prints as an empty string.
        String casherNo = "";
        if (SessionManager.getCasher() != null) {
            casherNo = SessionManager.getCasher().getCasherIdNo();
        }
        appendContent(sb, "*text l 终端编号:", SessionManager.getMerchantInfo().termId, "    操作员号:", casherNo);
        appendContent(sb, "!gray 10");

        appendContent(sb, "*text l 卡号:");
        appendContent(sb, "!asc nl");
        // The card number is formatted by Common.getFormatCardNoWithoutAsterisk, the same helper
        // used for the screen row.
        String cardNo = tiBundle.getString("PAN");
        appendContent(sb, "*text l ", Common.getFormatCardNoWithoutAsterisk(cardNo));
        appendContent(sb, "!hz sl");
        appendContent(sb, "!asc sl");
        appendContent(sb, "!gray 2");
        validDate = tiBundle.getString("cardExpiredDate");
        // Adds "20" before the first two characters and "/" before the rest, so a YYMM value
        // becomes 20YY/MM; it needs at least two characters in the bundle value.
        validDate = "20" + validDate.substring(0, 2) + "/" + validDate.substring(2);
        appendContent(sb, "*text l 有效期: ", validDate, "    发卡行:");
        appendContent(sb, "*text l 收单行号:");
        appendContent(sb, "!hz l");
        appendContent(sb, "*text l 交易类型:", getString(R.string.electric_voucher_trans_type_ecash_consume));
        appendContent(sb, "!hz sl");
        appendContent(sb, "!asc sl");
        // Batch, voucher, authorization and reference labels print with no values after them on
        // this slip.
        appendContent(sb, "*text l 批次号:            凭证号:");

        // One transactionTime value is formatted twice, into a date part and a time part.
        String date = tiBundle.getString("transactionTime");
        appendContent(sb, "*text l 日期:", Common.getStringByFormat(date, "yyyy-MM-dd"), "    时间:",
                Common.getStringByFormat(date, "HH:mm:ss"));

        appendContent(sb, "*text l 授权码:            参考号:");
        appendContent(sb, "!hz l");
        appendContent(sb, "!asc l");
        appendContent(sb, "!gray 10");
        appendContent(sb, "*text l 金额:  RMB ", Common.moneyTran(tiBundle.getString("transactionAmount"), 1));
        appendContent(sb, "!gray 2");
        appendContent(sb, "!hz sl");
        appendContent(sb, "!asc sl");
        appendContent(sb, "!hz l");
        appendContent(sb, "!asc l");
        appendContent(sb, "!gray 10");
        appendContent(sb, "*text l 电子现金余额:RMB ", Common.moneyTran(tiBundle.getString("cardBalance"), 1));
        appendContent(sb, "!gray 2");
        appendContent(sb, "!hz sl");
        appendContent(sb, "!asc sl");
        // A missing deviceId falls back to an empty string through the default argument of
        // getString.
        appendContent(sb, "*text l POS  CSN:", tiBundle.getString("deviceId", ""));
        appendContent(sb, "*text l 备注:", tiBundle.getString("memo") == null ? "" : tiBundle.getString("memo"));
        // Each mark value is passed as a separate argument, so a key missing from the mark
        // prints as "".
        appendContent(sb, "*text l      CSN:", markMap.get("CSN"), "   TC:", markMap.get("TC"));
        appendContent(sb, "*text l      UnprNo:", markMap.get("UNPR"), "   ATC:", markMap.get("ATC"));
        appendContent(sb, "*text l      TVR:", markMap.get("TVR"), "   TSI:", markMap.get("TSI"));
        appendContent(sb, "*text l      AID:", markMap.get("AID"), "   AIP:", markMap.get("AIP"));
        appendContent(sb, "*text l      TermCap:", markMap.get("Term Capa"), "   CVMR:", markMap.get("CVR"));
        appendContent(sb, "*text l      APPLAB:", markMap.get("APPLAB"));
        appendContent(sb, "*text l      IAD:", markMap.get("IAD"));
        appendContent(sb, "*text l  \n");

        appendContent(sb, "*text l");
        // Only the merchant copy prints the cardholder signature label; both copies then print the
        // same confirmation and hotline lines and differ only in the final copy label.
        if (whoseCopy == MERCHANT_COPY) {
            appendContent(sb, "*text l 持卡人签名:");
            appendContent(sb, "*text l  \n");
            appendContent(sb, "*text l  \n");
            appendContent(sb, "!hz s");
            appendContent(sb, "!asc s");
            appendContent(sb, "!asc s");
            appendContent(sb, "*text c 本人确认以上交易同意计入本卡账户");
            appendContent(sb, "*line");
            appendContent(sb, "*text l 银联商务客服热线 95534");
            appendContent(sb, "*text l ", "商户存根MERCHANT COPY");

        } else {
            appendContent(sb, "*text l  \n");
            appendContent(sb, "*text l  \n");
            appendContent(sb, "!hz s");
            appendContent(sb, "!asc s");
            appendContent(sb, "!asc s");
            appendContent(sb, "*text c 本人确认以上交易同意计入本卡账户");
            appendContent(sb, "*line");
            appendContent(sb, "*text l 银联商务客服热线 95534");
            appendContent(sb, "*text l ", "持卡人存根CARDHOLDER COPY");

        }
        appendContent(sb, "*feedline 5");
    }

    /**
     * 向报文添加一段数据并换行
     *
     */
    private void appendContent(StringBuffer sb, String... value) {
        // A null part becomes an empty string and parts are joined with no separator, so
        // appendContent(sb, "A:", null, "B") adds "A:B\n".
        for (String str : value) {
            if (str == null) str = "";
            sb.append(str);
        }
        sb.append(NEW_LINE);
    }

    /**
     * 用于界面显示的数据
     */
    private void makeDataForScreenDisplay() {
        // Parses the mark again rather than reusing the print step's map; the result is the same
        // because both read the same bundle key.
        String mark = tiBundle.getString("mark");
        HashMap<String, String> markMap = getMarkMap(mark);

        SignRemarkInfo merchantName = new SignRemarkInfo();
        merchantName.id = "merchantName";
        merchantName.name = getString(R.string.merchant_name);
        merchantName.value = SessionManager.getMerchantInfo().merchantName;
        evData.add(merchantName);
        SignRemarkInfo merchantId = new SignRemarkInfo();
        merchantId.id = "merchantId";
        merchantId.name = getString(R.string.merchant_no);
        merchantId.value = SessionManager.getMerchantInfo().merchantId;
        evData.add(merchantId);
        SignRemarkInfo termId = new SignRemarkInfo();
        termId.id = "termId";
        termId.name = getString(R.string.terminal_no);
        termId.value = SessionManager.getMerchantInfo().termId;
        evData.add(termId);
        // The operator row is added only when a cashier exists, so the list length, and with it
        // the pad column split, changes by one.
        if (SessionManager.getCasher() != null) {
            SignRemarkInfo casherNo = new SignRemarkInfo();
            casherNo.id = "casherNo";
            casherNo.name = getString(R.string.electric_voucher_operator);
            casherNo.value = SessionManager.getCasher().getCasherIdNo();
            evData.add(casherNo);
        }
        SignRemarkInfo carNo = new SignRemarkInfo();
        carNo.id = "carNo";
        carNo.name = getString(R.string.bankcard);
        carNo.value = Common.getFormatCardNoWithoutAsterisk(tiBundle.getString("PAN"));
        // "HB" makes addView render the value in bold ("B") and in the highlight color ("H").
        carNo.fontStyle = "HB";
        evData.add(carNo);
        SignRemarkInfo pov = new SignRemarkInfo();
        pov.id = "pov";
        pov.name = getString(R.string.electric_voucher_expire_date);
        // Same YYMM to 20YY/MM conversion as in the print step, recomputed from the bundle.
        validDate = tiBundle.getString("cardExpiredDate");
        validDate = "20" + validDate.substring(0, 2) + "/" + validDate.substring(2);
        pov.value = validDate;
        evData.add(pov);
        SignRemarkInfo issNo = new SignRemarkInfo();
        issNo.id = "issNo";
        issNo.name = getString(R.string.iss_no);
        // Rows with an empty value are still added to the list but are skipped by addBasicData, so
        // they take no screen space. They do count toward the pad column split.
        issNo.value = "";
        evData.add(issNo);
        SignRemarkInfo transType = new SignRemarkInfo();
        transType.id = "transType";
        transType.name = getString(R.string.trans_type);
        transType.value = getString(R.string.electric_voucher_trans_type_ecash_consume);
        evData.add(transType);
        SignRemarkInfo patchNo = new SignRemarkInfo();
        patchNo.id = "patchNo";
        patchNo.name = getString(R.string.patch_no);
        patchNo.value = "";
        evData.add(patchNo);
        SignRemarkInfo voucherNo = new SignRemarkInfo();
        voucherNo.id = "voucherNo";
        voucherNo.name = getString(R.string.proof_no);
        voucherNo.value = "";
        evData.add(voucherNo);
        SignRemarkInfo refId = new SignRemarkInfo();
        refId.id = "refId";
        refId.name = getString(R.string.reference_no);
        refId.value = "";
        evData.add(refId);

        SignRemarkInfo dealDate = new SignRemarkInfo();
        dealDate.id = "dealDate";
        dealDate.name = getString(R.string.trans_date);

        // Date and time rows are both formatted from the one transactionTime string.
        String date = tiBundle.getString("transactionTime");
        dealDate.value = Common.getStringByFormat(date, "yyyy-MM-dd");

        evData.add(dealDate);
        SignRemarkInfo dealTime = new SignRemarkInfo();
        dealTime.id = "dealTime";
        dealTime.name = getString(R.string.trans_time);

        String time = tiBundle.getString("transactionTime");
        dealTime.value = Common.getStringByFormat(time, "HH:mm:ss");

        evData.add(dealTime);
        SignRemarkInfo amount = new SignRemarkInfo();
        amount.id = "transactionAmount";
        amount.name = getString(R.string.trans_money);

        // Amount and balance show "RMB " before the formatted value, matching the print lines.
        String money = tiBundle.getString("transactionAmount");
        amount.value = "RMB " + Common.moneyTran(money, 1);
        amount.fontStyle = "HB";
        evData.add(amount);

        SignRemarkInfo balance = new SignRemarkInfo();
        balance.id = "cardBalance";
        balance.name = getString(R.string.electric_voucher_balance);

        String balanceValue = tiBundle.getString("cardBalance");
        balance.value = "RMB " + Common.moneyTran(balanceValue, 1);

        balance.fontStyle = "HB";
        evData.add(balance);

        SignRemarkInfo pos_csn = new SignRemarkInfo();
        pos_csn.id = "posCSN";
        pos_csn.name = "POS  CSN";
        pos_csn.value = tiBundle.getString("deviceId", "");
        evData.add(pos_csn);

        // 备注
        String memo = tiBundle.getString("memo");
        // A memo row appears only for a non-empty memo, and only then is it copied into the bundle
        // under the upper-case MEMO key.
        if (memo != null && !"".equals(memo)) {
            SignRemarkInfo cmt = new SignRemarkInfo();
            cmt.id = "cmt";
            cmt.name = getString(R.string.electric_voucher_cmt);
            cmt.value = memo;
            evData.add(cmt);
            tiBundle.putString("MEMO", memo);
        }
        SignRemarkInfo csn = new SignRemarkInfo();
        csn.id = "CSN";
        csn.name = getString(R.string.electric_voucher_csn);
        String csnstr = markMap.get("CSN");
        // The displayed value falls back to "" when Common.hasValue rejects it, but the bundle
        // below gets the raw map value, which is null when the tag is missing from the mark.
        csn.value = Common.hasValue(csnstr) ? csnstr : "";
        evData.add(csn);
        // Each EMV tag from the mark is written back into tiBundle under the same key the map uses
        // ("Term Capa", "CVR", etc.), so the bundle passed on by btnClick carries them.
        tiBundle.putString("CSN", csnstr);

        SignRemarkInfo tc = new SignRemarkInfo();
        tc.id = "TC";
        tc.name = getString(R.string.electric_voucher_tc);
        String tcstr = markMap.get("TC");
        tc.value = Common.hasValue(tcstr) ? tcstr : "";
        evData.add(tc);
        tiBundle.putString("TC", tcstr);

        SignRemarkInfo unPrNo = new SignRemarkInfo();
        unPrNo.id = "UnprNo";
        unPrNo.name = getString(R.string.electric_voucher_unprno);
        // Here the raw map value is used, so a missing tag gives a null value; addBasicData skips
        // it, and null is also stored in the bundle.
        unPrNo.value = markMap.get("UNPR");
        evData.add(unPrNo);
        tiBundle.putString("UNPR", unPrNo.value);

        SignRemarkInfo atc = new SignRemarkInfo();
        atc.id = "ATC";
        atc.name = getString(R.string.electric_voucher_atc);
        atc.value = markMap.get("ATC");
        evData.add(atc);
        tiBundle.putString("ATC", atc.value);

        // TVR--> TSI
        SignRemarkInfo tvr = new SignRemarkInfo();
        tvr.id = "TVR";
        tvr.name = getString(R.string.electric_voucher_tvr);
        tvr.value = markMap.get("TVR");
        evData.add(tvr);
        tiBundle.putString("TVR", tvr.value);

        SignRemarkInfo tsi = new SignRemarkInfo();
        tsi.id = "TSI";
        tsi.name = getString(R.string.electric_voucher_tsi);
        tsi.value = markMap.get("TSI");
        evData.add(tsi);
        tiBundle.putString("TSI", tsi.value);
        // AID-->IAD
        SignRemarkInfo aid = new SignRemarkInfo();
        aid.id = "AID";
        aid.name = getString(R.string.electric_voucher_aid);
        aid.value = markMap.get("AID");
        evData.add(aid);
        tiBundle.putString("AID", aid.value);

        SignRemarkInfo aip = new SignRemarkInfo();
        aip.id = "AIP";
        aip.name = getString(R.string.electric_voucher_aip);
        aip.value = markMap.get("AIP");
        evData.add(aip);
        tiBundle.putString("AIP", aip.value);

        SignRemarkInfo termCap = new SignRemarkInfo();
        termCap.id = "TermCap";
        termCap.name = getString(R.string.electric_voucher_termcapa);
        String termCapstr = markMap.get("Term Capa");
        termCap.value = Common.hasValue(termCapstr) ? termCapstr : "";
        evData.add(termCap);
        tiBundle.putString("Term Capa", termCapstr);

        SignRemarkInfo cvr = new SignRemarkInfo();
        cvr.id = "CVMR";
        cvr.name = getString(R.string.electric_voucher_cvr);
        String cvrstr = markMap.get("CVR");
        cvr.value = Common.hasValue(cvrstr) ? cvrstr : "";
        evData.add(cvr);
        tiBundle.putString("CVR", cvrstr);

        SignRemarkInfo applab = new SignRemarkInfo();
        applab.id = "APPLAB";
        applab.name = getString(R.string.electric_voucher_applab);
        String applabstr = markMap.get("APPLAB");
        applab.value = Common.hasValue(applabstr) ? applabstr : "";
        evData.add(applab);
        tiBundle.putString("APPLAB", applabstr);

        SignRemarkInfo iad = new SignRemarkInfo();
        iad.id = "IAD";
        iad.name = getString(R.string.electric_voucher_iad);
        iad.value = markMap.get("IAD");
        evData.add(iad);
        tiBundle.putString("IAD", iad.value);

    }

    /**
     * 取得解码后的MARK字段
     * 
     * @param mark
     * @return
     */
    private HashMap<String, String> getMarkMap(String mark) {
        // Null gives an empty map, so every markMap.get returns null and the print lines show
        // empty values.
        HashMap<String, String> map;
        if (mark == null) {
            map = new HashMap<String, String>();
        } else {
            map = new HashMap<String, String>();
            // Entries are split on "|" and then on ":", so "TC:AB|ATC:" gives TC=AB and ATC="". A
            // value that itself has a colon keeps only the part before its second colon, and an
            // empty mark string produces a single "" key.
            String[] strings = mark.split("\\|");
            for (String str : strings) {
                // 若value为空的话，数组只存在一个值，不能取第二个值，否则崩溃
                String[] temp = str.split(":");
                // A missing or empty value after the colon still stores the key, with an empty
                // string.
                if (temp.length > 1) {
                    map.put(temp[0], temp[1]);
                } else {
                    map.put(temp[0], "");
                }

            }
        }
        return map;
    }

    /**
     * 添加基础数据
     * 
     * @param data
     */
    private void addBasicData(List<SignRemarkInfo> data, boolean isPad) {
        // The pad column split is based on the full list size, empty rows included, so the columns
        // can end up with different numbers of visible rows.
        int dataSize = data.size();
        for (int i = 0; i < dataSize; i++) {
            SignRemarkInfo info = data.get(i);
            // Null or empty values are skipped here, which hides the rows whose value was left
            // blank or whose tag was missing.
            if ("".equals(info.value) || info.value == null) {
                continue;
            }

            if (isPad) {
                // Splits at the ceiling of half: with 25 rows havlePos is 13, so indices 0 to 12
                // go to the left column and 13 to 24 to the right; with 24 rows it is 12.
                int havlePos = 0;
                if (dataSize % 2 == 0) {
                    havlePos = dataSize / 2;
                } else {
                    havlePos = dataSize / 2 + 1;
                }
                if (i < havlePos) {
                    addView(mPadLLBaicDataLeft, info);
                } else {
                    addView(mPadLLBaicDataRight, info);
                }
            } else {
                addView(mLLBaicData, info);
            }
        }
    }

    /**
     * Bound to the signature button through the AbIocView click attribute; it only starts the next
     * activity and does not finish this one.
     */
    public void btnClick(View v) throws JSONException {
        // 进入签单 并将票据信息传进入
        Intent i = new Intent(this, EcashElectricSignatureMsgActivity.class);

        // The slip texts travel inside ti, while the bundle carries the EMV keys that
        // makeDataForScreenDisplay added.
        ti.paperSalesSlipDetails = paperSalesSlipDetails;
        i.putExtra("TransactionInfo", ti);
        i.putExtra("TransactionBundle", tiBundle);
        startActivity(i);

    }

    private void addView(LinearLayout llayout, SignRemarkInfo info) {
        // The item layout must have a root LinearLayout whose first child is the title TextView
        // and whose second child is the value TextView, since both are fetched by index.
        LinearLayout childView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.electric_voucher_item, null);
        TextView title = (TextView) childView.getChildAt(0);
        title.setText(info.name);
        TextView content = (TextView) childView.getChildAt(1);
        // fontStyle flags are matched by substring, so "B" and "H" can be combined, as in "HB".
        if (info.fontStyle != null && info.fontStyle.indexOf("B") != -1) {
            content.getPaint().setFakeBoldText(true);
        }
        if (info.fontStyle != null && info.fontStyle.indexOf("H") != -1) {
            content.setTextColor(getResources().getColor(R.color.revoking_transaction));
        }
        content.setText(info.value);

        // On pad builds both texts use the pad_big_size dimension in pixels, taking the place of
        // the layout's default size.
        if (Env.isPadVersion) {
            float fontSize = getResources().getDimension(R.dimen.pad_big_size);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            content.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
        llayout.addView(childView);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, so the user cannot leave this screen with
        // back; every other key goes to the superclass.
        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 屏蔽返回键
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * Reports sign state "2" for the bundle's orderId; success, error and timeout all delete
     * ti.signFile and return home, so the flow continues whatever the server answers.
     */
    private void send_PaperReceiptSign_StateUpdate() {
        ReceiptSignStateUpdateAction.Request request = new ReceiptSignStateUpdateAction.Request();
        request.orderId = tiBundle.getString("orderId");
        request.signState = "2";
        NetManager.requestServer(this, request, NetManager.TIMEOUT.NORMAL, SendReceiptSignAction.Response.class,

                new DefaultRequestCallback() {
                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {
                        // 删除文件
                        FileUtil.getInstance().deleteBmp(ti.signFile);
                        goToHomePage();
                    }

                    @Override
                    public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                        FileUtil.getInstance().deleteBmp(ti.signFile);
                        goToHomePage();
                    }

                    @Override
                    public void onTimeout(Context context) {
                        FileUtil.getInstance().deleteBmp(ti.signFile);
                        goToHomePage();
                    }
                });
    }

    public void goToHomePage() {
        // Clears the swipe delegate on the stored driver before leaving, then opens HomeActivity
        // with IS_NEED_UPLOAD set to true and finishes this activity.
        Common.clearUMSSwipeDelegate(driverInfo);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("IS_NEED_UPLOAD", true);
        startActivity(intent);
        finish();
    }

    /**
     * Logs each synthesizer event; only finish and error post to uiHandler to close the loading
     * dialog.
     */
    class NewSpeechSynthesizerListener implements SpeechSynthesizerListener {
        @Override
        public void onStartWorking(SpeechSynthesizer synthesizer) {
            MyLog.d("开始工作，请等待数据...");
        }

        @Override
        public void onSpeechStart(SpeechSynthesizer synthesizer) {
            MyLog.d("朗读开始");
        }

        @Override
        public void onSpeechResume(SpeechSynthesizer synthesizer) {
            MyLog.d("朗读继续");
        }

        @Override
        public void onSpeechProgressChanged(SpeechSynthesizer synthesizer, int progress) {
        }

        @Override
        public void onSpeechPause(SpeechSynthesizer synthesizer) {
            MyLog.d("朗读已暂停");
        }

        @Override
        public void onSpeechFinish(SpeechSynthesizer synthesizer) {
            MyLog.d("朗读已停止");
            // uiHandler is assigned in startTts before the speak thread starts, so it is set by
            // the time speech can finish.
            uiHandler.sendEmptyMessage(0);
        }

        @Override
        public void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] audioData, boolean isLastData) {
            MyLog.d("新的音频数据：" + audioData.length + (isLastData ? "(end)" : ""));
        }

        @Override
        public void onError(SpeechSynthesizer synthesizer, SpeechError error) {
            MyLog.d("发生错误：" + error.errorDescription + "(" + error.errorCode + ")");
            // An error also closes the dialog; otherwise a failed synthesis would leave the screen
            // blocked.
            uiHandler.sendEmptyMessage(0);
        }

        @Override
        public void onCancel(SpeechSynthesizer synthesizer) {
            MyLog.d("已取消");
        }

        @Override
        public void onBufferProgressChanged(SpeechSynthesizer synthesizer, int progress) {
        }
    }
}
