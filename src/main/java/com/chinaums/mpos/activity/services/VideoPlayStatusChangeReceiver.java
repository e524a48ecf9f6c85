/*
 * Forwards a video play status, an int read from the PLAY_STATUS extra of each received broadcast,
 * to every handler in the static ehList. Senders are expected to use ACTION_STATUS_CHANGE and one
 * of the PLAY_STATUS_ constants as the extra's value.
 */
package com.chinaums.mpos.activity.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 自定义广播接收器
 */
public class VideoPlayStatusChangeReceiver extends BroadcastReceiver {
	
	 /**
	  * These values travel in the PLAY_STATUS extra. The value 0 also stands for a broadcast that
	  * carries no such extra.
	  */
	 public static final int PLAY_STATUS_OTHER = 0;
	 public static final int PLAY_STATUS_READY = 1;
	 public static final int PLAY_STATUS_START = 2;
	 public static final int PLAY_STATUS_END = 3;
	 //状态
	 public static final String PLAY_STATUS = "PLAY_STATUS";
	 //自定义播放变化事件
	 public static final String ACTION_STATUS_CHANGE="com.chinaums.mpos.activity.services.statuschange";
	   
	  /**
	   * Static, so it is shared by all instances, and it is walked with an Iterator. Handlers must
	   * not change the list from inside onChangePlayStatus.
	   */
	  public static List<PlayEventHandle> ehList = new ArrayList<PlayEventHandle>();  
	   

    @Override
    public void onReceive(Context context, Intent intent) {
        Iterator<PlayEventHandle> iter = ehList.iterator(); 
        while (iter.hasNext()) 
        { 
         PlayEventHandle eventHandle = iter.next(); 
         eventHandle.onChangePlayStatus(getStatus(context, intent));
          
        } 
    }
    
    public  int getStatus(Context context, Intent intent) {
    	 
    	// A missing extra yields PLAY_STATUS_OTHER (0). Any other int is passed through unchecked.
    	int playStatus = intent.getIntExtra(PLAY_STATUS, PLAY_STATUS_OTHER);
        return playStatus;
    }
    
    interface PlayEventHandle
    { 
      void onChangePlayStatus(int playStatus); 
    }
    
}
