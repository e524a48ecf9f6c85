/*
 * Lists the offline electronic-cash transactions stored on the card reader and uploads them. Setup
 * connects over Bluetooth, and each connect callback does one of two things. Normally it reads the
 * KSN and then the offline records, filtering them into listItem; while startUpload is set it
 * instead uploads the record at nextPosition. Upload advances one record per connect cycle, since
 * each finished record stores the next index and calls startBluetooth again. With no usable
 * driver, or after a disconnect, the user is sent to DeviceManagerFragmentActivity (request 154),
 * and a successful return reconnects with the new driver.
 */
package com.chinaums.mpos.activity.management;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.adapter.EcashNotYetUploadTransactionAdapter;
import com.chinaums.mpos.activity.adapter.LoadingListener;
import com.chinaums.mpos.app.DeviceManager;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.DriverInfo;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.UploadOfflineTransactionUtil;
import com.chinaums.mpos.view.AbPullListView;
import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.drivers.UMSSwipeDelegateAdaptor;

import java.util.ArrayList;
import java.util.Hashtable;

public class EcashNotyetUploadTransactionActivity extends AutoOrientationActivity implements LoadingListener {

	/**
	 * Read once at construction. It is replaced in onActivityResult after the user sets up a
	 * device, and the delegate must then be attached to the new driver.
	 */
	private DriverInfo driverInfo = DeviceManager.getDriver();
	private String boxId = "";

	private AbPullListView listview;
	private EcashNotYetUploadTransactionAdapter listItemAdapter = null;

	private ArrayList<Hashtable<String, String>> listItem;

	/**
	 * Selects what onDeviceConnected does: true continues uploading, false reloads the list. It is
	 * cleared on pause, error, disconnect and completion, so a later connect only refreshes.
	 */
	private boolean startUpload = false;
	/**
	 * Index into listItem of the next record to upload; reset to 0 for each upload run and
	 * advanced by the upload callback.
	 */
	private int nextPosition = 0;
	private UploadOfflineTransactionUtil updateUtil;

