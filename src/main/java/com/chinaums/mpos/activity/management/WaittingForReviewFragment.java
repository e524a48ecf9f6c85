/*
 * Shows a list of transactions awaiting approval and lets the user tick rows one by one or all at
 * once, then approve or refuse the ticked ones. review() checks the session's merchant entries for
 * a blocking state, gathers the ticked rows and opens a password dialog. reviewNet() sends one
 * request per row, and each reply posts a message to ReviewStateHandler, which counts replies
 * against state and, once all are in, shows a summary, resets the counters and queries again. The
 * review button is enabled only while at least one row is ticked. When casher is non-null a
 * different layout is used and none of the review controls are wired.
 */
package com.chinaums.mpos.activity.management;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AbstractQueryTransactionFragment;
import com.chinaums.mpos.activity.adapter.WaittingForReviewAdapter;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.AvsMerchantInfo;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.QueryCommonTransactionAction;
import com.chinaums.mpos.net.action.ShopkeeperReviewAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 代付待审核界面
 *
 */
public class WaittingForReviewFragment extends AbstractQueryTransactionFragment {

	/**
	 * 全选checkbox
	 */
	public CheckBox selectAll;
	/**
	 * 申请代付
	 */
	private Button btnReview;
	private LinearLayout reviewContainer;
	/**
	 * 适配器
	 */
	protected WaittingForReviewAdapter adapter;
	/**
	 * Replies counted so far for the current batch; it is compared with state and reset to zero
	 * once the two are equal.
	 */
	private int stateCount = 0;
	private int stateSeccussCount = 0;
	/**
	 * Number of requests sent in the current batch, set by reviewNet before any request goes out.
	 */
	private int state;
	/**
	 * 审核消息成功code
	 */
	private final int SUCCESS = 1;
	/**
	 * 审批消息失败code
	 */
	private final int FAIL = 0;
	/**
	 * 0 after a refusal, 1 after an approval; while it is still -1 the handler's switch matches no
	 * case and shows no toast.
	 */
	private int reviewType = -1;

