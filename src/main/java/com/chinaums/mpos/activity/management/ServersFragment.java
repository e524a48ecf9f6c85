/*
 * Builds the services menu shown in a fragment of HomeActivity and turns each menu entry into a
 * screen launch. initData assembles ListItemInfo entries whose Runnable calls one of the private
 * goTo methods, and the adapter runs that Runnable when the entry is tapped. Which entries appear
 * depends on isShopManager, fixed when the fragment is constructed. Most launch methods log an
 * analytics event and then start an activity, often DynamicBizActivity with a configured page in
 * the "to" extra. goToTestRepast first requests a token from the server and only opens its page
 * once the response arrives.
 */
package com.chinaums.mpos.activity.management;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.acquire.AgentPayActivity;
import com.chinaums.mpos.activity.acquire.CouponCheckActivity;
import com.chinaums.mpos.activity.acquire.DataReportServiceActivity;
import com.chinaums.mpos.activity.adapter.MenuListAdapter;
import com.chinaums.mpos.activity.services.AdVideoServiceActivity;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.business.presenter.IcServiceActivity;
import com.chinaums.mpos.dynamic.load.activity.DynamicBizActivity;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.ListItemInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.GetTokenAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.MyLog;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.mysends.activity.SendsMainActivity;

import java.util.ArrayList;
import java.util.List;

