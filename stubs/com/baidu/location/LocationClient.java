// Stand-in for Baidu location's LocationClient. The position comes from the system property
// "stub.location": "lat,lng[,altitude[,country[,province[,city[,district[,street[,streetNumber]]]]]]]",
// e.g. "31.230416,121.473701,4,中国,上海市,上海市,黄浦区,人民大道,200号". With it set, each fix is
// TypeGpsLocation (GPS opened, or Device_Sensors mode) or TypeNetWorkLocation, with the address parts only when the
// option asks for an address (missing parts are ""). Without it, each fix is TypeCriteriaException at 0,0.
// Fixes are delivered on the main looper: one on start(), one per requestLocation(), and every scanSpan ms
// while started when the option's scanSpan is at least 1000.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String LOCATION_PROPERTY = "stub.location";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (started && option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
		this(context, new LocationClientOption());
	}

	public LocationClient(Context context, LocationClientOption option) {
		this.option = option;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	/** Asks for one more fix; ignored until start(). */
	public void requestLocation() {
		if (started) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver();
				}
			});
		}
	}

	private void deliver() {
		if (!started) {
			return;
		}
		BDLocation location = locate();
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation locate() {
		String value = System.getProperty(LOCATION_PROPERTY);
		if (value == null || value.trim().length() == 0) {
			return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, 0, null, null, null, null, null, null);
		}
		String[] p = value.split(",", -1);
		String[] address = new String[6];
		for (int i = 0; i < address.length; i++) {
			address[i] = !option.isNeedAddress() ? null : (3 + i < p.length ? p[3 + i].trim() : "");
		}
		int type = option.isOpenGps() || option.getLocationMode() == LocationClientOption.LocationMode.Device_Sensors
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		return new BDLocation(type, Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()),
				p.length > 2 && p[2].trim().length() > 0 ? Double.parseDouble(p[2].trim()) : 0,
				address[0], address[1], address[2], address[3], address[4], address[5]);
	}
}
