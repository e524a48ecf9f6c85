/*
 * Shows the settled transactions for one settlement date (yesterday by default) as a paged
 * pull-to-refresh list, with summary totals for count, amount, settled amount and fees. Startup,
 * the query button, picking a date and pull-to-refresh all reset the page number and totals and
 * call doLoadData with QUERY, whose success handler replaces the list. Pull-up loading sends LOAD,
 * which appends the next page instead. The loading flag, page number, running totals and the
 * remoteTotal/returnTotal pair are shared by these callbacks and keep requests from overlapping.
 * Each row is a string-keyed map that the adapter renders and that reprint and toItemDetail read
 * back by list position.
 */
package com.chinaums.mpos.activity.acquire;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.adapter.ListViewAdapter;
import com.chinaums.mpos.activity.adapter.LoadingListener;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.QueryHistoryTransactionInfo;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.QueryPastTransactionsAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.view.AbOnListViewListener;
import com.chinaums.mpos.view.AbPullListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class PastTransactionsActivity extends AutoOrientationActivity implements LoadingListener{

	@AbIocView(id = R.id.head_back, click = "btnClickImageBack")
	private ImageView headBack;
	
	@AbIocView(id = R.id.head_title)
	private TextView headTitle;
	
	private AbPullListView listview;

	private ListViewAdapter listItemAdapter = null;
	
	@AbIocView(id = R.id.linear_bottom2)
	private LinearLayout container;
	
	public final static int PAGESIZE = 10;
	/**
	 * Next page number to request, kept as a string. The value "1" means the next successful load
	 * replaces the list. After each non-empty response it becomes the server's pageNo plus one.
	 */
	public String PAGENO = "1";
	/**
	 * Backing list shared with listItemAdapter, so every change to it must be followed by
	 * notifyDataSetChanged for the list view to update.
	 */
	private LinkedList<HashMap<String, Object>> listItem ;
	
	// 开始日期和结束日期
	public String startDate = "";
	public String endDate = "";
	
	@AbIocView(id = R.id.history_date_number, click = "imageClickHistoryPullDown")
	private TextView historyDateNumber;
	
	@AbIocView(id = R.id.history_num)
    private TextView historyNum;

    @AbIocView(id = R.id.history_money)
    private TextView historyMoney;

    @AbIocView(id = R.id.history_settlement_money) //历史清算金额
    private TextView historySettlementMoney;

    @AbIocView(id = R.id.history_total_fee) //历史总费用
    private TextView historyTotalFee;
    
    @AbIocView(id = R.id.history_pull_down, click = "imageClickHistoryPullDown")
	private ImageView historyPullDown;
    
    @AbIocView(id = R.id.btn_history_record_query, click = "btnClickHistoryRecordQuery")
	private Button historyRecordQuery;
    
    @AbIocView(id = R.id.ll_guide)
    private LinearLayout llGuide;
    
    @AbIocView(id = R.id.ll_guide_3) 
   	private TextView llGuide3;

    //无可提现记录时隐藏的部分
    @AbIocView(id = R.id.linear_center0)
    private LinearLayout linearCenter0;
    
	@AbIocView(id = R.id.linear_settlement) //清算行
	private LinearLayout linearSettlement;
	
	@AbIocView(id = R.id.line) //绘制线
    private TextView line;
    
    /**
     * Set true when a request is sent and cleared in each of onSuccess, onTimeout and onError.
     * While it is true, refresh, load-more and queryRecord do nothing.
     */
    boolean isLoading = false;
    
    final String QUERY = "QUERY";
    final String LOAD = "LOAD";
    /**
     * These four totals are overwritten from the response's summary fields, not summed from the
     * rows, so each page shows the server's figures for the whole date.
     */
    int trading = 0; //历史交易笔数
	double transactionAmount = 0D; //历史交易金额
	double settlementMoney = 0D; //历史清算金额
	double totalFee = 0D; //历史总费用
	
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日"); //历史交易日期
	private Calendar calendar = Calendar.getInstance();
	private int sdk_init = android.os.Build.VERSION.SDK_INT;
	private SimpleDateFormat sdf2 = null; //格式化按钮日期
	private int init_year = 0;
	private int init_month = 0;
	private int init_dayofmonth = 0;
	private String requestDate = "";
	/**
	 * Load-more stops once the two values are equal. For example, recordCount 23 with pages of 10,
	 * 10 and 3 brings returnTotal to 23, so the next pull only shows the last-item toast.
	 */
	private int remoteTotal = 0; //总行数，用于加载 上拉加载完成以及计算刷新的总记录数
	private int returnTotal = 0; // 已返回的记录总数
	
    private Calendar c = null;
    private boolean isPromptShowed = false;
	
	private Animation animOut;
    /**
     * Plays the fade-out prompt animation when the delayed message sent in onSuccess arrives.
     * animOut is assigned just before that message is posted, so it is set by the time this runs.
     */
    Handler handler = new Handler() {
 		@Override
 		public void handleMessage(Message msg) {
 			super.handleMessage(msg);
 			llGuide3.startAnimation(animOut);
 		}
 	};

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void initActivity(int orietation) {

		// Must run before any view field is used; the view fields are read only after this layout
		// is set.
		setAbContentView(R.layout.activity_past_transactions);
		
		//没有可提现记录时隐藏某些部分
		container.setVisibility(View.INVISIBLE);
		
		//最近交易查询交易时间默认为前一天
		calendar.add(Calendar.DATE, -1);
		sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		historyDateNumber.setText(sdf.format(calendar.getTime()));
		// requestDate is the yyyy-MM-dd form sent to the server as settDate, while sdf gives the
		// display text. Both come from the same calendar moved back one day.
		requestDate = sdf2.format(calendar.getTime());
		//判断订单的弹框
		isPromptShowed = getIntent().getBooleanExtra("promptFlag", true);
		
        // Starting values for the date picker. The month stays 0-based, as Calendar and
        // DatePickerDialog both use.
        init_year = calendar.get(Calendar.YEAR);
        init_month = calendar.get(Calendar.MONTH);
        init_dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
		
		historyNum.setText("0");
        historyMoney.setText("0.00");
        historySettlementMoney.setText("0.00");
        historyTotalFee.setText("0.00");
		//listview
		listview = (AbPullListView)findViewById(R.id.history_list_view);
		// The empty view is shown whenever the adapter has no rows, for example before the first
		// response or after an empty result.
		listview.setEmptyView(findViewById(R.id.example_lv_list_empty));
		//设置进度条的样式
		listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
		listview.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular)); 
		listview.getHeaderView().setBackgroundColor(this.getResources().getColor(R.color.listView_background_color));
		listview.getFooterView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		listview.getFooterView().setBackgroundColor(this.getResources().getColor(R.color.listView_background_color));
		
		// The adapter also receives the list view, and it keeps this same list instance, so
		// clearing or appending to listItem later is what changes the rows shown.
		listItem = new LinkedList<HashMap<String, Object>>();
		listItemAdapter = new ListViewAdapter(PastTransactionsActivity.this, listItem, listview);
		listview.setAdapter(listItemAdapter);

		// Tapping the guide overlay stores a flag in preferences, and onSuccess checks that flag
		// so the guide is not shown again.
		llGuide.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				SharedPreferences mPerferences = getSharedPreferences("STRING_USER_GUIDE", MODE_PRIVATE);
		        SharedPreferences.Editor editor = mPerferences.edit();
				editor.putBoolean("PAST_TRANSACTION_GUIDE_KEY", true);
				editor.commit();

				llGuide.setVisibility(View.GONE);
			}
		});
		
		listview.setAbOnListViewListener(new AbOnListViewListener() {
			//刷新
			public void onRefresh() {
				// Same reset as queryRecord: first page, zero totals, then a QUERY that clears the
				// list when it succeeds.
				if (!isLoading) {
					PAGENO = "1";
					transactionAmount = 0D;
			    	trading = 0;
					settlementMoney = 0D;
					totalFee = 0D;
					doLoadData(QUERY);
					listItemAdapter.notifyDataSetChanged();
				}
			}

			//加载更多
            public void onLoadMore() {
				if (!isLoading) {
					if (remoteTotal != returnTotal) {
						// If PAGENO is still "1", no page has produced rows yet (for example, the
						// first query came back empty), so a QUERY is sent to replace the list
						// rather than append to it.
						doLoadData("1".equals(PAGENO) ? QUERY : LOAD);
						listItemAdapter.notifyDataSetChanged();
					} else {
	                    //停止刷新并提示
	                    listview.stopLoadMore();
	                    showToast(R.string.transactionLastItem);
	                }
				}
            }
        });
		// The first query runs only after the adapter and list view exist, because the request
		// callbacks use both.
		this.queryRecord();
	}
	
	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.historyGatheringTrade);
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	
	// 返回按钮
	public void btnClickImageBack(View v) {
		finish();
	}

	//重试
	public void onRetryClick() {
	}
    
	//加载数据
	public void doLoadData(final String optType) {
		// The operation type is captured for the callback, which decides from it whether to clear
		// the list before adding rows.
		final String isquery = optType;
		isLoading = true;
		QueryPastTransactionsAction.HistoryRequest historyRequest = new QueryPastTransactionsAction.HistoryRequest();
		// If no merchant info is set, termId and merNo are left unset in the request.
		if (SessionManager.getMerchantInfo() != null) {
			historyRequest.termId = SessionManager.getMerchantInfo().termId; //终端号
			historyRequest.merNo = SessionManager.getMerchantInfo().merchantId; //商户号
		}
		historyRequest.customerId = SessionManager.getCustomerId();
		historyRequest.startSettDate = startDate;
		historyRequest.endSettDate = endDate; 
		historyRequest.settDate = requestDate; //清算日期
		
		//收银员信息
		Casher clerk = SessionManager.getCasher();
		if (clerk != null) {
			historyRequest.cuserIdNo = clerk.getCasherIdNo();
		}
		
		historyRequest.operType = "0";
		historyRequest.pageSize = String.valueOf(PAGESIZE);
		// PAGENO is the page asked for; the server's pageNo in the response drives the next value.
		historyRequest.pageNo = String.valueOf(PAGENO);
		NetManager.requestServer(PastTransactionsActivity.this, historyRequest, NetManager.TIMEOUT.VERY_SLOW, true, QueryPastTransactionsAction.HistoryResponse.class, new DefaultRequestCallback() {
			
			public void onSuccess(Context context, BaseResponse bresponse) {
				QueryPastTransactionsAction.HistoryResponse hResponse = (QueryPastTransactionsAction.HistoryResponse) bresponse;
				// On a QUERY response, old rows, totals and the returned count are cleared first,
				// so a refresh or a new date replaces the list. A LOAD response keeps them and
				// appends.
				if (QUERY.equals(isquery)) {
					returnTotal = 0;
					listItem.clear();
					trading = 0; //历史交易笔数
			    	transactionAmount = 0D; //历史交易金额
					settlementMoney = 0D; //历史清算金额
					totalFee = 0D; //历史总费用
				}
				isLoading = false;
				List<QueryHistoryTransactionInfo> inList = hResponse.resultSet;
				// A null or empty result set leaves the totals as they are (zero after a QUERY
				// reset) and PAGENO unchanged, so the next pull-up asks for the same page again.
				if (inList != null && inList.size() > 0) {
					if (Common.hasValue(hResponse.totalAmt)) {
						transactionAmount = Double.parseDouble(hResponse.totalAmt);
					}
					if (Common.hasValue(hResponse.recordCount)) {
						trading = Integer.parseInt(hResponse.recordCount);
					}
					if (Common.hasValue(hResponse.settAcctAmt)) {
						settlementMoney = Double.parseDouble(hResponse.settAcctAmt);
					}
					if (Common.hasValue(hResponse.totalFeeAmt)) {
						totalFee = Double.parseDouble(hResponse.totalFeeAmt);
					}
					for (QueryHistoryTransactionInfo item : inList) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						//时间 交易类型 标志编号 交易金额 状态
						map.put("item_orderId", item.orderId);//订单号
						map.put("item_payment_type", item.payType);//交易方式
						map.put("item_money", item.trxAmt);//交易金额
						map.put("item_time", item.trxDtm);//交易时间
						map.put("item_cardno", item.priAcctNo);//交易卡号
						map.put("item_status", item.trxTypeName);//交易类型名称
						map.put("item_bankname", item.issuerName);//发卡机构名称
						map.put("item_settacct", item.settAcct);//清算金额
						map.put("item_trxDiscAt", item.trxDiscAt);//交易折扣率/扣率
						/** 检索参考号 **/
						map.put("item_retriRefNo", item.retriRefNo);
						map.put("item_posSeqNo", item.posSeqNo);
						map.put("clerk_No", item.employee);//交易操作员
						map.put("memo", item.comments);//备注
						listItem.add(map);
					}
					// The next page comes from the server's echoed page number; for example, a
					// response with pageNo "2" sets PAGENO to "3".
					PAGENO = String.valueOf(Integer.parseInt(hResponse.pageNo) +1);
				}
				String moneytyan = Common.moneyTran(String.valueOf(transactionAmount),1);
				listItemAdapter.notifyDataSetChanged();
		        // Only the transaction amount goes through this format, which gives at least one
		        // integer digit and exactly two decimals (12.5 becomes "12.50"). The settlement
		        // and fee texts are shown as moneyTran returns them.
		        DecimalFormat df = new DecimalFormat("#####0.00");
				historyNum.setText(String.valueOf(trading));
		        historyMoney.setText(df.format(Double.parseDouble(moneytyan)));
				String moneytyanSettle = Common.moneyTran(String.valueOf(settlementMoney),1);
				String moneytyanFee = Common.moneyTran(String.valueOf(totalFee),1);
				historySettlementMoney.setText(moneytyanSettle);
				historyTotalFee.setText(moneytyanFee);

				if (Common.hasValue(hResponse.recordCount)) {
					// remoteTotal takes the same recordCount used for the trade count, and
					// load-more compares it with returnTotal.
					remoteTotal = Integer.parseInt(hResponse.recordCount);
				}
				if (hResponse.resultSet != null) {
					returnTotal += hResponse.resultSet.size();
				}
				SharedPreferences sp = PastTransactionsActivity.this.getSharedPreferences("STRING_USER_GUIDE", PastTransactionsActivity.this.MODE_PRIVATE);
	            boolean mBoolean = sp.getBoolean("PAST_TRANSACTION_GUIDE_KEY", false);
	            // 如果之前不存在  只判断第一次
	            if (mBoolean == false && hResponse.resultSet != null && hResponse.resultSet.size() > 0) {
	            	llGuide.setVisibility(View.VISIBLE);
	            } else if (hResponse.resultSet != null && hResponse.resultSet.size() > 0 && isPromptShowed == false) {
	            	Animation anim_in = AnimationUtils.loadAnimation(PastTransactionsActivity.this, R.anim.prompt_in);
				  	anim_in.setFillAfter(true);
				  	animOut = AnimationUtils.loadAnimation(PastTransactionsActivity.this, R.anim.prompt_out);
					animOut.setFillAfter(true);
					llGuide3.setAnimation(anim_in);

					llGuide3.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(0, 1800);
	            }
				// Both indicators are stopped whichever one started the request, so neither can
				// stay spinning.
				listview.stopRefresh();
				listview.stopLoadMore();
				listItemAdapter.notifyDataSetChanged();
				
				// The summary rows are hidden while the list is empty. The container, which is
				// invisible since initActivity, is made visible after the first response in each
				// of the three callbacks.
				if(listItem.size()>0){
		    		linearCenter0.setVisibility(View.VISIBLE);
		    		linearSettlement.setVisibility(View.VISIBLE);
		    		}else{
		    			linearCenter0.setVisibility(View.GONE);
			    		linearSettlement.setVisibility(View.GONE);
		    		}
				container.setVisibility(View.VISIBLE);
			}

			// On timeout the list, totals and PAGENO stay unchanged, so the next pull retries the
			// same page.
			public void onTimeout(Context context) {
				isLoading = false;
				listview.stopRefresh();
				listview.stopLoadMore();
				showToast(R.string.connect_timeout);
				
				if(listItem.size()>0){
		    		linearCenter0.setVisibility(View.VISIBLE);
		    		linearSettlement.setVisibility(View.VISIBLE);
		    		}else{
		    			linearCenter0.setVisibility(View.GONE);
			    		linearSettlement.setVisibility(View.GONE);
		    		}

				container.setVisibility(View.VISIBLE);
			}

			public void onError(Context context, String errCode, String errMsg, BaseResponse bresponse) {
				isLoading = false;
				listview.stopRefresh();
				listview.stopLoadMore();
				showToast(errMsg);

				if(listItem.size()>0){
		    		linearCenter0.setVisibility(View.VISIBLE);
		    		linearSettlement.setVisibility(View.VISIBLE);
		    		}else{
		    			linearCenter0.setVisibility(View.GONE);
			    		linearSettlement.setVisibility(View.GONE);
		    		}

				container.setVisibility(View.VISIBLE);
			}
		});
	}
	
	// 历史小票查询按钮事件
	public void btnClickHistoryRecordQuery(View v) {
		queryRecord();
	}

	//重新打印
	public void reprint(int position) {
		// For a merchant with an id and state "2", a dialog offering to call the service number is
		// shown instead of starting a reprint.
		if (Common.hasValue(SessionManager.getMerchantInfo().merchantId) && "2".equals(SessionManager.getMerchantInfo().merchantState)) {
			DialogUtil.showConfirmDialog(PastTransactionsActivity.this, R.string.home_merinfo_freeze_text, R.string.account_dial_phone1, R.string.cancel, new Runnable() {
				
				public void run() {
					Common.giveACall(PastTransactionsActivity.this, getResources().getString(R.string.umsPhoneNum));
				}
			}, null);
		} else {
			// The position indexes listItem directly, so it must match the adapter's row order.
			String orderNo = String.valueOf(listItem.get(position).get("item_orderId"));
			TransactionInfo ti = new TransactionInfo();
			ti.title = getResources().getString(R.string.mechant_aquire);
			ti.VoucherType = 8; // 补打签购单
			ti.orderId = orderNo; // 补打订单
			ti.isReprint = true; // 补打单
	    	Intent intent = new Intent(this, ElectricVoucherActivity.class); // 打印电子小票
	    	intent.putExtra("TransactionInfo", ti);
	    	startActivity(intent);
		}
	}

	/**
	 * Does nothing while a request is running, so a tap during loading is dropped rather than
	 * queued.
	 */
	public void queryRecord() {
		if (!isLoading) {
			PAGENO = "1";
			transactionAmount = 0D;
	    	trading = 0;
			settlementMoney = 0D;
			totalFee = 0D;
			doLoadData(QUERY);
			listItemAdapter.notifyDataSetChanged();
		}
	}
	
	// 选择历史交易时间
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void imageClickHistoryPullDown(View v) {		
		DatePickerDialog dialog = new DatePickerDialog(PastTransactionsActivity.this,new DatePickerDialog.OnDateSetListener() {
			@SuppressLint("SimpleDateFormat")
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				// DatePicker months are 0-based, so one is added and single digits are
				// zero-padded; for example, month index 2 and day 5 become "-03" and "-05" in
				// requestDate.
				month +=1;
	    		String date = "";
	    		if (month < 10) {
	    			date = year+"-0"+month;
	    		} else {
	    			date = year+"-"+month;
	    		}
	    		if (dayOfMonth < 10) {
	    			date += "-0"+dayOfMonth;
	    		} else {
	    			date += "-"+dayOfMonth;
	    		}
				historyDateNumber.setText(year + "年" + month +
  					  "月" + dayOfMonth + "日");
				requestDate = date;
				init_year = year;
				// Stores the month back as 0-based so the dialog reopens on the date just chosen.
				init_month = month -= 1;
				init_dayofmonth = dayOfMonth;
				queryRecord();
			}
		},init_year, init_month, init_dayofmonth);
		// setMaxDate exists only from API 11, so below that future dates can still be picked.
		if (sdk_init >= 11) {
			DatePicker dp = dialog.getDatePicker();
			dp.setMaxDate(new Date().getTime());
		}
		dialog.show();
	}

	/**
	 * 跳转到明细页 
	 * */
	public void toItemDetail(int position) {
		Intent intent = new Intent(this, TransactionDetailActivity.class);
		intent.putExtra("infoType", "HISTORY");
		// The row map is passed whole as a Serializable extra under "dataInfo", with infoType
		// "HISTORY" telling the detail screen which layout of keys to expect.
		HashMap<String, Object> map = listItem.get(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("dataInfo", map);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
