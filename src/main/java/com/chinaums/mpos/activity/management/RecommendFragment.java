/*
 * Builds a menu list of two entries, each opening DynamicBizActivity with a page address read from
 * ConfigManager. initData runs from onCreateView; it snapshots session values into fields and
 * binds the list. goToADPublish later uses those fields: it fetches a token from the server,
 * stores it in SessionManager, and fills placeholders in a configured address before launching the
 * same activity. Row actions do nothing while the home activity's side menu is open.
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
import com.chinaums.mpos.activity.adapter.MenuListAdapter;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.dynamic.load.activity.DynamicBizActivity;
import com.chinaums.mpos.model.ListItemInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.GetTokenAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐
 */
public class RecommendFragment extends Fragment {

    private View contentView;
    /**
     * Cast from getActivity() in onCreateView; row actions read its resideMenu, and the list
     * adapter receives it as its context.
     */
    private HomeActivity homeActivity;

    private ListView listView;
    private MenuListAdapter listItemAdapter = null;

    //用于请求广告
    private String umsUserMobile;
    private String umsUserId;
    private String umsCasherId;
    private String umsUserName;
    private String umsMerchentName;
    /**
     * Decided once, when the fragment is constructed: true when no cashier is in session at that
     * moment.
     */
    private boolean isShopManager;

    public RecommendFragment() {
        isShopManager = SessionManager.getCasher() == null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(R.layout.fragment_recommend, container, false);
        homeActivity = (HomeActivity) getActivity();

        listView = (ListView) contentView.findViewById(R.id.recommoend_listview);
        // listView must already be found here, because initData sets the adapter on it.
        initData();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so analytics time this page under the class's simple
        // name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * Each session value falls back to "" when null. That matters in goToADPublish, where
     * String.replace throws NullPointerException if the replacement is null.
     */
    public void initData() {
        umsUserMobile = SessionManager.getUserInfo().mobile == null ? ""
                : SessionManager.getUserInfo().mobile;
        umsUserId = SessionManager.getCustomerId() == null ? ""
                : SessionManager.getCustomerId();
        // Without a cashier in session, the cashier id is "" rather than an id number.
        umsCasherId = SessionManager.getCasher() == null ? ""
                : SessionManager.getCasher().getCasherIdNo();
        umsUserName = SessionManager.getUserInfo().realName == null ? ""
                : SessionManager.getUserInfo().realName;
        umsMerchentName = SessionManager.getMerchantInfo().merchantName == null ? ""
                : SessionManager.getMerchantInfo().merchantName;

        // The order of add calls below is the order the rows appear.
        List<ListItemInfo> listItemInfo = new ArrayList<>();
        ListItemInfo employPublish = new ListItemInfo();
        employPublish.iconResId = R.drawable.employ_publish;
        employPublish.titleResId = R.string.employPublish;
        employPublish.function = new Runnable() {
            @Override
            public void run() {
                // A tap that reaches the list while the side menu is open is ignored, so the page
                // does not launch behind the menu.
                if (!homeActivity.resideMenu.isOpened()) {
                    goToEmployPublish();
                }
            }
        };
        listItemInfo.add(employPublish);

        ListItemInfo myEmploy = new ListItemInfo();
        myEmploy.iconResId = R.drawable.my_employ;
        myEmploy.titleResId = R.string.myEmploy;
        myEmploy.function = new Runnable() {
            @Override
            public void run() {
                if (!homeActivity.resideMenu.isOpened()) {
                    goToMyEmploy();
                }
            }
        };
        listItemInfo.add(myEmploy);

        if (isShopManager) {
        }

        listItemAdapter = new MenuListAdapter(listItemInfo, homeActivity);
        listView.setAdapter(listItemAdapter);
    }

    public void goToADPublish() {
        // The stored token is emptied before the request; it is only refilled in onSuccess.
        SessionManager.setThirdPartyToken("");
        GetTokenAction.GetTokenRequest request = new GetTokenAction.GetTokenRequest();
        NetManager.requestServer(getActivity(), request, NetManager.TIMEOUT.SLOW,
                GetTokenAction.GetTokenResponse.class,
                new DefaultRequestCallback() {
                    @Override
                    public void onSuccess(Context context, BaseResponse respData) {
                        GetTokenAction.GetTokenResponse response = (GetTokenAction.GetTokenResponse) respData;
                        // The token is saved before the address is built, because the "(token)"
                        // placeholder below is filled from SessionManager rather than from the
                        // response.
                        SessionManager.setThirdPartyToken(response.token);
                        Intent intent = new Intent(getActivity(), DynamicBizActivity.class);
                        // Each literal placeholder in the configured address is swapped for its
                        // snapshot value. For example, "...?m=(umsUserMobile)&t=(token)" with
                        // mobile "138" and token "abc" becomes "...?m=138&t=abc". A placeholder
                        // missing from the address is simply skipped.
                        intent.putExtra("to", ConfigManager.getProperty("ad.pinyou")
                                .replace("(umsUserMobile)", umsUserMobile)
                                .replace("(umsUserId)", umsUserId)
                                .replace("(umsCasherId)", umsCasherId)
                                .replace("(umsUserName)", umsUserName)
                                .replace("(umsMerchentName)", umsMerchentName)
                                .replace("(token)", SessionManager.getThirhPartyToken()));
                        // These three extras are set the same way in all three launch methods: no
                        // return to home, with a title bar and a bottom bar.
                        intent.putExtra("needBackHome", false);
                        intent.putExtra("is.need.head", true); //需要标题栏
                        intent.putExtra("is.need.foot", true); //如果需要底部导航栏
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Context context, String errorType, String errorMsg,
                                        BaseResponse respData) {
                        // Errors and timeouts fall through to the default callback behaviour; no
                        // activity is started.
                        super.onError(context, errorType, errorMsg, respData);
                    }

                    @Override
                    public void onTimeout(Context context) {
                        super.onTimeout(context);
                    }
                });
    }

    /**
     * Uses the configured address as is, with no placeholder replacement, so it needs neither the
     * token nor the session snapshot.
     */
    public void goToEmployPublish() {
        Intent intent = new Intent(homeActivity, DynamicBizActivity.class);
        intent.putExtra("to", ConfigManager.getProperty("free.zhaopin"));
        intent.putExtra("needBackHome", false);
        intent.putExtra("is.need.head", true); //需要标题栏
        intent.putExtra("is.need.foot", true); //如果需要底部导航栏
        startActivity(intent);
    }

    public void goToMyEmploy() {
        Intent intent = new Intent(homeActivity, DynamicBizActivity.class);
        intent.putExtra("to", ConfigManager.getProperty("my.zhaopin"));
        intent.putExtra("needBackHome", false);
        intent.putExtra("is.need.head", true); //需要标题栏
        intent.putExtra("is.need.foot", true); //如果需要底部导航栏
        startActivity(intent);
    }
}
