/*
 * Shows data-report pages as an expandable list of three groups, all opened at start. Each item
 * holds a Runnable that calls doJudgement with an index from 0 to 4. doJudgement reads a URL
 * template from ConfigManager, puts the merchant's SSO id in place of "(ssoid)" and the token in
 * place of "(token)", and opens the result in DynamicBizActivity. initParam runs in initActivity
 * before any item can be tapped, because the substitution reads the fields it sets.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.ExpandableListView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.business.AppGroupBean;
import com.chinaums.mpos.dynamic.load.activity.DynamicBizActivity;
import com.chinaums.mpos.model.ListItemInfo;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.view.ComplexExpandableListAdapter;

import java.util.ArrayList;

public class   DataReportServiceActivity extends AutoOrientationActivity {

    @AbIocView(id = R.id.exlist)
    private ExpandableListView exlist;

    /**
     * Overwritten from the session in initParam; that value may be null, which doJudgement
     * handles.
     */
    private String umsSsoId = "";
    private String umsOpenToken = "";

    private ComplexExpandableListAdapter myAdapter = null;
    private Context mContext;

    /**
     * Built once; the adapter and expandGroup both use this same list.
     */
    private ArrayList<AppGroupBean> mServiceGroupBeans;

    @Override
    protected void initActivity(int orietation) {
        setAbContentView(R.layout.activity_data_report_service);
        mContext = this;

        // Fills in the id and token that every menu item's URL needs.
        initParam();

        mServiceGroupBeans = iniListData();
        myAdapter = new ComplexExpandableListAdapter(mServiceGroupBeans, mContext);
        exlist.setGroupIndicator(null);
        exlist.setDivider(null);
        exlist.setAdapter(myAdapter);
        // Runs after setAdapter so that the group positions exist when they are expanded.
        expandGroup(mServiceGroupBeans, exlist);
    }

    private ArrayList<AppGroupBean> iniListData() {
        // The order of groups and items sets the indices: the first group holds items 0 and 1, the
        // second holds item 2, and the third holds items 3 and 4. Each index passed to doJudgement
        // must match one of its cases.
        ArrayList<AppGroupBean> groups = new ArrayList<>();
        {
            AppGroupBean group = new AppGroupBean();
            // The group is added before it is filled; this works because the list keeps a
            // reference to the same object that is filled below.
            groups.add(group);
            group.name = MyApplication.getResString(R.string.dataReport_yourClient);
            group.apps = new ArrayList<>();
            {
                ListItemInfo info = new ListItemInfo();
                info.iconResId = R.drawable.data_report_bank_card_used;
                info.titleResId = R.string.dataReport_bankCardUsed;
                info.function = new Runnable() {
                    @Override
                    public void run() {
                        doJudgement(0);
                    }
                };
                group.apps.add(info);
            }
            {
                ListItemInfo info = new ListItemInfo();
                info.iconResId = R.drawable.data_report_potential_customers;
                info.titleResId = R.string.dataReport_potentialCustomers;
                info.function = new Runnable() {
                    @Override
                    public void run() {
                        doJudgement(1);
                    }
                };
                group.apps.add(info);
            }
        }
        {
            AppGroupBean group = new AppGroupBean();
            groups.add(group);
            group.name = MyApplication.getResString(R.string.dataReport_yourRivals);
            group.apps = new ArrayList<>();
            {
                ListItemInfo info = new ListItemInfo();
                info.iconResId = R.drawable.data_report_industry_level;
                info.titleResId = R.string.dataReport_industryLevel;
                info.function = new Runnable() {
                    @Override
                    public void run() {
                        doJudgement(2);
                    }
                };
                group.apps.add(info);
            }
        }
        {
            AppGroupBean group = new AppGroupBean();
            groups.add(group);
            group.name = MyApplication.getResString(R.string.dataReport_YourData);
            group.apps = new ArrayList<>();
            {
                ListItemInfo info = new ListItemInfo();
                info.iconResId = R.drawable.data_report_swipe_amount_perhour;
                info.titleResId = R.string.dataReport_swipeAmountPerHour;
                info.function = new Runnable() {
                    @Override
                    public void run() {
                        doJudgement(3);
                    }
                };
                group.apps.add(info);
            }
            {
                ListItemInfo info = new ListItemInfo();
                info.iconResId = R.drawable.data_report_swipe_amount_perday;
                info.titleResId = R.string.dataReport_swipeAmountPerDay;
                info.function = new Runnable() {
                    @Override
                    public void run() {
                        doJudgement(4);
                    }
                };
                group.apps.add(info);
            }
        }
        return groups;
    }

    /**
     * Indices outside 0–4 match no case, so splicedUrlStr stays empty and nothing opens.
     */
    public void doJudgement(int which) {
        // String.replace throws NullPointerException when the replacement is null, so a missing
        // SSO id becomes "".
        if (umsSsoId == null) {
            umsSsoId = "";
        }
        String splicedUrlStr = "";
        switch (which) {
            case 0: // 使用银行卡
                // For a template "r?id=(ssoid)&t=(token)" and the id "A1", the result is
                // "r?id=A1&t=" followed by the token.
                splicedUrlStr = ConfigManager.getProperty("bank.card")
                        .replace("(ssoid)", umsSsoId).replace("(token)", umsOpenToken);
                skipToOtherActivity(splicedUrlStr);
                break;
            case 1: // 潜在客户
                splicedUrlStr = ConfigManager.getProperty("potential.client")
                        .replace("(ssoid)", umsSsoId).replace("(token)", umsOpenToken);
                skipToOtherActivity(splicedUrlStr);
                break;
            case 2: // 行业水平
                splicedUrlStr = ConfigManager.getProperty("opponent.share")
                        .replace("(ssoid)", umsSsoId).replace("(token)", umsOpenToken);
                skipToOtherActivity(splicedUrlStr);
                break;
            case 3: // 每小时刷卡金额分布
                splicedUrlStr = ConfigManager.getProperty("swipe.amount.per.hour")
                        .replace("(ssoid)", umsSsoId).replace("(token)", umsOpenToken);
                skipToOtherActivity(splicedUrlStr);
                break;
            case 4: // 每日刷卡金额分布
                splicedUrlStr = ConfigManager.getProperty("swipe.amount.per.day")
                        .replace("(ssoid)", umsSsoId).replace("(token)", umsOpenToken);
                skipToOtherActivity(splicedUrlStr);
                break;
        }
    }

    @Override
    protected void initAbTitleBar(AbTitleBar titleBar) {
        super.initAbTitleBar(titleBar);
        titleBar.setTitleText(R.string.dataReport_title);
        titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    private void skipToOtherActivity(String requestUrl) {
        // the URL carries the session id and token, so it is not logged
        MyLog.i("DataOfRubikRequestActivity::requestUrl");
        Intent intent = new Intent(DataReportServiceActivity.this, DynamicBizActivity.class);
        // DynamicBizActivity reads the target URL from the "to" extra; the other extras are flags
        // for the page it opens.
        intent.putExtra("to", requestUrl);
        intent.putExtra("needBackHome", false);
        intent.putExtra("is.need.head", true);
        intent.putExtra("is.need.foot", true);
        DataReportServiceActivity.this.startActivity(intent);
    }

    /**
     * Expands each index from 0 to size-1; an empty list expands nothing.
     */
    private void expandGroup(ArrayList<AppGroupBean> groupArray, ExpandableListView exlist) {
        for (int i = 0; i < groupArray.size(); i++) {
            exlist.expandGroup(i);
        }
    }

    private void initParam() {
        umsSsoId = SessionManager.getMerchantInfo().umsSsoId;
        // The token is a fixed string rather than a session value, so every report URL gets the
        // same token.
        umsOpenToken = "UMS_OPEN_TOKEN_PLACEHOLDER";
    }
}
