/*
 * Hosts a slide-out side menu and shows one content page at a time in the main fragment area.
 * initActivity builds the layout and menu, reads the IS_NEED_UPLOAD and SELECTED_MENU_NO extras,
 * then calls selectMenu. Menu taps go through onClick to selectMenu, which resets every item and
 * the title before swapping the fragment through changeFragment. Back presses and logo clicks
 * start a fresh HomeActivity instead of popping fragments. onActivityResult passes balance-query
 * results and camera or gallery picks on to follow-up activities, and a receiver registered in
 * initActivity (and unregistered in onDestroy) reloads the merchant logo.
 */
package com.chinaums.mpos.activity.management;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.acquire.BalanceQueryActivity;
import com.chinaums.mpos.activity.user.HeadPortraitActivity;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DeviceUtil;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.FileUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.view.ResideMenu;
import com.chinaums.mpos.view.ResideMenuItem;
import com.umeng.analytics.MobclickAgent;

/**
 * App主界面
 */
public class HomeActivity extends AutoOrientationActivity implements
		View.OnClickListener,HomeFragment2.LogoClickListener {

	/**
	 * True only while page 0 is shown; onBackPressed uses it to choose between returning to the
	 * home page and the press-twice-to-exit logic.
	 */
	private boolean isHomeFragment = true;

	/**
	 * Clears selection on all seven items, hides the logo and marks the page as non-home first, so
	 * each case sets only what its own page needs. A menuNo outside 0..6 leaves no item selected
	 * and currentFragment null, and does not call changeFragment, so the previous fragment stays
	 * on screen. It must run after setUpMenu, which creates the items.
	 */
	public void selectMenu(int menuNo) {

		itemHome.setSelected(false);
		itemMine.setSelected(false);
		itemTransaction.setSelected(false);	
		itemPOS.setSelected(false);
		itemService.setSelected(false);
		itemRecommend.setSelected(false);
		itemLoanAndFinancial.setSelected(false);
		isHomeFragment = false;
		
		homeUmsLogo.setVisibility(View.GONE);
				
		currentFragment = null;
		switch (menuNo) {

		case 0:

			homeUmsLogo.setVisibility(View.VISIBLE);
			isHomeFragment = true;
			homeTitle.setText(R.string.app_name);
			currentFragment = new HomeFragment2();

			Bundle bundle = new Bundle();
			// Only the home page receives isNeedUpload, and every other case clears it. For
			// example, starting with the extra set to true gives HomeFragment2 true, but going to
			// page 1 and back to page 0 gives false.
			bundle.putBoolean("IsNeedUpload", isNeedUpload);
			currentFragment.setArguments(bundle);

			changeFragment(currentFragment);
			// Recording the shown item lets onClick ignore a second tap on the page that is
			// already displayed.
			lastClikView = itemHome;
			itemHome.setSelected(true);
			break;

		case 1:

			isNeedUpload = false;
			homeTitle.setText(R.string.mine);
			MobclickAgent.onEvent(this, "syt_home_wd_pv");		
			currentFragment = new MineFragment();
			changeFragment(currentFragment);
			lastClikView = itemMine;
			itemMine.setSelected(true);
			break;

		case 2:

			isNeedUpload = false;
			homeTitle.setText(R.string.transaction);
			currentFragment = new TransactionFragment();
			changeFragment(currentFragment);
			lastClikView = itemTransaction;
			itemTransaction.setSelected(true);
			break;
					
		case 3:

			isNeedUpload = false;
			homeTitle.setText(R.string.Mpos);
			currentFragment = new DeviceManagerFragment();
			changeFragment(currentFragment);
			lastClikView = itemPOS;
			itemPOS.setSelected(true);
			break;
			
		case 4:

			isNeedUpload = false;
			homeTitle.setText(R.string.loanAndFinancial);
			MobclickAgent.onEvent(this, "syt_home_dklc_pv");		
			currentFragment = new LoanAndFinancialFragment();
			changeFragment(currentFragment);
			lastClikView = itemLoanAndFinancial;
			itemLoanAndFinancial.setSelected(true);
			break;			

		case 5:

			isNeedUpload = false;
			homeTitle.setText(R.string.servers);
			currentFragment = new ServersFragment();
			changeFragment(currentFragment);
			lastClikView = itemService;
			itemService.setSelected(true);
			break;
			
		case 6:

			isNeedUpload = false;
			homeTitle.setText(R.string.recommend);
			MobclickAgent.onEvent(this, "syt_home_tj_pv");		
			currentFragment = new RecommendFragment();
			changeFragment(currentFragment);
			lastClikView = itemRecommend;
			itemRecommend.setSelected(true);
			break;
						
		default:
			break;
		}
	}

	/**
	 * CAMERA_REQUEST_CODE and IMAGE_REQUEST_CODE are matched in onActivityResult to route a taken
	 * photo or a gallery pick to HeadPortraitActivity.
	 */
	public static final int CAMERA_REQUEST_CODE = 19; // 相机请求代码
	public static final int IMAGE_REQUEST_CODE = 16; // 相册
	public static final int RESULT_REQUEST_CODE = 20; // 截取图片

	/**
	 * Boolean extra read in initActivity and passed to the home page only.
	 */
	public static final String IS_NEED_UPLOAD = "IS_NEED_UPLOAD";

	/**
	 * Int extra read in initActivity to choose the first page (0 to 6); onLogoClick sets it to 1.
	 */
	public static final String SELECTED_MENU_NO = "SELECTED_MENU_NO";

	/**
	 * Request code matched in onActivityResult for both the success and the cancel/failure
	 * balance-query branches.
	 */
	public static final int BALANCE_INQUIRY = 1;
	
	public ResideMenu resideMenu;
	private ResideMenuItem itemHome;
	private ResideMenuItem itemMine;
	private ResideMenuItem itemTransaction;
	private ResideMenuItem itemPOS;
	private ResideMenuItem itemRecommend;
	private ResideMenuItem itemService;
	private ResideMenuItem itemLoanAndFinancial;

	private Fragment currentFragment;
	private View lastClikView;
	private SharedPreferences sp;
	private boolean isExit = false;

	@AbIocView(id = R.id.home_title)
	private TextView homeTitle;

	@AbIocView(id = R.id.home_ums_logo)
	private ImageView homeUmsLogo;

	@AbIocView(id = R.id.home_layout_ll)
	private LinearLayout homeLayoutLl;

	@AbIocView(id = R.id.left_menu_icon)
	private ImageView leftMenuIcon;

	private Handler mHandler = new Handler();

	private boolean isNeedUpload = false;

	Bitmap bmpPhoto = null;

	private int menuNo = 0;

	// 是否为店长（非店员登录）
	private boolean isShopManager = SessionManager.getCasher() == null;

	protected Handler myHandler = new Handler();
	
	/**
	 * Reloads the merchant logo only when the "MERCHANT_PARAMS" extra equals "LOGO_DOWN_SUCCESS";
	 * any other value, or a missing extra, is ignored.
	 */
	private BroadcastReceiver eventReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("MERCHANT_PARAMS");

			if ("LOGO_DOWN_SUCCESS".equals(action)) {
				setMerchantImageLogo();				
			}
		}
	};


	/**
	 * The order matters: the layout must be set before initMenuIcon and setUpMenu use its views,
	 * and setUpMenu must create the menu items before selectMenu touches them.
	 */
	@Override
	protected void initActivity(int orietation) {

		// 设置当前视图
		setContentView(R.layout.activity_home);

		// 设置导航栏图片
		initMenuIcon();

		// 设置主菜单
		setUpMenu();

		// 是否需要上传
		isNeedUpload = getIntent().getBooleanExtra(IS_NEED_UPLOAD, false);

		// Without the extra, the home page (0) is shown.
		menuNo = getIntent().getIntExtra(SELECTED_MENU_NO, 0);

		selectMenu(menuNo);
		
		// With a merchant id, the child merchant name is preferred when it is non-null and
		// non-empty; otherwise the merchant name is used. Without a merchant id, the "not opened"
		// string is shown instead.
		if(Common.hasValue(SessionManager.getMerchantInfo().merchantId)){
			if (SessionManager.getMerchantInfo().childMchntName != null
					&& !"".equals(SessionManager.getMerchantInfo().childMchntName)) {
				resideMenu.setMerchantName(SessionManager.getMerchantInfo().childMchntName);
			} else {
				resideMenu.setMerchantName(SessionManager.getMerchantInfo().merchantName);
			}
		}else{
			resideMenu.setMerchantName(getString(R.string.not_opened_receivables));
		}
		
		

		registerLogoDownReceiver();

		MobclickAgent.onEvent(this, "syt_home_pv");		
				
	}

	private void registerLogoDownReceiver(){
		// The receiver listens on this action string, and its priority only affects ordered
		// delivery.
		IntentFilter intentFileter = new IntentFilter("com.chinaums.mpos.logodown");
		intentFileter.setPriority(20);
		registerReceiver(eventReceiver, intentFileter);
	}
	/**
	 * 初始化导航栏图标
	 */
	public void initMenuIcon() {

		// While MENU_ICON_KEY is false, the left icon shows home_menu_icon. The callback passed to
		// setInitMenuIcon in setUpMenu later switches it to home_title_logo and stores true, so
		// later launches keep the default image.
		sp = this.getSharedPreferences("MENU_ICON", Context.MODE_PRIVATE);

		// 判断是否第一次使用
		if (!sp.getBoolean("MENU_ICON_KEY", false)) {
			leftMenuIcon.setImageResource(R.drawable.home_menu_icon);
		}
	}

	/**
	 * 在onResume中读取图片缓存,用户在修改头像后回到首页需要重新显示设置的头像
	 */
	@Override
	public void onResume() {
		super.onResume();
		setMerchantImageLogo();
		
	}

	/**
	 * Shared by onResume and the broadcast receiver. The menu logo changes only when a cached face
	 * image exists and the merchant id has a value; otherwise the current logo is left as it is.
	 */
	private void setMerchantImageLogo(){
		bmpPhoto = FileUtil.getFaceImage(SessionManager.getMerchantInfo().merchantId);
		if (bmpPhoto != null && (Common.hasValue(SessionManager.getMerchantInfo().merchantId))) {
			resideMenu.setMerchantLogo(bmpPhoto);
		}
	}
	
	/**
	 * 标题栏初始化
	 */
	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);

		// 设置标题
		abTitleBar.setTitleText(R.string.app_name);
		// 设置图片
		abTitleBar.setLogo(R.drawable.home_title_logo);
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		abTitleBar.setLogoOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// 打开导航栏
				resideMenu.openMenu(0);
			}
		});
	}

	/**
	 * Every touch is handed to the side menu, which decides what reaches the activity; this is
	 * what lets a swipe open or close the menu over any page.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return resideMenu.dispatchTouchEvent(ev);
	}

	private void changeFragment(Fragment targetFragment) {
		// The ignored-view list is cleared before each swap so that views registered for the old
		// page do not carry over. Replace is used without a back stack, which is why onBackPressed
		// restarts the activity rather than popping a page.
		resideMenu.clearIgnoredViewList();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_fragment, targetFragment, "fragment")
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();

	}

	private void setUpMenu() {
		// Supplies the click handler for the menu header. Either merchant logo view opens page 1
		// and closes the menu. Logout asks for confirmation, and on OK clears the saved password,
		// logs off the session and finishes this activity; cancel does nothing.
		resideMenu = new ResideMenu(this) {
			@Override
			public View.OnClickListener setLogoutListener() {
				return new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						switch (arg0.getId()) {
						case R.id.merchant_logo_default:
							homeUmsLogo.setVisibility(View.GONE);
							selectMenu(1);
							resideMenu.closeMenu();
							break;
						case R.id.merchant_logo:
							selectMenu(1);
							resideMenu.closeMenu();
							break;
						//退出
						case R.id.logout_ll:
							DialogUtil.showConfirmDialog(HomeActivity.this, R.string.confirmLogout, R.string.ok,
									R.string.no, new Runnable() {

										@Override
										public void run() {
											DataManager.clearSavedPassword();
											SessionManager.logoff(HomeActivity.this);
											finish();
										}
									}, new Runnable() {

								@Override
								public void run() {
								}
							});
							break;
						default:
							break;
						}
					}
				};
			}
		};

		resideMenu.setInitMenuIcon(new Runnable() {
			@Override
			public void run() {
				// Runs only until MENU_ICON_KEY is stored as true, so the icon swap and the
				// preference write happen once per installation's preferences.
				if (!sp.getBoolean("MENU_ICON_KEY", false)) {

					leftMenuIcon.setImageResource(R.drawable.home_title_logo);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("MENU_ICON_KEY", true);
					editor.commit();
				}
			}
		});

		resideMenu.attachToActivity(this);
		resideMenu.setShadowVisible(false);
		resideMenu.setBackground(R.drawable.menu_bg);

		// 设置导航栏项目
		itemHome = new ResideMenuItem(this, R.drawable.home, getResources()
				.getString(R.string.home));
		itemMine = new ResideMenuItem(this, R.drawable.mine, getResources()
				.getString(R.string.mine));
		itemTransaction = new ResideMenuItem(this, R.drawable.transaction,
				getResources().getString(R.string.transaction));
		itemPOS = new ResideMenuItem(this, R.drawable.m_pos, getResources()
				.getString(R.string.Mpos));
		itemLoanAndFinancial = new ResideMenuItem(this, R.drawable.loan_financial, getResources()
                .getString(R.string.loanAndFinancial));
		itemService = new ResideMenuItem(this, R.drawable.servers, getResources()
				.getString(R.string.servers));
		itemRecommend = new ResideMenuItem(this, R.drawable.recommend, getResources()
				.getString(R.string.recommend));

		itemHome.setOnClickListener(this);
		itemMine.setOnClickListener(this);
		itemTransaction.setOnClickListener(this);
		itemPOS.setOnClickListener(this);
		itemLoanAndFinancial.setOnClickListener(this);
		itemService.setOnClickListener(this);
		itemRecommend.setOnClickListener(this);

		// Items appear in the order they are added. The device item is left out when UAPI is
		// installed, although page 3 can still be opened through the SELECTED_MENU_NO extra.
		resideMenu.addMenuItem(itemHome, 0);
		resideMenu.addMenuItem(itemMine, 0);
		resideMenu.addMenuItem(itemTransaction, 0);

		// “收款设备”在已安装UAPI的机器上不显示
		if(!DeviceUtil.isUapiInstalled(this, true)){
			resideMenu.addMenuItem(itemPOS, 0);
		}

		resideMenu.addMenuItem(itemLoanAndFinancial, 0);
		resideMenu.addMenuItem(itemService, 0);
		resideMenu.addMenuItem(itemRecommend, 0);
		
		
		// 设置左边菜单按钮
		findViewById(R.id.title_bar_left_menu).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						resideMenu.openMenu(0);
					}
				});
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// On success, the TransactionInfo parcelable from the result is forwarded unchanged to
		// BalanceQueryActivity.
		if (requestCode == BALANCE_INQUIRY && resultCode == RESULT_OK) {// 查询余额

			Intent intent = new Intent(HomeActivity.this,
					BalanceQueryActivity.class);
			TransactionInfo ti = data.getParcelableExtra("TransactionInfo");
			intent.putExtra("TransactionInfo", ti);
			startActivity(intent);

		} else if (requestCode == BALANCE_INQUIRY
				&& (resultCode == RESULT_CANCELED || resultCode == 1000)) {// 余额查询取消或失败
			TransactionInfo ti = data == null ? null : (TransactionInfo) data.getParcelableExtra("TransactionInfo");
			if (ti == null) {
				return;
			}
			String desc = ti.resultDesc;
			PayResponse response = ti.payResponse;
			if (response != null && response.hasError()) {
				showToast(response.getErrorMsg());
			} else if (Common.hasValue(desc)) {
				showToast(desc);
			}
		} else if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {

			try {

				// The camera result intent is not read; the photo is expected at
				// head_portrait_source.jpg in the temp directory, and that path is passed on with
				// IS_CAMERA true.
				String destPath = FileUtil.getTmpDir()
						+ "/head_portrait_source.jpg";

				Intent intent = new Intent(this, HeadPortraitActivity.class);
				intent.putExtra("PATH_SOURCE", destPath);
				intent.putExtra("IS_CAMERA", true);
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == IMAGE_REQUEST_CODE
				&& resultCode == RESULT_OK) {

			try {
				Uri uri = data.getData();
				String destPath = "";
				// If the result has no URI, destPath stays empty and the size check runs on an
				// empty path.
				if (uri != null) {
					destPath = getAbsoluteImagePath(uri);
				}

				// 判断选中的图片大小
				double fileSize = FileUtil.getInstance().getFileSizes(destPath);
				MyLog.d("选择的文件大小：" + fileSize);

				// The limit is 10 * 1024 = 10240 in whatever unit getFileSizes returns, and the
				// comparison is strict. For example, 8000 opens the cropper, while 10240 or 20000
				// shows the my_logo_hint toast instead.
				if (fileSize < 10 * 1024) {
					Intent intent = new Intent(this, HeadPortraitActivity.class);
					intent.putExtra("PATH_SOURCE", destPath);
					intent.putExtra("IS_CAMERA", false);
					startActivity(intent);
				} else {
					showToast(R.string.my_logo_hint);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// 获取照片完整路径
	protected String getAbsoluteImagePath(Uri uri) {

		// Resolves a content URI to a file path by querying the MediaStore DATA column and reading
		// it from the first row.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Restarts HomeActivity on page 1 and finishes this instance. Because no IS_NEED_UPLOAD extra
	 * is sent, the new activity starts with isNeedUpload false.
	 */
	@Override
	public void onLogoClick() {
		
		// 打开“我的”菜单
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra(SELECTED_MENU_NO, 1);
		startActivity(intent);
		overridePendingTransition(R.anim.front_enter, R.anim.background_anim);
		finish();
	}
	// 按back键操作
	@Override
	public void onBackPressed() {

		// 如果导航栏已打开，关闭导航栏
		if (resideMenu.isOpened()) {
			// An open menu takes priority: Back only closes it.
			resideMenu.closeMenu();
		} else {
			// From any non-home page, a fresh HomeActivity is started with no extras, so it opens
			// on page 0, and this instance is finished.
			if (!isHomeFragment) {

				// 菜单界面
                Intent intent = new Intent(this,HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.front_enter, R.anim.background_anim);
                finish();        
				
			} else {
				// On the first press, isExit is set and a hint is shown, and isExit is reset after
				// 3000 ms. A second press within those 3 seconds sends the HOME intent, which puts
				// the app in the background without finishing this activity.
				if (isExit) {					
					Intent i= new Intent(Intent.ACTION_MAIN);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addCategory(Intent.CATEGORY_HOME);
					startActivity(i);					
				} else {
					isExit = true;
					DialogUtil.showHint(this, R.string.oneMoreTimePress);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isExit = false;
						}
					}, 3000);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Tapping the item already shown only closes the menu. A view that matches no item still
		// becomes lastClikView.
		if (lastClikView != view) {
			if (view == itemHome) {
				selectMenu(0);
			} else if (view == itemMine) {
				selectMenu(1);
			} else if (view == itemTransaction) {
				selectMenu(2);
			} else if (view == itemPOS) {
				selectMenu(3);			
			} else if (view == itemLoanAndFinancial) {
                selectMenu(4);
            }else if (view == itemService) {
				selectMenu(5);
			}else if (view == itemRecommend) {
				selectMenu(6);
			}			
			lastClikView = view;
		}
		resideMenu.closeMenu();
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The receiver registered in initActivity is removed here, and the last logo bitmap is
		// recycled.
		if (eventReceiver != null) {
			unregisterReceiver(eventReceiver);
		}

	    if (bmpPhoto != null && !bmpPhoto.isRecycled()) {
	    	bmpPhoto.recycle();
	    	bmpPhoto = null;
	    }
	}
}
