/*
 * First screen of the withdrawal flow. It checks that the merchant may withdraw, takes an amount,
 * and starts the EngineGuanzi scanner for one note per 100 of that amount. checkState runs on
 * start and may show a frozen dialog, or an offer to call support that closes the screen. nextStep
 * validates the amount and starts a scan. When the scan returns, the amount text goes to
 * MoneyIDListActivity under the same request code 1, and result code 1 coming back from that chain
 * closes this screen.
 */
package com.chinaums.mpos.activity.znqk;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.AvsMerchantInfo;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.ixlevia.guanzi.EngineGuanzi;
import com.ixlevia.guanzi.IMPRMBDetectFinishListener;

import java.util.List;

public class TakeMoneyOrderAcitvity extends AutoOrientationActivity {

    @AbIocView(id = R.id.et_account)
    private EditText etAmount;
    @AbIocView(id = R.id.bt_nextStep, click = "nextStep")
    private Button btNext;

    public static final int TAKE_MONEY_ORDER = 0X101;

    @Override
    protected void initActivity(int orietation) {
        setAbContentView(R.layout.activity_znqk_amount);
        // Next is enabled only while the field holds text; nextStep still rejects text that is not
        // a whole number.
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0)
                    btNext.setEnabled(false);
                else
                    btNext.setEnabled(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        checkState();
    }

    // 判断用户状态
    private void checkState() {
        boolean isTaking = false;
        boolean isFrozen = false;
        List<AvsMerchantInfo> avsMerchantList = SessionManager.getMerchantInfo().avsMerchantList;
        if (avsMerchantList != null) {
            for (AvsMerchantInfo avsMerchantInfo : avsMerchantList) {
                if ("39".equals(avsMerchantInfo.merchantType)) {
                    isTaking = true;
                    if (!"1".equals(avsMerchantInfo.merchantState))
                        isFrozen = true;
                }
            }
        }

        if (isTaking && isFrozen) {// 已冻结
            DialogUtil.showFreezeDialog(this);
        } else {
            if (avsMerchantList != null) {
                for (AvsMerchantInfo avsMerchantInfo : avsMerchantList) {
                    if ("39".equals(avsMerchantInfo.merchantType)) {
                        isTaking = true;
                    }
                }
            }

            // Without any type "39" entry, the dialog offers a call to the umsPhoneNum number, and
            // both choices close the screen.
            if (!isTaking)
                DialogUtil.showConfirmDialog(this, R.string.home_merinfo_withdrawing,
                        R.string.account_dial_phone1, R.string.cancel, new Runnable() {
                            @Override
                            public void run() {
                                Common.giveACall(TakeMoneyOrderAcitvity.this, getResources()
                                        .getString(R.string.umsPhoneNum));
                                finish();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });

        }
    }

    @Override
    protected void initAbTitleBar(AbTitleBar abTitleBar) {
        super.initAbTitleBar(abTitleBar);
        abTitleBar.setTitleText(R.string.znqk_agricultural_cash_withdrawal);
        abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    public void nextStep(View view) {

        // Text that is not a whole number is ignored without any message.
        String str = etAmount.getText().toString().trim();
        int amount;
        try {
            amount = Integer.valueOf(str);
        } catch (NumberFormatException e) {
            return;
        }

        // Accepted amounts are multiples of 100 from 100 to 2000. For example, 50 gives the
        // not-a-multiple toast, 700 starts a scan for 7 notes, 2100 gives the above-2000 toast and
        // 350 gives the not-a-multiple toast.
        if (amount < 100) {
            showToast(R.string.notAMultiple);
        } else if (amount >= 100 && amount < 2001 && (amount % 100 == 0)) {
            scan(amount / 100);
        } else if (amount > 2000) {
            showToast(R.string.greaterThan2000);
        } else if (amount % 100 != 0) {
            showToast(R.string.notAMultiple);
        }

    }

    /**
     * count caps how many notes the engine reads. The listener is empty, so results are read in
     * onActivityResult through getRecResult.
     */
    private void scan(int count) {
        EngineGuanzi.setMaxTimes(count);
        EngineGuanzi.start(this, new IMPRMBDetectFinishListener() {
            @Override
            public void onRMBDetectFinish(String result) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 with RESULT_OK counts as a finished scan; the current amount text goes to
        // MoneyIDListActivity, which reads the scanned IDs itself.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String arrayStr = EngineGuanzi.getRecResult();
            MyLog.d("TakeMoneyOrderActivity::GUANZI_REQ::result::" + arrayStr);
            if (arrayStr == null || !"".equals(arrayStr)) {
                String str = etAmount.getText().toString().trim();
                Intent mIntent = new Intent(this, MoneyIDListActivity.class);
                mIntent.putExtra("amount", str);
                // Because request code 1 is reused, the list screen's result also comes back here,
                // and the result code tells it apart.
                startActivityForResult(mIntent, requestCode);
            }
        } else if (requestCode == 1 && resultCode == 1) {
            finish();// 从MoneyIDListActivity返回来
        }
    }
}
