/*
 * Supplies the refused tab of AbstractQueryTransactionFragment: its layout, the query filter, and
 * a RefusedAdapter over the results.
 */
package com.chinaums.mpos.activity.management;

import android.widget.BaseAdapter;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AbstractQueryTransactionFragment;
import com.chinaums.mpos.activity.adapter.RefusedAdapter;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.net.action.QueryCommonTransactionAction;

import java.util.List;

/**
 * 已拒绝
 */
public class RefusedFragment extends AbstractQueryTransactionFragment{

	/**
	 *  设置contentView的布局
	 *  重写该方法 以实现复用此类
	 */
	@Override
	public int initContentViewResId() {
		return R.layout.fragment_refused;
	}

	/**
	 * 封装查询接口的请求参数
	 */
	@Override
	public void setRequestParams(QueryCommonTransactionAction.Request request) {
		request.order = "";
		// Filters only by approval state "4" with an empty order value; unlike ReviewedFragment,
		// no state is set.
		request.approvalState = "4";

	}

	@Override
	public BaseAdapter initAdapter(List<CommonTransactionInfo> positionList) {
		// Sets the empty-list message at the same time the adapter is built.
		empty_text.setText(R.string.no_refused_transaction);
		adapter = new RefusedAdapter(parentActivity,positionList);
		return adapter;
	}

	/**
	 * Tapping a row opens nothing.
	 */
	@Override
	public void toItemDetail(int position) {

	}


}
