/*
 * Shows a two-row list (loan and financial); each row fetches a token from the server, then opens
 * DynamicBizActivity on a URL built from a configured template. onCreateView inflates the layout,
 * keeps the host HomeActivity, and calls initData, which builds the rows and captures user and
 * merchant values. goToLoan and goToFinancial put those values and the token into the template's
 * placeholders. Page start and end are reported to analytics in onResume and onPause.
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
 * 贷款理财界面
 */
public class LoanAndFinancialFragment extends Fragment{       
	private View contentView;
	private ListView listview;
	private HomeActivity homeActivity;
	private MenuListAdapter listItemAdapter = null;	
	/**
	 * These are filled once in initData, so a URL built later uses the session values from when
	 * the view was created.
	 */
	private String  mMobile,mUserSysId,mAppsysid,mMerchantId,mExitMsg;

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState){
            contentView = inflater.inflate(R.layout.fragment_loan_and_financial,container,false);
            
        listview = (ListView) contentView.findViewById(R.id.loanAndFinancial_listview);
        // The host must be a HomeActivity, because the row actions ask it for its side menu.
        homeActivity = (HomeActivity) getActivity();
        
        initData();
        
        return contentView;
    }
    
	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}	

    public void  initData(){
    	//列表数据处理
        List<ListItemInfo> list_itemInfo = new ArrayList<ListItemInfo>();
        
		//贷款
		ListItemInfo loan = new ListItemInfo();
		loan.iconResId = R.drawable.loan;
		loan.titleResId = R.string.loan;
		loan.function = new Runnable() {
			
			@Override
			public void run() {
				// A tap is ignored while the side menu is open, so touching a row through the open
				// menu does not start a token request.
				if (!homeActivity.getResideMenu().isOpened()) {
					MobclickAgent.onEvent(homeActivity, "syt_dklc_wydk");
					goToLoan();
				}
			}
		};		
		list_itemInfo.add(loan);
		
		//理财
		ListItemInfo financial = new ListItemInfo();
		financial.iconResId = R.drawable.financial;
		financial.titleResId = R.string.financial;
		financial.function = new Runnable() {

			@Override
			public void run() {
				if (!homeActivity.getResideMenu().isOpened()) {
					MobclickAgent.onEvent(homeActivity, "syt_dklc_ttyl");
					goToFinancial();
				}
			}
		};
		list_itemInfo.add(financial);
		
		listItemAdapter = new MenuListAdapter(list_itemInfo, this.getActivity());
		listview.setAdapter(listItemAdapter);
		
		// Null values become "" because String.replace throws NullPointerException on a null
		// replacement. For example, a user with no mobile produces "(mobile)" replaced by an empty
		// string.
		mMobile = SessionManager.getUserInfo().mobile==null?"":SessionManager.getUserInfo().mobile;
		mUserSysId = SessionManager.getCustomerId()==null?"":SessionManager.getCustomerId();
		mAppsysid = ConfigManager.getProperty("wanna.appsysid");
		mMerchantId =SessionManager.getMerchantInfo().merchantId ==null?"":SessionManager.getMerchantInfo().merchantId;
		// exitMsg is always "1" and fills the "(exitMsg)" placeholder.
		mExitMsg = "1";
	}

	/**
	 * 跳转至贷款界面路由
	 */
	public void goToLoan() {
		// Requests a token with the slow timeout. On success, each placeholder in the "wanna.loan"
		// template is replaced at every occurrence; for example, "(token)" becomes the returned
		// token. The URL is then passed as "to" with head and foot shown. Errors and timeouts fall
		// through to the default callback handling, and no page is opened.
		GetTokenAction.GetTokenRequest request = new GetTokenAction.GetTokenRequest();
		NetManager.requestServer(getActivity(), request, NetManager.TIMEOUT.SLOW, GetTokenAction.GetTokenResponse.class,
				new DefaultRequestCallback(){
					@Override
					public void onSuccess(Context context, BaseResponse rsp) {
						Intent intent = new Intent(getActivity(), DynamicBizActivity.class);
						String appealURL = ConfigManager.getProperty("wanna.loan")
								.replace("(mobile)", mMobile)
								.replace("(userSysId)", mUserSysId)
								.replace("(appsysid)", mAppsysid)
								.replace("(merchantId)", mMerchantId)
								.replace("(exitMsg)",mExitMsg)
								.replace("(token)", ((GetTokenAction.GetTokenResponse) rsp).token);
						intent.putExtra("to", appealURL);
						intent.putExtra("needBackHome", false);
						intent.putExtra("is.need.head", true);
						intent.putExtra("is.need.foot", true);
						startActivity(intent);
					}
					@Override
					public void onError(Context context, String retCode, String retMsg, BaseResponse rsp){
						super.onError(context, retCode, retMsg, rsp);					
					}
					
				    @Override
					public void onTimeout(Context context) {
						super.onTimeout(context);						
					}
				});
		
	}
	

	/**
	 * 跳转至理财界面路由
	 */
	public void goToFinancial() {
		// Follows the same token-then-open sequence as goToLoan, but builds the URL from the
		// "wanna.financial" template.
		GetTokenAction.GetTokenRequest request = new GetTokenAction.GetTokenRequest();
		NetManager.requestServer(getActivity(), request, NetManager.TIMEOUT.SLOW, GetTokenAction.GetTokenResponse.class,
				new DefaultRequestCallback(){
					@Override
					public void onSuccess(Context context, BaseResponse rsp) {
						Intent intent = new Intent(getActivity(), DynamicBizActivity.class);
						String appealURL = ConfigManager.getProperty("wanna.financial")
								.replace("(mobile)", mMobile)
								.replace("(userSysId)", mUserSysId)
								.replace("(appsysid)", mAppsysid)
								.replace("(merchantId)", mMerchantId)
								.replace("(exitMsg)",mExitMsg)
								.replace("(token)", ((GetTokenAction.GetTokenResponse) rsp).token);
						intent.putExtra("to", appealURL);
						intent.putExtra("needBackHome", false);
						intent.putExtra("is.need.head", true);
						intent.putExtra("is.need.foot", true);
						startActivity(intent);
					}
					@Override
					public void onError(Context context, String retCode, String retMsg, BaseResponse rsp){
						super.onError(context, retCode, retMsg, rsp);					
					}
					
				    @Override
					public void onTimeout(Context context) {
						super.onTimeout(context);						
					}
				});
		
	}	
	
}
