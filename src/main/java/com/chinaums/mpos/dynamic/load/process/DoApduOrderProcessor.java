/*
 * Carries out IC-card commands from a web page on the reader returned by DeviceManager.getDriver:
 * powering the card on or off, or sending an APDU. The raw request is parsed into
 * DoApduOrderWebRequestModel, and execute hands it to beginApduOrder. Each action sets a new
 * delegate on the driver before startBluetooth; the delegate's onDeviceConnected issues the card
 * command, and its result callbacks reply through setRespAndCallWeb. When no reader is chosen,
 * deviceConnectedFail offers the device-manager screen, and onCallback retries the whole command
 * on RESULT_OK.
 */
package com.chinaums.mpos.dynamic.load.process;

import android.app.Activity;
import android.content.Intent;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.management.DeviceManagerFragmentActivity;
import com.chinaums.mpos.app.DeviceManager;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.model.DriverInfo;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.drivers.UMSSwipeDelegateAdaptor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoApduOrderProcessor extends AbsStdDynamicProcessor {

	/**
	 * Holds the action name plus the one parameter that action needs; the field for the other
	 * action stays null.
	 */
	private class DoApduOrderWebRequestModel extends AbsWebRequestModel {
		private String action;
		private String icCardType;
		private String apdu;

		public DoApduOrderWebRequestModel(JSONObject request) {
			super(request);
		}

		@Override
		protected void initByRequest() {
			try {
				// optJSONObject returns null when "data" is missing, so the next line throws, the
				// catch logs it and every field stays null. beginApduOrder then matches no action
				// and replies with the "9999" error.
				JSONObject data = getRequest().optJSONObject("data");
				action = data.optString("action");
				// Action names are matched ignoring case, as in beginApduOrder, so "poweron" here
				// and "powerOn" there agree.
				if ("sendApdu".equalsIgnoreCase(action)) {
					apdu = data.optString("apdu");
				} else if ("poweron".equalsIgnoreCase(action)) {
					icCardType = data.optString("iccardtype");
				}
			} catch (Exception e) {
				MyLog.e("", e);
			}
		}

		public String getAction() {
			return action;
		}

		public String getApdu() {
			return apdu;
		}

		public String getIcCardType() {
			return icCardType;
		}

	}

	@Override
	protected void execute(DynamicWebModel model) throws Exception {
		try {
			if (model.getRequestModel() == null) {
				// A missing request model goes through apiRunExceptionCallBack, the same path as
				// any exception thrown while starting the command.
				throw new Exception("我去，怎么没有，肯定哪里错了.");
			} else {
				beginApduOrder(model);
			}
		} catch (Exception e) {
			apiRunExceptionCallBack(model, e);
		}
	}

	private void beginApduOrder(final DynamicWebModel model) throws Exception {
		final DoApduOrderWebRequestModel requestModel = (DoApduOrderWebRequestModel) model.getRequestModel();
		String action = requestModel.getAction();
		final DriverInfo driverInfo = DeviceManager.getDriver();
		final Activity activity = model.getActivity();
		if ("powerOn".equalsIgnoreCase(action)) {
			// A negative driverId means no reader is chosen; the two-argument deviceConnectedFail
			// is used so that cancelling still sends an error reply to the page.
			if (driverInfo.driverId < 0) {
				deviceConnectedFail(activity, model);
			} else {
				driverInfo.driver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor() {
					@Override
					public void onDeviceConnected() {

						// The requested card type is compared, ignoring case, with each
						// ICCardType's toString in turn; a null or unmatched type powers nothing
						// on and replies "9999".
						if (UMSSwipeBasic.ICCardType.CPUCARD.toString()
								.equalsIgnoreCase(requestModel.getIcCardType())) {
							driverInfo.driver.powerOnIcc(UMSSwipeBasic.ICCardType.CPUCARD);
						} else if (UMSSwipeBasic.ICCardType.AT24CXX.toString()
								.equalsIgnoreCase(requestModel.getIcCardType())) {
							driverInfo.driver.powerOnIcc(UMSSwipeBasic.ICCardType.AT24CXX);
						} else if (UMSSwipeBasic.ICCardType.AT88SC102.toString()
								.equalsIgnoreCase(requestModel.getIcCardType())) {
							driverInfo.driver.powerOnIcc(UMSSwipeBasic.ICCardType.AT88SC102);
						} else if (UMSSwipeBasic.ICCardType.AT88SC1604.toString()
								.equalsIgnoreCase(requestModel.getIcCardType())) {
							driverInfo.driver.powerOnIcc(UMSSwipeBasic.ICCardType.AT88SC1604);
						} else if (UMSSwipeBasic.ICCardType.AT88SC1608.toString()
								.equalsIgnoreCase(requestModel.getIcCardType())) {
							driverInfo.driver.powerOnIcc(UMSSwipeBasic.ICCardType.AT88SC1608);
						} else if (UMSSwipeBasic.ICCardType.SLE44X2.toString()
								.equalsIgnoreCase(requestModel.getIcCardType())) {
							driverInfo.driver.powerOnIcc(UMSSwipeBasic.ICCardType.SLE44X2);
						} else if (UMSSwipeBasic.ICCardType.SLE44X8.toString()
								.equalsIgnoreCase(requestModel.getIcCardType())) {
							driverInfo.driver.powerOnIcc(UMSSwipeBasic.ICCardType.SLE44X8);
						} else {
							try {
								DialogUtil.cancelLoading();
								setRespAndCallWeb(model, createErrorResponse("9999", "未知错误", "error"));
							} catch (JSONException e) {
								MyLog.e("", e);
							}
						}
					}

					@Override
					public void onDeviceDisconnected() {
						DialogUtil.cancelLoading();
						// The one-argument overload passes no model, so if the user cancels the
						// dialog no reply is sent for this request.
						deviceConnectedFail(activity);
					}

					@Override
					public void onBatteryLow(UMSSwipeBasic.BatteryStatus batteryStatus) {
						try {
							DialogUtil.cancelLoading();
							// The hint is shown only for LOW, but the "0012" error reply is sent
							// for every battery status reported.
							switch (batteryStatus) {
							case LOW: {
								DialogUtil.showHint(activity, R.string.lessPower);
								break;
							}
							default:
								break;
							}
							setRespAndCallWeb(model, createErrorResponse("0012", "设备电量低", "error"));
						} catch (JSONException e) {
							MyLog.e("", e);
						}
					}

					@Override
					public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int artLength) {
						try {
							DialogUtil.cancelLoading();
							if (isSuccess) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("ksn", ksn);
								map.put("atr", atr);
								// The ATR length is sent as a string, e.g. 12 becomes "12",
								// alongside the KSN and ATR.
								map.put("artLength", String.valueOf(artLength));
								setRespAndCallWeb(model, createSuccessResponse(new JSONObject(map)));
							} else {
								setRespAndCallWeb(model, createErrorResponse("9999", "未知错误", "error"));
							}
						} catch (JSONException e) {
							MyLog.e("", e);
						}
					}

					@Override
					public void onError(UMSSwipeBasic.ErrorCode errorCode, String message) {
						try {
							DialogUtil.cancelLoading();
							// Only the first line of the driver message is shown to the user,
							// while the reply to the page carries the full message.
							DialogUtil.showHint(activity, MyApplication.getFirstLineOfStr(message));
							setRespAndCallWeb(model, createErrorResponse("9999", message, "error"));
						} catch (JSONException e) {
							MyLog.e("", e);
						}
					}
				});
				// Only powerOn shows a loading dialog; for the other actions the cancelLoading
				// calls in deviceConnectedFail's buttons still run.
				DialogUtil.showLoading(activity, R.string.machineConnecting, false);
				// Connecting starts only after the delegate is set, so onDeviceConnected reaches
				// the handler installed just above.
				driverInfo.driver.startBluetooth(driverInfo.driverName, driverInfo.driverIdentifier);
				MyLog.i("powerOn");
			}
		} else if ("powerOff".equalsIgnoreCase(action)) {
			if (driverInfo.driverId < 0) {
				deviceConnectedFail(activity, model);
			} else {
				driverInfo.driver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor() {
					@Override
					public void onDeviceConnected() {
						// Power-off needs no card type; the outcome arrives in
						// onReturnPowerOffIccResult.
						driverInfo.driver.powerOffIcc();
					}

					@Override
					public void onDeviceDisconnected() {
						deviceConnectedFail(activity);
					}

					@Override
					public void onBatteryLow(UMSSwipeBasic.BatteryStatus batteryStatus) {
						try {
							switch (batteryStatus) {
							case LOW: {
								DialogUtil.showHint(activity, R.string.lessPower);
								break;
							}
							default:
								break;
							}
							setRespAndCallWeb(model, createErrorResponse("0012", "设备电量低", "error"));
						} catch (JSONException e) {
							MyLog.e("", e);
						}
					}

					@Override
					public void onError(UMSSwipeBasic.ErrorCode errorCode, String message) {
						try {
							DialogUtil.showHint(activity, MyApplication.getFirstLineOfStr(message));
							setRespAndCallWeb(model, createErrorResponse("9999", message, "error"));
						} catch (JSONException e) {
							MyLog.e("", e);
						}
					}

					@Override
					public void onReturnPowerOffIccResult(boolean isSuccess) {
						try {
							if (isSuccess) {
								// Success carries no data, so createSuccessResponse gets null.
								setRespAndCallWeb(model, createSuccessResponse(null));
							} else {
								setRespAndCallWeb(model, createErrorResponse("9999", "未知错误", "error"));
							}
						} catch (JSONException e) {
							MyLog.e("", e);
						}
					}
				});
				driverInfo.driver.startBluetooth(driverInfo.driverName, driverInfo.driverIdentifier);
				MyLog.i("powerOff");
			}
		} else if ("sendApdu".equalsIgnoreCase(action)) {
			// Read before the delegate is built so the anonymous class can capture it as a final
			// local.
			final String apdu = requestModel.getApdu();
			if (driverInfo.driverId < 0) {
				deviceConnectedFail(activity, model);
			} else {
				driverInfo.driver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor() {
					@Override
					public void onDeviceConnected() {
						// The length passed is the string's character count, e.g. "00A4040000"
						// gives 10.
						driverInfo.driver.sendApdu(apdu, apdu.length());
					}

					@Override
					public void onDeviceDisconnected() {
						deviceConnectedFail(activity);
					}

					@Override
					public void onBatteryLow(UMSSwipeBasic.BatteryStatus batteryStatus) {
						try {
							switch (batteryStatus) {
							case LOW: {
								DialogUtil.showHint(activity, R.string.lessPower);
								break;
							}
							default:
								break;
							}
							setRespAndCallWeb(model, createErrorResponse("0012", "设备电量低", "error"));
						} catch (JSONException e) {
							MyLog.e("", e);
						}
					}

					@Override
					public void onError(UMSSwipeBasic.ErrorCode errorCode, String message) {
						try {
							DialogUtil.showHint(activity, MyApplication.getFirstLineOfStr(message));
							setRespAndCallWeb(model, createErrorResponse("9999", message, "error"));
						} catch (JSONException e) {
							MyLog.e("", e);
						}
					}

					@Override
					public void onReturnApduResult(boolean isSuccess, String resultApdu, int apduLength) {
						try {
							if (isSuccess) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("apdu", resultApdu);
								map.put("apduLength", String.valueOf(apduLength));
								setRespAndCallWeb(model, createSuccessResponse(new JSONObject(map)));
							} else {
								setRespAndCallWeb(model, createErrorResponse("9999", "未知错误", "error"));
							}
						} catch (JSONException e) {
							MyLog.e("", e);
						}
					}
				});
				driverInfo.driver.startBluetooth(driverInfo.driverName, driverInfo.driverIdentifier);
				MyLog.i("sendApdu");
			}
		} else {
			// Any other action, including a missing one, gets the "9999" error reply.
			setRespAndCallWeb(model, createErrorResponse("9999", "未知错误", "error"));
		}
	}

	private void deviceConnectedFail(final Activity activity) {
		deviceConnectedFail(activity, null);
	}

	/**
	 * The positive button opens the device manager for a result; the negative button replies
	 * "0011" only when a model was given. Both first cancel any loading dialog.
	 */
	private void deviceConnectedFail(final Activity activity, final DynamicWebModel model) {
		DialogUtil.showConfirmDialog(activity, R.string.selectMachineType, R.string.setup, R.string.cancel,
				new Runnable() {
					@Override
					public void run() {
						DialogUtil.cancelLoading();
						Intent intent = new Intent(activity, DeviceManagerFragmentActivity.class);
						// The request code equals the value getType returns.
						activity.startActivityForResult(intent, 4015);
					}
				}, new Runnable() {
					@Override
					public void run() {
						DialogUtil.cancelLoading();
						if (model != null) {
							try {
								setRespAndCallWeb(model, createErrorResponse("0011", "设备连接失败", "error"));
							} catch (JSONException e) {
								MyLog.e("", e);
							}
						}
					}
				});
	}

	@Override
	public void onCallback(DynamicWebModel model, int resultCode, Intent data) throws Exception {
		// On RESULT_OK the same model goes through beginApduOrder again, which re-reads the driver
		// from DeviceManager; any other result replies "0011".
		if (resultCode == Activity.RESULT_OK) {
			beginApduOrder(model);
		} else {
			setRespAndCallWeb(model, createErrorResponse("0011", "设备连接失败", "error"));
		}
	}

	@Override
	protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel model) {
		// Builds the parsed request from the model's raw request object; beginApduOrder casts the
		// request model back to this type.
		return new DoApduOrderWebRequestModel(model.getRequestObj());
	}

	@Override
	public int getType() {
		return 4015;
	}

}
