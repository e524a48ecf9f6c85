/*
 * Hosts a three-tab review screen and swaps one fragment into review_frameLayout. With a cashier
 * in session, tab 0 shows ReviewedFragment and tab 1 WaittingForReviewFragment; without one, those
 * two are swapped. Tab 2 is always RefusedFragment. A click swaps the fragment and slides the
 * bottom line from the offset recorded in currIndex. operType comes from the "OPER_TYPE" extra; it
 * picks the title, is passed to each fragment as the "TransactionType" argument, and is read back
 * through getOperType. ReviewedFragment shows the guide overlay, and hidenGuideView dismisses it
 * and records that in shared preferences.
 */
package com.chinaums.mpos.activity.management;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.util.AppIconBadgeUtil;
import com.chinaums.mpos.util.MyLog;

/**
 *	审核主界面
 */
public class ReviewFragmentActivity extends AutoOrientationActivity {
	
	/**
	 * Injected by AbIocView; initWidth also looks it up again with findViewById before resizing
	 * it.
	 */
	@AbIocView(id = R.id.iv_bottom_line)
	private ImageView bottomLine;
	@AbIocView(id = R.id.icon0)
	private TextView left;
	@AbIocView(id = R.id.icon1)
	private TextView middle;
	@AbIocView(id = R.id.icon2)
	private TextView right;	//已拒绝
	
	@AbIocView(id = R.id.line)
	private TextView line;
	
	/**
	 * The tab the bottom line currently sits under, used as the start point of the next slide
	 * animation.
	 */
	private int currIndex = 0;  //当前的默认位置
	public static final String CURRENT_ITEM_POSITION = "CURRENT_ITEM_POSITION"; //传入的参数字段
	public static final String CURRENT_OPER_TYPE = "OPER_TYPE";
	/** 动画图片偏移量 */
	private int positionOne;
	/** 动画图片偏移量 */
	private int positionTwo;
	
	@AbIocView(id = R.id.casher_guide,click = "hidenGuideView")
	private LinearLayout guideLayout;
	
	/**
	 * Read once, when the activity instance is created; it decides the tab label order, the
	 * fragment mapping, the titles and whether the guide can be dismissed.
	 */
	private Casher casher = SessionManager.getCasher();
	private String operType = ""; //操作类型，根据不同的菜单项获得不同的值
	
	@Override
	protected void initActivity(int orietation) {
		setAbContentView(R.layout.fragment_activity_review);

		if(casher!=null){
			left.setText(R.string.text_reviewed);
			middle.setText(R.string.text_waitting_for_review);
			right.setText(R.string.text_refused);
		}else{
			left.setText(R.string.text_waitting_for_review);
			middle.setText(R.string.text_reviewed);
			right.setText(R.string.text_refused);
		}
		// The offsets must be computed and the listeners attached before setCurrentTag, because it
		// triggers clicks that use both.
		initWidth();
		setListener();
		// Defaults to tab 0 when the extra is absent.
		int currItem = getIntent().getIntExtra(CURRENT_ITEM_POSITION, 0);
		MyLog.d("currItem--->"+currItem);
		setCurrentTag(currItem);
		setCurrentFragment(currItem);
	}

