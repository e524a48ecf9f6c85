/*
 * Listens for broadcasts and, on each one, works out the device's current network as a NetType and
 * hands that value to every handler in the static ehList. The active network from
 * ConnectivityManager decides Wi-Fi versus mobile and the mobile generation. For mobile networks,
 * whether the result counts as connected also depends on the NetworkInfo carried in the broadcast,
 * read by getNetState. The shown code never adds to ehList, so handlers must be registered before
 * a broadcast arrives or they get nothing.
 */
package com.chinaums.mpos.activity.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.chinaums.mpos.util.MyLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 自定义广播接收器
 */
public class NetChangeReceiver extends BroadcastReceiver {

   /**
    * Shared by every instance of this receiver because it is static. It is a plain ArrayList
    * walked with an Iterator in onReceive, so a handler must not add to or remove from it during
    * its callback, or the next iteration throws ConcurrentModificationException.
    */
   public static List<NetEventHandle> ehList = new ArrayList<NetEventHandle>();  
   

    /**
     * 网络管理枚举
     */
    public enum NetType {
        /** 没有网络 */
        NET_NO,
        /** 2G网络 */
        NET_2G,
        /** 3G网络 */
        NET_3G,
        /** 4G网络 */
        NET_4G,
        /** WIFI网络 */
        NET_WIFI,
        /** 未知的网络 */
        NET_UNKNOWN,
        /** 正在连接中 */
        NET_CONNECTING,
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With an empty list nothing is computed or logged, because isConnected is only called
        // inside the loop.
        Iterator<NetEventHandle> iter = ehList.iterator(); 
        while (iter.hasNext()) 
        { 
         NetEventHandle eventHandle = iter.next(); 
         // The state is recomputed for each handler rather than once per broadcast. With three
         // handlers, the system is queried three times for the same broadcast.
         eventHandle.onChangeNetType(isConnected(context, intent));
          
        } 
    }
    
    /**
     * The active network decides the type. For Wi-Fi, whether it counts as CONNECTED comes from
     * the active network itself; for mobile it comes from the broadcast's own NetworkInfo extra.
     * Example: mobile is active but the intent is not CONNECTIVITY_ACTION; getNetState returns
     * UNKNOWN, so the result is NET_CONNECTING and not NET_2G/NET_3G/NET_4G. No active network,
     * or one neither connected nor connecting, gives NET_NO.
     */
    public  NetType isConnected(Context context, Intent intent) {
    	 MyLog.d("NetChangeReceiver intent="+intent.getAction());
    	 // getNetState runs here only for the log and is called again in the mobile branches.
    	 MyLog.d("NetChangeReceiver getNetState="+getNetState(intent));
        NetType stateCode = NetType.NET_NO;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when there is no default network. The null check
        // keeps the NET_NO default in that case.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnectedOrConnecting()) {
        	MyLog.d("NetChangeReceiver getNetType="+ni.getType());
            switch (ni.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                	if (ni.isConnected()) {
                        stateCode = NetType.NET_WIFI;
                    } else {
                        stateCode = NetType.NET_CONNECTING;
                    }
                	
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // The subtypes fall into three groups. Any subtype not listed, for example
                    // NETWORK_TYPE_UNKNOWN, gives NET_UNKNOWN even when the network is connected.
                    switch (ni.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            if (NetworkInfo.State.CONNECTED == getNetState(intent)) {
                                stateCode = NetType.NET_2G;
                            } else {
                                stateCode = NetType.NET_CONNECTING;
                            }
                        	break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        	if (NetworkInfo.State.CONNECTED == getNetState(intent)) {
                        		stateCode = NetType.NET_3G;
                            } else {
                            	stateCode = NetType.NET_CONNECTING;
                            }
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        	if (NetworkInfo.State.CONNECTED == getNetState(intent)) {
                        		stateCode = NetType.NET_4G;
                            } else {
                            	stateCode = NetType.NET_CONNECTING;
                            }
                            break;
                        default:
                        	stateCode = NetType.NET_UNKNOWN;
                            break;
                    }
                    break;
                // Any other active type, such as TYPE_ETHERNET, ends here as NET_UNKNOWN.
                default:
                	stateCode = NetType.NET_UNKNOWN;
            }
        }
        return stateCode;
    }
    
    /**
     * Returns UNKNOWN unless the action is CONNECTIVITY_ACTION and the EXTRA_NETWORK_INFO extra is
     * present. In that case it returns that NetworkInfo's state, which may differ from the active
     * network queried in isConnected.
     */
    private NetworkInfo.State getNetState(Intent intent){
        // 从广播中读取网络状态
        NetworkInfo.State state=NetworkInfo.State.UNKNOWN;
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))  
        {
            NetworkInfo networkInfo = intent  
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
              
            if (networkInfo != null)  
            {
            	state=networkInfo.getState();
            }  
        } 
        return state;
    }
    
    /**
     * Has no access modifier, so only types in this package can implement it and receive the
     * NetType values.
     */
    interface NetEventHandle
    { 
      void onChangeNetType(NetType netType); 
    }
    
}
