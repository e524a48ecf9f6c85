/*
 * Lets the user pick a card reader, connects it, reads its info and serial id, binds it on the
 * server and then loads the card keys the server returns. Without UAPI the list shows bonded
 * Bluetooth devices plus those found by a scan started in onCreateView. With UAPI no scan runs and
 * connect uses the built-in terminal. Control then moves through readerDelegate callbacks in a
 * fixed order: connected, device info, KSN, bind request, key loading, and one final report after
 * the key results count down to zero.
 */
package com.chinaums.mpos.activity.management;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.adapter.DeviceInfoItem;
import com.chinaums.mpos.activity.adapter.DeviceListAdapter;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.DeviceManager;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.model.CardPublicKeyDetail;
import com.chinaums.mpos.model.DriverInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.BindDeviceAction;
import com.chinaums.mpos.net.action.UpdateDeviceRidOrAidAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.DeviceUtil;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.api.UMSSwipeICC4U;
import com.chinaums.umsswipe.drivers.UMSSwipeDelegateAdaptor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 设备管理：列出蓝牙刷卡器（装有UAPI时即本机终端），选中后连接、读取设备信息并向后台绑定，
 * 再把后台下发的RID/AID装入刷卡器并上报装载结果。
 */
public class DeviceManagerFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** 蓝牙刷卡器的驱动编号；11为UAPI一体机，由DeviceManager自动选用 */
	private static final int DRIVER_ID_BLUETOOTH = 1;

	private View contentView;
	private DeviceListAdapter adapter;
	private TextView deviceInfoView;
	/**
	 * Fetched from DeviceManager in connect; every later reader call and callback goes through it.
	 */
	private DriverInfo driverInfo;
	/**
	 * Filled by onReturnDeviceInfo and then given the deviceId from the KSN; value reads it, so it
	 * must be set before showDeviceInfo and bindDevice run.
	 */
	private Hashtable<String, String> deviceInfo;
	/**
	 * Copy of the server's key list, sent back whole in the final report.
	 */
	private List<CardPublicKeyDetail> keyList;
	/**
	 * Key results still awaited; keyLoaded sends the report when this reaches zero.
	 */
	private int keysLeft;
	/**
	 * AND of all key results so far, so one failure makes the report say "false".
	 */
	private boolean keysOk;

	/**
	 * Adds each device that discovery finds while the screen is open.
	 */
	private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device != null) {
				adapter.addDevice(DeviceInfoItem.fromBluetoothDevice(device));
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_device_management, container, false);
		deviceInfoView = (TextView) contentView.findViewById(R.id.deviceInfo);
		ListView listView = (ListView) contentView.findViewById(R.id.lv_device_item);
		adapter = new DeviceListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		contentView.findViewById(R.id.connect_mpos).setOnClickListener(this);
		contentView.findViewById(R.id.buy_mpos).setOnClickListener(this);

		// This check and the one in onDestroyView must agree, because unregisterReceiver throws
		// for a receiver that was never registered.
		if (!DeviceUtil.isUapiInstalled(MyApplication.getAppContext(), true)) {
			// Null on hardware without Bluetooth; the list then stays empty and no scan starts.
			BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
			if (bluetooth != null) {
				// Bonded devices show at once; others are added as ACTION_FOUND broadcasts arrive.
				for (BluetoothDevice device : bluetooth.getBondedDevices()) {
					adapter.addDevice(DeviceInfoItem.fromBluetoothDevice(device));
				}
				getActivity().registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
				bluetooth.startDiscovery();
			}
		}
		return contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only marks the row; connecting waits for the connect button.
		adapter.selectItem(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.connect_mpos:
			connect();
			break;
		case R.id.buy_mpos:
			startActivity(new Intent(getActivity(), BuySwipeCardReaderActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * With UAPI installed the built-in terminal is used; otherwise the selected Bluetooth reader is saved as the
	 * current reader first.
	 */
	private void connect() {
		if (!DeviceUtil.isUapiInstalled(MyApplication.getAppContext(), true)) {
			DeviceInfoItem selected = adapter.getSelectedDevice();
			if (selected == null) {
				DialogUtil.showHint(getActivity(), R.string.machineNotFound);
				return;
			}
			BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
			if (bluetooth != null) {
				// The scan is stopped first, since an ongoing discovery slows down a Bluetooth
				// connection.
				bluetooth.cancelDiscovery();
			}
			// Records the selected reader's name and address under the Bluetooth driver id before
			// the driver is fetched below.
			DataManager.saveDriverInfo(DRIVER_ID_BLUETOOTH, selected.name, selected.addr, "true",
					ConfigManager.getAppVersion());
		}
		driverInfo = DeviceManager.getDriver();
		// The delegate is set before startBluetooth so the connection callbacks reach this
		// fragment; onPause swaps it out and the next connect sets it again.
		driverInfo.driver.setUMSSwipeDelegate(readerDelegate);
		DialogUtil.showLoading(getActivity(), R.string.machineConnecting, false);
		// Only starts connecting; success or failure comes back through readerDelegate.
		driverInfo.driver.startBluetooth(driverInfo.driverName, driverInfo.driverIdentifier);
	}

	/**
	 * Each callback issues the next reader call, so the steps run one at a time: getDeviceInfo
	 * after connecting, getKsn after the info arrives.
	 */
	private final UMSSwipeDelegateAdaptor readerDelegate = new UMSSwipeDelegateAdaptor() {
		@Override
		public void onDeviceConnected() {
			driverInfo.driver.getDeviceInfo();
		}

		@Override
		public void onReturnDeviceInfo(Hashtable<String, String> info) {
			deviceInfo = info;
			driverInfo.driver.getKsn();
		}

		@Override
		public void onReturnKsn(Hashtable<String, String> ksn) {
			DialogUtil.cancelLoading();
			// The KSN's deviceId is merged into the info table, which onReturnDeviceInfo stored
			// before asking for the KSN, so display and binding read every field from one place.
			deviceInfo.put("deviceId", ksn.get("deviceId"));
			showDeviceInfo();
			bindDevice();
		}

		@Override
		public void onNoDeviceDetected() {
			DialogUtil.cancelLoading();
			DialogUtil.showHint(getActivity(), R.string.connectedSwipeMachineFail);
		}

		@Override
		public void onDeviceDisconnected() {
			DialogUtil.cancelLoading();
			DialogUtil.showHint(getActivity(), R.string.connectedSwipeMachineFail);
		}

		@Override
		public void onError(UMSSwipeBasic.ErrorCode code, String message) {
			DialogUtil.cancelLoading();
			// Only the first line of the driver's message is shown as the hint.
			DialogUtil.showHint(getActivity(), MyApplication.getFirstLineOfStr(message));
		}

		@Override
		public void onReturnUpdateAIDResult(boolean ok) {
			// AID and RID results share one counter, because loadKeys sends both kinds in a single
			// batch.
			keyLoaded(ok);
		}

		@Override
		public void onReturnUpdateRIDResult(boolean ok) {
			keyLoaded(ok);
		}
	};

	private void showDeviceInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append(value("manufacturer")).append(' ').append(value("model")).append('\n');
		sb.append("ID: ").append(value("deviceId"));
		deviceInfoView.setText(sb.toString());
	}

	/**
	 * Missing fields read as "", so requests never carry null for a device field.
	 */
	private String value(String key) {
		String v = deviceInfo.get(key);
		return v == null ? "" : v;
	}

	private void bindDevice() {
		BindDeviceAction.Request request = new BindDeviceAction.Request();
		// The KSN deviceId serves both as deviceId and as sn.
		request.deviceId = value("deviceId");
		request.sn = value("deviceId");
		request.manufacturer = value("manufacturer");
		request.model = value("model");
		request.firmwareVersion = value("firmwareVersion");
		request.bootLoaderVersion = value("bootLoaderVersion");
		request.hardwareVersion = value("hardwareVersion");
		request.isAIDLoaded = value("isAIDLoaded");
		request.isRIDLoaded = value("isRIDLoaded");
		request.isForce = "false";
		request.authNum = "";
		request.randNum = "";
		NetManager.requestServer(getActivity(), request, NetManager.TIMEOUT.NORMAL, BindDeviceAction.Response.class,
				new DefaultRequestCallback() {
					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						BindDeviceAction.Response response = (BindDeviceAction.Response) resp;
						DialogUtil.showHint(getActivity(), R.string.device_bind_success);
						loadKeys(response.keyList);
					}

					@Override
					public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
						// On error or timeout only a hint is shown and done is not called, so the
						// screen stays open for another try.
						DialogUtil.showHint(getActivity(), errorMsg);
					}

					@Override
					public void onTimeout(Context context) {
						DialogUtil.showHint(getActivity(), R.string.connect_timeout);
					}
				});
	}

	/**
	 * Loads the RIDs and AIDs the server sent onto a reader that takes them; each result comes back through
	 * onReturnUpdateAIDResult/onReturnUpdateRIDResult.
	 */
	private void loadKeys(List<CardPublicKeyDetail> keys) {
		// No keys, or a reader that is not a UMSSwipeICC4U, means there is nothing to load and the
		// flow ends at once.
		if (keys == null || keys.isEmpty() || !(driverInfo.driver instanceof UMSSwipeICC4U)) {
			done();
			return;
		}
		keyList = new ArrayList<CardPublicKeyDetail>(keys);
		// Counter and flag are reset before the first update call, so results that arrive during
		// the loop find them ready.
		keysLeft = keyList.size();
		keysOk = true;
		DialogUtil.showHint(getActivity(), R.string.device_manager_update_RidAid_hint);
		UMSSwipeICC4U driver = (UMSSwipeICC4U) driverInfo.driver;
		for (CardPublicKeyDetail key : keyList) {
			// A key type of "RID" in any case goes to updateRID; every other type, null included,
			// is loaded as an AID.
			if ("RID".equalsIgnoreCase(key.keyType)) {
				driver.updateRID(UMSSwipeBasic.Operation.ADD, key.keyValue);
			} else {
				driver.updateAID(UMSSwipeBasic.Operation.ADD, key.keyValue);
			}
		}
	}

	private void keyLoaded(boolean ok) {
		keysOk &= ok;
		// Example: three keys answering true, false, true leave keysOk false, the count runs 2, 1,
		// 0, and only the third answer sends the report.
		if (--keysLeft > 0) {
			return;
		}
		UpdateDeviceRidOrAidAction.Request request = new UpdateDeviceRidOrAidAction.Request();
		request.isUpdated = keysOk ? "true" : "false";
		request.isForce = "false";
		request.boxId = value("deviceId");
		// One overall flag is reported with the full list, not a result per key.
		request.keyList = keyList;
		NetManager.requestServer(getActivity(), request, NetManager.TIMEOUT.NORMAL,
				UpdateDeviceRidOrAidAction.Response.class, new DefaultRequestCallback() {
					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						// The failure hint comes only after the server accepted the report, and
						// done runs either way; other outcomes are left to DefaultRequestCallback.
						if (!keysOk) {
							DialogUtil.showHint(getActivity(), R.string.device_manager_update_fail);
						}
						done();
					}
				});
	}

	/** Opened for a result (to pay or to print), the screen goes back once the reader is bound and loaded. */
	private void done() {
		// When the fragment sits in any other activity, nothing closes.
		if (getActivity() instanceof DeviceManagerFragmentActivity) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (driverInfo != null && driverInfo.driver != null) {
			// An empty adaptor replaces readerDelegate so callbacks that arrive while paused reach
			// no UI.
			driverInfo.driver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (!DeviceUtil.isUapiInstalled(MyApplication.getAppContext(), true)
				&& BluetoothAdapter.getDefaultAdapter() != null) {
			// Pairs with the registerReceiver call in onCreateView, and stops a scan that may
			// still be running.
			getActivity().unregisterReceiver(discoveryReceiver);
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		}
	}
}
