/*
 * Shows a pull-to-refresh, paged list of uploaded e-cash (orderType CASH) transactions, with a
 * header count and total amount. doLoadData sends the query through NetManager, and its callback
 * either replaces the list (QUERY) or appends to it (LOAD). The callback then advances PAGENO and
 * the remoteTotal/returnTotal counters, which onLoadMore compares to decide whether more pages
 * exist. isLoading is set before each request and cleared in every callback branch, so refresh and
 * load-more never overlap. A first-use guide stays visible until tapped; otherwise a one-time
 * animated prompt fades in and the handler hides it after a delay.
 */
package com.chinaums.mpos.activity.management;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.acquire.TransactionDetailActivity;
import com.chinaums.mpos.activity.adapter.EcashUploadedTransactionAdapter;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.ToDaysTransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.QueryDayTransactionsAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.view.AbOnListViewListener;
import com.chinaums.mpos.view.AbPullListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已上送电子现金交易查询页面
 * 
 *
 */
public class EcashUploadedTransactionActivity extends AutoOrientationActivity {

	/**
	 * Set true when a request starts and cleared in onSuccess, onError and onTimeout; both list
	 * listeners ignore gestures while it is true.
	 */
	boolean isLoading = false;
	private AbPullListView mSwipeListView;
	public static final int PAGESIZE = 10;
	/**
	 * Page index sent to the server. While it is "1" the next load is a full QUERY; onSuccess sets
	 * it to the returned page number plus one once rows are shown.
	 */
	public String PAGENO = "1";
	private int trading = 0;
	private double transactionAmount = 0;

	final String QUERY = "QUERY";
	final String LOAD = "LOAD";
	/**
	 * remoteTotal is the server's totalCount and returnTotal counts rows received since the last
	 * QUERY. When they are equal, onLoadMore stops paging: totalCount 23 gives 10, 20, 23, then
	 * the last-item toast.
	 */
	private int remoteTotal = 0;
	private int returnTotal = 0;

	private List<ToDaysTransactionInfo> listData;
	private EcashUploadedTransactionAdapter mAdapter;
	@AbIocView(click = "btnSameBack", id = R.id.head_back)
	private ImageView headBack;
	@AbIocView(id = R.id.head_title)
	private TextView headTitle;
	@AbIocView(id = R.id.linear_view_container)
	private LinearLayout viewContainer;

	@AbIocView(id = R.id.same_num)
	private TextView historyNum;
	@AbIocView(id = R.id.same_money)
	private TextView historyMoney;
	/** 只针对第一次安装新版本时 显示用户指导信息 */
	@AbIocView(id = R.id.ll_guide)
	private LinearLayout llGuide;
	/** 用户指导信息 */
	@AbIocView(id = R.id.ll_guide_3)
	private TextView llGuide3;
	private Animation anim_out;
	/*** 是否在查询页面显示过引导字样 */
	private boolean isPromtTextShowed = false;
	/*** 是否我们在本页面中显示过一次生动画弹出 句引导字样 */
	private boolean isPromptShowed = false;

	@Override
	protected void initActivity(int orietation) {
		setAbContentView(R.layout.activity_cash_transaction_list);
		// Stays hidden until the first response, error or timeout, each of which makes it visible.
		viewContainer.setVisibility(View.GONE);
		historyNum.setText("0");
		historyMoney.setText("0.00");
		// With the default true the animated prompt in onSuccess never plays; only a caller
		// passing false enables it.
		isPromtTextShowed = getIntent().getBooleanExtra("promptFlag", true);
		mSwipeListView = (AbPullListView) findViewById(R.id.transaction_convenience_listView);
		mSwipeListView.setEmptyView(findViewById(R.id.transaction_lv_list_empty));
		mSwipeListView.setPullRefreshEnable(true);
		mSwipeListView.setPullLoadEnable(true);
		mSwipeListView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mSwipeListView.getHeaderView().setBackgroundColor(getResources().getColor(R.color.white));
		mSwipeListView.getFooterView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mSwipeListView.getFooterView().setBackgroundColor(getResources().getColor(R.color.white));
		listData = new ArrayList<ToDaysTransactionInfo>();
		mAdapter = new EcashUploadedTransactionAdapter(this, listData);

		mSwipeListView.setAdapter(mAdapter);

		mSwipeListView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh starts over from page 1 with zeroed totals, but the header keeps its
				// old values until the response arrives.
				if (!isLoading) {
					PAGENO = "1";
					transactionAmount = Double.valueOf(0);
					trading = 0;
					doLoadData(QUERY);
				}
			}

