/*
 * Configures the shared transaction-query screen for electronic-cash transfer records. It supplies
 * the layout and title, fills the query request, and builds the list adapter from the data the
 * base class fetches.
 */
package com.chinaums.mpos.activity.management;

import android.widget.BaseAdapter;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AbstractQueryTransactionActivity;
import com.chinaums.mpos.activity.adapter.EcashTransferTransactionAdapter;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.net.action.QueryCommonTransactionAction;

import java.util.List;

public class EcashTransferTransactionActivity extends AbstractQueryTransactionActivity {

	/**
	 * Kept as a string to match request.pageSize; each query asks for 10 records per page.
	 */
	protected final String COUNT_PER_PAGE = "10";
	private EcashTransferTransactionAdapter adapter;

	@Override
	public int initContentViewResId() {
		return R.layout.activity_cash_transaction_list;
	}

	@Override
	public int initTitleResId() {
		return R.string.manage_electronic_cash3;
	}

	@Override
	public void setRequestParams(QueryCommonTransactionAction.Request request) {
		// Fixed operation and sale type codes select which transactions this screen queries.
		request.operType = "70";
		request.saleType = "10";
		request.pageSize = COUNT_PER_PAGE;
	}

	@Override
	public BaseAdapter initAdapter(List<CommonTransactionInfo> data) {
		adapter = new EcashTransferTransactionAdapter(this, data);
		return adapter;
	}

	@Override
	public void toItemDetail(int position) {
	}

}
