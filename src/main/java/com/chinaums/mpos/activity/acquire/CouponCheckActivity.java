/*
 * Verifies a coupon number. On start it checks the coupon service status in the session merchant's
 * service list, and it limits input to ten non-space characters. couponCkeckPermission looks for
 * entries of type "40": a frozen one shows a freeze dialog, and if there is none at all it offers
 * a call to the service number and closes the screen with either button. okBtnClick strips the
 * spaces, attaches the current cashier id and sends the request. On success it passes the response
 * to ElectricVoucherActivity inside a TransactionInfo and closes this screen.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.AvsMerchantInfo;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.CouponCheckAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 优惠券业务
 */
public class CouponCheckActivity extends AutoOrientationActivity{

    @AbIocView(click = "okBtnClick", id = R.id.negotiation_confirm)
    private Button negotiationConfirm;
    @AbIocView(id = R.id.coupon_number_et)
    private ClearEditText couponNumberEt;
    /**
     * Last accepted text with exactly ten non-space characters, spaces kept; it is restored when
     * an edit pushes the input past ten.
     */
    private String couponNum = "";

    @Override
    protected void initActivity(int orietation) {
        setAbContentView(R.layout.activity_coupon_check);
        couponNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Pasting an 11-digit number gives a stripped length of 11, so the field is reset
                // to couponNum with the cursor at its end. If ten characters were never reached,
                // couponNum is "" and the field is cleared.
                if (s.toString().replace(" ", "").length() > 10) {
                    couponNumberEt.setText(couponNum);
                    couponNumberEt.setSelection(couponNum.length());
                } else {
                    // Display spacing is delegated; count is the number of characters just added.
                    Common.fillCouponNumberSpace(s, couponNumberEt, count);
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
                // Only an exact length of ten is saved, so couponNum always holds the latest
                // complete number.
                if (s.toString().replace(" ", "").length() == 10) {
                    couponNum = s.toString();
                }

                // The confirm button is enabled only once ten non-space characters are present.
                if (s.toString().replace(" ", "").length() >= 10) {
                    negotiationConfirm.setEnabled(true);
                } else {
                    negotiationConfirm.setEnabled(false);
                }
            }

        });


        //验证优惠券权限
        couponCkeckPermission();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initAbTitleBar(AbTitleBar titleBar) {
        super.initAbTitleBar(titleBar);
        titleBar.setTitleText(R.string.coupon_check_activity_title);
        titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    /**
     * 权限验证
     */
    private void couponCkeckPermission(){
        // Set when any type-40 entry has a state other than "1", even if another type-40 entry is
        // active; for example, states "1" and "0" together count as frozen.
        boolean isCouponCkeck = false;
        boolean isKXJY = false;
        List<AvsMerchantInfo> list = SessionManager.getMerchantInfo().avsMerchantList;
        if(list != null){
            for(AvsMerchantInfo aMI : list){
                //判断是否有优惠劵业务
                if("40".equals(aMI.merchantType)){
                    isCouponCkeck = true;
                    //状态为"1"可用，其它均为冻结
                    if(!"1".equals(aMI.merchantState)){
                        isKXJY = true;
                    }
                }
            }
        }
        if(isCouponCkeck && isKXJY){
            DialogUtil.showFreezeDialog(this);
        }else{
            // Reaching here means no type-40 entry is frozen; this search decides whether any
            // type-40 entry exists at all, and a null list counts as none.
            boolean isHaveCouponCkeck = false;
            if(list != null){
                for(AvsMerchantInfo aMI : list){
                    //判断是否有优惠劵业务
                    if("40".equals(aMI.merchantType)){
                        isHaveCouponCkeck = true;
                    }
                }
            }
            // Both dialog buttons close the screen; the call button dials the service number
            // first.
            if(!isHaveCouponCkeck){
                DialogUtil.showConfirmDialog(this,
                        R.string.home_merinfo_couponCkeck,
                        R.string.account_dial_phone1,
                        R.string.cancel, new Runnable() {
                            @Override
                            public void run() {
                                Common.giveACall(CouponCheckActivity.this,
                                        getResources().getString(R.string.umsPhoneNum));
                                CouponCheckActivity.this.finish();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                CouponCheckActivity.this.finish();
                            }
                        });
            }
        }
    }
    /**
     * 确定点击,优惠劵处理
     * @param view
     */
    public void okBtnClick(View view) {
        MobclickAgent.onEvent(this, "syt_yshyhq_qr");

        CouponCheckAction.CouponCheckRequest request = new CouponCheckAction.CouponCheckRequest();
        // Removes the display spaces, so "1234 5678 90" is sent as "1234567890".
        request.couponNo = couponNumberEt.getText().toString().replace(" ", "");
        //收银员
        request.operator = SessionManager.getCasher()==null?"":SessionManager.getCasher().getCasherIdNo();
        NetManager.requestServer(CouponCheckActivity.this,
                request,
                NetManager.TIMEOUT.SLOW,
                CouponCheckAction.CouponCheckResponse.class,
                new DefaultRequestCallback() {
                    @Override
                    public void onSuccess(Context ctx, BaseResponse resp) {
                        // The cast matches the response class passed to requestServer.
                        CouponCheckAction.CouponCheckResponse response = (CouponCheckAction.CouponCheckResponse) resp;
                        TransactionInfo info = new TransactionInfo();
                        info.orderId = response.orderId;
                        info.payResponse = response;
                        info.VoucherType = 16;
                        info.title = getResources().getString(R.string.coupon_check_activity_title);
                        Intent intent = new Intent(CouponCheckActivity.this, ElectricVoucherActivity.class);
                        // ElectricVoucherActivity reads the info under the key "TransactionInfo".
                        intent.putExtra("TransactionInfo", info);
                        startActivity(intent);
                        // Closes this screen so Back does not return to a coupon that has already
                        // been checked.
                        finish();
                    }
                });
    }
}
