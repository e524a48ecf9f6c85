/*
 * Builds a merchant payment home screen: an auto-scrolling ad banner, three acquiring entries and
 * a grid of business tiles that open other activities, some only after getting a token or a
 * signature from the server. The banner is fed from JSON cached in the "MPOS_AD_SP" preferences.
 * onCreateView renders that cache at once, and each onResume fetches it again, rewrites the cache
 * and renders once more through initAdListData. When the fragment is created with "IsNeedUpload"
 * true, the next resume installs a swipe-device delegate that connects over Bluetooth, reads the
 * device id and the offline transactions, then uploads them one per reconnect. Most entries first
 * pass checkState, which turns merchant status into either permission or a dialog.
 */
package com.chinaums.mpos.activity.management;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.acquire.AgentPayActivity;
import com.chinaums.mpos.activity.acquire.AgriculturalPurchaseActivity;
import com.chinaums.mpos.activity.acquire.BoxSwipeActivity;
import com.chinaums.mpos.activity.acquire.DataReportServiceActivity;
import com.chinaums.mpos.activity.acquire.MerchantAcquireActivity;
import com.chinaums.mpos.activity.acquire.MerchantOpenActivity;
import com.chinaums.mpos.activity.qmf.CreditRefundActivity;
import com.chinaums.mpos.activity.qmf.MobileRechargeActivity;
import com.chinaums.mpos.activity.qmf.RealTimeTransferActivity;
import com.chinaums.mpos.activity.services.AdVideoServiceActivity;
import com.chinaums.mpos.activity.znqk.TakeMoneyOrderAcitvity;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.DeviceManager;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.business.presenter.IcServiceActivity;
import com.chinaums.mpos.common.util.StringUtil;
import com.chinaums.mpos.dynamic.load.activity.DynamicBizActivity;
import com.chinaums.mpos.dynamic.load.activity.DynamicLauncherActivity;
import com.chinaums.mpos.model.AvsMerchantInfo;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.DriverInfo;
import com.chinaums.mpos.model.HomeBusinessItem;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.BalanceInquiryOrderAction;
import com.chinaums.mpos.net.action.GetTokenAction;
import com.chinaums.mpos.net.action.SignVerifyAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.AsyncHttpUtil;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.FileUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.util.UploadOfflineTransactionUtil;
import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.drivers.UMSSwipeDelegateAdaptor;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.mysends.activity.SendsMainActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class HomeFragment2 extends Fragment implements OnClickListener {
	private View contentView;
	private HomeActivity homeActivity;
	/**
	 * Request code for the balance-inquiry swipe, started through the host activity so the result
	 * reaches HomeActivity under this code.
	 */
	public static final int BALANCEINQUIRY = 1;

	/**
	 * Marker stored as the linkUri of the built-in fallback banner; a tap on a banner carrying it
	 * goes to clickDefaultAd instead of opening a link.
	 */
	public static final String LOCALADLINK = "LOCAL_AD_LINK";

	private CircleFlowIndicator mFlowIndicator;
	private ViewFlow mViewFlow;
	private ImagePagerAdapter mImageAdapter;
	private ArrayList<Hashtable<String, String>> mAdItems;
	/**
	 * Created fresh for each upload batch in onReturnGetOfflineTransactionsResult and used by
	 * startUpload on every reconnect of that batch.
	 */
	private UploadOfflineTransactionUtil updateUtil;

	/**
	 * True while a batch upload is running; onDeviceConnected uses it to choose between uploading
	 * the next transaction and doing the first KSN read. It is cleared on pause, on device error
	 * and on disconnect.
	 */
	private boolean startUpload = false;
	private DriverInfo driverInfo;
	/**
	 * Index of the next offline transaction to upload; reset to 0 for a new batch and advanced by
	 * onUploadOneFinish.
	 */
	private int nextPosition = 0;
	private ArrayList<Hashtable<String, String>> transactionList;

	/**
	 * Guard against double taps on balance inquiry: false while the order request is in flight,
	 * set back to true in each of its callbacks.
	 */
	private boolean isQueryBalance = true;
	private boolean isNeedUpload = false; // 是否需要处理离线交易
	public static final String ISNEEDUPLOAD = "IS_NEED_UPLOAD";
	private Bitmap bmpPhoto = null; // 头像

	/**
	 * Re-entry guards for the two token/sign flows; each is cleared when its request starts and
	 * restored on success, error or timeout.
	 */
	private boolean mUResturantClickable = true;
	private boolean mSendCouponClickable = true;

	/**
	 * Evaluated once, when the fragment instance is built: no cashier in the session means a shop
	 * manager is logged in, and getBusinessList uses this to show the ad-publish tile instead of
	 * the IC and sends tiles.
	 */
	private boolean isShopManager = SessionManager.getCasher() == null;

	public interface LogoClickListener {
		public void onLogoClick();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater
				.inflate(R.layout.fragment_home_2, container, false);
		homeActivity = (HomeActivity) getActivity();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				homeActivity.getApplication()).build();
		// The image loader must be initialised before the banner adapter calls displayImage.
		ImageLoader.getInstance().init(config);

		// The fragment must be created with an arguments bundle, since a missing one throws here.
		// The flag is consumed once, in the next onResume.
		isNeedUpload = getArguments().getBoolean("IsNeedUpload", false);

		mFlowIndicator = (CircleFlowIndicator) contentView
				.findViewById(R.id.home_viewflowindic);
		mViewFlow = (ViewFlow) contentView.findViewById(R.id.viewflow);

		mAdItems = new ArrayList<Hashtable<String, String>>();
		// The adapter keeps a reference to this same list, so initAdListData refills it in place
		// and only needs notifyDataSetChanged.
		mImageAdapter = new ImagePagerAdapter(homeActivity, mAdItems)
				.setInfiniteLoop(true);
		mViewFlow.setAdapter(mImageAdapter);
		// Auto-advance period of 3000 ms, used only when initAdListData starts the timer.
		mViewFlow.setTimeSpan(3000);

		// Must run after the ViewFlow, indicator and adapter are set, because initAdListData uses
		// all three; it shows the cached ads without waiting for the network.
		initAdListData();
		findView();

		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(HomeFragment2.this.getClass().getSimpleName()); // 统计页面
		// Refreshes the banner on every resume; the response rewrites the cache and re-renders
		// through initAdListData.
		requestAdList();
		// The offline upload runs once, on the resume after a payment asked for it.
		if (isNeedUpload) {
			isNeedUpload = false;
			// The driver is read at this moment so the delegate binds to the device that is
			// selected now.
			driverInfo = DeviceManager.getDriver();
			setUMSSwipeDelegate();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Abandons any running batch: a later onDeviceConnected will not resume uploading.
		startUpload = false;

		// Swaps in a no-op adaptor so device callbacks stop touching this fragment's dialogs and
		// state while it is paused.
		if (driverInfo != null && driverInfo.driver != null) {
			driverInfo.driver
					.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
		}
		MobclickAgent.onPageEnd(HomeFragment2.this.getClass().getSimpleName());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (bmpPhoto != null && !bmpPhoto.isRecycled()) {
			bmpPhoto.recycle();
			bmpPhoto = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while the side menu is open.
		if (homeActivity.resideMenu.isOpened()) {
			return;
		}
		switch (v.getId()) {
		// The three acquiring entries open the same activity and differ only in the acquireType
		// extra.
		case R.id.ll_home_bscanc:
			// 商家扫描消费者
			if (checkState()) {
				MobclickAgent.onEvent(homeActivity, "syt_home_bscanc_pv");
				Intent intent = new Intent(homeActivity,
						MerchantAcquireActivity.class);
				intent.putExtra("acquireType", "bscanc");
				startActivity(intent);
			}
			break;
		case R.id.ll_home_bankcard:
			// 刷卡收款
			if (checkState()) {
				MobclickAgent.onEvent(homeActivity, "syt_home_bankcard_pv");
				Intent intent1 = new Intent(homeActivity,
						MerchantAcquireActivity.class);
				intent1.putExtra("acquireType", "bankcard");
				startActivity(intent1);
			}
			break;
		case R.id.ll_home_cscanb:
			// 消费者扫描商家
			if (checkQR()) {
				MobclickAgent.onEvent(homeActivity, "syt_home_cscanb_pv");
				Intent intent2 = new Intent(homeActivity,
						MerchantAcquireActivity.class);
				intent2.putExtra("acquireType", "cscanb");
				startActivity(intent2);
			} else {
				DialogUtil
						.showDialog(
								homeActivity,
								getResources()
										.getString(
												R.string.you_have_not_opened_the_collection_business_yet),
								new Runnable() {

									@Override
									public void run() {
									}
								});
			}
			break;

		default:
			break;
		}
	}

	private LinearLayout llBusiness, llBScanC, llBankCard, llCScanB;

	private void findView() {
		llBusiness = (LinearLayout) contentView.findViewById(R.id.ll_business);
		llBScanC = (LinearLayout) contentView.findViewById(R.id.ll_home_bscanc);
		llBankCard = (LinearLayout) contentView
				.findViewById(R.id.ll_home_bankcard);
		llCScanB = (LinearLayout) contentView.findViewById(R.id.ll_home_cscanb);

		// Only the three acquiring entries route through onClick; grid tiles get their own
		// listeners in addBusinessItem.
		llBScanC.setOnClickListener(this);
		llBankCard.setOnClickListener(this);
		llCScanB.setOnClickListener(this);

		addBusinessItem();
	}

	/**
	 * Tile slots in layout order, filled by addBusinessItem; slot i is paired with item i of
	 * getBusinessList.
	 */
	private ArrayList<LinearLayout> llBusinessList = new ArrayList<LinearLayout>();

	private void addBusinessItem() {
		// Walks two levels: each LinearLayout child of ll_business is a row and each LinearLayout
		// child of a row is a tile slot; other view types are skipped.
		for (int i = 0; i < llBusiness.getChildCount(); i++) {
			View businessRow = llBusiness.getChildAt(i);
			if (businessRow instanceof LinearLayout) {
				for (int j = 0; j < ((LinearLayout) businessRow)
						.getChildCount(); j++) {
					View businessItem = ((LinearLayout) businessRow)
							.getChildAt(j);
					if (businessItem instanceof LinearLayout) {
						llBusinessList.add((LinearLayout) businessItem);
					}
				}
			}
		}

		// Pairs slots with items by index and hides unused slots with INVISIBLE so the grid keeps
		// its shape. The list has 11 items for a shop manager and 12 for a cashier, so with 12
		// slots the manager's last slot is hidden.
		List<HomeBusinessItem> itemList = getBusinessList();
		for (int i = 0; i < llBusinessList.size(); i++) {
			LinearLayout item = llBusinessList.get(i);
			LinearLayout llItem = (LinearLayout) item.findViewById(R.id.ll_item);
			ImageView ivItmeIcon = (ImageView) item
					.findViewById(R.id.iv_item_icon);
			TextView tvItmeTitle = (TextView) item
					.findViewById(R.id.tv_item_title);
			if (i < itemList.size()) {
				ivItmeIcon.setImageResource(itemList.get(i).iconId);
				tvItmeTitle.setText(itemList.get(i).titleId);
				// Copy of the loop index that the click listener can capture; the tile runs its
				// item's action on tap.
				final int finalI = i;
				llItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						itemList.get(finalI).action.run();
					}
				});
			} else {
				llItem.setVisibility(View.INVISIBLE);
			}
		}

	}

	// 刷卡收款
	public void btnClick(View v) {
		MobclickAgent.onEvent(homeActivity, "syt_home_shsk_pv");
		Intent intent = new Intent(homeActivity,
				MerchantAcquireActivity.class);
		startActivity(intent);
	}

	// 商家代付
	public void btnClickMerchantPay() {
		MobclickAgent.onEvent(homeActivity, "syt_home_agentpay_pv");
		Intent intent = new Intent(homeActivity, AgentPayActivity.class);
		startActivity(intent);
	}

	// 信用卡还款
	public void btnClickEpayment() {
		MobclickAgent.onEvent(homeActivity, "syt_home_xykhk_pv");
		Intent intent = new Intent(homeActivity, CreditRefundActivity.class);
		startActivity(intent);
	}

	// 手机充值
	public void btnClickRecharge() {
		MobclickAgent.onEvent(homeActivity, "syt_home_sjcz_pv");
		Intent intent = new Intent(homeActivity, MobileRechargeActivity.class);
		startActivity(intent);
	}

	private void btnClickICService() {
		MobclickAgent.onEvent(homeActivity, "syt_home_ic_pv");
		startActivity(new Intent(homeActivity, IcServiceActivity.class));
	}

	private void btnClickMySend() {
		MobclickAgent.onEvent(homeActivity, "syt_home_mysend_pv");
		Intent intent = new Intent(homeActivity, SendsMainActivity.class);
		// A shop manager has no cashier, so cashierId is sent as an empty string.
		intent.putExtra("customerId", SessionManager.getCustomerId());
		Casher clerk = SessionManager.getCasher();
		intent.putExtra("cashierId", clerk != null ? clerk.getCasherIdNo() : "");
		intent.putExtra("customerSource", "02");
		startActivity(intent);
	}
	
	public void btnClickADPublish() {
		// Runs only when checkState allows it, then gets a token from the server before opening
		// the ad page.
		if (checkState()) {
			MobclickAgent.onEvent(homeActivity, "syt_home_advertising_pv");

			//参数拼接
			String umsUserMobile = SessionManager.getUserInfo().mobile == null ? "" : SessionManager.getUserInfo().mobile;
			// Session values are read before the request and captured by the callback, each null
			// replaced by an empty string.
			String umsUserId = SessionManager.getCustomerId() == null ? "" : SessionManager.getCustomerId();
			String umsCasherId = SessionManager.getCasher() == null ? "" : SessionManager.getCasher().getCasherIdNo();
			String umsUserName  = SessionManager.getUserInfo().realName == null ? "" : SessionManager.getUserInfo().realName;
			final String umsMerchentName  = SessionManager.getMerchantInfo().merchantName == null ? "" : SessionManager.getMerchantInfo().merchantName;
			 
			// Clears the previous token first, so a failed request leaves no old token in the
			// session.
			SessionManager.setThirdPartyToken("");
			//开始请求token
				GetTokenAction.GetTokenRequest req = new GetTokenAction.GetTokenRequest();
					NetManager.requestServer(
							getActivity(),
							req, 
							NetManager.TIMEOUT.SLOW, 
							GetTokenAction.GetTokenResponse.class,
							new DefaultRequestCallback() {
								@Override
								public void onSuccess(Context context, BaseResponse resp) {
									// The new token is stored in the session and read back just
									// below for the "(token)" placeholder.
									SessionManager.setThirdPartyToken(((GetTokenAction.GetTokenResponse) resp).token );
									Intent intent = new Intent(getActivity(), DynamicBizActivity.class);
									// Each "(name)" placeholder in the "ad.pinyou" template is
									// replaced literally; for example "(umsUserId)" becomes the
									// customer id captured above.
									intent.putExtra("to", ConfigManager.getProperty("ad.pinyou").replace("(umsUserMobile)", umsUserMobile)
											.replace("(umsUserId)", umsUserId).replace("(umsCasherId)", umsCasherId)
											.replace("(umsUserName)", umsUserName).replace("(umsMerchentName)", umsMerchentName)
											.replace("(token)", SessionManager.getThirhPartyToken()));
									intent.putExtra("needBackHome", false);
									intent.putExtra("is.need.head", true);
									intent.putExtra("is.need.foot", true);
									startActivity(intent);
								}
								
								@Override
								public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
									super.onError(context, errorCode, errorMsg, resp);
								}
								@Override
								public void onTimeout(Context context) {
									super.onTimeout(context);
								}
							});
		};
	}

	// 余额查询
	public void btnClickBalanceInquiry() {
		// Both the in-flight guard and checkState must pass; the guard is cleared only once
		// checkState has agreed.
		if (isQueryBalance && checkState()) {
			isQueryBalance = false;
			MobclickAgent.onEvent(homeActivity, "syt_home_yecx_pv");
			BalanceInquiryOrderAction.BalanceInquiryOrderRequest req = new BalanceInquiryOrderAction.BalanceInquiryOrderRequest();
			Casher casher = SessionManager.getCasher();
			// The employee field is filled only when a cashier is logged in.
			if (casher != null) {
				req.employee = casher.getCasherIdNo();
			}
			NetManager
					.requestServer(
							homeActivity,
							req,
							NetManager.TIMEOUT.SLOW,
							BalanceInquiryOrderAction.BalanceInquiryOrderResponse.class,
							new DefaultRequestCallback() {

								@Override
								public void onSuccess(Context context,
										BaseResponse resp) {
									BalanceInquiryOrderAction.BalanceInquiryOrderResponse balanceOrderResp = (BalanceInquiryOrderAction.BalanceInquiryOrderResponse) resp;
									// Carries the server's order id into the swipe screen, with IC
									// cards allowed and reversal turned off.
									TransactionInfo ti = new TransactionInfo();
									ti.orderId = balanceOrderResp.orderId;
									ti.title = getResources().getString(
											R.string.balance_title);
									ti.transactionType = 4;
									ti.supportICCard = true;
									ti.supportReversal = false;
									ti.hint = getResources()
											.getString(
													R.string.pay_with_ic_hint);

									Intent intent = new Intent(homeActivity,
											BoxSwipeActivity.class);
									intent.putExtra("TransactionInfo", ti);
									// Started from the host activity, so the result arrives in
									// HomeActivity under BALANCEINQUIRY, not in this fragment.
									homeActivity.startActivityForResult(intent,
											HomeFragment2.BALANCEINQUIRY);
									// Re-enables the entry once the swipe screen has been
									// launched.
									isQueryBalance = true;
								}

								@Override
								public void onError(Context context,
										String errorCode, String errorMsg,
										BaseResponse resp) {
									isQueryBalance = true;
									homeActivity.showToast(errorMsg);
									super.onError(context, errorCode, errorMsg,
											resp);
								}

								@Override
								public void onTimeout(Context context) {
									isQueryBalance = true;
									homeActivity
											.showToast(R.string.connect_timeout);
									super.onTimeout(context);
								}

							});
		}
	}

	// 实时转账
	public void btnClickRealTimesTransfer() {
		MobclickAgent.onEvent(homeActivity, "syt_home_sszz_pv");
		Intent realTime = new Intent(homeActivity,
				RealTimeTransferActivity.class);
		startActivity(realTime);
	}

	public void linearClickIcService(View v) {
		Intent intent = new Intent(homeActivity, IcServiceActivity.class);
		startActivity(intent);
	}

	// 农产品收购
	public void toAgriculturalPurchase() {
		MobclickAgent.onEvent(homeActivity, "syt_home_ncpsg_pv");
		Intent intent = new Intent(homeActivity,
				AgriculturalPurchaseActivity.class);
		startActivity(intent);
	}

	// 商家专享
	public void btnClickMechantExclusive() {
		MobclickAgent.onEvent(homeActivity, "syt_home_shzs_pv");
		Intent intent = new Intent(homeActivity,
				DynamicLauncherActivity.class);
		startActivity(intent);
	}

	// 提现
	public void toTakeMoney() {
		MobclickAgent.onEvent(homeActivity, "syt_home_withdraw_pv");
		Intent intent = new Intent(homeActivity,TakeMoneyOrderAcitvity.class);
				startActivity(intent);
	};
	
	//数据报表
	private void btnClickDataReport() {
		MobclickAgent.onEvent(homeActivity, "syt_home_datareport_pv");
		startActivity(new Intent(homeActivity,
				DataReportServiceActivity.class));
	};
	
	private void enterUResturant(View v) {
		// Same token-then-page pattern as ad publishing, guarded by mUResturantClickable so a
		// second tap during the request does nothing.
		if (checkState() && mUResturantClickable ) {
			mUResturantClickable = false;
			
			MobclickAgent.onEvent(homeActivity, "syt_home_littleubooking_pv");

			String mchntNo = SessionManager.getMerchantInfo().merchantId == null ? ""
					: SessionManager.getMerchantInfo().merchantId;
			String mchntName = SessionManager.getMerchantInfo().merchantName == null ? ""
					: SessionManager.getMerchantInfo().merchantName;
			String termNo = SessionManager.getMerchantInfo().termId == null ? ""
					: SessionManager.getMerchantInfo().termId;
			String userMobile = SessionManager.getUserInfo().mobile == null ? ""
					: SessionManager.getUserInfo().mobile;
			String userName = SessionManager.getUserInfo().name == null ? ""
					: SessionManager.getUserInfo().name;
			String userId = SessionManager.getCustomerId();
			String casherId = SessionManager.getCasher() == null ? ""
					: SessionManager.getCasher().getCasherIdNo();

			
			// Clears any previous token before asking for a new one.
			SessionManager.setThirdPartyToken("");
			//开始请求token
		    GetTokenAction.GetTokenRequest req = new GetTokenAction.GetTokenRequest();
			NetManager.requestServer(
					getActivity(),
					req, 
					NetManager.TIMEOUT.SLOW, 
					GetTokenAction.GetTokenResponse.class,
					new DefaultRequestCallback() {
						@Override
						public void onSuccess(Context context, BaseResponse resp) {
							// Re-enables the entry and dismisses the loading dialog before
							// navigating.
							mUResturantClickable = true;
							DialogUtil.cancelLoading();
							
							SessionManager.setThirdPartyToken(((GetTokenAction.GetTokenResponse) resp).token );
							Intent intent = new Intent(getActivity(), DynamicBizActivity.class);
							// Fills the "u.resturant" template with the captured merchant,
							// terminal, user and cashier values and the new token.
							intent.putExtra("to", ConfigManager.getProperty("u.resturant").replace("(umsUserId)", userId)
									.replace("(umsCasherId)", casherId).replace("(umsUserMobile)", userMobile)
									.replace("(umsUserName)", userName).replace("(umsMerchentId)", mchntNo)
									.replace("(umsTermId)", termNo).replace("(umsMerchentName)", mchntName)
									.replace("(token)", SessionManager.getThirhPartyToken()));
							intent.putExtra("needBackHome", false);
							intent.putExtra("is.need.head", true);
							intent.putExtra("is.need.foot", true);
							startActivity(intent);
						}
						
						@Override
						public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
							super.onError(context, errorCode, errorMsg, resp);
							DialogUtil.cancelLoading();
							mUResturantClickable = true;
						}
						@Override
						public void onTimeout(Context context) {
							super.onTimeout(context);
							DialogUtil.cancelLoading();
							mUResturantClickable = true;
						}
					});
		}
	};

	private void enterCouponsCenter() {
		// Guarded by checkState and mSendCouponClickable. The merchant, terminal, user and role
		// values are signed on the server, then sent to the coupons page together with the
		// signature.
		if (checkState() && mSendCouponClickable) { 
			mSendCouponClickable = false;

			MobclickAgent.onEvent(homeActivity, "syt_home_coupon_pv");
			String mchnt_no = SessionManager.getMerchantInfo().merchantId == null ? ""
					: SessionManager.getMerchantInfo().merchantId;
			String term_no = SessionManager.getMerchantInfo().termId == null ? ""
					: SessionManager.getMerchantInfo().termId;
			String user_id = SessionManager.getCustomerId();
			// Role "3" is used when the last login was as a cashier, otherwise "1".
			String role_id = DataManager.getLastLoginIsCasher() ? "3" : "1";

			SignVerifyAction.SignVerifyRequest req = new SignVerifyAction.SignVerifyRequest();

			String signValue = "";
			try {
				JSONObject jo = new JSONObject();
				jo.put("mchnt_no", mchnt_no);
				jo.put("term_no", term_no);
				jo.put("term_kind", "68");
				jo.put("sp_chnl_no", "06");
				jo.put("user_id", user_id);
				jo.put("role_id", role_id);
				signValue = jo.toString();
			} catch (JSONException e) { // won't happen
				MyLog.e("json error", e);
			}

			// The JSON text is what the server signs; it stays empty only if building the JSON
			// failed.
			req.signValue = signValue;
			NetManager.requestServer(getActivity(), req, NetManager.TIMEOUT.NORMAL,
					SignVerifyAction.SignVerifyResponse.class, true, false,
					new DefaultRequestCallback() {
						@Override
						public void onSuccess(Context context, BaseResponse resp) {
							mSendCouponClickable = true;
							DialogUtil.cancelLoading();
							// Signature returned by the server for signValue, substituted as
							// "(sign)" below.
							String sign = ((SignVerifyAction.SignVerifyResponse) resp).sign;

							Intent intent = new Intent(getActivity(),
									DynamicBizActivity.class);
							String url = ConfigManager.getProperty("coupons.center");
							// The URL carries the same values, including the literal "68" and
							// "06", that went into the signed JSON.
							url = url.replace("(mchnt_no)", mchnt_no)
									.replace("(term_no)", term_no)
									.replace("(term_kind)", "68")
									.replace("(sp_chnl_no)", "06")
									.replace("(user_id)", user_id)
									.replace("(role_id)", role_id).replace("(sign)", sign);

							MyLog.d("CouponsCenter--url::" + url);

							intent.putExtra("to", url);
							intent.putExtra("needBackHome", false);
							intent.putExtra("is.need.head", true);
							intent.putExtra("is.need.foot", true);
							startActivity(intent);
						}
						@Override
						public void onError(Context context, String errorCode,
								String errorMsg, BaseResponse resp) {
							super.onError(context, errorCode, errorMsg, resp);
							DialogUtil.cancelLoading();
							mSendCouponClickable = true;
						}
						@Override
						public void onTimeout(Context context) {
							super.onTimeout(context);
							DialogUtil.cancelLoading();
							mSendCouponClickable = true;
						}
					});
		}
	}

	public void gotoMerOpen() {
		// Offers to open the merchant-opening screen; cancel does nothing.
		DialogUtil.showConfirmDialog(homeActivity,
				R.string.please_open_merchant_account,
				R.string.merchant_open, R.string.cancel, new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(homeActivity,
								MerchantOpenActivity.class));
					}
				}, null);
	}

	public void freeze() {
		// Offers to dial the support number read from resources.
		DialogUtil.showConfirmDialog(homeActivity,
				R.string.home_merinfo_freeze_text,
				R.string.account_dial_phone1, R.string.cancel,
				new Runnable() {
					@Override
					public void run() {
						Common.giveACall(homeActivity, getResources()
								.getString(R.string.umsPhoneNum));
					}
				}, null);
	}

	/**
	 * 检测商户状态
	 * 
	 * @return boolean
	 */

	private boolean checkState() {
		// Returns true in one case only: a merchant id is present and merchantState is not "2".
		// With an id and state "2", audit status "2" shows the audit notice and any other status
		// shows the freeze dialog. Without an id, audit status "1" shows the audit notice, "3"
		// offers to re-apply and anything else shows the not-opened notice.
		boolean ret = false;

		if (Common.hasValue(SessionManager.getMerchantInfo().merchantId)) {
			if (!"2".equals(SessionManager.getMerchantInfo().merchantState)) {
				ret = true;
			} else if (SessionManager.getMerchantInfo().merAuditStatus
					.equals("2")) {
				DialogUtil.showDialog(homeActivity, getResources().getString(
						R.string.home_merinfo_audit_text), null);
			} else {
				freeze();
			}
		} else {
			if ("1".equals(SessionManager.getMerchantInfo().merAuditStatus)) {
				DialogUtil.showDialog(homeActivity, getResources().getString(
						R.string.home_merinfo_audit_text), null);
			} else if ("3".equals(SessionManager.getMerchantInfo().merAuditStatus)) {
				DialogUtil
						.showConfirmDialog(
								homeActivity,
								R.string.merchant_open_notby,
								R.string.confirm,
								R.string.merchant_open_re_apply,
								null,
								new Runnable() {
									@Override
									public void run() {
										startActivity(new Intent(
												homeActivity,
												MerchantOpenActivity.class));
									}
								});
			} else {
				DialogUtil
						.showDialog(
								homeActivity,
								getResources()
										.getString(
												R.string.you_have_not_opened_the_collection_business_yet),
								new Runnable() {
									@Override
									public void run() {
									}
								});
			}
		}
		return ret;
	}

	// 验签
	private void validateSign(final String sign, String signValue) {
		// Sends the sign and its value in "Decrypt" mode; on success a hint is shown, and errors
		// use the default handling.
		SignVerifyAction.SignVerifyRequest req = new SignVerifyAction.SignVerifyRequest();
		req.signModel = "Decrypt";
		req.sign = sign;
		req.signValue = signValue;
		NetManager.requestServer(getActivity(), req, NetManager.TIMEOUT.NORMAL,
				SignVerifyAction.SignVerifyResponse.class, true, false,
				new DefaultRequestCallback() {

					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						DialogUtil.showHint(context, "验签成功！");
					}

					@Override
					public void onError(Context context, String errorCode,
							String errorMsg, BaseResponse resp) {
						super.onError(context, errorCode, errorMsg, resp);
					}

				});
	}

	/**
	 * Device id taken from the KSN read; passed to the upload helper so uploads are tied to that
	 * device.
	 */
	private String boxId = "";

	/**
	 * Drives the offline upload as a chain of callbacks: connect, read the KSN, read the offline
	 * transactions, filter them, then reconnect once per transaction and upload it. Nothing
	 * happens when driverId is negative. driverInfo must already be set, which onResume does just
	 * before the call.
	 */
	public void setUMSSwipeDelegate() {
		if (driverInfo.driverId >= 0) {
			driverInfo.driver
					.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor() {
						@Override
						public void onDeviceConnected() {
							// The first connection reads the KSN; later connections, made while a
							// batch runs, upload the next transaction.
							if (startUpload) {
								startUpload();
							} else {
								DialogUtil.cancelLoading();
								DialogUtil.showLoading(
										homeActivity,
										R.string.manage_electronic_searching,
										false);
								driverInfo.driver.getKsn();
							}
						}

						@Override
						public void onError(UMSSwipeBasic.ErrorCode err, String msg) {
							super.onError(err, msg);
							// An error ends the batch, shows the first line of the message and
							// puts back a no-op delegate.
							startUpload = false;
							DialogUtil.cancelLoading();
							DialogUtil.showHint(homeActivity,
									MyApplication.getFirstLineOfStr(msg));

							if (driverInfo != null
									&& driverInfo.driver != null) {
								driverInfo.driver
										.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
							}
						}

						@Override
						public void onReturnKsn(Hashtable<String, String> data) {
							boxId = data.get("deviceId");
							// The KSN read is followed by the offline transaction read, and its
							// result arrives in onReturnGetOfflineTransactionsResult.
							driverInfo.driver.getOfflineTransactions(true);
						}

						@Override
						public void onDeviceDisconnected() {
							startUpload = false;
							DialogUtil.cancelLoading();
						}

						@Override
						public void onReturnGetOfflineTransactionsResult(int i,
								ArrayList<Hashtable<String, String>> arrayList) {
							DialogUtil.cancelLoading();

							// Rebuilt on each result, so an earlier batch's list is dropped.
							transactionList = new ArrayList<Hashtable<String, String>>();
							// Transactions are taken only when i is positive.
							if (i > 0) {
								String customer = SessionManager
										.getCheckCardIdentifier();
								// Keeps entries whose identifier starts with the session's
								// check-card identifier, and entries with no identifier. With "AB"
								// stored, "AB12" is kept, "CD34" is skipped and a missing
								// identifier is kept.
								for (Hashtable<String, String> map : arrayList) {
									String identifier = map.get("identifier");
									if (identifier != null
											&& !identifier
													.startsWith(customer)) {
										continue;
									}
									transactionList.add(map);
								}

								if (transactionList.size() > 0) {

									DialogUtil
											.showLoading(
													homeActivity,
													R.string.offline_transaction_uploading,
													false);

									// The upload starts from position 0. It is not started here:
									// the device is reconnected, and onDeviceConnected, with
									// startUpload now true, calls startUpload.
									updateUtil = new UploadOfflineTransactionUtil(
											homeActivity, driverInfo.driver,
											boxId, transactionList, false);
									nextPosition = 0;
									startUpload = true;
									driverInfo.driver.startBluetooth(
											driverInfo.driverName,
											driverInfo.driverIdentifier);
								}
							}

						}

						@Override
						public void onReturnGetOfflineTransactionInfoResult(
								Hashtable<String, String> arg0) {
						}

					});
			driverInfo.driver.startBluetooth(driverInfo.driverName,
					driverInfo.driverIdentifier);
		}
	}

	private void startUpload() {
		// Uploads the transaction at nextPosition. Each finished item stores the next index and
		// reconnects, and that connection calls this method again. Example: with three items the
		// positions run 0, 1, 2, then onUploadAllFinish shows the success and failure counts.
		updateUtil.uploadOfflineTransaction(nextPosition,
				new UploadOfflineTransactionUtil.Callback() {

					@Override
					public void onUploadAllFinish(int uploadSuccessCount,
							int uploadFailedCount) {
						DialogUtil.cancelLoading();
						String str = getString(
								R.string.ecash_transaction_uploading_finish,
								uploadSuccessCount, uploadFailedCount);
						DialogUtil.showHint(homeActivity, str);
					}

					@Override
					public void onUploadOneFinish(int nextIndex) {
						nextPosition = nextIndex;
						driverInfo.driver.startBluetooth(
								driverInfo.driverName,
								driverInfo.driverIdentifier);
					}

				});
	}

	private void requestAdList() {
		// The request URL comes from the "mpos.ad" template with client model and version filled
		// in.
		String urlString = ConfigManager.getProperty("mpos.ad");
		urlString = urlString.replace("(clientModel)", ConfigManager.getOSType()).
				replace("(clientVersion)", ConfigManager.getAppVersion());
		AsyncHttpUtil.get(urlString, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					SharedPreferences sp = homeActivity.getSharedPreferences("MPOS_AD_SP",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// A null body is cached as an empty string, which initAdListData treats as no
					// data, so only the fallback banner is shown.
					if (response == null) {
						editor.putString("adNavList", "");
					} else {
						editor.putString("adNavList", response.toString());
					}
					editor.commit();

					// Re-renders from the cache just written, so the cache and the banner stay in
					// step. Only success is handled; on failure the old cache and banner stay.
					initAdListData();
				} catch (Exception e) {
					MobclickAgent.reportError(homeActivity, e.getMessage());
				}
			}
		});
	}

	public class ImagePagerAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Hashtable<String, String>> adItems;
		private DisplayImageOptions options;
		private boolean isInfiniteLoop;

		public ImagePagerAdapter(Context context,
				ArrayList<Hashtable<String, String>> adItems) {
			super();
			this.context = context;
			this.isInfiniteLoop = true;
			this.adItems = adItems;

			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.banner_loading)
					.showImageOnFail(R.drawable.banner_loading)
					.cacheInMemory(true).cacheOnDisc(true).build();
		}

		@Override
		public int getCount() {
			// In loop mode a fixed 9999 positions are reported so the flow can keep moving
			// forward; getPosition folds each one back onto the real list.
			return isInfiniteLoop ? 9999 : adItems.size();
		}

		private int getPosition(int position) {
			// Example: with 3 ads, position 7 maps to 7 % 3 = 1, the second ad. initAdListData
			// always leaves at least one item, so once it has run the modulo has a non-zero
			// divisor.
			return isInfiniteLoop ? position % adItems.size() : position;
		}

		@Override
		public View getView(int position, View view, ViewGroup container) {
			ViewHolder holder;
			// Recycles views: the holder is stored as the view's tag, and a new full-size,
			// center-cropped ImageView is built only when none is passed in.
			if (view == null) {
				holder = new ViewHolder();
				view = holder.imageView = new ImageView(context);
				holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			try {
				// An empty list leaves the recycled view as it was, with no image and no new
				// listener.
				if (adItems.size() > 0) {
					final Hashtable<String, String> map = adItems
							.get(getPosition(position));
					// The stub image shows while loading and again on failure; images are cached
					// in memory and on disk.
					ImageLoader.getInstance().displayImage(map.get("picUri"),
							holder.imageView, options);
					holder.imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The fallback link goes to clickDefaultAd. Any other non-empty link
							// is logged, rewritten by getTargetInfoUrl and opened in the
							// video-service activity; an empty link does nothing.
							String linkUri = map.get("linkUri");
							if (LOCALADLINK.equals(linkUri)) {
								clickDefaultAd();
							} else {
								if (StringUtil.isNotEmpty(linkUri)) {
									MobclickAgent.onEvent(homeActivity,
											"syt_home_ggy_pv", linkUri);
									if ("release".equals("release")) {
										linkUri = getTargetInfoUrl(linkUri,
												"2921321");
									} else {
										linkUri = getTargetInfoUrl(linkUri,
												"2965019");
									}
									Intent adIntent = new Intent(
											homeActivity,
											AdVideoServiceActivity.class);
									adIntent.putExtra("to", linkUri);
									adIntent.putExtra(
											"needBackHome",
											false);
									adIntent.putExtra("is.need.head",
											true);
									adIntent.putExtra("is.need.foot",
											true);
									adIntent.putExtra("title",
											R.string.video_service);
									startActivity(adIntent);
								}
							}
						}
					});
				}
			} catch (Exception e) {
				MobclickAgent.reportError(homeActivity, e);
			}
			return view;
		}

		public boolean isInfiniteLoop() {
			return isInfiniteLoop;
		}

		public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
			this.isInfiniteLoop = isInfiniteLoop;
			return this;
		}

		@Override
		public Object getItem(int position) {
			// Reads the fragment's mAdItems, the same list object this adapter was given.
			return mAdItems.get(getPosition(position));
		}

		@Override
		public long getItemId(int position) {
			return getPosition(position);
		}
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	public void initAdListData() {
		// Rebuilds the banner from the cache. adNav entries become banner items. The first adWel
		// entry may start a startup-image download, and an empty adWel deletes the stored startup
		// image. A parse error keeps the items read before it and skips the rest, and an empty
		// result falls back to one local ad.
		mViewFlow.stopAutoFlowTimer();
		mAdItems.clear();
		SharedPreferences sp = homeActivity.getSharedPreferences("MPOS_AD_SP",
				Context.MODE_PRIVATE);
		String data = sp.getString("adNavList", "");
		if (StringUtil.isNotEmpty(data)) {
			try {
				JSONObject jsonData = new JSONObject(data);
				// A missing "results" object or "adNav" key throws and is caught below, so nothing
				// after it, adWel included, is processed.
				JSONArray homeAdList = jsonData.optJSONObject("results")
						.getJSONArray("adNav");
				if (homeAdList != null && !"[]".equals(homeAdList.toString())) {
					for (int i = 0; i < homeAdList.length(); i++) {
						Hashtable<String, String> map = new Hashtable<String, String>();
						// Each entry needs both picUri and linkUri; getString throws on a missing
						// key, ending the parse at that entry.
						map.put("picUri", homeAdList.getJSONObject(i)
								.getString("picUri"));
						map.put("linkUri", homeAdList.getJSONObject(i)
								.getString("linkUri"));
						mAdItems.add(map);
					}
				}

				JSONArray startAdList = jsonData.optJSONObject("results")
						.getJSONArray("adWel");
				if (startAdList != null && !"[]".equals(startAdList.toString())) {
					JSONObject startJsonObject = startAdList.getJSONObject(0);
					if (startJsonObject != null
							&& !"[null]".equals(startJsonObject.toString())) {
						String picUrl = startJsonObject.getString("picUri");
						// The startup image is downloaded only when its file name differs from the
						// stored one or none is stored. Stored "a.jpg" with a URL ending in
						// "/a.jpg" is skipped; a URL ending in "/b.jpg" is downloaded.
						if (StringUtil.isNotEmpty(picUrl)
								&& (!picUrl.endsWith(DataManager
										.getStartBgFileName()) || StringUtil
										.isEmpty(DataManager
												.getStartBgFileName()))) {
							downStartBg(picUrl);
						}
					}
				} else {
					// An empty adWel list removes the stored startup image and forgets its name.
					FileUtil.getInstance().deleteFile(
							FileUtil.getTmpDir() + File.separator
									+ DataManager.getStartBgFileName());
					DataManager.setStartBgFileName("");
				}
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(homeActivity, e.getMessage());
			}
		}
		if (mAdItems.size() <= 0) {
			Hashtable<String, String> map = new Hashtable<String, String>();
			// Local drawable URI loaded through ImageLoader; its link is the LOCALADLINK marker.
			map.put("picUri", "drawable://2130837756");
			map.put("linkUri", LOCALADLINK);
			mAdItems.add(map);
		}
		// Sets the flow's side buffer to the item count.
		mViewFlow.setmSideBuffer(mAdItems.size());
		FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// Places the indicator at the bottom centre, 6 pixels above the edge.
		linearParams.bottomMargin = 6;
		mFlowIndicator.setLayoutParams(linearParams);
		mViewFlow.setFlowIndicator(mFlowIndicator);
		mViewFlow.setSelection(0);
		// A single ad turns off auto-scroll and loop mode, so the count is 1 and it cannot be
		// swiped through repeats.
		if (mAdItems.size() > 1) {
			mViewFlow.startAutoFlowTimer();
			mImageAdapter.setInfiniteLoop(true);
		} else {
			mImageAdapter.setInfiniteLoop(false);
		}
		mImageAdapter.notifyDataSetChanged();
	}

	public void clickDefaultAd() {
	}

	private void downStartBg(final String url) {
		AbHttpUtil httpUtil = AbHttpUtil.getInstance(homeActivity);
		File file = new File(FileUtil.getTmpDir());
		// Creates the temp directory before the download writes into it.
		if (!file.exists()) {
			file.mkdirs();
		}
		// File name is the text after the last '/'; for "img/wel.png" it is "wel.png".
		final String fileName = url.substring(url.lastIndexOf("/") + 1);
		String filePath = FileUtil.getTmpDir() + File.separator + fileName;
		File f = new File(filePath);

		httpUtil.get(url, new AbFileHttpResponseListener(f) {
			@Override
			public void onStart() {
				MyLog.d("启动页图片开始下载!");
			}

			@Override
			public void onSuccess(int statusCode, File file) {
				super.onSuccess(statusCode, file);
				MyLog.d("启动页图片下载完成!");
				// The old startup image is deleted and the new name recorded only after a
				// successful download; on failure the old image and name stay.
				FileUtil.getInstance().deleteFile(
						FileUtil.getTmpDir() + File.separator
								+ DataManager.getStartBgFileName());
				DataManager.setStartBgFileName(fileName);
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				MyLog.d("启动页图片下载失败");
			}

			@Override
			public void onFinish() {
				MyLog.d("启动页图片下载结束!");
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			}
		});
	}

	// url 处理
	private String getTargetInfoUrl(String url, String sysid) {
		// Returns the URL unchanged unless it ends with the given sysid segment. For sysid "s",
		// ".../s/" loses its trailing slash and gets "?customerid=" plus the user's usrsysid, and
		// ".../s" gets "?customerid=" plus the session customer id. Errors are logged, and the URL
		// built so far is returned.
		String resultStr = url;
		try {
			if (url.endsWith("/" + sysid + "/")) {
				resultStr = url.substring(0, url.length() - 1)
						+ "?customerid="
						+ SessionManager.getUserInfo().usrsysid;
			}

			if (url.endsWith("/" + sysid)) {
				resultStr = url + "?customerid="
						+ SessionManager.getCustomerId();
			}
		} catch (Exception e) {
			MyLog.e("getTargetInfoUrl error:" + e.getMessage());
		}
		return resultStr;
	}

	private boolean checkQR() {
		// True when any AVS sub-merchant has type "9"; a null or empty list gives false.
		boolean ret = false;
		List<AvsMerchantInfo> list = SessionManager.getMerchantInfo().avsMerchantList;
		if(list!=null) {
			for(AvsMerchantInfo item : list) {
				if("9".equals(item.merchantType)) {
					ret = true;
					break;
				}
			}	
		}
		return ret;
	}
	private List<HomeBusinessItem> getBusinessList() {
		// List order sets tile positions in the grid. The role branch adds one tile for a shop
		// manager and two for a cashier, giving 11 or 12 items.
		List<HomeBusinessItem> list = new ArrayList<HomeBusinessItem>();
		list.add(new HomeBusinessItem(R.string.negotiation_merchantPay,R.drawable.home_icon_payment,new Runnable(){
			@Override
			public void run() {
				btnClickMerchantPay();
			}
		}));

		list.add(new HomeBusinessItem(R.string.creditcard_pay,R.drawable.home_icon_credit,new Runnable(){
			@Override
			public void run() {
				btnClickEpayment();
			}
		}));
		list.add(new HomeBusinessItem(R.string.home_balance_inquiry,R.drawable.home_icon_balance,new Runnable(){
			@Override
			public void run() {
				btnClickBalanceInquiry();
			}
		}));
		list.add(new HomeBusinessItem(R.string.home_rural_area,R.drawable.home_icon_agri,new Runnable(){
			@Override
			public void run() {
				toAgriculturalPurchase();
			}
		}));
		list.add(new HomeBusinessItem(R.string.phone_charge,R.drawable.home_icon_mobile,new Runnable(){
			@Override
			public void run() {
				btnClickRecharge();
			}
		}));
		list.add(new HomeBusinessItem(R.string.home_mechant_exc,R.drawable.home_icon_special,new Runnable(){
			@Override
			public void run() {
				btnClickMechantExclusive();
			}
		}));
		list.add(new HomeBusinessItem(R.string.mposHomePageMarketTool,R.drawable.home_icon_market_tool,new Runnable(){
			@Override
			public void run() {
				enterCouponsCenter();
			}
		}));
		if (isShopManager) {
			list.add(new HomeBusinessItem(R.string.ADPublish,R.drawable.home_icon_ad_publish,new Runnable(){
				@Override
				public void run() {
					btnClickADPublish();
				}
			}));
		} else {
			list.add(new HomeBusinessItem(R.string.home_ic_service,R.drawable.home_icon_iccard,new Runnable(){
				@Override
				public void run() {
					btnClickICService();
				}
			}));
			list.add(new HomeBusinessItem(R.string.home_ic_mysends,R.drawable.home_icon_mysends,new Runnable(){
				@Override
				public void run() {
					btnClickMySend();
				}
			}));
		}
		list.add(new HomeBusinessItem(R.string.real_time_title,R.drawable.home_icon_transfer,new Runnable(){
			@Override
			public void run() {
				btnClickRealTimesTransfer();
			}
		}));
		list.add(new HomeBusinessItem(R.string.znqk_agricultural_cash_withdrawal,R.drawable.home_icon_agri,new Runnable(){
			@Override
			public void run() {
				toTakeMoney();
			}
		}));
		list.add(new HomeBusinessItem(R.string.dataReport_title,R.drawable.home_icon_data_report,new Runnable(){
			@Override
			public void run() {
				btnClickDataReport();
			}
		}));
		return list;
	}

}
