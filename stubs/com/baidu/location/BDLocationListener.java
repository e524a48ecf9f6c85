// Stand-in for Baidu location's BDLocationListener: receives each fix (or error) from LocationClient.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