	@Override
	protected void initActivity(int orietation) {
		setAbContentView(R.layout.activity_ecash_notyet_upload_list);
		listview = (AbPullListView) findViewById(R.id.transaction_convenience_listView);
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
		listview.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		listview.getHeaderView().setBackgroundColor(getResources().getColor(R.color.listView_background_color));
		listview.getFooterView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		listview.getFooterView().setBackgroundColor(getResources().getColor(R.color.listView_background_color));
		listItem = new ArrayList<Hashtable<String, String>>();
		listItemAdapter = new EcashNotYetUploadTransactionAdapter(this, listItem);
		listview.setAdapter(listItemAdapter);

		// A negative driverId means no driver is usable, so the user is asked to set one up
		// instead of connecting.
		if (driverInfo.driverId < 0) {
			deviceConnectedFail(R.string.selectMachineType);
		} else {
			setUMSSwipeDelegate();
			DialogUtil.showLoading(this, R.string.machineConnecting, true);
			driverInfo.driver.startBluetooth(driverInfo.driverName, driverInfo.driverIdentifier);
		}
	}

	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);
		abTitleBar.setTitleText(R.string.today_acquire_query_ecash_notupload);
		ImageView imgView = new ImageView(this);
		imgView.setImageResource(R.drawable.upload_offline_transaction);
		abTitleBar.addRightView(imgView);

		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		abTitleBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnClickUpload(v);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		startUpload = false;
	}

	@Override
	public void onRetryClick() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Swaps in a plain UMSSwipeDelegateAdaptor so the driver no longer calls this activity's
		// listener after it is destroyed.
		if (driverInfo.driver != null) {
			if (driverInfo.driver != null)
				driverInfo.driver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
		}
	}

	public void setUMSSwipeDelegate() {
		driverInfo.driver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor() {
			@Override
			public void onDeviceConnected() {

				if (startUpload) {
					startUpload();
				} else {
					DialogUtil.cancelLoading();
					DialogUtil.showLoading(EcashNotyetUploadTransactionActivity.this, R.string.manage_electronic_searching, true);
					driverInfo.driver.getKsn();
				}
			}

			@Override
			public void onBatteryLow(UMSSwipeBasic.BatteryStatus batteryStatus) {
				DialogUtil.cancelLoading();
				DialogUtil.showHint(EcashNotyetUploadTransactionActivity.this, R.string.lessPower);
			}

			@Override
			public void onError(UMSSwipeBasic.ErrorCode errorCode, String errorMessage) {
				startUpload = false;
				DialogUtil.cancelLoading();
				DialogUtil.showHint(EcashNotyetUploadTransactionActivity.this, MyApplication.getFirstLineOfStr(errorMessage));
			}

			@Override
			public void onReturnKsn(Hashtable<String, String> ksnData) {
				// boxId is the reader's device id, which is passed to the upload helper later; the
				// offline records are requested only after it is known.
				boxId = ksnData.get("deviceId");
				driverInfo.driver.getOfflineTransactions(true);// 获取脱机数据
			}

			@Override
			public void onDeviceDisconnected() {
				boxId = "";
				startUpload = false;
				DialogUtil.cancelLoading();
				deviceConnectedFail(R.string.connectedSwipeMachineFail);
			}

			@Override
			public void onReturnGetOfflineTransactionsResult(int count, ArrayList<Hashtable<String, String>> transactions) {
				// Cleared even when count is 0 so rows from an earlier load do not linger.
				listItem.clear();
				if (count > 0) {
					String customer = SessionManager.getCheckCardIdentifier();
					for (Hashtable<String, String> map : transactions) {
						String identifier = map.get("identifier");
						// Keeps records with no identifier, or whose identifier starts with the
						// session's check-card identifier. With customer "ABC", "ABC123" is kept
						// and "XYZ1" is dropped.
						if (identifier == null || identifier.startsWith(customer)) {
							listItem.add(map);
						}
					}
				}
				listItemAdapter.notifyDataSetChanged();
				// Set after the data change so the empty placeholder shows when filtering left no
				// rows.
				listview.setEmptyView(findViewById(R.id.transaction_lv_list_empty));
				DialogUtil.cancelLoading();
			}

			@Override
			public void onReturnGetOfflineTransactionInfoResult(Hashtable<String, String> offlineInfo) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 154 is the request code deviceConnectedFail uses to open the device setup screen; any
		// result other than OK closes this screen.
		case 154:
			if (resultCode == RESULT_OK) {
				driverInfo = DeviceManager.getDriver();
				setUMSSwipeDelegate();
				startUpload = false;
				DialogUtil.showLoading(EcashNotyetUploadTransactionActivity.this, R.string.machineConnecting, true);
				driverInfo.driver.startBluetooth(driverInfo.driverName, driverInfo.driverIdentifier);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void deviceConnectedFail(final int res) {
		// The setup button opens device setup for a result; cancel closes this screen.
		DialogUtil.showConfirmDialog(this, res, R.string.setup, R.string.cancel, new Runnable() {
			@Override
			public void run() {
				DialogUtil.cancelLoading();
				Intent intent = new Intent(EcashNotyetUploadTransactionActivity.this, DeviceManagerFragmentActivity.class);
				startActivityForResult(intent, 154);
			}
		}, new Runnable() {
			@Override
			public void run() {
				DialogUtil.cancelLoading();
				finish();
			}
		});
	}

	public void btnClickUpload(View v) {
		if (listItem.size() > 0) {

			String str = getString(R.string.ecash_transaction_uploading, listItem.size());
			DialogUtil.showLoading(this, str, false);
			updateUtil = new UploadOfflineTransactionUtil(this, driverInfo.driver, boxId, listItem, true);
			nextPosition = 0;
			startUpload = true;
			// Upload does not start here: the connect callback sees startUpload true and calls
			// startUpload(), which begins at index 0.
			driverInfo.driver.startBluetooth(driverInfo.driverName, driverInfo.driverIdentifier);
		} else {
			DialogUtil.showHint(this, R.string.no_offline_data_to_upload);
		}
	}

	private void startUpload() {
		updateUtil.uploadOfflineTransaction(nextPosition, new UploadOfflineTransactionUtil.Callback() {
			@Override
			public void onUploadOneFinish(int nextPosition) {
				// Stores the next index and connects again; the next onDeviceConnected resumes at
				// that index while startUpload stays true.
				EcashNotyetUploadTransactionActivity.this.nextPosition = nextPosition;
				driverInfo.driver.startBluetooth(driverInfo.driverName, driverInfo.driverIdentifier);
			}

			@Override
			public void onUploadAllFinish(int successCount, int failCount) {
				startUpload = false;
				DialogUtil.cancelLoading();
				String str = getString(R.string.ecash_transaction_uploading_finish, successCount, failCount);
				DialogUtil.showHint(EcashNotyetUploadTransactionActivity.this, str);
				// With startUpload now false, the following connect reads the KSN and offline
				// records again, refreshing the list after upload.
				driverInfo.driver.startBluetooth(driverInfo.driverName, driverInfo.driverIdentifier);
			}
		});
	}
}
