/*
 * Drives the day-transaction list page. initView resets the totals, configures the pull-to-refresh
 * SwipeListView, binds a DayTransactionsAdapter that is given this delegate, and then sets the
 * swipe offset for the row menu. reprint, revocationOrder and toItemDetail handle single rows:
 * they read string fields from the row's map and launch the voucher, card-swipe, scan-cancel or
 * detail screens. reprint and revocationOrder first check the merchant, and when it has an id and
 * state "2" they show a call dialog instead. The swipe list is looked up by id on each call rather
 * than held in a field.
 */
package com.chinaums.mpos.business.delegate;

import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.mpos.Env;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.acquire.BoxSwipeActivity;
import com.chinaums.mpos.activity.acquire.ElectricVoucherActivity;
import com.chinaums.mpos.activity.acquire.MobilePayCancleActivity;
import com.chinaums.mpos.activity.acquire.TransactionDetailActivity;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.business.adapter.DayTransactionsAdapter;
import com.chinaums.mpos.business.model.DayTransactionModel;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.view.AbOnListViewListener;
import com.chinaums.mpos.view.SwipeListView;

import java.util.HashMap;
import java.util.LinkedList;

public class DayTransactionViewDelegate extends AbMposBaseViewDelegate {

    /**
     * Null until initView runs; notifyDataSetChanged checks for that, so calling it earlier does
     * nothing.
     */
    private DayTransactionsAdapter mAdapter;
        
    public void initView(LinkedList<HashMap<String, Object>> listData, DayTransactionModel model) {
    	Resources resources = getActivity().getResources();
        LinearLayout viewContainer = (LinearLayout)get(R.id.linear_view_container);
        SwipeListView mSwipeListView = (SwipeListView)get(R.id.example_lv_list);
        
        // The container starts hidden and the totals start at 0 and 0.00 until the caller supplies
        // real figures through setViewVisibility and the show methods.
        viewContainer.setVisibility(View.GONE);
        showTotalTradeNum("0");
        showTotalTradeAmount("0.00");
        // 设置空数据时显示的视图
        mSwipeListView.setEmptyView(get(R.id.example_lv_list_empty));
        // 设置是否可以下拉刷新
        mSwipeListView.setPullRefreshEnable(true);
        // 设置是否可以上拉加载
        mSwipeListView.setPullLoadEnable(true);
        // 设置进度条的样式
        mSwipeListView.getHeaderView().setHeaderProgressBarDrawable(resources.getDrawable(R.drawable.progress_circular));
        mSwipeListView.getHeaderView().setBackgroundColor(resources.getColor(R.color.white));
        mSwipeListView.getFooterView().setHeaderProgressBarDrawable(resources.getDrawable(R.drawable.progress_circular));
        mSwipeListView.getFooterView().setBackgroundColor(resources.getColor(R.color.white));
        // 使用自定义的Adapter
        mAdapter = new DayTransactionsAdapter(getActivity(), listData, model, this);
        mSwipeListView.setAdapter(mAdapter);
        
        initListMenuView();
    }
    
    private void initListMenuView() {
    	final int deviceWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
    	
    	SwipeListView mSwipeListView = (SwipeListView)get(R.id.example_lv_list);
        mSwipeListView.setSwipeMode(3);
        mSwipeListView.setSwipeActionLeft(0);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflates the list row layout only to read the revoke button's declared width; the
        // inflated row is never attached.
        LinearLayout rleTrading = (LinearLayout)inflater.inflate(R.layout.activity_day_transactions_listview, null).findViewById(R.id.btn_revoked_trading); // 撤销交易
        // The left offset is the screen width minus the revoke button width; the pad build also
        // subtracts deviceWidth/25.6*0.54*2, so 2048 px gives 80*0.54*2 = 86.4, cast to 86.
        if(Env.isPadVersion){
        	int width = (int)((deviceWidth/25.6)*0.54*2.0);
        	mSwipeListView.setOffsetLeft(deviceWidth - rleTrading.getLayoutParams().width-width);
        }else{
        	mSwipeListView.setOffsetLeft(deviceWidth - rleTrading.getLayoutParams().width);
        }
        // 设置主内容自动打开，关闭的时间
        mSwipeListView.setAnimationTime(0L);
        // 设置点击侧滑是否自动使用长按事件。 这个属性也可以设置
        mSwipeListView.setSwipeOpenOnLongPress(false);
    }

