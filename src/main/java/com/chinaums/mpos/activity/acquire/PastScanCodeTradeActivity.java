/*
 * Shows one settlement day of scan-code transactions, fetched page by page from the server into a
 * pull-to-refresh list with day totals above it. initActivity defaults the day to yesterday and
 * calls queryRecord; the date picker, pull-to-refresh and load-more all lead to doLoadData, whose
 * callback either replaces (QUERY) or appends to (LOAD) the rows in listItem. listItem is the same
 * LinkedList the inner adapter reads, so each change is followed by notifyDataSetChanged. Callers
 * check isLoading before starting a request, and every callback clears it. Tapping a row opens a
 * detail screen with that row's values.
 */
package com.chinaums.mpos.activity.acquire;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.AvsMerchantInfo;
import com.chinaums.mpos.model.QueryScanCodePastTradeInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.QueryScanCodePastTradeAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.view.AbOnListViewListener;
import com.chinaums.mpos.view.AbPullListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

// 被扫历史交易查询
@SuppressLint("SimpleDateFormat")
public class PastScanCodeTradeActivity extends AutoOrientationActivity {
	@AbIocView(id = R.id.head_title)
	private TextView headTitle;

	@AbIocView(id = R.id.scan_code_history_num)
	private TextView historyNum;

	@AbIocView(id = R.id.scan_code_history_money)
	private TextView historyMoney;

	@AbIocView(id = R.id.scan_code_history_settlement_money)
	private TextView historySettlementMoney;

	@AbIocView(id = R.id.scan_code_history_total_fee)
	private TextView historyTotalFee;

	/**
	 * Both the date text and the arrow next to it open the date picker through
	 * imageClickHistoryPullDown.
	 */
	@AbIocView(id = R.id.scan_code_history_date, click = "imageClickHistoryPullDown")
	private TextView historyDateNumber;

	@AbIocView(id = R.id.scan_code_history_pull_down, click = "imageClickHistoryPullDown")
	private ImageView historyPullDown;

	/**
	 * Not injected; initActivity assigns it with findViewById and casts it to the pull list type.
	 */
	private AbPullListView listview;

	@AbIocView(id = R.id.scan_code_history_record_query, click = "btnClickHistoryRecordQuery")
	private Button historyRecordQuery;

	@AbIocView(click = "btnClickImageBack", id = R.id.head_back)
	private ImageView headBack;

	@AbIocView(id = R.id.ll_scan_code_guide)
	private LinearLayout llGuide;

	@AbIocView(id = R.id.ll_guide_3)
	private TextView llGuide3;

	@AbIocView(id = R.id.ll_scan_code_center0)
	private LinearLayout linearCenter0;

	@AbIocView(id = R.id.ll_scan_code_settlement)
	private LinearLayout linearSettlement;

	@AbIocView(id = R.id.ll_scan_code_bottom2)
	private LinearLayout container;

	/**
	 * Row data for the adapter, which holds this same reference. onSuccess fills each map with
	 * string keys such as transMoney and transTime, and getView reads them back by those keys.
	 */
	private LinkedList<HashMap<String, Object>> listItem;
	private ScanCodePastTradeAdapter listItemAdapter = null;
	/**
	 * pageNo is the next page to ask for: onSuccess sets it to the server's page number plus one,
	 * and queryRecord and onRefresh reset it to 1.
	 */
	public final static int pageSize = 10;
	public int pageNo = 1;
	public String startDate = "";
	public String endDate = "";
	/**
	 * Set at the start of doLoadData and cleared in onSuccess, onError and onTimeout; the refresh,
	 * load-more and query paths skip their work while it is true.
	 */
	private boolean isLoading = false;
	/**
	 * Operation tags passed to doLoadData. QUERY makes onSuccess drop old rows and totals first,
	 * and LOAD appends.
	 */
	private final String QUERY = "QUERY";
	private final String LOAD = "LOAD";

