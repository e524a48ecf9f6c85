/*
 * Prints receipt text sent by the web page on a Bluetooth swipe device and reports the outcome
 * back through callWeb. execute checks the content, then printBill reads the selected driver from
 * DeviceManager, installs a delegate and starts the Bluetooth connection. The delegate prints once
 * the device connects and hands the printer's result to handleResult. When no device is chosen or
 * the link drops, a dialog can open the device manager screen, and onCallback retries printBill
 * when that screen returns RESULT_OK. The isFlagPrint field is shared across these steps and
 * decides whether the connecting dialog is shown.
 */
package com.chinaums.mpos.dynamic.thridpartyh5.process;

import android.app.Activity;
import android.content.Intent;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebRequestModel;
import com.chinaums.dynamic.load.model.reqres.AbsWebResponseModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.management.DeviceManagerFragmentActivity;
import com.chinaums.mpos.app.DeviceManager;
import com.chinaums.mpos.model.DriverInfo;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.validation.Validate;
import com.chinaums.mpos.validation.rules.NotEmptyRule;
import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.drivers.UMSSwipeDelegateAdaptor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 打印的调用类
 *
 */
public class PrintProcessor extends AbsStdDynamicProcessor {

    /**
     * When true, printBill shows the connecting dialog. onCallback clears it before a retry so
     * that dialog is skipped, and it is set back to true once a print result arrives or the user
     * cancels.
     */
    private boolean isFlagPrint = true;

    public PrintProcessor() {
        super();
    }

    @Override
    protected void execute(DynamicWebModel dynamicWebModel)
            throws Exception {
        // The cast relies on makeNewWebRequestModel having built a PrintModel for this processor.
        PrintModel requestModel = (PrintModel) dynamicWebModel.getRequestModel();
        final String content = requestModel.getContent();
        // Content is checked with NotEmptyRule. When validate fails, the collected errors are sent
        // as errInfo with code 0001 and status fail, and no device work is started.
        Validate<String> contentCheck = new Validate<String>(content,
                "打印内容").addRule(new NotEmptyRule());
        if (!contentCheck.validate()) {
            setAndCallWeb(dynamicWebModel, "0001",
                    contentCheck.getErrors(), "fail");
            return;
        }
        // 调用打印
        printBill(dynamicWebModel);
    }