    public void setAbOnListViewListener(AbOnListViewListener listViewListener) {
    	SwipeListView mSwipeListView = (SwipeListView)get(R.id.example_lv_list);
        mSwipeListView.setAbOnListViewListener(listViewListener);
    }
    
    public void setViewVisibility(int viewId, int visibility) {
    	// Any failure, such as no view for the id, is swallowed so callers can toggle optional
    	// views without checks.
    	try {
			get(viewId).setVisibility(visibility);
		} catch (Exception e) {
			// do nothing
		}
	}
    
    public void notifyDataSetChanged() {
    	if (mAdapter != null)
    		mAdapter.notifyDataSetChanged();
    }
    
    public void stopLoadMore() {
    	SwipeListView mSwipeListView = (SwipeListView)get(R.id.example_lv_list);
    	mSwipeListView.stopLoadMore();
    }
    
    public void stopRefresh() {
    	SwipeListView mSwipeListView = (SwipeListView)get(R.id.example_lv_list);
    	mSwipeListView.stopRefresh();
    }
    
    public void showTotalTradeNum(String num) {
        TextView numTv = (TextView)get(R.id.same_num);
        numTv.setText(num);
    }
    
    public void showTotalTradeAmount(String amount) {
        TextView numTv = (TextView)get(R.id.same_money);
        numTv.setText(amount);
    }
    
    /**
     * Uses the same swallow-all pattern as setViewVisibility; startAnimation runs the animation
     * now, while setAnimation below only attaches it to the view.
     */
    public void viewStartAnimation(int viewId, Animation animation) {
    	try {
			get(viewId).startAnimation(animation);
		} catch (Exception e) {
			// do nothing
		}
    }
    
    public void viewSetAnimation(int viewId, Animation animation) {
    	try {
			get(viewId).setAnimation(animation);
		} catch (Exception e) {
			// do nothing
		}
    }
    
    public SwipeListView getListView() {
    	return (SwipeListView)get(R.id.example_lv_list);
    }
    
    public void reprint(HashMap<String, Object> item) {
    	// A merchant with an id and merchantState "2" gets the home_merinfo_freeze_text dialog
    	// offering a call to umsPhoneNum; on this branch no voucher opens and open rows are not
    	// closed.
    	if (Common.hasValue(SessionManager.getMerchantInfo().merchantId)
                && "2".equals(SessionManager.getMerchantInfo().merchantState)) {
        	DialogUtil.showConfirmDialog(getActivity(), R.string.home_merinfo_freeze_text, R.string.account_dial_phone1, R.string.cancel,
        			new Runnable() {
    					@Override
    					public void run() {
    						Common.giveACall(getActivity(), getActivity().getResources().getString(R.string.umsPhoneNum));
    					}
        			}, null);
    	}else{
	        // String.valueOf turns a missing key into the text "null", which matches none of the
	        // codes below.
	        String status = String.valueOf(item.get("item_status"));
			String saleType =  String.valueOf(item.get("item_payment_type"));
			boolean isRevocation = false;
			// isRevocation is true only for status "1" with a payment type other than "38"; status
			// "4" or type "38" gives false.
			if("1".equals(status) && !"38".equals(saleType)){
				isRevocation = true;
			}
			
	        // Only status "1" or "4" opens the voucher; "4" also sets a voucherTitle, and the
	        // screen receives the raw status as orderState.
	        if ("1".equals(status) || "4".equals(status)) { // 控制订单只有成功的才可显示
	            String orderNo = String.valueOf(item.get("orderNo"));
	            TransactionInfo ti = new TransactionInfo(); // 传值对象
	            if ("4".equals(status))
	                ti.voucherTitle = getActivity().getResources().getString(R.string.congratulation);
	            ti.title = getActivity().getResources().getString(R.string.mechant_aquire);
	            ti.VoucherType = 1;
	            ti.orderId = orderNo;
	            ti.isReprint = true; // 标识为补打单据
	            ti.isRevocation = isRevocation;
	            
	            Intent intent = new Intent(getActivity(), ElectricVoucherActivity.class); //电子凭条页面
	            intent.putExtra("TransactionInfo", ti);
	            intent.putExtra("orderState", status);
	            
	            getActivity().startActivity(intent);
	        }
	        //关闭动画  
	        getListView().closeOpenedItems();
    	}
    }
    
