/*
 * Collects a phone number and a recharge amount, asks the server for an order, and passes the
 * order to OrderConfirmActivity. initActivity prefills the number from the SIM line number and
 * then runs checkState, which may show a dialog that closes the screen depending on the session's
 * merchant info. The number can be typed or taken from the system contact picker. A contact with
 * several recognised numbers goes through MobileNumSelectActivity under MOBILE_REQUEST_CODE. The
 * text watcher and selectAmount keep the shared fields type and rechargeAmount current, and both
 * are read when the order request and the next screen's map are built.
 */
package com.chinaums.mpos.activity.qmf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.acquire.MerchantOpenActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.SerializableMap;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.MobileRechargeOrderAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MobileRechargeActivity extends AutoOrientationActivity {

	@AbIocView(id = R.id.phone_number)
	private ClearEditText phoneNumber;

	@AbIocView(id = R.id.text_mobile_operator)
	private TextView mobileOperator;

	@AbIocView(click = "selectAmount", id = R.id.fifty_Yuan)
	private TextView fiftyYuan;
	@AbIocView(click = "selectAmount", id = R.id.aHundred_Yuan)
	private TextView aHundreYuan;
	@AbIocView(click = "selectAmount", id = R.id.twoHundred_Yuan)
	private TextView twoHundredYuan;
	@AbIocView(click = "selectAmount", id = R.id.threeHundred_Yuan)
	private TextView threeHundredYuan;
	
	@AbIocView(id = R.id.fifty_yuan_line)
	private ImageView fiftyYuanLine;
	@AbIocView(id = R.id.aHundred_yuan_line)
	private ImageView aHundredYuanLine;
	@AbIocView(id = R.id.twoHundred_yuan_line)
	private ImageView twoHundredYuanLine;

	@AbIocView(click = "btnClickNext", id = R.id.phone_next)
	private Button phoneNext;

	@AbIocView(click = "btnClickMoney", id = R.id.phone_duo)
	private ImageView btnSelect;

	@AbIocView(click = "btnContacts", id = R.id.contacts)
	private ImageView contacts;
	
	/**
	 * Sent as a string in the order request; 5000 matches the fifty_Yuan view selected in
	 * initActivity, and selectAmount switches it among 5000, 10000, 20000 and 30000.
	 */
	public int rechargeAmount = 5000;
	/**
	 * Recomputed on every edit; its operator id goes into the order request and its value is shown
	 * on the confirm screen.
	 */
	public Common.CONMUNICATION_TYPE type = Common.CONMUNICATION_TYPE.UNKNOWN;
	public String orderNo = "";
	public String orderTime = "";
	/**
	 * onActivityResult tells the selector's reply apart from the contact picker's (request code 0)
	 * by this value alone.
	 */
	public final int MOBILE_REQUEST_CODE = 0x1010;

	// 号码变化时更新运营商显示和下一步按钮状态
	private TextWatcher forgot_Pwd_TextChanged = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

				// The type is recomputed even for empty text, while the button only needs
				// non-empty input; the real format check is left to checkMobile.
				type = Common.getMobileType(String.valueOf(
						phoneNumber.getText()).trim());
				if (arg0.length() > 0) {
					mobileOperator.setText(type.getValue());
					phoneNext.setEnabled(true);
				} else {
					mobileOperator.setText("");
					phoneNext.setEnabled(false);
				}
			}
		};

	@Override
	protected void initActivity(int orietation) {
		setAbContentView(R.layout.activity_mobile_recharge);// 设置布局文件
		// The watcher is attached before setText, so the prefilled number already sets the
		// operator label and enables the next button.
		phoneNumber.addTextChangedListener(forgot_Pwd_TextChanged);
		TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneNumber.setText(getPhoneNum(phoneMgr.getLine1Number()));
		fiftyYuan.setSelected(true);
		
		checkState();
	}

	/**
	 * With a merchantId, only merchantState "2" leads to a dialog: merAuditStatus "2" shows the
	 * audit text and finishes, and any other status goes to freeze. Without a merchantId, "1"
	 * shows the audit text, "3" offers to finish or reapply through MerchantOpenActivity, and
	 * anything else says the collection business is not opened. Each of those dialogs closes this
	 * screen.
	 */
	private void checkState() {
		if(Common.hasValue(SessionManager.getMerchantInfo().merchantId)){
			if ("2".equals(SessionManager.getMerchantInfo().merchantState)){
				if(SessionManager.getMerchantInfo().merAuditStatus.equals("2")){	//审核中
					DialogUtil.showDialog(this, getResources().getString(R.string.home_merinfo_audit_text), new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
				}else{
					freeze();
				}
			}
		}else{
			if ("1".equals(SessionManager.getMerchantInfo().merAuditStatus)) {
				DialogUtil.showDialog(this,
						getResources().getString(R.string.home_merinfo_audit_text), new Runnable() {
							@Override
							public void run() {
								MobileRechargeActivity.this.finish();
							}
						});
			} else if ("3".equals(SessionManager.getMerchantInfo().merAuditStatus)) {
				DialogUtil.showConfirmDialog(MobileRechargeActivity.this, R.string.merchant_open_notby, R.string.confirm,
						R.string.merchant_open_re_apply, new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, new Runnable() {
							@Override
							public void run() {
								startActivity(new Intent(MobileRechargeActivity.this, MerchantOpenActivity.class));
								finish();
							}
						});
			} else {
				DialogUtil.showDialog(this,
						getResources().getString(R.string.you_have_not_opened_the_collection_business_yet),
						new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
			}
		}
	}
	/**
	 * The first button dials the umsPhoneNum string through Common.giveACall and leaves this
	 * screen open; the second finishes it.
	 */
	public void freeze(){
		DialogUtil.showConfirmDialog(MobileRechargeActivity.this, R.string.home_merinfo_freeze_text, R.string.account_dial_phone1, R.string.cancel
				, new Runnable() {
			
					@Override
					public void run() {
						Common.giveACall(MobileRechargeActivity.this, getResources().getString(R.string.umsPhoneNum));
					}
				}, new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				});
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);

		abTitleBar.setTitleText(R.string.phone_charge);
		abTitleBar.setTitleBarGravity(Gravity.CENTER,
				Gravity.CENTER);
	}

	/**
	 * 下一步
	 * @param v
	 */
	public void btnClickNext(View v) {
		if(checkMobile()){
			try {
				MobclickAgent.onEvent(this, "syt_sjcz_next");
				MobileRechargeOrderAction.Request rechargeSingRequest = new MobileRechargeOrderAction.Request();
				rechargeSingRequest.mobiNoRecharge = String.valueOf(phoneNumber.getText()).trim();
				rechargeSingRequest.mobileOperatorId = type.getOperatorId();
				rechargeSingRequest.amount = String.valueOf(rechargeAmount);
				
				NetManager.requestServer(this, rechargeSingRequest,
						NetManager.TIMEOUT.NORMAL,
						MobileRechargeOrderAction.Response.class,
				new DefaultRequestCallback() {

					@Override
					public void onSuccess(Context context,
							BaseResponse resp) {
						MobileRechargeOrderAction.Response respData = (MobileRechargeOrderAction.Response) resp;
						// orderNo must be stored before startNextActivity, which reads it for the
						// confirm screen's map.
						orderNo = respData.orderId;
						orderTime = respData.orderTime;
						startNextActivity();
					}
				});
			} catch (Exception e) {
				MyLog.i("系统出现异常！");
				e.printStackTrace();
			}
		}
	}

	public void startNextActivity() {
		Intent intent = new Intent(this, OrderConfirmActivity.class);
		// LinkedHashMap keeps insertion order, so the confirm screen gets the order number, then
		// the number and operator text as a two-element array, then the amount.
		Map<String, Object> hashMap = new LinkedHashMap<String, Object>();
		hashMap.put(getResources().getString(R.string.phone_no), orderNo);
		String[] strs = new String[]{String.valueOf(phoneNumber.getText()).trim(), type.getValue()};
		
		hashMap.put(getResources().getString(R.string.phone_no2), strs);
		hashMap.put(getResources().getString(R.string.phone_money), String.valueOf(rechargeAmount));
		SerializableMap map = new SerializableMap();
		map.setMap(hashMap);
		Bundle bundle = new Bundle();
		bundle.putSerializable("MAP", map);
		intent.putExtras(bundle);
		intent.putExtra("optType", "MOBILE");
		startActivity(intent);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void btnClickBreak(View v) {
		finish();
	}

	/**
	 * 手机号码校验
	 * @return
	 */
	public boolean checkMobile() {
		// If the check itself throws, the exception is logged and the method still returns true.
		try {
			String pNumber = String.valueOf(phoneNumber.getText()).trim();
			if (!Common.checkMobilePhone(pNumber)) {
				DialogUtil.showHint(this, R.string.inputRightPhoneNum);
				return false;
			}
		} catch (Exception e) {
			MyLog.i("手机号码校验出现异常！");
			e.printStackTrace();
		}
		return true;
	}

	public void btnContacts(View v) {
		//从通讯录里面选择号码
		Intent intent=new Intent();
		intent.setAction("android.intent.action.PICK");
		intent.setType("vnd.android.cursor.dir/contact");
		// Request code 0 sends the picked contact URI to the contact-query branch of
		// onActivityResult.
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null intent, as from a cancelled picker, leaves the field as it was; resultCode is
		// never checked, since MobileNumSelectActivity always returns 0.
		if (data != null) {
			if (requestCode == MOBILE_REQUEST_CODE) { //从联系人中进行选择
				
				MyLog.i("4112#requestCode#" + requestCode + "#resultCode#" + resultCode + "#Number#" + data.getStringExtra("Number"));
				
				String number = getPhoneNum(data.getStringExtra("Number"));
				// The field changes only when Common.hasValue accepts the number; the selector
				// sends an empty "Number" when it is left by back or the logo.
				if (Common.hasValue(number)) {
					phoneNumber.setText(number);
					// The cursor goes to the end of the text, capped at position 20.
					if (number.length() > 20)
						phoneNumber.setSelection(20);
					else
						phoneNumber.setSelection(number.length());
				}
				return;
			}
			
			String number = null;
			//获取选中的联系人
			Uri uri = data.getData();
			//获取能解析联系人数据的解析器
			ContentResolver resolver = this.getContentResolver();
			Cursor cursor = resolver.query(uri,null,null,null,null);
			if(cursor.moveToFirst()){
				//是否有电话号码
				boolean hasPhone = Boolean.parseBoolean(cursor.getString(cursor.
						getColumnIndex(ContactsContract.
								CommonDataKinds.Phone.HAS_PHONE_NUMBER)).equalsIgnoreCase("1") ? "true" : "false");
				if(hasPhone){
					// The picked contact URI ends in the contact id, which selects that contact's
					// rows from the phone table.
					String contactId = uri.getLastPathSegment();
					Cursor phones = this.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = ?", new String[]{contactId}, null);
					Set<String> phoneNums = new HashSet<String>();
					String name = null;
					// Each row's number has its spaces removed and is trimmed by getPhoneNum. Only
					// numbers that getMobileType does not map to UNKNOWN are kept, and the HashSet
					// drops duplicates. name ends up holding the last row's display name.
					while(phones.moveToNext()){
						number = phones.getString(phones.
								getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						name = phones.getString(phones.getColumnIndex("display_name")); 

						number = number.replace(" ", "");
						number = getPhoneNum(number);
						Common.CONMUNICATION_TYPE type = Common.getMobileType(number);
						if (type != Common.CONMUNICATION_TYPE.UNKNOWN)
							phoneNums.add(number);
						
						MyLog.i(name + " ---> " + number);
					}
					phones.close();
					
					// Two or more numbers go to MobileNumSelectActivity, whose reply returns under
					// MOBILE_REQUEST_CODE; the contact cursor is closed before the early return.
					if (phoneNums.size() > 1) {
						Intent intent = new Intent(this, MobileNumSelectActivity.class);
						intent.putExtra("Name", name);
						//Set转List
						ArrayList<String> numList = new ArrayList<String>();
						for (String num : phoneNums) {
							numList.add(num);
						}
						intent.putStringArrayListExtra("Numbers", numList);
						startActivityForResult(intent, MOBILE_REQUEST_CODE);
						cursor.close();
						return;
					} else if (phoneNums.size() == 1) {
						for (String tmpNumber : phoneNums) {
							number = tmpNumber;
							break;
						}
					}
				}
			}
			cursor.close();

			// number is null if the contact has no phone rows, and the selection then goes to 0.
			// If rows were read but none was kept, number still holds the last row read.
			phoneNumber.setText(number);
			phoneNumber.setSelection(number == null ? 0 : number.length());
		}
	}
	
	/**
	 * Keeps the last 11 characters of a number longer than 11 that does not start with 0, so
	 * "+8613812345678" (14 characters) becomes "13812345678". Numbers starting with 0 or of 11 or
	 * fewer characters pass through unchanged, and null becomes an empty string.
	 */
	private String getPhoneNum(String tmpNumber) {
		if (tmpNumber != null && tmpNumber.length() > 11 && !tmpNumber.startsWith("0"))/* 号码超过11位且不以0开头时取后11位 */
			return tmpNumber.substring(tmpNumber.length() - 11);
		else if(tmpNumber == null){
			return "";
		}else{
			return tmpNumber;
		}
	}

	// 充值金额选择
	public void selectAmount(View view) {

		// All options and separator images are reset first, so only the tapped option ends up
		// highlighted.
		fiftyYuan.setSelected(false);
		aHundreYuan.setSelected(false);
		twoHundredYuan.setSelected(false);
		threeHundredYuan.setSelected(false);
		
		fiftyYuanLine.setImageResource(R.color.lineColor);
		aHundredYuanLine.setImageResource(R.color.lineColor);
		twoHundredYuanLine.setImageResource(R.color.lineColor);
		// The tapped option whitens one or two separator images and sets rechargeAmount; for
		// example, aHundred_Yuan whitens fifty_yuan_line and aHundred_yuan_line and sets 10000,
		// while fifty_Yuan and threeHundred_Yuan whiten one each.
		switch (view.getId()) {
			case R.id.fifty_Yuan :
				fiftyYuanLine.setImageResource(R.color.white);
				rechargeAmount = 5000;
				break;
			case R.id.aHundred_Yuan :
				fiftyYuanLine.setImageResource(R.color.white);
				aHundredYuanLine.setImageResource(R.color.white);
				rechargeAmount = 10000;
				break;
			case R.id.twoHundred_Yuan :
				aHundredYuanLine.setImageResource(R.color.white);
				twoHundredYuanLine.setImageResource(R.color.white);
				rechargeAmount = 20000;
				break;
			case R.id.threeHundred_Yuan :
				twoHundredYuanLine.setImageResource(R.color.white);
				rechargeAmount = 30000;
				break;
			default :
				break;
		}
		// The tapped view is selected last, after the reset above has cleared it.
		view.setSelected(true);
	}

}
