/*
 * Prints text requested by a web page on the selected card-reader device and reports the outcome
 * back as JSON. execute takes the request model built by makeNewWebRequestModel from the request's
 * "data" object and hands its page count and content to printBill. printBill checks the driver
 * held by DeviceManager, installs a delegate on it and only then starts the Bluetooth connection.
 * Printing begins in the delegate's onDeviceConnected callback, and the later callbacks turn print
 * or connection results into replies through callWeb. The dialogs shown on each path share the
 * loading indicator in DialogUtil, and each callback cancels the previous dialog before showing
 * the next.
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
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.drivers.UMSSwipeDelegateAdaptor;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxPrintProcessor extends AbsStdDynamicProcessor {
	
	/**设备设置返回**/
	public static final int RESULT_DEVICE_SET = 154;

	/**
	 * 是否是打印业务
	 */
	private boolean isFlagPrint = true;

	@Override
	public int getType() {
		return 4014;
	}
	
	@Override
	protected void execute(final DynamicWebModel model) throws Exception {
		try {
			// The cast holds because makeNewWebRequestModel builds a BoxPrintWebRequestModel for
			// this processor.
			BoxPrintWebRequestModel requestModel = (BoxPrintWebRequestModel) model
					.getRequestModel();
			if (requestModel == null) {
				// Thrown into the surrounding catch, so a missing request model is reported to the
				// page through apiRunExceptionCallBack like any other failure.
				throw new Exception("我去，怎么没有，肯定哪里错了.");
			}
			printBill(model, requestModel.getPageCount(),
					requestModel.getContext());
		} catch (Exception e) {
			apiRunExceptionCallBack(model, e);
		}
	}
	

	@Override
	public void onCallback(DynamicWebModel model, int resultCode, Intent data)
			throws Exception {
		
	}

	@Override
	protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel model) {
		return new BoxPrintWebRequestModel(model.getRequestObj());
	}


	/**
	 * 打印
	 */
	public void printBill(final DynamicWebModel model, final String pageCount, final String context) {

		final Activity activity = model.getActivity();

		// The driver and its connection details come from global state in DeviceManager, not from
		// the web request.
		final DriverInfo driverInfo = DeviceManager.getDriver();

		// A negative driverId is handled as having no usable driver. The one-argument
		// deviceConnectedFail then asks the user to choose a machine type instead of trying to
		// connect.
		if (driverInfo.driverId < 0) {

			deviceConnectedFail(activity);
		} else {

			if(isFlagPrint){
				DialogUtil.showLoading(activity,
			    	R.string.machineConnecting,false);
			}
			
			//设置回调委托
			driverInfo.driver
					.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor() {

						@Override
						public void onDeviceConnected() {
							// Swaps the "connecting" dialog for the "printing" one. The printing
							// dialog stays up until a print result or an error cancels it.
							DialogUtil.cancelLoading();

							DialogUtil.showLoading(activity,
							R.string.electric_printing,false);

							// Empty content prints nothing and answers errCode "0001" with the
							// electric_print_content_null text.
							if (Common.hasValue(context)) {
								String printInfo =context;
								// Copies default to 1 when pageCount is absent. For example,
								// pageCount "3" becomes 3 and printInfo(3, text) is sent. A
								// non-numeric value makes Integer.valueOf throw
								// NumberFormatException inside this callback.
								int iPageCount = 1;
								if(Common.hasValue(pageCount)){
									
									iPageCount=Integer.valueOf(pageCount);
								}
								driverInfo.driver.printInfo(iPageCount, printInfo);
							} else {
								String errInfo = activity.getResources()
										.getString(R.string.electric_print_content_null);

								callWeb(model, "0001", errInfo,"error");
							}
						}

						@Override
						public void onDeviceDisconnected() {
							DialogUtil.cancelLoading();

							// A disconnect reuses the two-argument failure dialog with the
							// connectedSwipeMachineFail message. From there the user can open
							// device settings.
							deviceConnectedFail(activity,
							R.string.connectedSwipeMachineFail);
						}

						@Override
						public void onBatteryLow(UMSSwipeBasic.BatteryStatus status) {
							// Only LOW shows a hint. Other statuses are ignored and do not
							// interrupt the print.
							switch (status) {
							case LOW:
								DialogUtil.showHint(activity,
								R.string.lessPower);
								break;

							default:
								break;
							}

						}

						@Override
						public void onError(UMSSwipeBasic.ErrorCode errorCode,
								String message) {
							DialogUtil.cancelLoading();
							// Only the first line of the driver's message is used, both for the
							// on-screen hint and for errInfo.
							DialogUtil.showHint(activity, MyApplication
									.getFirstLineOfStr(message));
							callWeb(model, "0001", MyApplication
									.getFirstLineOfStr(message), "error");

						}

						@Override
						public void onReturnPrintInfoResult(
								UMSSwipeBasic.PrintInfoResult result) {

							isFlagPrint = true;
							DialogUtil.cancelLoading();

							// OK replies "0000"/success, while NO_PAPER and FAIL reply
							// "0001"/error with their own text. Any other result sends no reply to
							// the page.
							switch (result) {
							case OK:

								String errInfo = activity.getResources()
										.getString(R.string.electric_printed);

								callWeb(model, "0000", errInfo,"success");
								break;
							case NO_PAPER:

								errInfo = activity.getResources().getString(
										R.string.electric_no_paper);

								callWeb(model, "0001", errInfo,"error");

								break;
							case FAIL:

								errInfo = activity.getResources().getString(
										R.string.electric_print_fail);

								callWeb(model, "0001", errInfo,"error");
								break;
							default:
								break;
							}
						}
					});

			driverInfo.driver.startBluetooth(driverInfo.driverName,
					driverInfo.driverIdentifier);
		}
	}

	/**
	 * Both overloads show the same setup/cancel dialog and differ only in the message. Setup opens
	 * DeviceManagerFragmentActivity with RESULT_DEVICE_SET; either button first cancels any
	 * loading dialog.
	 */
	private void deviceConnectedFail(final Activity activity, int errMesRID) {
		DialogUtil.showConfirmDialog(activity, errMesRID, R.string.setup,
				R.string.cancel, new Runnable() {

					@Override
					public void run() {
						DialogUtil.cancelLoading();
						Intent intent = new Intent(activity,
								DeviceManagerFragmentActivity.class);
						
						activity.startActivityForResult(intent, RESULT_DEVICE_SET);
					}
				}, new Runnable() {
					@Override
					public void run() {
						DialogUtil.cancelLoading();
					}
				});
	}

	private void deviceConnectedFail(final Activity activity) {
		DialogUtil.showConfirmDialog(activity, R.string.selectMachineType,
				R.string.setup, R.string.cancel, new Runnable() {

					@Override
					public void run() {
						DialogUtil.cancelLoading();
						Intent intent = new Intent(activity,
								DeviceManagerFragmentActivity.class);
						
						activity.startActivityForResult(intent, RESULT_DEVICE_SET);
					}
				}, new Runnable() {
					@Override
					public void run() {
						DialogUtil.cancelLoading();
					}
				});
	}
	
	/**
	 * Packs errCode, errInfo and callResultStatus into a DefaultWebResponseModel and sends it. If
	 * building the JSON fails, the trace is only printed and the page gets no reply.
	 */
	private void callWeb(DynamicWebModel model,String errCode,String errInfo,String callResultStatus){
		JSONObject retJson = new JSONObject();
		try {
			retJson.put("errCode", errCode);
			retJson.put("errInfo",errInfo);
			retJson.put("callResultStatus",callResultStatus);
			setWebResponseModel(model, new DefaultWebResponseModel(retJson));
			callWeb(model);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the two string fields read from the request's "data" object.
	 */
	private class BoxPrintWebRequestModel extends AbsWebRequestModel{

		/**
		 * 打印联数
		 */
		private String pageCount;
		/**
		 * 打印内容
		 */
		private String context;
		
		
		public BoxPrintWebRequestModel(JSONObject request) {
			super(request);
		}

		@Override
		protected void initByRequest() {
			// optString yields an empty string for a missing key. A missing "data" object makes
			// optJSONObject return null, and the NullPointerException is logged, leaving both
			// fields null.
			try {
				pageCount = getRequest().optJSONObject(
						"data").optString(
								"pageCount");
				context = getRequest().optJSONObject(
						"data").optString(
								"context");
			} catch (Exception e) {
				MyLog.e("", e);
			}
		}

		public String getPageCount() {
			return pageCount;
		}

		public void setPageCount(String pageCount) {
			this.pageCount = pageCount;
		}

		public String getContext() {
			return context;
		}

		public void setContext(String context) {
			this.context = context;
		}
		
		

	}
}
