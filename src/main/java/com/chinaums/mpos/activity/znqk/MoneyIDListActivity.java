/*
 * Collects the banknote serial numbers read by the EngineGuanzi scanner until their count matches
 * the requested amount, then creates the order on the server. The amount extra divided by 100
 * gives the expected note count. setBtnText compares that count with the list size and decides
 * whether the single button continues scanning, submits, or warns of too many notes. IDs from the
 * first scan are loaded in initData, and later scans arrive through onActivityResult; each result
 * is split, deduplicated and appended to moneyIDs. A successful order opens OrderConfirmActivity,
 * and result code 1 from it closes this screen with code 1 as well.
 */
package com.chinaums.mpos.activity.znqk;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.MoneyIDsOrderAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.MyLog;
import com.ixlevia.guanzi.EngineGuanzi;
import com.ixlevia.guanzi.IMPRMBDetectFinishListener;

import java.util.ArrayList;

/**
 * 冠字号列表界面
 * 
 */
public class MoneyIDListActivity extends AutoOrientationActivity {
    @AbIocView(id = R.id.lv_moneyID)
    private ListView listMoneyIds;

    @AbIocView(id = R.id.btnContinue, click = "btnClick")
    private Button continueBtn;

    /**
     * Serial numbers in scan order, without duplicates. The adapter, setBtnText, continueScan and
     * toPay all share this list, and it is handed by reference into the order's TransactionInfo.
     */
    private ArrayList<String> moneyIDs;
    private MAdapter adapter;

    /**
     * Screen height in pixels, filled in initAbTitleBar; getView divides it by 17 to get the row
     * height.
     */
    private int srcHeight;
    /**
     * Holds whichever of the three button constants below setBtnText chose last; btnClick
     * dispatches on it.
     */
    private int btnType;
    /**
     * Withdrawal amount taken from the intent. amount / 100 is the number of notes expected, so
     * 500 means 5 notes.
     */
    private int amount;
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /** 继续扫描按钮 */
    private final static int CONTIUE_SCAN_BUTTON = 1;
    /** 提交订单 按钮 */
    private final static int TO_PAY_BUTTON = 2;
    /** 超过取款金额按钮 */
    private final static int BEYOND_TAKEMONEY_BUTTON = 3;

    public static final int REQUEST_CODE_SCAN = 17;
    /**
     * Tags the OrderConfirmActivity launch in toPay; a return with result code 1 under this code
     * ends this screen.
     */
    public static final int REQUEST_CODE_PAY = 18;

    @Override
    protected void initActivity(int orietation) {
        setAbContentView(R.layout.activity_money_list);
        // initData must run before setBtnText so that amount and moneyIDs are set when the button
        // text is chosen.
        initData();
        setBtnText();
    }