public class ServersFragment extends Fragment {
    private View contentView;
    private MenuListAdapter listItemAdapter = null;
    private ListView listview;
    /**
     * Computed once when the fragment is created: a session with no cashier counts as a shop
     * manager. If the session changes later, this value does not change with it.
     */
    private boolean isShopManager = (SessionManager.getCasher() == null);
    private HomeActivity homeActivity;
    private String mAppsysid;
    /**
     * Only umsCasherId gets an initial ""; the other six strings stay null until goToTestRepast
     * fills them.
     */
    String mMobile, mMerchantId,umsTermId,umsMerchentName,umsUserId,umsUserName,umsCasherId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        contentView = inflater.inflate(R.layout.fragment_servers, container, false);
        // The cast means this fragment must be hosted by HomeActivity; the menu Runnables read its
        // resideMenu.
        homeActivity = (HomeActivity) getActivity();
        listview = (ListView) contentView.findViewById(R.id.servers_listview);
        initData();
        return contentView;
    }

    /**
     * Entry order for a shop manager: network services, animation, questions, coupon, IC card, my
     * sends (six entries). For a cashier session only animation, questions and coupon are shown
     * (three entries).
     */
    public void initData() {
        List<ListItemInfo> list_itemInfo = new ArrayList<ListItemInfo>();

        if (isShopManager) {
            ListItemInfo shopManagerItem = new ListItemInfo();
            shopManagerItem.iconResId = R.drawable.pocket_network_services;
            shopManagerItem.titleResId = R.string.pocket_network_services;
            shopManagerItem.function = new Runnable() {
                @Override
                public void run() {
                    // Each entry's Runnable does nothing while the side menu is open, so a tap
                    // that lands while the menu is showing cannot launch a screen.
                    if (!homeActivity.resideMenu.isOpened())
                        goToNetworkServices();
                }
            };
            list_itemInfo.add(shopManagerItem);

        }

        ListItemInfo animation = new ListItemInfo();
        animation.iconResId = R.drawable.animation;
        animation.titleResId = R.string.animation;
        animation.function = new Runnable() {
            @Override
            public void run() {
                if (!homeActivity.resideMenu.isOpened())
                    goToAnimation();
            }
        };
        list_itemInfo.add(animation);

            ListItemInfo questions = new ListItemInfo();
            questions.iconResId = R.drawable.questions;
            questions.titleResId = R.string.questions;
            questions.function = new Runnable() {
                @Override
                public void run() {
                    if (!homeActivity.resideMenu.isOpened())
                        goToQuestions();
                }
            };
            list_itemInfo.add(questions);


        // Attaches an adapter over the entries gathered so far; the later setAdapter call replaces
        // it with a new adapter over the completed list.
        listItemAdapter = new MenuListAdapter(list_itemInfo, homeActivity);
        listview.setAdapter(listItemAdapter);

        ListItemInfo testItem3 = new ListItemInfo();
        testItem3.iconResId = R.drawable.icon_coupon;
        testItem3.titleResId = R.string.home_icon_title_coupon;
        testItem3.function = new Runnable() {
            @Override
            public void run() {
                if (!homeActivity.resideMenu.isOpened()) {
                    goToCouponCheck();
                }
            }
        };
        list_itemInfo.add(testItem3);
        // These two entries appear only for shop manager sessions and are appended after the
        // coupon entry.
        if (isShopManager) {
            ListItemInfo shopManagerItem = new ListItemInfo();
            shopManagerItem.iconResId = R.drawable.ic_card;
            shopManagerItem.titleResId = R.string.home_ic_service;
            shopManagerItem.function = new Runnable() {
                @Override
                public void run() {
                    if (!homeActivity.resideMenu.isOpened()) {
                        goToICCardService();
                    }
                }
            };
            list_itemInfo.add(shopManagerItem);
            ListItemInfo shopManagerItem1 = new ListItemInfo();
            shopManagerItem1.iconResId = R.drawable.icon_my_send;
            shopManagerItem1.titleResId = R.string.home_ic_mysends;
            shopManagerItem1.function = new Runnable() {
                @Override
                public void run() {
                    if (!homeActivity.resideMenu.isOpened()) {
                        gotoMySends();
                    }
                }
            };
            list_itemInfo.add(shopManagerItem1);
        }

        listItemAdapter = new MenuListAdapter(list_itemInfo, homeActivity);
        listview.setAdapter(listItemAdapter);
        // Stores the wanna.appsysid property in mAppsysid after the list is built.
        mAppsysid = ConfigManager.getProperty("wanna.appsysid");
    }

    private void gotoMySends(){
        MobclickAgent.onEvent(homeActivity, "syt_home_mysend_pv");
        Intent intent = new Intent(homeActivity, SendsMainActivity.class);

        // 客户编号
        intent.putExtra("customerId", SessionManager.getCustomerId());
        // 收银员（业务员）编号
        Casher clerk = SessionManager.getCasher();
        // A shop manager session has no cashier, so an empty string is sent instead of null.
        intent.putExtra("cashierId", (clerk == null) ? "" : clerk.getCasherIdNo());
        // 客户注册来源
        intent.putExtra("customerSource", "02");
        startActivity(intent);
    }
    /**
     * 进行代付款功能
     */
    private void goToPayment() {
        MobclickAgent.onEvent(homeActivity, "syt_home_shfk_pv");
        Intent manageCenter = new Intent(homeActivity, AgentPayActivity.class);
        startActivity(manageCenter);
    }

    /**
     * ic服务
     */
    private void goToICCardService() {
        MobclickAgent.onEvent(homeActivity, "syt_home_ic_pv");
        Intent intent = new Intent(homeActivity, IcServiceActivity.class);
        startActivity(intent);
    }

    /**
     * 数据中心
     */
    private void goToDataReportService() {
        startActivity(new Intent(homeActivity, DataReportServiceActivity.class));
    }

    /**
     * 优惠券核销
     */
    private void goToCouponCheck() {
        MobclickAgent.onEvent(homeActivity, "syt_home_yzyhq_pv");
        Intent couponCheck = new Intent(homeActivity, CouponCheckActivity.class);
        startActivity(couponCheck);
    }

    /**
     * 网络服务
     */
    private void goToNetworkServices() {
        MobclickAgent.onEvent(homeActivity, "syt_home_networkserver_pv");
        Intent intent = new Intent(homeActivity, DynamicBizActivity.class);
        // Fills the net.services template: with usrsysid "U1" and session id "S9",
        // "…?u=(usercode)&s=(sessionId)" becomes "…?u=U1&s=S9". String.replace substitutes every
        // occurrence, and both values must be non-null because replace rejects a null replacement.
        intent.putExtra("to", ConfigManager.getProperty("net.services").
                replace("(usercode)", SessionManager.getUserInfo().usrsysid).
                replace("(sessionId)", SessionManager.getSessionId()));
        intent.putExtra("needBackHome", false);
        intent.putExtra("is.need.head", true);
        intent.putExtra("is.need.foot", true);
        // The title is passed as a string resource id (an int), not as text.
        intent.putExtra("title", R.string.micro_newwork_service);
        startActivity(intent);
    }

    /**
     * 广告视频
     */
    private void goToAnimation() {
        MobclickAgent.onEvent(homeActivity, "syt_home_advideo_pv");
        Intent intent = new Intent(homeActivity, AdVideoServiceActivity.class);
        // The video page address comes straight from the video.services property with no
        // substitution.
        intent.putExtra("to", ConfigManager.getProperty("video.services"));
        intent.putExtra("needBackHome", false);
        intent.putExtra("is.need.head", true);
        intent.putExtra("is.need.foot", true);
        intent.putExtra("title", R.string.video_service);
        startActivity(intent);
    }

    /**
     * 常见问题
     */
    private void goToQuestions() {
        MobclickAgent.onEvent(homeActivity, "syt_home_commonquestion_pv");
        Intent intent = new Intent(homeActivity, DynamicBizActivity.class);
        intent.putExtra("to", ConfigManager.getProperty("common.questions.services"));
        intent.putExtra("needBackHome", false);
        intent.putExtra("is.need.head", true);
        intent.putExtra("is.need.foot", true);
        intent.putExtra("title", R.string.common_questions_service);
        startActivity(intent);
    }

    /**
     * 测试页面
     */
    private void goToTestApi() {
        Intent intent = new Intent(homeActivity, DynamicBizActivity.class);
        // The second argument is the fallback used when test.api.url is not configured.
        intent.putExtra("to", ConfigManager.getProperty("test.api.url", "http://203.0.113.10:29014" + "/bcsres/www/propagationTest/test.html"));
        intent.putExtra("needBackHome", false);
        intent.putExtra("is.need.head", true);
        intent.putExtra("is.need.foot", true);
        intent.putExtra("title", R.string.common_questions_service);
        startActivity(intent);
    }
    private void goToTestRepast(){

        // Every value is turned into "" when null so that the placeholder replacements below never
        // receive a null replacement.
        if (SessionManager.getUserInfo().mobile == null) {
            mMobile = "";
        } else mMobile = SessionManager.getUserInfo().mobile;
        if(SessionManager.getMerchantInfo().merchantId == null){
            mMerchantId = "";
        }else mMerchantId = SessionManager.getMerchantInfo().merchantId;
        if(SessionManager.getMerchantInfo().termId == null){
            umsTermId = "";
        }else umsTermId = SessionManager.getMerchantInfo().termId;
        if(SessionManager.getMerchantInfo().merchantName == null){
            umsMerchentName = "";
        }else umsMerchentName = SessionManager.getMerchantInfo().merchantName;
        if(SessionManager.getCustomerId() == null ){
            umsUserId = "";
        }else umsUserId = SessionManager.getCustomerId();
        if(SessionManager.getUserInfo().nickname==null){
            umsUserName="";
        }else umsUserName = SessionManager.getUserInfo().nickname;
        // The cashier id is read only when a cashier existed at construction. For a shop manager,
        // umsCasherId keeps its current value, initially "".
        if(!isShopManager){
            if(SessionManager.getCasher().getCasherIdNo()==null){
                umsCasherId = "";
            }else umsCasherId =SessionManager.getCasher().getCasherIdNo();
        }
        final GetTokenAction.GetTokenRequest request = new GetTokenAction.GetTokenRequest();
        // The page needs a fresh token, so the activity starts only in onSuccess; the values
        // gathered above are read by the callback when the response arrives.
        NetManager.requestServer(getActivity(),request, NetManager.TIMEOUT.SLOW, GetTokenAction.GetTokenResponse.class, new DefaultRequestCallback() {
            @Override
            public void onSuccess(Context context, BaseResponse resp) {
                // The token is saved in the session and also placed in the URL.
                SessionManager.setThirdPartyToken(((GetTokenAction.GetTokenResponse)resp).token);
                Intent intent = new Intent(homeActivity, DynamicBizActivity.class);
                // Each "(name)" placeholder in the configured or default template is replaced by
                // the value gathered earlier. For example, with token "T", umsUserId "C1" and an
                // empty cashier id,
                // "umsUserId=(umsUserId)&token=(token)&umsCasherId=(umsCasherId)" becomes
                // "umsUserId=C1&token=T&umsCasherId=".
                String url =  ConfigManager.getProperty("repast.menu.url", "http://203.0.113.11:8086/fnpayorder/pos-menu.html?umsUserId=(umsUserId)&token=(token)&umsCasherId=(umsCasherId)&umsUserMobile=(umsUserMobile)&umsUserName=(umsUserName)&umsMerchentId=(umsMerchentId)&umsTermId=(umsTermId)&umsMerchentName=(umsMerchentName)").
                        replace("(token)", ((GetTokenAction.GetTokenResponse)resp).token).
                        replace("(umsUserId)",umsUserId).
                        replace("(umsCasherId)",umsCasherId).
                        replace("(umsUserMobile)",mMobile).
                        replace("(umsUserName)",umsUserName).
                        replace("(umsMerchentId)",mMerchantId).
                        replace("(umsTermId)",umsTermId).
                        replace("(umsMerchentName)",umsMerchentName);
                intent.putExtra("to", url);
                intent.putExtra("needBackHome", false);
                intent.putExtra("is.need.head", true);
                intent.putExtra("is.need.foot", true);
                intent.putExtra("title", R.string.common_questions_service);
                startActivity(intent);

            }

            @Override
            public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                // Errors go only to the default callback handling; no page is opened.
                super.onError(context, errorCode, errorMsg, resp);
            }

            @Override
            public void onTimeout(Context context) {
                // A timeout likewise only gets the default handling, and the user stays on the
                // menu.
                super.onTimeout(context);
            }
        });
    }
}
