/*
 * Keeps the list of Bluetooth devices found so far, one entry per address, and tracks at most one
 * selected device. A device whose address matches the stored driver identifier is selected on its
 * first arrival, as long as nothing is selected yet. selectItem toggles one row and clears all the
 * others. Each change calls notifyDataSetChanged so the check boxes redraw.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.DataManager;

import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;

public class DeviceListAdapter extends BaseAdapter {

	private LinkedList<DeviceInfoItem> mDevices = new LinkedList<DeviceInfoItem>();

	private DeviceInfoItem mSelectedDevice;
	private String mLastSelectedDeviceAddr;

	private LayoutInflater mInflater;

	public DeviceListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		// The address of the device used last time, read once; addDevice uses it to preselect a
		// matching device.
		mLastSelectedDeviceAddr = DataManager.getDriverInfo().driverIdentifier;
	}

	/**
	 * A known address with the same name returns at once without notifying the list. A known
	 * address with a new name renames the existing entry and leaves the passed object unused. An
	 * unknown address is appended.
	 */
	public void addDevice(DeviceInfoItem device) {
		boolean modified = false;
		for (DeviceInfoItem d : mDevices) {
			if (d.addr.equals(device.addr)) {
				// Names from fromBluetoothDevice are never null, so equals here cannot throw on a
				// null name.
				if (d.name.equals(device.name))
					return;
				d.name = device.name;
				modified = true;
				break;
			}
		}
		if (!modified) {
			// Preselection happens only while nothing is selected. Example: if the user has
			// already picked another device, a later device matching the stored address is added
			// without being checked.
			if (mSelectedDevice == null && StringUtils.equals(mLastSelectedDeviceAddr, device.addr)) {
				mSelectedDevice = device;
				device.selected = true;
			}
			mDevices.add(device);
		}
		notifyDataSetChanged();
	}

	/**
	 * Selecting the row that is already selected clears the selection, leaving getSelectedDevice
	 * null. Selecting any other row makes it the only selected one.
	 */
	public void selectItem(int position) {
		int i = 0;
		for (DeviceInfoItem device : mDevices) {
			if (i == position) {
				if (device.selected) {
					device.selected = false;
					mSelectedDevice = null;
				} else {
					device.selected = true;
					mSelectedDevice = device;
				}
			} else {
				device.selected = false;
			}
			i++;
		}
		notifyDataSetChanged();
	}

	public DeviceInfoItem getSelectedDevice() {
		return mSelectedDevice;
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = newView(position);
		}
		bindView(v, position);
		return v;
	}

	private View newView(int position) {
		View v = mInflater.inflate(R.layout.device_list_item, null);
		ViewHolder h = new ViewHolder();
		h.checkBox = (CheckBox) v.findViewById(R.id.check_box);
		h.nameView = (TextView) v.findViewById(R.id.name);
		v.setTag(h);
		return v;
	}

	private void bindView(View v, int position) {
		DeviceInfoItem d = (DeviceInfoItem) getItem(position);
		ViewHolder h = (ViewHolder) v.getTag();

		h.checkBox.setChecked(d.selected);

		// A device with no name is shown by its address, so no row is blank.
		if (TextUtils.isEmpty(d.name))
			h.nameView.setText(d.addr);
		else
			h.nameView.setText(d.name);
	}

	private class ViewHolder {
		CheckBox checkBox;
		TextView nameView;
	}
}