	/**
	 * Tab 0 needs no click, since the line starts at the left. Tabs 1 and 2 are reached through
	 * performClick so that the line animates there and currIndex is updated.
	 */
	private void setCurrentTag(int currItem) {
		switch (currItem) {
			case 0:
				break;
			case 1:
				middle.performClick();
				break;
			case 2:
				right.performClick();
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * 初始化标题栏文字提示
	 */
	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		
		// Uses the same key as CURRENT_OPER_TYPE. It is null when the extra is absent; the "67"
		// and "63" equals checks then both fail, so no title is set here.
		operType = getIntent().getStringExtra("OPER_TYPE");
		if("67".equals(operType)){
			if(casher!=null){
				abTitleBar.setTitleText(R.string.shopmanager_review);
			}else{
				abTitleBar.setTitleText(R.string.cashier_initiate);//业务员发起的待审核
			}
			
		}else if("63".equals(operType)){//63	业务员支付审核
			if(casher!=null){
				abTitleBar.setTitleText(R.string.shopmanager_pay_check);//店长
			}else{
				abTitleBar.setTitleText(R.string.review_clerk);//业务员
			}
		}
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	
	/**
	 * 显示/隐藏引导图
	 * @param show
	 */
	public void showGuideLayout(boolean show){
		if (show) {
			guideLayout.setVisibility(View.VISIBLE);
		}else{
			guideLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Click handler named in the AbIocView annotation on guideLayout. It does nothing without a
	 * cashier in session. Otherwise it stores a per-type "seen" flag that ReviewedFragment checks;
	 * for any other operType no flag is saved, but the overlay is still hidden.
	 */
	public void hidenGuideView(View view){
		if (casher!=null) {
			operType =getIntent().getStringExtra("OPER_TYPE");
			
			SharedPreferences sp = getSharedPreferences("STRING_USER_GUIDE", 0);
			SharedPreferences.Editor editor = sp.edit();
			
			if ("67".equals(operType)) {
				editor.putBoolean("AgricuituralPayment_GUIDE_KEY", true);
				editor.commit();
			}else if ("63".equals(operType)) {
				editor.putBoolean("AgentPay_GUIDE_KEY", true);
				editor.commit();
			}
			showGuideLayout(false);
		}
	}
	
	public String getOperType(){
		return operType;
	}
	
	/**
	 * 装载对应的fragment
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the fragment is replaced; the bottom line, currIndex and operType keep their old
		// values.
		int currItem = intent.getIntExtra(CURRENT_ITEM_POSITION, 0);
		setCurrentFragment(currItem);
	}
	
	/**
	 * 
	 * 通过点击切换fragment
	 * @param currItem 菜单项
	 */
	private void setCurrentFragment(int currItem){
		// An out-of-range index shows a toast and leaves the current fragment in place.
		Fragment currentFragment = null;
		switch (currItem) {
		case 0:
			if (casher!=null) {
				currentFragment = new ReviewedFragment();
			}else{
				currentFragment = new WaittingForReviewFragment();
			}
			break;
		case 1:
			if (casher!=null) {
				currentFragment = new WaittingForReviewFragment();
			}else{
				currentFragment = new ReviewedFragment();
			}
			break;
		//第三个菜单项：已拒绝
		case 2:
			currentFragment = new RefusedFragment();
			break;
		default:
			showToast("currItem's value is error!");
			break;
		}
		if (currentFragment!=null) {
			Bundle bundle = new Bundle();
			// ReviewedFragment reads this as getArguments().getString("TransactionType"). It may
			// be null when no extra was given.
			bundle.putString("TransactionType",operType);
			currentFragment.setArguments(bundle);
			// replace removes whatever fragment occupies the frame, so only one tab's fragment is
			// attached at a time.
			getSupportFragmentManager().beginTransaction().replace(R.id.review_frameLayout, currentFragment, "fragment")
			.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
		}
	}
	
    /** 
     * 初始化底部横线的宽度和动画偏移量
     */  
	private void initWidth() {
		bottomLine = (ImageView) findViewById(R.id.iv_bottom_line);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For a screen 1080 px wide, the line becomes 360 px wide, positionOne is 360 and
		// positionTwo is 720.
		int screenW = dm.widthPixels;
		
		// 重新设置ImageView的大小  
		ViewGroup.LayoutParams imagebtn_params = bottomLine.getLayoutParams();  
		// Height is set in raw pixels, not dp.
		imagebtn_params.height = 5;    //设置横线高度
		imagebtn_params.width = dm.widthPixels / 3;  
		bottomLine.setLayoutParams(imagebtn_params);  
		
		positionOne = (int) (screenW / 3.0);
		positionTwo = positionOne * 2;
	}

	/** 
     * 为三个icon设置监听，点击时动态替换当前显示的Fragment
     */  
	private void setListener() {
		left.setOnClickListener(new ClickListener(0));
		middle.setOnClickListener(new ClickListener(1));
		right.setOnClickListener(new ClickListener(2));
	}

	/** 
     * 头部有三个icon，因此定义了头部索引，从零开始。 
     * 点击时切换fragment并平移底部横线
     */  
	public class ClickListener implements View.OnClickListener {
		private int index = 0;

		public ClickListener(int i) {
			index = i;
		}

		/**
		 * The fragment is replaced on every click, even for the tab already selected; only the
		 * animation is skipped in that case.
		 */
		public void onClick(View v) {
			Animation animation = null;
			setCurrentFragment(index);
			// Each case slides from the current tab's offset to the target's. For example, moving
			// from tab 2 to tab 0 animates x from 720 to 0 on a 1080 px screen.
			switch (index) {
			//左边：
			case 0:
				if(currIndex == 1){
					animation = new TranslateAnimation(positionOne, 0, 0, 0);
				}else if (currIndex == 2) {
					animation = new TranslateAnimation(positionTwo, 0, 0, 0);
				}
				break;
			case 1:
				if(currIndex == 0){
					animation = new TranslateAnimation(0, positionOne, 0, 0);
				}else if (currIndex == 2) {
					animation = new TranslateAnimation(positionTwo, positionOne, 0, 0);
				}
				break;
			case 2:
				if(currIndex == 0){
					animation = new TranslateAnimation(0, positionTwo, 0, 0);
				}else if (currIndex == 1) {
					animation = new TranslateAnimation(positionOne, positionTwo, 0, 0);
				}
				break;
			default:
				break;
			}
			// Updated before the animation starts, so the next click computes its start point from
			// this tab.
			currIndex = index;
			// 点击当前已选中的项时没有动画
			if (animation != null) {
				// The view's layout position never changes; fillAfter alone keeps the line drawn
				// at the target offset, which is why start points come from currIndex.
				animation.setFillAfter(true);// True:图片停在动画结束位置  
				animation.setDuration(80);//动画时长
				bottomLine.startAnimation(animation);
			}

			MyLog.d("index = "+ index);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The app icon badge count is reset to 0 both when the screen resumes and when it stops.
		AppIconBadgeUtil.updateCount(this, 0);
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		AppIconBadgeUtil.updateCount(this, 0);
	}

}
