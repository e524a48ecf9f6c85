/*
 * Builds the transaction-records menu on the home screen and sends each tap to the matching
 * transaction screen or to a prompt dialog. initData reads the session's merchant info (merchantId
 * and the type codes in avsMerchantList) to decide which ListItemInfo entries appear, then hands
 * the list to MenuListAdapter, which backs the ListView. Each entry's Runnable does nothing while
 * the host's resideMenu is open; otherwise it calls a click handler. Each handler reads
 * SessionManager.getMerchantInfo() again, so it may act on newer state than the state the menu was
 * built from. onCreateView must run before any handler, because it sets homeActivity.
 */
package com.chinaums.mpos.activity.management;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.acquire.AgriculturalPaymentTransactionsActivity;
import com.chinaums.mpos.activity.acquire.AmountRechargeTransactionsActivity;
import com.chinaums.mpos.activity.acquire.DayScanCodeTradeActivity;
import com.chinaums.mpos.activity.acquire.DayTransactionActivity;
import com.chinaums.mpos.activity.acquire.MerchantOpenActivity;
import com.chinaums.mpos.activity.acquire.PastScanCodeTradeActivity;
import com.chinaums.mpos.activity.acquire.PastTransactionsActivity;
import com.chinaums.mpos.activity.acquire.RealPaymentTransactionActivity;
import com.chinaums.mpos.activity.acquire.WithdrawingTransactionsActivity;
import com.chinaums.mpos.activity.adapter.MenuListAdapter;
import com.chinaums.mpos.activity.qmf.QmfTransactionsActivity;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.AvsMerchantInfo;
import com.chinaums.mpos.model.ListItemInfo;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class TransactionFragment extends Fragment {
	/**
	 * Host activity, cast in onCreateView; handlers use it as the Context for intents and dialogs
	 * and read its resideMenu.
	 */
	private HomeActivity homeActivity;
	private ListView listview;
	private View contentView;
	// 适配器对象
	private MenuListAdapter adapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_transaction, container, false);
		// The cast throws ClassCastException if the fragment is hosted by any activity other than
		// HomeActivity.
		homeActivity = (HomeActivity) getActivity();
		listview = (ListView) contentView.findViewById(R.id.transaction_listview);
		// initData must run before setAdapter, because adapter stays null until initData assigns
		// it at its end.
		initData();
		listview.setAdapter(adapter);
		return contentView;
	}

	private void initData() {
		final List<ListItemInfo> list = new ArrayList<>();
		// The "today" entry needs either a scan-code service (checkQR, type "9") or a non-blank
		// merchantId, while the "history" entry below needs merchantId alone. For example, a
		// merchant with a blank merchantId and only a type "9" entry gets four items: today
		// gathering, today scan, history scan and convenience.
		if (checkQR() || !Common.isBlank(SessionManager.getMerchantInfo().merchantId)) {
			ListItemInfo merchantAquire = new ListItemInfo();
			merchantAquire.iconResId = R.drawable.merchant_aquire;
			merchantAquire.titleResId = R.string.todayGatheringTrade;
			merchantAquire.function = new Runnable() {
				@Override
				public void run() {
					// Taps are ignored while the side menu is open, so a tap that is meant to
					// close the menu does not also open a screen.
					if (!homeActivity.resideMenu.isOpened()) {
						btnClickTransactionDday();
					}
				}
			};

			list.add(merchantAquire);
		}
		if (!Common.isBlank(SessionManager.getMerchantInfo().merchantId)) {
			ListItemInfo merchantAquireHistory = new ListItemInfo();
			merchantAquireHistory.iconResId = R.drawable.aquire_history;
			merchantAquireHistory.titleResId = R.string.historyGatheringTrade;
			merchantAquireHistory.function = new Runnable() {
				@Override
				public void run() {
					if (!homeActivity.resideMenu.isOpened()) {
						toNextActivity("history");
					}
				}
			};

			list.add(merchantAquireHistory);
		}

		// Both scan-code entries and the convenience entry are added for every merchant, with no
		// check on session state.
		ListItemInfo scanCode = new ListItemInfo();
		scanCode.iconResId = R.drawable.scan_code_trade;
		scanCode.titleResId = R.string.today_scan_code_trade;
		scanCode.function = new Runnable() {
			@Override
			public void run() {
				if (!homeActivity.resideMenu.isOpened()) {
					startActivity(new Intent(homeActivity, DayScanCodeTradeActivity.class));
				}
			}
		};
		list.add(scanCode);

		ListItemInfo scanCode1 = new ListItemInfo();
		scanCode1.iconResId = R.drawable.scan_code_past_trade;
		scanCode1.titleResId = R.string.history_scan_code_trade;
		scanCode1.function = new Runnable() {
			@Override
			public void run() {
				if (!homeActivity.resideMenu.isOpened()) {
					Intent intent = new Intent(homeActivity, PastScanCodeTradeActivity.class);
					intent.putExtra("promptFlag", false);
					startActivity(intent);
				}
			}
		};
		list.add(scanCode1);

		// The agent-pay pair appears only when avsMerchantList has merchantType "74" with
		// appSubTypeId "1".
		if (isAgentPay()) {
			ListItemInfo agentPay = new ListItemInfo();
			agentPay.iconResId = R.drawable.agent_pay;
			agentPay.titleResId = R.string.real_payment_transaction_times;
			agentPay.function = new Runnable() {
				@Override
				public void run() {
					if (!homeActivity.resideMenu.isOpened()) {
						btnClickAgentPay();
					}
				}
			};
			list.add(agentPay);

			ListItemInfo agentPayReview = new ListItemInfo();
			agentPayReview.iconResId = R.drawable.agent_pay_review;
			agentPayReview.titleResId = R.string.agent_pay_review;
			agentPayReview.function = new Runnable() {
				@Override
				public void run() {
					if (!homeActivity.resideMenu.isOpened()) {
						btnClickAgentPayReview();
					}
				}
			};
			list.add(agentPayReview);
		}

		ListItemInfo qmfTransaction = new ListItemInfo();
		qmfTransaction.iconResId = R.drawable.qmf_transaction;
		qmfTransaction.titleResId = R.string.transactionConvenieceTrade;
		qmfTransaction.function = new Runnable() {
			@Override
			public void run() {
				if (!homeActivity.resideMenu.isOpened()) {
					btnClickTransactionConvenience();
				}
			}
		};
		list.add(qmfTransaction);

		// The three agricultural entries share the "74" type code with agent pay but need
		// appSubTypeId "2", so one "74" record shows at most one of the two groups.
		if (checkAgriculturalState()) {
			ListItemInfo agriculturalPurchase = new ListItemInfo();
			agriculturalPurchase.iconResId = R.drawable.agricultural_purchase;
			agriculturalPurchase.titleResId = R.string.agricultural_purchase_transaction;
			agriculturalPurchase.function = new Runnable() {
				@Override
				public void run() {
					if (!homeActivity.resideMenu.isOpened()) {
						goToAgriculturalPurchase();
					}
				}
			};
			list.add(agriculturalPurchase);

			ListItemInfo agriculturalPayment = new ListItemInfo();
			agriculturalPayment.iconResId = R.drawable.agricultural_payment_icon;
			agriculturalPayment.titleResId = R.string.agricultural_payment_transaction;
			agriculturalPayment.function = new Runnable() {
				@Override
				public void run() {
					if (!homeActivity.resideMenu.isOpened()) {
						goToAgriculturalPayment();
					}
				}
			};
			list.add(agriculturalPayment);

			ListItemInfo agriculturalPurchaseReview = new ListItemInfo();
			agriculturalPurchaseReview.iconResId = R.drawable.agricultural_purchase_review;
			agriculturalPurchaseReview.titleResId = R.string.agricultural_payment_review;
			agriculturalPurchaseReview.function = new Runnable() {
				@Override
				public void run() {
					if (!homeActivity.resideMenu.isOpened()) {
						goToAgriculturalReview();
					}
				}
			};
			list.add(agriculturalPurchaseReview);
		}

		// The withdrawing entry depends on a type "39" record and reuses the agricultural payment
		// icon.
		if (checkWithdrawingState()) {
			ListItemInfo withdrawing = new ListItemInfo();
			withdrawing.iconResId = R.drawable.agricultural_payment_icon;
			withdrawing.titleResId = R.string.znqk_takemoney_transaction;
			withdrawing.function = new Runnable() {
				@Override
				public void run() {
					if (!homeActivity.resideMenu.isOpened()) {
						goTowithdrawing();
					}
				}
			};
			list.add(withdrawing);
		}
		// Items are added in display order, so moving any of the blocks above also moves its row
		// in the list.
		adapter = new MenuListAdapter(list, homeActivity);
	}

	/**
	 * Returns true only when merchantId is non-blank. Otherwise it shows one prompt chosen by
	 * merAuditStatus and returns false: "1" shows the audit text, "3" shows the open-failed
	 * dialog, and any other value, including null, offers merchant opening.
	 */
	private boolean checkMerchantState() {
		boolean b = false;
		// 商户信息为空
		if (Common.isBlank(SessionManager.getMerchantInfo().merchantId)) {
			// 如果审核状态为1则提示
			if ("1".equals(SessionManager.getMerchantInfo().merAuditStatus)) {
				DialogUtil.showDialog(homeActivity, getResources().getString(R.string.home_merinfo_audit_text), null);
			} // 如果审核状态为3则提示
			else if ("3".equals(SessionManager.getMerchantInfo().merAuditStatus)) {
				showOpenFailDialog();
			}// 其他审核状态则提示进行商户开通
			else {
				gotoMerOpen();
			}
		} else {
			b = true;
		}
		return b;
	}

	/**
	 * A merchant with scan-code service goes straight to DayTransactionActivity, whatever its
	 * merchant state. Otherwise merchantState "1", or "2" with any audit status except "2", opens
	 * DayTransactionActivity, and every other state opens DayTransactionManageActivity.
	 */
	public void btnClickTransactionDday() {
		if (checkQR()) {
			Intent intent = new Intent(homeActivity, DayTransactionActivity.class);
			intent.putExtra("promptFlag", false);
			startActivity(intent);
		} else if (checkMerchantState()) {
			if (Common.hasValue(SessionManager.getMerchantInfo().merchantId)) {
				if ("1".equals(SessionManager.getMerchantInfo().merchantState)) {
					Intent intent = new Intent(homeActivity, DayTransactionActivity.class);
					intent.putExtra("promptFlag", false);
					startActivity(intent);

				} else if ("2".equals(SessionManager.getMerchantInfo().merchantState)) {
					// Unlike the constant-first comparisons elsewhere, this call is made on
					// merAuditStatus itself. With merchantState "2" and audit status "2", only the
					// audit dialog is shown.
					if (SessionManager.getMerchantInfo().merAuditStatus.equals("2")) {
						DialogUtil.showDialog(homeActivity, getResources().getString(R.string.home_merinfo_audit_text), null);
					} else {
						Intent intent = new Intent(homeActivity, DayTransactionActivity.class);
						intent.putExtra("promptFlag", false);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(homeActivity, DayTransactionManageActivity.class);
					intent.putExtra("promptFlag", false);
					startActivity(intent);
				}
			}
		}
	}

	// 判断有无农标状态
	private boolean checkAgriculturalState() {
		// A null avsMerchantList gives false. Otherwise it returns true on the first record
		// matching both codes.
		List<AvsMerchantInfo> avsMerchantList = SessionManager.getMerchantInfo().avsMerchantList;
		if (avsMerchantList != null) {
			for (AvsMerchantInfo m : avsMerchantList) {
				// Comparing from the constant keeps a null merchantType or appSubTypeId from
				// throwing.
				if ("74".equals(m.merchantType) && "2".equals(m.appSubTypeId)) {
					return true;
				}
			}
		}
		return false;
	}

	// 判断有无取款状态
	private boolean checkWithdrawingState() {
		List<AvsMerchantInfo> avsMerchantList = SessionManager.getMerchantInfo().avsMerchantList;
		if (avsMerchantList != null) {
			for (AvsMerchantInfo m : avsMerchantList) {
				// Only merchantType is tested here; appSubTypeId is not checked.
				if ("39".equals(m.merchantType)) {
					return true;
				}
			}
		}
		return false;
	}

	// 判断有无代付状态
	private boolean isAgentPay() {
		List<AvsMerchantInfo> avsMerchantList = SessionManager.getMerchantInfo().avsMerchantList;
		if (avsMerchantList != null) {
			for (AvsMerchantInfo m : avsMerchantList) {
				if ("74".equals(m.merchantType) && "1".equals(m.appSubTypeId)) {
					return true;
				}
			}
		}
		return false;
	}

	// 农标复核点击事件
	public void goToAgriculturalReview() {
		// Checks the status again at click time. Without it, a confirm dialog is shown whose first
		// action dials the number in the umsPhoneNum resource, and whose cancel slot gets null.
		if (!checkAgriculturalState()) {
			DialogUtil.showConfirmDialog(homeActivity, R.string.home_merinfo_agricultural, R.string.account_dial_phone1, R.string.cancel, new Runnable() {
				@Override
				public void run() {
					Common.giveACall(homeActivity, getResources().getString(R.string.umsPhoneNum));
				}
			}, null);
		} else {
			Intent intent = new Intent(homeActivity, ReviewFragmentActivity.class);
			// OPER_TYPE tells ReviewFragmentActivity which review list to open: "67" here, "63"
			// for agent-pay review.
			intent.putExtra("OPER_TYPE", "67");
			startActivity(intent);
		}

	}

	// 取款交易记录点击事件
	private void goTowithdrawing() {
		Intent intent = new Intent(homeActivity, WithdrawingTransactionsActivity.class);
		// Passes the same OPER_TYPE value "67" as agricultural review, but to a different
		// activity, and does not check withdrawing state again.
		intent.putExtra("OPER_TYPE", "67");
		startActivity(intent);
	}

	// 农标采购点击事件
	public void goToAgriculturalPurchase() {
		if (checkAgriculturalState()) {
			// Uses getActivity() instead of the stored homeActivity; both refer to the same
			// activity while the fragment stays attached to the host from onCreateView.
			Intent intent = new Intent(getActivity(), AmountRechargeTransactionsActivity.class);
			intent.putExtra("promptFlag", false);
			startActivity(intent);
		} else {
			DialogUtil.showConfirmDialog(getActivity(), R.string.home_merinfo_agricultural, R.string.account_dial_phone1, R.string.cancel, new Runnable() {
				@Override
				public void run() {
					Common.giveACall(homeActivity, getResources().getString(R.string.umsPhoneNum));
				}
			}, null);
		}
	}

	// 农标交易记录点击事件
	public void goToAgriculturalPayment() {
		if (checkAgriculturalState()) {
			Intent intent = new Intent(getActivity(), AgriculturalPaymentTransactionsActivity.class);
			intent.putExtra("promptFlag", false);
			startActivity(intent);
		} else {
			DialogUtil.showConfirmDialog(getActivity(), R.string.home_merinfo_agricultural, R.string.account_dial_phone1, R.string.cancel, new Runnable() {
				@Override
				public void run() {
					Common.giveACall(homeActivity, getResources().getString(R.string.umsPhoneNum));
				}
			}, null);
		}
	}

	/**
	 * Same gate as the agent-pay menu entry, checked again at click time. A merchant without agent
	 * pay gets the negotiation prompt with a dial-out action.
	 */
	public void btnClickAgentPay() {
		if (!isAgentPay()) {
			DialogUtil.showConfirmDialog(homeActivity, R.string.home_merinfo_negotiation, R.string.account_dial_phone1, R.string.cancel, new Runnable() {
				@Override
				public void run() {
					Common.giveACall(homeActivity, getResources().getString(R.string.umsPhoneNum));
				}
			}, null);
		} else {
			Intent intent = new Intent(homeActivity, RealPaymentTransactionActivity.class);
			intent.putExtra("promptFlag", false);
			startActivity(intent);
		}
	}

	// 代付复核点击事件
	public void btnClickAgentPayReview() {
		if (!isAgentPay()) {
			DialogUtil.showConfirmDialog(homeActivity, R.string.home_merinfo_negotiation, R.string.account_dial_phone1, R.string.cancel, new Runnable() {
				@Override
				public void run() {
					Common.giveACall(homeActivity, getResources().getString(R.string.umsPhoneNum));
				}
			}, null);
		} else {
			Intent intent = new Intent(homeActivity, ReviewFragmentActivity.class);
			intent.putExtra("OPER_TYPE", "63");
			startActivity(intent);
		}
	}

	// 便民交易点击事件
	public void btnClickTransactionConvenience() {
		// Opens the convenience screen for every merchant, with no check on merchant state.
		Intent intent = new Intent(homeActivity, QmfTransactionsActivity.class);
		intent.putExtra("promptFlag", false);
		startActivity(intent);
	}

	// 历史交易点击事件
	public void btnClickTransactionHistory() {
		toNextActivity("history");
	}

	/**
	 * Uses the same blank-merchantId prompts as checkMerchantState, then sends item to
	 * gotoActivity for every merchantState except "2" with audit status "2". For example,
	 * merchantState "5" with item "history" still opens PastTransactionsActivity.
	 */
	private void toNextActivity(String item) {
		// 商户信息为空
		if (Common.isBlank(SessionManager.getMerchantInfo().merchantId)) {
			// 如果审核状态为1则提示
			if ("1".equals(SessionManager.getMerchantInfo().merAuditStatus)) {
				DialogUtil.showDialog(homeActivity, getResources().getString(R.string.home_merinfo_audit_text), null);
			} // 如果审核状态为3则提示
			else if ("3".equals(SessionManager.getMerchantInfo().merAuditStatus)) {
				showOpenFailDialog();
			}// 其他审核状态则提示进行商户开通
			else {
				gotoMerOpen();
			}
		} else {
			// Only reached when isBlank is false, so this hasValue check acts as a second guard on
			// the same field.
			if (Common.hasValue(SessionManager.getMerchantInfo().merchantId)) {
				if ("1".equals(SessionManager.getMerchantInfo().merchantState)) {
					gotoActivity(item);

				} else if ("2".equals(SessionManager.getMerchantInfo().merchantState)) {
					if (SessionManager.getMerchantInfo().merAuditStatus.equals("2")) {
						DialogUtil.showDialog(homeActivity, getResources().getString(R.string.home_merinfo_audit_text), null);
					} else {
						gotoActivity(item);
					}
				} else {
					gotoActivity(item);
				}
			}
		}
	}

	// 请求跳转
	public void gotoActivity(String item) {
		// Accepted keys are "today", "history" and "real"; any other string, including null,
		// starts nothing. Only "history" sets promptFlag here.
		if ("today".equals(item)) {
			Intent intent = new Intent(homeActivity, DayTransactionActivity.class);
			startActivity(intent);
		} else if ("history".equals(item)) {
			Intent intent = new Intent(homeActivity, PastTransactionsActivity.class);
			intent.putExtra("promptFlag", false);
			startActivity(intent);
		} else if ("real".equals(item)) {
			Intent intent = new Intent(homeActivity, RealPaymentTransactionActivity.class);
			startActivity(intent);
		}
	}

	// 商户开通失败弹窗
	private void showOpenFailDialog() {
		// The first action slot, paired with the confirm text, is null, so confirming only
		// dismisses the dialog. The second slot, paired with the re-apply text, opens
		// MerchantOpenActivity.
		DialogUtil.showConfirmDialog(homeActivity, R.string.merchant_open_notby, R.string.confirm, R.string.merchant_open_re_apply, null, new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(homeActivity, MerchantOpenActivity.class));
			}
		});
	}

	// 提示开通商户弹窗
	public void gotoMerOpen() {
		// Here the action is in the first slot, paired with the merchant_open text, and cancel
		// gets null, which is the reverse of showOpenFailDialog.
		DialogUtil.showConfirmDialog(homeActivity, R.string.please_open_merchant_account, R.string.merchant_open, R.string.cancel, new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(homeActivity, MerchantOpenActivity.class));
			}
		}, null);
	}

	/**
	 * 判断是否开通了扫码功能
	 * 
	 * @return 是否开通了扫码功能
	 */
	private boolean checkQR() {
		// Stays false for a null list or one with no type "9" record. The break stops at the first
		// match, since one match decides the result.
		boolean hasActive = false;

		List<AvsMerchantInfo> avsMerchantList = SessionManager.getMerchantInfo().avsMerchantList;
		if (avsMerchantList != null) {
			for (AvsMerchantInfo m : avsMerchantList) {
				if ("9".equals(m.merchantType)) {// 是否开启扫码交易
					hasActive = true;
					break;
				}
			}
		}

		return hasActive;
	}
}