	/**
	 * 点击全选界面刷新
	 */
	private void selectAll() {
		// With no rows there is nothing to select, so the checkbox is forced back to unchecked.
		if (list.size() == 0) {
			parentActivity.showToast(R.string.no_agentPay);
			selectAll.setChecked(false);
		} else {
			boolean checkBoxIsChecked = selectAll.isChecked();
			for (CommonTransactionInfo itemInfo : list) {
				itemInfo.checkBoxState = checkBoxIsChecked;
			}
			// Every row now carries the checkbox's state, so the button follows it directly: all
			// ticked enables it, all unticked disables it.
			if (checkBoxIsChecked) {
				btnReview.setBackgroundResource(R.drawable.credit_swipe_btn);
				btnReview.setEnabled(true);
			} else {
				btnReview.setBackgroundResource(R.drawable.review_btn_bg);
				btnReview.setEnabled(false);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 申请代付-审批这笔代付
	 */
	private void review() {

		// The default "" matches neither "67" nor "63", so the merchant check below is skipped.
		String operType = getArguments().getString("TransactionType", "");
		List<AvsMerchantInfo> avsMerchantList = SessionManager
				.getMerchantInfo().avsMerchantList;
		if (avsMerchantList != null) {
			for (AvsMerchantInfo avsMerchantInfo : avsMerchantList) {
				// A "67" operation is blocked by an entry with appSubTypeId "2", a "63" operation
				// by one with appSubTypeId "1"; both also need merchantType "74" and merchantState
				// "2". The first match shows the dialog and abandons the review.
				if ("67".equals(operType)) {
					if ("74".equals(avsMerchantInfo.merchantType)
							&& "2".equals(avsMerchantInfo.appSubTypeId)
							&& "2".equals(avsMerchantInfo.merchantState)) {
						showFrozen();
						return;
					}
				} else {
					if ("63".equals(operType)) {
						if ("74".equals(avsMerchantInfo.merchantType) && "1".equals(avsMerchantInfo.appSubTypeId) && "2".equals(avsMerchantInfo.merchantState)) {
							showFrozen();
							return;
						}
					}
				}

			}
		}

		// Only ticked rows are sent; this same list is later passed to reviewNet for every
		// request.
		final List<CommonTransactionInfo> orderList = new ArrayList<CommonTransactionInfo>();
		for (CommonTransactionInfo itemInfo : list) {
			if (itemInfo.isCheckBoxState()) {
				orderList.add(itemInfo);
			}
		}
		if (orderList.size() == 0) {
			parentActivity.showToast(R.string.noSelect_agentPay);
		} else {
			if ("63".equals(operType)) {
				MobclickAgent.onEvent(parentActivity, "syt_shfk_fqfh");
			} else {
				MobclickAgent.onEvent(parentActivity, "syt_ncpfk_qrfh");
			}
			// The dialog reports the entered password; refusing sends permit "0" and confirming
			// sends permit "1".
			DialogUtil.showReviewDialog(parentActivity, orderList.size(),
				new DialogUtil.InputDialogCallback() {
					@Override
					public void onRefuse(Context context, String pwd) {
						reviewNet(orderList, "0", pwd);
						reviewType = 0;
					}

					@Override
					public void onConfirm(Context context, String pwd) {
						reviewNet(orderList, "1", pwd);
						reviewType = 1;
					}
				});
		}
	}

	/**
	 * The positive action dials the number held in resources; the negative action is null.
	 */
	private void showFrozen() {
		DialogUtil.showConfirmDialog(parentActivity,
				R.string.home_merinfo_freeze_text,
				R.string.account_dial_phone1, R.string.cancel,
				new Runnable() {

					@Override
					public void run() {
						Common.giveACall(getActivity(), getResources()
								.getString(R.string.umsPhoneNum));
					}
				}, null);

	}

	/**
	 * 申请代付-审核通过或拒绝请求
	 */
	private void reviewNet(final List<CommonTransactionInfo> orderList,
						   String permit, String pwd) {
		// The expected reply count is stored before the requests go out, so the handler knows when
		// the batch is complete.
		state = orderList.size();
		DialogUtil.showLoading(parentActivity, R.string.dialog_prompt_review,
				false);
		for (CommonTransactionInfo orderInfo : orderList) {
			ShopkeeperReviewAction.ShopkeeperReviewRequest request = new ShopkeeperReviewAction.ShopkeeperReviewRequest();
			request.orderId = orderInfo.getOrderId();
			request.permit = permit;
			// msgType depends on parentActivity.getOperType(), not on the fragment argument that
			// review() checks.
			request.msgType = "67".equals(
					parentActivity.getOperType()) ? "29901539"
					: "29902534";
			// The same password is encrypted again for each request in the batch.
			request.personIdData = com.chinaums.mpos.app.SecurityManager
					.encryptPayPassword(pwd);
			NetManager.requestServer(parentActivity, request,
					NetManager.TIMEOUT.SLOW, ShopkeeperReviewAction.ShopkeeperReviewResponse.class,
					false, new DefaultRequestCallback() {
						@Override
						public void onSuccess(Context context, BaseResponse resp) {
							ShopkeeperReviewAction.ShopkeeperReviewResponse respData = (ShopkeeperReviewAction.ShopkeeperReviewResponse) resp;
							// The row is matched by the orderId returned in the response, and only
							// the first match is removed.
							ReviewStateHandler.sendEmptyMessage(SUCCESS);
							for (int i = 0; i < list.size(); i++) {
								CommonTransactionInfo orderInfo = list
										.get(i);
								if (orderInfo.getOrderId().equals(
										respData.orderId)) {
									list.remove(i);
									adapter.notifyDataSetChanged();
									break;
								}
							}
						}

						@Override
						public void onError(Context context,
											String errorCode, String errorMsg,
											BaseResponse resp) {
							// Errors and timeouts count as failures, so each request adds to
							// stateCount whichever of the three callbacks runs.
							ReviewStateHandler.sendEmptyMessage(FAIL);
						}

						@Override
						public void onTimeout(Context context) {
							ReviewStateHandler.sendEmptyMessage(FAIL);
						}
					});
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler ReviewStateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Example: 3 rows are sent, 2 succeed and 1 times out. After the third message
			// stateCount equals state (3), so the toast receives 2 successes and 3 - 2 = 1
			// failure.
			stateCount++;
			if (msg.what == 1) {
				stateSeccussCount++;
			}
			if (stateCount == state) {
				DialogUtil.cancelLoading();
				switch (reviewType) {
				case 0:
					parentActivity
							.showToast(getResources().getString(
									R.string.review_success_refused,
									stateSeccussCount,
									(state - stateSeccussCount)));
					break;
				case 1:
					parentActivity.showToast(getResources().getString(
							R.string.review_success_agree, stateSeccussCount,
							(state - stateSeccussCount)));
					break;
				}
				// Both counters are cleared so the next batch starts from zero; state is
				// overwritten by the next reviewNet call.
				stateCount = 0;
				stateSeccussCount = 0;
				
				// Called only after the whole batch has been counted, not after each reply.
				getTransactionData(1, 1);
			}
			super.handleMessage(msg);
		}
	};

	private void initView() {
		selectAll = (CheckBox) contentView
				.findViewById(R.id.waittingForReview_selecteAll);
		btnReview = (Button) contentView
				.findViewById(R.id.waittingForReview_review);
		reviewContainer = (LinearLayout) contentView
				.findViewById(R.id.review_container);

		selectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectAll();
			}
		});

		btnReview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				review();
			}
		});
	}

	@Override
	public int initContentViewResId() {
		// The layout depends on casher, and initView below looks up its views only when casher is
		// null.
		return casher != null ? R.layout.fragment_refused
				: R.layout.fragment_waitting_for_review;
	}

	@Override
	public void setRequestParams(QueryCommonTransactionAction.Request request) {
		// The container exists only when casher is null, because only then did initView look it
		// up.
		if (casher == null && list.size() == 0) {
			reviewContainer.setVisibility(View.GONE);
			reviewContainer.invalidate();
		}
		request.order = "";
		// The request is sent with an empty order and approvalState "2".
		request.approvalState = "2";
	}

	@Override
	public BaseAdapter initAdapter(final List<CommonTransactionInfo> list) {
		// Without initView, selectAll, btnReview and reviewContainer stay null, so every later use
		// of them is guarded by casher == null.
		if (casher == null) {
			initView();
		}
		empty_text.setText(R.string.no_waittingForReview_transaction);
		if (casher != null)
			adapter = new WaittingForReviewAdapter(parentActivity, list, true);
		else {
			adapter = new WaittingForReviewAdapter(parentActivity, list, false);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				/**
				 * 点击Item刷新界面
				 */
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
					boolean isAllSelect = true;
					boolean isSelect = false;
					// The row id from arg3, cast to int, is used as the index into list.
					int position = (int) arg3;
					if (list.get(position).isCheckBoxState()) {
						list.get(position).setCheckBoxState(false);
					} else {
						list.get(position).setCheckBoxState(true);
					}

					// One pass finds whether any row is unticked and whether any is ticked. For
					// example, with two rows and one ticked, the button is enabled and select-all
					// is unchecked.
					for (CommonTransactionInfo itemInfo : list) {
						if (!itemInfo.checkBoxState) {
							isAllSelect = false;
						} else {
							isSelect = true;
						}
					}

					if (isSelect) {
						btnReview.setBackgroundResource(R.drawable.credit_swipe_btn);
						btnReview.setEnabled(true);
					} else {
						btnReview.setBackgroundResource(R.drawable.review_btn_bg);
						btnReview.setEnabled(false);
					}

					selectAll.setChecked(isAllSelect);
					adapter.notifyDataSetChanged();
				}
			});
		}
		return adapter;
	}

	@Override
	public void toItemDetail(int position) {

	}

	@Override
	public void handleData(int queryType, int requestResultState,
						   List<CommonTransactionInfo> list) {
		// In case 0, select-all is always reset and the button is disabled only when queryType is
		// 1. Cases 1 and 2 only hide the container when the list is empty.
		switch (requestResultState) {
		case 0:
			if (casher == null) {
				selectAll.setChecked(false);
				if (queryType == 1) {
					btnReview.setEnabled(false);
					btnReview
							.setBackgroundResource(R.drawable.review_btn_bg);
				}
				if (list.size() > 0) {
					reviewContainer.setVisibility(View.VISIBLE);
					reviewContainer.invalidate();
				} else {
					reviewContainer.setVisibility(View.GONE);
					reviewContainer.invalidate();
				}
			}

			break;
		case 1:
			if (casher == null) {
				if (list.size() == 0) {
					reviewContainer.setVisibility(View.GONE);
					reviewContainer.invalidate();
				}	
			}
			break;
		case 2:
			if (casher == null) {
				if (list.size() == 0) {
					reviewContainer.setVisibility(View.GONE);
					reviewContainer.invalidate();
				}	
			}
			break;
		}
	}

}