    /**
     * Connects to the current driver and prints. It is also the retry entry point from onCallback,
     * so it reads content again from the request model instead of taking it from execute.
     */
    public void printBill(final DynamicWebModel model) {
        try {
            PrintModel requestModel = (PrintModel) model.getRequestModel();
            final String content = requestModel.getContent();
            final Activity activity = model.getActivity();
            final DriverInfo driverInfo = DeviceManager.getDriver();
            // A negative driverId is treated as no device configured, and the user is asked to
            // choose a machine type instead of connecting.
            if (driverInfo.driverId < 0) {
                deviceConnectedFail(model);
            } else {
                // Skipped on a retry after the device manager screen, where onCallback set
                // isFlagPrint to false.
                if (isFlagPrint)
                    DialogUtil.showLoading(activity, R.string.machineConnecting, false);
                (driverInfo.driver).setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor() {
                    // The delegate is installed before startBluetooth below so that connection
                    // events reach it. On connect, the connecting dialog is swapped for a printing
                    // dialog and the content is sent with printInfo. The result arrives later in
                    // onReturnPrintInfoResult.
                    @Override
                    public void onDeviceConnected() { // 设备成功连接
                        DialogUtil.cancelLoading();
                        DialogUtil.showLoading(activity, R.string.electric_printing, false);
                        driverInfo.driver.printInfo(1, content);
                    }

                    @Override
                    public void onDeviceDisconnected() { //设备断开
                        DialogUtil.cancelLoading();
                        // Uses the overload that takes a message, so the user sees that the
                        // connection failed while getting the same setup and cancel choices.
                        deviceConnectedFail(model, R.string.connectedSwipeMachineFail);
                    }

                    @Override
                    public void onError(UMSSwipeBasic.ErrorCode code, String errorMessage) {
                        DialogUtil.cancelLoading();
                        // Concatenating with an empty string turns a null errorMessage into the
                        // text null rather than passing null on.
                        setAndCallWeb(model, "0001", "" + errorMessage, "fail");
                    }

                    @Override
                    public void onBatteryLow(UMSSwipeBasic.BatteryStatus status) {
                        // Only the LOW status shows the power hint; any other non-null status is
                        // ignored.
                        if (status != null) {
                            switch (status) {
                                case LOW: // 电量过低
                                    DialogUtil.showHint(activity, R.string.powerlow);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            //全部视为电量过低
                            DialogUtil.showHint(activity, R.string.powerlow);
                        }
                    }

                    @Override
                    public void onReturnPrintInfoResult(
                            UMSSwipeBasic.PrintInfoResult printInfoResult) {
                        // Reset so the next request shows the connecting dialog again.
                        isFlagPrint = true;
                        DialogUtil.cancelLoading();
                        // With no result from the device, the user is asked whether the receipt
                        // printed. Yes reports OK and no reports FAIL, so the page still gets an
                        // answer.
                        if (printInfoResult == null) {
                            DialogUtil.showConfirmDialog(model.getActivity(),
                                    R.string.electric_sign_msg_print_result_fail,
                                    R.string.yes,
                                    R.string.no,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            handleResult(UMSSwipeBasic.PrintInfoResult.OK, model);
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            handleResult(UMSSwipeBasic.PrintInfoResult.FAIL, model);
                                        }
                                    });
                        } else {
                            handleResult(printInfoResult, model);
                        }
                    }
                });
                driverInfo.driver.startBluetooth(driverInfo.driverName, driverInfo.driverIdentifier);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setAndCallWeb(model, "0001", e.getMessage(), "fail");
        }
    }

    /**
     * Maps a print result to a response for the page, with errInfo taken from string resources. OK
     * sends code 0000 with status success. NOT_SUPPORTED, NO_PAPER and FAIL send 0001 with fail.
     * Any other value sends nothing.
     */
    private void handleResult(UMSSwipeBasic.PrintInfoResult result,
                              final DynamicWebModel model) {
        String errInfo = "";
        String errCode = "0000";
        // A fresh empty adaptor replaces the print delegate, so later device events no longer run
        // this request's callbacks.
        final DriverInfo driverInfo = DeviceManager.getDriver();
        (driverInfo.driver).setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
        switch (result) {
            case OK: // 打印成功
                errInfo = model.getActivity().getResources().getString(R.string.electric_printed);
                setAndCallWeb(model, errCode, errInfo, "success");
                break;
            case NOT_SUPPORTED: // 打印对象不支持
                errInfo = model.getActivity().getResources().getString(R.string.electric_sign_msg_noprint);
                setAndCallWeb(model, "0001", errInfo, "fail");
                break;
            case NO_PAPER: // 缺纸
                errInfo = model.getActivity().getResources().getString(R.string.electric_no_paper);
                setAndCallWeb(model, "0001", errInfo, "fail");
                break;
            case FAIL: // 打印失败
                errInfo = model.getActivity().getResources().getString(R.string.electric_print_fail);
                setAndCallWeb(model, "0001", errInfo, "fail");
                break;
            default:
                break;
        }

    }

    /**
     * 设备连接失败
     */
    private void deviceConnectedFail(final DynamicWebModel model, int hintMsgResId) {
        // Same dialog as the one-argument overload but with a caller-chosen message. Setup opens
        // DeviceManagerFragmentActivity with request code 4015, the same value getType returns.
        DialogUtil.showConfirmDialog(model.getActivity(),
                hintMsgResId,
                R.string.setup,
                R.string.cancel,
                new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.cancelLoading();
                        Intent printSetting = new Intent(model.getActivity(), DeviceManagerFragmentActivity.class);
                        model.getActivity().startActivityForResult(printSetting, 4015);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.cancelLoading();
                        // Cancel resets isFlagPrint, because no print result will arrive to do it,
                        // and answers the page with the revoke message and status cancel.
                        isFlagPrint = true;
                        setAndCallWeb(model, "0001", model.getActivity().getResources().getString(R.string.revokeSwipeCard), "cancel");
                    }
                });
    }

    /**
     * Shown when no driver is selected. It prompts for a machine type, with setup and cancel
     * choices that behave like those of the other overload.
     */
    private void deviceConnectedFail(final DynamicWebModel model) {
        DialogUtil.showConfirmDialog(model.getActivity(),
                R.string.selectMachineType,
                R.string.setup,
                R.string.cancel,
                new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.cancelLoading();
                        Intent printSetting = new Intent(model.getActivity(), DeviceManagerFragmentActivity.class);
                        model.getActivity().startActivityForResult(printSetting, 4015);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.cancelLoading();
                        isFlagPrint = true;
                        setAndCallWeb(model, "0001", model.getActivity().getResources().getString(R.string.revokeSwipeCard), "cancel");
                    }
                });
    }

    /**
     * 检测设备回调
     */
    @Override
    public void onCallback(DynamicWebModel dynamicWebModel, int resultCode,
                           Intent data) throws Exception {
        // On RESULT_OK, printing is retried with isFlagPrint cleared so the connecting dialog is
        // skipped. Any other code answers with status cancel.
        if (resultCode == Activity.RESULT_OK) {
            isFlagPrint = false;
            printBill(dynamicWebModel);
        } else {
            setAndCallWeb(dynamicWebModel, "0001", dynamicWebModel.getActivity().getResources().getString(R.string.revokeSwipeCard), "cancel");
        }
    }

    /**
     * 设置响应model并且回调h5
     */
    private void setAndCallWeb(DynamicWebModel model, String errorCode,
                               String errorInfo, String callStatus) {
        // Exceptions from building or sending the response are only logged and not rethrown, so
        // the device callbacks that call this never receive them.
        try {
            AbsWebResponseModel responseModel = createResponseModel(errorCode,
                    errorInfo, callStatus);
            model.setResponseModel(responseModel);
            callWeb(model);
        } catch (Exception e) {
            MyLog.e("", e);
        }
    }

    /**
     * 设置打印model
     */
    private AbsWebResponseModel createResponseModel(String errorCode,
                                                    String errorInfo, String callStatus) {
        // The message is written under both errInfo and resultInfo, so the page can read it under
        // either key.
        Map<String, Object> responseMap = new HashMap<String, Object>();
        responseMap.put("errCode", errorCode);
        responseMap.put("errInfo", errorInfo);
        responseMap.put("resultInfo", errorInfo);
        responseMap.put("callResultStatus", callStatus);
        return new DefaultWebResponseModel(responseMap);
    }

    @Override
    protected AbsWebRequestModel makeNewWebRequestModel(DynamicWebModel dynamicWebModel) {
        // Builds a PrintModel so that execute and printBill can cast the request model to it.
        return new PrintModel(dynamicWebModel.getRequestObj());

    }

    @Override
    public int getType() {
        // The same number is used as the request code when opening the device manager screen.
        return 4015;
    }

    private class PrintModel extends AbsWebRequestModel {

        private JSONObject options;
        private String billsMID;
        private String billsTID;
        private String content;
        private String printer;

        public final String[] supportPrinters = new String[]{"epos"};

        public PrintModel(JSONObject requestObj) {
            super(requestObj);
        }

        /**
         * Each field is read in its own try, so a missing key leaves only that field null and the
         * rest are still read. All keys except printer sit under data. printer is read from
         * data.options, and only when options was found.
         */
        @Override
        protected void initByRequest() {
            try {
                options = getRequest().getJSONObject("data").getJSONObject("options");
            } catch (Exception e) {
                MyLog.e(e.getMessage());
            }
            // 小票商户号
            try {
                billsMID = getRequest().getJSONObject("data").getString("billsMID");
            } catch (Exception e) {
                MyLog.e(e.getMessage());
            }

            // 小票终端号
            try {
                billsTID = getRequest().getJSONObject("data").getString("billsTID");
            } catch (Exception e) {
                MyLog.e(e.getMessage());
            }

            // 小票内容
            try {
                content = getRequest().getJSONObject("data").getString("content");
            } catch (Exception e) {
                MyLog.e(e.getMessage());
            }

            // 打印类型
            try {
                if (options != null)
                    printer = options.getString("printer");
            } catch (Exception e) {
                MyLog.e(e.getMessage());
            }
        }

        public String getBillsMID() {
            return billsMID;
        }

        public String getBillsTID() {
            return billsTID;
        }

        public String getContent() {
            return content;
        }

        public JSONObject getOptions() {
            return options;
        }

        public String getPrinter() {
            return printer;
        }
    }
}
