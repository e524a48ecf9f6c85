/*
 * Lets the user enter a card for transfers by typing it or by reading it through
 * TransferSelectCardActivity. A card that is read is checked with the server, and the formatted
 * account number is written back into the card field. The read result comes back through
 * onActivityResult, which builds the card-check request and passes it to verifyBankCard; the
 * result is also forwarded as this screen's own result.
 */
package com.chinaums.mpos.activity.qmf;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.acquire.BankLogoActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.QueryBankCardAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.view.ClearEditText;

public class TransferAddCardActivity extends AutoOrientationActivity {

	@AbIocView(id = R.id.transfer_add_cardno)
	private ClearEditText real_time_cardno;
	
	@AbIocView(id = R.id.transfer_add_username)
	private ClearEditText clearEtRealUsername;
	
	@AbIocView(id = R.id.transfer_add_cards, click = "textClickBankCards")
	TextView textRealTimeCards;

	@AbIocView(id = R.id.transfer_add_confirm, click = "btnClickNextStep")
	private Button btnNextStep;
	
	@AbIocView(id = R.id.btn_swipe_card, click = "btnClickSwipeCard")
	private Button btnCreditCard;
	
	
	/**
	 * Request code for the card-reading screen; onActivityResult only acts on results that carry
	 * it.
	 */
	public static final int BANKCARD_REQUEST = 1;   
	
	@Override
	protected void initActivity(int orietation) {
		
		setAbContentView(R.layout.activity_transfer_add_card);
	}
	
	
	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.real_time_addcard_title);
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	
	
	public void btnClickSwipeCard(View v) {
		
		// Starts the card-reading screen for a result with a TransactionInfo that allows IC cards
		// and no reversal.
		Intent intent = new Intent(TransferAddCardActivity.this,TransferSelectCardActivity.class);
		TransactionInfo ti = new TransactionInfo();
		ti.orderId = "122014062726708688";
		ti.supportICCard = true;
		ti.supportReversal = false;
		ti.transactionType = 2;//获取track没有Transaction_type
		ti.title = getResources().getString(R.string.real_time_title);
		ti.hint = getResources().getString(R.string.get_track_swipe_hint);
		intent.putExtra("TransactionInfo", ti);
		startActivityForResult(intent, BANKCARD_REQUEST);
	}
	
	/**
	 * Success writes the server's formatted account number into the card field. An error shows the
	 * card hint and a timeout shows the connection message; no state is kept between calls.
	 */
	private void verifyBankCard(QueryBankCardAction.Request bankcardRequest) {
		
		NetManager.requestServer(this, bankcardRequest, NetManager.TIMEOUT.NORMAL, QueryBankCardAction.Response.class, new DefaultRequestCallback(){
			@Override
			public void onSuccess(Context context, BaseResponse resp) {
			
				QueryBankCardAction.Response  respData = (QueryBankCardAction.Response)resp;
				real_time_cardno.setText(Common.cardNoFormat(respData.account));
			}

			@Override
			public void onError(Context context, String errorCode,
					String errorMsg, BaseResponse resp) {
				showToast(R.string.real_time_check_text_card);
			}

			@Override
			public void onTimeout(Context context) {
				showToast(R.string.connect_timeout);
			}
			
		});
	}
	
	
	public void textClickBankCards(View v) {

		Intent intent = new Intent(TransferAddCardActivity.this,BankLogoActivity.class);
		TransferAddCardActivity.this.startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		// The child screen's result is passed on as this screen's own result, whatever the request
		// code.
		setResult(resultCode, data);
		
		if ((requestCode == BANKCARD_REQUEST) && (resultCode == RESULT_OK))
		{	
				// Only the encrypted track data, KSN and device id are sent; the card number extra
				// is not read, so the account shown comes only from the server's response.
				QueryBankCardAction.Request bankcardRequest = new QueryBankCardAction.Request();
				bankcardRequest.track2DataKsn = data.getStringExtra("encTrack2Ex");
				bankcardRequest.trackKsn = data.getStringExtra("trackKsn");
				bankcardRequest.boxId = data.getStringExtra("deviceId");
				
				this.verifyBankCard(bankcardRequest);
		}
		else if ((requestCode == BANKCARD_REQUEST) && ((resultCode == RESULT_CANCELED)
				|| (resultCode == 1000)) && (data != null))
		{
			
			TransactionInfo ti = data.getParcelableExtra("TransactionInfo");
			String desc = ti.resultDesc;
			if (Common.hasValue(desc))
			{
				showToast(desc);
			}
		}
	}
	
	
	
}