    @Override
    protected void initAbTitleBar(AbTitleBar abTitleBar) {
        super.initAbTitleBar(abTitleBar);
        abTitleBar.setTitleText(R.string.znqk_scan_crown_number);
        abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

        // srcHeight stays 0 until this line runs.
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        srcHeight = displayMetrics.heightPixels;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 with RESULT_OK counts as a finished scan. The engine text is split on a
        // newline followed by a space, and each non-empty entry not already in the list is
        // appended, so a note scanned twice is counted once.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String guanzi_results = EngineGuanzi.getRecResult();
            String[] guanzi_result = guanzi_results.split("\n ");
            if (guanzi_result != null && guanzi_result.length > 0) {
                for (String result : guanzi_result) {
                    MyLog.d("MoneyIDListActivity::GUANZI_REQ::result::" + result);
                    if (result != null && !"".equals(result) && !moneyIDs.contains(result)) {
                        moneyIDs.add(result);
                    }
                }
                // Refreshes the list once after the loop and recomputes the button, which may now
                // switch to submit or to the too-many warning.
                adapter.notifyDataSetChanged();
                setBtnText();
            }
        } else if (requestCode == REQUEST_CODE_PAY && resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    private void initData() {
        moneyIDs = new ArrayList<String>();
        adapter = new MAdapter(this);
        listMoneyIds.setAdapter(adapter);
        listMoneyIds.setItemsCanFocus(false);

        // Integer.valueOf throws NumberFormatException on text that is not a whole number, such as
        // "5.5".
        String str = getIntent().getStringExtra("amount");
        amount = Integer.valueOf(str);

        // Loads the results of the scan that led to this screen, using the same split and
        // duplicate rules as onActivityResult.
        String guanzi_results = EngineGuanzi.getRecResult();
        String[] guanzi_result = guanzi_results.split("\n ");
        if (guanzi_result != null && guanzi_result.length > 0) {
            for (String result : guanzi_result) {
                MyLog.d("MoneyIDListActivity::GUANZI_REQ::result::" + result);
                if (result != null && !"".equals(result) && !moneyIDs.contains(result)) {
                    moneyIDs.add(result);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Row adapter over moneyIDs; each row shows one serial number and a delete control.
     */
    private class MAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Row views are inflated once and reused through the ViewHolder tag. The text height
            // is srcHeight / 17, so a 1920-pixel screen gives 112-pixel rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.money_ids_item, null);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.money_container);
                holder.tv_moneyID = (TextView) convertView.findViewById(R.id.tv_moneyID);

                holder.iv_alter = convertView.findViewById(R.id.iv_alter);// 修改
                holder.iv_delete = convertView.findViewById(R.id.iv_delete);// 删除

                ViewGroup.LayoutParams textParams = holder.tv_moneyID.getLayoutParams();
                textParams.height = srcHeight / 17;
                holder.tv_moneyID.setLayoutParams(textParams);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_moneyID.setText(moneyIDs.get(position));

            // 删除当前搜索到冠字号
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moneyIDs.remove(position);
                    adapter.notifyDataSetChanged();
                    setBtnText();
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return moneyIDs.get(position);
        }

        @Override
        public int getCount() {
            return moneyIDs.size();
        }

        class ViewHolder {
            RelativeLayout container;
            TextView tv_moneyID;
            View iv_alter;
            View iv_delete;
        }
    }

    /**
     * Picks the button mode by comparing the list size with amount / 100. With amount 500, 3 IDs
     * give continue scanning, 5 give submit and 6 give the too-many warning.
     */
    private void setBtnText() {
        if (moneyIDs == null || moneyIDs.size() < (amount / 100)) {// 搜索到的冠字号数量小于票子数量
            btnType = CONTIUE_SCAN_BUTTON;
            continueBtn.setText(MyApplication.getResString(R.string.znqk_continue_scan));
        } else if (moneyIDs.size() == (amount / 100)) {
            btnType = TO_PAY_BUTTON;
            continueBtn.setText(MyApplication.getResString(R.string.znqk_to_pay));
        } else {
            btnType = BEYOND_TAKEMONEY_BUTTON;
            continueBtn.setText(MyApplication.getResString(R.string.znqk_pass_takemoney));
        }
    }

    /**
     * In the too-many case the button only warns and shows the expected note count, for example
     * (5) for 500; the user has to delete IDs to reach submit.
     */
    public void btnClick(View view) {
        switch (btnType) {

            case CONTIUE_SCAN_BUTTON:// 继续扫描
                continueScan();
                break;
            case TO_PAY_BUTTON:// 提交订单
                toPay();
                break;
            case BEYOND_TAKEMONEY_BUTTON:// 超过取款金额
                showToast(MyApplication.getResString(R.string.scanmoney_more_than_takemoney) + "（"
                        + amount / 100 + "）");
                break;
        }
    }

    /**
     * Builds the order request. The employee is the cashier ID, or an empty string when there is
     * no cashier. The IDs are joined with ';' and no trailing separator, so two IDs give A;B. The
     * amount is converted by Common.moneyTran.
     */
    public void toPay() {
        MoneyIDsOrderAction.Request request = new MoneyIDsOrderAction.Request();
        request.employee = SessionManager.getCasher() != null ? SessionManager.getCasher()
                .getCasherIdNo() : "";
        int len = moneyIDs == null ? 0 : moneyIDs.size();
        // An empty list is rejected with a toast before any request is sent.
        if (len > 0) {

        } else {
            Toast.makeText(this, R.string.znqk_money_ids_notnull, Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < len; i++) {
            temp.append(moneyIDs.get(i) + ";");
        }
        String onemore = temp.toString();
        // Drops the ';' added after the last ID; the len check above guarantees there is at least
        // one.
        request.guanzihao = onemore.substring(0, onemore.length() - 1);
        request.amount = Common.moneyTran(amount + "", 0);
        NetManager.requestServer(this, request, NetManager.TIMEOUT.VERY_SLOW,
                MoneyIDsOrderAction.Response.class, new DefaultRequestCallback() {
                    @Override
                    public void onSuccess(Context context, BaseResponse resp) {
                        // On success, the order ID, order time, response and scanned list go into
                        // a new TransactionInfo; packetNo travels as its own extra for the payment
                        // screen.
                        if (resp != null) {
                            MoneyIDsOrderAction.Response response = (MoneyIDsOrderAction.Response) resp;
                            TransactionInfo ti = new TransactionInfo();
                            ti.orderId = response.orderId;
                            ti.amount = amount;
                            ti.remark = response.orderTime;
                            ti.payResponse = response;
                            ti.paperSalesSlipDetails = moneyIDs;
                            Intent intent = new Intent(MoneyIDListActivity.this,
                                    OrderConfirmActivity.class);
                            intent.putExtra("TransactionInfo", ti);
                            intent.putExtra("packetNo", response.packetNo);
                            MoneyIDListActivity.this.startActivityForResult(intent,
                                    REQUEST_CODE_PAY);
                        }
                    }
                });
    }

    /**
     * Asks the engine only for the notes still missing, so amount 500 with 3 IDs allows 2 more.
     * The listener is empty, and new IDs are read in onActivityResult.
     */
    public void continueScan() {
        EngineGuanzi.setMaxTimes(amount / 100 - moneyIDs.size());
        EngineGuanzi.start(this, new IMPRMBDetectFinishListener() {
            @Override
            public void onRMBDetectFinish(String result) {
            }
        });
    }

}
