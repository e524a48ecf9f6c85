/*
 * Supplies the reviewed tab to AbstractQueryTransactionFragment, and every hook branches on
 * whether a cashier is in session. With a cashier, rows use ReviewedAdapter with a pay callback:
 * success opens ElectricVoucherActivity, and an error re-queries the list. Without one, rows use
 * RefusedAdapter, the refused layout and the approval states "3,5". handleData also shows the host
 * activity's guide overlay the first time results arrive for type "63" or "67".
 */
package com.chinaums.mpos.activity.management;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.BaseAdapter;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AbstractQueryTransactionFragment;
import com.chinaums.mpos.activity.acquire.ElectricVoucherActivity;
import com.chinaums.mpos.activity.adapter.RefusedAdapter;
import com.chinaums.mpos.activity.adapter.ReviewedAdapter;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.action.ClerkAgentPayAction;
import com.chinaums.mpos.net.action.QueryCommonTransactionAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.net.base.PayResponse;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.view.SwipeListView;

import java.util.List;

/**
 * 已审核界面
 */
public class ReviewedFragment extends AbstractQueryTransactionFragment {

	/**
	 * 设置contentView的布局
	 * 重写该方法 以实现复用此类
	 */
	@Override
	public int initContentViewResId() {
		// Without a cashier the refused tab's layout is reused.
		return casher != null ? R.layout.fragment_reviewed :R.layout.fragment_refused;
	}

	/**
	 * 封装查询接口的请求参数
	 */
	@Override
	public void setRequestParams(QueryCommonTransactionAction.Request request) {
		request.order = "";
		// Both branches send state "0"; only the approval-state filter differs.
		request.state = "0";
		if(casher == null){
			// Two approval states, comma-separated, in a single field.
			request.approvalState = "3,5";
		}else{
			request.approvalState = "3";//审批通过的
		}	

	}

	/**
	 * 根据查询结果初始化适配器
	 */
	@Override
	public BaseAdapter initAdapter(List<CommonTransactionInfo> positionList) {
		if (casher!=null) {
			empty_text.setText(R.string.no_reviewed_transaction);
			// Timeouts are ignored here; errors trigger a fresh query.
			ReviewedAdapter.AgentPayCallback payCallback = new ReviewedAdapter.AgentPayCallback() {

				@Override
				public void onTimeout(Context context) {

				}

				@Override
				public void onSuccess(Context context, BaseResponse respData) {
					ClerkAgentPayAction.ClerkAgentPayResponse resp = (ClerkAgentPayAction.ClerkAgentPayResponse)respData;
					Intent intent = new Intent(context, ElectricVoucherActivity.class);
					TransactionInfo ti = new TransactionInfo();
					ti.orderId = resp.orderId;
					// The same response object is stored both for its orderId and as the
					// PayResponse the voucher screen receives.
					ti.payResponse = (PayResponse)respData;
					//67时为农业支付凭证，否则为业务员转账支付凭证
					ti.VoucherType = "67".equals(parentActivity.getOperType()) ? 7 : 2;
					
					// The title follows the same "67" test as VoucherType, so both describe the
					// same voucher kind.
					int title = "67".equals(parentActivity.getOperType()) ?
								R.string.agricultural_payment : R.string.negotiation_merchantPay;
					ti.title = context.getResources().getString(title);
					
					intent.putExtra("TransactionInfo", ti);
					context.startActivity(intent);
				}

				@Override
				public void onError(Context context, String errorType,
						String errorMsg, BaseResponse respData) {
					// Re-queries the list so rows reflect the server's state after a failed
					// payment.
					getTransactionData(1, 1);
				}
			};
			// The operation type comes from the fragment argument set by the host, defaulting to
			// "" when absent.
			adapter = new ReviewedAdapter(parentActivity,payCallback,true,getArguments().getString("TransactionType", ""),
			positionList,(SwipeListView)listView);
		}else{
			empty_text.setText(R.string.no_reviewed_transaction);
			adapter = new RefusedAdapter(parentActivity,positionList);
		}
		return adapter;
	}

	@Override
	public void toItemDetail(int position) {
	}
	
	@Override
	public void handleData(int queryType, int itemCount,
			List<CommonTransactionInfo> positionList) {
		// The base handling runs first, so the list is updated before the guide decision.
		super.handleData(queryType, itemCount, positionList);
		SharedPreferences sp = parentActivity.getSharedPreferences("STRING_USER_GUIDE", 0);
		MyLog.d("handleData---AgentPay_GUIDE_KEY--->"+sp.getBoolean("AgentPay_GUIDE_KEY", false)+"---AgricuituralPayment_GUIDE_KEY--->"+sp.getBoolean("AgricuituralPayment_GUIDE_KEY", false));
		if (casher!=null) {
			// The guide appears only with a cashier, a non-empty result and no stored flag. For
			// example, type "63" with two rows and AgentPay_GUIDE_KEY unset shows it; once
			// hidenGuideView stores true, it stays hidden.
			if(!sp.getBoolean("AgentPay_GUIDE_KEY", false) && positionList != null && positionList.size()>0 && "63".equals(parentActivity.getOperType())){ //63
				parentActivity.showGuideLayout(true);
			}else if (!sp.getBoolean("AgricuituralPayment_GUIDE_KEY", false)  && positionList != null && positionList.size()>0 && "67".equals(parentActivity.getOperType())) {//67
				parentActivity.showGuideLayout(true);
			}
		}
	}
	
}
