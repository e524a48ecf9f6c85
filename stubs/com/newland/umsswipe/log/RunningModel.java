// Stand-in for the Newland card-reader SDK's RunningModel: holds the SDK's debug-log flag.
package com.newland.umsswipe.log;

public class RunningModel {
	public static boolean isDebugEnabled;
}