    public void revocationOrder(HashMap<String, Object> item, int orderIdPosition) {
    	if (Common.hasValue(SessionManager.getMerchantInfo().merchantId)
                && "2".equals(SessionManager.getMerchantInfo().merchantState)) {
        	DialogUtil.showConfirmDialog(getActivity(), R.string.home_merinfo_freeze_text, R.string.account_dial_phone1, R.string.cancel,
        			new Runnable() {
    					@Override
    					public void run() {
    						Common.giveACall(getActivity(), getActivity().getResources().getString(R.string.umsPhoneNum));
    					}
        			}, null);
    	}else{
	        String status = String.valueOf(item.get("item_status"));
			String saleType = String.valueOf(item.get("item_payment_type"));
			// Only status "1" can be revoked; any other status just closes the open rows.
			if ("1".equals(status)) { // 控制订单
			    // An orderIdPosition of Integer.MAX_VALUE means there is no row to animate closed;
			    // any other value closes that row before the next screen opens.
			    if (orderIdPosition != Integer.MAX_VALUE) {
			    	getListView().closeAnimate(orderIdPosition);
			    }
			    String orderNo = String.valueOf(item.get("orderNo"));
			    
			    TransactionInfo ti = new TransactionInfo(); // 传值对象
			    ti.orderId = orderNo;
			    ti.supportReversal = false;
			    // Both target screens receive a fixed msgType and transactionType 3, with reversal
			    // turned off.
			    ti.msgType = "29902500";
			    ti.transactionType = 3;
			    ti.title = getActivity().getResources().getString(R.string.cancel_transaction);
			    ti.hint = getActivity().getResources().getString(R.string.pay_with_ic_hint);
			    
			    // Payment type "38" goes to MobilePayCancleActivity with request code 5 and the
			    // row's pay serial number; every other type goes to BoxSwipeActivity with request
			    // code 4 and IC cards allowed.
			    if ("38".equals(saleType)) {
			    	ti.paySN = String.valueOf(item.get("item_paySerialNum"));
			    	
					// 扫码撤销页面
			    	Intent intent = new Intent(getActivity(), MobilePayCancleActivity.class);
					intent.putExtra("TransactionInfo", ti);
					getActivity().startActivityForResult(intent, 5);
				}else{
					ti.supportICCard = true;
					
			        // 刷卡界面
			        Intent intent = new Intent(getActivity(), BoxSwipeActivity.class);
			        intent.putExtra("TransactionInfo", ti);
			        getActivity().startActivityForResult(intent, 4);
				}
			}
			//关闭动画  
			getListView().closeOpenedItems();
    	}
    }
    
    public void toItemDetail(HashMap<String, Object> item) {
    	// Every field is passed on as a string, so absent keys arrive at the detail screen as
    	// "null".
    	String orderNo = String.valueOf(item.get("orderNo"));
        String clerkNo = String.valueOf(item.get("clerk_No"));
        String memo = String.valueOf(item.get("memo"));
        String operType = String.valueOf(item.get("item_opertype"));
        Intent intent = new Intent(getActivity(), TransactionDetailActivity.class);
        intent.putExtra("infoType", "DAY");
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("clerk_No", clerkNo);
        intent.putExtra("operType", operType);
        intent.putExtra("memo", memo);
        intent.putExtra("modelName", "DayTransactionDetail");
        getActivity().startActivity(intent);
    }
    
    public void toElectricVoucherActivity(TransactionInfo ti, boolean isFinishSelf) {
    	//电子凭条
		Intent intent = new Intent(getActivity(), ElectricVoucherActivity.class);
		intent.putExtra("TransactionInfo", ti);
		getActivity().startActivity(intent);
		// Finishing after startActivity drops this page from the back stack, so going back from
		// the voucher skips it.
		if (isFinishSelf)
			getActivity().finish();
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_day_transactions;
    }

    @Override
    public int getPageTitleId() {
        return R.string.today_acquire_query_notecash;
    }

    @Override
    public int getOptionsMenuId() {
        return 0;
    }

}