			@Override
			public void onLoadMore() {
				if (!isLoading) {
					if (remoteTotal == returnTotal) {
						mSwipeListView.stopLoadMore();
						showToast(R.string.transactionLastItem);
					} else {
						// If the last QUERY returned no rows, PAGENO is still "1", so this request
						// replaces the list instead of appending to it.
						doLoadData("1".equals(PAGENO) ? QUERY : LOAD);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		doLoadData(QUERY);
		llGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Storing this flag makes the first-use test in onSuccess false from then on, so
				// the guide is not shown again.
				SharedPreferences sp = getSharedPreferences("STRING_USER_GUIDE", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("ECASH_UPLOAD_GUIDE_KEY", true);
				editor.commit();
				llGuide.setVisibility(View.GONE);

			}
		});

	}
	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.today_acquire_query_ecash_uploaded);
		// 设置标题居中
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	/**
	 * optType QUERY replaces the list and LOAD appends to it; the request uses PAGENO and PAGESIZE
	 * as they stand at call time.
	 */
	public void doLoadData(String optType) {
		isLoading = true;
		QueryDayTransactionsAction.Request toDaysRequest = new QueryDayTransactionsAction.Request();

		toDaysRequest.customerId = SessionManager.getCustomerId();
		toDaysRequest.fromTime = "";
		toDaysRequest.toTime = "";
		toDaysRequest.orderType ="CASH";
		toDaysRequest.pageSize = String.valueOf(PAGESIZE);
		toDaysRequest.pageIndex = String.valueOf(PAGENO);

		Casher clerk = SessionManager.getCasher();
		// Without a current cashier the employee field is left unset.
		if (clerk != null) {
			 toDaysRequest.employee = clerk.getCasherIdNo();
		}
		NetManager.requestServer(this, toDaysRequest, NetManager.TIMEOUT.SLOW, true, QueryDayTransactionsAction.Response.class, new DefaultRequestCallback() {
			@Override
			public void onSuccess(Context context, BaseResponse resp) {
				QueryDayTransactionsAction.Response respData = (QueryDayTransactionsAction.Response) resp;
				// Totals are overwritten only when the response carries them; otherwise the
				// previous trading and transactionAmount are shown again.
				if (Common.hasValue(respData.totalAmount)) {
					transactionAmount = Double.parseDouble(respData.totalAmount);
				}
				if (Common.hasValue(respData.totalCount)) {
					trading = Integer.parseInt(respData.totalCount);
				}
				historyNum.setText(String.valueOf(trading));
				historyMoney.setText(Common.moneyTran(String.valueOf(transactionAmount), 1));
				isLoading = false;
				if (LOAD.equals(optType)) {
					if (respData.details != null) {
						listData.addAll(respData.details);
					}
				} else {
					// A QUERY restarts the received-row count, so after the addition below
					// returnTotal equals this page's row count.
					returnTotal = 0;
					listData.clear();
					if (respData.details != null) {
						listData.addAll(respData.details);
					}
				}
				mAdapter.notifyDataSetChanged();
				// An empty list leaves PAGENO unchanged; after a QUERY it also resets the header
				// counters to zero.
				if (listData != null && listData.size() <= 0) {
					if (QUERY.equals(optType)) {
						trading = 0;
						transactionAmount = Double.valueOf(0);
						historyNum.setText("0");
						historyMoney.setText("0.00");
					}
				} else {
					// The next page follows the server's pageNo, e.g. pageNo "2" sets PAGENO to
					// "3"; Integer.parseInt throws if pageNo is not numeric.
					PAGENO = String.valueOf((Integer.parseInt(respData.pageNo) + 1));
				}
				if (Common.hasValue(respData.totalCount)) {
					remoteTotal = Integer.parseInt(respData.totalCount);
				}
				if (respData.details != null) {
					returnTotal = returnTotal + respData.details.size();
				}
				// 如果是第一次显示用户指导信息
				if (!getSharedPreferences("STRING_USER_GUIDE", MODE_PRIVATE).getBoolean("ECASH_UPLOAD_GUIDE_KEY", false)
						&& respData.details != null && respData.details.size() > 0) {// 如果是第一次使用且列表长度大于0才会显示
					// The first-use guide takes priority over the animated prompt and appears only
					// when this page returned rows.
					llGuide.setVisibility(View.VISIBLE);
				} else {
					// isPromptShowed limits the animated prompt to one appearance per activity
					// instance.
					if (!isPromtTextShowed && respData.details != null && respData.details.size() > 0 && !isPromptShowed) {
						isPromptShowed = true;// 记录已经在本页面显示过一次
						Animation anim_in = AnimationUtils.loadAnimation(EcashUploadedTransactionActivity.this, R.anim.prompt_in);
						anim_in.setFillAfter(true);// 换上新动画效果，且位置不变
						// anim_out is assigned before the delayed message is sent, so the handler
						// has it when it runs 1800 ms later.
						anim_out = AnimationUtils.loadAnimation(EcashUploadedTransactionActivity.this, R.anim.prompt_out);
						anim_out.setFillAfter(true);
						llGuide3.setAnimation(anim_in);
						llGuide3.setVisibility(View.VISIBLE);
						// 延时后播放退出动画
						handler.sendEmptyMessageDelayed(0, 1800);
					}
				}
				viewContainer.setVisibility(View.VISIBLE);
				mSwipeListView.stopRefresh();
				mSwipeListView.stopLoadMore();
			}
			@Override
			public void onError(Context context, String errCode, String errMsg, BaseResponse resp) {
				// Errors keep the current list, totals and PAGENO, so a later gesture requests the
				// same page again.
				isLoading = false;
				showToast(errMsg);
				mSwipeListView.stopRefresh();
				mSwipeListView.stopLoadMore();
				viewContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onTimeout(Context context) {
				mSwipeListView.stopLoadMore();
				isLoading = false;
				mSwipeListView.stopRefresh();
				viewContainer.setVisibility(View.VISIBLE);
				showToast(R.string.connect_timeout);
			}
		});

	}

	public void btnSameBack(View v){
		finish();
	}

	/**
	 * position indexes listData directly, so it must match the adapter's current rows.
	 */
	public void toItemDetail(int position) {
		Intent intent = new Intent(this, TransactionDetailActivity.class);
		intent.putExtra("infoType", "ECASH_UPLOAD");
		intent.putExtra("orderNo", listData.get(position).orderId);
		intent.putExtra("clerk_No", listData.get(position).employee);
		intent.putExtra("operType", listData.get(position).operType);
		intent.putExtra("memo", listData.get(position).comments);
		intent.putExtra("modelName", "EcashUploadedTransactionDetail");
		startActivity(intent);
	}
	/**
	 * Receives the delayed message 0 from onSuccess and starts the exit animation on the prompt
	 * text; the message contents are not inspected.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			llGuide3.startAnimation(anim_out);// 开始加载动画
		}
	};

}