	/**
	 * Day totals shown in the header; when a page has rows, onSuccess overwrites them with the
	 * server's values rather than summing them.
	 */
	private int trading = 0; // 总笔数
	private double transactionAmount = 0.00; // 总金额
	private double settlementMoney = 0.00; // 结算金额
	private double totalFee = 0.00; // 总手续费

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Compared against 11 in the date picker to decide whether a maximum date can be set.
	 */
	private int sdk_init = Build.VERSION.SDK_INT;
	private SimpleDateFormat sdf2 = null;
	/**
	 * Seed values for the date picker. The month is zero-based, as Calendar and DatePicker both
	 * use it.
	 */
	private int init_year = 0;
	private int init_month = 0;
	private int init_dayofmonth = 0;
	/**
	 * Day sent as settDate, always in yyyy-MM-dd form.
	 */
	private String requestDate = "";
	/**
	 * remoteTotal is the server's record count; returnTotal counts rows received since the last
	 * QUERY. Load-more stops once they are equal.
	 */
	private int remoteTotal = 0;
	private int returnTotal = 0;
	private Calendar c = null;
	/**
	 * Read from the intent with a default of true; the slide-in prompt runs only when the caller
	 * passed false.
	 */
	private boolean isPromptShowed = false;
	/**
	 * Kept as a field so the handler can start it after the delay set in onSuccess.
	 */
	private Animation animOut;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void initActivity(int orietation) {
		setAbContentView(R.layout.activity_scan_code_past_trade);

		// 默认查询前一天
		calendar.add(Calendar.DATE, -1);
		// Both strings come from the same shifted calendar, so the label and the request name the
		// same day.
		sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		historyDateNumber.setText(sdf.format(calendar.getTime()));
		requestDate = sdf2.format(calendar.getTime());

		isPromptShowed = getIntent().getBooleanExtra("promptFlag", true);

		// Seeded from the default day, so the picker first opens on the day being shown.
		init_year = calendar.get(Calendar.YEAR);
		init_month = calendar.get(Calendar.MONTH);
		init_dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);

		historyNum.setText("0");
		historyMoney.setText("0.00");
		historySettlementMoney.setText("0.00");
		historyTotalFee.setText("0.00");

		listview = (AbPullListView) findViewById(R.id.scan_code_history_list_view);
		listview.setEmptyView(findViewById(R.id.scan_code_list_empty));
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		listview.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		listview.getHeaderView().setBackgroundColor(this.getResources().getColor(R.color.listView_background_color));
		listview.getFooterView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		listview.getFooterView().setBackgroundColor(this.getResources().getColor(R.color.listView_background_color));
		listItem = new LinkedList<HashMap<String, Object>>();
		listItemAdapter = new ScanCodePastTradeAdapter(listItem, this);
		listview.setAdapter(listItemAdapter);
		// Tapping the guide saves a flag in preferences, so onSuccess shows the guide overlay only
		// until it has been dismissed once.
		llGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("STRING_USER_GUIDE", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("PAST_SCAN_CODE_TRADE_GUIDE_KEY", true);
				editor.commit();
				llGuide.setVisibility(View.GONE);
			}
		});

		listview.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// Same reset as queryRecord: page 1 and zeroed totals, then a QUERY that replaces
				// the rows.
				if (!isLoading) {
					pageNo = 1;
					transactionAmount = 0.00;
					trading = 0;
					settlementMoney = 0.00;
					totalFee = 0.00;
					doLoadData(QUERY);
					listItemAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onLoadMore() {
				if (!isLoading) {
					// Example: recordCount 25 with page size 10 gives returnTotal 10, 20, then 25;
					// at that point load-more only stops and shows the last-item toast.
					if (remoteTotal != returnTotal) {
						// pageNo is still 1 when no page with rows has arrived yet, so QUERY is
						// sent again and the callback clears state instead of appending.
						doLoadData(pageNo == 1 ? QUERY : LOAD);
						listItemAdapter.notifyDataSetChanged();
					} else {
						listview.stopLoadMore();
						showToast(R.string.transactionLastItem);
					}
				}
			}
		});
		// First load for the default day.
		queryRecord();
	}

	/**
	 * 初始化ActionBar
	 */
	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.history_scan_code_trade);
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	/**
	 * 返回上一页面
	 *
	 */
	public void btnClickImageBack(View v) {
		finish();
	}

	/**
	 * 弹出日期选择框，选择查询日期
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void imageClickHistoryPullDown(View v) {

		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

				String date = "";
				// DatePicker months are zero-based. A month index of 2 becomes 3 and is padded to
				// "03", and day 5 is padded to "05", so the request gets two-digit fields.
				int month_to = month + 1;

				if (month_to < 10) {
					date = year + "-" + "0" + month_to;
				} else {
					date = year + "-" + month_to;
				}

				if (dayOfMonth < 10) {
					date = date + "-" + "0" + dayOfMonth;
				} else {
					date = date + "-" + dayOfMonth;
				}

				// The label uses unpadded numbers, while the request string built above is padded.
				historyDateNumber.setText(year + "年" + month_to + "月" + dayOfMonth + "日");

				requestDate = date;
				// Stored so the picker reopens on the chosen day. The month stays zero-based to
				// match the dialog constructor.
				init_year = year;
				init_month = month;
				init_dayofmonth = dayOfMonth;
				queryRecord();
			}
		}, init_year, init_month, init_dayofmonth);

		// 3.0以上版本禁止选择未来日期
		if (sdk_init >= 11) {
			// getDatePicker and setMaxDate exist from API level 11, which is why the version check
			// wraps them.
			DatePicker dp = dialog.getDatePicker();
			dp.setMaxDate(new Date().getTime());
		}

		dialog.show();
	}

	/**
	 * 查询记录
	 */
	public void queryRecord() {
		// Starts a fresh query from page 1 with zeroed totals, unless a request is already
		// pending.
		if (!isLoading) {
			pageNo = 1;
			transactionAmount = 0.00;
			trading = 0;
			settlementMoney = 0.00;
			totalFee = 0.00;
			doLoadData(QUERY);
			listItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 条件查询
	 *
	 * @param optType QUERY 重新查询，LOAD 加载下一页
	 */
	public void doLoadData(final String optType) {
		// Cleared again by whichever of the three callbacks runs.
		isLoading = true;
		QueryScanCodePastTradeAction.Request request = new QueryScanCodePastTradeAction.Request();
		// 取商户类型为9的商户号和终端号
		request.merNo = "";
		request.termId = "";
		List<AvsMerchantInfo> mys = SessionManager.getMerchantInfo().avsMerchantList;
		if (mys != null) {
			for (AvsMerchantInfo ami : mys
					) {
				if ("9".equals(ami.merchantType)) {
					request.merNo = ami.merchantId;
					request.termId = ami.termId;
					break;
				}
			}
		}

		// In debug configuration this overrides whatever the loop found: a fixed merchant number
		// and an empty terminal id.
		if (ConfigManager.isDebug()) { // 调试环境，用测试商户
			request.merNo = "898310049004457";
			request.termId = "";
		}

		request.settDate = requestDate;
		request.pageNo = String.valueOf(pageNo);
		request.pageSize = String.valueOf(pageSize);

		NetManager.requestServer(this, request, NetManager.TIMEOUT.VERY_SLOW, true, QueryScanCodePastTradeAction.Response.class, new DefaultRequestCallback() {
			@Override
			public void onSuccess(Context context, BaseResponse resp) {
				QueryScanCodePastTradeAction.Response respData = (QueryScanCodePastTradeAction.Response) resp;

				// For QUERY the old rows and totals are dropped only once a response arrives, so a
				// failed query leaves the previous results on screen.
				if (QUERY.equals(optType)) { // 查询操作
					returnTotal = 0;
					listItem.clear();
					trading = 0;
					totalFee = 0.00;
					transactionAmount = 0.00;
					settlementMoney = 0.00;
				}
				isLoading = false;

				List<QueryScanCodePastTradeInfo> content = respData.resultSet;

				// Totals and pageNo change only when the page has rows. An empty page leaves them
				// as they were, which is zero after a QUERY.
				if (content != null && content.size() > 0) {
					if (Common.hasValue(respData.totalAmt)) {
						transactionAmount = Double.parseDouble(respData.totalAmt);
					}

					if (Common.hasValue(respData.recordCount)) {
						trading = Integer.parseInt(respData.recordCount);
					}

					if (Common.hasValue(respData.settAcctAmt)) {
						settlementMoney = Double.parseDouble(respData.settAcctAmt);
					}

					if (Common.hasValue(respData.totalFeeAmt)) {
						totalFee = Double.parseDouble(respData.totalFeeAmt);
					}

					for (QueryScanCodePastTradeInfo item : content) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("transTime", item.trxDtm);
						map.put("transStatus", item.trxTypeName);
						map.put("transType", item.transId);
						map.put("cardNo", item.priAcctNo);
						map.put("paymentType", item.bankName);
						map.put("transSeqId", item.retriRefNo);
						map.put("voucherNo", item.sysTrxNo);
						map.put("actualAmount", item.trxAmt);
						map.put("couponAmount", "0.00");
						map.put("transMoney", item.trxAmt);
						map.put("settleAmount", item.settAcct);
						map.put("discAmount", item.trxDiscAt);
						map.put("comments", item.comments);
						listItem.add(map);
					}
					// Uses the page number echoed by the server, not the local counter, to pick
					// the next page.
					pageNo = Integer.parseInt(respData.pageNo) + 1;
				}

				listItemAdapter.notifyDataSetChanged();

				// The money totals go through moneyTran. Only the transaction total is then
				// reformatted with at least one integer digit and two decimals, for example 5.5
				// becomes "5.50".
				String transactionAmount2 = Common.moneyTran(String.valueOf(transactionAmount), 1);
				String settlementMoney2 = Common.moneyTran(String.valueOf(settlementMoney), 1);
				String totalFee2 = Common.moneyTran(String.valueOf(totalFee), 1);

				java.text.DecimalFormat df = new java.text.DecimalFormat("#####0.00");
				historyNum.setText(String.valueOf(trading));
				historyMoney.setText(df.format(Double.parseDouble(transactionAmount2)));
				historySettlementMoney.setText(settlementMoney2);
				historyTotalFee.setText(totalFee2);
				// Updates remoteTotal only when the server sends a count, while returnTotal grows
				// by the size of each page; onLoadMore compares the two.
				if (Common.hasValue(respData.recordCount)) {
					remoteTotal = Integer.parseInt(respData.recordCount);
				}
				if (respData.resultSet != null) {
					returnTotal += respData.resultSet.size();
				}

				// 判断是否添加信息提示
				SharedPreferences sp = getSharedPreferences("STRING_USER_GUIDE", Context.MODE_PRIVATE);
				boolean isChecked = sp.getBoolean("PAST_SCAN_CODE_TRADE_GUIDE_KEY", false);

				// 没有提示
				if (!isChecked && respData.resultSet != null && respData.resultSet.size() > 0) {
					llGuide.setVisibility(View.VISIBLE);
				} else { // 有提示
					if (respData.resultSet != null && respData.resultSet.size() > 0 && !isPromptShowed) {

						// 提示滑入，延时后滑出
						Animation anim_in = AnimationUtils.loadAnimation(PastScanCodeTradeActivity.this, R.anim.prompt_in);
						anim_in.setFillAfter(true);
						// animOut must be set before the delayed message, since the handler starts
						// it without checking.
						animOut = AnimationUtils.loadAnimation(PastScanCodeTradeActivity.this, R.anim.prompt_out);
						animOut.setFillAfter(true);
						llGuide3.setAnimation(anim_in);
						llGuide3.setVisibility(View.VISIBLE);
						// After 1800 ms the handler starts the slide-out on the same view.
						handler.sendEmptyMessageDelayed(0, 1800);
					}
				}

				// Both spinners are stopped whichever gesture started the request.
				listview.stopRefresh();
				listview.stopLoadMore();
				listItemAdapter.notifyDataSetChanged();
				// Summary panels are hidden when the list is empty; the bottom container is shown
				// either way.
				if (listItem.size() > 0) {
					linearCenter0.setVisibility(View.VISIBLE);
					linearSettlement.setVisibility(View.VISIBLE);
				} else {
					linearCenter0.setVisibility(View.GONE);
					linearSettlement.setVisibility(View.GONE);
				}
				container.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
				// Failure keeps the existing rows and totals, clears isLoading so the user can
				// retry, and shows the server's message.
				isLoading = false;
				listview.stopRefresh();
				listview.stopLoadMore();
				showToast(errorMsg);
				if (listItem.size() > 0) {
					linearCenter0.setVisibility(View.VISIBLE);
					linearSettlement.setVisibility(View.VISIBLE);
				} else {
					linearCenter0.setVisibility(View.GONE);
					linearSettlement.setVisibility(View.GONE);
				}
				container.setVisibility(View.VISIBLE);
			}

			@Override
			public void onTimeout(Context context) {
				// Same cleanup as onError, with a fixed timeout message.
				isLoading = false;
				listview.stopRefresh();
				listview.stopLoadMore();
				showToast(R.string.connect_timeout);
				if (listItem.size() > 0) {
					linearCenter0.setVisibility(View.VISIBLE);
					linearSettlement.setVisibility(View.VISIBLE);
				} else {
					linearCenter0.setVisibility(View.GONE);
					linearSettlement.setVisibility(View.GONE);
				}

				container.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Ignores what the message holds: any message starts animOut on llGuide3.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			llGuide3.startAnimation(animOut);
		}
	};

	/**
	 * Reads the activity's listItem directly, so rows appear only after the activity calls
	 * notifyDataSetChanged. The item id is simply the position.
	 */
	private class ScanCodePastTradeAdapter extends BaseAdapter {
		private LinkedList<HashMap<String, Object>> listItems;
		private Context context;

		public ScanCodePastTradeAdapter(LinkedList<HashMap<String, Object>> items, Context context) {
			listItems = items;
			this.context = context;
		}

		public int getCount() {
			return listItems.size();
		}

		public Object getItem(int position) {
			return listItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewItem listViewItem = null;

			// View holder pattern: views are inflated and looked up once per new row view, and
			// recycled views get their holder back from the tag.
			if (convertView == null) {
				listViewItem = new ListViewItem();
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_past_transactions_items, null);
				RelativeLayout rlBack = (RelativeLayout) convertView.findViewById(R.id.back);
				rlBack.setVisibility(View.GONE);
				// 视图
				listViewItem.paymentType = (TextView) convertView.findViewById(R.id.item_payment_type);
				listViewItem.paymentTypeName = (TextView) convertView.findViewById(R.id.item_cardno_text);
				listViewItem.cardNo = (TextView) convertView.findViewById(R.id.item_cardno);
				listViewItem.money = (TextView) convertView.findViewById(R.id.item_money);
				listViewItem.status = (TextView) convertView.findViewById(R.id.item_status);
				// Keeps the layout's original status colors, so a recycled view colored for S22 or
				// S30 can be reset for other codes.
				listViewItem.defaultStatusColor = listViewItem.status.getTextColors();
				listViewItem.time = (TextView) convertView.findViewById(R.id.item_time);
				listViewItem.linearCenter1 = (LinearLayout) convertView.findViewById(R.id.front_layout);
				listViewItem.clerkNo = (TextView) convertView.findViewById(R.id.clerk_No);
				convertView.setTag(listViewItem);
			} else {
				listViewItem = (ListViewItem) convertView.getTag();
			}

			// 封装参数
			final String money = Common.moneyTran(String.valueOf(listItems.get(position).get("transMoney")), 1);
			final String dateTime = String.valueOf(listItems.get(position).get("transTime"));
			final String payType = String.valueOf(listItems.get(position).get("paymentType"));
			final String cardNo = Common.getFormatCardNo(String.valueOf(listItems.get(position).get("cardNo")));
			String transType = String.valueOf(listItems.get(position).get("transType"));
			final String transSeqId = String.valueOf(listItems.get(position).get("transSeqId"));
			final String voucherNo = String.valueOf(listItems.get(position).get("voucherNo"));
			final String settleAmount = Common.moneyTran(String.valueOf(listItems.get(position).get("settleAmount")), 1);
			final String discAmount = Common.moneyTran(String.valueOf(listItems.get(position).get("discAmount")), 1);
			final String couponAmount = String.valueOf(listItems.get(position).get("couponAmount"));
			// couponAmount is "0.00" for every row doLoadData builds, so this is the parsed money
			// value printed as a double.
			final String actualAmount = String.valueOf(Double.valueOf(money) - Double.valueOf(couponAmount));
			String transStatus = String.valueOf(listItems.get(position).get("transStatus"));
			final String comments = listItems.get(position).get("comments") == null ? "" : String.valueOf(listItems.get(position).get("comments"));

			listViewItem.money.setText(money);
			listViewItem.time.setText(dateTime);
			// paymentType 支付类型
			listViewItem.paymentType.setBackgroundResource(R.drawable.gray_bg);
			listViewItem.paymentTypeName.setText(context.getResources().getString(R.string.transaction_payment_code));
			listViewItem.paymentType.setText(payType);

			// 卡号
			listViewItem.cardNo.setText(cardNo);

			// 状态
			if ("S22".equals(transType)) {
				transType = MyApplication.getResString(R.string.consumption);
				transStatus = MyApplication.getResString(R.string.success);
				listViewItem.status.setTextColor(context.getResources().getColor(R.color.history_success));
			} else if ("S30".equals(transType)) {
				transType = MyApplication.getResString(R.string.refund);
				transStatus = MyApplication.getResString(R.string.has_refund);
				listViewItem.status.setTextColor(context.getResources().getColor(R.color.history_gray));
			} else {
				listViewItem.status.setTextColor(listViewItem.defaultStatusColor);
			}
			// The status view shows the transaction type label, not transStatus.
			listViewItem.status.setText(transType);

			String clerkNo = null;
			if (comments != null && !"".equals(comments)) {
				listViewItem.clerkNo.setVisibility(View.VISIBLE);
				// Keeps the text after the full-width colon. If there is none, indexOf gives -1,
				// so the whole comment is shown.
				clerkNo = comments.substring(comments.indexOf("：") + 1);
				listViewItem.clerkNo.setText(clerkNo);
			} else {
				listViewItem.clerkNo.setText("");
				listViewItem.clerkNo.setVisibility(View.GONE);
			}

			// Final copies so the click listener below can capture the values chosen for this row.
			final String finalTransStatus = transStatus;
			final String finalTransType = transType;
			final String finalClerkNo = clerkNo;

			// The listener is set again on every bind, so a recycled view opens the row it now
			// shows, not the one it first showed.
			listViewItem.linearCenter1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, ScanCodePastTradeDetailActivity.class);
					intent.putExtra("transTime", dateTime);
					intent.putExtra("transStatus", finalTransStatus);
					intent.putExtra("transType", finalTransType);
					intent.putExtra("cardNo", cardNo);
					intent.putExtra("paymentType", payType);
					intent.putExtra("transSeqId", transSeqId);
					intent.putExtra("voucherNo", voucherNo);
					intent.putExtra("actualAmount", actualAmount);
					intent.putExtra("couponAmount", couponAmount);
					intent.putExtra("transMoney", money);
					intent.putExtra("settleAmount", settleAmount);
					intent.putExtra("discAmount", discAmount);
					intent.putExtra("clerkNo", finalClerkNo);
					PastScanCodeTradeActivity.this.startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Holds the looked-up views of one row view, stored in its tag.
		 */
		private final class ListViewItem {
			TextView money;
			TextView time;
			TextView paymentType;
			TextView paymentTypeName;
			TextView cardNo;
			TextView status;
			ColorStateList defaultStatusColor;
			TextView clerkNo;
			LinearLayout linearCenter1;
		}
	}
}
